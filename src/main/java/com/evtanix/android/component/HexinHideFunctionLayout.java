/*
 * A hidden debug panel. Text typed into its search box is debounced for 500 ms on a Handler. When
 * the settled text is one of four keywords, the panel toggles a log switch, opens the
 * event-tracking panel, or shows a list dialog of debug functions. Each list entry opens its own
 * dialog or calls into MiddlewareProxy, LogUploader, PushConnectManager and related singletons to
 * upload logs, switch or edit servers, export cache, or toggle leak checking and push debugging.
 * The keyword path is wired in onFinishInflate, so it only works after inflation with a
 * function_editview child.
 */
package com.evtanix.android.component;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.component.tools.GadgetPushSwitch;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import unnamed.ActionWithFlag;
import unnamed.BehaviorManager;
import unnamed.CbasLogger;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.LeakWatcher;
import unnamed.LogUploader;
import unnamed.Logger;
import unnamed.MobileDataCache;
import unnamed.PushConnectManager;
import unnamed.SafeShowDialog;
import unnamed.ServerInfo;
import unnamed.SharedPrefs;
import unnamed.StringResourceManager;
import unnamed.ThreadPool;
import unnamed.TitleStruct;
import unnamed.ToastUtil;
import unnamed.UserInfo;

public class HexinHideFunctionLayout extends LinearLayout implements ComponentContainer {
	/**
	 * 设置安卓日志开关
	 */
	public static String SET_LOG = "setlog";

	/**
	 * 设置速度日志开关
	 */
	public static String SET_SPEED_LOG = "speed";

	/**
	 * 埋点
	 */
	public static final String SHOW_BURY_POINT = "maidian";
	/**
	 * Keyword that opens the function list. isSpecialKey matches it case-sensitively, while the
	 * other three keywords match in any case, so typing "hexin" in lower case does nothing.
	 */
	public static String SHOW_APP_INFO_KEY2 = "HEXIN";

	/**
	 * Message code for the debounced keyword check; its obj carries a snapshot of the text as it
	 * was when the message was posted.
	 */
	private static final int HANDLE_SEARCH = 1;
	private EditText searchEditText;
	private String previousText;
	/**
	 * Latest full text of the search box. It is set after every edit and compared with the posted
	 * snapshot when the delayed message arrives.
	 */
	private String currentText;

