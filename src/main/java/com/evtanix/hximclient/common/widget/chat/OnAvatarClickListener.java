/*
 * Callback that takes a list position and a user id string.
 */
package com.evtanix.hximclient.common.widget.chat;

public interface OnAvatarClickListener {
    void onClick(int position, String userId);
}
