/*
 * Serves as a component container whose title bar carries a left-side view labelled with the
 * bank-to-stock string. Tapping that view opens a sub-page (11620/11621). On every foreground it
 * checks the user state: temporary users get the temp-login action, and users without a latest
 * account get action 11601. checkAccountLogin does the same checks for subclasses or callers but
 * returns a boolean, and for temporary users it dispatches nothing.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.ActionWithFlag;
import unnamed.AccountManager;
import unnamed.ComponentContainer;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;

public class WeiTuoActionbarFrame
  extends RelativeLayout
  implements ComponentContainer
{
  public WeiTuoActionbarFrame(Context paramContext)
  {
    super(paramContext);
  }
  
  public WeiTuoActionbarFrame(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public WeiTuoActionbarFrame(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  /**
   * Issues at most one action: temporary users get the flagged temp action, and any other user
   * gets 11601 only when no latest account exists.
   */
  private void checkLoginState()
  {
    if (MiddlewareProxy.isUserInfoTemp())
    {
      MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
      return;
    }
    if (AccountManager.getInstance().getLatestAccount() == null) {
      MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
    }
  }
  
  /**
   * Protected so subclasses can replace what the title-bar tap opens.
   */
  protected void openTransferDetail()
  {
    MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11620, 11621));
  }
  
  protected void openTransferPage()
  {
    MiddlewareProxy.executorAction(new ActionRequest(1, 10002));
  }
  
  /**
   * Returns true only for a non-temporary user with a latest account; a missing account also
   * dispatches 11601, while a temporary user just gets false with no action.
   */
  protected boolean checkAccountLogin()
  {
    if (MiddlewareProxy.isUserInfoTemp()) {
      return false;
    }
    if (AccountManager.getInstance().getLatestAccount() == null)
    {
      MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
      return false;
    }
    return true;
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
    // The left title view gets the bank2stock label, the value 3 and a listener that routes taps
    // to openTransferDetail.
    localTitleStruct.setLeftView(TitleBarViews.createLeftTitleView(getContext(), getResources().getString(R.string.bank2stock), 3, new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        WeiTuoActionbarFrame.this.openTransferDetail();
      }
    }));
    return localTitleStruct;
  }
  
  public void hideTopView() {}
  
  @Override
  public boolean onMenuItemSelected(MenuItem paramMenuItem)
  {
    return false;
  }
  
  @Override
  public void onComponentContainerBackground() {}
  
  @Override
  public void onComponentContainerForeground()
  {
    // Runs the login check each time the container is shown.
    checkLoginState();
  }
  
  @Override
  public void onComponentContainerRemove() {}
  
  public void showTopView() {}
}
