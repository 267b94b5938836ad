/*
 * Lets page JavaScript write a text file into a per-user folder under the app's external cache
 * directory, then reports the result through the bridge callback. onEventAction parses the JSON
 * params into mFilename and mContent. saveFile builds the path <cache>/<userId>/<filename> and
 * writes the content bytes there. isInsideDir must agree that the resolved path stays inside the
 * user folder before anything is written. getResponseJsonObj shapes each reply as a code plus the
 * filename.
 */
package com.evtanix.android.component.webjs;

import android.webkit.WebView;

import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 存文件至私有目录
 */
public class SaveFile extends BaseJavaScriptInterface {
    private static final String FILENAME = "filename";
    private static final String CONTENT = "content";

    private static final int CODE_ERROR = -1;
    private static final int CODE_SUCCESS = 1;
    private static final String CODE = "code";

    private String mFilename;
    private String mContent;

    @Override
    public void onEventAction(WebView webView, String cbid, String params) {
        super.onEventAction(webView, cbid, params);
        // Null or empty params end the call without any callback to the page.
        if (params == null || "".equals(params)) return;
        try {
            JSONObject jsonObject = new JSONObject(params);
            mFilename = jsonObject.optString(FILENAME);
            mContent = jsonObject.optString(CONTENT);
        } catch (JSONException e) {
            e.printStackTrace();
            mFilename = null;
            mContent = null;
            // The filename is passed as null here, and putting null into an org.json object drops
            // the key, so this reply carries only code "-1".
            onActionCallBack(getResponseJsonObj(CODE_ERROR, null));
            return;
        }
        // A missing filename key gives "" from optString and also ends with no callback; empty
        // content, by contrast, is answered with CODE_ERROR.
        if (mFilename == null || "".equals(mFilename)) return;
        if (mContent == null || "".equals(mContent)) {
            onActionCallBack(getResponseJsonObj(CODE_ERROR, mFilename));
            return;
        }
        if (saveFile(mFilename, mContent)) {
            onActionCallBack(getResponseJsonObj(CODE_SUCCESS, mFilename));
        } else {
            onActionCallBack(getResponseJsonObj(CODE_ERROR, mFilename));
        }
    }

    private boolean saveFile(String filename, String content) {
        if (filename == null || content == null) return false;
        // Each failed precondition (no cache dir, no user, no user id) makes saveFile return
        // false, which the caller turns into CODE_ERROR.
        if (HexinUtils.getExternalCacheDir() == null) return false;
        if (MiddlewareProxy.getUserInfo() == null || MiddlewareProxy.getUserInfo().getUserId() == null) return false;
        String dirPath = HexinUtils.getExternalCacheDir().getAbsolutePath()
                + File.separator + MiddlewareProxy.getUserInfo().getUserId();
        boolean result = false;
        FileOutputStream fos = null;
        try {
            File dir = new File(dirPath);
            if (!dir.exists()) {
                // The mkdirs result is not checked; if the folder cannot be made, opening the
                // stream below throws and the catch leaves result false.
                dir.mkdirs();
            }
            File file = new File(dirPath + File.separator + filename);
            // The canonical comparison rejects names such as "../other" that resolve outside the
            // user folder, and the trailing separator in the base stops a sibling such as
            // "<userId>2" from matching by prefix.
            if (!isInsideDir(dir, file)) {
                return false;
            }
            // An existing file with the same name is truncated and overwritten, not appended to.
            fos = new FileOutputStream(file);
            // getBytes encodes with the platform default charset.
            fos.write(content.getBytes());
            fos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * If canonicalization throws IOException, saveFile's catch turns it into a false result.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    protected JSONObject getResponseJsonObj(int code, String filename) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The code is sent as a string, so CODE_SUCCESS becomes "1".
            jsonObject.put(CODE, "" + code);
            jsonObject.put(FILENAME, filename);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
