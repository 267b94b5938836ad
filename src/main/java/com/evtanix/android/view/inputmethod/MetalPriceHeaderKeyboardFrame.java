/*
 * Draws a header strip of four keys: three price keys and a hide key. Each key carries an
 * ActionKeyboard.KeyInfo tag holding its code, and a shared click handler reads that tag and
 * reports the code, label and name to a single listener. A hosting container supplies the listener
 * through setOnHexinKeyListener after inflation. initTheme paints the strip, its dividers and each
 * key from ThemeManager colours and drawables.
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

public class MetalPriceHeaderKeyboardFrame extends LinearLayout implements KeyboardThemeable {

    /**
     * Null until the host sets it, and clicks are ignored until then. Click handlers read this
     * field at click time, so the listener can be set after the keys are bound.
     */
    private MultiTypeSoftKeyboard.HexinKeyListener keyListener;

    private TextView opponentPriceKey;

    private TextView queuePriceKey;

    private TextView latestPriceKey;

    private View hideKey;

    public MetalPriceHeaderKeyboardFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MetalPriceHeaderKeyboardFrame(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so binding must happen here and not in the
        // constructors.
        super.onFinishInflate();
        bindKeyViews();
    }

    /**
     * Each of these ids must be in the layout, since the result is used without a null check. The
     * keys get codes -60005, -60006 and -60007, and the hide key gets -3. A KeyInfo built from a
     * code alone is what later supplies label and name.
     */
    protected void bindKeyViews() {
        opponentPriceKey = (TextView) findViewById(R.id.key_duishoujia);
        opponentPriceKey.setTag(new ActionKeyboard.KeyInfo(-60005));
        setOnHexinKeyListener(opponentPriceKey);

        queuePriceKey = (TextView) findViewById(R.id.key_paiduijia);
        queuePriceKey.setTag(new ActionKeyboard.KeyInfo(-60006));
        setOnHexinKeyListener(queuePriceKey);

        latestPriceKey = (TextView) findViewById(R.id.key_zuixinjia);
        latestPriceKey.setTag(new ActionKeyboard.KeyInfo(-60007));
        setOnHexinKeyListener(latestPriceKey);

        hideKey = findViewById(R.id.key_hide);
        hideKey.setTag(new ActionKeyboard.KeyInfo(-3));
        setOnHexinKeyListener(hideKey);
    }

    /**
     * This is the public KeyboardThemeable method, which stores the listener. The private overload
     * that takes a View installs click handlers and does not touch this field.
     */
    @Override
    public void setOnHexinKeyListener(MultiTypeSoftKeyboard.HexinKeyListener l) {
        keyListener = l;
    }

    @Override
    public void initTheme() {
        // Colours are looked up again on each call, so calling initTheme again re-applies the
        // current theme. The layout must contain all three divider ids.
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_headerview_color));

        final int dividerLineColor = ThemeManager.getColor(getContext(), R.color.key_dividerline_color);
        findViewById(R.id.key_devider1).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider2).setBackgroundColor(dividerLineColor);
        findViewById(R.id.key_devider3).setBackgroundColor(dividerLineColor);

        final int labelTextColor = ThemeManager.getColor(getContext(), R.color.key_label_textcolor_dark);

        final int keyBgResId = ThemeManager.getDrawableRes(getContext(), R.drawable.key_image_bg_header);

        queuePriceKey.setBackgroundResource(keyBgResId);
        queuePriceKey.setTextColor(labelTextColor);

        opponentPriceKey.setBackgroundResource(keyBgResId);
        opponentPriceKey.setTextColor(labelTextColor);

        latestPriceKey.setBackgroundResource(keyBgResId);
        latestPriceKey.setTextColor(labelTextColor);

        hideKey.setBackgroundResource(keyBgResId);
    }

    /**
     * Silently skips a null view. A click reaches the listener only when one is set and the view's
     * tag is a KeyInfo; other tags are ignored.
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
