/*
 * Provides a bottom-anchored popup for typing a comment. It inflates a layout holding an edit box,
 * a send button and a transparent outside area. The window is focusable, resizes for the soft
 * keyboard, and closes through the outside area or the back key, hiding the keyboard first.
 * showAtView displays it and raises the keyboard. The send listener is only stored and returned
 * here, and the send button is exposed so callers can wire it.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.lgt.LgtEditText;
import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

/**
 * 自定义评论评论弹出窗口
 */
public class CommentPopupWindow extends PopupWindow implements View.OnClickListener {

    private TextView sendButton;                            //发送评论按钮
    private LgtEditText editText;                           //编辑框
    private RelativeLayout sendLayout;                      //发送评论按钮所在布局

    private View outsideView;                               //弹出窗口外部view，用来接收点击事件关闭弹出窗口

    /**
     * Only stored and returned by this class; nothing here invokes it.
     */
    private CommentParser.CommentSubmitListener sendListener;             //发送评论侦听器

    public CommentPopupWindow(Context context) {
        // Defaults to full width and content-wrapping height.
        this(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public CommentPopupWindow(Context context, int w, int h) {
        //获取评论编辑布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwin_lgt_comment,
                null);

        //初始化界面元素
        sendLayout = (RelativeLayout) contentView.findViewById(R.id.commentsendlayout);
        Resources resources = HexinApplication.getInstance().getResources();
        sendLayout.setBackgroundColor(resources.getColor(R.color.lgt_comment_send_layout_bg_color));
        sendButton = (TextView) contentView.findViewById(R.id.comment_sendmsg);
        editText = (LgtEditText) contentView.findViewById(R.id.comment_edit);

        outsideView = contentView.findViewById(R.id.outside_view);
        // Clicks on this area inside the content view go to onClick, which hides the keyboard and
        // dismisses, so tapping outside the edit area closes the popup.
        outsideView.setOnClickListener(this);

        //设置弹出窗口的View
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setWidth(w);
        this.setHeight(h);
        this.setContentView(contentView);
        //设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable(HexinApplication.getInstance().getResources(), (Bitmap) null));
        //设置弹出窗体动画效果

        this.setAnimationStyle(R.style.PopupAnimationSlide);
        // The keyboard is hidden before dismiss because hiding uses the edit box's window token,
        // which belongs to this popup.
        editText.setOnBackKeyListener(new LgtEditText.OnBackKeyListener() {

            @Override
            public void onBackKey() {
                if (this != null && isShowing()) {
                    if (editText != null) {
                        setKeyboardVisible(false, editText);
                    }
                    dismiss();
                }
            }
        });
    }

    /**
     * 设置评论键盘发送评论侦听器
     */
    public void setSendListener(CommentParser.CommentSubmitListener listener) {
        this.sendListener = listener;
    }

    public CommentParser.CommentSubmitListener getSendListener() {
        return this.sendListener;
    }

    /**
     * 设置评论的提示信息
     */
    public void setCommentHint(String hint) {
        // Null or whitespace-only hints are ignored and the previous hint remains; "abc" becomes
        // "回复：abc".
        if (hint != null && hint.trim().length() > 0) {
            if (editText != null) {
                String prefix = "回复：";
                hint = prefix + hint;
                editText.setHint(hint);
            }
        }
    }

    /**
     * 显示评论键盘在view之上
     */
    public void showAtView(View view) {
        try {
            // BadTokenException occurs when the anchor's window is no longer valid; it is logged,
            // and the keyboard is not raised in that case.
            showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            if (editText != null) {
                setKeyboardVisible(true, editText);
            }

        } catch (WindowManager.BadTokenException e) {
            Logger.error(e);
        }
    }

    /**
     * 设置软键盘是否可见
     */
    private void setKeyboardVisible(boolean visible, View inputView) {
        if (inputView != null) {
            InputMethodManager imm = (InputMethodManager) inputView.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (visible) {
                // Toggles and then force-shows the keyboard for the edit box; hiding goes through
                // the view's window token instead.
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                imm.showSoftInput(inputView, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 设置评论键盘编辑框中的文字
     */
    public void setCommentText(String commentText) {
        if (editText != null) {
            editText.setText(commentText);
            // commentText must not be null, because its length places the cursor; "hello" puts the
            // selection at 5.
            int pos = commentText.length();
            editText.setSelection(pos); // 编辑框光标移到最后
        }
    }

    /**
     * 获得评论键盘编辑框中的文字
     */
    public String getCommentText() {
        // Null only if the layout lacked the edit box; otherwise this is the current text,
        // possibly empty.
        return editText != null ? editText.getText().toString() : null;
    }

    /**
     * 清空评论键盘编辑框中的文字
     */
    public void clearComment() {
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        if (editText != null) {
            setKeyboardVisible(false, editText);
        }
    }

    public TextView getSendButton() {
        return this.sendButton;
    }

    public LgtEditText getEditText() {
        return this.editText;
    }

    @Override
    public void onClick(View v) {
        if (this != null && isShowing()) {
            setKeyboardVisible(false, editText);
            dismiss();
        }
    }

}
