/*
 * Holds one advisor record in two parts. Six values are fixed by the constructor for the object's
 * life; profile extras start empty or zero and are filled afterwards through setters. No value is
 * checked, so a null given to the constructor or a setter is returned as is. The object is a plain
 * holder, with no behaviour beyond its accessors.
 */
package com.evtanix.hximclient.presenter.model;

/**
 * The advisor the allocation service assigned to the user.
 */
public class AlocationInfo {

    /**
     * Set once in the constructor; the getters return them exactly as given.
     */
    private final String userId;
    private final String type;
    private final String name;
    private final String avatar;
    private final String greeting;
    private final String desc;
    /**
     * The extras default to "" or 0, so readers get blanks rather than null until a setter runs.
     */
    private String showName = "";
    private String workZhiWei = "";
    private int zanNum = 0;
    private String workTime = "";
    private String zhengShuTypes = "";
    private String introduction = "";
    /**
     * Kept as a float, so a value such as 4.5 survives unchanged.
     */
    private float starNum = 0;

    public AlocationInfo(String userId, String type, String name, String avatar, String greeting, String desc) {
        this.userId = userId;
        this.type = type;
        this.name = name;
        this.avatar = avatar;
        this.greeting = greeting;
        this.desc = desc;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGreeting() {
        return greeting;
    }

    public String getShowName() {
        return showName;
    }

    /**
     * Setters overwrite without checks; a later call replaces the earlier value.
     */
    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getWorkZhiWei() {
        return workZhiWei;
    }

    public void setWorkZhiWei(String workZhiWei) {
        this.workZhiWei = workZhiWei;
    }

    public int getZanNum() {
        return zanNum;
    }

    public void setZanNum(int zanNum) {
        this.zanNum = zanNum;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getZhengShuTypes() {
        return zhengShuTypes;
    }

    public void setZhengShuTypes(String zhengShuTypes) {
        this.zhengShuTypes = zhengShuTypes;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public float getStarNum() {
        return starNum;
    }

    public void setStarNum(float starNum) {
        this.starNum = starNum;
    }
}
