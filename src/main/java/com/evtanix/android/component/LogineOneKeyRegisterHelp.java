/*
 * Shows a static FAQ page for account registration inside the one-key login activity. Inflation
 * wires the back button and the right-hand title text to this view's click handler, then colors
 * the page. Back returns to the previous page, and the right-hand text closes the activity's page
 * stack through finishPages. When the view is not hosted by LoginOneKeyActivity, activity stays
 * null and both clicks do nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.LoginOneKeyActivity;

/**
 * 注册帐号->常见问题
 */
public class LogineOneKeyRegisterHelp extends LinearLayout implements View.OnClickListener {
    /**
     * Right-hand title bar text; clicking it calls finishPages instead of stepping back one page.
     */
    private TextView rightText;
    private ImageView backButton;//返回按钮
    private LoginOneKeyActivity activity;//父亲

    public LogineOneKeyRegisterHelp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LogineOneKeyRegisterHelp(Context context) {
        super(context);
    }

    @Override
    public void onClick(View view) {
        // activity is null when the context was not a LoginOneKeyActivity, and then every click is
        // dropped.
        if (activity != null) {
            if (view == backButton) {
                activity.goBack();
            } else if (view == rightText) {
                activity.finishPages();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // initViews must run before applyTheme, because applyTheme uses rightText and backButton;
        // in the reverse order they would still be null and throw NullPointerException.
        super.onFinishInflate();
        initViews();
        applyTheme();
    }

    private void initViews() {
        // An instanceof check, not a plain cast, lets this view inflate under any context without
        // throwing.
        if (getContext() instanceof LoginOneKeyActivity) {
            activity = (LoginOneKeyActivity) getContext();
        }
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rightText = (TextView) findViewById(R.id.titlebar_rightview_text);
        rightText.setOnClickListener(this);
    }

    private void applyTheme() {
        setBackgroundColor(getResources().getColor(R.color.global_bg));
        findViewById(R.id.page_title).setBackgroundResource(R.drawable.titlebar_normal_bg_img);
        rightText.setTextColor(getResources().getColor(R.color.titlebar_title_color));
        // The back icon is set in code here, along with the title bar colors.
        backButton.setImageResource(R.drawable.titlebar_back_normal_img);

        // change text color
        TextView tv = (TextView) findViewById(R.id.ask_one_title);
        // Recolors the seven question and answer pairs to dark text. The layout must contain every
        // one of these ids, or findViewById returns null and setTextColor throws.
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_one_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_two_title);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_two_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));

        tv = (TextView) findViewById(R.id.ask_three_title);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_three_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));

        tv = (TextView) findViewById(R.id.ask_four_title);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_four_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));

        tv = (TextView) findViewById(R.id.ask_five_title);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_five_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));

        tv = (TextView) findViewById(R.id.ask_six_title);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_six_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));

        tv = (TextView) findViewById(R.id.ask_seven_title);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));
        tv = (TextView) findViewById(R.id.ask_seven_ans);
        tv.setTextColor(getResources().getColor(R.color.text_dark_color));

        // The page title uses the title-bar color, unlike the dark body text.
        tv = (TextView) findViewById(R.id.login_tittle);
        tv.setTextColor(getResources().getColor(R.color.titlebar_title_color));

        // The divider image is set here, as in the browser layout's title bar.
        ImageView img = (ImageView) findViewById(R.id.title_bar_dividerline_iv);
        img.setBackgroundResource(R.drawable.title_bar_fenline);
    }
}
