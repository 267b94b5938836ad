/*
 * Hosts the self-selected stock page and puts an edit link on the left of the title bar. Tapping
 * the link sends a temporary user to login and other users to action 2228. The container joins
 * ThemeManager's listeners on inflate and leaves them on removal, so onComponentContainerRemove
 * must run to end the registration. On foreground it makes itself focusable and asks for focus so
 * key events reach it.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.evtanix.android.component.TitleBarTextView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionRequest;
import unnamed.ComponentContainer;
import unnamed.ThemeChangeListener;
import unnamed.TitleStruct;

public class HangQingSelfCodeTableContainer extends RelativeLayout implements ThemeChangeListener, ComponentContainer
{
    
    public HangQingSelfCodeTableContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public HangQingSelfCodeTableContainer(Context context)
    {
        super(context);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.global_bg));
        ThemeManager.addThemeChangeListener(this);
    }

    /**
     * 获取左标题 ，用于编辑自选股页面
     */
    @Override
    public TitleStruct getTitleStruct()
    {
        TitleStruct ts = new TitleStruct();
        // A new text view is inflated for each title request, so no view is shared between title
        // bars.
        View selfGuGaiBian = getSelfStockEditView();
        ts.setLeftView(selfGuGaiBian);
        ts.setBackVisible(false);
        return ts;
    }

    private View getSelfStockEditView()
    {
        TitleBarTextView textView = (TitleBarTextView) LayoutInflater.from(getContext()).inflate(R.layout.view_title_left,
                null);
        textView.setText(getResources().getString(R.string.titlebar_leftview_text));
        textView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The login check runs at tap time, so a user who logs in after the title is built
                // goes straight to action 2228.
                if(MiddlewareProxy.isUserInfoTemp()){
                    MiddlewareProxy.gotoLoginActivity();
                }else{
                    MiddlewareProxy.executorAction(new ActionRequest(1, 2228));
                }
            }
        });
        return textView;
    }

    @Override
    public boolean getBottomVisiable()
    {
        return true;
    }
    
    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }
    
    @Override
    public void onComponentContainerForeground()
    {
        // Focus in touch mode has to be allowed before requestFocus can take effect while the user
        // is touching the screen.
        setFocusableInTouchMode(true);
        setFocusable(true);
        requestFocus();
    }

    @Override
    public void onComponentContainerBackground()
    {
    }

    @Override
    public void onComponentContainerRemove()
    {
        // Undoes the registration made in onFinishInflate, so ThemeManager no longer calls this
        // container after it is removed.
        ThemeManager.removeThemeChangeListener(this);
    }

    @Override
    public void notifyThemeChanged() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return super.onKeyDown(keyCode, msg);
    }
}
