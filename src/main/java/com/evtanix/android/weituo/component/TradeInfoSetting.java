/*
 * Renders a settings page that shows the latest account name and offers two rows, each dispatching
 * a fixed ActionRequest through MiddlewareProxy. The account text is filled once during inflation,
 * and the empty lifecycle methods never refresh it.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.AccountManager;
import unnamed.ComponentContainer;
import unnamed.TitleStruct;
import unnamed.UserAccount;

public class TradeInfoSetting extends LinearLayout implements ComponentContainer, View.OnClickListener {

    private RelativeLayout changePwdLayout;

    private RelativeLayout capitalPwdLayout;

    private TextView tradeAccountText;

    public TradeInfoSetting(Context context) {
        super(context);
    }

    public TradeInfoSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Binds the two rows to this view's onClick, so clicks are routed by view id rather than
     * per-row listeners.
     */
    private void initViews() {
        setBackgroundColor(getResources().getColor(R.color.guijinshu_global_bg));
        changePwdLayout = (RelativeLayout) findViewById(R.id.rl_changeTradePwd);
        changePwdLayout.setOnClickListener(this);

        capitalPwdLayout = (RelativeLayout) findViewById(R.id.rl_changeCapitalPwd);
        capitalPwdLayout.setOnClickListener(this);

        tradeAccountText = (TextView) findViewById(R.id.tv_tradeAccount);
        UserAccount account = AccountManager.getInstance().getLatestAccount();
        // With no latest account, or an account whose name is null, the text view keeps whatever
        // text the layout gave it.
        if (account != null) {
            String tradeAccount = account.getAccount();
            if (tradeAccount != null) {
                tradeAccountText.setText(tradeAccount);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two rows are ignored.
        if (view.getId() == R.id.rl_changeTradePwd) {
            openChangeTradePwd();
        } else if (view.getId() == R.id.rl_changeCapitalPwd) {
            openChangeCapitalPwd();
        }
    }

    /**
     * This method is protected so a subclass can send a different action; openChangeCapitalPwd is
     * private and cannot be replaced.
     */
    protected void openChangeTradePwd() {
        MiddlewareProxy.executorAction(new ActionRequest(1, 11625));
    }

    private void openChangeCapitalPwd() {
        MiddlewareProxy.executorAction(new ActionRequest(1, 11626));
    }


    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        // The bottom bar is hidden on this page.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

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
