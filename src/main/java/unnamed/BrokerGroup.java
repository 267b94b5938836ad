/*
 * Holds one group's descriptive string fields and its ordered list of UserAccount objects, keeping
 * at most one entry per account-and-nature pair. addAccount first removes a matching entry, then
 * stamps the account with this group's qsId, wtId and qsName and inserts it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 定制型数据类
 *
 */
public class BrokerGroup {

    public String yybName = "";

    public String accountType = "";

    public String wtId = "";

    public String qsId = "";

    public String area = "";

    public String qsName = "";

    public String fundType = "";

    //定制委托类型
    public String dtklType = "";

    public String accountAlias = "";

    public String flag = "0";
    /**
     * 经济公司下的多个帐号
     */
    private final ArrayList<UserAccount> accounts = new ArrayList<UserAccount>();

    public String yybFunc = "1";

    /**
     * Returns the live list, so AccountStorage clears and iterates it directly.
     */
    public ArrayList<UserAccount> getAccounts() {
        return accounts;
    }

    public boolean removeAccount(UserAccount account) {
        boolean isRemoved = false;
        if (account != null) {
            synchronized (accounts) {
                Iterator<UserAccount> iter = accounts.iterator();
                while (iter.hasNext()) {
                    UserAccount acc = iter.next();
                    // Removes only the first entry with equal account text and equal nature.
                    // Entries whose account is null never match.
                    if (acc.getAccount() != null && acc.getAccount().equals(account.getAccount()) && acc.getAccountNature() == account.getAccountNature()) {
                        iter.remove();
                        isRemoved = true;
                        break;
                    }
                }
            }
        }
        return isRemoved;
    }

    /**
     * Returns true when an earlier entry was replaced. first puts the account at index 0;
     * otherwise it goes at the end.
     */
    public boolean addAccount(UserAccount account, boolean first) {
        boolean isRepeated = false;
        if (account != null) {
            synchronized (accounts) {
                isRepeated = removeAccount(account);
                if (account != null) {
                    account.setLoginType(qsId);
                    account.setBranchCode(wtId);
                    account.setUserCode(qsName);
                    if (first) {
                        accounts.add(0, account);
                    } else {
                        accounts.add(account);
                    }
                }
            }
        }
        return isRepeated;
    }

    @Override
    public final String toString() {
        return qsName + "|" + yybName + "|" + wtId + "|" + qsId + "|" + accountAlias;
    }
}
