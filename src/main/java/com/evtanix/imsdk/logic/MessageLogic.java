/*
 * Presenter for a single conversation. It pages stored messages using the last loaded message's
 * time as a cursor and forwards live messages to the view. While attached, this conversation is
 * set as the persistence's current conversation and a message listener is registered; detaching
 * clears both.
 */
package com.evtanix.imsdk.logic;

import android.content.Context;

import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;

import java.util.List;

public class MessageLogic extends SupportLogic<MessageLogic.I>
{
    //记录最后一条消息的时间
    private long oldest_time = 0;

    //当前正在使用的会话
    private Conversation conversation = null;

    public MessageLogic(Conversation conversation)
    {
        this.conversation = conversation;
    }

    //分页接口
    public void nextPage(Context context,int limit)
    {
        if(conversation!=null)
        {
            List<Message> list = HXIMClient.get().getPersistence()
                    .getMessageList(context,conversation.getCid(),oldest_time,limit);
            if(list.size()>0)
            {
                // The cursor starts at 0 and becomes the stime of the last message in the latest
                // non-empty page; for example, a page ending at stime 1500 makes the next call
                // query from 1500. An empty page leaves the cursor unchanged, so calling again
                // repeats the same query.
                oldest_time = list.get(list.size()-1).getStime();
            }
            // The view receives the list even when it is empty, and nothing is sent when
            // conversation is null.
            getViewState().onMessageList(list);
        }
    }

    //消息列表回调
    public interface I
    {
        public void onMessageList(List<Message> list);

        public void onNewMessage(Message msg);
    }

    //实时消息
    private OnNewMessageListener messageListener = new OnNewMessageListener()
    {
        @Override
        public boolean onMessageIntercept(Message message)
        {
            // Returns true for a null message or for one whose cindex differs from this
            // conversation's cid; only messages of this conversation get false.
            if(message==null || !message.getCindex().equals(conversation.getCid()))
            {
                return true;
            }
            return false;
        }

        @Override
        public void onNewMessage(Message message)
        {
            getViewState().onNewMessage(message);
        }
    };

    @Override
    public void onAttach(I viewState)
    {
        super.onAttach(viewState);
        // Set before the listener is added and cleared again on detach.
        HXIMClient.get().getPersistence().setCurrentConversation(conversation);
        HXIMClient.get().getPersistence().addMessageListener(messageListener);
    }

    @Override
    public void onDettach()
    {
        super.onDettach();
        HXIMClient.get().getPersistence().setCurrentConversation(null);
        HXIMClient.get().getPersistence().removeMessageListener(messageListener);
    }

    public long getOldestTime()
    {
        return oldest_time;
    }

}
