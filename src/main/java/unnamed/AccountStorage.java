/*
 * Keeps an in-memory list of BrokerGroup entries, each holding its UserAccount list, and mirrors
 * it to a per-user file encrypted with AccountManager.CIPHER. The list starts with one default
 * group. reload empties every group's accounts and then parses the file; each loaded group
 * replaces any group with the same qsId. addAccount merges an account into the group matching its
 * config's wtId and qsId, or inserts that config as a new group at the front, then rewrites the
 * whole file. Reads and changes of the list lock on the list object itself.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号存储 此类不做任何安全检查
 * 
 * 
 */

public class AccountStorage {

    /**
     * Position matters: addGroup inserts at index 0, file loading appends, and getGroup and
     * saveAccounts work by index, so the saved file keeps this order.
     */
    private final ArrayList<BrokerGroup> brokers = new ArrayList<BrokerGroup>();

    /**
     * The default group is added only here. reload does not add it back, and a file entry whose
     * qsid equals the default's qsId removes it.
     */
    public AccountStorage() {
        // 添加默认的
        addDefaultGroup();
    }

    private void addDefaultGroup() {
        BrokerGroup broker = createDefaultGroup();
        brokers.add(broker);
    }

    /**
     * Returns a new group with fixed field values on each call. The returned instance is not put
     * into the list.
     */
    public BrokerGroup createDefaultGroup() {
        BrokerGroup broker = new BrokerGroup();
        broker.accountType = "0";
        broker.area = "中国";
        broker.yybName = "贵金属";
        broker.qsId = "8888";
        broker.wtId = "88809";
        broker.yybFunc = "0001";
        broker.qsName = "贵金属";
        broker.dtklType = "";
        return broker;
    }

