/*
 * Presenter that relays status changes from the client's persistence to the attached view;
 * onAttach registers the status listener and onDettach removes it, so each attach needs a matching
 * detach.
 */
package com.evtanix.imsdk.logic;

import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.msg.listener.OnStatusListener;
import com.evtanix.imsdk.msg.model.Status;

public class StatusLogic extends SupportLogic<StatusLogic.I>
{
    //状态回调
    public interface I
    {
        public void onChangeStatus(Status status);
    }

    //状态改变回调
    private OnStatusListener statusListener = new OnStatusListener()
    {
        @Override
        public void onStatusChange(Status status)
        {
            // Goes through the view proxy, so a change that arrives after detach is dropped unless
            // the proxy fell back to the raw view.
            getViewState().onChangeStatus(status);
        }
    };

    @Override
    public void onAttach(I viewState)
    {
        super.onAttach(viewState);
        HXIMClient.get().getPersistence().addStatusListener(statusListener);
    }

    @Override
    public void onDettach()
    {
        super.onDettach();
        HXIMClient.get().getPersistence().removeStatusListener(statusListener);
    }

}
