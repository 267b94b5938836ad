/*
 * Shows a first-login screen as a stack of inflated page views inside one activity; onCreate picks
 * an animated or non-animated layout by platform level. Navigation requests go through
 * sendShowPageMessage, which posts to handler, and the handler inflates, pushes and shows each
 * page. goBack and clearToRootPage pop views and notify them. finishPages drains the stack, sets
 * it to null, rebinds the communication service to the current activity and finishes with result
 * code 2. Each onResume also records a statistics entry for this entry point.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.evtanix.android.component.BaseLoginAndRegister;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Stack;

import unnamed.BehaviorLogger;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.ImagePicker;
import unnamed.LoadingDialog;
import unnamed.Logger;
import unnamed.PageComponent;
import unnamed.AppPushManager;
import unnamed.RuntimeParam;
import unnamed.StatHelper;

public class LoginOneKeyActivity extends Activity {

	/**
	 * finishPages sets this to null, and every stack operation here checks for null first.
	 */
	private Stack<View> viewStack;	//模拟页面的栈结构，这里没有具体intent的跳转，无法对应的页面为栈
	private LayoutInflater inflater;
	/**
	 * Read from the "animation" intent extra, defaulting to true; when false, finishPages skips
	 * the slide-out transition.
	 */
	private boolean animationEnabled = true;
	/**
	 * Replaced on each message 3, so message 4 dismisses only the latest dialog.
	 */
	private LoadingDialog loadingDialog = null;

	/**********************************************************************主要UI相关操作************************************************************/
	@Override
	protected void onStart() {
		Logger.debug("AM_LOGIN", "LoginOnKeyActivity LoginAndRegister -> onStart ->  ");
		// Passes false to adjustConnectState and resets the quit that onUserLeaveHint scheduled.
		CommunicationService connService = CommunicationService.getInstance();
		if(connService!=null)
			connService.adjustConnectState(false);
		((HexinApplication)getApplicationContext()).resetQuitWeituo();
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MiddlewareProxy.changeStatusBackgroud(this, false);
		if(AppPushManager.getInstance()!=null){
    		AppPushManager.getInstance().setDialogContext(LoginOneKeyActivity.this);
    	}
        // Runs on every resume, so coming back to this screen records the entry again.
        recordLoginEntry("login_kaiping", null);
        StatHelper.recordStockFlagged("login_kaiping", null, false);
	}

    private void recordLoginEntry(String str, EQBasicStockInfo eqBasicStockInfo) {
        // Reuses the last runtime model or a new one. It sets the object to "gj_" plus str only if
        // none is set and str is non-empty; for example, "login_kaiping" gives "gj_login_kaiping".
        // It then sets the stock code or null, passes the model to removeRuntimeInfo and sets the
        // stored runtime to null.
        CbasJumpPageModel cbasJumpPageModel = StatHelper.getLastRuntime();
        if (cbasJumpPageModel == null) {
            cbasJumpPageModel = new CbasJumpPageModel();
        }
        if (cbasJumpPageModel.getCbasObj() == null && !TextUtils.isEmpty(str)) {
            cbasJumpPageModel.setCbasObj("gj_" + str);
        }
        cbasJumpPageModel.setStockCode(eqBasicStockInfo != null ? eqBasicStockInfo.stockCode : null);
        StatHelper.removeRuntimeInfo(cbasJumpPageModel);
        StatHelper.setRuntime((CbasJumpPageModel) null);
    }

	@Override
	protected void onPause() {
		super.onPause();
		if(AppPushManager.getInstance()!=null){
			AppPushManager.getInstance().clearDialogContext();
    	}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides the keyboard after teardown; this does nothing when no view has focus.
		hideKeyboard();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// requestWindowFeature must precede setContentView, which the handler calls later.
			if(Build.VERSION.SDK_INT < 14) {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			}

			viewStack = new Stack<View>();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (CommunicationService.getInstance() != null) {
				CommunicationService.getInstance().bindActivity(this);
			}
			animationEnabled = this.getIntent().getBooleanExtra("animation", true);
			// HONEYCOMB and later get the animated first-login layout. Both pages arrive through
			// the handler after onCreate returns.
			if(isAnimationSupported()){
				sendShowPageMessage(R.layout.page_first_login, null, 0);
			}else{
				sendShowPageMessage(R.layout.page_first_login_noanimation, null, 0);
			}
		} catch (NullPointerException exception) {
			// A NullPointerException during setup is logged and swallowed, so the activity can
			// stay open with no page.
			Logger.debug("LoginOnKeyActivity",""+exception.toString());
		}
	}

	/**
	 * 是否支持动画
	 */
	public boolean isAnimationSupported() {
		// Only onCreate consults this here, to choose the first-login layout.
		int versionCode = Build.VERSION.SDK_INT;
		if(versionCode >= Build.VERSION_CODES.HONEYCOMB ) {//3.0以上含3.0
			return true;
		}
		return false;
	}

	//Handler和页面切换，统一以栈的形式进行转换。子页面如果要跳转，需要通过根activity的handler消息进行跳转
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// what 0 shows a page (arg1 layout, obj injected value), 1 shows a notice dialog, 3
			// opens the loading dialog, 4 closes it; others are ignored.
			switch(msg.what){
				case 0:
					Object obj = msg.obj;
					int layout = msg.arg1;
					View view = inflater.inflate(layout, null);
					if(obj != null && view instanceof PageComponent){
						((PageComponent) view).parseRuntimeParam(new RuntimeParam(26, obj));
					}
					// The page being covered receives no call; only the new top gets
					// dispatchForeground.
					if(viewStack != null){
						viewStack.push(view);
						setContentView(view);
						dispatchForeground(view);
					}else{
						//在finishPages方法中viewStack被赋值为null，以下方法应过滤multipage activity的通信
						finishPages();
					}
					break;
				case 1:
					//showNoticeDialog
					final String notice = (String) msg.obj;
					final Dialog dialog = DialogFactory.createPromptDialog((Context) LoginOneKeyActivity.this,
							getResources().getString(R.string.revise_notice), (CharSequence) notice, getResources().getString(R.string.button_ok));
					View btn2 = dialog.findViewById(R.id.ok_btn);
					btn2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// A message can arrive after finishPages has called finish(), so a finishing
					// activity shows no dialog.
					if (!isFinishing()) {
						dialog.show();
					}
					break;
				case 3:
					String loading = getResources().getString(R.string.pull_to_refresh_refreshing_label);
					loadingDialog = new LoadingDialog(LoginOneKeyActivity.this);
					loadingDialog.setLoadingText(loading);
					loadingDialog.setCancelable(true);
					loadingDialog.show();
					break;
				case 4:
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	private void dispatchForeground(View view){
		// Follows only child 0 of each ViewGroup until it reaches a PageComponent.
		if(view instanceof PageComponent) {
			((PageComponent) view).onForeground();
		} else if(view instanceof ViewGroup) {
			View firstChild = ((ViewGroup) view).getChildAt(0);
			if(firstChild != null){
				dispatchForeground(firstChild);
			}
		}
	}



	/*********************************************************************页面切换公用函数*******************************************************************/

	//显示新的页面
	public void showPage(int layout, int messageType){
		// messageType becomes msg.what, so only 0 inflates and shows the layout.
		sendShowPageMessage(layout, null, messageType);
	}

	//隐藏键盘
	public void hideKeyboard(){

		View v = this.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Needs a focused view for its window token; otherwise nothing happens.
		if(imm != null && v != null) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * 发送handler消息，显示新的页面。
	 * @param layout  页面布局
	 * @param obj  注入的对象
	 * @param messageType  消息类型
	 */
	public void sendShowPageMessage(int layout, Object obj, int messageType){
		// Hides the keyboard now, while the old page still has focus, because the content changes
		// later on the handler's looper.
		hideKeyboard();

		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.arg1 = layout;
		msg.what = messageType;
		handler.sendMessage(msg);

	}

	/**
	 * 返回到上一个页面
	 */
	public void goBack(){
		hideKeyboard();

		// For example, with [first, next], back removes next and re-shows first; back again
		// empties the stack and closes through finishPages.
		if(viewStack!=null){
			if(viewStack.size() > 0) {
				findComponentAndRemove(viewStack.pop());
			}
			if(viewStack.size() > 0){
				View top = viewStack.peek();
				if(top != null){
					setContentView(top);
					dispatchForeground(top);
				}
			}else{
				finishPages();
			}
		}
	}

	/**
	 * 通知view（page或者containerView）退到后台并移除；
	 * 其他ViewGroup则沿第一个子view继续查找
	 */
	public void findComponentAndRemove(View view){
		if(view instanceof PageComponent){
			((PageComponent)view).onBackground();
			((PageComponent)view).onRemove();
		}else if(view instanceof ComponentContainer){
			((ComponentContainer)view).onComponentContainerBackground();
			((ComponentContainer)view).onComponentContainerRemove();
		}else if(view instanceof ViewGroup){
			// An empty ViewGroup ends the search without any call.
			if(((ViewGroup) view).getChildCount()>0){

				View childView = ((ViewGroup) view).getChildAt(0);
				findComponentAndRemove(childView);
			}
		}
	}

	/**
	 * Reverses onStart: schedules the application's quit and passes true to adjustConnectState.
	 */
	@Override
	protected void onUserLeaveHint() {
		((HexinApplication)getApplicationContext()).scheduleQuitWeituo();
		Logger.debug("LoginOnKeyActivity", "LoginAndRegisterActivity -> onUserLeaveHint==================");
		CommunicationService connService = CommunicationService.getInstance();
		if(connService!=null){
			connService.adjustConnectState(true);
		}
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs back, menu and search presses when a logger exists. It consumes only BACK, routing
		// it to goBack; other keys go to the superclass.
		boolean isInvoke = false;
		BehaviorLogger qsBehaviorInstance = MiddlewareProxy.getUserBehaviorInstance();
		if (qsBehaviorInstance != null) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					qsBehaviorInstance.logEvent(1, "2054");
					break;
				case KeyEvent.KEYCODE_MENU:
					qsBehaviorInstance.logEvent(2, "2054");
					break;
				case KeyEvent.KEYCODE_SEARCH:
					qsBehaviorInstance.logEvent(0, "2054");
					break;
				default:
					break;
			}
		}

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				goBack();
				isInvoke = true;
				break;
		}
		if (!isInvoke) {
			return super.onKeyDown(keyCode, event);
		}else {
			return isInvoke;
		}
	}

	//关闭当前activity
	public void finishPages(){
		hideKeyboard();
		// Only views that are themselves PageComponent get onBackground and onRemove while the
		// stack is drained.
		if(viewStack!=null){
			while(viewStack.size()>0){
				View view = viewStack.pop();
				if(view instanceof PageComponent){
					((PageComponent)view).onBackground();
					((PageComponent)view).onRemove();
				}
			}
		}
		// After this, a late show-page message calls finishPages instead of pushing.
		viewStack = null;
		if(CommunicationService.getInstance()!=null){
			Activity activity = null;
			if(MiddlewareProxy.getUiManager()!=null){
				activity = MiddlewareProxy.getUiManager().getCurrentActivity();
			}
			if(activity!=null){
				CommunicationService.getInstance().bindActivity(activity);
			}
		}
		// Result code 2 is set with no data intent.
		setResult(2);
		finish();
		// overridePendingTransition must follow finish() to affect this exit.
		if(animationEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)) {
			class dummy {
				public void overrideTransition(Activity ctxt, int entryanim, int exitanim) {
					ctxt.overridePendingTransition(entryanim, exitanim);
				}
			}
			dummy d = new dummy();
			d.overrideTransition(this, 0, R.anim.slide_out_down);
		}
	}

	/**
	 * 显示notice对话框
	 */
	public boolean showNoticeDialog(String msg){
		// Posts message 1 so the dialog is built on the handler's looper; the method always
		// returns true.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = 1;
		handler.sendMessage(message);
		return true;
	}

	public void showMessageDialog(final int titleId, final int msgId){
		// Built and shown at once on the calling thread, not through the handler.
		final Dialog dialog = DialogFactory.createPromptDialog((Context) LoginOneKeyActivity.this,
				getResources().getString(titleId), (CharSequence) getResources().getString(msgId), getResources().getString( R.string.button_ok));
		View btn2 = dialog.findViewById(R.id.ok_btn);
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 清除除最后一个页面外的所有页面
	 */
	public void clearToRootPage(){
		// For example, [first, a, b] becomes [first]: b and a are popped with onBackground and
		// onRemove if they are PageComponents, then first is shown and foregrounded again.
		if(viewStack!= null){
			//没有页面时直接返回
			if(viewStack.size()==0) {
				return ;
			} else {
				while(viewStack.size()>1){
					View view = viewStack.pop();
					if(view instanceof PageComponent){
						((PageComponent)view).onBackground();
						((PageComponent)view).onRemove();
					}
				}

				if(viewStack.size()==1) {
					View top = viewStack.peek();
					setContentView(top);
					dispatchForeground(top);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("AM_LOGIN", "LoginOnKeyActivity onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
        // For request 920, the result goes to the top page only when it is a BaseLoginAndRegister.
        // Otherwise control falls through to clearToRootPage.
        if(920 == requestCode){
        	if(viewStack != null && viewStack.size()>0) {
        		View topPage = viewStack.peek();
				if(topPage instanceof BaseLoginAndRegister){
					((BaseLoginAndRegister)topPage).onActivityResult(requestCode, resultCode,
							data);
					return ;
				}
        	}
        } else if(requestCode == 3) {
			// RESULT_OK with data delivers to the ImagePicker singleton; anything else reports
			// failure. Either way the page stack is left unchanged.
			if(resultCode == Activity.RESULT_OK && data!=null) {
				ImagePicker.getInstance().deliverResult(data, this);
			}else{
				ImagePicker.getInstance().notifyFailure();
			}
			return ;
		}

		clearToRootPage();
    }

}
