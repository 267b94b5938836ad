/*
 * Base view for trade-login screens. Subclasses build their own views and decide the login state,
 * and this class supplies the shared steps. A login request is built from the active broker group,
 * which is the current account's config or else group 0 of the account store. It is handed to
 * WeituoLoginManager under a caller-chosen instance id. Replies come back through handle for
 * dialog messages and handleLoginStruct for binary responses. Success ends in finishLogin, which
 * records a page stat, bumps a per-user login counter and jumps to a sub-page. Dialogs are built
 * inside post() runnables, so they are created on the UI thread whichever thread calls them.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.ActionWithFlag;
import unnamed.AccountManager;
import unnamed.BinaryResponse;
import unnamed.BrokerGroup;
import unnamed.CbasJumpPageModel;
import unnamed.DataChannel;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.InstanceIdManager;
import unnamed.LoginRequest;
import unnamed.Logger;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserInfo;
import unnamed.WeituoLoginManager;

//登录组件 AbstractWeituoLogin AbstractWeituoLogin
public abstract class AbstractWeituoLogin extends RelativeLayout
{

	/**
	 * Used as the key for InstanceIdManager.acquireInstanceId in getInstanceid; it is left null
	 * here, so subclasses assign it.
	 */
	protected DataChannel component;

	protected Handler handler;

	protected Context context;

	private final String noticeTitle = "公告";

	protected int mode = 1;

	/**
	 * Set only by subclasses; nothing here reads or writes it.
	 */
	protected long timestamp = 0;
	// 当前正在登录的账户
	protected UserAccount account;



	public AbstractWeituoLogin(Context context)
	{
		this(context, null);
	}

	public AbstractWeituoLogin(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	protected void onFinishInflate()
	{
		super.onFinishInflate();
		initViews();
	}

	/**
	 * Setting an account makes getHandleWeituoYYBInfo use that account's config; passing null
	 * falls back to the store's first group.
	 */
	protected void setCurrentAccount(UserAccount account)
	{
		this.account = account;
	}

	protected abstract boolean checkLoginState();

	protected abstract void initViews();

	/**
	 * Returns true and starts the login action when there is no user, the user is temporary, or
	 * the application's quote-speed flag is on; otherwise it returns false and does nothing else.
	 */
	protected boolean needLogin(UserInfo userInfo)
	{
		boolean isError = userInfo == null || userInfo.isTemporary()
				|| HexinApplication.getInstance().isQuoteSpeedEnabled();
		if (isError)
		{
			executeLogin();
		}
		return isError;
	}

	protected void executeLogin()
	{
		// Same flag action that handle fires for a missing or temporary user on codes 3026, 1026
		// or 1013.
		MiddlewareProxy.executorAction(new ActionWithFlag(1,
				0, false));
	}

	/**
	 * Returns null when the broker group gives a null or empty password-args string, so callers
	 * must check before dispatching. Otherwise the request carries the given credentials and gate
	 * URL, fixed "0", "0" and "1" fields, and cbType as its callback type.
	 */
	protected LoginRequest buildYybRequest(String gateUrl, String wtAccount,
			String wtPwd, String hqAccount, int cbType)
	{

		String pwdArgs = LoginRequest.getPwdArgs(getHandleWeituoYYBInfo());
		LoginRequest req = null;
		if (pwdArgs != null && !"".equals(pwdArgs))
		{
			req = new LoginRequest(wtPwd, hqAccount, gateUrl, "0", "0",
					wtAccount, pwdArgs, "1");
			req.cbType = cbType;
		}
		return req;
	}

	protected void dispatchRequest(WeituoLoginManager.LoginCallback callback, LoginRequest req,
			int instanceid, int loginMode, BrokerGroup yybInfo)
	{
		WeituoLoginManager.getInstance().startLoginWithGroup(callback, req,
				instanceid, loginMode, yybInfo);
	}
	/**
	 * 获取要交易操作的券商配置信息
	 */
	protected BrokerGroup getHandleWeituoYYBInfo()
	{
		// With no current account this falls back to group index 0 of the account store.
		BrokerGroup group = null;
		if(account!=null){
			group = account.getConfig();
		}else{
			group = AccountManager.getInstance().getAccountStore().getGroup(0);
		}
		return group;
	}

	/**
	 * Returns true only for error code 3135, where login finishes. Code 3136 shows a two-second
	 * toast and returns false. Every other code shows a dialog when title and content are both
	 * non-null, logs a display record and returns false. Earlier, for frames 11601, 22300 and
	 * 1817, codes 3026, 1026 and 1013 start login when the user is missing or temporary. For 3026
	 * with a phone-number user name or a non-empty mobile, they call onBindMobileRequired instead.
	 * Code 3046 with content also opens the HTML notice dialog.
	 */
	protected boolean handle(DialogMessage msg)
	{
		boolean isHandle = true;
		int errorcode = msg.getErrorCode();
		String title = msg.getTitle();
		String content = msg.getContent();
		Logger.debug("AbstractWeituoLogin", "handleTextStruct##"+content);
		if(msg.getFrameId() == 11601 || msg.getFrameId() == 22300 || msg.getFrameId() == 1817){
			if (errorcode == 3026
					|| msg.getErrorCode() == 1026
					|| msg.getErrorCode() == 1013) {
				UserInfo userInfo = MiddlewareProxy.getUserInfo();
				if (userInfo == null || userInfo.isTemporary()) {
					MiddlewareProxy.executorAction(new ActionWithFlag(
							1,
							0, false));
				} else {
					if ((HexinUtils.checkMobilePhonenumber(userInfo.getUserName()) || (userInfo
							.getMobile() != null && userInfo.getMobile().length() != 0))
							&& errorcode == 3026) {
						onBindMobileRequired();
					} 
				}
			}
           //紧急公告
			if (errorcode == 3046 && content != null) {
				showEmergyDialog(content);
			}
		}
		 
		if (errorcode == 3135) {
			finishLogin();
		} else if (errorcode == 3136) {
			ToastUtil.showToast(
					getContext(), msg.getContent(),
					2000, 3);
			isHandle = false;
		} else {
			if (title != null && content != null) {
				showDialog(title, content);
			}
			Logger.recordShow(msg.getFrameId(), msg.getPageId(), msg.getInstanceId(), 10,
					"COMPONENT_SHOW_ENTILY");
			return false;
		}
		return isHandle;
		
	}

	/**
	 * 离开登陆界面的，手机绑定操作
	 */
	protected abstract void onBindMobileRequired();
	/**
	 * Only response type 1 is consumed: it logs a display record, goes on to handleErrorStruct and
	 * returns true. Other types return false untouched.
	 */
	protected boolean handleLoginStruct(BinaryResponse response, String qsid)
	{
		boolean isHandle = false;
		switch (response.getType())
		{
		case 1:
			Logger.recordShow(11601, 22300,
					response.getInstanceId(),
					10, "COMPONENT_SHOW_ENTILY");
			handleErrorStruct(response, qsid);

			isHandle = true;
			break;
		default:
			break;
		}
		return isHandle;
	}


	protected void handleErrorStruct(BinaryResponse response, String qsid)
	{
		// A response with non-null data counts as success and completes login; a null response or
		// null data shows the generic system notice dialog.
		if (response != null && response.getData() != null )
		{
			finishLogin();

		} else {
			showDialog(getContext().getResources().getString(R.string.system_info),
					getContext().getResources().getString(R.string.weituo_notice));
		}
	}

	/**
	 * Runs after each completed login, whether from handle (code 3135) or handleErrorStruct: stat
	 * first, then the counter, then navigation.
	 */
	private void finishLogin()
	{
		reportLoginStat();
		increaseLoginCount();
		executeLoginRequest();
	}

	protected void executeLoginRequest()
	{
		// Sub-page action for frame 11605, page 11606; the same page id, 11606, is used for the
		// stat in reportLoginStat.
		ActionRequest request = new SubPageActionRequest(1, 11605, 11606);
		request.setFlag(false);
		RuntimeParam param = new RuntimeParam(1, null);
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		// Any pending stock is carried into the page param and then cleared, so it is used only
		// once. A stock without a code is cleared but not passed.
		if (runtimeDataManager != null) {
			EQBasicStockInfo stock = runtimeDataManager.getStockInfo();
			if (stock != null && stock.hasStockCode()) {
				param.setValue(stock);
			}
			runtimeDataManager.setStockInfo((EQBasicStockInfo)null);
		}
		request.setParam(param);
		MiddlewareProxy.executorAction(request);
	}

	/**
	 * 登陆认证页面统计
	 */
	private void reportLoginStat()
	{
		StatHelper.recordPage("denglu", new CbasJumpPageModel("11606"));
	}




	/**
	 * 将用户的登录次数累加一次。
	 */
	private void increaseLoginCount()
	{
		// Skipped for a missing or temporary user, or one with an empty id.
		UserInfo userInfo = MiddlewareProxy.getUserInfo();
		if (userInfo != null && !userInfo.isTemporary() && !TextUtils.isEmpty(userInfo.getUserId()))
		{
			// Key is "trade_account_login_count_" plus the user id in the "trade" preferences,
			// defaulting to 0; for example, a stored 4 becomes 5.
			int count = SharedPrefs.getInt("trade",	"trade_account_login_count_" + userInfo.getUserId(),0);
			count++;
			SharedPrefs.putInt("trade", "trade_account_login_count_" + userInfo.getUserId(), count);
		}
	}

	/**
	 * Returns -1 when the id queue is full. The exception is only printed, so callers must treat
	 * -1 as having no id.
	 */
	protected int getInstanceid(){
		int mInstanceid = -1;
		try {
			mInstanceid = InstanceIdManager.acquireInstanceId(component);
		} catch (QueueFullException e) {
			e.printStackTrace();
		}
		return mInstanceid;
	}
	
	/**
	 * The prompt is built inside post(), so it is created on the UI thread; its OK button only
	 * dismisses it.
	 */
	public void showDialog(final String title, final String msg)
	{
		post(new Runnable()
		{
			public void run()
			{
				String message = msg;
				String buttonText = getResources().getString(R.string.button_ok);
				final Dialog dialog = DialogFactory.createPromptDialog(
						getContext(), title, (CharSequence) message, buttonText);
				Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
				okButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View paramAnonymousView)
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});
	}


	
	/**
	 * Shows the trimmed message as HTML in a WebView under the fixed notice title, with colours
	 * taken from the current theme. The message must be non-null because trim is called on it;
	 * handle checks this before calling.
	 */
	public void showEmergyDialog(final String msg) 
	{
		post(new Runnable() {
			public void run() 
			{
				WebView webView ;
				String message = msg;
				message = message.trim();
				final Dialog dialog = new Dialog(getContext(), R.style.JiaoYiDialog);
				LayoutInflater inflater = LayoutInflater.from(getContext());
				View v = inflater.inflate(R.layout.view_emergy_notice, null);
			    v.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
				TextView titleTxtView = (TextView) v.findViewById(R.id.dialog_title);
				titleTxtView.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
				View topLine = v.findViewById(R.id.top_line);
				topLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.list_divide_color));
				View bottemLine=v.findViewById(R.id.bottom_line);
				bottemLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.new_blue));
				webView =(WebView)v.findViewById(R.id.webviewnotice);
				Button okButton = (Button) v.findViewById(R.id.ok_btn);
				okButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.jiaoyi_dialog_btn_bg));						
				okButton.setTextColor(ThemeManager.getColor(getContext(), R.color.new_blue));
				titleTxtView.setText(noticeTitle);
				webView.loadDataWithBaseURL("", message, "text/html", "utf-8", "");
				okButton.setText(R.string.button_ok);
				okButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View paramAnonymousView)
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
					}
				});
				dialog.setContentView(v);
				dialog.show();

			}
		});

	}




}
