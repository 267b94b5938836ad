/*
 * Soft keyboard that builds every key as a TouchOffsetKey and, while the XML layout is parsed,
 * remembers two keys: the one whose first code is -101 (actionKey) and the one whose first code is
 * -3 (doneKey). updateActionKey relabels or re-icons actionKey from the editor's IME options, or
 * from its action id when no plain action applies. refreshDoneIcon swaps doneKey's icon for the
 * themed drawable. Both update methods do nothing until the layout has produced the matching key.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.view.inputmethod.EditorInfo;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * 输入软键盘
 * 
 */
public class ActionKeyboard extends Keyboard {
	private Key actionKey;
	private Key doneKey;

	public ActionKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}

	@Override
	protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
			XmlResourceParser parser) {
		Key key = new TouchOffsetKey(res, parent, x, y, parser);
		// If several keys share one of these codes, the last key parsed is the one kept.
		if (key.codes[0] == -101) {
			actionKey = key;
		} else if (key.codes[0] == -3) {
			doneKey = key;
		}
		return key;
	}

	public void refreshDoneIcon(Context context) {
		if (doneKey != null && context != null) {
			doneKey.icon = context.getResources()
					.getDrawable(
							ThemeManager.getDrawableRes(context,
									R.drawable.sym_keyboard_done));
		}
	}

	public static class KeyInfo {
		public KeyInfo(int code) {
			this.code = code;
		}

		public int code;
		public String label;
		public String name = null;
	}

	/**
	 * 设置键盘上触摸区域
	 * 
	 */
	static class TouchOffsetKey extends Keyboard.Key {

		public TouchOffsetKey(Resources res, Keyboard.Row parent, int x, int y,
				XmlResourceParser parser) {
			super(res, parent, x, y, parser);
		}

		@Override
		public boolean isInside(int x, int y) {
			// For the key with code -3 the touch y is shifted up by 10 pixels before the hit test.
			// A touch up to 10 px below the key counts, and the top 10 px no longer do; for
			// example y = 105 is tested as 95.
			return super
					.isInside(x, codes[0] == -3 ? y - 10 : y);
		}
	}

	public void updateActionKey(Resources res, EditorInfo attrs) {
		if (actionKey != null) {
			boolean saved = true;
			// IME_FLAG_NO_ENTER_ACTION is part of the mask, so when that flag is set the value
			// matches no action constant. It then falls to default, and the actionId switch below
			// decides.
			switch (attrs.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
			case EditorInfo.IME_ACTION_GO:
				actionKey.iconPreview = null;
				actionKey.icon = null;
				// A non-empty actionLabel from the editor overrides the default text.
				if (attrs.actionLabel == null || "".equals(attrs.actionLabel)) {
					actionKey.label = res.getText(R.string.label_go_key);
				}else{
					actionKey.label = attrs.actionLabel;
				}
				break;
			case EditorInfo.IME_ACTION_NEXT:
				actionKey.iconPreview = null;
				actionKey.icon = null;
				actionKey.label = res.getText(R.string.keyboard_key_next);
				break;
			case EditorInfo.IME_ACTION_SEARCH:
				actionKey.icon = res.getDrawable(R.drawable.sym_keyboard_search);
				actionKey.label = null;
				break;
			case EditorInfo.IME_ACTION_SEND:
				actionKey.iconPreview = null;
				actionKey.icon = null;
				actionKey.label = res.getText(R.string.label_send_key);
				break;
			case EditorInfo.IME_ACTION_DONE:
				actionKey.iconPreview = null;
				actionKey.icon = null;
				if (attrs.actionLabel == null || "".equals(attrs.actionLabel)) {
				    actionKey.label = res.getText(R.string.label_ok_key);
				} else {
					actionKey.label = attrs.actionLabel;
				}
				break;
			default:
				saved = false;
				break;
			}
			
			// Reached for no action, unspecified or other actions, or when the no-enter flag is
			// set. The editor's actionId then picks a label or icon, and any other id shows the
			// next label.
			if (saved == false) {
				switch (attrs.actionId) {
				case 7:
					actionKey.iconPreview = null;
					actionKey.icon = null;
					if (attrs.actionLabel == null || "".equals(attrs.actionLabel)) {
					   actionKey.label = res.getText(R.string.label_ok_key);
					}else{
						actionKey.label = attrs.actionLabel;
					}
					break;
				case 8:
					actionKey.iconPreview = null;
					actionKey.icon = res.getDrawable(R.drawable.hexin_keyboard_buy);
					actionKey.label = null;
					break;
				case 9:
					actionKey.iconPreview = null;
					actionKey.icon = res.getDrawable(R.drawable.hexin_keyboard_sell);
					actionKey.label = null;
					break;
				default:
					actionKey.icon = null;
					actionKey.label = res.getText(R.string.keyboard_key_next);
					break;
				}
			}
		}
	}
}
