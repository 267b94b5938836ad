/*
 * A themed help screen for the login and register flow, built from an inflated layout. Once
 * inflation ends, the view finds its back icon and right-hand title text and sends their clicks
 * through onClick to the hosting LoginAndRegisterActivity. It then colors the page, its title bar
 * and its seven question-and-answer pairs. Clicks only work when the view's context is that
 * activity; in any other context taps are ignored.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.LoginAndRegisterActivity;

public class RegisterHelp extends LinearLayout implements View.OnClickListener {
    private ImageView backView;
    private TextView rightTextView;
    /**
     * Set only when the view's context is a LoginAndRegisterActivity and null otherwise, which
     * makes onClick do nothing.
     */
    private LoginAndRegisterActivity activity;

    public RegisterHelp(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public RegisterHelp(Context context) {
        super(context);

    }

    /**
     * The clicked view is compared by identity with the two stored views, so only the back icon
     * and the right title text react. The back icon asks the activity to go back, and the right
     * text calls finishLogin with false.
     */
    @Override
    public void onClick(final View v) {
        if (activity != null) {
            if (v == backView) {
                activity.goBack();
            } else if (v == rightTextView) {
                activity.finishLogin(false);
            }
        }

    }

    @Override
    protected void onFinishInflate() {
        // Views must be looked up before theming, because applyTheme uses rightTextView and
        // backView, which initViews sets; swapping these calls throws NullPointerException.
        super.onFinishInflate();
        initViews();
        applyTheme();

    }

    private void initViews() {
        if (getContext() instanceof LoginAndRegisterActivity) {
            activity = (LoginAndRegisterActivity) getContext();
        }

        // The layout must contain these ids with these widget types; a missing id fails at the
        // listener call, and a wrong type fails at the cast.
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(this);
        rightTextView = (TextView) findViewById(R.id.titlebar_rightview_text);
        rightTextView.setOnClickListener(this);

    }

    /**
     * Each lookup here assumes inflation has finished and the layout holds every referenced id;
     * all question titles and answers share one text color.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));

        // The title bar background is read straight from resources, not through ThemeManager like
        // the other colors.
        findViewById(R.id.page_title).setBackgroundColor(getContext().getResources().getColor(R.color.titlebar_color_black));
        rightTextView.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        backView.setImageResource(R.drawable.titlebar_back_normal_img);

        ((TextView) findViewById(R.id.ask_one_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_one_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));

        ((TextView) findViewById(R.id.ask_two_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_two_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));

        ((TextView) findViewById(R.id.ask_three_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_three_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));

        ((TextView) findViewById(R.id.ask_four_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_four_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));

        ((TextView) findViewById(R.id.ask_five_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_five_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));

        ((TextView) findViewById(R.id.ask_six_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_six_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));

        ((TextView) findViewById(R.id.ask_seven_title)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));
        ((TextView) findViewById(R.id.ask_seven_ans)).setTextColor(ThemeManager.getColor(getContext(), R.color.register_help_textcolor));


        ((TextView) findViewById(R.id.login_tittle)).setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        ((ImageView) findViewById(R.id.title_bar_dividerline_iv)).setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.title_bar_fenline));

    }

}
