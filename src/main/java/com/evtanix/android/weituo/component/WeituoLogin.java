/*
 * Provides the trade login page: an account field, a password field with a clear icon, links for a
 * forgotten password and for help, and a login button. Each foreground applies theme colours,
 * builds the custom keyboard once and fills the account field from stored accounts and user info;
 * after a user name change, the next foreground runs a refresh action instead. Pressing login, or
 * the done action on the password field, runs checkLoginState, then buildLoginRequest and
 * dispatchRequest with tradeCallback, whose success sets loggedIn. Server replies that handle or
 * handleLoginStruct reject start a relogin of the latest account, and going to the background
 * clears the password and may drop runtime data.
 */
package com.evtanix.android.weituo.component;

import android.view.View.OnTouchListener;
import android.view.View.OnClickListener;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

import unnamed.AccountInfo;
import unnamed.AccountManager;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.BinaryResponse;
import unnamed.BrokerGroup;
import unnamed.ComponentContainer;
import unnamed.DataChannel;
import unnamed.DialogMessage;
import unnamed.GoldUtils;
import unnamed.HexinKeyboard;
import unnamed.InstanceIdManager;
import unnamed.LoginRequest;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.ReLoginManager;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.MultiTypeSoftKeyboard;
import unnamed.StatHelper;
import unnamed.StringResourceManager;
import unnamed.TitleStruct;
import unnamed.ToastUtil;
import unnamed.UserAccount;
import unnamed.UserChangeListener;
import unnamed.UserInfo;
import unnamed.WeituoLoginManager;

public class WeituoLogin extends AbstractWeituoLogin implements PageComponent, ComponentContainer, DataChannel, UserInfo.Listener, UserChangeListener, OnClickListener, OnTouchListener {
	public final static int DEFAULT = 0;
	public final static int SHOUYE = 0;

	/**
	 * Returned by getUserLicense.
	 */
	private final String tag = "WeituoLogin";

	protected Button loginButton;
	protected TextView openAccountView;
	protected TextView forgetPasswordView;

	protected EditText accountEdit;
	protected EditText passwordEdit;
	protected ImageView deletePasswordView;

	protected WeituoLoginManager.LoginCallback tradeCallback;
	protected ScrollView scrollView;
	protected HexinKeyboard keyboardManager;
	protected LinearLayout editLayout;
	/**
	 * Set by onNameChanged and consumed by the next onForeground.
	 */
	private boolean accountChanged = false;
	/**
	 * Only onLoginSuccess sets this, and nothing here clears it; while it is true, backgrounding
	 * keeps the runtime data.
	 */
	private boolean loggedIn = false;

	public WeituoLogin(Context context) {
		this(context, null);
	}

