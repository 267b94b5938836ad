/*
 * Gives access to the message table of one user, opening that user's own database through
 * MessageHelper and trimming old chat messages so that only the newest ones stay. The uid set at
 * construction picks the database and is also put into each SQL selection.
 */
package com.evtanix.hximclient.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.evtanix.hximclient.constant.HXIMConstants;
import com.evtanix.imsdk.msg.model.Message;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.imsdk.msg.persistence.helper.MessageHelper;
import com.evtanix.imsdk.msg.persistence.orm.OrmDAO;

import java.util.List;

public class CustomMessageDao extends OrmDAO {

    private String uid;

    public CustomMessageDao(String uid) {
        this.uid = uid;
    }

    @Override
    protected SQLiteOpenHelper getHelper(Context context) {
        return new MessageHelper(context, uid);
    }

    /**
     * 删除数据库中最老的消息---保存15个聊天消息
     * @param context context
     */
    public void deleteUserMessage(Context context) {
        // The uid is concatenated unquoted into the SQL. The selection matches rows the user sent
        // or received, leaving out command messages.
        String selection = "(sid =" + uid
                + " or rid =" + uid + ") and mtype !='cmd'  ";
        // 只做15条的处理
        int count = getCount(context, HXIMConstants.HXIM_MESSAGE_TABLE_NAME, selection);
        // Trimming only starts once there are at least 15 matching rows; with 20 rows, for
        // example, the cutoff lookup below runs.
        if (count >= HXIMConstants.HXIM_MESSAGE_TABLE_SAVE_COUNT) {
            //获取时间最远的消息记录；
            List<Message> messageList =
                    MessageDAO.get(uid).getMessageList(context, selection, HXIMConstants.HXIM_MESSAGE_TABLE_SAVE_COUNT);
            if (messageList == null || messageList.size() < HXIMConstants.HXIM_MESSAGE_TABLE_SAVE_COUNT) {
                return;
            }
            // Index 14 is the 15th returned message, and its stime becomes the cutoff.
            Message msg = messageList.get(HXIMConstants.HXIM_MESSAGE_TABLE_SAVE_COUNT - 1);
            if (msg != null) {
                long stime = msg.getStime();
                if (stime > 0) {
                    // The delete uses strict less-than, so rows that share the cutoff stime
                    // survive and more than 15 can remain. This selection has no mtype filter, so
                    // older cmd rows are deleted as well.
                    deleteData(context, HXIMConstants.HXIM_MESSAGE_TABLE_NAME,
                            "(sid =" + uid +
                                    " or rid =" + uid + ")" +
                                    " and " + " stime < " + stime);
                }
            }
        }
    }
}
