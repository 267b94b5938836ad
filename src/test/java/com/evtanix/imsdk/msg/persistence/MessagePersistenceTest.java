/*
 * Checks how MessagePersistence files plain Message objects built by message(). It covers which
 * conversation each one lands in, when unread counts grow, and that a repeated mid is neither
 * stored nor announced twice. It also covers how history pages are cut by time, by mid and by
 * count, and how many chat messages remain after deleteUserMessage. Each test takes the
 * persistence of a different user id, so one test's conversations do not appear in another's.
 */
package com.evtanix.imsdk.msg.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.evtanix.hximclient.dao.CustomMessageDao;
import com.evtanix.imsdk.msg.listener.OnNewMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagePersistenceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a bare private text message with an empty body; whichever of sid and rid is not the
     * persistence's own user decides the conversation, as the private_adv checks below show.
     */
    private static Message message(String mid, String sid, String rid, long stime) {
        Message message = new Message();
        message.setMid(mid);
        message.setMtype("txt");
        message.setSid(sid);
        message.setRid(rid);
        message.setRtype("private");
        message.setStime(stime);
        message.setBody(new Message.Body());
        return message;
    }

    @Test
    public void storesEachMessageOnceAndCountsOnlyReceivedUnreadOutsideTheOpenConversation() {
        MessagePersistence persistence = MessagePersistence.get("u1");
        final List<Message> told = new ArrayList<>();
        persistence.addMessageListener(new OnNewMessageListener() {
            public boolean onMessageIntercept(Message message) {
                return false;
            }

            public void onNewMessage(Message message) {
                told.add(message);
            }
        });

        // Message a comes from adv and counts as unread; b is sent by u1 itself, so it does not.
        persistence.onMessageTransmit(app, message("a", "adv", "u1", 100), true);
        persistence.onMessageTransmit(app, message("b", "u1", "adv", 200), true);
        Conversation open = persistence.generateConversation("other", "private");
        persistence.setCurrentConversation(open);
        // Message c arrives while private_other is the current conversation, so its unread count
        // stays at 0.
        persistence.onMessageTransmit(app, message("c", "other", "u1", 300), true);
        persistence.setCurrentConversation(null);

        // Only a counts, so private_adv has 1 unread; its lasttime is 200 from b, the newest of
        // its two messages.
        assertEquals(1, persistence.getConversation(app, "private_adv").getUnread());
        assertEquals(0, persistence.getConversation(app, "private_other").getUnread());
        assertEquals(200, persistence.getConversation(app, "private_adv").getLasttime());

        // Resending mid a adds no listener call (still three, for a, b and c) and no stored row
        // (still two in private_adv).
        persistence.onMessageTransmit(app, message("a", "adv", "u1", 100), true);
        assertEquals(3, told.size());
        assertEquals(2, persistence.getMessageCount(app, "private_adv"));
    }

    @Test
    public void pagesHistoryByTimeAndByMidAndClearsUnreadOfOneConversation() {
        MessagePersistence persistence = MessagePersistence.get("u2");
        for (int i = 1; i <= 12; i++) {
            // Twelve messages m1 to m12 from adv, with stime 1001 to 1012.
            persistence.onMessageTransmit(app, message("m" + i, "adv", "u2", 1000 + i), false);
        }
        persistence.onMessageTransmit(app, message("x", "other", "u2", 5000), false);

        // A time of 0 asks for the newest page: 10 messages, newest first, so m12 leads and m3
        // (1003) is last.
        List<Message> first = persistence.getMessageList(app, "private_adv", 0L, 10);
        assertEquals(10, first.size());
        assertEquals("m12", first.get(0).getMid());
        // Passing m3's stime 1003 returns only older messages, so 2 are left: m2 then m1.
        List<Message> second = persistence.getMessageList(app, "private_adv", first.get(9).getStime(), 10);
        assertEquals(2, second.size());
        assertEquals("m1", second.get(1).getMid());

        // Paging by mid returns up to 3 messages older than m5, newest first: m4, m3 and m2.
        List<Message> olderThanM5 = persistence.getMessageList(app, "private_adv", "m5", 3);
        assertEquals("m4", olderThanM5.get(0).getMid());
        assertEquals(3, olderThanM5.size());
        // With only a count, the result is cut to 4 messages.
        assertEquals(4, persistence.getMessageList(app, "private_adv", 4).size());

        // Returns 1 here even though private_adv held 12 unread, and leaves private_other's 1
        // unread untouched.
        assertEquals(1, persistence.clearUnreadCount(app, "private_adv"));
        assertEquals(0, persistence.getConversation(app, "private_adv").getUnread());
        assertEquals(1, persistence.getConversation(app, "private_other").getUnread());
        assertEquals(1, persistence.getConversationList(app, "private_other").size());
        // An index that has no messages gives null rather than an empty conversation.
        assertNull(persistence.getConversation(app, "private_none"));
    }

    @Test
    public void chatEntryKeepsTheNewestFifteenChatMessages() {
        MessagePersistence persistence = MessagePersistence.get("1003");
        for (int i = 1; i <= 20; i++) {
            // Odd i come from 77 to 1003 and even i go from 1003 to 77; both sides file under
            // private_77, with stime 1001 to 1020.
            persistence.onMessageTransmit(app, message("m" + i, i % 2 == 0 ? "1003" : "77", i % 2 == 0 ? "77" : "1003", 1000 + i), false);
        }

        new CustomMessageDao("1003").deleteUserMessage(app);

        // Time 0 with count 0 returns everything that remains: 15 messages newest first, the last
        // being m6 at 1006, so m1 to m5 were removed.
        List<Message> left = persistence.getMessageList(app, "private_77", 0L, 0);
        assertEquals(15, left.size());
        assertEquals(1006, left.get(14).getStime());
    }
}
