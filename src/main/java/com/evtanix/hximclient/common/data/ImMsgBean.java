/*
 * Carries a chat message's text content, set through setContent.
 */
package com.evtanix.hximclient.common.data;

public class ImMsgBean {

    private String content;

    public void setContent(String content) {
        this.content = content;
    }
}
