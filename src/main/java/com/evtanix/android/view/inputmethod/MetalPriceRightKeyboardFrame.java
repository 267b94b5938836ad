/*
 * Draws a right-hand column with an add key and a subtract key, tagged with codes -60009 and
 * -60010. A shared click handler turns each press into a call to one listener, which the hosting
 * container sets through setOnHexinKeyListener. initTheme applies ThemeManager colours and
 * drawables to the frame, its divider and both keys.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ActionKeyboard;
import unnamed.KeyboardThemeable;
import unnamed.MultiTypeSoftKeyboard;

public class MetalPriceRightKeyboardFrame extends LinearLayout implements KeyboardThemeable {

    /**
     * Null until the host registers itself; clicks before that do nothing. The field is read at
     * click time, not at bind time.
     */
    private MultiTypeSoftKeyboard.HexinKeyListener keyListener;

    private View addKey;

    private View subKey;

    public MetalPriceRightKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalPriceRightKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Binding waits for inflation to finish, because the key views do not exist before then.
        super.onFinishInflate();
        bindKeyViews();
    }

    /**
     * The layout must contain key_add and key_sub, as both are used without null checks.
     */
    protected void bindKeyViews() {
        addKey = findViewById(R.id.key_add);
        addKey.setTag(new ActionKeyboard.KeyInfo(-60009));
        setOnHexinKeyListener(addKey);

        subKey = findViewById(R.id.key_sub);
        subKey.setTag(new ActionKeyboard.KeyInfo(-60010));
        setOnHexinKeyListener(subKey);
    }

    @Override
    public void setOnHexinKeyListener(MultiTypeSoftKeyboard.HexinKeyListener l) {
        keyListener = l;
    }

    @Override
    public void initTheme() {
        final int dividerLineColor = ThemeManager.getColor(getContext(), R.color.key_dividerline_color);
        findViewById(R.id.key_devider1).setBackgroundColor(dividerLineColor);

        final int keyBgColor = ThemeManager.getColor(getContext(), R.color.key_color_bg);
        // The frame's own background uses the divider colour, so any area the keys don't cover
        // shows that colour.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_dividerline_color));

        final int keyBgRes = ThemeManager.getDrawableRes(getContext(), R.drawable.key_image_bg_right);
        addKey.setBackgroundColor(keyBgColor);
        addKey.setBackgroundResource(keyBgRes);

        subKey.setBackgroundColor(keyBgColor);
        subKey.setBackgroundResource(keyBgRes);
    }

    /**
     * Ignores a null view. A click is forwarded only when a listener is set and the clicked view's
     * tag is a KeyInfo.
     */
    private void setOnHexinKeyListener(View view) {
        if (view != null) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Object tag = v.getTag();
                    if (keyListener != null && tag instanceof ActionKeyboard.KeyInfo) {
                        final ActionKeyboard.KeyInfo keyInfo = (ActionKeyboard.KeyInfo) tag;
                        keyListener.onHexinKey(keyInfo.code, keyInfo.label, keyInfo.name);
                    }
                }
            });
        }
    }
}
