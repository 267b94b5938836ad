/*
 * Most builders here null-check their arguments and return null if one is missing. Otherwise they
 * create a SafeShowDialog with a style, inflate a layout, recolor its title, dividers and buttons,
 * fill in the text, and set the result as the dialog's content without showing it. The builders
 * share view ids such as dialog_title, prompt_content, ok_btn, middle_btn, cancel_btn, vline1 and
 * vline2. That is what lets updateDialogText rewrite a dialog built here, and lets the
 * view-hosting builders delegate to createScrollViewDialog or createNoScrollViewDialog. Except for
 * createButtonListDialog, callers look up the buttons, attach their own listeners, then call
 * show().
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import java.util.ArrayList;

public class DialogFactory {    
    
    /**
     * Passing -1 as the link mask leaves auto-linking off, so the content text is shown exactly as
     * given.
     */
    public static SafeShowDialog createPromptDialog(Context context, String title, CharSequence content, String button){
        return createPromptDialogWithLinks(context, title, content, button, -1);
    }
    
    
    /**
     * Returns true only when the dialog is a SafeShowDialog that is currently showing. A hidden,
     * null or plain Dialog gives false and nothing is changed.
     */
    public static boolean updateDialogText(Dialog dialog, String title, CharSequence content, String button){
        boolean succ = false;
        if(dialog != null && dialog.isShowing() && dialog instanceof SafeShowDialog) {
            // The dialog's content must hold all three ids, as the prompt, content and confirm
            // layouts used below do. If any is missing, findViewById returns null and the setText
            // call throws.
            TextView tv_title = (TextView)dialog.findViewById(R.id.dialog_title);
            TextView tv_content = (TextView)dialog.findViewById(R.id.prompt_content);
            Button btn = (Button)dialog.findViewById(R.id.ok_btn);
            tv_title.setText(title);
            tv_content.setText(content);
            btn.setText(button);
            succ = true;
        }
        return succ;
    }
    
    /**
     * 
     * @param context
     * @param title
     * @param content
     * @param button
     * @param linkRes  如：Linkify.PHONE_NUMBERS;
     * @return
     */
    public static SafeShowDialog createPromptDialogWithLinks(Context context, String title, CharSequence content, String button,
            int linkRes) {
        SafeShowDialog dialog = null;
        // Any null argument skips construction and the method returns null, so callers must
        // null-check before calling show().
        if (context != null && title != null && content != null && button != null) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);

            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.dialog_prompt_info_view, null);

            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView tv_title = (TextView)component.findViewById(R.id.dialog_title);
            tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View topline = component.findViewById(R.id.top_line);
            topline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            TextView tv_content = (TextView)component.findViewById(R.id.prompt_content);
            tv_content.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            Button btn = (Button)component.findViewById(R.id.ok_btn);
            btn.setBackgroundResource(R.drawable.selector_dialog_only_one_item_bg);
            btn.setTextColor(context.getResources().getColor(R.color.new_blue));
            tv_title.setText(title);
            // The auto-link mask is set before setText because TextView applies the mask when the
            // text is set. Setting it afterwards would not linkify the text already shown.
            if(linkRes != -1) {
                tv_content.setAutoLinkMask(linkRes);
            }
            tv_content.setText(content);
            btn.setText(button);

            // getDimension returns pixels as a float and the cast truncates; for example, 280.7
            // becomes a width of 280. Height wraps the content, so long text makes the dialog
            // taller, not wider.
            int d = (int) context.getResources().getDimension(R.dimen.hx_dialog_width);
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(d, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(component, lps);
        }
        return dialog;
    }
    
    
    public static SafeShowDialog createContentDialog(Context context, String title, String content, String button) {
        SafeShowDialog dialog = null;
        // Unlike the prompt builder, content is not checked here, so a null content still produces
        // a dialog and is passed straight to setText.
        if (context != null && title != null && button != null) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);

            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.dialog_content_view_chicangtable, null);

            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView tv_title = (TextView)component.findViewById(R.id.dialog_title);
            tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View topline = component.findViewById(R.id.top_line);
            topline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            TextView tv_content = (TextView)component.findViewById(R.id.prompt_content);
            tv_content.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            Button btn = (Button)component.findViewById(R.id.ok_btn);
            btn.setBackgroundResource(R.drawable.selector_dialog_only_one_item_bg);
            btn.setTextColor(context.getResources().getColor(R.color.new_blue));
            tv_title.setText(title);
            tv_content.setText(content);
            btn.setText(button);

            int d = (int) context.getResources().getDimension(R.dimen.hx_dialog_width);
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(d, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(component, lps);
        }
        return dialog;
    }
    
    
    /**
     * 下载提示框布局样式
     * @param context
     * @param title
     * @param cancelStr
     * @param sureStr
     * @return
     */
    public static SafeShowDialog createDownloadDialog(Context context, String title, String cancelStr, String sureStr) {
        SafeShowDialog dialog = null;
        // All four strings are required. This layout has no separate title view, so title is
        // written into the content text view.
        if (context != null && title != null && cancelStr != null && sureStr != null) {
            dialog = new SafeShowDialog(context, R.style.JiaoYiDialog);
            
            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.dialog_content_view_download_jyzx, null);
            
            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView content = (TextView)component.findViewById(R.id.content);
            content.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            Button okBtn = (Button)component.findViewById(R.id.ok_btn);
            // The ok button gets the right-hand selector and the cancel button the left-hand one,
            // so the two backgrounds join into one bar split by vline1.
            okBtn.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
            okBtn.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button cancelBtn = (Button)component.findViewById(R.id.cancel_btn);
            cancelBtn.setBackgroundResource(R.drawable.selector_dialog_item_left_bg);
            cancelBtn.setTextColor(context.getResources().getColor(R.color.text_light_color));
            
            View vline1 = component.findViewById(R.id.vline1);
            vline1.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            
            content.setText(title);
            okBtn.setText(sureStr);
            cancelBtn.setText(cancelStr);

            // No layout params are passed here, so the dialog's width comes from the inflated
            // layout and the theme rather than from hx_dialog_width.
            dialog.setContentView(component);
        }
        return dialog;
    }

    /**
     * 对话框布局样式 使用component_weituo_confirm布局文件
     * 
     * @param content  展示主内容（文本方式）
     * @param middle 左边按钮
     * @param okBtn  
     * @param title
     * @return
     */
    public static SafeShowDialog createConfirmDialog(Context context, String title, String content, String middle, String okBtn) {
        SafeShowDialog dialog = null;
        // All five strings are required, and middle is the label for the left-hand cancel_btn, not
        // a middle button.
        if (context != null && title != null && content != null && middle != null && okBtn != null) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);

            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.component_weituo_confirm, null);

            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView tv_title = (TextView)component.findViewById(R.id.dialog_title);
            tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View topline = component.findViewById(R.id.top_line);
            topline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            
            TextView tv_content = (TextView)component.findViewById(R.id.prompt_content);
            tv_content.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            Button btn = (Button)component.findViewById(R.id.ok_btn);
            btn.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
            btn.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button cancelBtn = (Button)component.findViewById(R.id.cancel_btn);
            cancelBtn.setBackgroundResource(R.drawable.selector_dialog_item_left_bg);
            cancelBtn.setTextColor(context.getResources().getColor(R.color.text_light_color));
            View vline1 = component.findViewById(R.id.vline1);
            vline1.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            tv_title.setText(title);
            tv_content.setText(content);
            btn.setText(okBtn);
            // No listeners are attached, so the caller must find ok_btn and cancel_btn on the
            // dialog to react to taps.
            cancelBtn.setText(middle);

            dialog.setContentView(component);
        }
        return dialog;
    }
    
    
    
    
    /**
     * 根据button列表动态创建自定义Dialog，第一个button的文字不能为空
     * 对应页面布局：component_weituo_custom_dialog_scroll
     * @param context
     * @param title
     * @param content
     * @param buttons  列表形式
     * @param listener 
     * @return
     */
    public static SafeShowDialog createButtonListDialog(Context context, String title, String content,
                                                                            ArrayList<ServerDialogPushManager.ServerDialogButton> buttons, View.OnClickListener listener) {
        SafeShowDialog dialog = null;
        // Requires a non-empty button list and a listener. The same listener is attached to every
        // visible button, so it must tell them apart by view id.
        if (context != null && title != null && content != null && buttons != null && listener!= null && buttons.size() != 0) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);
            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.component_weituo_custom_dialog_scroll, null);
            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView tv_title = (TextView)component.findViewById(R.id.dialog_title);
            tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View topline = component.findViewById(R.id.top_line);
            topline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            
            LinearLayout content_layout = (LinearLayout)component.findViewById(R.id.content_layout);
            content_layout.setBackgroundColor(context.getResources().getColor(R.color.bg_color_f9f9f9));
            // The content is wrapped in a new TextView filled into content_layout, rather than
            // written into a view from the layout.
            TextView tv_content = new TextView(context);
            tv_content.setText(content);
            tv_content.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content_layout.addView(tv_content, pms);
            Button btn_cancel = (Button)component.findViewById(R.id.cancel_btn);
            btn_cancel.setBackgroundResource(R.drawable.selector_dialog_item_left_bg);
            Button btn_middle = (Button)component.findViewById(R.id.middle_btn);
            btn_middle.setBackgroundResource(R.drawable.selector_dialog_item_middle_bg);
            Button btn_ok = (Button)component.findViewById(R.id.ok_btn);
            btn_ok.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
            View vline1 = component.findViewById(R.id.vline1);
            vline1.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            View vline2 = component.findViewById(R.id.vline2);
            vline2.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            
            tv_title.setText(title);
            // A null label on the first button makes the method return null, and the dialog built
            // above is dropped.
            if(buttons.size() < 1 || buttons.get(0).text == null) return null;
                // Buttons map by position: index 0 goes to cancel_btn on the left, 1 to
                // middle_btn, and 2 to ok_btn on the right. Entries past index 2 are ignored.
                btn_cancel.setText(buttons.get(0).text);
                btn_cancel.setOnClickListener(listener);
                btn_cancel.setTextColor(buttons.get(0).getColor());
                // Example: with two buttons, cancel and middle are shown, and the branch below
                // hides ok_btn and vline2. With one button, middle, ok and vline2 are all hidden.
                if(buttons.size() >= 2) { 
                    btn_middle.setVisibility(View.VISIBLE);
                    btn_middle.setText(buttons.get(1).text);
                    btn_middle.setOnClickListener(listener);
                    btn_middle.setTextColor(buttons.get(1).getColor());
                }
                else {
                    btn_middle.setVisibility(View.GONE);
                    vline2.setVisibility(View.GONE);
                }
                // vline2 is made visible here only when a third button exists, because the else
                // branch of the middle-button check may already have hidden it.
                if(buttons.size() >= 3) {
                    vline2.setVisibility(View.VISIBLE);
                    btn_ok.setText(buttons.get(2).text);
                    btn_ok.setOnClickListener(listener);
                    btn_ok.setTextColor(buttons.get(2).getColor());
                }
                else {
                    vline2.setVisibility(View.GONE);
                    btn_ok.setVisibility(View.GONE);
                }

            dialog.setContentView(component);
        }
        return dialog;
    }
    
    
    
    
    /**
     * 使用component_weituo_custom_dialog_scroll布局文件
     *
     * @param cancleBtn 底部左边button显示文字
     * @param view 内容布局视图  
     * @param title
     * @return
     */
    public static SafeShowDialog createTwoButtonViewDialog(Context context, String title, View view, String cancleBtn) {
        SafeShowDialog dialog = null;
        // Builds a scroll dialog with only a cancel label, so the middle and ok buttons and both
        // dividers are hidden. If cancleBtn is also null, the dialog has no buttons.
        if (context != null && title != null && view != null) {
            dialog = createScrollViewDialog(context, title, view, cancleBtn, null, null);
        }
        else
            Logger.log("DialogFactory", "getTwoBtnDialogByView -> params have null value");
        return dialog;
    }
    
    /**
     * 分享对话框 component_webshare_custom_dialog.xml
     * @param cancle 底部左边button显示文字
     * @param view 内容布局视图  
     * @param middle 为null则隐藏
     * @param ok 为null则隐藏
     * @return
     */
    public static SafeShowDialog createShareDialog(Context context, View view, String cancle, String middle, String ok) {
        SafeShowDialog dialog = null;
        // There is no title in this dialog, and unlike the other builders it does not apply
        // shape_dialog_bg to the inflated layout.
        if (context != null && view != null) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);

            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.component_webshare_custom_dialog, null);
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.share_divier));
            
            LinearLayout content_layout = (LinearLayout)component.findViewById(R.id.content_layout);
            LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The caller's view is added into the layout. If that view already has a parent,
            // addView throws IllegalStateException, so a view can host only one dialog at a time.
            content_layout.addView(view, pms);
            Button btn_ok = (Button)component.findViewById(R.id.ok_btn);
            btn_ok.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
            btn_ok.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button btn_middle = (Button)component.findViewById(R.id.middle_btn);
            btn_middle.setBackgroundResource(R.drawable.selector_dialog_item_middle_bg);
            btn_middle.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button btn_cancel = (Button)component.findViewById(R.id.cancel_btn);
            btn_cancel.setBackgroundResource(R.drawable.selector_share_dialog_item_left_bg);
            btn_cancel.setTextColor(context.getResources().getColor(R.color.text_dark_color_night));
            View vline1 = component.findViewById(R.id.vline1);
            vline1.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            View vline2 = component.findViewById(R.id.vline2);
            vline2.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            // A null cancel label keeps the button visible with whatever text the layout gives it.
            // Only middle and ok are hidden when null.
            if(cancle != null) btn_cancel.setText(cancle);
            if(middle != null) {
                btn_middle.setVisibility(View.VISIBLE);
                vline2.setVisibility(View.VISIBLE);
                btn_middle.setText(middle);
            } else {//为空则隐藏
                btn_middle.setVisibility(View.GONE);
                vline2.setVisibility(View.GONE);
            }
            // A null ok hides both the ok button and vline1, the divider between it and the middle
            // or cancel button.
            if(ok != null) btn_ok.setText(ok);
            else {//为空则隐藏
                btn_ok.setVisibility(View.GONE);
                vline1.setVisibility(View.GONE);
            }

            dialog.setContentView(component);
        }
        else
            Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
        return dialog;
    }
    
    
    /**
     * 创建自定义可切换视图dialog
     * 
     * @param context
     * @param title
     * @param view
     * @param cancle 可为null
     * @param ok  可为null
     * @param bscroll  是否使用scroll
     * @return
     */
    public static SafeShowDialog createSwitchableViewDialog(Context context, String title, View view, String cancle, String ok, boolean bscroll) {
        SafeShowDialog dialog = null;
        if (context != null && title != null && view != null) {
            // Chooses between the scroll and no-scroll layouts. Either way the middle button is
            // always hidden, because null is passed for it.
            if(bscroll)
                dialog = createScrollViewDialog(context, title, view, cancle, null, ok);
            else
                dialog = createNoScrollViewDialog(context, title, view, cancle, null, ok);
        }
        else
            Logger.log("DialogFactory", "getTwoBtnDialogByView -> params have null value");
        return dialog;
    }
    
    /**
     * component_weituo_custom_dialog_scroll
     * @param context
     * @param title
     * @param view
     * @param cancle 可为null
     * @param middle 可为null
     * @param ok     可为null
     * @return
     */
    public static SafeShowDialog createScrollViewDialog(Context context, String title, View view, String cancle, String middle, String ok) {
        SafeShowDialog dialog = null;
        // title and view are required, and each of the three button labels may be null.
        if (context != null && title != null && view != null) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);

            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.component_weituo_custom_dialog_scroll, null);
            
            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView tv_title = (TextView)component.findViewById(R.id.dialog_title);
            tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View topline = component.findViewById(R.id.top_line);
            topline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View bottomline = component.findViewById(R.id.bottom_line);
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            LinearLayout content_layout = (LinearLayout)component.findViewById(R.id.content_layout);
            content_layout.setBackgroundColor(context.getResources().getColor(R.color.bg_color_f9f9f9));
            LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // view must not already have a parent, or addView throws; it fills the width of
            // content_layout and wraps its height.
            content_layout.addView(view, pms);
            Button btn_ok = (Button)component.findViewById(R.id.ok_btn);
            btn_ok.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
            btn_ok.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button btn_middle = (Button)component.findViewById(R.id.middle_btn);
            btn_middle.setBackgroundResource(R.drawable.selector_dialog_item_middle_bg);
            btn_middle.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button btn_cancel = (Button)component.findViewById(R.id.cancel_btn);
            btn_cancel.setBackgroundResource(R.drawable.selector_dialog_item_left_bg);
            btn_cancel.setTextColor(context.getResources().getColor(R.color.text_light_color));
            View vline1 = component.findViewById(R.id.vline1);
            vline1.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View vline2 = component.findViewById(R.id.vline2);
            vline2.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            tv_title.setText(title);
            // vline1 is hidden when either cancel or ok is null, and nothing later makes it
            // visible again. Example: cancel "Cancel", middle null, ok "OK" leaves vline1 shown
            // and hides middle and vline2.
            if(cancle != null) btn_cancel.setText(cancle);
            else {
                btn_cancel.setVisibility(View.GONE);
                vline1.setVisibility(View.GONE);
            }
            
            if(middle != null) { 
                btn_middle.setVisibility(View.VISIBLE);
                vline2.setVisibility(View.VISIBLE);
                btn_middle.setText(middle);
            }
            else {
                btn_middle.setVisibility(View.GONE);
                vline2.setVisibility(View.GONE);
            }
            
            // A null ok hides the right-hand button and vline1 even when cancel is present.
            if(ok != null) btn_ok.setText(ok);
            else {
                btn_ok.setVisibility(View.GONE);
                vline1.setVisibility(View.GONE);
            }

            // No layout params are passed, so the width comes from the layout and the theme. The
            // no-scroll variant below pins it to hx_dialog_width instead.
            dialog.setContentView(component);
        }
        else
            Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
        return dialog;
    }
    
    /**
     * component_weituo_custom_dialog_noscroll
     * @param context
     * @param title
     * @param view
     * @param cancle 可为null
     * @param middle 可为null
     * @param ok  可为null
     * @return
     */
    public static SafeShowDialog createNoScrollViewDialog(Context context, String title, View view, String cancle, String middle, String ok) {
        SafeShowDialog dialog = null;
        // Same inputs as createScrollViewDialog, but a null cancel label leaves the cancel button
        // visible with the layout's own text, and vline1 depends only on ok.
        if (context != null && title != null && view != null) {
            int resid = R.style.JiaoYiDialog;
            dialog = new SafeShowDialog(context, resid);
            LayoutInflater inflater = LayoutInflater.from(context);
            View component = inflater.inflate(R.layout.component_weituo_custom_dialog_noscroll, null);
            
            component.setBackgroundResource(R.drawable.shape_dialog_bg);
            TextView tv_title = (TextView)component.findViewById(R.id.dialog_title);
            tv_title.setTextColor(context.getResources().getColor(R.color.textcolor_dark));
            View topline = component.findViewById(R.id.top_line);
            topline.setBackgroundColor(context.getResources().getColor(R.color.dividerlinecolor));
            View bottomline = component.findViewById(R.id.bottom_line);
            // The bottom line and both vertical dividers are colored new_blue here, where the
            // scroll variant uses dividerlinecolor.
            bottomline.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            LinearLayout content_layout = (LinearLayout)component.findViewById(R.id.content_layout);
            content_layout.setBackgroundColor(context.getResources().getColor(R.color.bg_color_f9f9f9));
            LinearLayout.LayoutParams pms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            content_layout.addView(view, pms);
            Button btn_ok = (Button)component.findViewById(R.id.ok_btn);
            btn_ok.setBackgroundResource(R.drawable.selector_dialog_item_right_bg);
            btn_ok.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button btn_middle = (Button)component.findViewById(R.id.middle_btn);
            btn_middle.setBackgroundResource(R.drawable.selector_dialog_item_middle_bg);
            btn_middle.setTextColor(context.getResources().getColor(R.color.new_blue));
            Button btn_cancel = (Button)component.findViewById(R.id.cancel_btn);
            btn_cancel.setBackgroundResource(R.drawable.selector_dialog_item_left_bg);
            btn_cancel.setTextColor(context.getResources().getColor(R.color.text_light_color));
            View vline1 = component.findViewById(R.id.vline1);
            vline1.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            View vline2 = component.findViewById(R.id.vline2);
            vline2.setBackgroundColor(context.getResources().getColor(R.color.new_blue));
            tv_title.setText(title);
            if(cancle != null) btn_cancel.setText(cancle);
            if(middle != null) {
                btn_middle.setVisibility(View.VISIBLE);
                vline2.setVisibility(View.VISIBLE);
                btn_middle.setText(middle);
            } else {//为空则隐藏
                btn_middle.setVisibility(View.GONE);
                vline2.setVisibility(View.GONE);
            }
            if(ok != null) btn_ok.setText(ok);
            else {//为空则隐藏
                btn_ok.setVisibility(View.GONE);
                vline1.setVisibility(View.GONE);
            }
            // The width is fixed to the hx_dialog_width dimension, truncated to whole pixels, and
            // the height wraps the content.
            int d = (int) context.getResources().getDimension(R.dimen.hx_dialog_width);
            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(d, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(component, lps);
        }
        else
            Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
        return dialog;
    }
    
  /**
   * 无Title对话框，自己设定内容布局
   * @param context
   * @param view
   * @return
   */
   public static SafeShowDialog createViewDialog(Context context, View view){
       // Delegates with the default dialog style. The caller's view becomes the whole content,
       // with no title or buttons added.
       return createSizedViewDialog(context, view, R.style.JiaoYiDialog);
   }
   
   /**
    * Whatever the style, the width is always set to hx_dialog_width and the height wraps the view.
    * A null context or view only logs and returns null.
    */
   public static SafeShowDialog createSizedViewDialog(Context context, View view, int style){
       SafeShowDialog dialog = null;
       if (context != null && view != null) {
           // The dialog is built with the theme given by the style argument.
           int resid = style;
           dialog = new SafeShowDialog(context, resid);
           // The view is set directly as the content, so it must not already be attached to
           // another parent.
           int d = (int) context.getResources().getDimension(R.dimen.hx_dialog_width);
           ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(d, ViewGroup.LayoutParams.WRAP_CONTENT);
           dialog.setContentView(view, lps);
       } else
           Logger.log("DialogFactory", "getCustomDialogByView -> params have null value");
       return dialog;
   }
   
    
    /**
     * 有Title对话框，自己设定内容布局
     * @param context
     * @param title
     * @param view
     * @return
     */
    public static SafeShowDialog createTitledViewDialog(Context context, String title, View view) {
        SafeShowDialog dialog = null;
        if (context != null && title != null && view != null) {
            // Passes null for all three buttons, so the scroll layout shows a title and the
            // caller's view with every button and divider hidden.
            dialog = createScrollViewDialog(context, title, view, null, null, null);
        }
        else
            Logger.log("DialogFactory", "getTwoBtnDialogByView -> params have null value");
        return dialog;
    }
    
    
    //使用dialog_tanchuang布局的弹窗
    public static SafeShowDialog createTipDialog(Context context){
        // context is not null-checked here, unlike the other builders. The inflated layout is
        // shown as-is, with no recoloring or text set.
        SafeShowDialog dialog = new SafeShowDialog(context, R.style.JiaoYiDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View component = inflater.inflate(R.layout.dialog_tanchuang, null);
        dialog.setContentView(component);
        return dialog;
    }
}
