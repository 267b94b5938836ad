/*
 * Mutable record of one trading account: identity fields, broker and branch ids, a token, the last
 * login time and an optional broker config. Only acc, acctype and accnature pass through
 * saveToJson and loadFrom. loginType comes from loadFrom's caller, while token, time, branch code
 * and config are not stored.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount  {

	protected String account;			// 账号	
	protected String loginType;			// 券商类型
	protected String branchCode;		// 营业部代码
	protected String userCode;			// 用户代码
	protected int accountNature=1;		// 账户性质
	protected String token;				// 交易客户号
	protected String accountType;		// 账号类型
	protected long time = 0;			// 最新登陆时间
	protected BrokerGroup config = null;						// 账号对应的券商配置

	public UserAccount() {
		accountNature = 1;
	}
	
	/**
	 * 设置账号配置
	 */
	public void setConfig(BrokerGroup brokerConfig){
		this.config = brokerConfig;
	}
	
	/**
	 * 获取账号配置
	 */
	public BrokerGroup getConfig(){
		// With no config set, each call asks AccountManager for its default group, which also
		// creates that singleton if needed.
		if(null != config)
			return config;
		return AccountManager.getInstance().getAccountConfig();
	}
	
	public void setAccount(String account) {
		this.account = account;
	}


	public String getAccount() {
		return account;
	}
	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}
	
	public int getAccountNature() {
		return accountNature;
	}
	
	public void setAccountNature(int accountNature) {
		this.accountNature = accountNature;
	}

	public void setLoginType(String loginType)
	{
		this.loginType = loginType;
	}

	public String getLoginType() {
		return loginType;
	}

	public long getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public String getAccountType() {
		return accountType;
	}

	public void updateTime() {
		time = System.currentTimeMillis();
	}	

	public void loadFrom(String qsid,JSONObject json) {
		if (null == json || null == qsid) {
			return;
		}
		// optString gives "" and optInt gives 0 for missing keys, so a missing accnature replaces
		// the default of 1 with 0.
		account = json.optString("acc");
		accountType = json.optString("acctype");
		accountNature = json.optInt("accnature");
		loginType = qsid;
	}
	
	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}
	
	public void setBranchCode(String branchCode) {
		this.branchCode = branchCode;
	}
	
	public String getBranchCode() {
		return branchCode;
	}

	public void saveToJson(JSONObject object) {
		try
		{
			// Nulls are written as empty strings, so loadFrom reads back "" rather than null.
			object.put("acc", (null == account) ? "" : account);
			object.put("acctype", (null == accountType) ? "" : accountType);
			object.put("accnature",accountNature);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置token
	 */
	public void resetToken()
	{
		// Zeroing time as well means AccountManager.getLatestAccount no longer picks this account.
		token = null;
		time = 0;
	}
	

    public void setToken(String token) {
        this.token = token;
    }

}
