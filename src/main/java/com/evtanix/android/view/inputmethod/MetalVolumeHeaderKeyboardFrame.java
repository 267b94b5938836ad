/*
 * Draws a header strip for volume entry with a tip key and a hide key, tagged with codes -60011
 * and -3. The hosting container registers its listener through setOnHexinKeyListener, and a shared
 * click handler reports each tagged press to it as code, label and name. initTheme applies the
 * header background, divider colour, key drawable and label colour from ThemeManager.
 */
package com.evtanix.android.view.inputmethod;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.ActionKeyboard;
import unnamed.KeyboardThemeable;
import unnamed.MultiTypeSoftKeyboard;

public class MetalVolumeHeaderKeyboardFrame extends LinearLayout implements KeyboardThemeable {

    /**
     * Starts null, and presses are dropped until the container sets it. Handlers read it at click
     * time, so setting it after binding still works.
     */
    private MultiTypeSoftKeyboard.HexinKeyListener keyListener;

    private TextView tipKey;

    private View hideKey;

    public MetalVolumeHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalVolumeHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once inflation has produced the children, which bindKeyViews looks up by id.
        bindKeyViews();
    }

    /**
     * Both ids must exist in the layout, since the views are tagged without a null check. The tip
     * key is a TextView so that initTheme can set its label colour.
     */
    protected void bindKeyViews() {
        tipKey = (TextView) findViewById(R.id.key_tipview);
        tipKey.setTag(new ActionKeyboard.KeyInfo(-60011));
        setOnHexinKeyListener(tipKey);

        hideKey = findViewById(R.id.key_hide);
        hideKey.setTag(new ActionKeyboard.KeyInfo(-3));
        setOnHexinKeyListener(hideKey);
    }

    @Override
    public void setOnHexinKeyListener(MultiTypeSoftKeyboard.HexinKeyListener l) {
        keyListener = l;
    }

    @Override
    public void initTheme() {
        // Colours are fetched fresh on each call, so a second call picks up a changed theme. The
        // layout needs the key_devider1 view.
        final int dividerLineColor = ThemeManager.getColor(getContext(), R.color.key_dividerline_color);
        findViewById(R.id.key_devider1).setBackgroundColor(dividerLineColor);

        final int headerBgColor = ThemeManager.getColor(getContext(), R.color.key_board_headerview_color);
        final int labelTextColor = ThemeManager.getColor(getContext(), R.color.key_label_textcolor_dark);

        setBackgroundColor(headerBgColor);
        final int keyBgResId = ThemeManager.getDrawableRes(getContext(), R.drawable.key_image_bg_header);

        tipKey.setBackgroundResource(keyBgResId);
        tipKey.setTextColor(labelTextColor);

        // The hide key gets only the drawable, not a text colour, because it is held as a plain
        // View.
        hideKey.setBackgroundResource(keyBgResId);
    }

    /**
     * Does nothing for a null view. Clicks reach the listener only when a listener is set and the
     * view's tag is a KeyInfo.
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
