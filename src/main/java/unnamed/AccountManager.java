/*
 * Keeps a process-wide list of UserAccount records and a current account, loaded from
 * AccountStorage and written back to it on save. getInstance creates the single instance on first
 * use and registers it with the middleware user, so a user name change calls reset, which clears
 * tokens, the list and the cached user id. refreshAccounts reloads from the store only when the
 * middleware user id differs from the cached one. saveAccount puts an account at the front of the
 * list and persists it, and clearAccountTokens wipes every token before sending a request.
 * findAccount, saveAccount and clearAccountTokens synchronize on the list object.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountManager implements UserChangeListener {
	/**
	 * Created by the first getInstance call under the class lock and never cleared here.
	 */
	private static AccountManager instance = null;

	public static final byte[] CIPHER_KEY = "CIPHER_KEY_PLACEHOLDER".getBytes();
	public static final KeyCipher CIPHER = new KeyCipher(AccountManager.CIPHER_KEY);

	/**
	 * Ordered newest-saved first, because saveAccount always inserts at index 0.
	 */
	private ArrayList<UserAccount> accounts = new ArrayList<UserAccount>();

	private UserAccount currentAccount;
	private AccountStorage accountStore = new AccountStorage();
    /**
     * Middleware user id the list was last loaded for; empty forces the next refreshAccounts call
     * to reload.
     */
    private String userId = "";

	private AccountManager() {
	}
	
	/**
	 * The check and the creation both run under the class lock, so concurrent first calls create
	 * one instance. The listener is registered only at creation time; if no UserInfo exists then,
	 * a behavior string is saved and this method never registers the instance later.
	 */
	public static AccountManager getInstance() {
		synchronized (AccountManager.class)
		{
			if (null == instance) {
				instance = new AccountManager();
				UserInfo user = MiddlewareProxy.getUserInfo();
				if (null != user)
				{
					user.addUserChangeListener(instance);
				}else
				{
					String behavior = String.format("exception_weituo_account_nouserinfo", MiddlewareProxy.getUserId());
					MiddlewareProxy.saveBehaviorStr(behavior);
				}
			}
			return instance;
		}
	}
	
	/**
	 * 账号生效与否
	 */
	public boolean isAccountEnabled() {
		return true;
	}

	/**
	 * 刷新账号
	 */
	public void refreshAccounts() {
		String currentUserId = MiddlewareProxy.getUserId();
        
        // 只有在用户账号变化了的情况下，才会进行账户数据重载。
        if (!TextUtils.isEmpty(userId) && TextUtils.equals(currentUserId, userId)) {
            return;
        }
        // Example: cached "" and current "123" reloads; cached "123" and current "123" returned
        // early above; cached "123" and current "456" reloads. A null current id is cached as-is,
        // and since it counts as empty the next call reloads again.
        userId = currentUserId;
        
        accountStore.reload();
        // The store is reloaded first so that getAllAccounts returns the freshly read records.
        accounts = accountStore.getAllAccounts();
	}
	
	public AccountStorage getAccountStore() {
        return accountStore;
    }
	
	public ArrayList<UserAccount> getAccounts() {
		return accounts;
	}

	/**
	 * 重置账号
	 */
	public void reset() {
       // Tokens are cleared before the list is emptied, because clearAccountTokens acts only when
       // getLatestAccount still finds an account in the list.
       clearAccountTokens();
       accounts.clear();
       userId = "";
       currentAccount = null;
	}
	
	/**
	 * 获取最近登录的账户
	 */
	public UserAccount getLatestAccount() {
		ArrayList<UserAccount> users = getAccounts();
		if (null == users || users.size() == 0) {
			return null;
		}
		Iterator<UserAccount> iter = users.iterator();
		// Keeps the account with the largest time, and ties keep the first one found. The
		// threshold starts at 0, so accounts with time 0 (for example after resetToken) are never
		// chosen, and the result is null when every time is 0.
		long time = 0;
		UserAccount result = null;
		while (iter.hasNext()) {
			UserAccount user = iter.next();
			if (user.getTime() > time) {
				time = user.getTime();
				result = user;
			}
		}
		return result;
	}

	/**
	 * 查找账户
	 */
	public UserAccount findAccount(String account, String accountType) {
		// Empty account or null type returns null at once; otherwise both fields must match
		// exactly with case-sensitive equals.
		if (TextUtils.isEmpty(account) || (accountType == null)) {
			return null;
		}
		
		synchronized (accounts) {
			Iterator<UserAccount> iter = accounts.iterator();
			while (iter.hasNext()) {
				UserAccount user = iter.next();
				if (account.equals(user.getAccount()) && accountType.equals(user.getAccountType())) {
					return user;
				}
			}
		}
		return null;
	}

	/** 
	 *保存一个账号
	 */
	public boolean saveAccount(UserAccount newAccount) {
		if (null == newAccount) {
			return false;
		}
		// UserAccount.getConfig falls back to this manager's default group, so this check fails
		// only when both the account's own config and that default are null.
		if (TextUtils.isEmpty(newAccount.getAccount()) || (newAccount.getConfig() == null)) {
			return false;
		}
		// The account becomes current before the list changes, whether it is new or replaces an
		// existing entry.
		getInstance().setCurrentAccount(newAccount);
		UserAccount account = findAccount(newAccount.getAccount(), newAccount.getAccountType());
		boolean isNewAccount = true;
		synchronized (accounts) 
		{
			// A match is removed and the new object is put at index 0, so the list keeps one entry
			// per account and type, newest first. The result is true when an entry was added and
			// false when one was replaced.
			if (account != null) {
				accounts.remove(account);// 删除
				accounts.add(0, newAccount);// 重新添加
				isNewAccount = false;// 已经存在此账号
			} 
			else 
			{
				accounts.add(0, newAccount);
			}
		}
		
		// Persisted after the in-memory update in both the new and the replaced case.
		accountStore.addAccount(newAccount);
		return isNewAccount;
	}



	/**
	 * Tokens and runtime data are cleared before the action is executed, so the action runs with
	 * no tokens held in memory.
	 */
	public void requestLogout() {
		clearAccountTokens();
		clearRuntimeData();

		MiddlewareProxy.executorAction(new ActionRequest(0, 11601));
	}
	
	private void clearRuntimeData() {
		if (MiddlewareProxy.getmRuntimeDataManager() != null) {
			MiddlewareProxy.getmRuntimeDataManager().resetData();
		}
	}
	
	/**
	 * 清空token
	 */
	public void clearAccountTokens()
	{
		// Acts only when some account has a nonzero time. Because resetToken also zeroes time, a
		// second call in a row finds no latest account and neither resets tokens nor sends the
		// request.
		UserAccount latestAccount = getInstance().getLatestAccount();
		if (null != latestAccount) {
			// 清空所有账户的token
			synchronized (accounts) {
				Iterator<UserAccount> iter = accounts.iterator();
				while (iter.hasNext()) {
					UserAccount user = iter.next();
					user.resetToken();
				}
			}
			MiddlewareProxy.request(11601, 
									1817, 
									-1, 
									"reqctrl=2021",
									true,
									true);
		}
	}
	
    /**
     * 复制账户列表
     * 
     * @return
     */
    public ArrayList<UserAccount> copyAccounts() {
        // Shallow copy: a new list holding the same UserAccount objects.
        ArrayList<UserAccount> out = new ArrayList<UserAccount>();
        for (UserAccount i : accounts) {
            out.add(i);
        }
        return out;
    }

	public UserAccount getCurrentAccount() {
		return currentAccount;
	}

	public void setCurrentAccount(UserAccount newAccount) {
		this.currentAccount = newAccount;
	}
	
	/**
	 * 用户名改变，清空账户数据。
	 */
	@Override
	public void onNameChanged(String oldName, String newName) {
		// A null old name always resets; otherwise only a different new name resets.
		if (oldName == null || !oldName.equals(newName)) {
			reset();
		}
	}

	@Override
	public void onSidChanged(String oldSid, String newSid) {
	}

	@Override
	public String getUserLicense() {
		return "";
	}

	@Override
	public boolean isMultiable() {
		return false;
	}

	/**
	 * Asks the store for a default group on every call; nothing is cached here.
	 */
	public BrokerGroup getAccountConfig() {
		return accountStore.createDefaultGroup();
	}

	public void saveLoginAccount(String login_account, int loginAccountType, String accountType) {
		// Saves only when no account has a nonzero login time; otherwise it returns without
		// changes.
		UserAccount login = getInstance().getLatestAccount();
		if (login != null) {
			return;
		}
		ArrayList<UserAccount> accounts = copyAccounts();
		if (accounts != null && accounts.size() > 0) {
			accounts.clear();
		}
		BrokerGroup config = getInstance().getAccountConfig();
		if (null != config) {
			// Reuses an existing entry for this account and type or makes a new one. It then fills
			// the login type and branch code from the default group's qsId and wtId and saves it,
			// which also makes it current.
			UserAccount target = getInstance().findAccount(login_account, accountType);

			if (null == target) {
				target = new UserAccount();
			}
			if (null != target) {
				target.setAccount(login_account);
				target.setAccountType(accountType);
				target.setAccountNature(loginAccountType);
				target.setLoginType(config.qsId);
				target.setBranchCode(config.wtId);

				// 设置此账号的配置
				target.setConfig(config);

				getInstance().saveAccount(target);
			}
		}
	}
}
