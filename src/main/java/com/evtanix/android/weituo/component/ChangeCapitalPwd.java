/*
 * Capital-password variant of the shared change-password screen. It sends the three inputs to
 * frame 11626, page 22319 and reads the reply. Code 3150 shows a failure dialog, and 3151 toasts
 * success, records a stat and goes back one page. Any other code shows the server's dialog.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionBack;
import unnamed.DialogMessage;
import unnamed.InstanceIdManager;
import unnamed.StatHelper;
import unnamed.ToastUtil;

//修改资金密码 ChangeCapitalPwd ChangeCapitalPwd
public class ChangeCapitalPwd extends ChangePwd {

	public ChangeCapitalPwd(Context context) {
		super(context);
	}
	
	public ChangeCapitalPwd(Context context, AttributeSet attrs) {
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
		// Three control id/value pairs separated by CRLF; for example, an old password of 123456
		// gives ctrlvalue_0=123456. Values arrive here only after ChangePwd's validation.
		String struct = String.format("ctrlcount=3\r\nctrlid_0=34571\r\nctrlvalue_0=%1$s\r\nctrlid_1=34572\r\nctrlvalue_1=%2$s\r\nctrlid_2=34573\r\nctrlvalue_2=%3$s",
				oldPwd, newPwd, confirmPwd);
		MiddlewareProxy.request(11626, 22319,
				InstanceIdManager.acquireInstanceIdQuietly(this), struct);
	}
	
	@Override
	protected void handleResult(DialogMessage message)
	{
		if (message != null)
		{
			int errorcode = message.getErrorCode();
			String title = message.getTitle();
			// An empty title gets the generic notice string, because showMessageDialog shows
			// nothing when the title is null.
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
				initConfirmButton();
				initViews();
			}else
			{
				// A null content here means no dialog appears.
				showMessageDialog(title,msg);
			}
		}
	}
	
	/**
	 * Unrelated to the base class's private initViews: this one fires a back action with argument
	 * 1.
	 */
	private void initViews()
	{
		MiddlewareProxy.executorAction(new ActionBack(1));
	}
	
	private void initConfirmButton()
	{        
	    StatHelper.recordNamed("queren",true);
	}
}
