/*
 * Reads and writes the chat account and avatar strings for each advisor in one private
 * SharedPreferences file reached through HXIMManager's application, so HXIMManager must be ready
 * before any call. getCurrentAccount builds a fresh Account from stored values. Setters change
 * only the object until save runs.
 */
package com.evtanix.hximclient.presenter.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtanix.hximclient.manager.HXIMManager;

/**
 * The chat account (user id and session id) and the advisors' avatars, kept in the "hximclient"
 * preferences.
 */
public class Account {

    private static final String PREFS = "hximclient";

    /**
     * Empty until set; getCurrentAccount also falls back to empty when a key is missing.
     */
    private String userid = "";
    private String sessionid = "";

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void save() {
        // apply() writes to disk in the background, but later reads in this process already see
        // the new values.
        prefs().edit().putString("account_userid", userid).putString("account_sessionid", sessionid).apply();
    }

    public static Account getCurrentAccount() {
        Account account = new Account();
        account.setUserid(prefs().getString("account_userid", ""));
        account.setSessionid(prefs().getString("account_sessionid", ""));
        return account;
    }

    /**
     * Keyed by advisor id: id 42 is stored as sale_avatar_42, and a later save for 42 replaces it.
     */
    public static void saveSaleAvatarInfo(String userId, String avatar) {
        prefs().edit().putString("sale_avatar_" + userId, avatar).apply();
    }

    public static String getSaleInfoAvatar(String userId) {
        return prefs().getString("sale_avatar_" + userId, "");
    }

    private static SharedPreferences prefs() {
        return HXIMManager.get().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        // Leaves out the session id.
        return "Account{userid='" + userid + "'}";
    }
}
