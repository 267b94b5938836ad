/*
 * Displays the detail of one message. parseRuntimeParam accepts a param of type 35 whose value is
 * a NewGJYJModel, then fills three text views with a fixed heading, a source-and-time line and the
 * message content. The text views are looked up in onPageFinishInflate, so that must run before a
 * param arrives.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import unnamed.Logger;
import unnamed.NewGJYJModel;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

/**
 * 送过来的Runtimeparam 为NewGJYJModel类 ，包含标题、副标题、和内容
 */
public class MessageCenterNewGJYJ extends LinearLayout implements PageComponent, View.OnClickListener {
    /**
     * TAG
     */
    private static String TAG = "MessageCenterNewGJYJ";
    /**
     * 标题
     */
    private TextView titleText;
    /**
     * 时间
     */
    private TextView timeText;
    /**
     * 内容
     */
    private TextView contentText;
    /**
     * Only stored and returned by the setter and getter; nothing here puts it on screen.
     */
    private String title;

    public MessageCenterNewGJYJ(Context context) {
        super(context);
    }

    public MessageCenterNewGJYJ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void lock() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onPageFinishInflate() {
        // Calls LinearLayout's own onFinishInflate and then looks up the three text views used by
        // showMessage.
        super.onFinishInflate();
        titleText = (TextView) findViewById(R.id.bar_title);
        timeText = (TextView) findViewById(R.id.bar_time);
        contentText = (TextView) findViewById(R.id.content_text);

    }

    private void showMessage(NewGJYJModel newGJYJModel) {
        // The heading is fixed text and never comes from the model.
        titleText.setText("消息详情");
        // The model's time is embedded in a fixed source line ending with a newline.
        timeText.setText("程序来源：示例应用 发布时间：" + newGJYJModel.getTime() + "\n");
        contentText.setText(newGJYJModel.getContent());
        // Logs the detail and content fields for debugging; neither log changes what is displayed.
        Logger.debug(TAG, "model##" + newGJYJModel.getDetail());
        Logger.debug(TAG, "model##" + newGJYJModel.getContent());
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param == null || param.getType() != 35) {
            return;
        }
        // The value must be a NewGJYJModel; any other type throws ClassCastException, and null
        // makes showMessage throw.
        NewGJYJModel newGJYJModel = (NewGJYJModel) param.getValue();

        showMessage(newGJYJModel);
    }

    @Override
    public void unlock() {
    }

    @Override
    public void onClick(View arg0) {

    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

}
