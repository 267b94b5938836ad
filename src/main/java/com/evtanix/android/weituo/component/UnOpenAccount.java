/*
 * Shows a prompt screen and, each time it comes to the foreground, decides whether to dispatch a
 * middleware action by itself. It does this through checkAccountState, a stored-account check and
 * a per-user login counter. The button and skip clicks lead to either the temporary-user action or
 * one of two other actions. Every method that dispatches action 11601 or the temporary-user action
 * sets actionPending. The foreground callback clears that flag, and the background callback reads
 * it to decide whether runtime data is cleared. The view also registers itself as the user-info
 * listener while in the foreground, and that listener callback can trigger the same check.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.ActionWithFlag;
import unnamed.CbasJumpPageModel;
import unnamed.ComponentContainer;
import unnamed.AccountManager;
import unnamed.RuntimeDataManager;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.StringResourceManager;
import unnamed.TitleStruct;
import unnamed.UserInfo;
import unnamed.VersionControlConfig;

public class UnOpenAccount
  extends RelativeLayout
  implements ComponentContainer, UserInfo.Listener, View.OnClickListener
{
  private Button openAccountButton;
  private TextView skipView;
  private final String TAG = "UnOpenAccount";
  /**
   * Set by gotoLoginPage and gotoTempLogin and cleared on every foreground; while true, going to
   * the background leaves runtime data and the runtime flag untouched.
   */
  private boolean actionPending = false;
  /**
   * Incremented only while the trade switch is on and never reset here, so a temporary user gets
   * the automatic temp-login action on the first such foreground only.
   */
  private int foregroundCount = 0;
  
  public UnOpenAccount(Context paramContext)
  {
    super(paramContext);
  }
  
  public UnOpenAccount(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  /**
   * Returns false for missing or valid user info, true as soon as one stored account exists, and
   * otherwise true only if this user id has a stored login count of at least one; with no
   * accounts, id "u1" and count 0 the result is false.
   */
  private boolean needAutoOpenAccount()
  {
    UserInfo userInfo = MiddlewareProxy.getUserInfo();
    if (userInfo == null || userInfo.isValid()) {
      return false;
    }
    if (AccountManager.getInstance().getAccounts().size() >= 1) {
      return true;
    }
    if (TextUtils.isEmpty(userInfo.getUserId())) {
      return false;
    }
    // only after this account has logged in at least once
    return SharedPrefs.getInt("trade", "trade_account_login_count_" + userInfo.getUserId(), 0) >= 1;
  }
  
  /**
   * The flag is set before dispatching so the background callback that follows keeps the runtime
   * data.
   */
  private void gotoLoginPage()
  {
    this.actionPending = true;
    MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
  }
  
  private void gotoTempLogin()
  {
    this.actionPending = true;
    MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
  }
  
  /**
   * Temporary users never reach the stat or the browser page; they get the temp-login action
   * instead.
   */
  private void handleOpenAccountClick()
  {
    if (MiddlewareProxy.isUserInfoTemp())
    {
      gotoTempLogin();
      return;
    }
    reportOpenAccountStat();
    openAccountPage();
  }
  
  private void handleSkipClick()
  {
    if (MiddlewareProxy.isUserInfoTemp())
    {
      gotoTempLogin();
      return;
    }
    gotoLoginPage();
  }
  
  /**
   * Runs from onFinishInflate, so both views already exist in the inflated layout when they are
   * looked up.
   */
  private void initViews()
  {
    setBackgroundColor(getContext().getResources().getColor(R.color.guijinshu_global_bg));
    this.openAccountButton = ((Button)findViewById(R.id.openAccountBtn));
    this.openAccountButton.setOnClickListener(this);
    this.skipView = ((TextView)findViewById(R.id.skip));
    this.skipView.setOnClickListener(this);
  }
  
  /**
   * Wraps a browser entity (title, URL, "no") as parameter 19 of a flagged request for action
   * 2804.
   */
  private void openAccountPage()
  {
    String title = getContext().getResources().getString(R.string.gcxweb_title_kaihu);
    String url = StringResourceManager.getString(R.string.sjs_openaccount);
    ActionRequest localActionRequest = new ActionRequest(1, 2804);
    localActionRequest.setParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(title, url, "no")));
    localActionRequest.setFlagged(true);
    MiddlewareProxy.executorAction(localActionRequest);
  }
  
  /**
   * Skipped when an action was just dispatched from this screen, so the next page still sees the
   * data.
   */
  private void releaseRuntimeData()
  {
    if (!this.actionPending) {
      RuntimeDataManager.clear(false, false);
    }
  }
  
  private void reportOpenAccountStat()
  {
    StatHelper.recordPageFlagged("kaihu", new CbasJumpPageModel("2804"), true);
  }
  
  private void requestAccountInfo()
  {
    MiddlewareProxy.executorAction(new ActionRequest(1, 11603));
  }
  
  private void resetRuntimeDataManager()
  {
    if (!this.actionPending)
    {
      RuntimeDataManager localRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
      if (localRuntimeDataManager != null) {
        localRuntimeDataManager.setRuntimeFlag(false);
      }
    }
  }
  
  @Override
  public boolean getBottomVisiable()
  {
    return true;
  }
  
  @Override
  public TitleStruct getTitleStruct()
  {
    TitleStruct localTitleStruct = new TitleStruct();
    localTitleStruct.setTitleVisible(false);
    return localTitleStruct;
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    initViews();
  }
  
  @Override
  public boolean onMenuItemSelected(MenuItem paramMenuItem)
  {
    return false;
  }
  
  /**
   * Clicks from any other view are ignored.
   */
  @Override
  public void onClick(View paramView)
  {
    if (paramView == this.openAccountButton)
    {
      handleOpenAccountClick();
      return;
    }
    if (paramView == this.skipView)
    {
      handleSkipClick();
      return;
    }
  }
  
  /**
   * The listener is removed first so no user-info callback reaches this view after it is hidden.
   */
  @Override
  public void onComponentContainerBackground()
  {
    UserInfo userInfo = MiddlewareProxy.getUserInfo();
    if (userInfo != null) {
      userInfo.removeListener();
    }
    releaseRuntimeData();
    resetRuntimeDataManager();
  }
  
  @Override
  public void onComponentContainerForeground()
  {
    // Reset so only actions dispatched during this visit protect runtime data on the next
    // background.
    this.actionPending = false;
    UserInfo userInfo = MiddlewareProxy.getUserInfo();
    if (userInfo != null) {
      userInfo.setListener(this);
    }
    checkAccountState();
  }
  
  @Override
  public void onComponentContainerRemove() {}
  
  @Override
  public void onLoadLieJinAccountInfoFinish()
  {
    // post queues the check on this view's UI-thread message queue instead of running it inside
    // the listener callback.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        if (UnOpenAccount.this.needAutoOpenAccount()) {
          UnOpenAccount.this.gotoLoginPage();
        }
      }
    });
  }
  
  /**
   * With the trade switch off, only account info is requested and foregroundCount is not touched;
   * with it on, the count grows and temporary users or users passing needAutoOpenAccount get an
   * action.
   */
  private void checkAccountState() {
	  if (!VersionControlConfig.isShenHuangJinTradeOn()) {
		  requestAccountInfo();
	      return;
   }
   this.foregroundCount += 1;
   if (MiddlewareProxy.isUserInfoTemp())
   {
	   if (this.foregroundCount == 1) {
	       gotoTempLogin();
     }
   }else{
	    if (!needAutoOpenAccount()) return;
	    gotoLoginPage();
  }
 }
}
