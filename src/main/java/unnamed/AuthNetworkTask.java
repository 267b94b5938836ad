/*
 * Sends one login request to the middleware in one of two modes chosen by the constructor. Mode 1
 * encrypts an account and password into a control-field body; mode 2 builds a body from
 * third-party AuthInfo. request() picks the body builder and the frame ids from requestType. Text
 * replies go to the callback as errors, and onCleanup stores the credentials or auth data and then
 * calls onFinish. Each constructor subscribes the task to user-change events on the current
 * UserInfo, so the owner must call unregisterUserListener to detach it.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.UnsupportedEncodingException;

/**
 * 网络登陆请求
 */
public class AuthNetworkTask extends ServerRequest implements UserChangeListener {
    private AuthResultListener callback;

    private String userName;
    private String password;
    private AuthInfo authInfo;
    /**
     * 1 means account and password login and 2 means third-party auth bind; any other value makes
     * request() and onCleanup skip the mode-specific work.
     */
    private int requestType;
    public AuthNetworkTask(String userName,String password,AuthResultListener ac){
        this.userName = userName;
        this.password = password;
        requestType = 1;
        authInfo = null;
        callback = ac;
        registerUserListener();
    }

    public AuthNetworkTask(AuthInfo auth,AuthResultListener ac){
        requestType = 2;
        authInfo = auth;
        callback = ac;
        registerUserListener();
    }

    /**
     * Subscribes only if a UserInfo exists at construction time; a UserInfo created later never
     * gets this listener.
     */
    private void registerUserListener(){
        UserInfo mUserInfo=MiddlewareProxy.getUserInfo();
        if(null!=mUserInfo){
            mUserInfo.addUserChangeListener(this);
        }
    }
    public void unregisterUserListener(){
        UserInfo mUserInfo=MiddlewareProxy.getUserInfo();
        if(null!=mUserInfo){
            mUserInfo.removeUserChangeListener(this);
        }
    }
    @Override
    public void request() {
        if (requestType == 1) {
            String body = buildEncryptedBody(userName, password);
            if (body != null) {
                sendAuthRequest(body);
            } else if (callback != null) {
                callback.onError("encrypt error");
            }
        } else if (requestType == 2) {
            // A null authInfo yields an empty body, which is still sent.
            String body = buildAuthBody(authInfo);
            sendBindRequest(body);
        }
    }

