/*
 * Public fields hold one third-party sign-in's profile, token and session; the getters only read
 * fields back.
 */
package unnamed;

/**
 * A third-party sign-in (loginType 1 Weibo, 2 QQ, 3 WeChat) bound to an account.
 */
public class AuthInfo {

    public String userName;
    public String nickname;
    public int loginType;
    public String accessToken;
    public long expiresTime;
    public String gender;
    public String location;
    public String avatarUrl;
    public String userId;
    public String unionId;
    public String extraParam;
    public String account;
    public String sessionId;

    /**
     * The open id is stored in userId; no separate field holds it.
     */
    public String getOpenId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUnionId() {
        return unionId;
    }
}