    /**
     * 通过 内部id 和 登录时的id 找到 BrokerGroup
     * 
     * @param internalId
     * @param userId
     */
    public BrokerGroup findGroup(String internalId, String userId) {
        synchronized (brokers) {
            for (BrokerGroup brokerGroup : brokers) {
                // Both sides are trimmed, so "88809 " matches a stored "88809". A null argument
                // never matches, and the first match in list order is returned.
                if (internalId != null && brokerGroup.wtId.trim().equals(internalId.trim()) && userId != null && brokerGroup.qsId.trim().equals(userId.trim())) {
                    return brokerGroup;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when the account or its config is null. The file is rewritten even when only an
     * existing group gained the account.
     */
    public void addAccount(UserAccount account) {
        if (account != null && account.getConfig() != null) {
            BrokerGroup config = account.getConfig();
            BrokerGroup brokerConfig = findGroup(config.wtId, config.qsId);
            if (brokerConfig == null) {
                // When no group matches, the account's own config object becomes the stored group.
                // Later changes to that config therefore show up in the list.
                config.addAccount(account, true);
                addGroup(config);
            } else {
                brokerConfig.addAccount(account, true);
            }
            saveAccounts();
        }
    }

    /**
     * Matches on wtId and qsId without trimming. Returns true only when the group was inserted at
     * the front; a duplicate leaves the list unchanged and returns false.
     */
    public boolean addGroup(BrokerGroup brokerGroup) {
        boolean isOperated = false;
        synchronized (brokers) {
            // 相同
            int size = brokers.size();
            for (int i = 0; i < size; i++) {
                if (brokers.get(i).wtId.equals(brokerGroup.wtId) && brokers.get(i).qsId.equals(brokerGroup.qsId)) {
                    isOperated = true;
                    break;
                }
            }
            if (!isOperated) {
                brokers.add(0, brokerGroup);
            }
        }
        return !isOperated;
    }

    /**
     * Clearing keeps the groups and empties only their account lists. Groups that exist only in
     * memory survive unless the file has a group with the same qsId.
     */
    public void reload() {
        clearAccounts();
        loadAccounts();
    }

    private void clearAccounts() {
        synchronized (brokers) {
            for (BrokerGroup brokerGroup : brokers) {
                if (brokerGroup != null && brokerGroup.getAccounts() != null && brokerGroup.getAccounts().size() > 0) {
                    brokerGroup.getAccounts().clear();
                }
            }
        }
    }

    private boolean fileExists(String file) {
        return new File(HexinApplication.getInstance().getFilesDir(), file).exists();
    }

    /**
     * The current user's trimmed name prefixes the file, so each user gets a separate file. For
     * example, user "abc " gives "abc_weituonew_shot_new.dat". With no user or no name, the plain
     * file name is used.
     */
    private String getUserFileName(String fileName) {
        UserInfo user = MiddlewareProxy.getUserInfo();
        if (user != null && user.getUserName() != null) {
            String userName = user.getUserName();
            return userName.trim() + "_" + fileName;
        }
        return fileName;
    }

    private synchronized boolean loadAccounts() {
        return parseAccountFile();
    }

    /**
     * 文件的 可能已经更新了数据
     * 
     * @return 文件存在并已读取时为 true
     */
    private synchronized boolean parseAccountFile() {
        boolean loaded = false;
        String fileName = "weituonew_shot_new.dat";
        fileName = getUserFileName(fileName);
        // When the file does not exist nothing is read and false is returned.
        if (fileExists(fileName)) {
            byte[] content = null;
            try {
                InputStream in = FileCacheUtil.openFileOrAsset(fileName);
                if (in == null) {
                    return false;
                }
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int i = -1;
                    // The whole file is buffered first because crypt works on the complete array.
                    // It decrypts in place with false, the reverse of saveAccounts passing true.
                    while ((i = in.read()) != -1) {
                        out.write(i);
                    }
                    content = out.toByteArray();
                    // 下面的函数 需要知道 数据长度...
                    AccountManager.CIPHER.crypt(content, 0, content.length, false);
                } finally {
                    in.close();
                }

            } catch (IOException e) {
                // Read and decrypt failures are only logged. content then stays null and no group
                // is added.
                Logger.error("TAG", "loadInfo 1 " + e.getMessage());
            } catch (Exception e) {
                Logger.error("TAG", "loadInfo 1 " + e.getMessage());
            }

            synchronized (brokers) {
                if (content != null) {
                    try {
                        JSONObject allJson = new JSONObject(new String(content, "utf-8"));
                        JSONArray yybArray = allJson.optJSONArray("yyblist");
                        if (yybArray != null && yybArray.length() > 0) {
                            int yybListL = yybArray.length();
                            for (int i = 0; i < yybListL; i++) {
                                JSONObject oneJson = yybArray.getJSONObject(i);
                                // 建立一个券商信息
                                BrokerGroup brokerConfig = new BrokerGroup();
                                brokerConfig.qsId = oneJson.optString("qsid");
                                brokerConfig.area = oneJson.optString("area");
                                brokerConfig.qsName = oneJson.optString("qsname");
                                brokerConfig.yybName = oneJson.optString("yybname");
                                brokerConfig.accountType = oneJson.optString("accounttype");
                                brokerConfig.wtId = oneJson.optString("wtid");
                                brokerConfig.dtklType = oneJson.optString("dtkltype");
                                brokerConfig.yybFunc = oneJson.optString("yybfunc");

                                // getJSONArray throws JSONException when "accountlist" is missing,
                                // which ends the loop. Groups appended before that entry stay in
                                // the list.
                                JSONArray accountList = oneJson.getJSONArray("accountlist");
                                if (accountList != null && accountList.length() > 0) {
                                    int accountL = accountList.length();
                                    for (int j = 0; j < accountL; j++) {
                                        JSONObject cstObj = accountList.getJSONObject(j);
                                        if (cstObj != null) {
                                            UserAccount user = new UserAccount();
                                            // Each account is loaded with the group's qsId,
                                            // stamped with its qsName and wtId, and appended in
                                            // file order because first is false.
                                            user.loadFrom(brokerConfig.qsId, cstObj);
                                            user.setUserCode(brokerConfig.qsName);
                                            user.setBranchCode(brokerConfig.wtId);
                                            user.setConfig(brokerConfig);
                                            brokerConfig.addAccount(user, false);
                                        }
                                    }
                                }
                                // Existing groups with this qsId are removed before appending. A
                                // later file entry with a repeated qsid therefore replaces an
                                // earlier one.
                                removeDuplicates(brokerConfig);
                                brokers.add(brokerConfig);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Set once the file exists and the stream opened, whether or not any content was
                // read or parsed.
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * Writes {"version":"1","yyblist":[...]} using the same keys parseAccountFile reads, encrypts
     * the bytes in place and overwrites the per-user file. Failures are only logged, so callers
     * cannot tell that a save failed.
     */
    private void saveAccounts() {
        synchronized (brokers) {
            try {
                JSONObject allJson = new JSONObject();
                allJson.put("version", "1");
                int brokerL = brokers.size();
                JSONArray arrays = new JSONArray();
                for (int i = 0; i < brokerL; i++) {
                    JSONObject oneBroker = new JSONObject();
                    BrokerGroup currentT = brokers.get(i);
                    oneBroker.put("area", currentT.area);
                    oneBroker.put("qsname", currentT.qsName);
                    oneBroker.put("yybname", currentT.yybName);
                    oneBroker.put("accounttype", currentT.accountType);
                    oneBroker.put("wtid", currentT.wtId);
                    oneBroker.put("qsid", currentT.qsId);
                    oneBroker.put("dtkltype", currentT.dtklType);
                    oneBroker.put("yybfunc", currentT.yybFunc);
                    JSONArray userList = new JSONArray();
                    for (UserAccount userAct : currentT.getAccounts()) {
                        JSONObject userObj = new JSONObject();
                        userAct.saveToJson(userObj);
                        userList.put(userObj);
                    }
                    oneBroker.put("accountlist", userList);
                    arrays.put(oneBroker);
                }
                allJson.put("yyblist", arrays);
                String allStr = allJson.toString();

                byte[] en = allStr.getBytes();
                // crypt works inside en, so the written byte count equals the plain text's byte
                // count.
                AccountManager.CIPHER.crypt(en, 0, en.length, true);

                String fileName = "weituonew_shot_new.dat";
                fileName = getUserFileName(fileName);
                OutputStream out = FileCacheUtil.openFileForWrite(fileName);
                try {
                    DataOutputStream dout = new DataOutputStream(out);
                    dout.write(en);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            } catch (IOException e) {
                Logger.error("TAG", "saveInfo IOException " + e.getMessage());
            } catch (Exception e) {
                Logger.error("TAG", "saveInfo Exception " + e.getMessage());
            }
        }
    }

    /**
     * 移除同样qsid的 内容
     * 
     * @param brokerConfig
     */
    private void removeDuplicates(BrokerGroup brokerConfig) {
        // Uses TextUtils.equals, so two null qsIds also match. After each removal i is
        // decremented, so the element shifted into slot i is still checked. For example, with
        // qsIds [A, A, B] and A, both A entries go.
        if (brokerConfig != null) {
            synchronized (brokers) {
                for (int i = 0; i < brokers.size(); i++) {
                    BrokerGroup currentT = brokers.get(i);
                    if (brokerConfig != null && currentT != null) {
                        if (TextUtils.equals(currentT.qsId, brokerConfig.qsId)) {
                            brokers.remove(i--);
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks groups in list order and then each group's accounts, skipping any whose getAccount()
     * is null. Before adding an account it overwrites the login type, user code and branch code
     * from its group. The returned list is new, but its elements are the stored account objects.
     */
    public ArrayList<UserAccount> getAllAccounts() {
        ArrayList<UserAccount> list = new ArrayList<UserAccount>();
        if (brokers != null && brokers.size() > 0) {
            int count = brokers.size();
            for (int i = 0; i < count; i++) {
                BrokerGroup broker = brokers.get(i);
                if (broker != null) {
                    ArrayList<UserAccount> userList = broker.getAccounts();
                    if (userList != null && userList.size() > 0) {
                        for (int j = 0; j < userList.size(); j++) {
                            UserAccount user = userList.get(j);
                            if (user != null && user.getAccount() != null) {
                                user.setLoginType(broker.qsId);
                                user.setUserCode(broker.qsName);
                                user.setBranchCode(broker.wtId);
                                list.add(user);
                            }
                        }
                    }
                }
            }
        }

        return list;
    }

    /**
     * Returns the group at position i in list order, or null when i is at or past the end.
     */
    public BrokerGroup getGroup(int i) {
        synchronized (brokers) {
            if (brokers != null && brokers.size() > i) {
                return brokers.get(i);
            }
          return null;
        }
    }

}
