package unnamed;

/** Stand-in for the QQ open SDK's token (not served): access token, expiry and open id. */
public class TencentAuthToken {
    private final String token;
    private final long expiresTime;
    private final String openId;

    public TencentAuthToken(String token, long expiresTime, String openId) {
        this.token = token;
        this.expiresTime = expiresTime;
        this.openId = openId;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getOpenId() {
        return openId;
    }
}
