/*
 * Launches Hexin with the overlay permission granted and follows the float window from the small
 * view to the big view, its quote rows and its settings page, where a switch turns the window off.
 * The other tests measure AutoScaleTextView with native graphics. They check that shrinking to fit
 * comes to an end, that a short text gets back the set size, and that an ellipsized text shows in
 * full once the view is wide enough. tearDown hides both windows through FloatWindowViews and
 * stops the launcher.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.floatwindow.AutoScaleTextView;
import com.evtanix.android.floatwindow.FloatWindowBigView;
import com.evtanix.android.floatwindow.FloatWindowSetting;
import com.evtanix.android.floatwindow.FloatWindowSmallView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

/** The float quote window Hexin opens at start, once the overlay permission is granted. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {
    private AppLauncher launcher;

    @Before
    public void startServers() throws Exception {
        // Each test gets a new AppLauncher, which tearDown stops.
        launcher = new AppLauncher();
    }

    @After
    public void tearDown() {
        FloatWindowViews.hideBigWindow(RuntimeEnvironment.getApplication());
        FloatWindowViews.hideSmallWindow(RuntimeEnvironment.getApplication());
        launcher.stop();
    }

    private static void tap(View view) {
        // A down and an up at the same point, both at time 0, reach the view as one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static String price(ListView quotes, int row) {
        // Reads the price from a row that the adapter builds anew, not from a child of the list.
        View item = quotes.getAdapter().getView(row, null, quotes);
        return ((TextView) item.findViewById(R.id.heyue_price)).getText().toString();
    }

    @Test
    public void theTappedWindowOpensTheBigViewWithPricesWhoseSettingsCanCloseIt() throws Exception {
        // Hexin shows the float window at start only once the overlay permission is granted.
        ShadowSettings.setCanDrawOverlays(true);
        Hexin hexin = launcher.launch(null);
        FloatWindowSmallView small = FloatWindowViews.getSmallView();
        assertNotNull("Hexin shows the small window", small);

        // A tap replaces the small window with the big one: the big view appears and the small
        // view is gone.
        tap(small);
        FloatWindowBigView big = FloatWindowViews.getBigView();
        assertNotNull("a tap opens the big window", big);
        assertNull(FloatWindowViews.getSmallView());
        // Its rows show the self stocks' prices that its quote request (frame 9001, page 1206) brings.
        ListView quotes = (ListView) big.findViewById(R.id.floatwindowListview);
        // Waits until the first row shows a price of digits, a point and digits, meaning a quote
        // has been filled in.
        AppLauncher.waitFor(() -> quotes.getCount() > 0 && price(quotes, 0).matches("\\d+\\.\\d+"));

        // The settings row closes the big window and starts Hexin.
        big.findViewById(R.id.settingLayout).performClick();
        assertNull(FloatWindowViews.getBigView());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Hexin.class.getName(), open.getComponent().getClassName());
        // onNewIntent is protected in Activity, so reflection hands the recorded intent to the
        // running Hexin.
        Method onNewIntent = Hexin.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(hexin, open);
        AppLauncher.idle(300);
        // The intent must open the page with id 2285, and FloatWindowSetting is then found inside
        // that page's container.
        assertEquals(2285, hexin.getUiManager().getCurrentTabItem().getId());
        FloatWindowSetting setting = AppLauncher.find(hexin.getUiManager().getCurrentTabItem().getContainer(), FloatWindowSetting.class);

        HXSwitchButton onOff = (HXSwitchButton) setting.findViewById(R.id.switch_button);
        // The switch starts checked; clicking it must turn the window off and remove it.
        assertTrue(onOff.isChecked());
        onOff.performClick();
        assertFalse(FloatWindowManager.isFloatWindowEnabled());
        assertFalse(FloatWindowManager.hasFloatWindow());
    }

    /** A scaled text with no room left inside its padding settles on a size instead of shrinking forever (native graphics measure it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoScaleTextWithNoRoomInsideItsPaddingStopsShrinking() throws Exception {
        final AutoScaleTextView text = new AutoScaleTextView(RuntimeEnvironment.getApplication());
        // Padding of 30 on each side in a width of 40 leaves no room for text.
        text.setPadding(30, 0, 30, 0);
        text.setText("AUTD 280.00");
        // Measuring runs on a daemon thread, so a measure that never returns fails the assertion
        // after 10 seconds instead of blocking the run.
        Thread fit = new Thread(() -> text.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)));
        fit.setDaemon(true);
        fit.start();
        fit.join(10000);
        assertFalse("the text size is still shrinking", fit.isAlive());
        // The size it settles on must stay above zero.
        assertTrue(text.getTextSize() > 0);
    }

    private static void fit(View view, int width) {
        // Exact width and unbounded height, so only the width limits the text.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    /** After a long text shrinks the font, a short one that fits is shown at the set size again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoScaleTextGrowsBackForAShortText() {
        AutoScaleTextView text = new AutoScaleTextView(RuntimeEnvironment.getApplication());
        // The size is set in pixels, the unit getTextSize returns, so the 30 compared below
        // matches.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        text.setText("AUTD 280.00 +1.25%");
        fit(text, 120);
        assertTrue(text.getTextSize() < 30);
        // Setting the short text, with no further measure, must bring back the size of 30.
        text.setText("AU");
        assertEquals(30, text.getTextSize(), 0);
    }

    /** An ellipsized text is shown in full once the view is wide enough for it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void autoScaleTextWithEllipsisShowsTheFullTextWhenWider() {
        AutoScaleTextView text = new AutoScaleTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.showMode, "1").build());
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        text.setText("AUTD 280.00 +1.25%");
        fit(text, 120);
        assertTrue(text.getText().toString(), text.getText().toString().endsWith("..."));
        // Measured again at 800 pixels, the full text comes back.
        fit(text, 800);
        assertEquals("AUTD 280.00 +1.25%", text.getText().toString());
    }
}