	/**
	 * Message code that opens the function list dialog. manageSpecilKey sends it rather than
	 * calling showFunctionDialog directly, so the dialog opens when the handler processes the
	 * message.
	 */
	public static final int HANDLE_SHOW_APPINFO = 2;
	/**
	 * Runs on the looper of the thread that constructs the view. A HANDLE_SEARCH message only
	 * dispatches if the box still holds exactly the text it carried, so a message for an earlier
	 * text is ignored even if it was not removed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_SEARCH:
				Logger.debug("AM_SEARCHER", "HexinHideFunctionLayout HANDLER_REQUEST_DATA");
				String text = currentText;
				if (text != null && text.equals((String) msg.obj)) {
					dispatchSpecialKey(currentText);
				}
				break;
			case HANDLE_SHOW_APPINFO:
				showFunctionDialog();
				break;
			default:
				break;
			}
		}
	};


	public HexinHideFunctionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		// Must run after inflation, because before the children exist the lookup returns null. If
		// the child is absent, no watcher is added and no keyword ever fires.
		initSearchView();
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
	}

	/**
	 * 初始化搜索视图
	 */
	private void initSearchView() {
		searchEditText = (EditText) findViewById(R.id.function_editview);
		if (searchEditText != null) {
			searchEditText.setFocusable(true);
			searchEditText.setFocusableInTouchMode(true);
			searchEditText.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
			searchEditText.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.stocksearch_background));
			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					previousText = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					currentText = s.toString();
					// Removing any pending check first makes this a debounce. Typing s, e, t, l,
					// o, g posts six messages in turn, but only the one carrying "setlog"
					// survives, once the box stays untouched for 500 ms.
					messageHandler.removeMessages(HANDLE_SEARCH);
					// An empty box only cancels the pending check; nothing is posted.
					if (currentText.length() > 0) {
						Message msg = new Message();
						msg.what = HANDLE_SEARCH;
						msg.obj = currentText;
						messageHandler.sendMessageDelayed(msg, 500);
					}
				}
			});
		}
	}

	/**
	 * 处理特殊key
	 * 
	 * @param searchKey
	 */
	private void dispatchSpecialKey(String searchKey) {
		if (isSpecialKey(searchKey)) {
			manageSpecilKey(searchKey);
		}
	}

	/**
	 * A null key gives false. HEXIN must match exactly, while the other keys are compared ignoring
	 * case.
	 */
	public boolean isSpecialKey(String searchKey) {
		if (searchKey != null
				&& (searchKey.equals(SHOW_APP_INFO_KEY2) || searchKey.equalsIgnoreCase(SET_LOG) || searchKey.equalsIgnoreCase(SET_SPEED_LOG)
						|| searchKey.equalsIgnoreCase(SHOW_BURY_POINT))) {
			return true;
		}
		return false;
	}

	public void manageSpecilKey(final String keyCode) {
		// Null or empty input is ignored, since this public method can be called from outside the
		// debounced path.
		if (keyCode == null || keyCode.length() < 1) {
			return;
		}
		if (keyCode.equalsIgnoreCase(SHOW_APP_INFO_KEY2)) {
			messageHandler.sendEmptyMessage(HANDLE_SHOW_APPINFO);
		} else if (keyCode.equalsIgnoreCase(SET_LOG)) {
			Logger.toggleLog();
			// The state is read after toggling, so the toast reports the new setting. The
			// speed-log branch below toggles without any toast.
			ToastUtil.showToast(getContext(), Logger.isLogEnabled() ? "打开log开关" : "关闭log开关", 2000, 1);
		} else if (keyCode.equalsIgnoreCase(SET_SPEED_LOG)) {
			Logger.toggleSpeedLog();
		} else if (keyCode.equalsIgnoreCase(SHOW_BURY_POINT)) {
			BehaviorManager.getInstance(getContext().getApplicationContext()).showPanel();
		}
	}

	private void showFunctionDialog() {

		final Context context = getContext();
		new AlertDialog.Builder(context)
				.setTitle("Function Items").setItems(context.getResources().getStringArray(R.array.function_items), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							//版本信息
							showAppInfoDialog();
							break;
						case 1:
							//上传日志
							StringBuffer sb = new StringBuffer();
							// A null user info, name or id becomes an empty string, so the query
							// never carries the word null. For example, name "a" and id "7" end
							// the URL with &username=a&userid=7, after the fixed platform and
							// appver pairs.
							final String name = MiddlewareProxy.getUserInfo() == null ? ""
									: MiddlewareProxy.getUserInfo().getUserName() == null ? "" : MiddlewareProxy.getUserInfo().getUserName();
							final String id = MiddlewareProxy.getUserInfo() == null ? ""
									: MiddlewareProxy.getUserInfo().getUserId() == null ? "" : MiddlewareProxy.getUserInfo().getUserId();
							sb.append(StringResourceManager.getString(R.string.upload_log_url)).append("platform=gphone")
									.append("&appver=").append("GJ037.08.212.10.32").append("&username=").append(name).append("&userid=").append(id);

							LogUploader.getInstance().uploadLog(context, sb.toString(), name);

							break;
						case 2:
							//发送日志
							StringBuffer usb = new StringBuffer();
							final String mName = MiddlewareProxy.getUserInfo() == null ? ""
									: MiddlewareProxy.getUserInfo().getUserName() == null ? "" : MiddlewareProxy.getUserInfo().getUserName();
							final String mId = MiddlewareProxy.getUserInfo() == null ? ""
									: MiddlewareProxy.getUserInfo().getUserId() == null ? "" : MiddlewareProxy.getUserInfo().getUserId();
							usb.append(StringResourceManager.getString(R.string.upload_log_url)).append("platform=gphone")
									.append("&appver=").append("GJ037.08.212.10.32").append("&username=").append(mName).append("&userid=").append(mId);

							// This builds the same query as the upload item and uploads the
							// same logs.
							LogUploader.getInstance().uploadLog(context, usb.toString(), mName);
							break;
						case 3:
							//切换服务器
							showChangeServiceDialog();

							break;
						case 4:
							//导出缓存
							ThreadPool.getInstance().execute(new Runnable() {
								@Override
								public void run() {
									MobileDataCache mdc = MiddlewareProxy.getMobileDataCache();
									if (mdc != null) {
										mdc.exportFenshiCache();
									}
								}
							});
							break;
						case 5:
							//地址修改
							showModifyUrlDialog();
							break;
						case 6:
							LogUploader.getInstance().showUploadDialog(context);
							break;
						case 7:
							MiddlewareProxy.executorAction(new ActionWithFlag(1, 3, false));
							break;
						case 8:
							//行情认证信息
							showConnectInfoDialog();
							break;
						case 10: {
							//内存泄露检查开关
							showLeakCheckDialog();
							break;
						}
						case 12:
							//埋点开关
							showBuryPointRecordDialog();
							break;
						case 13:
							showPushDebugDialog();
							break;
						default:
							break;
						}

					}

				}).show();
	}

	private final void showAppInfoDialog() {

		// Nothing is shown once the main activity has finished, because the builder below takes
		// that activity as its context rather than this view's context.
		if (!HexinUtils.isHexinActivityFinished()) {
			String message = MiddlewareProxy.getQAInfo();
			message += "\nlog开关状态：" + (Logger.isLogEnabled() ? "开" : "关");
			message += "\n是否是小米push：" + (MiddlewareProxy.isUseXiaoPush(HexinApplication.getInstance()) ? "是" : "否");
			message += "\n是否是华为push：" + (MiddlewareProxy.isUseHuaweiPush(HexinApplication.getInstance()) ? "是" : "否");

			String userId = "\nuserId：" + MiddlewareProxy.getUserId();
			message += userId;

			// Shows the literal null when there is no user info. The user id line above comes from
			// MiddlewareProxy.getUserId instead.
			String userName = "\nuserName：" + (MiddlewareProxy.getUserInfo() != null ? MiddlewareProxy.getUserInfo().getUserName() : "null");
			message += userName;
			AlertDialog.Builder builder = new AlertDialog.Builder(MiddlewareProxy.getUiManager().getActivity());
			builder.setTitle(R.string.app_info_title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.button_ok, null);
			builder.create().show();
		}
	}

	private final void showConnectInfoDialog() {

		if (!HexinUtils.isHexinActivityFinished()) {
			// Inflated with the application context and no parent. Its cancel button lives inside
			// this view rather than in the dialog frame.
			final ConnectInfo ci = (ConnectInfo) LayoutInflater.from(HexinApplication.getInstance()).inflate(R.layout.component_connect_info, null, false);
			final SafeShowDialog dialog = DialogFactory.createTitledViewDialog(getContext(), "行情认证信息", ci);
			View cancleBtn = ci.findViewById(R.id.dialog_button_cancle);
			cancleBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// However the dialog is closed, by the cancel button or otherwise, ci.onRemove runs.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					ci.onRemove();
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	/**
	 * 弹出切换服务器的窗口
	 */
	public void showChangeServiceDialog() {
		// Without an application instance, no dialog is built.
		if (HexinApplication.getInstance() != null) {

			LayoutInflater layoutInflaterss = (LayoutInflater) HexinApplication.getInstance().getSystemService("layout_inflater");
			final SwitchServerView switchServerView = (SwitchServerView) layoutInflaterss.inflate(R.layout.wheel_layout, null);
			final String title = HexinApplication.getInstance().getResources().getString(R.string.change_server_title);
			final String okButton = HexinApplication.getInstance().getResources().getString(R.string.button_ok);
			final String cancelButton = HexinApplication.getInstance().getResources().getString(R.string.button_cancel);
			final Dialog dialog = DialogFactory.createSwitchableViewDialog(getContext(), title, switchServerView, cancelButton, okButton, false);

			// The ok and cancel buttons are looked up in the dialog DialogFactory built, so these
			// ids must exist in its layout or the listener calls fail.
			final Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
			okBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads whatever server the wheel view has selected when ok is pressed.
					final ServerInfo info = switchServerView.getSwitchServerInfo();
					applySwitchServerInfo(info);
					dialog.dismiss();
				}
			});
			final Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// A second path: the view can report a chosen server itself. The dialog is dismissed
			// and the listener removed before the choice is applied, using the same rules as the
			// ok button.
			switchServerView.addSwitchNewServerListen(new SwitchServerView.OnSwitchServerListener() {
				@Override
				public void onSwitchServer(ServerInfo serverInfo) {
					dialog.dismiss();
					switchServerView.removeSwitchNewServerListen();
					applySwitchServerInfo(serverInfo);
				}
			});
		}
	}

	/**
	 * Picks from the server type and login state whether to connect now, do nothing, or ask for
	 * login. A non-VIP server connects. A VIP server with no user or a temporary user triggers the
	 * login action. A logged-in user whose local sid is not VIP gets nothing, and otherwise it
	 * connects. A null serverInfo is ignored.
	 */
	private void applySwitchServerInfo(final ServerInfo serverInfo) {
		if (serverInfo != null) {
			// 1: 直接连接 2: 不处理 3: 显示登录窗口
			int action;
			if (serverInfo.isVip()) {
				final UserInfo userInfo = MiddlewareProxy.getUserInfo();
				if (userInfo == null || userInfo.isTemporary()) {// 未登录的vip 直接显示登录窗口
					action = 3;
				} else if (!HexinUtils.isUserVIP(MiddlewareProxy.getSidFromLocal())) {
					action = 2;
				} else {// 已经登录vip未重连的情况
					action = 1;
				}
			} else {// 普通版
				action = 1;
			}

			// Action 2 matches neither branch and leaves the current connection untouched.
			if (action == 1) {
				MiddlewareProxy.connectSwitchServer(serverInfo);
			} else if (action == 3) {
				MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
			}
		}
	}

	private void showModifyUrlDialog() {
		if (HexinApplication.getInstance() != null) {
			LayoutInflater layoutInflaterss = (LayoutInflater) HexinApplication.getInstance().getSystemService("layout_inflater");
			final ModifyUrlView modifyUrlView = (ModifyUrlView) layoutInflaterss.inflate(R.layout.view_modify_url, null);
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext()).setTitle(R.string.modity_url).setView(modifyUrlView)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Edits are saved only on the positive button; the negative button
							// just closes and discards them.
							modifyUrlView.saveModify();
						}
					})
					.setNegativeButton(R.string.button_cancel, null);
			AlertDialog dialog = mBuilder.create();
			dialog.show();
		}
	}

	/**
	 * 埋点记录开关窗口
	 */
	public void showBuryPointRecordDialog() {
		if (!HexinUtils.isHexinActivityFinished()) {
			LinearLayout llayout = getBuryPointStatusLL();
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			// The factory gets only the ok text. The cancel button found below is wired here to
			// dismiss, while the switch applies its change the moment it is toggled.
			final SafeShowDialog dialog = DialogFactory.createTwoButtonViewDialog(getContext(), getContext().getResources().getString(R.string.burypoint_title),
					llayout, getContext().getResources().getString(R.string.button_ok));
			Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

	}

	/**
	 * Builds a label-plus-switch row whose state starts from CbasLogger.isEnabled() and is written
	 * back on every toggle, so no dialog button is needed to commit it.
	 */
	private LinearLayout getBuryPointStatusLL() {
		LinearLayout llayout = new LinearLayout(getContext());
		llayout.setOrientation(LinearLayout.HORIZONTAL);
		final HXSwitchButton switchButton = new HXSwitchButton(getContext());
		LayoutParams mLayoutParams = new LinearLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_44dp), getContext()
				.getResources().getDimensionPixelSize(R.dimen.dimen_25dp));
		switchButton.setLayoutParams(mLayoutParams);
		switchButton.setChecked(CbasLogger.isEnabled());
		TextView savetv = new TextView(getContext());
		savetv.setText(getContext().getResources().getString(R.string.burypoint_status));
		savetv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.font_large));
		savetv.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
		llayout.addView(savetv);
		llayout.addView(switchButton);

		// Weight 1 with wrap-content lets the row take the spare width of its parent and centre
		// vertically.
		mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
		mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		llayout.setLayoutParams(mLayoutParams);
		llayout.setGravity(Gravity.CENTER);

		switchButton.setOnChangedListener(new HXSwitchButton.OnChangedListener() {

			@Override
			public void onChanged(HXSwitchButton hxSwitchButtonNew, boolean isCheck) {
				// Reads the button's own state rather than the isCheck argument. Turning on shows
				// the begin toast and enables recording; turning off shows the end toast and
				// disables it.
				if (hxSwitchButtonNew.isChecked()) {
					ToastUtil.makeToast(HexinHideFunctionLayout.this.getContext(),
							HexinHideFunctionLayout.this.getContext().getResources().getString(R.string.burypoint_record_begin), 2000, 2)
							.show();
					CbasLogger.setEnabled(true);
				} else {
					ToastUtil.makeToast(HexinHideFunctionLayout.this.getContext(),
							HexinHideFunctionLayout.this.getContext().getResources().getString(R.string.burypoint_record_end), 2000, 1)
							.show();
					CbasLogger.setEnabled(false);
				}
			}
		});

		return llayout;
	}

    /**
     * Unlike the tracking switch, this switch only stages a choice. Nothing is saved or applied
     * until ok is pressed, and cancel drops the change.
     */
    public void showLeakCheckDialog() {
        if (!HexinUtils.isHexinActivityFinished()) {
        	final LinearLayout llayout = new LinearLayout(getContext());
			llayout.setOrientation(LinearLayout.HORIZONTAL);
			final SafeShowDialog dialog = DialogFactory.createSwitchableViewDialog(getContext(), getContext().getResources().getString(R.string.leack_check_title),llayout, getContext().getResources().getString(R.string.button_cancel),getContext().getResources().getString(R.string.button_ok), true);
			final Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
            final HXSwitchButton switchButton = new HXSwitchButton(getContext());
            LayoutParams mLayoutParams = new LinearLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.dimen_44dp), getContext()
    				.getResources().getDimensionPixelSize(R.dimen.dimen_25dp));
            switchButton.setLayoutParams(mLayoutParams);
            okBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Persists the choice under check_leak in the _sp_check_leak preferences and
					// sets LeakWatcher.enabled for the running process. Turning it off also
					// cancels any check in progress.
					SharedPrefs.putBoolean(getContext(), "_sp_check_leak", "check_leak", switchButton.isChecked());
					LeakWatcher.enabled = switchButton.isChecked();
					if(!switchButton.isChecked()) {
						LeakWatcher.getInstance().cancelCheck();
					}
					dialog.dismiss();
				}
			});
            Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
            cancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
            // The initial state comes from the same preference, defaulting to off when it was
            // never saved.
            boolean status = SharedPrefs.getBoolean(getContext(), "_sp_check_leak", "check_leak", false);
            switchButton.setChecked(status);
            TextView savetv = new TextView(getContext());
            savetv.setText(getContext().getResources().getString(R.string.leack_check_status));
            savetv.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
            llayout.addView(savetv);
            llayout.addView(switchButton);

            mLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);
            mLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            llayout.setLayoutParams(mLayoutParams);
            llayout.setGravity(Gravity.CENTER);
            dialog.show();
        }
    }

	/**
	 * 服务器注册调试信息页面
	 */
	private void showPushDebugDialog() {

		// Nothing is shown once the main activity has finished; the view is inflated with the
		// application context.
		if (!HexinUtils.isHexinActivityFinished()) {
			LayoutInflater inflater = (LayoutInflater) HexinApplication.getInstance().getSystemService("layout_inflater");
			final GadgetPushSwitch gadgetSwitch = (GadgetPushSwitch) inflater.inflate(R.layout.view_push_gadget, null);
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext()).setTitle(R.string.debug_push_register).setView(gadgetSwitch)
					.setPositiveButton(R.string.transaction_button_ok, null).setNegativeButton(R.string.apply_opt_cancel, null);
			final AlertDialog dialog = mBuilder.create();
			dialog.show();
			// The positive listener is replaced after show(), because the button exists only then.
			// With its own listener, the dialog stays open until dismiss is called below.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A push type of -1 starts push against a fixed debug host and port using the
					// current session tag; this is skipped if the service or its connection
					// manager is absent. Any other type sends a debug binding for the current user
					// with the view's token, type and bind flag.
					if (gadgetSwitch.getPushType() == -1) {
						CommunicationService service = CommunicationService.getInstance();
						if (service != null && service.getConnectionManager() != null) {
							PushConnectManager.getInstance().setDebugServerAndStartPush("203.0.113.10", 8887,
									service.getConnectionManager().getSessionTag());
						}
					} else {
						PushConnectManager.getInstance().sendDebugPushBinding(MiddlewareProxy.getUserId(), gadgetSwitch.getToken(), gadgetSwitch.getPushType(),
								gadgetSwitch.getIsBinding());
					}
					dialog.dismiss();
				}
			});

		}
	}

	/**
	 * The ComponentContainer callbacks do no work. There is no title struct, foreground,
	 * background and remove do nothing, menu items are not consumed, and bottom visibility reports
	 * false.
	 */
	@Override
	public TitleStruct getTitleStruct() {
		return null;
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

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public boolean getBottomVisiable() {
		return false;
	}
}
