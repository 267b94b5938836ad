/*
 * A page container whose behavior depends on its view tag, "xw" or "gg". On the first foreground
 * of each instance it counts page openings per tag in shared preferences and, when the count
 * reaches 3, shows a survey confirm dialog. One button dismisses the dialog and records a stat
 * event; the other also opens a feedback link through the middleware. Counting and the dialog run
 * only while isFeedbackEnabled returns true. The container supplies a search title view, reports
 * the bottom bar as not visible and handles no menu items.
 */
package com.evtanix.android.component;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.LinkItem;
import unnamed.RuntimeParam;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.StringResourceManager;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

/**
 * 自选股 xw / gg 页面容器
 * 页面打开计数达到3次时，弹出调查对话框
 */
public class SelfStockXWContainer extends RelativeLayout implements ComponentContainer, View.OnClickListener {

    //页面类型：1-xw，2-gg，-1-其他
    private int type;

    //页面打开次数记录能否加1
    private boolean pendingCheck = true;

    /**
     * Set by showFeedbackDialog from the page type just before the dialog is built; the url is
     * read again when the ok button is tapped.
     */
    private String feedbackContent;
    private String feedbackUrl;

    public SelfStockXWContainer(Context context) {
        super(context);
    }

    public SelfStockXWContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct title = new TitleStruct();
        title.setTitleView(TitleBarViews.createSearchTitleView(getContext()));
        return title;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        type = getType();
        // pendingCheck is cleared on the first foreground, so an instance counts at most one
        // opening, however often it returns to the foreground.
        if (pendingCheck) {
            pendingCheck = false;
            if (type != -1 && isFeedbackEnabled()) {
                String channel = "";
                if (type == 1) {
                    channel = "sp_key_show_xw_times";
                } else if (type == 2) {
                    channel = "sp_key_show_gg_times";
                }
                // The stored count only grows while it is at most 3, so it stops at 4. Trace:
                // openings one to three store 1, 2 and 3, and the third shows the dialog. The
                // fourth stores 4, and later openings read 4 and leave it, so the dialog appears
                // only on the third counted opening.
                int openCount = SharedPrefs.getInt(getContext(), "_sp_show_selfstock_feedback", channel, 0);
                if (openCount <= 3) {
                    openCount += 1;
                    SharedPrefs.putInt(getContext(), "_sp_show_selfstock_feedback", channel, openCount);
                }
                if (openCount == 3) {
                    showFeedbackDialog();
                }
            }
        }
    }

    private int getType() {
        // The view must carry a tag, or toString throws NullPointerException; any tag other than
        // xw or gg gives -1, which skips counting.
        String tag = getTag().toString();
        if ("xw".equals(tag)) {
            return 1;
        } else if ("gg".equals(tag)) {
            return 2;
        }
        return -1;
    }

    private boolean isFeedbackEnabled() {
        return "GJ037.08.212".equals("G037.08.144");
    }

    /**
     * Only types 1 and 2 set the text and url, and the caller reaches this method only for those
     * types.
     */
    private void showFeedbackDialog() {
        if (type == 1) {
            feedbackContent = getContext().getString(R.string.feedback_content_xw);
            feedbackUrl = StringResourceManager.getString(R.string.feedback_xw_url);
        } else if (type == 2) {
            feedbackContent = getContext().getString(R.string.feedback_content_gg);
            feedbackUrl = StringResourceManager.getString(R.string.feedback_gg_url);
        }
        final Dialog dialog = DialogFactory.createConfirmDialog(getContext(), getContext().getString(R.string.feedback_dialog_title),
                feedbackContent, getContext().getString(R.string.feedback_no_problem), getContext().getString(R.string.feedback_dialog_has_problem));
        ((Button) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                StatHelper.trackPage("diaocha.meiyou");
            }
        });
        ((Button) dialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                StatHelper.trackPage("diaocha.tiyijian");
                // The link item travels as the action's runtime parameter, and the middleware
                // carries out the request.
                ActionRequest actionRequest = new ActionRequest(1, 2804);
                LinkItem item = new LinkItem();
                item.url = feedbackUrl;
                item.title = getContext().getString(R.string.feedback_title);
                actionRequest.setRuntimeParam(new RuntimeParam(19, item));
                MiddlewareProxy.executorAction(actionRequest);
            }
        });
        dialog.show();
    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

}
