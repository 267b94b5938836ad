package unnamed;

/**
 * What a trading login sends: account, password, the broker branch it goes through and the
 * broker group's arguments.
 */
public class LoginRequest {

    public String account;
    public String password;
    public String goal;
    public String brokerId;
    public String accountType;
    public String branchId;
    public String authPwd;
    public String clientInfo;
    public int loginStage;
    public int sessionType;
    public int cbType;

    public LoginRequest(String account, String password, String goal, String brokerId, String accountType,
                        String branchId, String authPwd, String clientInfo) {
        this.account = account;
        this.password = password;
        this.goal = goal;
        this.brokerId = brokerId;
        this.accountType = accountType;
        this.branchId = branchId;
        this.authPwd = authPwd;
        this.clientInfo = clientInfo;
    }

    /** The broker group's login arguments ("qsid=..&wtid=..&accounttype=.."), null without a group. */
    public static String getPwdArgs(BrokerGroup group) {
        if (group == null || group.qsId == null || group.qsId.length() == 0) {
            return null;
        }
        return "qsid=" + group.qsId + "&wtid=" + group.wtId + "&accounttype=" + group.accountType;
    }

    public static String buildToken(BrokerGroup group) {
        return getPwdArgs(group);
    }
}
