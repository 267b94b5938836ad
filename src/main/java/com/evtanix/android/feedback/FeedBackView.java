/*
 * Implements the content view of a feedback dialog with a title and three buttons. Button clicks
 * are routed to a FeedBackCallback and then close the Dialog set through setDialog. The child
 * views are looked up in onFinishInflate, so the view must be inflated from a layout with those
 * ids before setStyle is called. setStyle then overrides colours, button backgrounds and texts
 * wherever the FeedBackStyle supplies a non-zero or non-empty value.
 */
package com.evtanix.android.feedback;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import unnamed.FeedBackCallback;
import unnamed.FeedBackStyle;

/**
 * <p>Description:问答推送通知频幕布局</p>
 */
public class FeedBackView extends LinearLayout implements View.OnClickListener {

    private FeedBackCallback callBack;

    private Dialog dialog;
    
    private TextView titleText;

    private Button supportButton;

    private Button stampButton;

    private Button refuseButton;

    public FeedBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedBackView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.titleText);
        supportButton = (Button) findViewById(R.id.supportBt);
        stampButton = (Button) findViewById(R.id.stampBt);
        refuseButton = (Button) findViewById(R.id.refuseBt);
        supportButton.setOnClickListener(this);
        stampButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measurement runs first. The width is then changed only in the layout params,
        // so the size measured in this pass is unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // 宽度设置为屏幕的85%
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: on a 1080 px wide screen the width becomes (int)(1080 * 0.85) = 918 px.
        // getLayoutParams must be non-null here, so the view needs a parent.
        params.width = (int) (screenWidth * 0.85);
    }

    @Override
    public void onClick(View v) {
        // Without a callback, a click does nothing, and the dialog is not dismissed either.
        if (callBack != null) {
            if (v == supportButton) {
                callBack.onSubmit();
            } else if (v == stampButton) {
                // If validateInput returns false, the method returns and the dialog stays open;
                // true falls through to the dismiss. No other callback is called for this button.
                if (!callBack.validateInput()) {
                    return;
                }
            } else if (v == refuseButton) {
                callBack.onCancel();
            }
            // Support and refuse both close a showing dialog after their callback runs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 
     * 设置频幕样式
     */
    public void setStyle(FeedBackStyle style) {
        // A zero resource or colour, or a null or empty text, keeps the current value. contentRes
        // is passed to setBackgroundColor and styleId to setTextColor as colour values, while
        // titleRes is a drawable resource used as the background of all three buttons.
        if (style != null) {
            // 设置背景颜色
            int contentRes = style.getContentRes();
            if (contentRes != 0) {
                setBackgroundColor(contentRes);
            }
            // 设置文本颜色
            int styleId = style.getStyleId(); 
            if (styleId != 0) {
                titleText.setTextColor(styleId);
                supportButton.setTextColor(styleId);
                stampButton.setTextColor(styleId);
                refuseButton.setTextColor(styleId);
            }
            // 设置按钮样式
            int titleRes = style.getTitleRes();
            if (titleRes != 0) {
                supportButton.setBackgroundResource(titleRes);
                stampButton.setBackgroundResource(titleRes);
                refuseButton.setBackgroundResource(titleRes);
            }
            // 设置标题文字
            String title = style.getTitle();
            if (isNotEmptyText(title)) {
                titleText.setText(title);
            }
            // 认定按钮文字
            String hint = style.getHint();
            // The hint becomes the support button's text, submitText the stamp button's, and
            // cancelText the refuse button's.
            if (isNotEmptyText(hint)) {
                supportButton.setText(hint);
            }
            // 添加标签按钮文字
            String submitText = style.getSubmitText();
            if (isNotEmptyText(submitText)) {
                stampButton.setText(submitText);
            }
            // 回绝按钮文字
            String cancelText = style.getCancelText();
            if (isNotEmptyText(cancelText)) {
                refuseButton.setText(cancelText);
            }
        }
    }

    /**
     * 验证字符串内容非空
     * 
     * @param text 待验证文本
     * @return 是否合法
     */
    private boolean isNotEmptyText(String text) {
        return text != null && !"".equals(text);
    }

    /**
     * 设置回调接口
     * @param callBack 回调接口
     */
    public void setFeedBackCallBack(FeedBackCallback callBack) {
        this.callBack = callBack;
    }
    
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

}
