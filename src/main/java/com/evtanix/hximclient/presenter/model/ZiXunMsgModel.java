/*
 * Holds the five strings of a news card, all set once in the constructor in argument order. Three
 * getters expose the title, image URL and body. Nothing is checked, so null values pass straight
 * through.
 */
package com.evtanix.hximclient.presenter.model;

/**
 * The news card of a cmdtype 3 message.
 */
public class ZiXunMsgModel {

    private final String titleImgUrl;
    private final String title;
    private final String imgUrl;
    private final String content;
    private final String jumpUrl;

    public ZiXunMsgModel(String titleImgUrl, String title, String imgUrl, String content, String jumpUrl) {
        this.titleImgUrl = titleImgUrl;
        this.title = title;
        this.imgUrl = imgUrl;
        this.content = content;
        this.jumpUrl = jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }
}
