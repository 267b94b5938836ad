/*
 * Shows a notice screen when trading cannot be done here, and lets the user open or download one
 * of two external apps, chosen by VersionControlConfig.isShenHuangJinTradeDefault(). Each time
 * onComponentContainerForeground runs, it checks whether the chosen package is installed. It then
 * rewrites the content text, the button label, the icon visibility and the click listener on
 * downloadLayout. Two pieces of state are shared between the foreground path, the button and the
 * dialog. The first is the "not prompt" boolean in SharedPrefs. The second is the in-memory
 * appOpened flag, which suppresses the automatic dialog once after the app has been launched. The
 * views are bound in onFinishInflate, which must run before the first foreground call.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.util.HexinUtils;

import unnamed.ApkDownloadManager;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.StringResourceManager;
import unnamed.TitleStruct;
import unnamed.VersionControlConfig;

/**
 * 交易未开启界面
 */
public class TradeClosed extends RelativeLayout implements ComponentContainer {

    /**
     * Fallback file and display name used when the download URL has nothing between its last '/'
     * and its last '.', or has no '.' after its last '/'.
     */
    public static final String DEFAULT_APP_NAME = "JinYingZaiXian";
    /**
     * The open dialog most recently built by showOpenDialog; it stays referenced after being
     * dismissed and is replaced on the next call.
     */
    private Dialog dialog;

    /**
     * These four views stay null until initViews runs from onFinishInflate.
     */
    private ViewGroup downloadLayout;

    private ImageView downloadImage;

    private TextView downloadText;

    private TextView contentText;

    /**
     * 打开外部应用后置为true，回到前台时消费一次，不再弹出对话框
     */
    private boolean appOpened = false;

    public TradeClosed(Context context) {
        super(context);
    }

