/*
 * Stores eight strings by index in KEYS order: the constructor and fromJson fill them, getters
 * read fixed indexes, and toString writes them back as a JSON object that fromJson can read again.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trading account bound to a user, as the account query returns it; kept as JSON text.
 */
public class AccountInfo {

    private static final String[] KEYS = {"userid_lj", "account_lj", "userid", "flag", "status", "bankcode", "khzj", "khyk"};

    private final String[] values = new String[KEYS.length];

    public AccountInfo() {
    }

    public AccountInfo(String userIdLj, String accountLj, String userId, String flag, String status, String bankCode,
                       String khzj, String khyk) {
        String[] v = {userIdLj, accountLj, userId, flag, status, bankCode, khzj, khyk};
        System.arraycopy(v, 0, values, 0, v.length);
    }

    public String getUserId() {
        return values[2];
    }

    /** The trading account to log in with. */
    public String getAccountId() {
        // Reads account_lj, index 1, the same value getAccountName returns.
        return values[1];
    }

    public String getAccountName() {
        return values[1];
    }

    public static AccountInfo fromJson(String json) {
        // Null, empty and malformed JSON all give null rather than an empty account.
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            AccountInfo info = new AccountInfo();
            for (int i = 0; i < KEYS.length; i++) {
                // A missing key leaves null; a number or boolean is stored as its text.
                info.values[i] = object.optString(KEYS[i], null);
            }
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < KEYS.length; i++) {
                // org.json drops a key whose value is null, so absent fields stay absent on the
                // way back.
                object.put(KEYS[i], values[i]);
            }
        } catch (JSONException e) {
            return "{}";
        }
        return object.toString();
    }
}
