/*
 * Runs the login and registration flow as a stack of inflated page views inside one activity, with
 * no activity switch between pages. Pages and callers ask for navigation through
 * sendShowPageMessage or showPage, which post to handler. The handler inflates the layout,
 * backgrounds the old top, then pushes and shows the new view. goBack, popAndShowPage and
 * clearToRootPage pop views and notify them. finishLogin drains the stack, sets it to null,
 * rebinds the communication service to the current activity and finishes with result code 2. The
 * lifecycle callbacks keep the runtime data manager's showing flag and the push dialog context in
 * step with visibility.
 */
package com.evtanix.plat.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.evtanix.android.component.BaseLoginAndRegister;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Stack;

import unnamed.AuthInfo;
import unnamed.BehaviorLogger;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.ImagePicker;
import unnamed.LoadingDialog;
import unnamed.LoginManager;
import unnamed.Logger;
import unnamed.PageComponent;
import unnamed.AppPushManager;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.StatHelper;
import unnamed.ToastUtil;

public class LoginAndRegisterActivity extends TranStatusParentActivity {
	/**
	 * The top of the stack is the page currently set as the content view. finishLogin sets it to
	 * null, and every stack operation here checks for null, so messages that arrive later never
	 * push onto a finished flow.
	 */
	private Stack<View> viewStack;	//模拟页面的栈结构，这里没有具体intent的跳转，无法对应的页面为栈
	private LayoutInflater inflater;
	/**
	 * Read from the "animation" intent extra in onCreate, defaulting to true; when false,
	 * finishLogin skips the slide-out transition.
	 */
	private boolean animationEnabled = true;

	/**
	 * True between onStop and the next onStart.
	 */
	private boolean stopped = false;

	/**
	 * Each message 3 creates a new dialog and overwrites this reference, so message 4 dismisses
	 * only the most recently created one.
	 */
	private LoadingDialog loadingDialog = null;

	/**********************************************************************主要UI相关操作************************************************************/
	@Override
	protected void onStart() {
		Logger.debug("AM_LOGIN", "LoginAndRegisterActivity LoginAndRegister -> onStart ->  ");
		// Passes false to adjustConnectState and resets the quit that onUserLeaveHint scheduled,
		// undoing what that method does when the user leaves.
		CommunicationService connService = CommunicationService.getInstance();
		if(connService!=null)
			connService.adjustConnectState(false);
		((HexinApplication)getApplicationContext()).resetQuitWeituo();
		super.onStart();
		// Sets the showing flag again on restart, because onStop cleared it.
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if(runtimeDataManager!=null){
			runtimeDataManager.setLoginActivityShowing(true);
		}
		stopped = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This activity is the push dialog context only while it is resumed; onPause drops it.
		MiddlewareProxy.changeStatusBackgroud(this, false);
		if(AppPushManager.getInstance()!=null){
    		AppPushManager.getInstance().setDialogContext(LoginAndRegisterActivity.this);
    	}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the dialog context that onResume set.
		if(AppPushManager.getInstance()!=null){
			AppPushManager.getInstance().clearDialogContext();
    	}
	}

