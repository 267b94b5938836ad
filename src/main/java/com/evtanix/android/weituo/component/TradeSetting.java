/*
 * Builds the trade management menu: four rows navigate through MiddlewareProxy or ask to log out,
 * and a switch controls a stored boolean preference. onClick routes row taps by view id. The
 * switch starts from SharedPrefs with a default of true, and each change records a stat and then
 * writes the new value back. The lifecycle methods are empty, so the switch is read only once at
 * inflation.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.TitleStruct;

/**
 * 交易的系统设置
 */
public class TradeSetting extends LinearLayout implements ComponentContainer, View.OnClickListener {

    private RelativeLayout transferLayout;

    private RelativeLayout tradeQueryLayout;

    private RelativeLayout tradeInfoLayout;

    private RelativeLayout exitLayout;

    /**
     * Mirrors the "sp_chicang_line_state" preference read in initViews.
     */
    private HXSwitchButton chiCangSwitch;

    public TradeSetting(Context context) {
        super(context);
    }

    public TradeSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
        transferLayout = (RelativeLayout) findViewById(R.id.rl_transfer);
        transferLayout.setOnClickListener(this);

        tradeQueryLayout = (RelativeLayout) findViewById(R.id.rl_trade_query);
        tradeQueryLayout.setOnClickListener(this);

        tradeInfoLayout = (RelativeLayout) findViewById(R.id.rl_tradeInfoSetting);
        tradeInfoLayout.setOnClickListener(this);

        exitLayout = (RelativeLayout) findViewById(R.id.rl_exit);
        exitLayout.setOnClickListener(this);
        chiCangSwitch = (HXSwitchButton) findViewById(R.id.condition_switch);
        // The value is set before the listener is attached, so this listener neither reports nor
        // stores the initial value.
        chiCangSwitch.setChecked(getChiCangLineState());
        chiCangSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
            @Override
            public void onChanged(HXSwitchButton hxSwitchButton, boolean checked) {
                // The stat is recorded before the value is persisted.
                reportChiCangLineChange(checked);
                setChiCangLineState(checked);
            }
        });
    }

    private boolean getChiCangLineState() {
        // Returns true when the preference has never been written.
        return SharedPrefs.getBoolean("sp_chicang_line_state", "sp_key_chicang_line_state", true);
    }

    private void setChiCangLineState(boolean checked) {
        SharedPrefs.putBoolean("sp_chicang_line_state", "sp_key_chicang_line_state",
                checked);
    }

    private void reportChiCangLineChange(boolean checked) {
        // The stat name is built by concatenation; for example, checked true gives
        // "jiaoyi_guanli_chicangxian.open".
        StatHelper.recordNamed("jiaoyi_guanli" + (checked ? "_chicangxian.open" : "_chicangxian.close"),
                false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_transfer) {
            openTransfer();
        } else if (view.getId() == R.id.rl_trade_query) {
            // The stat is recorded before navigation starts.
            reportTradeQuery();
            openTradeQuery();
        } else if (view.getId() == R.id.rl_tradeInfoSetting) {
            openTradeInfoSetting();
        } else if (view.getId() == R.id.rl_exit) {
            showExitDialog();
        }
    }

    private void reportTradeQuery() {
        StatHelper.recordPageFlagged("chaxun", new CbasJumpPageModel("11610"), true);
    }

    private void reportExit() {
        StatHelper.recordNamed("tuichu", true);
    }

    /**
     * Protected so subclasses can change where transfer and query navigate; both send a
     * SubPageActionRequest carrying a fixed pair of ids.
     */
    protected void openTransfer() {
        MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11620, 11621));
    }

    protected void openTradeQuery() {
        MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11609, 11610));
    }

    /**
     * Sends a plain ActionRequest, not a SubPageActionRequest.
     */
    private void openTradeInfoSetting() {
        MiddlewareProxy.executorAction(new ActionRequest(1, 10003));
    }

    private void showExitDialog() {
        String title = getContext().getResources().getString(R.string.notice);
        String message = getContext().getResources().getString(R.string.trade_exit_confirm);
        String postive = getContext().getResources().getString(R.string.button_ok);
        String negative = getContext().getResources().getString(R.string.button_cancel);
        // The cancel label is passed before the ok label. If the factory returns null, nothing is
        // shown and logout cannot be reached from here.
        final Dialog dialog = DialogFactory.createConfirmDialog(getContext(), title, message, negative, postive);
        if (dialog != null) {
            ((Button) dialog.findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    reportExit();
                    AccountManager.getInstance().requestLogout();
                }
            });
            ((Button) dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }


    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The switch is not refreshed here, so a change to the preference made elsewhere shows up only
     * after a new inflation.
     */
    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }
}
