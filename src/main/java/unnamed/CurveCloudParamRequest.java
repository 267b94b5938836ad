/*
 * Fetches curve parameters over HTTP, decrypts the body with DES and turns the resulting JSON into
 * a CurveCloudData. requestCurveCloudParams does the fetch, picks the key, decrypts, and returns
 * null on every failure path. It then hands off to parseCurveCloudResponse, which reads the
 * section named by type from the top-level object.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.DESCrypt;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurveCloudParamRequest {

    public static CurveCloudData requestCurveCloudParams(String url, String type) {
        Logger.info("AM_CHARGE", "CurveCloudParamRequest_startRequest:url=" + url);
        CurveCloudData curveCloudData = null;
        try {
            HashMap<String, String> requestHeader = new HashMap<String, String>();
            // max-age=0 marks any cached copy as stale, so it has to be revalidated rather than
            // reused.
            requestHeader.put("Cache-Control", "max-age=0");
            HttpBytesResult result = HttpCacheTools.fetchBytes(url, requestHeader, true);
            if (result != null) {
                if (result.content != null) {
                    // The bytes are decoded with the platform default charset before decryption.
                    String encryptResponseContent = new String(result.content);
                    UserInfo userInfo = MiddlewareProxy.getUserInfo();
                    String key = null;
                    // The user's crypt key is used only when it is exactly 8 characters, the key
                    // length DES works with. Otherwise the fixed fallback key is used.
                    if (userInfo != null && userInfo.getCryptKey() != null && userInfo.getCryptKey().length() == 8) {
                        key = userInfo.getCryptKey();
                    }
                    else {
                        key = "CHANGEME";
                    }
                    DESCrypt desCrypt = new DESCrypt(key);
                    String decryptResponseContent = desCrypt.decrypt(encryptResponseContent);
                    Logger.info("AM_CHARGE", "CurveCloudParamRequest_startRequest:content=" + decryptResponseContent);
                    return CurveCloudParamRequest.parseCurveCloudResponse(decryptResponseContent, type);
                }
                else {
                    Logger.warn("AM_CHARGE", "CurveCloudParamRequest_startRequest:msg.contentBytes==null, responseCode="
                            + result.resultCode);
                }
            }
            else {
                Logger.error("AM_CHARGE", "CurveCloudParamRequest_startRequest:msg==null");
            }
        } catch (Exception e) {
            Logger.error("AM_CHARGE", "CurveCloudParamRequest_startRequest:Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return curveCloudData;
    }

    /**
     * Returns null only when the text is not valid JSON. A missing type section still produces an
     * object, with null M, DIF_S, DIF_L and lists. code, msg and stockcode come from the top level
     * and become "" when absent.
     */
    static CurveCloudData parseCurveCloudResponse(String jsonString, String type) {
        CurveCloudData curveCloudData = null;

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
            return curveCloudData;
        }

        String code = jsonObject.optString("code");
        String msg = jsonObject.optString("msg");
        String stockcode = jsonObject.optString("stockcode");
        JSONObject data = jsonObject.optJSONObject(type);

        String M = null;
        String DIF_S = null;
        String DIF_L = null;

        ArrayList<String> datesArray = null;
        ArrayList<String> typesArray = null;
        if (data != null) {
            M = data.optString("M");
            DIF_S = data.optString("DIF_S");
            DIF_L = data.optString("DIF_L");

            JSONArray items = data.optJSONArray("items");
            if (items != null) {
                int length = items.length();
                // Both lists are created only for a non-empty items array, so an empty array
                // leaves them null rather than empty.
                if (length > 0) {
                    datesArray = new ArrayList<String>();
                    typesArray = new ArrayList<String>();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject item = items.optJSONObject(i);
                    // Entries keep the array order, so index i in datesArray and typesArray
                    // describes the same item. A missing field becomes "".
                    datesArray.add(i, item.optString("date"));
                    typesArray.add(i, item.optString("type"));
                }
            }
        }
        curveCloudData = new CurveCloudData(code, msg, stockcode, M, DIF_L, DIF_S, datesArray, typesArray);

        return curveCloudData;
    }

}