    /**
     * Each value is re-encoded as GBK, encrypted with the embedded public key and Base64-encoded.
     * A null argument throws inside the try, is caught, and makes the method return null.
     */
    private String buildEncryptedBody(String account, String pwd) {
        StringBuffer buffer = new StringBuffer();
        // on failure no body is built and nothing is sent
        String gbkPwd;
        String gbkAccount;
        try {
            // Round-tripping through GBK replaces any character GBK cannot encode before the bytes
            // are encrypted.
            String plainAccount = new String(account.getBytes("GBK"), "GBK");
            String plainPwd = new String(pwd.getBytes("GBK"), "GBK");

            RawRsaCipher rsaCipher = new RawRsaCipher();
            String sKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDGhNZrhNPUGY/qKbwYn+/uV89k\roEtX/lh6D3AU85RDhzfH5Wf470BanhdrsE4LyV751wBrJTrwy0YSmbYQfjeV/gFU\rBWQTg0q94Tu6h+XSPR9KruYesrbF7jxlUlYS7m627rQhVCLNpn9d78WQPisod3RE\rteBvzlOOT2KTe0/hvQIDAQAB\r";
            // The key is set on the cipher once and reused for both fields through getPublicKey.
            rsaCipher.setPublicKey(sKey);

            byte octets[] = plainAccount.getBytes("GBK");
            byte enBytes[] = rsaCipher.encrypt(rsaCipher.getPublicKey(), octets);
            gbkAccount = Base64Util.encode(enBytes);

            byte pOctets[] = plainPwd.getBytes("GBK");
            byte epBytes[] = rsaCipher.encrypt(rsaCipher.getPublicKey(), pOctets);
            gbkPwd = Base64Util.encode(epBytes);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Lines are CRLF-separated key=value pairs: crypt=1, then ctrlcount=2, then ctrlid_0=34338
        // with ctrlvalue_0 holding the account, then ctrlid_1=34339 with ctrlvalue_1 holding the
        // password, then reqctrl=4304. ctrlcount gives the number of id/value pairs.
        buffer.append("crypt=1").append("\r\n").append("ctrlcount=2").append("\r\n").append("ctrlid_0=34338").append("\r\n").
                append("ctrlvalue_0=").append(gbkAccount).append("\r\n").append("ctrlid_1=34339").append("\r\n").
                append("ctrlvalue_1=").append(gbkPwd).append("\r\n").append("reqctrl=4304");
        return buffer.toString();
    }

    private String buildAuthBody(AuthInfo authInfo) {
        StringBuffer buffer = new StringBuffer();
        if (authInfo != null) {
            // Login type 3 adds a fifth control, id 34354, whose value is "unionid=" plus the
            // union id, so ctrlcount becomes 5 instead of 4.
            if(authInfo.loginType==3){
                buffer.append("bind=0").append("\r\n").append("ctrlcount=5");
                appendAuthParams(buffer);
                buffer.append("\r\n").append("ctrlid_4=34354").append("\r\n").append (
                        "ctrlvalue_4=unionid="+authInfo.getUnionId());
            }else {
                buffer.append("bind=0").append("\r\n").append("ctrlcount=4");
                appendAuthParams(buffer);
            }
        }
        return buffer.toString();
    }

    /**
     * Reads the authInfo field rather than the builder's parameter; request() passes that same
     * field, so the two agree. Ids 34350 to 34353 carry the open id, access token, extra param and
     * account. Any null value is appended as the text "null".
     */
    private void appendAuthParams(StringBuffer buffer){
        buffer.append("\r\n").append("ctrlid_0=34350").append("\r\n").append("ctrlvalue_0=").append(authInfo.getOpenId()).
                append("\r\n").append("ctrlid_1=34351").append("\r\n").append("ctrlvalue_1=").append(authInfo.getAccessToken())
                .append("\r\n").append("ctrlid_2=34352").append("\r\n").append("ctrlvalue_2=").append(authInfo.extraParam)
                .append("\r\n").append("ctrlid_3=34353").append("\r\n").append("ctrlvalue_3=").append(authInfo.account);
    }

    private void sendAuthRequest(String body) {
        // code is the instance id ServerRequest binds.
        MiddlewareProxy.request(2054, 1001, code, body);
    }

    /**
     * Uses frame ids 2025/1025 rather than login's 2054/1001, with the same instance id.
     */
    private void sendBindRequest(String body) {
        MiddlewareProxy.request(2025, 1025, code, body);
    }

    @Override
    public boolean handleText(String content) {
        // Any text reply counts as a failure. It is passed to onError verbatim and reported as
        // consumed only when a callback is set.
        boolean bUsed = false;
        if (callback != null) {
            callback.onError(content);
            bUsed = true;
        }
        return bUsed;
    }

    /**
     * For bind, the current session id is copied into authInfo before it is saved; for login, the
     * user name is saved and the user keeps the password, which the login-cookie request sends.
     * The callback fires after either.
     */
    @Override
    public void onCleanup() {
        super.onCleanup();
        Logger.info("AM_LOGIN", "MyAuthNetWorkClientTask onAuthSuccess ");
        if(requestType==2){
            UserInfo mUserInfo = MiddlewareProxy.getUserInfo();
            if (mUserInfo != null && authInfo != null) {
                // The session id is copied only when both UserInfo and authInfo exist;
                // saveAuthInfo below runs in either case.
                authInfo.sessionId = mUserInfo.getSid();
            }
            LoginManager.getInstance().saveAuthInfo(authInfo);
            RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (mRuntimeDataManager != null) {
                mRuntimeDataManager.setAuthInfo(authInfo);
                // The third-party account is set only when the runtime manager also exists,
                // because this call sits inside that check.
                if(null!=mUserInfo && authInfo != null)
                mUserInfo.setThirdAccount(authInfo.account);
            }
        } else if(requestType == 1){
            HexinUtils.saveTHSLastUserName(userName, HexinApplication.getInstance());
            if (MiddlewareProxy.getUserInfo() != null) {
                // The password is kept only if a UserInfo exists; the user name above is saved
                // regardless.
                MiddlewareProxy.getUserInfo().setPassword(password);
            }
        }
        if(null!=callback){
            callback.onFinish();
        }
    }

    @Override
    public void onCode(int code) {
        Logger.info("AM_LOGIN", "MyAuthNetWorkClientTask AuthGotoPageForNet requestType="+requestType+",pageId="+code);
        // Whatever page id arrives, the task only logs it and fires the same background request
        // 2201 with an empty body.
        MiddlewareProxy.requestInBackGround(2201, -1, -1, 1, "", false);
    }

    @Override
    public void onNameChanged(String oldName, String newName) {
        Logger.info("AM_LOGIN","MyAuthNetWorkClientTask onNameChanged oldUser="+oldName+",newUser="+newName);
        RuntimeDataManager mRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if(null!=mRuntimeDataManager){
        // Cleared on every name change while a runtime manager exists, even when the two names are
        // equal.
        mRuntimeDataManager.setSelfCodeSyncFlag(false);
        // Set again, with a snapshot of the current self-code list, only for a third-party user
        // whose non-null old name does not start with "mt_" and differs from a non-null new name.
        // For example, a change from "mt_1" to "u2" leaves the flag false.
        if(null!=oldName&&null!=newName&&!oldName.startsWith("mt_")&&(!oldName.equals(newName))&&MiddlewareProxy.isThirdUser()){
                String[] Mychg = MiddlewareProxy.getSelfCodeList();
                mRuntimeDataManager.setSelfCodeSyncFlag(true);
                mRuntimeDataManager.setSelfCodeList(Mychg);
            }
        }
    }

    @Override
    public void onSidChanged(String oldSid, String newSid) {

    }

    @Override
    public boolean isMultiable() {
        return false;
    }

    @Override
    public String getUserLicense() {
        return "MyAuthNetWorkClientTask";
    }

    /**
     * Afterwards handleText returns false and onCleanup skips onFinish, but request() still sends.
     */
    public void clearCallback(){
        callback = null;
    }
}
