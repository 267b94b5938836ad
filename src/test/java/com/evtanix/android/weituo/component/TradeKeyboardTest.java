/*
 * Types into trade fields through the app's own soft keyboards, which show as dialogs, by sending
 * touch events to key centres. press looks up keys by code in the latest dialog's KeyboardView,
 * and click taps the window's non-key buttons, so both need the right field focused first. One
 * test types an account and password and submits the login from the keyboard. The other logs in,
 * then types a price and uses the volume keyboard's header key and one special key.
 */
package com.evtanix.android.weituo.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;

/** The in-app soft keyboards of the trade login and order fields, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TradeKeyboardTest {

    private TradeTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = new TradeTestSupport();
        // No login here; the login test drives it through the keyboard itself.
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The latest dialog is taken as the keyboard window and must be showing.
     */
    private static View keyboardWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("keyboard shown", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Taps keys of the shown keyboard by their codes. */
    private static void press(int... codes) {
        for (int code : codes) {
            // Looked up again for each code, since a key press can swap or reshow the keyboard.
            KeyboardView keys = AppLauncher.findShown(keyboardWindow(), KeyboardView.class);
            Keyboard.Key key = null;
            for (Keyboard.Key each : keys.getKeyboard().getKeys()) {
                // No break, so if several keys share a first code the last one wins.
                if (each.codes[0] == code) {
                    key = each;
                }
            }
            assertTrue("key " + code, key != null);
            // Touching the key's centre keeps the hit inside its bounds.
            float x = key.x + key.width / 2f;
            float y = key.y + key.height / 2f;
            long down = SystemClock.uptimeMillis();
            keys.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // The press is held for 60 ms of main-looper time before release.
            ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
            keys.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            // Idling lets the work queued by the release run before the next key is pressed.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    private static void click(int id) {
        keyboardWindow().findViewById(id).performClick();
        TradeTestSupport.idle();
    }

    @Test
    public void loginFieldsAreTypedAndSubmittedFromTheKeyboard() {
        app.open(new ActionRequest(1, 11601));
        TextView account = app.view(R.id.weituo_edit_account);
        TextView password = app.view(R.id.weituo_edit_trade_password);
        account.requestFocus();
        TradeTestSupport.idle();
        // Types 880009; deleting the last digit and typing 1 gives 880001, the demo account.
        press('8', '8', '0', '0', '0', '9');
        click(R.id.keyboard_key_del);
        press('1');
        assertEquals(TradeTestSupport.ACCOUNT, account.getText().toString());
        // The action key on the account field moves focus to the password field.
        click(R.id.keyboard_key_imeaction);
        assertTrue(password.hasFocus());

        press('1', '1', '1', '1', '1', '1');
        assertEquals(TradeTestSupport.TRADE_PASSWORD, password.getText().toString());
        // On the password field the action key submits the login.
        click(R.id.keyboard_key_imeaction);
        TradeTestSupport.await("logged in", () -> AccountManager.getInstance().getLatestAccount() != null);
    }

    @Test
    public void orderFieldsGetThePriceAndVolumeKeyboardsWithTheirHeaderKey() {
        app.loginAndWait();
        // Page 11605 opened on its sub-page 11606, the order page with price and volume fields.
        app.open(new SubPageActionRequest(1, 11605, 11606));
        TextView price = app.view(R.id.stockprice);
        TextView volume = app.view(R.id.stock_quantity);
        price.requestFocus();
        TradeTestSupport.idle();
        // The dot is sent by its character code like the digits.
        press('2', '8', '1', '.', '5');
        assertEquals("281.5", price.getText().toString());

        volume.requestFocus();
        TradeTestSupport.idle();
        // The header key above the volume keyboard offers an amount; here its label ends in 5 and
        // tapping it fills 5.
        TextView allIn = (TextView) keyboardWindow().findViewById(R.id.key_tipview);
        assertTrue(allIn.getText().toString().endsWith("5"));
        allIn.performClick();
        TradeTestSupport.idle();
        assertEquals("5", volume.getText().toString());
        // Starting from 5, this special key followed by one delete leaves 50.
        press(-50000, Keyboard.KEYCODE_DELETE);
        assertEquals("50", volume.getText().toString());
    }
}
