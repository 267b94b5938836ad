/*
 * Keeps one user's identity, session id, account profile, permission flags and gold-trade account,
 * and tells listeners about changes. The name and sid setters fire UserChangeListener callbacks
 * only when the value really changes, and a new name also clears the stored password. Change and
 * info listeners sit in copy-on-write lists, so they can be added or removed while a notification
 * loop runs. The single account Listener is a plain field that each setListener replaces.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in quote user, filled by the auth reply (HangqingAuthManager) and the account query.
 * Server-assigned temporary users have names starting with "mt_".
 */
public class UserInfo {

    public interface Listener {
        void onLoadLieJinAccountInfoFinish();
    }

    public interface UserInfoListener {
        void onLoadUserInfoFinish();
    }

    private String userName;
    private String userId;
    private String sid;
    private String nickName;
    private String account;
    private String password;
    private String signValid;
    private String cryptKey;
    private String expireTime;
    private int gid;
    private int userType;
    private String mobile;
    private String email;
    private String online;
    private String mobileOperator;
    private String mobileArea;
    private String gcxFlag;
    private int level;
    private int status;
    private int indicatorType;
    private boolean macdPermission;
    private boolean kdjPermission;
    private boolean rsiPermission;
    private boolean wrPermission;
    private AccountInfo accountInfo;
    private Listener listener;
    /**
     * Copy-on-write: iteration sees a snapshot, so a listener may unregister itself during a
     * callback without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<UserChangeListener> userChangeListeners = new CopyOnWriteArrayList<UserChangeListener>();
    private final CopyOnWriteArrayList<UserInfoListener> userInfoListeners = new CopyOnWriteArrayList<UserInfoListener>();

    /**
     * The context argument is not stored; only the name is kept.
     */
    public UserInfo(String userName, Context context) {
        this.userName = userName;
    }

    /** The sid without surrounding blanks or NUL padding; null when nothing is left. */
    public static String formatSid(String sid) {
        if (sid == null) {
            return null;
        }
        // NUL characters become spaces so trim removes them at the ends; for example, "ab"
        // followed by two NULs becomes "ab", while a NUL between letters stays as a space.
        String formatted = sid.replace('\0', ' ').trim();
        // A sid of only blanks or NULs yields null, not an empty string.
        return formatted.length() == 0 ? null : formatted;
    }

    public boolean isTemporary() {
        // A missing name also counts as temporary.
        return userName == null || userName.startsWith("mt_");
    }

    /** True once the gold-trade account info of this user is known. */
    public boolean isValid() {
        return accountInfo != null;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String newName) {
        String oldName = userName;
        userName = newName;
        // TextUtils.equals handles nulls, so going from null to null fires nothing, while going
        // from null to a name does.
        if (!TextUtils.equals(oldName, newName)) {
            // Cleared before the listeners run, so none of them sees the old user's password.
            password = null;
            for (UserChangeListener l : userChangeListeners) {
                l.onNameChanged(oldName, newName);
            }
        }
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String newSid) {
        String oldSid = sid;
        sid = newSid;
        // Uses the same change test as the name; the password is left alone.
        if (!TextUtils.equals(oldSid, newSid)) {
            for (UserChangeListener l : userChangeListeners) {
                l.onSidChanged(oldSid, newSid);
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The third-party account when the user signed in through one, else the user name. */
    public String getAccount() {
        // An empty or null third-party account falls back to the user name.
        return TextUtils.isEmpty(account) ? userName : account;
    }

    public void setThirdAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    /** The password of this user's password login; cleared when another user comes. */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getSignValid() {
        return signValid;
    }

    public String getCryptKey() {
        return cryptKey;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public int getGid() {
        return gid;
    }

    public int getUserType() {
        return userType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getCarrier() {
        return mobileOperator;
    }

    public void setMobileOperator(String mobileOperator) {
        this.mobileOperator = mobileOperator;
    }

    public String getArea() {
        return mobileArea;
    }

    public void setMobileArea(String mobileArea) {
        this.mobileArea = mobileArea;
    }

    /** The gold-trade opening flag, "0" when not opened. */
    public String getOpenAccountState() {
        return gcxFlag;
    }

    public void setGcxFlag(String gcxFlag) {
        this.gcxFlag = gcxFlag;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
    }

    public void setMacdPermission(boolean permission) {
        macdPermission = permission;
    }

    public void setKdjPermission(boolean permission) {
        kdjPermission = permission;
    }

    public void setRsiPermission(boolean permission) {
        rsiPermission = permission;
    }

    public void setWrPermission(boolean permission) {
        wrPermission = permission;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * This also decides isValid; passing null makes the user invalid again.
     */
    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public String getAccountId() {
        // Null until setAccountInfo has given an account.
        return accountInfo == null ? null : accountInfo.getAccountId();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public void notifyAccountChanged() {
        // Copied to a local first, so a concurrent removeListener between the check and the call
        // cannot lead to a call on null.
        Listener l = listener;
        if (l != null) {
            l.onLoadLieJinAccountInfoFinish();
        }
    }

    public void addUserChangeListener(UserChangeListener l) {
        if (l != null) {
            // addIfAbsent keeps one entry per listener, so adding it again does not make it fire
            // twice; null is ignored.
            userChangeListeners.addIfAbsent(l);
        }
    }

    public void removeUserChangeListener(UserChangeListener l) {
        // Removing a listener that is not registered does nothing.
        userChangeListeners.remove(l);
    }

    public void addUserInfoListener(UserInfoListener l) {
        if (l != null) {
            userInfoListeners.addIfAbsent(l);
        }
    }

    public void removeUserInfoListener(UserInfoListener l) {
        userInfoListeners.remove(l);
    }

    public void notifyUserInfoChanged() {
        // Runs on the caller's thread, in registration order.
        for (UserInfoListener l : userInfoListeners) {
            l.onLoadUserInfoFinish();
        }
    }

    /** Drops every listener: the pages that registered them are gone. */
    public void notifyAppExit() {
        // Unlike removeListener, this also empties both listener lists.
        listener = null;
        userChangeListeners.clear();
        userInfoListeners.clear();
    }
}
