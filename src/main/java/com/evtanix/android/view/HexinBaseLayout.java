/*
 * Builds a bottom-aligned TextView bar the first time showKuaiSuRuJin runs and reuses it
 * afterwards, changing only its text and the stored amount. Tapping the bar hides it, then sends a
 * sub-page action request through MiddlewareProxy with the amount as a runtime parameter.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.RuntimeParam;

/**
 * Page root that can show the quick-deposit (kuaisurujin) bar along its bottom edge; tapping the
 * bar opens the bank-to-account transfer with the missing amount filled in.
 */
public class HexinBaseLayout extends RelativeLayout {

    private TextView kuaiSuRuJinBar;
    private String deposit;

    public HexinBaseLayout(Context context) {
        super(context);
    }

    public HexinBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showKuaiSuRuJin(CharSequence tip, String deposit) {
        // Kept in a field rather than captured by the click listener, so a tap sends the amount
        // from the latest call.
        this.deposit = deposit;
        // Built once; later calls reuse the same bar, so repeated calls do not stack bars.
        if (kuaiSuRuJinBar == null) {
            kuaiSuRuJinBar = new TextView(getContext());
            kuaiSuRuJinBar.setBackgroundColor(getResources().getColor(R.color.textcolor_yellow_cd950f));
            kuaiSuRuJinBar.setTextColor(getResources().getColor(R.color.white));
            int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
            kuaiSuRuJinBar.setPadding(padding, padding, padding, padding);
            kuaiSuRuJinBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden before the request is sent; it stays gone until showKuaiSuRuJin is
                    // called again.
                    hideKuaiSuRuJin();
                    ActionRequest request = new SubPageActionRequest(1, 11620, 11621);
                    request.setParam(new RuntimeParam(0, HexinBaseLayout.this.deposit));
                    MiddlewareProxy.executorAction(request);
                }
            });
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Added after the page's existing children, the bar is drawn over the bottom of them.
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(kuaiSuRuJinBar, params);
        }
        kuaiSuRuJinBar.setText(tip);
        kuaiSuRuJinBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before the bar has been built.
     */
    public void hideKuaiSuRuJin() {
        if (kuaiSuRuJinBar != null) {
            kuaiSuRuJinBar.setVisibility(View.GONE);
        }
    }
}
