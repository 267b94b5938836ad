package com.evtanix.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

/**
 * An on/off switch: a tap flips it, and every change of state (also by setChecked) is told to the
 * OnChangedListener. It shows the text_on/text_off words over the onDrawable/offDrawable of the
 * current theme, or a blue (on) or grey (off) face when no drawable is given.
 */
public class HXSwitchButton extends TextView implements View.OnClickListener {

    public interface OnChangedListener {
        void onChanged(HXSwitchButton view, boolean checked);
    }

    private boolean checked;
    private OnChangedListener listener;
    private final String textOn;
    private final String textOff;
    private final int onDrawableRes;
    private final int offDrawableRes;

    public HXSwitchButton(Context context) {
        this(context, null);
    }

    public HXSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HXSwitchButton);
        String on = a.getString(R.styleable.HXSwitchButton_text_on);
        String off = a.getString(R.styleable.HXSwitchButton_text_off);
        textOn = on == null ? "开" : on;
        textOff = off == null ? "关" : off;
        checked = a.getBoolean(R.styleable.HXSwitchButton_onStatus, false);
        onDrawableRes = a.getResourceId(R.styleable.HXSwitchButton_onDrawable, 0);
        offDrawableRes = a.getResourceId(R.styleable.HXSwitchButton_offDrawable, 0);
        a.recycle();
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
        initTheme();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            initTheme();
            if (listener != null) {
                listener.onChanged(this, checked);
            }
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }

    /** Shows the current state in the current theme. */
    public void initTheme() {
        int res = checked ? onDrawableRes : offDrawableRes;
        if (res != 0) {
            setBackgroundResource(ThemeManager.getDrawableRes(getContext(), res));
        } else {
            setBackgroundColor(checked ? 0xFF3A7BD5 : 0xFF707070);
        }
        setTextColor(0xFFFFFFFF);
        setText(checked ? textOn : textOff);
    }

    /** Drops the listener and the background the switch holds. */
    public void clear() {
        listener = null;
        setBackground(null);
    }
}
