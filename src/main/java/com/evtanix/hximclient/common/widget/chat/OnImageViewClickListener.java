/*
 * Callback that ChatRightImgView calls with the tapped picture's fileUrl.
 */
package com.evtanix.hximclient.common.widget.chat;

public interface OnImageViewClickListener {
    void onClick(String url);
}
