/*
 * Plain holder for one user's id, nickname and avatar address. There are no checks, so unset
 * strings stay null and the id stays 0.
 */
package unnamed;

/**
 * A comment author: id, nickname and avatar address.
 */
public class LgtUserInfo {

    private int userId;
    private String nickname;
    private String avatarUrl;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * The setter is spelled setNickName with a capital N, while the getter is getNickname.
     */
    public void setNickName(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
