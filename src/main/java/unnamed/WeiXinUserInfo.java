package unnamed;

/** The WeChat account a user signed in with: its user name, open id and avatar URL. */
public class WeiXinUserInfo {
    public String userName;
    public String openId;
    public String headImgUrl;
}
