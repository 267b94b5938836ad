/*
 * Trade-password variant, sending to frame 11625, page 22318 with the same field layout as the
 * capital form. On success code 3151 it toasts, records a stat and asks the account manager to log
 * out. Code 3150 and other codes show a dialog. An empty title gets the generic notice string, and
 * for 3150 empty content gets the failure text.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AccountManager;
import unnamed.DialogMessage;
import unnamed.InstanceIdManager;
import unnamed.StatHelper;
import unnamed.ToastUtil;

//修改交易密码 ChangeTradePwd ChangeTradePwd
public class ChangeTradePwd extends ChangePwd {

	public ChangeTradePwd(Context context) {
		super(context);
	}
	
	public ChangeTradePwd(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	/**
	 * name：submitPwdChange
	 * arguments：@param oldPwd
	 * arguments：@param newPwd
	 * arguments：@param confirmPwd
	 * return：void
	 * description：提交新密码修改
	 */
	@Override
	protected void submitPwdChange(String oldPwd, String newPwd, String confirmPwd)
	{
		// Same CRLF-separated three-pair form as the capital variant, filled in order with the
		// old, new and confirm values.
		String struct = String.format("ctrlcount=3\r\nctrlid_0=34571\r\nctrlvalue_0=%1$s\r\nctrlid_1=34572\r\nctrlvalue_1=%2$s\r\nctrlid_2=34573\r\nctrlvalue_2=%3$s",
				oldPwd, newPwd, confirmPwd);
		MiddlewareProxy.request(11625, 22318,
				InstanceIdManager.acquireInstanceIdQuietly(this), struct);
	}
	
	@Override
	protected void handleResult(DialogMessage message)
	{
		if (message != null)
		{
			int errorcode = message.getErrorCode();
			String title = message.getTitle();
			if (TextUtils.isEmpty(title))
			{
				title = getContext().getResources().getString(R.string.notice);
			}
			String msg = message.getContent();
			if(errorcode == 3150){
				if(TextUtils.isEmpty(msg)){
					msg = getContext().getResources().getString(R.string.trade_changepwd_failed);
				}
				showMessageDialog(title,msg);
				
			}else if(errorcode == 3151){
				if(TextUtils.isEmpty(msg)){
					msg = getContext().getResources().getString(R.string.trade_changepwd_success);
				}
				ToastUtil.showToast(getContext(),msg, 2000, Toast.LENGTH_SHORT);
				initViews();
				// Logout follows the toast and stat, so the user must log in again after a
				// successful change.
				AccountManager.getInstance().requestLogout();
			}else
			{
				// A null content here means showMessageDialog shows nothing.
				showMessageDialog(title,msg);
			}
		}
	}
	
	private void initViews()
	{
		StatHelper.recordNamed("queren",true);
	}

}
