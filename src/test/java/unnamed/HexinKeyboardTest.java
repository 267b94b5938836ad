/*
 * Tests HexinKeyboard, which binds a MultiTypeSoftKeyboard to EditText fields by keyboard type.
 * Focusing a bound field shows the keyboard of its type, and keys sent through onKey either edit
 * the field or go to the action listener. The action key moves between fields or reports to the
 * listener. setUp builds an activity with two fields, the second with a Done action labelled
 * Login, and bind attaches one keyboard whose view listener logs every show and hide. The label of
 * ActionKeyboard's action key is checked on its own against editor options.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HexinKeyboardTest {

    private Activity activity;
    private EditText first;
    private EditText second;
    /**
     * Each show or hide, in order, as the word followed by the keyboard type.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        first = new EditText(activity);
        second = new EditText(activity);
        second.setImeOptions(EditorInfo.IME_ACTION_DONE);
        second.setImeActionLabel("Login", EditorInfo.IME_ACTION_DONE);
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);
    }

    private HexinKeyboard bind(int firstType, int secondType, HexinKeyboard.KeyboardActionListener listener) {
        HexinKeyboard keyboard = new HexinKeyboard(activity);
        keyboard.setViewListener(new MultiTypeSoftKeyboard.ViewListener() {
            @Override
            public void onViewShown(int type, View view) {
                events.add("show" + type);
            }

            @Override
            public void onViewHidden(int type, View view) {
                events.add("hide" + type);
            }
        });
        keyboard.setActionListener(listener);
        HexinKeyboard.KeyboardBinding binding = new HexinKeyboard.KeyboardBinding(first, firstType);
        // The first binding has a next field, so its action key reads Next; the second keeps the
        // field's own label, Login.
        binding.setHasNext(true);
        keyboard.addBinding(binding);
        keyboard.addBinding(new HexinKeyboard.KeyboardBinding(second, secondType));
        return keyboard;
    }

    private static void type(MultiTypeSoftKeyboard soft, int... codes) {
        for (int code : codes) {
            // Each code is sent as a key press, with the code as its only entry in the array.
            soft.onKey(code, new int[] { code });
        }
    }

    @Test
    public void loginFieldsTypeMoveOnActionAndHide() {
        final List<View> actions = new ArrayList<View>();
        HexinKeyboard keyboard = bind(7, 7, new HexinKeyboard.KeyboardActionListener() {
            @Override
            public void onImeAction(int code, View view) {
                actions.add(view);
                if (view == first) {
                    second.requestFocus();
                }
            }
        });
        // Focus alone shows the keyboard; no show call is made.
        first.requestFocus();
        assertTrue(keyboard.isShowing());
        MultiTypeSoftKeyboard soft = keyboard.softKeyboard;
        Button action = (Button) soft.rightArea.findViewById(R.id.keyboard_key_imeaction);
        assertEquals(activity.getString(R.string.keyboard_key_next), action.getText().toString());

        // The negative codes belong to the keyboard, and the expected text fixes what the whole
        // sequence of digits, special codes and a delete must leave.
        type(soft, '1', -10000, -50001, '2', Keyboard.KEYCODE_DELETE, -30000, -50000);
        assertEquals("160000030000", first.getText().toString());

        // -101 is the action key's code, as actionKeyLabelFollowsEditorAction also finds; the
        // listener moves focus to the second field, so the label turns to Login.
        type(soft, -101);
        assertEquals(1, actions.size());
        assertEquals(second, keyboard.getFocusedView());
        assertEquals("Login", action.getText().toString());
        // Shift turns the next b into B, so the second field reads aB9, and the keyboard type is
        // still 7 afterwards.
        type(soft, -102, 'a', Keyboard.KEYCODE_SHIFT, 'b', -104, '9');
        assertEquals("aB9", second.getText().toString());
        assertEquals(7, soft.getKeyboardType());

        type(soft, -101);
        assertEquals(second, actions.get(1));
        // Cancel hides the keyboard; the log holds a show for each focus, the hide between them
        // and a final hide.
        type(soft, Keyboard.KEYCODE_CANCEL);
        assertFalse(keyboard.isShowing());
        assertEquals("[show7, hide7, show7, hide7]", events.toString());
    }

    @Test
    public void tradeKeysGoToListenerAndKeyboardSwitchesWithField() {
        final List<Integer> keys = new ArrayList<Integer>();
        // The listener writes 12.5 into the field, and the cursor is expected at 4, the end of
        // that text.
        HexinKeyboard keyboard = bind(13, 12, new HexinKeyboard.KeyboardActionListener() {
            @Override
            public void onKey(int keyCode, View view, int[] keyCodes) {
                keys.add(keyCode);
                ((EditText) view).setText("12.5");
            }
        });
        first.requestFocus();
        MultiTypeSoftKeyboard soft = keyboard.softKeyboard;
        assertEquals(13, soft.getKeyboardType());
        type(soft, -60005);
        assertEquals(4, first.getSelectionStart());
        second.requestFocus();
        // Moving focus to a type-12 field hides the type-13 keyboard and shows type 12, so the
        // keyboard stays visible.
        assertEquals(12, soft.getKeyboardType());
        assertTrue(keyboard.isShowing());
        type(soft, -60011);
        assertEquals("[-60005, -60011]", keys.toString());
        assertEquals("[show13, hide13, show12]", events.toString());

        // After onPageRemove the keyboard is invalid, and a later focus no longer creates a soft
        // keyboard.
        keyboard.onPageRemove();
        assertFalse(keyboard.isValid());
        first.requestFocus();
        assertNull(keyboard.softKeyboard);
    }

    @Test
    public void actionKeyLabelFollowsEditorAction() {
        ActionKeyboard board = new ActionKeyboard(activity, R.xml.numbertoabckeyboard);
        Keyboard.Key action = null;
        for (Keyboard.Key key : board.getKeys()) {
            if (key.codes[0] == -101) {
                action = key;
            }
        }
        assertNotNull(action);
        EditorInfo info = new EditorInfo();
        // With a Done action the key shows the OK label.
        info.imeOptions = EditorInfo.IME_ACTION_DONE;
        board.updateActionKey(activity.getResources(), info);
        assertEquals(activity.getString(R.string.label_ok_key), action.label.toString());
        // With no enter action the label is cleared and an icon is set instead.
        info.imeOptions = EditorInfo.IME_ACTION_NONE | EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        info.actionId = 8;
        board.updateActionKey(activity.getResources(), info);
        assertNull(action.label);
        assertNotNull(action.icon);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeKeyboardStaysForTheNextField() {
        // In landscape, moving focus to the next bound field leaves the keyboard shown, and typing
        // goes to the newly focused field; no action listener is set.
        HexinKeyboard keyboard = bind(7, 7, null);
        first.requestFocus();
        second.requestFocus();
        assertTrue(keyboard.isShowing());
        type(keyboard.softKeyboard, '9');
        assertEquals("9", second.getText().toString());
    }
}