	@Override
	protected void onStop() {
		super.onStop();
		RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
		if(runtimeDataManager!=null){
			// Clears the showing flag that onCreate and onStart set.
			runtimeDataManager.setLoginActivityShowing(false);
		}
		stopped = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
		    // requestWindowFeature must come before any setContentView, and that happens later in
		    // the handler, so this order is required.
		    if(Build.VERSION.SDK_INT < 14) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
			viewStack = new Stack<View>();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(CommunicationService.getInstance() != null){
				CommunicationService.getInstance().bindActivity(this);
			}
			RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
			if(runtimeDataManager!=null){
				runtimeDataManager.setLoginActivityShowing(true);
			}
			animationEnabled = this.getIntent().getBooleanExtra("animation", true);
			String msgInfo = this.getIntent().getStringExtra("relogin_notice");
			// An optional relogin notice is shown as a toast before the first page appears.
			if (msgInfo != null && msgInfo.length() > 0) {
				ToastUtil.showToast(this, msgInfo, 2000, 3);
			}
			String directStartWeixinParams =  this.getIntent().getStringExtra("param");
			// Chooses the first page. The "directStartWeixin" param opens page_login with that
			// string injected. Otherwise gotopagekey 3 opens the register/find-password browser
			// page with the key. Otherwise a saved AuthInfo opens the quick-login page with it,
			// and without one the plain login page opens. Every branch goes through the handler,
			// so the page shows after onCreate returns.
			if("directStartWeixin".equals(directStartWeixinParams)){ //直接进入微信登录
                sendShowPageMessage(R.layout.page_login,  "directStartWeixin", 0);
            }else {
                int pageKey = this.getIntent().getIntExtra("gotopagekey", 0);
                if(pageKey == 3) {
                    sendShowPageMessage(R.layout.page_register_findpwd_browser, Integer.valueOf(pageKey), 0);
                }else {
                    AuthInfo aui = LoginManager.getInstance().getLoginAuth();
                    if(aui != null) {
                        sendShowPageMessage(R.layout.page_login_quick, aui, 0);
                    }
                    else {
                        showPage(R.layout.page_login, 0);
                    }
                }
            }
		} catch(NullPointerException exception){
			// A NullPointerException during setup is logged and swallowed, so the activity stays
			// open even if no page was queued.
			Logger.debug("LoginAndRegisterActivity",""+exception.toString());
		}
	}

    //Handler和页面切换，统一以栈的形式进行转换。子页面如果要跳转，需要通过根activity的handler消息进行跳转
    public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// msg.what selects the action: 0 shows a page (arg1 layout, obj injected value), 1
			// shows a notice dialog with obj as its text, 3 opens the loading dialog and 4 closes
			// it; any other value is ignored.
			switch(msg.what){
			case 0:
				Object obj = msg.obj;
				int layout = msg.arg1;
				// Inflated without a parent. A PageComponent root receives a non-null obj wrapped
				// in RuntimeParam type 26 before it is shown.
				View view = inflater.inflate(layout, null);
				if(obj != null && view instanceof PageComponent){
					((PageComponent) view).parseRuntimeParam(new RuntimeParam(26, obj));
				}
				if(viewStack != null){
					if(viewStack.size() > 0) {
						// The covered page is only backgrounded, not removed, so goBack can show
						// it again without inflating it.
						View oldView = viewStack.peek();
						dispatchBackground(oldView);
					}
					// Pushing before setContentView and dispatchForeground keeps the stack top
					// equal to the visible page.
					viewStack.push(view);
					setContentView(view);
					dispatchForeground(view);
				}else{
					//在finishLogin方法中viewStack被赋值为null，以下方法应过滤multipage activity的通信
					finishLogin(false);
				}
				break;
			case 1:
				//showNoticeDialog
				final String notice = (String) msg.obj;
				final Dialog dialog = DialogFactory.createPromptDialog((Context) LoginAndRegisterActivity.this,
						getResources().getString(R.string.revise_notice), (CharSequence) notice, getResources().getString(R.string.button_ok));
				View btn2 = dialog.findViewById(R.id.ok_btn);
				btn2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// The stat pair is recorded on any dismissal, not only on the OK button.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						StatHelper.trackPair(2054, 0);
					}
				});
				dialog.show();
				break;
			case 3:
				String loading = getResources().getString(R.string.pull_to_refresh_refreshing_label);
				loadingDialog = new LoadingDialog(LoginAndRegisterActivity.this);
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
    	// Follows only child 0 of each ViewGroup, so a PageComponent at a later child index is not
    	// notified.
    	if(view instanceof PageComponent) {
			((PageComponent) view).onForeground();
		} else if(view instanceof ViewGroup) {
	    	View firstChild = ((ViewGroup) view).getChildAt(0);
	    	if(firstChild != null){
	    		dispatchForeground(firstChild);
	    	}
	    }
    }

    private void dispatchBackground(View view){
    	// Uses the same first-child descent as dispatchForeground, but also stops at a
    	// ComponentContainer. It backgrounds without removing.
    	if(view instanceof PageComponent) {
			((PageComponent) view).onBackground();
		}else if(view instanceof ComponentContainer) {
			((ComponentContainer) view).onComponentContainerBackground();
		} else if(view instanceof ViewGroup) {
	    	View firstChild = ((ViewGroup) view).getChildAt(0);
	    	if(firstChild != null){
	    		dispatchBackground(firstChild);
	    	}
	    }
    }

    /*********************************************************************页面切换公用函数*******************************************************************/

    //弹出栈顶元素并显示新的页面
    public void popAndShowPage(final int layout, int messageType){
    	// The old top is popped and removed now, but the new page arrives later through the
    	// handler. Until then the removed view stays on screen, and the page below gets
    	// dispatchBackground when the new one is pushed.
    	hideKeyboard();

    	if(viewStack != null && viewStack.size()>0){
    		findComponentAndRemove(viewStack.pop());

        }
        showPage(layout, messageType);
    }

    //显示新的页面
    public void showPage(int layout, int messageType){
    	// messageType becomes msg.what, so only 0 makes the handler inflate and show the layout.
    	sendShowPageMessage(layout, null, messageType);
    }

    //隐藏键盘
    public void hideKeyboard(){

    	View v = this.getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the focused view's window token; with no focused view, nothing is hidden.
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
	    // Hides the keyboard now, while the old page still holds focus, because the content is
	    // replaced later on the handler's looper.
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

		// Re-shows the existing view below without inflating it again. For example, with [login,
		// register], back removes register and shows login; back again removes login, empties the
		// stack and ends the flow through finishLogin(false).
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
				 finishLogin(false);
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
		Logger.debug("LoginAndRegisterActivity", "LoginAndRegisterActivity -> onUserLeaveHint==================");
		CommunicationService connService = CommunicationService.getInstance();
		if(connService!=null){
			connService.adjustConnectState(true);
		}
		super.onUserLeaveHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Logs back, menu and search presses when a behavior logger exists. It consumes only BACK,
		// routing it to goBack so that back walks the page stack; other keys go to the superclass.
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

	public void finishLogin(boolean isAuthSuccess){
		hideKeyboard();
		// Only views that are themselves PageComponent get onBackground and onRemove here; wrapper
		// ViewGroups and ComponentContainers are popped without calls.
		if(viewStack!=null){
			while(viewStack.size()>0){
				View view = viewStack.pop();
				if(view instanceof PageComponent){
					((PageComponent)view).onBackground();
					((PageComponent)view).onRemove();
				}
			}
		}
		// After this, a late show-page message in the handler calls finishLogin again instead of
		// pushing.
		viewStack = null;
		if(CommunicationService.getInstance()!=null){
			Activity activity = null;
			// Hands the communication service back to the activity that the UI manager reports as
			// current, if any.
			if(MiddlewareProxy.getUiManager()!=null){
				activity = MiddlewareProxy.getUiManager().getCurrentActivity();
			}
			if(activity!=null){
				CommunicationService.getInstance().bindActivity(activity);
			}
		}
		Intent returnIntent = new Intent();
		// The caller reads "is_auth_success" from the result with code 2.
		returnIntent.putExtra("is_auth_success", isAuthSuccess);
        setResult(2, returnIntent);
		finish();
		// overridePendingTransition has to follow finish() to affect this exit; the local class
		// only wraps that call.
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
		// Posts message 1, so the dialog is built on the handler's looper; the method always
		// returns true.
		Message message = handler.obtainMessage();
		message.obj = msg;
		message.what = 1;
		handler.sendMessage(message);
		return true;
	}

	/**
	 * Builds and shows the dialog at once on the calling thread; dismissal records the stat pair
	 * with 1 rather than the 0 used by the notice dialog.
	 */
	public void showMessageDialog(final int titleId, final int msgId){
		final Dialog dialog = DialogFactory.createPromptDialog((Context) LoginAndRegisterActivity.this,
			getResources().getString(titleId), (CharSequence) getResources().getString(msgId), getResources().getString( R.string.button_ok));
		View btn2 = dialog.findViewById(R.id.ok_btn);
		btn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				StatHelper.trackPair(2054, 1);
			}
		});
		dialog.show();
	}

	/**
	 * 清除除最后一个页面外的所有页面
	 */
	public void clearToRootPage(){
		// For example, [login, register, verify] becomes [login]. verify and register are popped
		// with onBackground and onRemove if they are PageComponents, then login is set as content
		// and foregrounded again.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.info("AM_LOGIN", "LoginAndRegisterActivity onActivityResult requestCode="+requestCode+",resultCode="+resultCode);
		// Request 920 goes to the top page when it is a BaseLoginAndRegister and stops there.
		// Request 3 goes to the ImagePicker singleton and succeeds only with RESULT_OK and
		// non-null data. Every other result, and a 920 with no such top page, ends in
		// clearToRootPage.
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
			if(resultCode == Activity.RESULT_OK && data!=null) {
				ImagePicker.getInstance().deliverResult(data, this);
			}else {
				ImagePicker.getInstance().notifyFailure();
			}
			return ;
		}
		clearToRootPage();
	}
}
