/*
 * Hosts the landscape stock screen and hands control back to portrait when the device turns.
 * onCreate checks that the app controller is initialized, sending the user to the logo screen if
 * not. It then reads the frame id and stock fields from the intent and builds a FrameManager bound
 * to a MessageHandler. The FrameManager drives the UI back through that handler's message codes
 * and through tab callbacks that swap page containers into landLayout. On a turn to portrait, or a
 * resume in portrait, the current page's state is saved and the activity finishes with a result
 * carrying the matching portrait frame id.
 */
package com.evtanix.plat.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HexinLandBaseLayout;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.AppPushManager;
import unnamed.DialogComponent;
import unnamed.StockPageController;
import unnamed.UiManager;
import unnamed.FrameManager;
import unnamed.AbstractTab;
import unnamed.OnTabChangeListener;
import unnamed.ToastUtil;
import unnamed.AppFrame;
import unnamed.ManagerRegistry;
import unnamed.FrameIdHelper;
import unnamed.RuntimeDataManager;
import unnamed.ActionRequest;
import unnamed.StockActionRequest;
import unnamed.ActionParam;
import unnamed.LandscapeFrameInfo;
import unnamed.Logger;
import unnamed.HexinUrlJumper;
import unnamed.StatHelper;
import unnamed.BehaviorLogger;

public class LandscapeActivity extends TranStatusParentActivity implements OnTabChangeListener {

	/**
	 * Created in initFrame and set to null in onDestroy; callers after destruction see null.
	 */
	public FrameManager frameManager;
	public HexinLandBaseLayout landLayout;

	
	/**
	 * Taken from the launching intent. When stockCode is null, no stock parameter is handed to the
	 * FrameManager.
	 */
	private String stockCode;
	private String stockName;
	private String stockMarket;

	/**
	 * Passed to handleMenuItem; nothing in this class assigns it, so it stays 0.
	 */
	private int menuFrameId = 0;
	private int landscapeFrameId = 0;
	/**
	 * Holds a MessageHandler once initFrame has run; onStart, onTabSelected and the brightness
	 * message all post to it.
	 */
	private Handler handler;

	public FrameManager getFrameManager() {
		return frameManager;
	}