    public TradeClosed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so that findViewById can see the child views from the layout.
        initViews();
    }

    private void initViews() {
        setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));

        contentText = (TextView) findViewById(R.id.content);
        downloadImage = (ImageView) findViewById(R.id.downloadImageView);
        downloadText = (TextView) findViewById(R.id.downloadTextView);
        downloadLayout = (ViewGroup) findViewById(R.id.downloadLayout);
    }

    /** 创建对话框 */
    private void showOpenDialog() {
        // Dismisses any earlier dialog before replacing the field, so repeated calls do not stack
        // dialogs from this view.
        if (dialog != null) {
            dialog.dismiss();
        }
        String message =
                getResources().getString(VersionControlConfig.isShenHuangJinTradeDefault() ? R.string.trade_closed_open_jyzx
                        : R.string.trade_closed_open_yjt);

        // The cancel label is passed to createDownloadDialog first and the open label second, in
        // that argument order.
        String postive = getResources().getString(R.string.trade_closed_btn_cancel);
        String negative = getResources().getString(R.string.trade_closed_btn_open);
        dialog = DialogFactory.createDownloadDialog(getContext(), message, postive, negative);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox);
        // The checkbox starts from the stored preference, which defaults to false when it has
        // never been written.
        checkBox.setChecked(SharedPrefs.getBoolean("sp_not_prompt",
                "sp_key_not_prompt", false));
        // Cancel only records a stat and dismisses; it leaves the preference and appOpened
        // unchanged.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.recordNamed("szhj.quxiao", false);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stat name depends on the checkbox, while the dismissal, the saved preference
                // and the launch happen the same way in both cases.
                if (checkBox.isChecked()) {
                    StatHelper.recordNamed("szhj.butishi", false);
                } else {
                    StatHelper.recordNamed("szhj.dakai", false);
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Saving the checkbox value means that when it is true, later taps on
                // downloadLayout and later foregrounds skip this dialog.
                SharedPrefs.putBoolean("sp_not_prompt",
                        "sp_key_not_prompt", checkBox.isChecked());
                // Set before launching, so the next onComponentContainerForeground consumes it and
                // does not pop the dialog again on return.
                appOpened = true;
                HexinUtils.startApp(getContext(),
                        VersionControlConfig.isShenHuangJinTradeDefault() ? "com.eno.android.hj.page"
                                : "com.sh.android.EGold.activity");
            }
        });
        dialog.show();
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Rebuilds the whole screen for the installed or not-installed case on every foreground,
     * replacing the previous click listener. It then may show the open dialog automatically.
     */
    @Override
    public void onComponentContainerForeground() {

        // Read once here and captured by the open-app listener; the download listener instead
        // rereads the flag when clicked.
        final boolean isJyzx = VersionControlConfig.isShenHuangJinTradeDefault();
        String hjSubTitle = VersionControlConfig.getShenHuangJinTrade();
        String packageName = isJyzx ? "com.eno.android.hj.page" : "com.sh.android.EGold.activity";
        boolean isInstalled = HexinUtils.isAppInstalled(getContext(), packageName);
        if (isInstalled) {
            // A blank subtitle (empty or only spaces after trim) falls back to the fixed full
            // message; otherwise a tail string is appended to the subtitle.
            if (hjSubTitle != null && !hjSubTitle.trim().equals("")) {
                // 尝试加上副标题
                hjSubTitle +=
                        getResources().getString(isJyzx ? R.string.trade_closed_content_open_tail_jyzx
                                : R.string.trade_closed_content_open_tail_yjt);
                contentText.setText(hjSubTitle);
            } else {
                contentText.setText(getResources().getString(isJyzx ? R.string.trade_closed_content_open_jyzx
                        : R.string.trade_closed_content_open_yjt));
            }
            // In the installed case the icon is hidden; the not-installed branch makes it visible
            // again, so switching states each foreground stays consistent.
            downloadImage.setVisibility(View.GONE);
            downloadText.setText(getResources().getString(
                    isJyzx ? R.string.trade_closed_jyzx
                            : R.string.trade_closed_yjt));
            downloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.recordNamed("dakai", true);
                    // If "not prompt" was saved as true, the tap launches directly and sets
                    // appOpened; otherwise it shows the confirmation dialog.
                    if (!SharedPrefs.getBoolean("sp_not_prompt",
                            "sp_key_not_prompt", false)) {
                        showOpenDialog();
                    } else {
                        appOpened = true;
                        HexinUtils.startApp(getContext(), isJyzx ? "com.eno.android.hj.page" : "com.sh.android.EGold.activity");
                    }
                }
            });
        } else {
            if (hjSubTitle != null && !hjSubTitle.trim().equals("")) {
                // 尝试加上副标题
                hjSubTitle +=
                        getResources().getString(isJyzx ? R.string.trade_closed_content_download_tail_jyzx
                                : R.string.trade_closed_content_download_tail_yjt);
                contentText.setText(hjSubTitle);
            } else {
                contentText
                .setText(getResources().getString(isJyzx ? R.string.trade_closed_content_download_jyzx
                        : R.string.trade_closed_content_download_yjt));
            }

            downloadImage.setVisibility(View.VISIBLE);
            downloadText.setText(getResources().getString(isJyzx ? R.string.trade_closed_download_jyzx
                    : R.string.trade_closed_download_yjt));
            downloadLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.recordNamed("xiazai", true);
                    // Without usable SD card storage no download is attempted and a notice dialog
                    // is shown instead.
                    if (HexinUtils.isCanUseSdcard()) {
                        String url;
                        if (VersionControlConfig.isShenHuangJinTradeDefault()) {
                            url = StringResourceManager
                                    .getString(R.string.jyzx_download_url);
                        } else {
                            url = StringResourceManager
                                    .getString(R.string.yjt_download_url);
                        }
                        int nameStart = url.lastIndexOf('/') + 1;
                        int nameEnd = url.lastIndexOf('.');
                        String name = nameEnd > nameStart ? url.substring(nameStart, nameEnd) : "";
                        if (TextUtils.isEmpty(name)) {
                            name = DEFAULT_APP_NAME;
                        }
                        EQSiteInfoBean eqInfoBean = HexinUtils.buildEQSiteInfoBean(
                                url, name + ".apk", name, "");
                        // Nothing is downloaded if the bean could not be built.
                        if (eqInfoBean != null) {
                            ApkDownloadManager.getInstance().download(getContext(), eqInfoBean);
                        }
                    } else {
                        HexinUtils.showNeedSDCardDialog(getContext());
                    }
                }
            });
        }
        // consumeAppOpened is called on every foreground, so the flag is cleared even when the
        // dialog would not be shown. The auto dialog needs the app to be installed and "not
        // prompt" to be false.
        if (!consumeAppOpened()) {
            if (HexinUtils.isAppInstalled(getContext(), isJyzx ? "com.eno.android.hj.page" : "com.sh.android.EGold.activity")
                    && !SharedPrefs.getBoolean("sp_not_prompt",
                    "sp_key_not_prompt", false)) {
                showOpenDialog();
            }
        }
    }

    /**
     * Read-and-clear: returns true once after appOpened is set, then false until it is set again.
     */
    private boolean consumeAppOpened() {
        boolean have = appOpened;
        if (have) {
            appOpened = false;
        }
        return have;
    }

    /**
     * Nothing happens here on background or removal; a dialog that is showing is not dismissed by
     * these methods.
     */
    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }
}
