/*
 * Presenter that loads the conversation list from the client's persistence, totals the unread
 * counts and pushes both to the attached view. While attached, it reloads the whole list each time
 * the persistence reports a new message. onAttach registers the message listener and onDettach
 * removes it, so the two calls must be paired.
 */
package com.evtanix.imsdk.logic;

import android.content.Context;

import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;

import java.util.List;

public class ConversationLogic extends SupportLogic<ConversationLogic.I>
{
    private Context context = null;

    public ConversationLogic(Context context)
    {
        this.context = context;
    }

    //会话列表回调
    public interface I
    {
        /**
         * @param list
         * @param total （未读消息总数）
         */
        public void onConversationList(List<Conversation> list,int total);
    }

    public void notifyConversationList()
    {
        List<Conversation> list = HXIMClient.get().getPersistence().getConversationList(context);

        // Sum of getUnread over all conversations; for example, unread counts 2, 0 and 5 give a
        // total of 7, and an empty list gives 0.
        int total = 0;

        for(int i=0;i<list.size();i++)
        {
            total += list.get(i).getUnread();
        }

        getViewState().onConversationList(list,total);
    }


    //实时消息
    private OnNewMessageListener messageListener = new OnNewMessageListener()
    {
        @Override
        public boolean onMessageIntercept(Message message)
        {
            // Returns false for every message, whereas MessageLogic returns true for messages of
            // other conversations.
            return false;
        }

        @Override
        public void onNewMessage(Message message)
        {
            notifyConversationList();
        }
    };

    @Override
    public void onAttach(I viewState)
    {
        super.onAttach(viewState);
        HXIMClient.get().getPersistence().addMessageListener(messageListener);
    }

    @Override
    public void onDettach()
    {
        super.onDettach();
        HXIMClient.get().getPersistence().removeMessageListener(messageListener);
    }

}
