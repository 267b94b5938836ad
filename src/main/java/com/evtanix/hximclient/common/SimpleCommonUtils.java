/*
 * Builds the chat's emoticon grid as an adapter: a fixed run of emoji strings, then one delete
 * cell, each cell passing taps to the caller's EmoticonClickListener. Emoji taps pass a fresh
 * EmojiBean, and the delete tap passes null with the delete flag set. delClick lets the caller
 * remove text as a backspace would. spannableEmoticonFilter sets text unchanged, since the emoji
 * need no span conversion.
 */
package com.evtanix.hximclient.common;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.evtanix.hximclient.constant.HXIMConstants;
import com.sj.emoji.EmojiBean;

import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;

/**
 * Emoticons of the chat: unicode emoji typed into the text like any character, plus a delete cell.
 */
public class SimpleCommonUtils {

    /**
     * Fourteen strings, one grid cell each, shown in this order at positions 0 to 13.
     */
    private static final String[] EMOJIS = {
            "\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE0E", "\uD83D\uDE22", "\uD83D\uDE21",
            "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4F", "\uD83D\uDE4F", "\uD83C\uDF39", "\uD83D\uDCC8", "\uD83D\uDCC9"};

    /**
     * Text of the final cell, the only one without an EmojiBean.
     */
    private static final String DELETE = "\u232B";

    public static void initEmoticonsEditText(EmoticonsEditText editText) {
        // Lets the chat box hold more than one line.
        editText.setSingleLine(false);
    }

    public static ListAdapter getCommonAdapter(Context context, final EmoticonClickListener listener) {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell for delete: 14 emoji give 15 cells, and position 14 is delete.
                return EMOJIS.length + 1;
            }

            @Override
            public Object getItem(int position) {
                // Null marks the delete cell; every call makes a new EmojiBean, so beans are not
                // shared between cells.
                return position < EMOJIS.length ? new EmojiBean(0, EMOJIS[position]) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only a TextView convertView is reused; text, gravity and listener are reset
                // below.
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                final Object item = getItem(position);
                cell.setGravity(Gravity.CENTER);
                cell.setText(item == null ? DELETE : ((EmojiBean) item).emoji);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The type is EMOTICON_CLICK_TEXT for every cell; only the third argument
                        // tells delete (item null) apart.
                        listener.onEmoticonClick(item, HXIMConstants.EMOTICON_CLICK_TEXT, item == null);
                    }
                });
                return cell;
            }
        };
    }

    public static void delClick(EditText editText) {
        // Feeds a delete key-down to the edit text, so it removes text as the hardware delete key
        // would.
        editText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public static void spannableEmoticonFilter(TextView textView, String content) {
        textView.setText(content);
    }
}
