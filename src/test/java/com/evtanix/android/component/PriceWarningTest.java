/*
 * Drives the price-warning flow through the launched app under Robolectric: from the quotes list
 * into a stock page, then the add page, then the list page. At each save it checks what
 * MetalCloudDesk holds for the signed-in user. Before each test, start creates a fresh AppLauncher
 * and registers its quote connection with cloud, so the alarms the app posts can be counted there;
 * stop shuts the launcher down. The helpers find and clickRow locate a row by the id and text of a
 * text view inside it, then click its nearest clickable ancestor.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MetalCloudDesk;
import unnamed.PreWarningModel;

/** Price warnings from the stock page: the add page (2104), the cloud and the list page (2105). */
@RunWith(RobolectricTestRunner.class)
public class PriceWarningTest {

    private AppLauncher launcher;
    private final MetalCloudDesk cloud = new MetalCloudDesk();

    @Before
    public void start() throws Exception {
        // The user file is written before the launcher starts, so the app reads USER_ID at launch
        // and later cloud.alarms(USER_ID) queries under the same id.
        QuoteTestSupport.storeUser();
        // windows open in touch mode, as on a phone that is tapped
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        launcher = new AppLauncher();
        // Registering needs launcher.quotes, so it must follow the launcher's construction.
        cloud.register(launcher.quotes);
    }

    @After
    public void stop() {
        launcher.stop();
    }

    @Test
    public void warningsSetFromTheStockPageAreListedAndEdited() throws Exception {
        final Hexin hexin = launcher.launch(null);
        View root = hexin.getWindow().getDecorView();
        clickRow(root, R.id.tv_typeName, "黄金T+D");
        // waitFor polls until the page id changes, because the click does not switch pages at
        // once.
        AppLauncher.waitFor(() -> AppLauncher.currentPageId(hexin) == 2351);
        AppLauncher.findShown(root, GGButton.class).findViewById(R.id.stock_prewarning).performClick();
        AppLauncher.waitFor(() -> AppLauncher.currentPageId(hexin) == 2104);

        final PrewarningAddCondition add = AppLauncher.findShown(root, PrewarningAddCondition.class);
        // The stock name is filled in after the page shows, so the form is read only once it
        // matches.
        AppLauncher.waitFor(() -> ((TextView) add.findViewById(R.id.stock_name)).getText().toString().equals("黄金T+D"));
        LinearLayout conditions = add.findViewById(R.id.condition_list);
        // Six condition rows are expected; the second is clicked further down so that the second
        // save uses another condition.
        assertEquals(6, conditions.getChildCount());
        EditText value = add.findViewById(R.id.value_edit);
        // Saving with an empty value shows a tip instead, and no alarm reaches the cloud.
        add.findViewById(R.id.finish_btn).performClick();
        assertEquals("输入值为空", ((TextView) add.findViewById(R.id.input_tip)).getText().toString());
        value.setText("100");
        add.findViewById(R.id.finish_btn).performClick();
        // With the first condition, 100 is refused because it lies below the current price, so
        // still nothing is stored; 400 is accepted next.
        assertEquals("the list's rule: price above 100 is below the price", "提示：低于当前价",
                ((TextView) add.findViewById(R.id.input_tip)).getText().toString());
        value.setText("400");
        add.findViewById(R.id.finish_btn).performClick();
        // Only the count is checked here; the stored content is checked after the edit.
        AppLauncher.waitFor(() -> cloud.alarms(QuoteTestSupport.USER_ID).size() == 1);
        conditions.getChildAt(1).performClick();
        value.setText("200");
        add.findViewById(R.id.finish_btn).performClick();
        AppLauncher.waitFor(() -> cloud.alarms(QuoteTestSupport.USER_ID).size() == 2);

        hexin.findViewById(R.id.my_warning_btn).performClick();
        AppLauncher.waitFor(() -> AppLauncher.currentPageId(hexin) == 2105);
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppLauncher
                .findShown(root, CheckPreWarningListView.class).findViewById(R.id.prewarning_refreshlist)).getRefreshableView();
        // The adapter count and the laid-out child count must both reach 2, because the rows are
        // then clicked through getChildAt.
        AppLauncher.waitFor(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        // Row 0 holds an alarm with template "b" and row 1 holds the 400 alarm, stored as "400.0".
        assertEquals("b", ((PreWarningModel) list.getAdapter().getItem(0)).templates);
        assertEquals("400.0", ((PreWarningModel) list.getAdapter().getItem(1)).value);

        // Clicking a row opens its editor inside the row; the short idle lets it lay out before
        // its value field is looked up in the same row.
        list.getChildAt(1).performClick();
        AppLauncher.idle(300);
        View row = list.getChildAt(1);
        ((EditText) row.findViewById(R.id.value_edit)).setText("450");
        row.findViewById(R.id.finish_btn).performClick();
        // After saving 450, the edited alarm moves to row 0 with template "a". The test waits on
        // the template because the list refreshes only after the save, and the cloud's first alarm
        // must then match.
        AppLauncher.waitFor(() -> "a".equals(((PreWarningModel) list.getAdapter().getItem(0)).templates));
        assertEquals("450.0", ((PreWarningModel) list.getAdapter().getItem(0)).value);
        MetalCloudDesk.Alarm edited = cloud.alarms(QuoteTestSupport.USER_ID).get(0);
        assertEquals("a", edited.templates());
        assertEquals("450.0", edited.value());
    }

    /** Clicks the clickable row holding a text view with this id and text. */
    private static void clickRow(View root, int id, String text) {
        View row = find(root, id, text);
        assertNotNull(text, row);
        // Climbs from the matched text view through its parents until one has a click listener,
        // since the text view itself may have none.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static View find(View view, int id, String text) {
        // Every view carrying the id is cast to TextView, so the id must belong to text views
        // only; the text must match exactly.
        if (view.getId() == id && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first in child order, returning the first match; the loop condition makes views
        // that are not groups end the search at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