	public boolean isOverlayEnabled() {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		AppFrame appframe = (AppFrame) ManagerRegistry.getController();
		if (!appframe.isInitialized()) {
			gotoLogoActivity();
		} else {
			// From API 14 the action bar is hidden. Older versions drop the title bar instead,
			// which has to happen before content is set.
			if (Build.VERSION.SDK_INT >= 14) {
				getActionBar().hide();
			} else {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			Intent intent = getIntent();
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// getInt returns 0 when the key is missing, so a bare intent gives frame id 0.
					landscapeFrameId = bundle.getInt("landscapeFrameId");
					stockCode = bundle.getString("stockCode");
					stockName = bundle.getString("stockName");
					stockMarket = bundle.getString("stockMarket");
				}
			}
			// 设置横屏的布局
			landLayout = (HexinLandBaseLayout) getLayoutInflater()
					.inflate(R.layout.hexin_landlayout_frame, null);
			// initFrame creates the handler, so it must run before the brightness message is sent
			// on the next line.
			initFrame();
			// 设置屏幕亮度
			handler.sendEmptyMessage(23);
		}
	}

	/**
	 * The connect-state call here passes false, and onUserLeaveHint passes true, so the two
	 * bracket the time the user is on this screen.
	 */
	protected void onStart() {
		Logger.debug("LandscapeActivity", "LandScapeActivity -> onStart ->  ");
		

		showToastView();
		CommunicationService communicationservice = CommunicationService.getInstance();
		if (communicationservice != null) {
			communicationservice.adjustConnectState(false);
		}

		((HexinApplication) getApplication()).resetQuitWeituo();
		super.onStart();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes handleJumpIntent read the new extras instead of those
		// the activity was first started with.
		setIntent(intent);
		handleJumpIntent();
	}

	/**
	 * 处理浮窗口PUSH带过来的数据
	 * 
	 */
	private void handleJumpIntent() {
		// The URL and the stock info are checked independently, so one push can both open a URL
		// and request a stock page.
		if (getIntent() != null && getIntent().getExtras() != null) {
			String jumpurl = getIntent()
					.getStringExtra("floatwindow_jumpdata_url");
			if (!TextUtils.isEmpty(jumpurl)) {
				HexinUrlJumper.openClientUrl(jumpurl, "", 2804);
			}
			EQBasicStockInfo bstockinfo = (EQBasicStockInfo) getIntent()
					.getExtras().getSerializable(
							"floatwindow_jumpdata_stockinfo");
			if (bstockinfo != null) {

				// This is the same request shape onResume builds for a pending stock, marked as a
				// single stock before it is executed.
				StockActionRequest bactionRequest = new StockActionRequest(
						1,
						2354,
						(byte) 1, null);
				ActionParam bactionParam = new ActionParam(
						1, bstockinfo);
				bactionParam.markSingleStock();
				bactionRequest.setParam(bactionParam);
				MiddlewareProxy.executorAction(bactionRequest);
			}
		}
	}


	/**
	 * 此处是用来显示提示
	 */
	private void showToastView() {

		// Builds a bottom-anchored overlay window that cannot take focus or touches. Its y offset
		// is 50 dp, so a density of 2.0 gives 100 px above the bottom edge.
		final WindowManager mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

		mParams.gravity = Gravity.BOTTOM;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		mParams.y = (int) (dm.density * 50);
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		mParams.format = PixelFormat.TRANSPARENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View toastView = inflater.inflate(
				R.layout.view_toast, null);

		((TextView) toastView.findViewById(R.id.message)).setText("");
		((ImageView) toastView.findViewById(R.id.icon))
		.setVisibility(View.GONE);
		toastView.setBackgroundDrawable(null);


		// add window
		handler.post(new Runnable() {
			public void run() {
				try {
					mWindowManager.addView(toastView, mParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The view is added through the activity handler and removed one second later by a new
		// Handler on the calling thread. Both steps catch exceptions, so if adding fails the
		// removal failure is only logged.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					mWindowManager.removeView(toastView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}

	/**
	 * 初始化Activity的Frame,用于处理网络请求和两层或多层页面管理
	 */
	private void initFrame() {
		// A user-controlled orientation lets the sensor rotate the screen, which is how
		// onConfigurationChanged later sees portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		AppFrame appframe = (AppFrame) ManagerRegistry.getController();
		handler = new MessageHandler();
		frameManager = new FrameManager(this, handler, landscapeFrameId, stockCode);
		frameManager.setOnTabChangeListener(this);
		// Registering frameManager as a controller listener routes controller events into it.
		appframe.addListener(frameManager);
		EQBasicStockInfo bstockinfo = null;
		ActionParam bactionParam = null;
		

		// bactionParam stays null without a stock code, so setStockParam receives null in that
		// case.
		if (stockCode != null) {
			bstockinfo = new EQBasicStockInfo(stockName, stockCode, stockMarket);
			bactionParam = new ActionParam(1,
					bstockinfo);
		}
		// 传递从竖屏带来的股票信息
		frameManager.setStockParam(bactionParam);
	}

	private void setContentLayout(ViewGroup view) {
		setContentView(view);
		
	}

	/**
	 * 从行情横页跳转到竖屏对应页面
	 */
	public void changeToPortrait() {
		// Returns without finishing if either helper is missing or there is no current stock page,
		// so the activity stays in landscape.
		FrameIdHelper timemovemenuhelper = ManagerRegistry.getController().getFrameIdHelper();
		if (frameManager == null || timemovemenuhelper == null) {
			return;
		}
		StockPageController curturnPage = frameManager.getCurrentStockPage();
		if (curturnPage == null) {
			return;
		}
		int pageId = curturnPage.getId();
		int returnPageId = pageId;
		View view = curturnPage.getContainer();
		// A curve container reports its inner frame id, and that id replaces the page's own id for
		// the portrait lookup.
		if (view != null && (view instanceof LandScapeCurvePageContainer)) {
			pageId = ((LandScapeCurvePageContainer) view).getCurFrameid();
		}
		returnPageId = FrameIdHelper.getPortraitFrameId(pageId, 1);
		Logger.error("sendlog", "LandscapeActivity onChangeToPortrait landPageId="
				+ pageId + ",portraitPageId=" + returnPageId);
		// When the lookup yields 0 but the helper supports the landscape id itself, the same id is
		// reused for portrait.
		if (returnPageId == 0 && timemovemenuhelper.isSupportedFrame(pageId)) {
			returnPageId = pageId;
		}
		// A result of 0 means no portrait target, and nothing happens.
		if (returnPageId != 0) {
			// 从横屏切换到竖屏
			releaseCurrentPage();
			finishWithPortraitFrame(pageId, returnPageId, -1, -1);
		}
	}

	/**
	 * 退出横屏前保存当前横屏显示页面的数据
	 */
	public void releaseCurrentPage() {
		// Dismisses an open dialog tab and saves a stock page's component state before the
		// activity leaves landscape.
		if (frameManager != null) {
			AbstractTab tab = frameManager.getCurrentTab();
			if (tab instanceof DialogComponent) {
				((DialogComponent) tab).dismissDialog();
			}
			if (tab instanceof StockPageController) {
				((StockPageController) tab).saveComponentsState();
			}
		}
	}

	/**
	 * 从当前横屏界面返回到竖屏页面
	 * 
	 * @param landframeid
	 *            横屏页面ID值
	 * @param _frameid
	 *            竖屏页面ID
	 * @param config
	 * @param curSelectedIndex
	 */
	public void finishWithPortraitFrame(int landframeid, int _frameid,
			int config, int curSelectedIndex) {
		// Result code 1 carries "portraitFrameId". The page node for the landscape id is stored on
		// the application, so frameManager must still be non-null here.
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putInt("portraitFrameId", _frameid);
		HexinApplication hexinapp = (HexinApplication) getApplicationContext();
		hexinapp.setCurrentPageNode(frameManager.getPageNode(landframeid));
		intent.putExtras(bd);
		setResult(1, intent);
		finish();
	}

	protected void onDestroy() {
		if (handler != null) {
			// Pending messages and runnables are dropped first, such as a queued request. This
			// keeps them from touching frameManager after it is destroyed below.
			handler.removeCallbacksAndMessages(null);
			if (handler instanceof MessageHandler) {
				ProgressDialog dialog = ((MessageHandler) handler).progressDialog;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
		// Destroying and then nulling frameManager makes the null checks in changeToPortrait and
		// releaseCurrentPage return early afterwards.
		if (frameManager != null) {
			frameManager.destroy();
			frameManager = null;
		}

		// Clearing landLayout detaches the page container views it was holding.
		if (landLayout != null) {
			landLayout.removeAllViews();
		}
		super.onDestroy();
	}

	


	/**
	 * The current page title is logged on every change. Landscape needs no work, while portrait
	 * leaves through changeToPortrait.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UiManager uiManager = MiddlewareProxy.getUiManager();
		BehaviorLogger userBehaviorInstance = MiddlewareProxy
				.getUserBehaviorInstance();
		if (uiManager != null && uiManager.getCurrentPage() != null
				&& userBehaviorInstance != null) {
			userBehaviorInstance.logString(uiManager.getCurrentPage().getTitle());
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			changeToPortrait();
		}
	}

	/**
	 * Back is always consumed after frameManager handles it. Menu and search are only tracked and
	 * then passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandler = false;// 标识按键是否真正被consume
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatHelper.trackCode(4);
			frameManager.handleBackKey();
			isHandler = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			StatHelper.trackCode(5);
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			StatHelper.trackCode(3);
		}
		if (!isHandler) {
			isHandler = super.onKeyDown(keyCode, event);
		}
		return isHandler;
	}

	/**
	 * Clears the push dialog context, pauses the frames and stops real-time data; onResume sets
	 * the dialog context again.
	 */
	protected void onPause() {
		super.onPause();
		AppPushManager.getInstance().clearDialogContext();
		frameManager.pause();
		MiddlewareProxy.requestStopRealTimeData();
	}

	/**
	 * Repeats the initialization check from onCreate, because the controller can be uninitialized
	 * when the activity resumes.
	 */
	protected void onResume() {
		super.onResume();
		AppFrame appframe = (AppFrame) ManagerRegistry.getController();
		if (!appframe.isInitialized()) {
			gotoLogoActivity();
		} else {
			AppPushManager.getInstance().setDialogContext(this);
			Configuration conf = getResources().getConfiguration();
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// A pending stock takes priority over re-showing the current frame.
				EQBasicStockInfo basicstockzhu = RuntimeDataManager.getPendingStockInfo();
				if (basicstockzhu == null) {
					frameManager.showFrame((LandscapeFrameInfo) null);
				} else {
					StockActionRequest actionRequest = new StockActionRequest(
							1,
							2354,
							(byte) 1,
							null);
					ActionParam actionParam = new ActionParam(
							1, basicstockzhu);
					actionParam.markSingleStock();
					actionRequest.setParam(actionParam);
					MiddlewareProxy.executorAction(actionRequest);
					// The pending stock is cleared after its request is sent, so it is used only
					// once.
					RuntimeDataManager.setPendingStockInfo((EQBasicStockInfo) null);
				}
			} else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				changeToPortrait();
			}
		}
	}

	private void gotoLogoActivity() {

		Intent intent = new Intent(this, AndroidLogoActivity.class);

		// The activity finishes after starting the logo screen, so it does not stay on the back
		// stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		finish();
	}

	/**
	 * Schedules the quit on the application and sets the connect state to true when the user
	 * leaves the screen.
	 */
	protected void onUserLeaveHint() {

		((HexinApplication) getApplication()).scheduleQuitWeituo();
		Logger.debug("LandscapeActivity", "Hexin -> onUserLeaveHint==================");
		CommunicationService communicationservice = CommunicationService.getInstance();
		if (communicationservice != null) {
			communicationservice.adjustConnectState(true);
		}
		super.onUserLeaveHint();

	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The dialog context is cleared here as well as in onPause, so push dialogs are not attached
	 * to a saving activity.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppPushManager.getInstance().clearDialogContext();
		
	}

	/**
	 * 选择了menu之后的处理
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Always returns true, marking every menu item as handled after frameManager processes it.
		if (MiddlewareProxy.getUserBehaviorInstance() != null) {
			MiddlewareProxy.getUserBehaviorInstance().logPageEvent(item.getItemId());
		}
		frameManager.handleMenuItem(menuFrameId, item);
		return true;
	}

	@Override
	public void onTabSelected(final AbstractTab abTab) {
		// Any tab passed here is cast to DialogComponent. Posting the show defers it until the
		// current callback has returned.
		handler.post(new Runnable() {
			public void run() {
				DialogComponent dialogcomponent = (DialogComponent) abTab;
				dialogcomponent.getDialog().show();
			}
		});
	}

	@Override
	public void onTabStateChanged(AbstractTab abTab, int changeType) {
		// changeType is not used; any non-null tab has its container placed in landLayout, and
		// landLayout becomes the content view again.
		if (abTab != null) {
			setPageView(abTab);
			setContentView(landLayout);
		}
	}

	private void setPageView(AbstractTab abTab) {
		View content = abTab.getContainer();
		if (content != null && landLayout != null) {
			// Removing views first keeps only one page container in landLayout at a time; a tab
			// with no container leaves the layout unchanged.
			landLayout.removeAllViews();
			landLayout.addView(content, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	// 定义handler类
	class MessageHandler extends Handler {
		// 定义进度对话框
		public ProgressDialog progressDialog = null;

		/**
		 * Constructed in initFrame during onCreate, so it is bound to the main thread's looper.
		 */
		private MessageHandler() {
		}

		/**
		 * Message codes set the UI: 1 and 16 set content views, 2 shows a toast, 11 sets
		 * orientation, 13, 14 and 15 manage the progress dialog, 5 and 6 show dialogs, 8 forwards
		 * a request and 23 sets brightness.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 更新界面
				ViewGroup viewgroup = (ViewGroup) msg.obj;
				// Unlike code 16, this code also gives focus to the new content view.
				setContentLayout(viewgroup);
				viewgroup.requestFocus();
				break;
			
			case 11:
				// 设置屏幕方向
				Bundle bundle1 = msg.getData();
				// getInt yields 0 if the key is missing, which is passed to
				// setRequestedOrientation unchanged.
				int orientation = bundle1.getInt("screenOrientation");
				setRequestedOrientation(orientation);
				break;
			case 2:
				// 显示提示
				Bundle bundle = (Bundle) msg.obj;
				// A null or empty body shows no toast.
				String toastBody = bundle.getString("toastBody");
				if (toastBody != null && !toastBody.equals("")) {
					ToastUtil.showToast(LandscapeActivity.this, toastBody,
							4000, 0);
				}
				break;
			case 13:
				// 显示 进度对话框
				DialogInterface.OnCancelListener onCancelListener = null;
				// A new dialog is created only when none is showing, so repeated requests do not
				// stack dialogs. It is indeterminate and cancelable.
				if (progressDialog == null || !progressDialog.isShowing()) {
					onCancelListener = (DialogInterface.OnCancelListener) msg.obj;
					Bundle data = msg.getData();
					msg.getData();
					String dialogBody = data
							.getString("progressDialigBody");
					String dialogTitle = data
							.getString("progressDialigTitle");
					progressDialog = ProgressDialog.show(
							LandscapeActivity.this, dialogTitle, dialogBody,
							true, true);
				}
				// The listener is set only on the call that created the dialog. On later calls
				// onCancelListener is still null, so the shown dialog keeps its listener.
				if (onCancelListener != null) {
					progressDialog.setOnCancelListener(onCancelListener);
				}
				break;
			case 14:
				// 关闭已经打开的进度对话框
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 15:
				// 取消进度对话框
				if (progressDialog != null && progressDialog.isShowing()) {
					// Unlike the dismiss in code 14, cancel also triggers the cancel listener
					// attached in code 13.
					progressDialog.cancel();
				}
				break;
			case 16:
				// 更新全屏界面
				viewgroup = (ViewGroup) msg.obj;
				setContentView(viewgroup);
				break;
			// 发送Action请求
			case 8:
				// Requests are forwarded to frameManager on the main thread; onDestroy drops
				// queued ones before frameManager is destroyed.
				ActionRequest request = (ActionRequest) msg.obj;
				frameManager.handleRequest(request);
				break;
			case 5:
				// 显示对话框
				int id = (Integer) msg.obj;
				showDialog(id);
				break;
			case 6:
				((Dialog) msg.obj).show();
				break;
			case 23:
				// 设置屏幕亮度
				SharedPreferences pref = getSharedPreferences("electric_setting.dat", MODE_PRIVATE);
				if (pref != null) {
					// The default of -1 marks no saved value, and the window brightness is then
					// left unchanged.
					int brightnessValue = pref.getInt("brighten", -1);
					if (brightnessValue != -1) {
						Window window = getWindow();
						android.view.WindowManager.LayoutParams params = window.getAttributes();
						// The stored value is on a 0 to 255 scale; for example 128 becomes 128 /
						// 255 ≈ 0.502 of full brightness.
						params.screenBrightness = ((float) brightnessValue) / 255F;
						window.setAttributes(params);
					}
				}
				break;
			default:
				break;
			}

		}
	}

	

}