	public WeituoLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each outcome zeroes the inherited timestamp; only success marks the page as logged in.
		tradeCallback = new WeituoLoginManager.LoginCallback() {

			@Override
			public void onLoginSuccess(String accountName, String accountPassword, LoginRequest request) {
				timestamp = 0;
				loggedIn = true;
			}

			@Override
			public void onLoginFailure(String accountName, String accountPassword, LoginRequest request) {
				timestamp = 0;
			}

			@Override
			public void onLoginComplete(ServerMessage message, LoginRequest request) {
				timestamp = 0;
				// Starts true so that messages of any other type never trigger a relogin.
				boolean processed = true;
				if (message instanceof DialogMessage) {
					processed = handle((DialogMessage) message);
				} else if (message instanceof BinaryResponse) {
					BinaryResponse response = (BinaryResponse) message;
					processed = handleLoginStruct(response, null);
				}
				// A rejected reply falls back to logging in the latest stored account, if there is
				// one; receive follows the same rule.
				if (!processed) {
					UserAccount account = AccountManager.getInstance().getLatestAccount();
					if (account != null) {
						ReLoginManager.getInstance().loginLastAccount(false, false);
					}
				}
			}
		};
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Registered once per inflate and removed in onRemove.
		registerUserListener();
	}

	@Override
	protected void initViews() {
		// The handler is bound to the looper of the thread running initViews; onBindMobileRequired
		// and onLoadLieJinAccountInfoFinish both go through it to touch the fields.
		handler = new ClearHandler();
		context = getContext();
		component = this;
		scrollView = (ScrollView) findViewById(R.id.scrollViewFrame);
		// Touches on the scroll area hide the custom keyboard, see onTouch.
		scrollView.setOnTouchListener(this);

		editLayout = (LinearLayout) findViewById(R.id.edit_layout);

		forgetPasswordView = (TextView) findViewById(R.id.forgetPassword);
		forgetPasswordView.setOnClickListener(this);

		openAccountView = (TextView) findViewById(R.id.help_open_account_btn);
		openAccountView.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.weituo_btn_login);
		loginButton.setOnClickListener(this);
		// The touch listener lets onTouch swallow presses before the click fires.
		loginButton.setOnTouchListener(this);

		accountEdit = (EditText) findViewById(R.id.weituo_edit_account);

		passwordEdit = (EditText) findViewById(R.id.weituo_edit_trade_password);
		TextWatcher localTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable paramEditable) {
				// The clear icon is visible exactly when the password field has text.
				if (WeituoLogin.this.passwordEdit.getText().length() == 0) {
					WeituoLogin.this.deletePasswordView.setVisibility(View.GONE);
				} else {
					WeituoLogin.this.deletePasswordView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

			}

			@Override
			public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

			}

		};

		passwordEdit.addTextChangedListener(localTextWatcher);
		deletePasswordView = (ImageView) findViewById(R.id.iv_deletePassword);
		// Hidden at start because the watcher only reacts to later edits.
		deletePasswordView.setVisibility(GONE);
		deletePasswordView.setOnClickListener(this);

		setupImeAction();
	}

	/**
	 * Applies theme colours and icons to the background, texts, inputs, login button and the three
	 * divider lines; onForeground calls it on every normal foreground.
	 */
	protected void finishLogin() {
		int bgColor = ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg);
		int titleColor = ThemeManager.getColor(getContext(), R.color.color_333333);
		int hintColor = ThemeManager.getColor(getContext(), R.color.input_hint_textcolor);
		int dividerColor = ThemeManager.getColor(getContext(), R.color.trade_login_divider_line_color);
		int forgetColor = ThemeManager.getColor(getContext(), R.color.textcolor_yellow_cd950f);
		setBackgroundColor(bgColor);
		forgetPasswordView.setTextColor(forgetColor);
		loginButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_zhuanzhang_confirm));
		accountEdit.setHintTextColor(hintColor);
		accountEdit.setTextColor(titleColor);
		passwordEdit.setHintTextColor(hintColor);
		passwordEdit.setTextColor(titleColor);

		ImageView accountImage = (ImageView) findViewById(R.id.account_icon_image);
		accountImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.jiaoyi_login_icon_account));

		ImageView pwdImage = (ImageView) findViewById(R.id.pwd_icon_image);
		pwdImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.jiaoyi_login_icon_pwd));

		findViewById(R.id.line0).setBackgroundColor(dividerColor);
		findViewById(R.id.line1).setBackgroundColor(dividerColor);
		findViewById(R.id.line2).setBackgroundColor(dividerColor);
	}

	@Override
	public void onClick(View v) {
		handleClick(v);
	}

	private void handleClick(View v) {
		// Read once per click; the login branch needs it non-null and needs needLogin to report
		// false, otherwise the press does nothing.
		UserInfo info = MiddlewareProxy.getUserInfo();
		if (v == forgetPasswordView) {
			// 忘记密码
			prepareClick(v);
			GoldUtils.showForgetPwdDialog(getContext(), getResources().getString(R.string.customer_service_phonenumber));
		} else if (v == openAccountView) {
			prepareClick(v);
			// Opens a browser page whose title and URL come from resources, through a middleware
			// action.
			ActionRequest request = new ActionRequest(1, 2804);
			String url = StringResourceManager.getString(R.string.jiaoyilogin_feedback_url);
			String title = getResources().getString(R.string.weituojiaoyi_help);
			request.setParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(title, url)));
			MiddlewareProxy.executorAction(request);
		} else if (v == deletePasswordView) {
			prepareClick(v);
			passwordEdit.setText("");
		} else if (v == loginButton && info != null && !needLogin(info)) {
			prepareClick(v);
			loginThs(mode);// 开始登录
		}
	}

	private void prepareClick(View v) {
		boolean needStat = false;
		if (needStat) {
			StatHelper.sendStockEvent(1, null, null);
		}
	}

	/**
	 * Returns true only when user info exists and needLogin reports false; onTouch uses the result
	 * to swallow presses.
	 */
	private boolean increaseLoginCount() {
		boolean increased = false;
		UserInfo info = MiddlewareProxy.getUserInfo();
		if (info != null && !needLogin(info)) {
			increased = true;
		}
		return increased;
	}

	@Override 
	protected boolean checkLoginState() {
		String title = null;
		String message = null;
		boolean result = true;
		// Hidden fields aren't checked; a visible empty field fails the check.
		if (accountEdit != null && accountEdit.getVisibility() == View.VISIBLE) {
			String account = accountEdit.getText().toString();
			if (account == null || "".equals(account)) {
				title = getResources().getString(R.string.revise_notice);
				message = getResources().getString(R.string.wt_notice_account_empty);
				result = false;
			}
		}
		if (passwordEdit != null && passwordEdit.getVisibility() == View.VISIBLE) {
			String password = passwordEdit.getText().toString();
			// An empty string ends only with the empty string, so this is true exactly when the
			// password is empty: "".endsWith("123") is false, "".endsWith("") is true.
			if (password == null || "".endsWith(password)) {
				// 提示：密码为空
				title = getResources().getString(R.string.revise_notice);
				message = getResources().getString(R.string.wt_notice_password_empty);
				result = false;
			}
		}
		// Only one dialog is shown; when both fields are empty the password notice wins, because
		// it is assigned last.
		if (!result) {
			showDialog(title, message);
		}
		return result;
	}

	@Override
	public void onPageFinishInflate() {
	}

	public int OnNotifyProcess(String reqUrl) {
		return 0;
	}

	@Override
	public void onBackground() {
		// On leaving, the steps run in this order: clear the selected stock, wipe the password,
		// reset the login manager, then possibly deactivate and clear the runtime data.
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if(runtimeDataManager != null){
			runtimeDataManager.setStockInfo((EQBasicStockInfo)null);
		}
		clearPassword();
		WeituoLoginManager.getInstance().reset();
		releaseRuntime();
		resetSession();
	}

	private void releaseRuntime() {
		// Runtime data is deactivated only when no login succeeded and the last page node is
		// absent or has an id other than 2804, the same id the help action uses.
		if (!loggedIn && (MiddlewareProxy.getLastPageNode() == null || MiddlewareProxy.getLastPageNode().getPageId() != 2804)) {
			RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
			if (runtimeDataManager != null) {
				runtimeDataManager.setRuntimeActive(false);
			}
		}
	}

	private void resetSession() {
		// Same rule as releaseRuntime but with page id 2360, and it clears the runtime data
		// instead of deactivating it.
		if (!loggedIn && (MiddlewareProxy.getLastPageNode() == null || MiddlewareProxy.getLastPageNode().getPageId() != 2360)) {
			RuntimeDataManager.clearRuntime(false, false);
		}
	}

	private void clearPassword() {
		// Only a non-empty password is reset, so the page comes back with an empty password field.
		if (passwordEdit != null && passwordEdit.getText() != null && passwordEdit.getText().toString().length() > 0) {
			passwordEdit.setText("");
		}
	}

	@Override
	public void onForeground() {
		// After a name change, a refresh action replaces the normal redraw. The flag is cleared
		// first: the refresh can bring this page to the front again, and that foreground draws
		// normally.
		if(accountChanged) {
			accountChanged = false;
			executeRefreshAction();
		}
		else {
			finishLogin();
			if (keyboardManager != null) {
				keyboardManager.hideKeyboard();
			}
			reportLoginStat();

			// 切换账户
			if (AccountManager.getInstance().copyAccounts().size() > 0) {
				// selectAccount keeps the page's own account if the manager still finds it, else
				// takes the manager's current account if found, else the first stored account.
				setCurrentAccount(selectAccount());
				String account = null;
				if (this.account != null) {
					account = this.account.getAccount();
				}
				UserInfo info = MiddlewareProxy.getUserInfo();
				if (info != null) {
					AccountInfo accountInfo = info.getAccountInfo();
					// The account name from user info overrides the selected account only when it
					// belongs to the same user id and is non-empty; e.g. selected account A with a
					// matching user id and name B fills the field with B.
					if (accountInfo != null && TextUtils.equals(accountInfo.getUserId(), info.getUserId()) && !TextUtils.isEmpty(accountInfo.getAccountName())) {
						account = accountInfo.getAccountName();
					}
				}
				// With neither source, the field keeps its text.
				if (account != null) {
					accountEdit.setText(account);
				}
			}
		}
	}

	private void registerUserListener() {
		UserInfo uinfo = MiddlewareProxy.getUserInfo();
		if (uinfo != null) {
			uinfo.addUserChangeListener((UserChangeListener) this);
		}
	}

	private void unregisterUserListener() {
		UserInfo uinfo = MiddlewareProxy.getUserInfo();
		if (uinfo != null) {
			uinfo.removeUserChangeListener(this);
		}
	}

	@Override
	public void onRemove() {
		// Dropping the keyboard makes reportLoginStat build a fresh one if the page is shown
		// again.
		keyboardManager = null;
		unregisterUserListener();
		InstanceIdManager.releaseInstanceId(this);
	}

	@Override
	public void onActivity() {

	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	@Override
	public void parseRuntimeParam(RuntimeParam data) {
		// data must be non-null. A dialog with id 3000 shows a toast; a login response is parsed,
		// but unlike receive a rejection starts no relogin.
		Object value = data.getValue();
		if (value instanceof DialogMessage) {
			int resId = ((DialogMessage) value).getId();
			if (resId == 3000) {
				ToastUtil.showToast(context, getContext().getResources().getString(R.string.login_first), 4000, 1);
			}
		} else if (value instanceof BinaryResponse) {
			BinaryResponse response = (BinaryResponse) value;
			handleLoginStruct(response, null);
		}
	}

	@Override
	public void receive(ServerMessage data) {
		boolean processed = true;
		if (data instanceof DialogMessage) {
			processed = handle((DialogMessage) data);
		} else if (data instanceof BinaryResponse) {
			BinaryResponse response = (BinaryResponse) data;
			processed = handleLoginStruct(response, null);
		}
		if (!processed) {
			UserAccount account = AccountManager.getInstance().getLatestAccount();
			if (account != null) {
				// 需要重新登录
				ReLoginManager.getInstance().loginLastAccount(false, false);
			}
		}
	}

	@Override
	protected void onBindMobileRequired() {
		// Posts message 1 so that ClearHandler empties both fields on the handler's thread.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Handles only what = 1, which clears the inputs; other codes are ignored.
	 */
	class ClearHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				clearInputs();
				break;

			default:
				break;
			}
		}
	}

	private void setupImeAction() {
		// Makes the system keyboard show a done action labelled for login on the password field.
		passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordEdit.setImeActionLabel("登录", EditorInfo.IME_ACTION_DONE);
	}

	/**
	 * Builds the custom keyboard only when there is none or the current one is no longer
	 * registered, so repeated foregrounds reuse it. The fields are bound in order, account first
	 * with a next key and password last, and the keyboard is registered with the current page.
	 */
	protected void reportLoginStat() {
		if (keyboardManager != null && keyboardManager.isRegistered()) {
		} else {
			// 初始化键盘
			keyboardManager = new HexinKeyboard(context);

			// 监听滚动
			MultiTypeSoftKeyboard.ViewListener viewListener = new MultiTypeSoftKeyboard.ViewListener() {

				// scrollOffset is how far the page scrolled when the keyboard appeared;
				// adjustedOffset is the inner view's bottom before it was extended. Hiding the
				// keyboard undoes both.
				private int scrollOffset = 0;
				private int adjustedOffset = 0;

				@Override
				public void onViewShown(int resId, View view) {
					int offset = keyboardManager.getScrollOffset(loginButton, view);
					if (offset < 0) {
						// A negative offset becomes 0, so the view is then neither scrolled nor
						// extended.
						offset = 0;
					}
					scrollOffset = offset;
					// Example: an inner bottom of 800 and an offset of 120 give a bottom of 920
					// and an adjustedOffset of 800; hiding scrolls back by 120 and resets the
					// bottom to 800.
					adjustedOffset = adjustScrollOffset(offset, true);
					scrollView.scrollBy(scrollView.getLeft(), offset);
				}

				@Override
				public void onViewHidden(int resId, View view) {
					scrollView.scrollBy(scrollView.getLeft(), -scrollOffset);
					adjustScrollOffset(adjustedOffset, false);
				}
			};
			keyboardManager.setViewListener(viewListener);

			HexinKeyboard.KeyboardActionListener actionListener = new HexinKeyboard.KeyboardActionListener() {

				@Override
				public void onImeAction(int imeOptions, View view) {
					handleOnImeActionEvent(imeOptions, view);
				}
			};
			keyboardManager.setActionListener(actionListener);

			// 输入绑定,加入到键盘
			HexinKeyboard.KeyboardBinding usernameKeyBinding = new HexinKeyboard.KeyboardBinding(accountEdit, 7);
			usernameKeyBinding.setHasNext(true);
			keyboardManager.addBinding(usernameKeyBinding);
			keyboardManager.addBinding(usernameKeyBinding);

			HexinKeyboard.KeyboardBinding passwordKeyBinding = new HexinKeyboard.KeyboardBinding(passwordEdit, 7);
			passwordKeyBinding.setHasNext(false);
			keyboardManager.addBinding(passwordKeyBinding);
			MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboardManager);

		}
	}

	/**
	 * When visible, grows the scroll view's child by offset and returns its former bottom; when
	 * hidden, sets the child's bottom to offset if positive and returns 0. With no child nothing
	 * changes and 0 is returned.
	 */
	private int adjustScrollOffset(int offset, boolean visible) {
		int lowest = 0;
		View innerView = scrollView.getChildAt(0);
		if (innerView != null) {
			if (!visible) {
				if (offset > 0) {
					// Older SDKs change the bottom through layout(); newer ones call setBottom
					// directly.
					if (Build.VERSION.SDK_INT < 14) {
						innerView.layout(innerView.getLeft(), innerView.getTop(), innerView.getRight(), offset);
					} else {
						innerView.setBottom(offset);
					}
				}
			} else {
				lowest = innerView.getBottom();
				if (offset >= 0) {
					if (Build.VERSION.SDK_INT < 14) {
						innerView.layout(innerView.getLeft(), innerView.getTop(), innerView.getRight(), lowest + offset);
					} else {
						innerView.setBottom(lowest + offset);
					}
				}
			}
		}
		return lowest;
	}

	@Override
	public void request() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is inspected; other actions pass through.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == scrollView) {
				if (keyboardManager != null) {
					keyboardManager.hideKeyboard();
				}
			}

			if ((v == accountEdit || v == passwordEdit || v == loginButton)) {
				// Returning true consumes the press, so the fields and the login button ignore
				// taps until user info exists and needLogin reports false.
				if (!increaseLoginCount()) {
					return true;
				}
			}
		}
		return false;
	}

	public void handleOnImeActionEvent(int imeOptions, View view) {
		switch (imeOptions) {
		// The account field moves focus to the password field; the password field runs the same
		// path as tapping the login button, including its user info check.
		case -101:
			if (view == accountEdit) {
				passwordEdit.requestFocus();
			} else if (view == passwordEdit) {
				handleClick(loginButton);
			}
			break;
		}
	}

	public void loginThs(int mod) {
		// Nothing is sent when checkLoginState fails; it has already shown a dialog.
		if (checkLoginState()) {
			BrokerGroup handleWeituoYYBInfo = getHandleWeituoYYBInfo();
			dispatchRequest(tradeCallback, buildLoginRequest(mod), 0, mod, handleWeituoYYBInfo);
		}
	}

	protected LoginRequest buildLoginRequest(int mod) {
		LoginRequest request = null;
		// Only mode 1 builds a request; any other mode passes null on to dispatchRequest.
		if (mod == 1) {
			String account = "";
			// A visible account field supplies the account; otherwise the selected account's name
			// is used, or an empty string if there is none.
			if (accountEdit != null && accountEdit.getVisibility() == View.VISIBLE) {
				account = accountEdit.getText() != null ? accountEdit.getText().toString() : "";
			} else {
				if (this.account != null) {
					account = this.account.getAccount();
				}
			}
			// A missing password field or text yields an empty password.
			String password = passwordEdit != null && passwordEdit.getText() != null ? passwordEdit.getText().toString() : "";
			request = buildYybRequest("", "", account, password, mod);
		}
		return request;
	}
	
	@Override
	public TitleStruct getTitleStruct() {
		TitleStruct tis = new TitleStruct();
		tis.setTitleBarVisible(false);
		return tis;
	}

	@Override
	public boolean getBottomVisiable() {

		return true;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onComponentContainerForeground() {
		// Listener registration follows the container: foreground sets this page as the user info
		// listener, and background removes it.
		UserInfo uinfo = MiddlewareProxy.getUserInfo();
		if (uinfo != null) {
			uinfo.setListener((UserInfo.Listener) this);
		}
	}

	@Override
	public void onComponentContainerBackground() {
		UserInfo uinfo = MiddlewareProxy.getUserInfo();
		if (uinfo != null) {
			uinfo.removeListener();
		}
	}

	@Override
	public void onComponentContainerRemove() {

	}

	@Override
	public void onLoadLieJinAccountInfoFinish() {
		if (handler != null) {
			// Posted to the handler so the field is updated on its thread. The account name from
			// user info is written only when it belongs to the same user id, is non-empty and
			// differs from the current text.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (accountEdit != null) {
						String account = null;
						UserInfo info = MiddlewareProxy.getUserInfo();
						if (info != null) {
							AccountInfo accountInfo = info.getAccountInfo();
							if (accountInfo != null) {
								if (TextUtils.equals(accountInfo.getUserId(), info.getUserId()) && !TextUtils.isEmpty(accountInfo.getAccountName())) {
									if (!TextUtils.equals(accountEdit.getText().toString(), accountInfo.getAccountName())) {
										account = accountInfo.getAccountName();
									}
								}
							}
						}
						if (account != null) {
							accountEdit.setText(account);
						}
					}
				}
			});
		}
	}

	private void clearInputs() {
		if (accountEdit != null) {
			accountEdit.setText("");
		}
		// passwordEdit is expected to be set by initViews before message 1 arrives.
		passwordEdit.setText("");
	}

	private ArrayList<UserAccount> getAllAccountList() {
		return AccountManager.getInstance().copyAccounts();
	}

	private UserAccount selectAccount() {
		UserAccount account;
		if ((this.account != null) && (isKnownAccount(this.account))) {
			account = this.account;
		} else {
			account = AccountManager.getInstance().getCurrentAccount();
			// firstAccount is returned without the known check and is null when no account is
			// stored.
			if (!isKnownAccount(account)) {
				account = firstAccount();
			}
		}
		return account;
	}

	private UserAccount firstAccount() {
		UserAccount a = null;
		ArrayList<UserAccount> arr = getAllAccountList();
		if (arr != null && arr.size() > 0) {
			a = arr.get(0);
		}
		return a;
	}

	/**
	 * An account counts as known when AccountManager can find one with the same name and type.
	 */
	private boolean isKnownAccount(UserAccount account) {
		boolean result = false;
		if (account != null) {
			String name = account.getAccount();
			String accountType = account.getAccountType();
			if (AccountManager.getInstance().findAccount(name, accountType) != null) {
				result = true;
			}
		}
		return result;
	}

	private void executeRefreshAction() {
		// Triggered from onForeground after a user name change.
		MiddlewareProxy.executorAction(new ActionRequest(1, 11602));
	}

	@Override
	public void onSidChanged(String px, String newSid) {
	}

	@Override
	public void onNameChanged(String px, String newName) {
		// The flag is set only when both names are non-null and differ: old "a" to new "b" sets
		// it, "a" to "a" does not.
		if(px != null && newName != null && !px.equals(newName)) {
			accountChanged = true;
		}
	}

	@Override
	public String getUserLicense() {
		return tag;
	}

	@Override
	public boolean isMultiable() {
		return false;
	}

}
