/*
 * Static helpers shared across the app, reached through HexinUtils with no instance. They cover
 * string splitting, replacement and validation; screen and font metrics read from the foreground
 * activity that MiddlewareProxy's UiManager holds; bitmap download, caching and shaping; XML
 * result parsing; and intents that open other apps, SMS, the dialer or a browser. They also keep a
 * semicolon-separated history of login names in shared preferences, compute price steps and number
 * formats, and check whether trade panels are visible. State shared between calls is small: the
 * last positive window width and height, a market id list built on first use, and one shared
 * DecimalFormat. Many methods fetch the current activity through MiddlewareProxy.getUiManager()
 * and return a neutral default when that manager is null.
 */
package com.evtanix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.component.GGBasePageButton;
import com.evtanix.android.component.StockCJMX;
import com.evtanix.android.component.StockSDMM;
import com.evtanix.android.component.StockWDMM;
import com.evtanix.android.component.StockYDMM;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.StringResourceManager;
import unnamed.ApkDownloadManager;
import unnamed.PageComponent;
import unnamed.UiManager;
import unnamed.ToastUtil;
import unnamed.DialogFactory;
import unnamed.ManagerRegistry;
import unnamed.RuntimeDataManager;
import unnamed.UserInfo;
import unnamed.ActionWithFlag;
import unnamed.ActionRequest;
import unnamed.ActionParam;
import unnamed.StockBasicInfo;
import unnamed.SdcardFileReader;
import unnamed.DesCipher;
import unnamed.HttpCacheTools;
import unnamed.Logger;
import unnamed.QueryResult;
import unnamed.HexinUrlJumper;
import unnamed.LoginCookieHelper;
import unnamed.ResourceConfig;
import unnamed.FileCacheUtil;
import unnamed.SharedPrefs;
import unnamed.CbasJumpPageModel;
import unnamed.StatHelper;
import unnamed.ConfigParams;
import unnamed.TechManager;

/**
 * Non-instantiable holder: the private constructor below blocks instances, so every member is used
 * through the class name.
 */
public final class HexinUtils {
    /**
     * Asset path of the digit font that getDigitalFontTypeFace loads once and then caches on the
     * application object.
     */
    public static final String FONT = "fonts/digital.ttf";
    private static final String TAG = "HexinUtils";
    /**
     * Key written before the inner version in the user-agent string that getHexinUA builds.
     */
    private static final String INNER_VERSION = "innerversion";
    /**
     * Sub-folder under <external cache>/appdata where buildEQSiteInfoBean places downloaded
     * packages.
     */
    public static final String FOLDER = "downApk";
    private static final int USERID_LAST_FOUR = 4;
    /**
     * Key written before the current theme name in the user-agent string.
     */
    public static final String THEME = "hxtheme";
    /**
     * This app's package name, sent to other apps as the "from" value by both jump methods.
     */
    public final static String HEXIN_MONEYSHOT_PKG = "com.evtanix.android.moneyshot";
    /**
     * Prefix that getHexinUA puts before a temporary user's id, so the user-agent shows a
     * temporary id as "-<id>".
     */
    private static final String UA_MT_PREFIX = "-"; // 作为用户id的前缀
    private static final String TALKBACK_SERVICE = "com.google.android.marvin.talkback.TalkBackService";
    // 图片文件后缀, gif格式
    private final static String IMG_FILE_SUFFIX_GIF = ".gif";
    /**
     * Client marker appended right after "platform/version" in the user-agent string.
     */
    private static final String UA_HEXIN = " (Quote Client)";
    /**
     * Scale factor for getRoundTwo: multiply by 100, round, then divide by 100.
     */
    private static final double TWO_DECIMAL_ROUND_DOUBLE = 100.0;
    private static final int TWO_DECIMAL_ROUND = 100;
    /**
     * Scale factor for getRoundByMarketId: multiply by 1000, round, then divide by 1000.
     */
    private static final double THREE_DECIMAL_ROUND_DOUBLE = 1000.0;
    private static final int THREE_DECIMAL_ROUND = 1000;

    /**
     * Open-account state that gcxJump treats as "no account yet"; any other value, null included,
     * takes the opened-account branch.
     */
    public static final String GCX_NO_OPEN = "0"; // 0 指的是未开户
    /**
     * Separator after each name in the stored login-name history, so the stored text always ends
     * in ';' when it isn't empty.
     */
    private static final String SEMICOLON = ";";
    private static final String HTTPS = "https";
    private static final String HTTP = "http";

    private HexinUtils() {

    }

    /**
     * 切割字符串
     *
     * @param pString 源字符串
     * @param pDelim  分隔符
     * @return 字符串数组
     */
    public static String[] split(String pString, String pDelim) {
        // Null input gives null. When the delimiter is absent, the result is a one-element array
        // with the whole string. Otherwise the result holds the pieces between delimiters, with
        // trailing empty pieces dropped, and an input made only of delimiters gives null. Example:
        // split("a,,b,,", ",") collects "a", "", "b", "" and returns {"a", "", "b"}.
        String[] result = null;
        if (pString != null && pDelim != null) {
            if (pString.indexOf(pDelim) >= 0) {
                String[] splitArray = null;
                int nBeginPos = 0;
                int nSize;
                int nDelimLen = pDelim.length();
                Vector<String> vRet = new Vector<String>();
                for (; ; ) {
                    // Each match adds the text from the end of the previous delimiter up to this
                    // match; the loop leaves at the first search that finds nothing.
                    int nPos = pString.indexOf(pDelim, nBeginPos);
                    if (nPos >= 0) {
                        vRet.addElement(pString.substring(nBeginPos, nPos));
                    } else if (nPos < 0) {
                        nPos = pString.length();
                        break;
                    }
                    // The next search starts just past the delimiter, so matches never overlap.
                    nBeginPos = nPos + nDelimLen;
                    if (nPos < 0) {
                        break;
                    }
                }

                // The remainder after the last delimiter is added only when it is not empty, so a
                // trailing delimiter adds no empty tail.
                if (nBeginPos < pString.length()) {
                    vRet.addElement(pString.substring(nBeginPos, pString.length()));
                }

                nSize = vRet.size();
                // Trims empty pieces from the end, the same way String.split drops trailing empty
                // strings.
                while (nSize > 0 && "".equals(vRet.elementAt(nSize - 1))) {
                    nSize -= 1;
                }

                // When every piece was empty, splitArray stays null and the method returns null,
                // not an empty array.
                if (nSize > 0) {
                    result = new String[nSize];
                    for (nBeginPos = 0; nBeginPos < nSize; nBeginPos++) {
                        result[nBeginPos] = vRet.elementAt(nBeginPos);
                    }
                    splitArray = result;
                }

                result = splitArray;

            } else {
                result = new String[]{pString};
            }
        }
        return result;
    }

    /**
     * 描述：把short转化成一个byte[2]数组.
     *
     * @param s short
     * @return byte[]
     */
    public static byte[] shortToByte(Short s) {
        // Little-endian: buf[0] gets the low byte and buf[1] the high byte. Example: 0x1234 gives
        // {0x34, 0x12}. A null Short fails when it is unboxed.
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = ((Integer) ((s & 0xff) >> 0)).byteValue();
            s = ((Integer) (s >> 8)).shortValue();
        }
        return buf;
    }

    /**
     * 文本替换
     *
     * @param pString 源字符串
     * @param pOld    老字符串
     * @param pNew    新字符串
     * @return String 替换后的字符串
     */
    public static String replaceAll(String pString, String pOld, String pNew) {
        // Returns null if any argument is null. Returns pString unchanged when pOld is empty or
        // not found, which also keeps the scan from stalling on an empty pattern. Matches are
        // replaced left to right and never overlap. Example: replaceAll("aaa", "aa", "b") replaces
        // at index 0, then finds no match from index 2, and returns "ba".
        String strRet = null;
        if (pString != null && pOld != null && pNew != null) {
            if (pString.indexOf(pOld) < 0 || pOld.length() == 0) {
                strRet = pString;
            } else {
                int nBeginPos = 0;
                int nOldLen = pOld.length();
                StringBuffer strNew = new StringBuffer();
                char[] pCharArray = pString.toCharArray();
                for (; ; ) {
                    int nPos = pString.indexOf(pOld, nBeginPos);
                    if (nPos >= 0) {
                        // Copies the untouched stretch before this match, then the replacement.
                        strNew.append(pCharArray, nBeginPos, nPos - nBeginPos);
                        strNew.append(pNew);
                    } else if (nPos < 0) {
                        nPos = pCharArray.length;
                        break;
                    }
                    nBeginPos = nPos + nOldLen;
                    if (nPos < 0) {
                        break;
                    }
                }
                // Copies whatever follows the last match.
                if (nBeginPos < pCharArray.length) {
                    strNew.append(pCharArray, nBeginPos, pCharArray.length - nBeginPos);
                }
                strRet = strNew.toString();
            }

        }
        return strRet;
    }

    /**
     * 字符替换，只替换第一次出现字符
     *
     * @param pString  原字符
     * @param pReplace 要替换字符串
     * @param pValue   目标字符串
     * @return String
     */
    public static String replaceFirst(String pString, String pReplace, String pValue) {
        // Returns null when pString or pReplace is null. Returns pString unchanged when pValue is
        // null, the source is empty or there is no match. An empty pReplace matches at index 0, so
        // pValue is put in front. Example: replaceFirst("x%sy%s", "%s", "1") gives "x1y%s".
        String strRet = null;
        if (pString != null && pReplace != null) {
            strRet = pString;
            int rLength = pReplace.length();
            int rPos = pString.indexOf(pReplace);
            if (pString.length() > 0 && rPos >= 0 && pValue != null) {
                StringBuffer strNew = new StringBuffer();
                char[] pCharArray = pString.toCharArray();
                if (rPos > 0) {
                    strNew.append(pCharArray, 0, rPos);
                }
                strNew.append(pValue);
                // Skips the matched text; the rest is appended only when something follows it.
                int nBeginPos = rPos + rLength;
                int aLength = pCharArray.length - nBeginPos;
                if (aLength > 0) {
                    strNew.append(pCharArray, nBeginPos, aLength);
                }
                strRet = strNew.toString();
            }
        }
        return strRet;
    }

    /**
     * 根据描述获取frameId
     *
     * @param pDescription 描述
     * @return int
     */
    public static int getFrameIdFromDescription(String pDescription) {

        // Parses the integer between "frameId=" and the next '#'. Example: "a#frameId=12#b" gives
        // 12. Returns 0 when either marker is missing. A non-numeric value throws
        // NumberFormatException, and a null description throws NullPointerException.
        int nFrameID = 0;
        int nPos = pDescription.indexOf("frameId=");
        if (nPos != -1) {
            // The '#' search starts at the key itself, so a '#' that comes earlier in the text is
            // not taken as the end.
            int nEndPos = pDescription.indexOf("#", nPos);
            if (nEndPos != -1) {
                nFrameID = Integer.valueOf(pDescription.substring(
                        "frameId=".length() + nPos,
                        nEndPos));
            }
        }
        return nFrameID;
    }

    /**
     * 根据描述获取pageId
     *
     * @param pDescription 描述
     * @return int
     */
    public static int getPageIdFromDescription(String pDescription) {

        // Same parsing as getFrameIdFromDescription, but for the "pageId=" key; returns 0 when the
        // key or the closing '#' is missing.
        int nFrameID = 0;
        int nPos = pDescription.indexOf("pageId=");
        if (nPos != -1) {
            int nEndPos = pDescription.indexOf("#", nPos);
            if (nEndPos != -1) {
                nFrameID = Integer.valueOf(pDescription.substring(
                        "pageId=".length() + nPos,
                        nEndPos));
            }
        }
        return nFrameID;
    }

    /**
     * 根据描述获取控制id
     *
     * @param pDescription 描述
     * @return 控件ID
     */
    public static int getComponentIdFromDescription(String pDescription) {
        // Reads back the id that getComponentDescription writes as "ComponentId=<id>#". Example:
        // "hdrComponentId=5#" gives 5; when the key or the '#' is missing it returns 0.
        int nFrameID = 0;
        int nPos = pDescription.indexOf("ComponentId=");
        if (nPos != -1) {
            int nEndPos = pDescription.indexOf("#", nPos);
            if (nEndPos != -1) {
                nFrameID = Integer.valueOf(pDescription.substring(
                        "ComponentId=".length()
                                + nPos,
                        nEndPos));
            }
        }
        return nFrameID;
    }

    /**
     * 格式化字符串
     *
     * @param pForamtStr 需要格式化的字符串
     * @param pValue     值
     * @return String 返回格式化后的字符串
     */
    public static String formatString(String pForamtStr, String pValue) {
        // Only one token is replaced, and pValue goes in as plain text with no type conversion.
        // Example: formatString("%d of %s", "5") replaces the %s, because %s is checked first, and
        // gives "%d of 5". A null or empty format, or a null value, returns the format unchanged.
        String strRet = pForamtStr;
        if (strRet != null && strRet.length() > 0 && pValue != null) {
            // 查找要替换的格式符，按%s、%c、%f、%d的顺序取第一个存在的
            String token = null;
            if (strRet.indexOf("%s") >= 0) {
                token = "%s";
            } else if (strRet.indexOf("%c") >= 0) {
                token = "%c";
            } else if (strRet.indexOf("%f") >= 0) {
                token = "%f";
            } else if (strRet.indexOf("%d") >= 0) {
                token = "%d";
            }
            if (token != null) {
                strRet = replaceFirst(strRet, token, pValue);
            }
        }
        return strRet;
    }

    /**
     * 格式化新闻路径
     *
     * @param pFormatStr 格式字符
     * @param pParamets  内容
     * @return String 返回格式化后的结果
     */
    public static String formatNewsUrl(String pFormatStr, String pParamets) {
        // Every '^' becomes '&' first, then every "%s" is replaced by pParamets; a null pParamets
        // leaves the %s in place. Example: "a?x=%s^y=1" with "7" gives "a?x=7&y=1". pFormatStr
        // must not be null.
        String strRet = pFormatStr.replace('^', '&');
        if (pParamets != null) {
            strRet = strRet.replace("%s", pParamets);
        }
        return strRet;
    }


    public static boolean isIndexPage(int pPageID) {
        // True only for page id 1201.
        return pPageID == 1201;
    }

    /**
     * 比较两个数组开始字段
     *
     * @param a
     * @param b
     * @return boolean
     */
    public static boolean isStartWithArray(int[] a, int[] b) {
        // True when a is a prefix of b: a must not be longer than b and each of its elements must
        // equal the element at the same place in b. An empty a is a prefix of any b. Example:
        // {1,2} against {1,2,3} gives true; {1,3} gives false. Neither array may be null.
        boolean res = false;
        int lena = a.length;
        int lenb = b.length;
        if (lena <= lenb) {
            int i = 0;
            for (i = 0; i < lena; i++) {
                if (a[i] != b[i]) {
                    break;
                }
            }
            // i reaches lena only when the loop never hit a mismatch.
            if (i == lena)
                res = true;
        }
        return res;
    }

    /**
     * 给数值加上符号
     *
     * @param pValue 新值
     * @param pOld   存放结果的缓冲
     * @return String 带符号的数值
     */
    public static String signValue(String pValue, StringBuffer pOld) {
        // Rebuilds the sign from the parsed value. Any leading '+' or '-' is moved out into pOld,
        // then "+" is put in front when the value is above 1e-7 and "-" when it is below -1e-7.
        // Values inside that band get no sign. Examples: "3.2%" gives "+3.2%", "+0.00" gives
        // "0.00". A null input clears pOld and returns "".
        String res = "";
        pOld.setLength(0);
        if (pValue != null) {
            try {
                if (pValue.startsWith("+") || pValue.startsWith("-")) {
                    pOld.append(pValue.substring(1));
                } else {
                    pOld.append(pValue);
                }

                // The '%' part is cut off only for parsing; pOld still holds the text with its
                // percent sign.
                if (pValue.endsWith("%")) {
                    String[] strAry = pValue.split("%");
                    pValue = strAry[0];
                }

                // The 1e-7 band makes float noise around zero count as zero instead of taking a
                // sign.
                float cur = Float.parseFloat(pValue);
                if (cur > 1e-07F) {
                    res = "+";
                } else if (cur < -1e-07F) {
                    res = "-";
                }
                pOld.insert(0, res);
            } catch (Throwable ex) {
                pOld.setLength(0);
                pOld.append(pValue);
            }
        }
        return pOld.toString();
    }

    /**
     * 获取数值的符号
     *
     * @param pValue 新值
     * @param pOld   存放去掉符号后数值的缓冲
     * @return 符号
     */
    public static String sign(String pValue, StringBuffer pOld) {
        // Parses the same way as signValue, but returns only the sign ("+", "-" or "") and leaves
        // the unsigned text in pOld. Example: "-1.5%" returns "-" with pOld "1.5%". A null value
        // returns "" with pOld empty. On a parse failure it returns "" and pOld holds the input.
        String res = "";
        pOld.setLength(0);
        try {
            if (pValue != null) {
                if (pValue.startsWith("+") || pValue.startsWith("-")) {
                    pOld.append(pValue.substring(1));
                } else {
                    pOld.append(pValue);
                }

                if (pValue.endsWith("%")) {
                    String[] strAry = pValue.split("%");
                    pValue = strAry[0];
                }

                float cur = Float.parseFloat(pValue);
                if (cur > 1e-07F) {
                    res = "+";
                } else if (cur < -1e-07F) {
                    res = "-";
                }
            }
        } catch (Throwable ex) {
            res = "";
            pOld.setLength(0);
            pOld.append(pValue);
        }
        return res;
    }

    /**
     * gPhone格式的url,在路径后追加platform=gphone
     */
    public static String formatGphoneURL(String pStrUrl) {
        // Appends platform=gphone, using '&' when a '?' appears after the first character and '?'
        // otherwise. The URL is returned unchanged when it already has the parameter, is empty, or
        // contains the excluded news host string. pStrUrl must not be null, because indexOf is
        // called on it first.
        String strRet = pStrUrl;

        if (pStrUrl.indexOf("news.quote.example") < 0 && strRet != null && strRet.length() > 0) {
            if (pStrUrl.indexOf("platform=gphone") < 0) {
                if (pStrUrl.indexOf("?") > 0) {
                    strRet += "&platform=gphone";
                } else {
                    strRet += "?platform=gphone";
                }
            }
        }
        return strRet;
    }

    /**
     * 使用正则表达式判断手机号码
     *
     * @param mobiles
     * @return
     */
    public static boolean checkMobilePhonenumber(String mobiles) {
        // Null or empty input is rejected before the pattern is compiled. matches() needs the
        // whole string to fit, so exactly 11 characters are required.
        if (mobiles == null || mobiles.length() == 0) {
            return false;
        }

        String telRegex = "^1[3,4,5,8]\\d{9}$";// "[1]"代表第1位为数字1，"[3,4,5,8]"代表第二位可以为3,4,5,8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return Pattern.compile(telRegex).matcher(mobiles).matches();
    }

    /**
     * 使用正则表达式判断股票代码
     *
     * @param stockCode
     * @return
     */
    public static boolean checkStockCode(String stockCode) {
        // Accepts 1 to 6 upper-case letters or digits across the whole string; lower-case letters,
        // spaces and longer codes fail.
        boolean isChecked = false;
        if (stockCode != null && stockCode.length() > 0) {
            String stockCodeRegex = "[A-Z0-9]{1,6}";// "[]"中至少有一个,"{}"
            // 指代length
            isChecked = Pattern.compile(stockCodeRegex).matcher(stockCode)
                    .matches();
        }
        return isChecked;
    }

    /**
     * 使用正则表达式判断股票代码全数字情况
     *
     * @param stockNum
     * @return
     */
    public static boolean checkStockNum(String stockNum) {
        // Exactly six ASCII digits; null and empty give false.
        boolean isChecked = false;
        if (stockNum != null && stockNum.length() > 0) {
            String stockCodeRegex = "[0-9]{6}";// "[]"中至少有一个,"{}" 指代length
            isChecked = Pattern.compile(stockCodeRegex).matcher(stockNum)
                    .matches();
        }
        return isChecked;
    }


    /**
     * 使用正则表达式判断email
     *
     * @param email
     * @return
     */
    public static boolean checkEmail(String email) {
        // Null or empty gives false. matches() is used, so surrounding spaces or trailing text
        // make the check fail.
        boolean isChecked = false;
        if (email != null && email.length() > 0) {
            String emParten = "\\w+([-+.']" + "\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
            isChecked = Pattern.compile(emParten).matcher(email).matches();
        }
        return isChecked;
    }


    /**
     * 短信接口中需要预处理的消息,所有页面通用。 $$[username] 或 $$[userid]
     */
    public static String formatSMSCMD(String pMessage) {
        // Replaces only the first occurrence of each placeholder with a value from the current
        // UserInfo, or with "" when no user is available; later copies of the same placeholder
        // stay. pMessage must not be null.
        String result = pMessage;
        String account = "";
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        String[] patterns = {"$$[username]", "$$[userid]"};
        for (int i = 0; i < patterns.length; ++i) {
            String pattern = patterns[i];

            int p = result.indexOf(pattern);
            if (p != -1) {
                StringBuffer sb = new StringBuffer();

                if (pattern.equals("$$[username]")) {
                    sb.append(result.substring(0, p));
                    account = userInfo == null ? "" : userInfo.getUserName(); // 用户姓名
                    sb.append(account);
                    // The tail is copied only when text follows the placeholder, so a placeholder
                    // at the very end leaves nothing after the value.
                    if (result.length() > p + "$$[username]".length()) {
                        sb.append(result.substring(p + "$$[username]".length()));
                    }
                    result = sb.toString();
                }

                if (pattern.equals("$$[userid]")) {
                    sb.append(result.substring(0, p));
                    account = userInfo == null ? "" : userInfo.getUserName(); // 用户姓名
                    sb.append(account);
                    if (result.length() > p + "$$[userid]".length()) {
                        sb.append(result.substring(p + "$$[userid]".length()));
                    }
                    result = sb.toString();
                }
            }

        }
        return result;
    }

    /**
     * Last positive width seen by getWindowWidth; it stays 0 until a call succeeds and is not
     * cleared later.
     */
    public static int windowWidth = 0;

    /**
     * 获取窗口宽度
     *
     * @return int
     */
    public static int getWindowWidth() {
        // Reads the default display's metrics through the foreground activity's WindowManager.
        // Returns 0 when there is no UiManager; a positive result is also stored in windowWidth.
        int width = 0;
        DisplayMetrics dm = new DisplayMetrics();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.getActivity().getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            if (width > 0) {
                windowWidth = width;
            }
        }
        return width;
    }

    /**
     * Last positive height seen by getWindowHeight; it stays 0 until a call succeeds.
     */
    public static int windowHeight = 0;

    /**
     * 获取窗口高度
     *
     * @return int
     */
    public static int getWindowHeight() {
        // Same lookup as getWindowWidth, but returns and stores heightPixels.
        int height = 0;
        DisplayMetrics dm = new DisplayMetrics();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.getActivity().getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            height = dm.heightPixels;
            if (height > 0) {
                windowHeight = height;
            }
        }
        return height;
    }

    /**
     * 获取手机状态栏高度，可以用来定位view的位置。
     *
     * @return
     */
    public static int getStatusBarHeight() {

        // The top of the decor view's visible display frame is used as the status bar height.
        // Returns 0 when there is no UiManager.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Rect frame = new Rect();
            uiManager.getActivity().getWindow().getDecorView()
                    .getWindowVisibleDisplayFrame(frame);
            return frame.top;
        }

        return 0;
    }

    /**
     * 获取title的高度。 !!!注意：这个在布局未绘制后用来计算内容区域高度是不准确的，因为如果在标题栏的一些组件设置了visible
     * or gone，下面的内容区域会跟着变化
     */
    public static int getTitleBarHeight() {
        // Returns the fixed titlebar_height dimension in pixels instead of measuring a view, so
        // hiding parts of the title bar does not change the result. Returns 0 when there is no
        // application instance.
        if (HexinApplication.getInstance() != null) {
            return HexinApplication.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.titlebar_height);

        }
        return 0;
    }

    /**
     * 获取幅宽,根据屏幕宽除以像素密度
     *
     * @return int
     */
    public static int getSmallestWidth() {
        // Converts the width in pixels to dp. Example: 1080 px at density 3.0 gives 360. Returns 0
        // when there is no UiManager or the density is not positive. It uses the current width,
        // which is the shorter side only in portrait.
        DisplayMetrics dm = new DisplayMetrics();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.getActivity().getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            if (dm.density > 0) {
                return (int) (dm.widthPixels / dm.density);
            }
        }
        return 0;
    }

    /**
     * 获取屏幕密度
     *
     * @return float
     */
    public static float getDensity() {
        // Falls back to 1.0, a scale that leaves values unchanged, when there is no UiManager or
        // the reported density is not positive.
        DisplayMetrics dm = new DisplayMetrics();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.getActivity().getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            if (dm.density > 0) {
                return dm.density;
            }
        }
        return 1.0f;
    }

    /**
     * 获得密度dpi
     *
     * @return float
     */
    public static float getDensityDpi() {
        // Returns the display's densityDpi, or 0 when there is no UiManager.
        DisplayMetrics dm = new DisplayMetrics();
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.getActivity().getWindowManager()
                    .getDefaultDisplay().getMetrics(dm);
            return dm.densityDpi;
        }
        return 0;
    }

    /**
     * 获取最匹配设备dpi的文件名
     *
     * @return String
     */
    public static String getOptimalDensityDpiFolderName() {
        // Puts densityDpi into the standard Android resource buckets by upper bound. Example: 420
        // dpi falls in (320, 480] and gives "xxhdpi". Because getDensityDpi returns 0 when there
        // is no UiManager, that case gives "ldpi".
        String optimalDensityFolder = "unknow";
        float densityDpi = HexinUtils.getDensityDpi();
        if (densityDpi <= 120) {
            optimalDensityFolder = "ldpi"; // 低分辨率：120dpi
        } else if (densityDpi > 120 && densityDpi <= 160) {
            optimalDensityFolder = "mdpi"; // 中等分辨率：160dpi
        } else if (densityDpi > 160 && densityDpi <= 240) {
            optimalDensityFolder = "hdpi"; // 高分辨率：240dpi
        } else if (densityDpi > 240 && densityDpi <= 320) {
            optimalDensityFolder = "xhdpi"; // 超高分辨率：320dpi
        } else if (densityDpi > 320 && densityDpi <= 480) {
            optimalDensityFolder = "xxhdpi"; // 480dpi
        } else if (densityDpi > 480 && densityDpi <= 640) {
            optimalDensityFolder = "xxxhdpi";
        } else if (densityDpi > 640) {
            optimalDensityFolder = ">640dpi";
        }
        return optimalDensityFolder;
    }

    /**
     * 测量字体高度
     *
     * @return int
     */
    public static final int measureFontHeight(Paint pPaint) {
        // Line height in pixels: descent plus leading minus the negative ascent. Example: ascent
        // -28, descent 7 and leading 0 give 35.
        int ret = pPaint.getFontMetricsInt().ascent;
        return pPaint.getFontMetricsInt().descent
                + pPaint.getFontMetricsInt().leading - ret;
    }

    /**
     * 测量高度
     *
     * @param pTextSize 字体大小
     * @return int
     */
    public static final int measureFontHeight(float pTextSize) {
        // Uses a new default Paint, so a caller's typeface and other paint settings don't affect
        // the result; only the text size does.
        Paint pPaint = new Paint();
        pPaint.setTextSize(pTextSize);
        return measureFontHeight(pPaint);
    }

    /**
     * 字宽
     *
     * @param pPaint 画笔
     * @param pText  内容
     * @return int
     */
    public static final int mesureFontWidth(Paint pPaint, String pText) {
        // The float width is cut to an int, so fractional pixels are dropped and never rounded up.
        return (int) pPaint.measureText(pText);
    }

    /**
     * 测量字体宽度
     *
     * @param pTextSize 字体大小
     * @param pText     内容
     * @return int
     */
    public static final int measureFontWidth(float pTextSize, String pText) {
        // Measures with a new default Paint at the given size; typeface settings are not applied.
        Paint pPaint = new Paint();
        pPaint.setTextSize(pTextSize);
        return mesureFontWidth(pPaint, pText);
    }

    /**
     * Builds tags of the form "ctrl_12" from a control id.
     */
    public static final String getCtrlTag(int pCtrlID) {
        StringBuffer strTag = new StringBuffer();
        strTag.append("ctrl_").append(pCtrlID);
        return strTag.toString();
    }

    /**
     * 获取pagetag
     */
    public static final String getPageTag(int pagetag) {
        // Builds tags of the form "page_3" from a page id.
        StringBuffer strTag = new StringBuffer();
        strTag.append("page_").append(pagetag);
        return strTag.toString();
    }

    /**
     * 获取控件描述
     *
     * @param strHead      描述头
     * @param pComponentID 控件id
     * @return String
     */
    public static final String getComponentDescription(String strHead,
                                                       int pComponentID) {
        // Produces strHead + "ComponentId=<id>#", the exact format getComponentIdFromDescription
        // parses back. Example: ("hdr", 5) gives "hdrComponentId=5#".
        StringBuffer strDesc = new StringBuffer();
        strDesc.append(strHead).append("ComponentId=").append(pComponentID)
                .append("#");
        return strDesc.toString();
    }

    /**
     * 判断本品种所在市场可否添加到预警
     *
     * @param pMarketID 市场ID
     * @return boolean true yes
     */
    public static boolean isCanAddToStockWarning(final String pMarketID) {
        // Builds the allowed market id list again on each call and compares whole strings, so
        // "017" or " 17" does not match 17. Null or empty ids give false.
        boolean res = false;
        if (pMarketID != null && !"".equals(pMarketID)) {
            List<String> list = null;
            if (null == list) {
                list = new ArrayList<String>(10);
                list.add(String.valueOf(17));
                list.add(String.valueOf(33));
                list.add(String.valueOf(41));
                list.add(String.valueOf(32));
                list.add(String.valueOf(16));
                list.add(String.valueOf(48));
                list.add(String.valueOf(185));
                list.add(String.valueOf(169));
                list.add(String.valueOf(177));
                list.add(String.valueOf(178));
                list.add(String.valueOf(179));
                list.add(String.valueOf(180));
                list.add(String.valueOf(181));
                list.add(String.valueOf(182));
                list.add(String.valueOf(73));
                list.add(String.valueOf(22));
            }
            res = list.contains(pMarketID);
        }
        return res;
    }

    /**
     * 判读当前字符是不是中文（包括中文标点）
     *
     * @param c
     * @return
     */
    public static boolean isChinese(char c) {
        // Counts CJK ideographs plus any character from the general punctuation, CJK symbols and
        // punctuation, or half-width and full-width forms blocks. The last block includes
        // full-width Latin letters and digits, so those count too.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        if (isChineseCharacter(c)
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION  //GENERAL_PUNCTUATION判断中文的“号
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION  //CJK_SYMBOLS_AND_PUNCTUATION判断中文的。号
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)  //HALFWIDTH_AND_FULLWIDTH_FORMS判断全角字符
            return true;
        return false;
    }


    /**
     * 判读当前字符是不是中文字符
     *
     * @param mChar
     * @return
     */
    public static boolean isChineseCharacter(char mChar) {
        // Checks three CJK ideograph blocks only. Characters in any other block return false,
        // including supplementary-plane extensions, which a single char cannot hold.
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(mChar);
        if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub
                == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
            return true;
        return false;
    }

    /**
     * 判断str是否包含中文
     *
     * @param str
     * @return
     */
    public static boolean isContainsChinese(String str) {
        // Stops at the first char that isChinese accepts; a null str throws NullPointerException.
        boolean res = false;
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            if (isChinese(c)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * 是否包含中文
     *
     * @param str 字符串
     * @return true 包含
     */
    public static boolean containsChineseCode(String str) {
        // Uses find(), so one character anywhere in U+4E00 to U+9FA5 is enough. Unlike
        // isContainsChinese, it does not count punctuation or full-width forms.
        boolean isChecked = false;
        if (str != null && str.length() > 0) {
            String regChina = "[\u4e00-\u9fa5]+"; // 用unicode范围匹配中文
            isChecked = Pattern.compile(regChina).matcher(str).find();
        }
        return isChecked;
    }

    /**
     * 获取随机数，{@code start}小于{@code end}时返回start加上[0, end)内的随机数，否则返回start
     *
     * @param start 开始
     * @param end   结束
     * @return int 返回随机数
     */
    public static int getRandom(int start, int end) {
        // A new Random is made on each call. end must be positive, because Random.nextInt throws
        // IllegalArgumentException otherwise. Example: getRandom(5, 10) returns a value from 5 to
        // 14.
        int res = start;
        if (start < end) {
            res = start + new Random().nextInt(end);
        }
        return res;
    }

    /**
     * SDCARD是否可用
     *
     * @return true 可用
     */
    public static boolean isCanUseSdcard() {
        // True only when the external storage state is exactly MEDIA_MOUNTED, so read-only mounts
        // return false. The two log lines record how long the state query took.
        boolean res = false;
        try {
            long time1 = System.currentTimeMillis();
            Logger.info("SPEED", "startGetSdCardState time = " + time1);
            res = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            long time2 = System.currentTimeMillis();
            Logger.info("SPEED", "EndGetSdCardState time = " + time2 + "  耗时 ="
                    + (time2 - time1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Returns the app-specific external cache folder, or null when the platform reports none or
     * the call throws; buildEQSiteInfoBean treats null as "no SD card".
     */
    public static File getExternalCacheDir() {
        try {
            return HexinApplication.getInstance().getExternalCacheDir();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断字符串是否为数字
     *
     * @param str
     * @return boolean
     */
    public static boolean isDigital(String str) {
        // One or more ASCII digits across the whole string; the empty string and null give false.
        boolean res = false;
        if (str != null) {
            String reg = "[0-9]+";
            res = Pattern.compile(reg).matcher(str).matches();
        }
        return res;
    }

    /**
     * 判断字符串是否全部由英文字母组成
     *
     * @param str 字符
     * @return true 相应
     */
    public static boolean isAllLetter(String str) {
        // One or more ASCII letters only; accented or full-width letters fail.
        boolean res = false;
        if (str != null) {
            String reg = "[a-zA-Z]+";
            res = Pattern.compile(reg).matcher(str).matches();
        }
        return res;
    }

    /**
     * 判断字符串是否由英文和阿拉伯数字组成
     *
     * @param str
     * @return
     */
    public static boolean isLetterOrDigit(String str) {
        // One or more ASCII letters or digits; the empty string fails.
        boolean res = false;
        if (str != null) {
            String reg = "[a-zA-Z0-9]+";
            res = Pattern.compile(reg).matcher(str).matches();
        }
        return res;
    }

    /**
     * 字符串是否为数字字符串，支持以'-'/'+'打头的负数或者正数
     *
     * @param str
     * @return
     */
    public static boolean isNumerical(String str) {
        // Optional sign, then digits, then an optional fraction with at least one digit. Examples:
        // "-3.5" passes; "1.", ".5" and "1e3" fail.
        boolean res = false;
        if (!TextUtils.isEmpty(str)) {
            String reg = "^[-+]?[0-9]+(\\.[0-9]+)?$";
            res = Pattern.compile(reg).matcher(str).matches();
        }
        return res;
    }


    /**
     * 判断多个字符串是否都是数字字符串
     *
     * @param strs
     * @return
     */
    public static boolean isNumerical(String... strs) {
        // Every string must be numerical. A null array gives false, an empty array gives true, and
        // a null element gives false because the single-string check rejects empty input.
        boolean res = false;
        if (strs != null) {
            res = true;
            int len = strs.length;
            String temp;
            for (int i = 0; i < len; i++) {
                temp = strs[i];
                res = isNumerical(temp);
                if (!res) {
                    break;
                }
            }
        }
        return res;
    }

    /**
     * 字符串是否可以转化成int
     *
     * @param str
     * @return
     */
    public static boolean isInteger(String str) {
        boolean isChecked = false;
        if (str != null) {
            String regChina = "^[-+]?[0-9]";
            isChecked = Pattern.compile(regChina).matcher(str).matches();
        }
        return isChecked;
    }

    /**
     * 普通分时
     *
     * @param pMarketID
     * @return
     */
    public static boolean isFenshiTech(int pMarketID) {
        // Exclusive bounds, so 7001 to 7098 count.
        return pMarketID > 7000 && pMarketID < 7099;
    }


    /**
     * 付费分时
     *
     * @param pTech
     * @return
     */
    public static boolean isFenshiPremiumTech(int pTech) {
        // 7030 to 7048, which lies inside the isFenshiTech range.
        return pTech > 7029 && pTech < 7049;
    }

    /**
     * 普通K线
     *
     * @param pMarketID
     * @return
     */
    public static boolean isKlineTech(int pMarketID) {
        // Exclusive bounds, so 7101 to 7198 count.
        return pMarketID > 7100 && pMarketID < 7199;
    }


    /**
     * 付费K线
     *
     * @param pTech
     * @return
     */
    public static boolean isKlinePremiumTech(int pTech) {
        // 7130 to 7148, which lies inside the isKlineTech range.
        return pTech > 7129 && pTech < 7149;
    }


    /**
     * 普通k线，分时
     *
     * @param pTech
     * @return
     */
    public static boolean isValidTech(int pTech) {
        // True for any id in either plain range; the premium sub-ranges are included.
        return isFenshiTech(pTech) || isKlineTech(pTech);
    }

    /**
     * 皆是付费k线，分时
     *
     * @param pTech
     * @return
     */
    public static boolean isChargeTech(int pTech) {
        // True for any id in either premium sub-range.
        return isFenshiPremiumTech(pTech) || isKlinePremiumTech(pTech);
    }

    /**
     * 是否是大周期
     *
     * @param pPeriod
     * @return
     */
    public static boolean isBigPeriod(int pPeriod) {
        boolean res = false;
        // Periods above 5 count as big, except 10 and 11. Example: 6 and 12 are big; 5, 10 and 11
        // are not.
        res = (pPeriod > 5 && pPeriod != 10 && pPeriod != 11);
        return res;
    }

    /**
     * 获取选股器参数记忆keystring
     *
     * @param pModelID
     * @return
     */
    public static String getSelectStockSaveKey(int pModelID) {
        // The result does not depend on pModelID: the key "304" is always looked up through the
        // controller's string resources.
        String strKey = "304";

        if (strKey != null) {
            strKey = ManagerRegistry.getController().getStringResources().getString(strKey);
        }
        return strKey;
    }

    /**
     * 获取请求选股器字符串
     *
     * @param pModelID
     * @return
     */
    public static String getSelectStockReqStr(int pModelID, int pPeriod) {
        // Maps the selector type to a request name and appends the period for types 1 to 4.
        // Example: model 4963 with period 5 gives type 2 and "ybottom50_5". Model 4962 uses the
        // period itself as the type, so period 10 gives "fund_hold". Types 101, 102, 0 and all
        // other unlisted values give an empty string.
        StringBuffer strBF = new StringBuffer();
        switch (getSelectStockTypeFromModelId(pModelID, pPeriod)) {
            case 1:
                strBF.append("ytop50_");
                strBF.append(pPeriod);
                break;
            case 2:
                strBF.append("ybottom50_");
                strBF.append(pPeriod);
                break;
            case 3:
                strBF.append("mexchange50_");
                strBF.append(pPeriod);
                break;
            case 4:
                strBF.append("ynewhigh_");
                strBF.append(pPeriod);
                break;
            case 10:
                strBF.append("fund_hold");
                break;
            case 11:
                strBF.append("kdj");
                break;
            case 12:
                strBF.append("brown");
                break;
            default:
                break;
        }

        return strBF.toString();
    }

    /**
     * 根据modelid获取选股器类型
     *
     * @param pModelID
     * @return
     */
    public static int getSelectStockTypeFromModelId(int pModelID, int pPeriod) {
        // Returns 0 for unknown models; model 4962 returns pPeriod itself instead of a fixed type.
        int res = 0;
        switch (pModelID) {
            case 4961:
                res = 1;
                break;
            case 4962:
                res = pPeriod;
                break;
            case 4963:
                res = 2;
                break;
            case 4964:
                res = 3;
                break;
            case 4965:
                res = 4;
                break;
            case 65019:
                res = 101;
                break;
            case 65020:
                res = 102;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * 获取dataid
     *
     * @param pPeriod       周期
     * @param pServerDataId 服务器返回数据id
     * @return
     */
    public static int getSelectStockDataIdFromPeriod(int pPeriod,
                                                     int pServerDataId) {
        // Two-level lookup: periods 1 and 2 share one table and period 3 has another. Server ids 5
        // to 10 are mapped; any other pair gives 0. Example: period 3 with server id 7 gives
        // 35288.
        int res = 0;
        switch (pPeriod) {
            case 1:
            case 2: {
                switch (pServerDataId) {
                    case 5:
                        res = 35281;
                        break;
                    case 6:
                        res = 35295;
                        break;
                    case 7:
                        res = 35277;
                        break;
                    case 8:
                        res = 35283;
                        break;
                    case 9:
                        res = 35273;
                        break;
                    case 10:
                        res = 35292;
                        break;
                    default:
                        break;
                }
                break;
            }
            case 3: {
                switch (pServerDataId) {
                    case 5:
                        res = 35285;
                        break;
                    case 6:
                        res = 35278;
                        break;
                    case 7:
                        res = 35288;
                        break;
                    case 8:
                        res = 35294;
                        break;
                    case 9:
                        res = 35284;
                        break;
                    case 10:
                        res = 35274;
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return res;
    }

    /**
     * 请求url，返回utf-8解码后的字符串
     *
     * @param pUrl
     * @return
     */
    public static String requestJsonString(String pUrl) {
        // Fetches through HttpCacheTools with the URL trimmed and decodes the body as UTF-8.
        // Returns null when the result is null, the content is null, or an exception occurs. A
        // null pUrl throws inside the try and the generic handler catches it, so it also gives
        // null.
        String res = null;
        try {
            HttpCacheTools.HttpBytesResult msg = HttpCacheTools.fetchBytes(pUrl.trim(), null, true);
            if (msg != null) {
                if (msg.content != null) {
                    res = new String(msg.content, "utf-8");
                } else {
                    Logger.warn("AM_LOGIN",
                            "FirstPageQueue_ADUpdateTimeVerifyTask_run:" + "msg.contentBytes=null, code="
                                    + msg.resultCode);
                }
            } else {
                Logger.info("AM_LOGIN",
                        "FirstPageQueue_ADUpdateTimeVerifyTask_run:" + "msg=null");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {// 请求异常，防止程序退出
            Logger.info(TAG, e.toString());
        }
        return res;
    }


    /**
     * 保存位图到文件
     *
     * @param pBitmap bitmap
     * @param pFile   设置路径文件
     */
    public static void saveImageToCache(Bitmap pBitmap, File pFile, Bitmap.CompressFormat format) {
        // Writes the bitmap at quality 100 after creating missing parent folders. If the file
        // stream cannot be opened, it then tries to create an empty file, so the path exists
        // afterwards unless both steps fail.
        if (pBitmap == null || pFile == null) {
            return;
        }
        try {
            if (pFile.getParentFile() != null
                    && !pFile.getParentFile().exists()) {
                pFile.getParentFile().mkdirs();
            }
            OutputStream os = new FileOutputStream(pFile);
            if (os != null) {
                // The quality value matters for lossy formats such as JPEG; PNG ignores it.
                pBitmap.compress(format, 100, os);
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        } catch (FileNotFoundException nfe) {
            Logger.info(TAG, "saveImageToCache():FileNotFoundException e=" + nfe.getMessage());
        }
        if (!pFile.exists()) {
            try {
                pFile.createNewFile();
            } catch (IOException e) {
                Logger.logThrowable(e);
                Logger.info(TAG, "saveImageToCache():IOException e=" + e.getMessage());
            }
        }
    }


    public static String saveImageToCache(InputStream inputStream, String targetFile) {
        // Copies the stream into getCacheDir()/targetFile and returns the absolute path. Returns
        // "" when an argument is missing, the file cannot be opened, or reading fails; on a read
        // failure the partial file is deleted. The input stream is not closed here, so the caller
        // keeps ownership of it.
        String resultPath = "";
        if (inputStream == null || targetFile == null || targetFile.length() <= 0) {
            return resultPath;
        }
        File baseFile = HexinApplication.getInstance().getCacheDir();
        File fileImage = new File(baseFile, targetFile);
        OutputStream os = null;
        try {
            // targetFile may contain sub-folders, such as "img/x.png"; they are created on demand.
            if (fileImage != null && fileImage.getParentFile() != null && !fileImage.getParentFile().exists()) {
                fileImage.getParentFile().mkdirs();
            }
            os = new FileOutputStream(fileImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.warn(TAG, "HexinUtils_saveImageToCache: create new FileOutputStream  error" + e.getMessage());
        }
        if (null != os) {
            byte[] buffer = new byte[1024];
            int len;
            try {
                while ((len = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                // The path is set only after the whole stream was copied, so a caller never gets
                // the path of a partial file.
                resultPath = fileImage.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.warn(TAG, "HexinUtils_saveImageToCache: 网络流断开 ");
                resultPath = "";
                // 先关闭输出流，再删除未下载完全的文件
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (fileImage != null) {
                    boolean delFileResult = fileImage.delete();
                    Logger.warn(TAG, "HexinUtils_saveImageToCache: 删除未下载完全的文件是否成功？ " + delFileResult);
                }
            } finally {
                // Runs on both paths; on the failure path it closes a stream the catch block
                // already closed, and a second close on a FileOutputStream does nothing.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return resultPath;
    }

    /**
     * 把图片以PNG格式保存到文件
     */
    public static void saveImageToCache(Bitmap bitmap, File pFile) {
        // PNG version of the overload that takes a format, with the same fallback of creating an
        // empty file when the stream cannot be opened.
        if (bitmap == null || pFile == null) {
            return;
        }
        try {
            if (pFile.getParentFile() != null
                    && !pFile.getParentFile().exists()) {
                pFile.getParentFile().mkdirs();
            }
            OutputStream os = new FileOutputStream(pFile);
            if (os != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        } catch (FileNotFoundException nfe) {
            Logger.info(TAG, "saveImageToCache():FileNotFoundException e=" + nfe.getMessage());
        }
        if (!pFile.exists()) {
            try {
                pFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.info(TAG, "saveImageToCache():IOException e=" + e.getMessage());
            }
        }
    }

    /**
     * 从应用文件夹的cache目录load文件
     *
     * @param fileName
     * @param context
     * @return
     */
    public static Bitmap loadImageFromCache(String fileName, Context context) {
        // Decodes context.getCacheDir()/fileName. Returns null when the context is null, the file
        // does not exist, or BitmapFactory cannot decode it; I/O problems are logged.
        Bitmap bitmap = null;
        if (context != null) {
            File headPortraitFile = new File(context.getCacheDir(), fileName);
            if (headPortraitFile.exists()) {
                try {
                    InputStream is = new FileInputStream(headPortraitFile);
                    if (is != null) {
                        bitmap = BitmapFactory.decodeStream(is);
                        try {
                            is.close();
                        } catch (IOException ioe) {
                            Logger.error(TAG, "loadHeadPotraitFromCache " + fileName + ", IOException " + ioe.getMessage());
                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.error(TAG, "loadHeadPotraitFromCache " + fileName + ", FileNotFoundException " + e.getMessage());
                }
            }
        }

        return bitmap;
    }


    /**
     * Opens resID as an asset path and decodes it. A missing asset is logged and gives null, as
     * does a null context or resID.
     */
    public static Bitmap loadImageFromAssets(String resID, Context context) {
        Bitmap bitmap = null;
        if (context != null && resID != null) {
            try {
                InputStream is;
                is = context.getAssets().open(resID);
                if (is != null) {
                    bitmap = BitmapFactory.decodeStream(is);
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        Logger.error(TAG, "loadHeadPotraitFromCache " + resID + ", IOException " + ioe.getMessage());
                    }
                }
            } catch (FileNotFoundException e) {
                Logger.error(TAG, "loadHeadPotraitFromCache " + resID + ", FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * 检查文件是否存在
     *
     * @param context
     * @param fileName
     * @return
     */
    public static boolean checkLocalFileExits(Context context, String fileName) {

        // Returns true when the file exists under cacheDir/firstpage. Otherwise it checks for a
        // bundled asset with the same name, and returns true only if that asset opens and reports
        // available bytes.
        boolean result = true;

        File fileImage = new File(context.getCacheDir() + File.separator + "firstpage",
                fileName);
        if (!fileImage.exists()) {
            try {
                InputStream is;
                is = context.getAssets().open(fileName);
                // An asset that opens but reports no available bytes counts as missing.
                if (is != null && is.available() > 0) {
                    is.close();
                } else {
                    result = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * 下载位图
     *
     * @param pImgURL 图片url
     * @return bitmap
     */
    public static Bitmap downLoadImage(String pImgURL) {
        // Loads the whole body as bytes and decodes it. A null result or null content throws
        // inside the try and lands in the catch, so the method returns null, the same as for data
        // that cannot be decoded.
        Bitmap img = null;

        HttpCacheTools.HttpBytesResult msg = HttpCacheTools.fetchBytes(pImgURL, null, true);
        try {
            img = BitmapFactory.decodeByteArray(msg.content, 0, msg.content.length);
        } catch (Exception e) {
            Logger.error(TAG, "load HTTP Image error " + e.getMessage());
        }
        return img;

    }


    /**
     * 下载位图
     *
     * @param pImgURL    图片url
     * @param targetFile 缓存目录，为空时不缓存
     * @return bitmap
     */
    public static Bitmap downLoadImage(String pImgURL, String targetFile) {
        // Reads the response as a stream. With a targetFile folder, the body is saved under
        // getCacheDir()/targetFile by saveImageToCache and then decoded from disk; without one, it
        // is decoded straight from the stream. Both the stream and the connection are closed
        // before the method returns.
        Bitmap img = null;
        InputStream in = null;
        HttpURLConnection connection = null;

        HttpCacheTools.HttpStreamResult msg = HttpCacheTools.openStream(pImgURL, null, true);
        if (msg != null) {

            in = msg.stream;
            connection = msg.connection;
            if (in != null) {
                if (!TextUtils.isEmpty(targetFile)) {
                    // createBitmapName gives the same name for the same URL, so downloading the
                    // same image again overwrites its cached file.
                    String netImageName = HexinUtils.createBitmapName(pImgURL);
                    String saveImage = saveImageToCache(in, targetFile + File.separator + netImageName);
                    // An empty path means the copy failed, so nothing is decoded and null is
                    // returned.
                    if (!TextUtils.isEmpty(saveImage)) {
                        img = BitmapFactory.decodeFile(saveImage);
                    }
                } else {
                    img = BitmapFactory.decodeStream(in);
                }

            } else {
                Logger.warn(TAG, "HexinUtils_downLoadImage: " + "msg.contentStream=null, responseCode=" + msg.responseCode);
            }
        } else {
            Logger.info(TAG, "HexinUtils_downLoadImage: " + "msg=null");
        }
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
        return img;
    }


    /**
     * 实现文本的高亮显示
     *
     * @param text            文本内容
     * @param keyword         搜索关键字
     * @param backgroundColor 高亮背景色
     * @return 目标CharSequence
     */
    public static CharSequence getHighLightValue(String text, String keyword, int backgroundColor) {
        // Highlights only the first match, found case-insensitively by upper-casing both strings.
        // Returns the plain text when there is no match. An empty keyword also returns the plain
        // text, because end equals start and the range check rejects it.
        CharSequence ret = text;

        if (keyword != null && text != null) {
            int start = text.toUpperCase(Locale.getDefault()).indexOf(
                    keyword.toUpperCase());
            int end = start + keyword.length();
            if (start >= 0 && end > start && text.length() >= end) {
                SpannableStringBuilder spannabletext = new SpannableStringBuilder(
                        text);
                spannabletext.setSpan(new BackgroundColorSpan(
                                backgroundColor), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ret = spannabletext;
            }
        }
        return ret;
    }


    /**
     * 实现文本的高亮显示
     *
     * @param text     文本内容
     * @param start    文本开始序号
     * @param end      文本结束序号
     * @param preColor 高亮颜色
     * @return 目标CharSequence
     */
    public static CharSequence getHighLightValue(String text, int start, int end, int preColor) {
        // Checks the span bounds (start >= 0, end > start, end <= length) and returns the text
        // unstyled otherwise. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // unhighlighted.
        CharSequence ret = text;
        if (text != null && start >= 0 && end > start && text.length() >= end) {
            SpannableStringBuilder spannabletext = new SpannableStringBuilder(
                    text);
            spannabletext.setSpan(new BackgroundColorSpan(preColor),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ret = spannabletext;
        }
        return ret;
    }


    /**
     * gphone格式的url,在路径后设置key对应的值
     *
     * @param pGphone
     * @param pKey
     * @param pValue
     */
    public static void formatGphoneURL(StringBuilder pGphone, String pKey,
                                       String pValue) {
        // Sets pKey's value in place. pKey must include its own '=' because pValue is written
        // right after it. An absent key is appended after '?' or '&'; a present key has its value
        // replaced up to the next '&' or the end. Example: "a?k=1&b=2" with "k=" and "9" becomes
        // "a?k=9&b=2". Matching is a plain substring search, so "k=" also matches inside "xk=".
        if (pGphone != null && pGphone.length() > 0) {
            int nPos = pGphone.indexOf(pKey);
            // 没有该字符串
            if (nPos < 0) {
                if (pGphone.indexOf("?") > 0) {
                    pGphone.append("&").append(pKey).append(pValue);
                } else {
                    pGphone.append("?").append(pKey).append(pValue);
                }
            }
            // 有字符串存在
            else {
                int start = nPos + pKey.length();
                // The value ends at the next '&' after the key; with none, it runs to the end of
                // the URL.
                int end = pGphone.indexOf("&", start);
                if (end > 0) {
                    pGphone.replace(start, end, pValue);
                } else {
                    pGphone.replace(start, pGphone.length(), pValue);
                }
            }
        }
    }

    /**
     * gphone格式的url,在路径后设置key对应的值
     *
     * @param pGphone
     * @param pKey
     * @param pValue
     * @return String 处理后的路径
     */
    public static String formatGphoneURL(String pGphone, String pKey,
                                         String pValue) {
        // String version of the StringBuilder overload with the same rules; a null or empty URL is
        // returned as it is.
        String strURL = pGphone;
        if (pGphone != null && pGphone.length() > 0) {
            int nPos = pGphone.indexOf(pKey);
            // 没有该字符串
            if (nPos < 0) {
                if (pGphone.indexOf("?") > 0) {
                    strURL += "&" + pKey + pValue;
                } else {
                    strURL += "?" + pKey + pValue;
                }
            }
            // 有字符串存在
            else {
                int start = nPos + pKey.length();
                int end = pGphone.indexOf("&", start);
                if (end > 0) {
                    strURL = pGphone.substring(0, start) + pValue
                            + pGphone.substring(end);
                } else {
                    strURL = pGphone.substring(0, start) + pValue;
                }
            }
        }
        return strURL;
    }

    /**
     * 是否空或者--
     *
     * @param pStr 字符串
     * @return true 表示是空或者--
     */
    public static boolean isEmptyOrDoubleline(String pStr) {
        return TextUtils.isEmpty(pStr) || "--".equals(pStr);
    }

    /**
     * 过滤数字
     *
     * @param pStr 字符
     * @return String 返回剩下的字符串
     */
    public static String filterNumber(String pStr) {
        // Removes every ASCII digit and then trims the result. Example: "ab 12 c" gives "ab  c",
        // with the inner spaces kept. Null gives "".
        return pStr == null ? "" : Pattern.compile("[0-9]").matcher(pStr).replaceAll("").trim();
    }

    /**
     * 过滤非数字
     *
     * @param pStr 字符串
     * @return String 非数字
     */
    public static String filterNonNumber(String pStr) {
        // Keeps only ASCII digits. Example: "a1-2b3" gives "123". Null gives "".
        return pStr == null ? "" : Pattern.compile("[^0-9]").matcher(pStr).replaceAll("").trim();
    }

    /**
     * 过滤所有字母和数字
     *
     * @param pStr 字符串
     * @return String 返回去掉字母和数字后的字符串
     */
    public static String filterAllLetter(String pStr) {
        // Removes runs of ASCII letters and digits, then trims. Example: "x1 中文" gives "中文". Null
        // gives "".
        return pStr == null ? "" : Pattern.compile("[a-zA-Z0-9]+").matcher(pStr).replaceAll("").trim();
    }

    /**
     * 解析XML
     *
     * @param inStream 输入流
     * @param retRes   结果
     * @param encoding 编码
     */
    public static void stuffXml(InputStream inStream,
                                QueryResult retRes, String encoding) {
        // Reads the XML with a pull parser and fills retRes. code and message come from the
        // attributes of the <ret> tag. Each <item> adds one attribute map to items. tagName gets
        // the name of the last start tag without attributes. text gets text seen while inside an
        // item, and the last one wins. The reader and inStream are closed before returning, so the
        // caller must not reuse the stream. Parse errors are printed and leave retRes partly
        // filled.
        if (inStream != null && retRes != null) {
            // items is replaced with a new vector on each call, never appended to.
            retRes.items = new Vector<HashMap<String, String>>();
            Reader reader = null;
            try {
                XmlPullParser pullParser = Xml.newPullParser();
                reader = new InputStreamReader(inStream, encoding);
                pullParser.setInput(reader);
                int eventType = pullParser.getEventType(); // 产生第一个事件
                boolean bItemTag = false; // 是否是<item>
                // <item>是成对出现的，碰到一次起始标签就需要添加到vector中去
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String pTagName = pullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG: {
                            // 没有属性的标签记录标签名
                            if (pullParser.getAttributeCount() == 0) {
                                retRes.tagName = pTagName;
                            } else if ("ret".equals(pTagName)) {
                                retRes.code = pullParser
                                        .getAttributeValue(null,
                                                "code");
                                retRes.message = pullParser
                                        .getAttributeValue(null,
                                                "msg");
                            } else if ("item"
                                    .equals(pTagName)) {
                                bItemTag = true;
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                int nAttCount = pullParser.getAttributeCount();
                                for (int i = 0; i < nAttCount; i++) {
                                    String name = pullParser
                                            .getAttributeName(i);
                                    String value = pullParser
                                            .getAttributeValue(i);
                                    hashMap.put(name, value);
                                }
                                retRes.items.add(hashMap);
                            }
                        }
                        case XmlPullParser.TEXT: {
                            if (bItemTag && pullParser.getText() != null) {
                                retRes.text = pullParser.getText();
                            }
                            break;
                        }
                        case XmlPullParser.END_TAG: {
                            // Any end tag ends the item context, so text that follows a nested
                            // child's end tag is not captured.
                            bItemTag = false;
                            break;
                        }
                        // 文档结束，最后一个节点，结束while循环
                        case XmlPullParser.END_DOCUMENT: {
                            break;
                        }
                    }
                    eventType = pullParser.next();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 解析xml
     *
     * @param inStream 输入流
     * @param retRes   结果
     */
    public static void stuffXml(InputStream inStream,
                                QueryResult retRes) {
        // 采用GBK中文字符解码
        stuffXml(inStream, retRes, "GBK");
    }

    /**
     * 解析json
     *
     * @param inStream 输入流
     * @param retRes   结果
     */
    public static void stuffJson(InputStream inStream, QueryResult retRes) {
        // Resets retRes.items to an empty vector, then reads the stream line by line and joins the
        // lines with no separator between them.
        if (inStream != null) {
            retRes.items = new Vector<HashMap<String, String>>();
            String tmp;
            StringBuilder builder = new StringBuilder();
            BufferedReader buffReader = new BufferedReader(
                    new InputStreamReader(inStream));

            try {
                tmp = buffReader.readLine();
                while (tmp != null) {
                    builder.append(tmp);
                    tmp = buffReader.readLine();
                }

                new JSONObject(builder.toString());

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 根据股票对象来创建通用K线、分时技术指标初始化对象
     *
     * @param stockBasicInfo
     * @param techId
     * @return
     */
    public static EQTechStockInfo createTechStockInfo(StockBasicInfo stockBasicInfo, int techId) {
        // Tech ids 100 to 103 call setRange with the same first value and a second value chosen
        // per id; any other id is passed to setValue. stockBasicInfo must not be null.
        EQTechStockInfo techStockInfo = new EQTechStockInfo(stockBasicInfo.stockCode, stockBasicInfo.stockName, stockBasicInfo.marketId);
        switch (techId) {
            case 100:
                techStockInfo.setRange(1559, 2813);
                break;
            case 101:
                techStockInfo.setRange(1559, 1277);
                break;
            case 102:
                techStockInfo.setRange(1559, 1214);
                break;
            case 103:
                techStockInfo.setRange(1559, 2246);
                break;
            default:
                techStockInfo.setValue(techId);
                break;
        }

        return techStockInfo;
    }


    /**
     * 是否ICE CREAM
     *
     * @return true：是
     */
    public static boolean isSdkUserForIceCream() {
        // True on API level 14 or newer.
        if (Build.VERSION.SDK_INT >= 14) {
            return true;
        }
        return false;
    }

    /**
     * 隐藏系统键盘
     */
    public static void hideSystemSoftInput() {
        // Hides the keyboard for whichever view has focus in the foreground activity. Nothing
        // happens when there is no UiManager, no focused view, or the input method is not active.
        if (MiddlewareProxy.getUiManager() != null) {
            InputMethodManager imm = (InputMethodManager) MiddlewareProxy.getUiManager().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            Activity activity = MiddlewareProxy.getUiManager().getActivity();
            if (imm != null && activity != null) {
                View view = activity.getCurrentFocus();
                if (view != null && imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

    }

    /**
     * 禁用edittext的虚拟键盘
     *
     * @param editText
     */
    public static void disableSoftKeyBoradByView(EditText editText) {
        // Stops the keyboard from showing on focus, using reflection: API 15 calls
        // setSoftInputShownOnFocus and API 16 and later call setShowSoftInputOnFocus. Below API 14
        // the raw input type is set to TYPE_NULL; API 14 gets neither. instanceof is false for
        // null, so a null editText is ignored. Reflection failures are only logged.
        boolean judgeOPenchuiKeyboard = editText instanceof EditText;
        try {
            if (judgeOPenchuiKeyboard) {
                if (Build.VERSION.SDK_INT == 15) {
                    Method method = editText.getClass().getMethod("setSoftInputShownOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(editText, false);
                } else if (Build.VERSION.SDK_INT > 15) {
                    Method method = editText.getClass().getMethod("setShowSoftInputOnFocus", boolean.class);
                    method.setAccessible(true);
                    method.invoke(editText, false);
                }
                if (Build.VERSION.SDK_INT < 14) {
                    editText.setRawInputType(InputType.TYPE_NULL);
                }
            }
        } catch (Exception e) {
            Logger.info("AM_LOG", e.getMessage() + "");
        }
    }

    /**
     * 获取wifi mac 地址
     *
     * @param context
     * @return
     */
    public static String getLocalMacAddress(Context context) {
        // Tries the MAC address from WifiManager's connection info first. When that value is empty
        // or is one of the placeholder values that checkMACString rejects, it scans the network
        // interfaces instead.
        String macAddress = "";
        if (context != null) {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                WifiInfo info = null;
                try {
                    info = wifi.getConnectionInfo();
                } catch (Exception e) {
                    info = null;
                } finally {
                    if (info != null) {
                        macAddress = info.getMacAddress();
                        if (macAddress == null) {
                            macAddress = "";
                        }
                    }
                }

            }

        }
        return checkMACString(macAddress) ? macAddress : getMacAddressUpAndroidM();
    }

    /**
     * Walks every interface that has a hardware address and formats it as upper-case hex pairs
     * joined by ':'. The last valid address in enumeration order wins. The fallback constant is
     * returned when none qualifies or the enumeration throws SocketException.
     */
    public static String getMacAddressUpAndroidM() {
        String strMacAddr = "02:00:00:00:00:00";
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nif = all.nextElement();
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder macText = new StringBuilder();
                for (byte b : macBytes) {
                    // %02X on a Byte prints the unsigned value, so (byte)0xAB gives "AB" and not a
                    // negative number.
                    macText.append(String.format("%02X:", b));
                }

                if (macText.length() > 0) {
                    // Drops the trailing ':' left after the last pair.
                    macText.deleteCharAt(macText.length() - 1);
                }
                if (checkMACString(macText.toString())) {
                    strMacAddr = macText.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return strMacAddr;
    }


    /**
     * 获取当前日期与目标日期的天数差值
     *
     * @param begin yyyyMMdd格式的日期
     * @return int 目标日期在当前日期之后时返回-1
     */
    public static int getBetweenDays(long begin) {
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();

        // Today's date is packed as yyyyMMdd into a long (year*10000 + month*100 + day), so both
        // dates go through the same parser.
        long end = (endCal.get(Calendar.YEAR)) * 10000 + (endCal.get(Calendar.MONTH) + 1) * 100
                + endCal.get(Calendar.DAY_OF_MONTH);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date beginDate = null;
        Date endDate = null;

        try {
            beginDate = sdf.parse(String.valueOf(begin));
            endDate = sdf.parse(String.valueOf(end));
        } catch (ParseException e) {

            e.printStackTrace();
        }

        startCal.setTime(beginDate);
        endCal.setTime(endDate);
        // A begin date after today returns -1.
        if (startCal.after(endCal)) {
            return -1;
        }
        // When both dates are in the same year, the result is simply the difference of their
        // day-of-year values.
        int day1 = endCal.get(Calendar.DAY_OF_YEAR);
        int day2 = startCal.get(Calendar.DAY_OF_YEAR);
        int year1 = endCal.get(Calendar.YEAR);
        int year2 = startCal.get(Calendar.YEAR);
        int betweenYears = year1 - year2;
        int betweenDays = day1 - day2;
        for (int i = 0; i < betweenYears; ++i) {
            startCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR) + 1);
            betweenDays += (startCal.getMaximum(Calendar.DAY_OF_YEAR));
        }
        return betweenDays;
    }

    /**
     * 对目录中的全部文件进行压缩。
     *
     * @param sourceFilePath
     * @param zipFilePath
     */
    public static void zip(String sourceFilePath, String zipFilePath) {
        // Zips sourceFilePath into zipFilePath. Entry names are relative to the folder itself for
        // a directory, or to its parent for a single file, so a lone file is stored under just its
        // name. I/O errors are printed, not thrown.
        OutputStream os = null;
        try {
            os = new FileOutputStream(zipFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            ZipOutputStream zos = new ZipOutputStream(bos);
            File file = new File(sourceFilePath);
            String basePath = null;
            if (file.isDirectory()) {
                basePath = file.getPath();
            } else {
                basePath = file.getParent();
            }
            zipFile(file, basePath, zos);
            zos.closeEntry();
            zos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the raw stream as well, because zos.close() is skipped when an exception is
            // thrown earlier.
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes entries recursively: a directory gets an entry name ending in '/', followed by its
     * children; a file's bytes are copied through a 1 KB buffer. The "+ 1" skips the separator
     * after the base path. Example: base "/a" and file "/a/b/c.txt" give entry "b/c.txt".
     * listFiles returns null for an unreadable folder, and the loop's failure lands in the generic
     * catch.
     */
    private static void zipFile(File parentFile, String basePath,
                                ZipOutputStream zos) {
        File[] files = new File[0];
        if (parentFile.isDirectory()) {
            files = parentFile.listFiles();
        } else {
            files = new File[1];
            files[0] = parentFile;
        }
        String pathName;
        InputStream is;
        BufferedInputStream bis;
        byte[] cache = new byte[1024];
        try {
            for (File file : files) {
                if (file.isDirectory()) {
                    pathName = file.getPath().substring(basePath.length() + 1)
                            + "/";
                    zos.putNextEntry(new ZipEntry(pathName));
                    zipFile(file, basePath, zos);
                } else {
                    pathName = file.getPath().substring(basePath.length() + 1);
                    is = new FileInputStream(file);
                    bis = new BufferedInputStream(is);
                    zos.putNextEntry(new ZipEntry(pathName));
                    int nRead = 0;
                    while ((nRead = bis.read(cache)) > 0) {
                        zos.write(cache, 0, nRead);
                    }
                    is.close();
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    /**
     * 权限串第12位为1表示付费
     * @param permissions
     * @return
     */
    public static boolean isUserChargeForSQDB(String permissions) {
        if (permissions == null || permissions.length() <= 12) {
            return false;
        }
        if (permissions.charAt(11) == '1') {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 是否VIP用户，目前总是返回false
     * @param permissions
     * @return
     */
    public static boolean isUserVIP(String permissions) {
        return false;
    }
    /**
     * 判断用户权限
     *
     * @return
     */
    public static boolean isUserHasPermission(String permissions, int permissionIndex) {
        // permissions is a string of '0'/'1' flags indexed from 0. A null string, or an index at
        // or past the end, gives false. permissionIndex must not be negative, because charAt would
        // throw.
        if (permissions == null || permissions.length() <= permissionIndex) {
            return false;
        }
        if (permissions.charAt(permissionIndex) == '1') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断用户权限
     *
     * @return
     */
    public static boolean isUserVIP() {
        // Reads the flag string from UserInfo.getSid() and passes it to isUserVIP(String); no user
        // gives false.
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo == null) {
            return false;
        }
        String permissions = userInfo.getSid();
        return isUserVIP(permissions);
    }

    /**
     * 计算图片解码的采样率。先取宽高比中较小的一个，
     * 像素总数仍超过请求像素的2倍时继续增大采样率。
     *
     * @param options   已读取原始宽高的BitmapFactory.Options
     * @param reqWidth  width of view
     * @param reqHeight height of view
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        // Example: a 4000x3000 image for a 400x300 request gives ratios 10 and 10, so the sample
        // size is 10. Then 12,000,000 / 100 = 120,000 is not above the cap 400*300*2 = 240,000, so
        // it stays 10. options must already hold the raw size, for example from a decode with
        // inJustDecodeBounds set.
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // width * height is multiplied as int before it becomes float, so the product must fit
            // in an int.
            final float totalPixels = width * height;
            final int heapBytes = reqWidth * reqHeight * 2;
            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = heapBytes;

            // Raises the sample size one step at a time until the decoded pixel count, total /
            // size², is at most twice the requested pixels.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null for null, blank (whitespace-only) or out-of-range input instead of throwing;
     * otherwise it returns the plain substring. Examples: ("abc", 1, 3) gives "bc", and (" ", 0,
     * 1) gives null.
     */
    public static String hxSubstring(String str, int start, int end) {
        if (null == str) {
            return null;
        }
        String res = null;
        if (!(str.trim().length() == 0)) {
            int len = str.length();
            if (start < 0 || start > end || end > len) {
                return res;
            } else {
                res = str.substring(start, end);
            }
        }
        return res;
    }

    /**
     * 判断第三方应用是否安装
     *
     * @return true 已安装
     */
    public static boolean isAppInstalled(Context context, String pkgName) {
        // Scans every installed package and compares names ignoring case; null or empty names and
        // a null context give false.
        if (pkgName == null || "".equals(pkgName) || context == null) {
            return false;
        }
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        int packcount = pinfo.size();
        for (int i = 0; i < packcount; i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断第三方的应用是否处于activity的栈顶
     *
     * @param cxt           上下文对象
     * @param expectedClass 第三方的应用class的名字
     * @return true 处于栈顶
     */
    public static boolean isCurrentTokenProper(Context cxt, String expectedClass) {
        // Compares the class name of the top activity in the most recent task. Unlike
        // getTopActivity, nothing here guards against an empty task list or a null context.
        ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        ComponentName tmpCN = list.get(0).topActivity;
        String currCN = tmpCN.getClassName();
        return expectedClass.equals(currCN);
    }

    /**
     * 判断当前目标应用是否有可跳转的组件
     *
     * @param pkgName    包名
     * @param activeName 跳转组件名
     * @param cxt        当前应用上下文
     * @return 0 未找到组件，1 组件未导出，2 组件可直接跳转
     */
    public static int hasIntentActivity(String pkgName, String activeName,
                                        Context cxt) {
        // Resolves an explicit intent for pkgName/activeName. Returns 2 when the activity is
        // exported or belongs to this app, since an app may start its own unexported activities; 1
        // when it exists but is not exported; and 0 when an argument is blank or nothing matches.
        int result = 0;
        if (pkgName == null || "".equals(pkgName.trim()) || activeName == null || "".equals(activeName.trim())
                || cxt == null) {
            return result;
        }
        ComponentName component = new ComponentName(pkgName, activeName);
        PackageManager pm = cxt.getPackageManager();
        Intent intent = new Intent();
        intent.setComponent(component);
        List<ResolveInfo> ls = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : ls) {
            ActivityInfo activityInfo = ri.activityInfo;
            // Both the package and the class must match, so an alias resolving to another class
            // does not count.
            if (pkgName.equals(activityInfo.packageName) && activeName.equals(activityInfo.name)) {
                if (activityInfo.exported) {
                    return 2;
                } else {
                    if (cxt.getPackageName().equals(pkgName)) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 判断指定的intent对象能被目标activity是否有响应，即这个activity声明
     * AndroidManifest.xml中的android:exported属性为true。
     *
     * @param intent 设置了action和category属性的intent
     * @param cxt
     * @return
     */
    public static boolean isActivityExported(Intent intent, Context cxt) {
        // True when at least one MATCH_DEFAULT_ONLY resolver of the intent is exported. Unexported
        // resolvers are ignored even when they belong to this app.
        if (intent == null || cxt == null) {
            return false;
        }
        PackageManager pm = cxt.getPackageManager();
        List<ResolveInfo> ls = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Logger.debug(TAG, "isActivityExported():list size=" + ls.size());
        for (ResolveInfo ri : ls) {
            ActivityInfo activityInfo = ri.activityInfo;
            if (activityInfo.exported) {
                Logger.debug(TAG, "isActivityExported():exported activity, " + activityInfo);
                return true;
            }
        }
        return false;
    }


    /**
     * 根据文本和指定矩形的宽度来获取最大可以画下的文本字体大小
     *
     * @param width 要求绘制的文本的宽度
     * @param text  要绘制的文本
     * @param size  要绘制文本的字体大小
     * @param paint paint
     * @return
     */
    public static float getFitTextSize(int width, String text, float size, Paint paint) {
        // Starts from size cut to an int and steps down by 0.5 until the measured width, also cut
        // to an int, fits. Returns 0 for null text, size 0 or a null paint, and also when nothing
        // above 0 fits. Example: size 14.7 tries 14, 13.5, 13 and so on. The paint keeps the last
        // size it tried.
        float textSize = 0;
        if (text == null || size == 0 || paint == null) {
            return textSize;
        }
        textSize = (int) size;
        while (textSize > 0) {
            paint.setTextSize(textSize);
            int textWidth = (int) paint.measureText(text);
            if (textWidth <= width) {
                break;
            }
            textSize -= 0.5;
        }
        return textSize;
    }

    /**
     * Blocking network call, so on Android it must run off the main thread. Connects with a
     * 10-second connect timeout. For an HTTP 200 reply it returns the Content-Length, which is -1
     * when the header is absent; any other status or any exception gives 0.
     */
    public static long getFileSize(String filePath) {
        long parLength = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(filePath);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                parLength = conn.getContentLength();
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return 0;
        } catch (UnknownHostException e2) {
            e2.printStackTrace();
            return 0;
        } catch (IOException e3) {
            e3.printStackTrace();
            return 0;
        } catch (Exception e4) {
            e4.printStackTrace();
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return parLength;
    }


    /**
     * 跳转到指定应用的组件
     *
     * @return true 启动成功
     */
    public static boolean jumpToApp(final Context cxt, String pkgName, String activeName) {
        // Starts the intent that obtainIntent builds; returns false only when
        // ActivityNotFoundException is thrown.
        boolean isSuc = false;
        Intent intent = obtainIntent(cxt, pkgName, activeName);
        if (intent != null) {
            try {
                cxt.startActivity(intent);
                isSuc = true;
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return isSuc;
    }


    /**
     * When the target exists but is not exported (result 1), it falls back to the package's
     * launcher intent. In every other case it builds an explicit component intent, including when
     * nothing was found (result 0). Both paths add NEW_TASK, so a non-activity context can start
     * it.
     */
    private static Intent obtainIntent(Context cxt, String pkgName, String activeName) {
        Intent intent = null;
        if (hasIntentActivity(pkgName, activeName, cxt) == 1) {
            PackageManager pm = cxt.getPackageManager();
            intent = pm
                    .getLaunchIntentForPackage(pkgName);

        } else {
            intent = new Intent();
            ComponentName cn = new ComponentName(pkgName, activeName);
            intent.setComponent(cn);
        }
        // 在新任务中启动，并标记为非用户操作
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        return intent;
    }

    public static boolean isNullObject(Object obj) {
        return obj == null;
    }


    /**
     * uiManager或activity为空时视为已结束
     *
     * @return
     */
    public static boolean isHexinActivityFinished() {
        // Returns true when there is no UiManager or no activity; otherwise it returns
        // Activity.isFinishing().
        boolean res = true;
        if (!HexinUtils.isNullObject(MiddlewareProxy.getUiManager())
                && !HexinUtils.isNullObject(MiddlewareProxy.getUiManager().getActivity())) {
            res = MiddlewareProxy.getUiManager().getActivity().isFinishing();
        }
        return res;
    }

    /**
     * 构造站点信息
     *
     * @param siteName 站点名称
     * @param siteUrl  站点URL
     * @return
     */
    public static EQSiteInfoBean buildEQSiteInfoBean(String siteName, String siteUrl) {
        // Creates <external cache>/appdata/downApk when needed and returns a bean pointing there.
        // With no external cache it shows a toast on the foreground activity, if there is one, and
        // returns null, so callers must handle null.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
                Toast.makeText(MiddlewareProxy.getUiManager().getActivity(), "没找到SD卡!", Toast.LENGTH_SHORT).show();
            }
            return null;
        } else {
            String dir = cacheDir.getPath() + File.separator + "appdata" + File.separator + FOLDER;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            return new EQSiteInfoBean(siteName, dir, siteUrl);
        }
    }

    /**
     * 构造站点信息
     *
     * @param siteName 站点名称
     * @param siteUrl  站点URL
     * @param key      MD5
     * @param versions 版本号
     * @return
     */
    public static EQSiteInfoBean buildEQSiteInfoBean(String siteName, String siteUrl, String key, String versions) {
        // Same folder handling and the same bean as the two-argument overload.
        File cacheDir = getExternalCacheDir();
        if (cacheDir == null) {
            if (MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getActivity() != null) {
                Toast.makeText(MiddlewareProxy.getUiManager().getActivity(), "没找到SD卡!", Toast.LENGTH_SHORT).show();
            }
            return null;
        } else {
            String dir = cacheDir.getPath() + File.separator + "appdata" + File.separator + FOLDER;
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            return new EQSiteInfoBean(siteName, dir, siteUrl);
        }
    }

    /**
     * 统一的url解析方法，返回最后一段非空路径
     *
     * @param url
     * @return
     */
    public static String analysisURL(String url) {
        // Splits on '/' and walks back to the last non-empty segment, so trailing slashes are
        // ignored. Example: "x/a/b/" gives "b". A query string stays attached, so "a/b?x=1" gives
        // "b?x=1". Returns null when every segment is empty; url must not be null.
        String result = null;
        String[] urls = url.split("/");
        for (int i = urls.length - 1; i >= 0; i--) {
            if (!"".equals(urls[i])) {
                result = urls[i];
                break;
            }
        }
        return result;
    }


    /**
     * 从assets文件读取String
     *
     * @return
     */
    public static String readStringFromAssets(AssetManager am, String fileName) {
        // Sizes the buffer with available(), reads once and decodes the bytes as UTF-8. Returns
        // null for bad arguments, an empty asset or an IOException; the stream is closed in every
        // case.
        if (am == null || fileName == null || "".equals(fileName)) {
            return null;
        }
        String address = null;

        InputStream is = null;
        try {
            is = am.open(fileName);
            int length = is.available();
            if (length <= 0) {
                return null;
            }
            byte[] buffer = new byte[length];
            int reallength = is.read(buffer);
            address = new String(buffer, 0, reallength, "UTF-8");

        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }


    /**
     * 读取文件缓存的String
     *
     * @param file
     * @return
     */

    public static String readStringCache(File file) {
        // Same single-read approach for a local file; returns null when the file is missing, empty
        // or unreadable.
        if (file == null || !file.exists()) {
            return null;
        }
        String address = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            int length = is.available();
            if (length <= 0) {
                return null;
            }
            byte[] buffer = new byte[length];
            int reallength = is.read(buffer);
            address = new String(buffer, 0, reallength, "UTF-8");

        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e3) {
            e3.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return address;
    }


    /**
     * Creates missing parent folders and the file, then overwrites it (append is false) through
     * FileWriter, which uses Android's default charset, UTF-8, and so matches readStringCache.
     * Returns true only when write and flush both succeed.
     */
    public static boolean writeStringCache(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        boolean result = false;
        BufferedWriter writer = null;
        try {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new BufferedWriter(new FileWriter(file, false));
            writer.write(content);
            writer.flush();
            result = true;
        }
        // 捕获文件没找到的异常
        catch (FileNotFoundException e0) {
            e0.printStackTrace();
        }
        // 捕获IO异常
        catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 判断某技术是否是网络申请的付费技术
     *
     * @param tech 技术chart_id
     * @return
     */
    public static boolean isNetPremiumTech(int tech) {
        // Linear scan over every TechInfo in TechManager's map; returns true when one has a tech
        // type equal to tech. Null entries and a null map are skipped.
        HashMap<String, TechManager.TechInfo> mapInfo = TechManager.getInstance().getTechInfoMap();
        if (mapInfo != null) {
            Iterator it = mapInfo.keySet().iterator();
            while (it.hasNext()) {
                TechManager.TechInfo tInfo = mapInfo.get(it.next());
                if (tInfo == null) {
                    continue;
                }
                if (tInfo.getTechType() == tech) {
                    return true;
                }

            }

        }
        return false;
    }

    /**
     * 检查当前时间是否在 9:15-11:30 和 13:00-15:00 的交易时间内
     *
     * @return true 交易时间
     */
    public static boolean checkCtimeIsInTradeTime() {
        // Uses the device's default time zone. 9:15 is included and 11:30 counts up to 11:30:59,
        // but 15:00 itself is excluded because hour 15 fails hour < 15. Weekends return false; no
        // holiday calendar is consulted.
        if (HexinUtils.checkCdateIsInWeekend()) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        if (hour == 9 && min >= 15) {
            return true;
        }
        if (hour == 10) {
            return true;
        }
        if (hour == 11) {
            if (min <= 30) {
                return true;
            }
        }
        if (hour >= 13 && hour < 15) {
            return true;
        }

        return false;
    }

    /**
     * 检查今天是否是周末, 返回值为true表示是
     *
     * @return boolean
     */
    public static boolean checkCdateIsInWeekend() {

        boolean flag = false;
        Calendar cal = Calendar.getInstance();
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so subtracting one puts the weekend at 0 and 6.
        int DAY_OF_WEEK = cal.get(Calendar.DAY_OF_WEEK) - 1; // 周日为0，周六为6
        if (DAY_OF_WEEK == 0 || DAY_OF_WEEK == 6) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * wifi是否连接
     *
     * @param context
     * @return
     */
    public static boolean isWifiConnect(Context context) {
        // Asks for the Wi-Fi network info specifically, so the result can be true even when
        // another network is the active one. A null context gives false.
        boolean res = false;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (info != null) {
                    res = info.isConnected();
                }
            }

        }
        return res;
    }

    /**
     * 获取当前网络连接状态
     *
     * @param context
     * @return int 0:无可用连接 1:wifi 2:其他网络
     */
    public static int currentNetworkType(Context context) {
        // Looks only at the active network: no connected network gives 0, Wi-Fi gives 1, and any
        // other connected type, such as mobile, gives 2.
        int res = 0;
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo info = connMgr.getActiveNetworkInfo();

                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        res = 1;
                    } else {
                        res = 2;
                    }
                }
            }
        }
        return res;
    }

    /**
     * 弹出下载确认对话框
     *
     * @param context
     * @return
     */
    public static void showLoadingDialog(final Context context, final EQSiteInfoBean siteInfo) {

        // The network type is read once, when the dialog is built, and the OK handler uses that
        // value, so a connectivity change while the dialog is open is not noticed.
        final int networkType = HexinUtils.currentNetworkType(context);


        int msgId = R.string.dialog_loading_nonetwork;

        switch (networkType) {
            case 1:
                msgId = R.string.dialog_loading_message_wifi;
                break;
            case 2:
                msgId = R.string.dialog_loading_message;
                break;
            default:
                break;
        }


        new AlertDialog.Builder(context)
                .setTitle(R.string.revise_notice)
                .setMessage(msgId)
                .setPositiveButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no network, OK only closes the dialog. Otherwise the
                                // download starts on the foreground activity, but only if that
                                // activity still exists and is not finishing.
                                if (networkType != 0) {
                                    UiManager uiManager = MiddlewareProxy.getUiManager();
                                    if (uiManager != null && uiManager.getActivity() != null && !uiManager.getActivity().isFinishing()) {
                                        ApkDownloadManager.getInstance().download(
                                                uiManager.getActivity(), siteInfo);
                                    }
                                }
                            }

                        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

            // Empty handler: AlertDialog dismisses itself when any of its buttons is pressed.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }


    /**
     * 是否需要显示进度界面
     *
     * @param context
     * @return
     */
    public static boolean isNeedShowLoadingDialog(Context context) {
        // True whenever Wi-Fi is not connected, including when context is null.
        return !HexinUtils.isWifiConnect(context);
    }


    /**
     * 产生指定格式的时间字符串
     */
    public static String getFormatTime(long time, String format) {
        // Negative times and a null pattern give null. The pattern uses the default locale and
        // time zone, and an invalid pattern throws IllegalArgumentException.
        if (format == null || time < 0) {
            return null;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(time));
    }

    /**
     * <pre>
     * 生成用户自定义UA.
     * 格式：
     * 1. 首部为 平台/版本号 加上客户端标识
     * 2. 以空格分割，每个词汇，以键／值的形式出现(key/value)
     * 3. 依次为 当前皮肤 hxtheme、内部版本号 innerversion、投资者ID userid
     * </pre>
     *
     * @return key/value形式的UA字符串
     */
    public static String getHexinUA(Context context) {
        // Builds "<platform>/<version> (Quote Client) hxtheme/<theme> innerversion/<inner>
        // userid/<id>". The version loses a leading 'V', and a temporary user's id gets the "-"
        // prefix. With no runtime data or user, the version or id is empty but its key stays.
        StringBuilder ua = new StringBuilder();

        // ua特征参数platform，由于要符合英文key/value格式，所以platform不要使用中文名称
        String platform = context.getResources().getString(R.string.platform);

        // 版本号
        String version = "";
        RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
        if (runtime != null) {
            version = runtime.getVersionName();
        }
        // 去掉版本号开头的"V"字符
        if (version.startsWith("V")) {
            version = version.substring(1);
        }

        // 用户ID
        String userId = "";
        UserInfo user = MiddlewareProxy.getUserInfo();
        if (user != null && user.getUserId() != null) {
            userId = user.getUserId();
            // 如果是临时用户则添加ID前缀
            if (MiddlewareProxy.isUserInfoTemp()) {
                userId = UA_MT_PREFIX + userId;
            }
        }

        ua.append(platform).append("/").append(version)
                .append(UA_HEXIN).append(" ").append(THEME)
                .append("/")
                .append(ThemeManager.getCurrentTheme()).append(" ")
                .append(INNER_VERSION).append("/")
                .append("GJ037.08.212").append(".10.32").append(" ")
                .append("userid").append("/")
                .append(userId);

        return ua.toString();
    }

    public static void openWithExternalWebView(String url) {
        // Passes the URL through HexinUrlJumper.getUrlParam and opens the result with ACTION_VIEW
        // from the foreground activity. An empty result does nothing, and any start failure is
        // printed.
        if (!TextUtils.isEmpty(url)) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager != null) {
                Activity activity = uiManager.getActivity();
                if (activity != null) {
                    String valiedURL = HexinUrlJumper.getUrlParam(url);
                    if (!TextUtils.isEmpty(valiedURL)) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(valiedURL));
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Opens url exactly as given, with no extraction step. Only ActivityNotFoundException is
     * caught, and a null context does nothing.
     */
    public static void openWithExternalWebView(String url, Context pActivity) {
        try {
            if (pActivity != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                pActivity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list's height to the sum of its rows: each row is built through the adapter and
     * measured with measure(0, 0), and 0 is MeasureSpec.UNSPECIFIED. Divider heights for count - 1
     * gaps are added. Example: 3 rows of 100 px with a 2 px divider give 304. The list must
     * already have layout params.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);

    }


    /**
     * Opens the dialer with the number filled in; ACTION_DIAL needs no call permission. When no
     * dialer exists, a toast with the dial_tip text is shown.
     */
    public static void startPhoneCallActivity(Context pActivity, String pPhone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                    + pPhone));
            pActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(pActivity, pActivity.getResources().getString(R.string.dial_tip), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 判断包名app的版本是否大于等于version
     *
     * @param pkgName
     * @param cxt
     * @param version
     * @return true, 若app大于等于version, false, 其他情况。
     */
    public static boolean isMinAppSupported(String pkgName, Context cxt, String version) {
        // version is parsed as an integer versionCode, not a name such as "1.2". A non-numeric
        // version or an unknown package gives false.
        boolean res = false;
        PackageManager pkManager = cxt.getPackageManager();
        try {
            int intVersion = Integer.valueOf(version);
            PackageInfo info = pkManager.getPackageInfo(pkgName, 0);
            int localCode = info.versionCode;
            if (localCode >= 0) {
                if (localCode >= intVersion) {
                    res = true;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * 发送短信
     *
     * @param context Context 上文
     * @param tel     String 手机号
     * @param smsBody String 内容体
     */

    public static void sendMessage(final Context context, final String tel,
                                   String smsBody) {
        // Opens an SMS composer for tel with the body in the "sms_body" extra; a null body becomes
        // "". resolveActivity checks for a handler first, and when there is none a toast is shown
        // instead.
        if (context == null || tel == null || "".equals(tel.trim())) {
            return;
        }

        final String tmpBody = smsBody == null ? "" : smsBody;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"
                + tel));
        intent.putExtra("sms_body", tmpBody);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }else{
            ToastUtil.showToast(context, context.getResources().getString(R.string.mobile_no_sendmsg_component), 2000, 0);
        }
    }


    public static void sendMessageForResult(final Context context, final String tel,
                                            String smsBody, int requestCode) {
        // Same as sendMessage, but starts for a result; context is cast, so it must be an
        // Activity.
        if (context == null || tel == null || "".equals(tel.trim())) {
            return;
        }

        final String tmpBody = smsBody == null ? "" : smsBody;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"
                + tel));
        intent.putExtra("sms_body", tmpBody);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }else{
            ToastUtil.showToast(context, context.getResources().getString(R.string.mobile_no_sendmsg_component), 2000, 0);
        }
    }


    /**
     * 判斷當前是否屬於横版
     *
     * @return
     */
    public static boolean isLandscape() {
        // Decided by the foreground activity's class (LandscapeActivity), not by the device
        // orientation.
        boolean isLandscape = false;
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null && uiManager.getActivity() != null && uiManager.getActivity() instanceof LandscapeActivity) {
            isLandscape = true;
        }
        return isLandscape;
    }

    /**
     * 根据颜色进行图形变换，变换成不同的颜色
     *
     * @param valueColor
     * @param context
     * @return
     */
    public static int getTransformedColor(int valueColor, Context context) {
        // Maps a few fixed source colors to theme colors. White and black both map to the theme's
        // text color. Any other color, or a null context, passes through unchanged.
        int rgb = valueColor;
        if (context != null) {
            switch (valueColor) {
                case Color.WHITE:
                case Color.BLACK:
                    rgb = ThemeManager.getColor(context, R.color.hangqing_textcolor_white);
                    break;
                case Color.RED:
                case -5767168:// 自定义Color
                    rgb = ThemeManager.getColor(context, R.color.hangqing_textcolor_red);
                    break;
                case Color.GREEN:
                    rgb = ThemeManager.getColor(context, R.color.hangqing_textcolor_green);
                    break;
                case -172:
                    rgb = ThemeManager.getColor(context, R.color.new_yellow);
                    break;
                case Color.CYAN:
                    rgb = ThemeManager.getColor(context, R.color.new_blue);
                    break;
            }
        }
        return rgb;
    }

    /**
     * 根据颜色进行图形变换，变换成不同的颜色, 使用纯色板
     *
     * @param valueColor
     * @param context
     * @return
     */
    public static int getTransformedHkUsColor(int valueColor, Context context) {
        // Same scheme with a different palette: green maps to new_blue, and the extra red case of
        // getTransformedColor is not handled, so that value passes through.
        int rgb = valueColor;
        if (context != null) {
            switch (valueColor) {
                case Color.WHITE:
                case Color.BLACK:
                    rgb = ThemeManager.getColor(context, R.color.text_dark_color);
                    break;
                case Color.RED:
                    rgb = ThemeManager.getColor(context, R.color.new_red);
                    break;
                case Color.GREEN:
                    rgb = ThemeManager.getColor(context, R.color.new_blue);
                    break;
                case -172:
                    rgb = ThemeManager.getColor(context, R.color.new_yellow);
                    break;
                case Color.CYAN:
                    rgb = ThemeManager.getColor(context, R.color.new_blue);
                    break;
            }
        }
        return rgb;
    }

    /**
     * 根据颜色进行图形变换，变换成不同的颜色
     *
     * @param valueColor
     * @param context
     * @param convertBlackToHeadlineColor 是否将白色转换成 表头颜色
     * @return
     */
    public static int getTransformedColor(int valueColor, Context context, boolean convertBlackToHeadlineColor) {
        // White becomes the headline color only when the flag is set; every other case uses the
        // two-argument mapping.
        int rgb = valueColor;
        if (context != null) {
            if (Color.WHITE == valueColor && convertBlackToHeadlineColor) {
                rgb = ThemeManager.getColor(context, R.color.stock_headline_color);
            } else {
                rgb = getTransformedColor(valueColor, context);
            }
        }
        return rgb;
    }


    /**
     * 屏幕短边不小于720像素视为大屏
     *
     * @return
     */
    public static boolean isBigScreen() {
        // Uses the smaller side in pixels, so both orientations give the same answer. Example:
        // 720x1280 counts as big; 480x800 does not.
        Resources resource = HexinApplication.getInstance().getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        return dm != null && Math.min(dm.widthPixels, dm.heightPixels) >= 720;
    }

    /**
     * 获取验证码
     * MD5(MD5(签名)+“xxxx年xx月xx日xx” )
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getVerifyCode(Context cxt) {
        // MD5-hashes the first signing certificate into lower-case hex. It appends the current
        // hour stamp, formatted yyyy年MM月dd日HH in the device time zone, and hashes again. The code
        // therefore changes once an hour. getBytes() uses the default charset, UTF-8 on Android,
        // which matters for the Chinese date characters. A null context or unknown package gives
        // null.
        String result = null;
        if (cxt == null) {
            return result;
        }

        try {
            PackageInfo pi = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            String sign = md5Hex(pi.signatures[0].toByteArray());
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH");
            String dateStr = format.format(date);
            byte[] bts = (sign + dateStr).getBytes();
            String sign1 = md5Hex(bts);
            result = sign1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * MD5(content)
     *
     * @param bts
     * @return
     */
    private static String md5Hex(byte[] bts) {
        // Lower-case, zero-padded hex, so the 16 digest bytes give 32 characters. Returns null if
        // MD5 is unavailable.
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bts)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 通过Intent跳转
     *
     * @param cxt          上下文对象
     * @param gotoPkgName  第三方应用包名
     * @param gotoActivity 跳转到的第三方应用组件名
     */
    public static void jumpToQsAppUseIntent(Context cxt, String gotoPkgName, String gotoActivity) {
        // 通过intent跳转
        if (cxt == null) {
            // Builds the intent with obtainIntent and attaches a "transInfo" Bundle holding this
            // app's package as "from" and the hourly verify code. Any failure is printed and
            // swallowed.
            return;
        }
        try {
            Intent intent = obtainIntent(cxt, gotoPkgName, gotoActivity);
            if (intent != null) {
                Bundle b = new Bundle();
                b.putString("from", HEXIN_MONEYSHOT_PKG);
                b.putString("verifyCode", HexinUtils.getVerifyCode(cxt));
                intent.putExtra("transInfo", b);
                cxt.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 通过协议头进行跳转
     *
     * @param gotoPkgName 第三方应用的协议头
     * @param cxt         上下文对象
     */
    public static void jumpToQsAppUseScheme(String gotoPkgName, Context cxt) {
        // gotoPkgName is used as a URI scheme: the URI is
        // <scheme>://run?From=<package>&VerifyCode=<code>. The values are not URL-encoded; the
        // lower-case hex code needs no encoding.
        if (cxt == null) {
            return;
        }
        try {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(gotoPkgName + "://run?From=" + HEXIN_MONEYSHOT_PKG + "&VerifyCode="
                            + HexinUtils.getVerifyCode(cxt)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            cxt.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 创建图片文件名称
     * 根据图片url地址的MD5摘要生成固定的png文件名称
     *
     * @param srcUrl 图片url
     * @return 创建后的图片文件名
     */
    public static String createBitmapName(String srcUrl) {
        // The same URL always maps to the same ".png" name.
        return HexinUtils.createFileName(srcUrl, ".png");
    }

    /**
     * 生成文件名称
     *
     * @param srcUrl 原始URL
     * @return
     */
    public static String createFileName(String srcUrl, String suffix) {

        // Replaces srcUrl with its MD5 digest, written as signed decimal bytes, plus the suffix.
        // Example: bytes {-12, 5} give "-125" + suffix, so names vary in length and may contain
        // '-'. With a null suffix the URL is returned unchanged.
        if (suffix != null) {
            try {
                //获取MD5加密算法的对象
                MessageDigest md = MessageDigest.getInstance("MD5");
                //对指定的一段字节进行摘要的更新
                md.update(srcUrl.getBytes());
                //产生摘要
                byte[] digest = md.digest();
                StringBuffer buffer = new StringBuffer();
                for (byte b : digest) {
                    buffer.append(b);
                }
                //使用拼文件名的方式
                srcUrl = buffer.toString() + suffix;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return srcUrl;
    }

    /**
     * 获取app内部版本号
     *
     * @param cxt 上下文对象
     * @return 失败返回0
     */
    public static int getAppVersionCode(Context cxt) {
        // Returns this app's versionCode, or 0 when the context is null or the lookup fails.
        int versionCode = 0;
        if (cxt != null) {
            try {
                PackageInfo info = cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }


    /**
     * 获取其ssid数据 用户id、用户账号、账户id
     *
     * @return
     */
    public static String getSSIDInfo() {
        // Joins user id, user name and account id with commas, for example "123,u1,456". Returns
        // null unless all three are non-empty.
        String result = null;
        UserInfo user = MiddlewareProxy.getUserInfo();
        if (user != null) {
            String userId = user.getUserId(); // 用户ID
            String account = user.getUserName(); // 用户账户
            String accountId = user.getAccountId(); // 账户id
            StringBuffer sb = new StringBuffer();
            if (userId != null && !"".equals(userId)) {
                sb.append(userId);
                if (account != null && !"".equals(account)) {
                    sb.append("," + account);
                    if (accountId != null && !"".equals(accountId)) {
                        sb.append("," + accountId);
                        result = sb.toString();
                    }
                }
            }

        }

        return result;
    }

    /**
     * @return 读取当前账户id
     */
    public static String getUserIdFromCache() {
        // Decodes the passport bytes as GBK, splits them into CRLF lines of key=value, and returns
        // the value of the last "userid" line that splits into exactly two parts. Returns null
        // when there is none; "userid=" alone yields one part and is skipped.
        String result = null;
        byte[] bts = HexinUtils.loadPassport();
        if (bts != null) {
            try {
                String passPortStr = new String(bts, "GBK");
                String[] outs = passPortStr.split("\r\n");
                for (int i = 0; i < outs.length; i++) {
                    String[] vs = outs[i].split("=");
                    if (vs[0].equals("userid")) {
                        if (vs.length == 2) {
                            result = vs[1];
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 读取passport数据
     *
     * @return
     */
    private static byte[] loadPassport() {
        // Uses the copy in the app's internal files first and reads external storage only when
        // that returns null.
        byte[] sitePassport = getFilesPassport();
        if (sitePassport == null) {
            sitePassport = getSdcardPassport();
        }
        return sitePassport;
    }

    /**
     * get data from files folder
     *
     * @return
     */
    private static byte[] getFilesPassport() {
        // Reads the internal file, then passes the bytes to ResourceConfig.applyCipher with false
        // before returning them; the external-storage copy skips this step.
        byte[] result = FileCacheUtil.readBytes("champions.dat");
        ResourceConfig.applyCipher(result, false);
        return result;
    }

    /**
     * 从 sdcard 中读取
     */
    private static byte[] getSdcardPassport() {
        SdcardFileReader sdcardFileReader = new SdcardFileReader(HexinApplication.getInstance());
        return sdcardFileReader.readFile("champions.dat");
    }

    /***
     * 直接跳转方式：已开户且已安装应用时直接跳转应用，否则打开开户或交易网页
     */
    public static void gcxJump(Context context, String action) {
        // Routes by account state. A user whose state equals GCX_NO_OPEN gets the account-opening
        // web page. Otherwise the app is launched when hasIntentActivity finds the component, and
        // the trading web page opens when it does not. The action value only decides which
        // statistics event is recorded.
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (context == null || userInfo == null) {
            return;
        }
        String gotoTitle = "";
        String serviceTag = null;
        String openAccountState = userInfo.getOpenAccountState();
        String cbasObjId = null;
        if (GCX_NO_OPEN.equals(openAccountState)) {
            // 未开户
            serviceTag = StringResourceManager.getString(
                    R.string.sjs_openaccount);
            gotoTitle = context.getResources().getString(
                    R.string.gcxweb_title_kaihu);
            if ("hangqing".equals(action)) {
                cbasObjId = "shouye_guijinshu.kaihu";
            }
            if ("baojia".equals(action)) {
                cbasObjId = "kaihu";
            }
        } else { // 已开户
            String mPkgName = context.getResources().getString(
                    R.string.gcx_mpackagename);
            String mClsName = context.getResources().getString(
                    R.string.gcx_mclassname);
            // 判断是否安装
            int flag = HexinUtils.hasIntentActivity(mPkgName, mClsName,
                    context);
            // Any non-zero result, including an unexported component, counts as installed;
            // jumpToApp then uses the package's launcher intent.
            if (flag != 0) {
                if (HexinUtils.jumpToApp(context,
                        mPkgName, mClsName)) {
                    if ("baojia".equals(action)) {
                        StatHelper.recordStockEvent(
                                1,
                                "kaihu", true, null, null, new CbasJumpPageModel(String.valueOf(2804), null, "exit"));
                    }
                } else {
                    Toast.makeText(context, R.string.jump_application_error,
                            Toast.LENGTH_SHORT).show();
                }
                // The app-launch branch stops here; no web page opens, whether or not the launch
                // succeeded.
                return;
            } else {// 未安装应用
                serviceTag = StringResourceManager.getString(
                        R.string.gjstrade);
                gotoTitle = context.getResources().getString(
                        R.string.gcxweb_title_jiaoyi);
                if ("baojia".equals(action)) {
                    cbasObjId = "kaihu";
                }
            }
        }
        if (cbasObjId != null) {
            StatHelper.recordStockEvent(
                    1,
                    cbasObjId, false, null, null, new CbasJumpPageModel(String.valueOf(2804), null, "metals_kaihu"));
        }

        String userid = userInfo.getUserId() == null ? "" : userInfo
                .getUserId().trim();

        // serviceTag is a String.format pattern that receives the user id, user name and open
        // state, in that order.
        String entityUrl = String.format(serviceTag, userid, userInfo
                .getUserName(), openAccountState);

        // Sends an action for page 2804, carrying a browser entity built from the title and URL,
        // through MiddlewareProxy; it is marked silent.
        ActionRequest actionR = new ActionRequest(1, 2804);
        ActionParam param = new ActionParam(19, CommonBrowserLayout
                .createCommonBrowserEnity(
                        gotoTitle,
                        entityUrl,
                        "no"));
        actionR.setParam(param);
        actionR.setSilent(true);
        MiddlewareProxy.executorAction(actionR);
    }


    /************************************************* 最新登录过的用户名 ************************************************/


    /**
     * 获取最后登录过的用户名字符串
     *
     * @param cxt
     * @return String
     */
    public static String getTHSLastUserNameStr(Context cxt) {
        // The history is one shared-preferences string: names each followed by ';', most recent
        // first, as saveTHSLastUserName writes it.
        if (cxt == null) {
            return null;
        }
        return SharedPrefs.readString(cxt, "_sp_last_username",
                "login_username");
    }

    /**
     * Splitting drops the empty piece after the final ';'. Example: "b;a;" gives {"b", "a"}. Blank
     * or missing history gives null.
     */
    public static String[] getTHSLastUserNames(Context cxt) {
        String userNames = getTHSLastUserNameStr(cxt);
        return userNames != null && !"".equals(userNames.trim()) ? userNames.split(SEMICOLON) : null;
    }

    /**
     * Overwrites the stored history with the given names, each followed by ';'. A null or empty
     * array, or a null context, leaves the history untouched.
     */
    public static void resetTHSLastUserName(String[] userNames, Context cxt) {
        if (userNames != null && userNames.length > 0 && cxt != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < userNames.length; i++) {
                sb.append(userNames[i]).append(SEMICOLON);
            }
            SharedPrefs.writeString(cxt,
                    "_sp_last_username",
                    "login_username", sb.toString());
        }
    }

    /**
     * 最新登录过的用户名进行存储
     */
    public static void saveTHSLastUserName(String cur_userName, Context cxt) {
        // Moves or adds the name at the front: any existing "name;" entry is removed, then "name;"
        // is put first. Example: history "a;b;" and name "b" give "b;a;". Blank names and a null
        // context are ignored.
        if (cur_userName == null
                || TextUtils.isEmpty(cur_userName.trim()) || cxt == null) {
            return;
        }
        // 【1】.获取之前存储的用户名，以分号隔开
        String lastUsers = getTHSLastUserNameStr(cxt);
        if (lastUsers == null || "".equals(lastUsers.trim())) {// 无值保存
            lastUsers = cur_userName + SEMICOLON;
        } else {// 有历史记录，先清除历史记录里面的该用户名，再填充此次的用户名进入缓存
            lastUsers = cur_userName
                    + SEMICOLON
                    + lastUsers.replace(cur_userName + SEMICOLON,
                    "");
        }
        SharedPrefs.writeString(cxt,
                "_sp_last_username",
                "login_username", lastUsers);
    }

    /**
     * 删除登录过的用户名
     */
    public static boolean deleteTHSLastUserName(Context cxt, String cur_userName) {
        // Removes every "name;" occurrence and returns true whenever some history existed, even if
        // the name was not in it.
        boolean result = false;
        if (cur_userName == null
                || TextUtils.isEmpty(cur_userName.trim())) {
            return result;
        }
        String lastUsers = getTHSLastUserNameStr(cxt);
        if (lastUsers != null && !"".equals(lastUsers.trim())) {
            SharedPrefs.writeString(cxt,
                    "_sp_last_username",
                    "login_username", lastUsers.replace(
                            cur_userName + SEMICOLON, ""));
            result = true;
        }
        return result;
    }

    /**
     * 将bitmap转化为圆形
     *
     * @param bitmap
     * @return
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int width, int height) {
        // Scales the source to width x height and clips it to a circle of radius min(width,
        // height)/2. Pixels outside the circle stay transparent. The centre uses integer division,
        // so width 100 gives 49. Invalid input returns the source bitmap itself.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Path path = new Path();
        path.addCircle((width - 1) / 2, (height - 1) / 2, Math.min(width, height) / 2, Path.Direction.CCW);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
                        bitmap.getHeight()), new Rect(0, 0, width, height),
                null);
        return output;
    }

    /**
     * 将json数据解析成Model
     *
     * @param params
     * @return
     */
    public static ConfigParams parseJsonToModel(JSONObject params) {
        // Copies twelve short JSON keys into ConfigParams fields. optString returns "" for a
        // missing key, so no field is left null.
        if (params == null) {
            return null;
        }
        ConfigParams result = new ConfigParams();
        result.url = params.optString("A");
        result.name = params.optString("F");
        result.version = params.optString("P");
        result.token = params.optString("U");
        result.hash = params.optString("C");
        result.path = params.optString("PN");
        result.label = params.optString("CN");
        result.host = params.optString("T");
        result.scheme = params.optString("TY");
        result.icon = params.optString("IC");
        result.category = params.optString("ST");
        result.source = params.optString("ST2");
        return result;
    }

    /**
     * 获取设备Id
     *
     * @return
     */

    public static String getEquipId(Context cxt) {
        // Delegates to getDaviceId, which asks the hangqing config manager for getImei(true).
        return getDaviceId(cxt);
    }

    public static String getIMSI(Context cxt) {
        return MiddlewareProxy.getHangqingConfigManager().getImsi(true);
    }

    public static String getDaviceId(Context cxt) {
        return MiddlewareProxy.getHangqingConfigManager().getImei(true);
    }

    public static ComponentName getTopActivity(Context cxt) {
        // Guarded form of the lookup in isCurrentTokenProper: a null context or an empty task list
        // gives null. Since API 21, getRunningTasks returns only the caller's own tasks.
        if (cxt == null) {
            return null;
        }
        ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo taskInfo = list.isEmpty() ? null : list.get(0);
        return taskInfo == null ? null : taskInfo.topActivity;
    }

    public static int getQSLogoResourceId(Context cxt, String starget) {
        // Looks up the drawable "weituo_qs_logo_" + starget in lower case by name. getIdentifier
        // returns 0 when it is missing, so the launcher icon is used instead.
        int id = R.mipmap.ic_launcher;
        if (cxt == null || starget == null || "".equals(starget)) {
            return id;
        }
        Resources res = cxt.getResources();
        if (res != null) {
            id = res.getIdentifier("weituo_qs_logo_" + starget.toLowerCase(Locale.getDefault()), "drawable", cxt.getPackageName());
        }

        if (id == 0) {
            id = R.mipmap.ic_launcher;
        }
        return id;
    }

    public static boolean hasPermission(int permissionIndex) {
        // Checks flag permissionIndex in the current user's sid string. No user, a string that is
        // too short, or a negative index gives false.
        if (permissionIndex < 0) {
            return false;
        }
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        String permissions = userInfo != null ? userInfo.getSid() : null;
        int permissionsLen = permissions != null ? permissions.length() : 0;
        if (permissionsLen > permissionIndex && permissions.charAt(permissionIndex) == '1') {
            return true;
        }
        return false;
    }

    /**
     * 整型数字格式化字符串
     * <p>
     * <pre>
     * 规则如下：
     * 1. 原值小于10000
     * 原值=>42
     * 返回值=>42
     *
     * 2. 原值大于等于10000，小于1亿 （单位：万）
     * 原值=>23456
     * 返回值=>2.35万
     *
     * 3. 原值大于等于1亿（单位：亿）
     * 原值=>324532543
     * 返回值=>3.25亿
     * </pre>
     *
     * @param str
     * @return
     */
    public static String formatNumberStr(String str) {
        // Values below 10000 are cut, not rounded: "42.9" gives "42". Negative numbers always take
        // this first branch. The "#.00" pattern always shows two decimals, so 10000 gives "1.00万".
        // Text that cannot be parsed is returned unchanged.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        try {
            double d = Double.parseDouble(str);
            DecimalFormat df = new DecimalFormat("#.00");

            if (d < 10000) {
                str = String.valueOf((int) d);
            } else if (d < 100000000) {
                str = df.format(d / 10000D) + "万";
            } else {
                str = df.format(d / 100000000D) + "亿";
            }
        } catch (Exception e) {
            //不能转换的原样返回
        }
        return str;
    }

    public static boolean isHGTJiaoYi(String jyds) {
        // Reads the third character as a '1' flag; null or shorter strings give false.
        return jyds != null && jyds.length() >= 3 && jyds.charAt(2) == '1';
    }

    /**
     * Built on the first isMarketIdInHSStock call and reused after that.
     */
    private static List<String> marketIdList = null;

    /**
     * 判断市场id是否属于市场 17、18、33、34 之一
     *
     * @param marketId
     * @return
     */
    public static boolean isMarketIdInHSStock(String marketId) {
        boolean res;
        if (TextUtils.isEmpty(marketId)) {
            res = false;
        } else {
            if (marketIdList == null) {
                marketIdList = new ArrayList<String>(10);
                marketIdList.add("17");
                marketIdList.add("18");
                marketIdList.add("33");
                marketIdList.add("34");
            }
            res = marketIdList.contains(marketId);
        }
        return res;
    }

    /**
     * 取得A股的最小step
     *
     * @param price
     * @return
     */
    public static double getMinPriceStep(double price) {
        // Tiered tick size by upper bound, each bound exclusive. Example: 15.00 falls in [10, 20)
        // and gives 0.02; exactly 0.25 gives 0.005.
        double step = 0.01D;
        if (price < 0.25D) {
            step = 0.001D;
        } else if (price < 0.50D) {
            step = 0.005D;
        } else if (price < 10.0D) {
            step = 0.01D;
        } else if (price < 20.0D) {
            step = 0.02D;
        } else if (price < 100.0D) {
            step = 0.05D;
        } else if (price < 200.0D) {
            step = 0.10D;
        } else if (price < 500.0D) {
            step = 0.20D;
        } else {
            step = 0.5D;
        }
        return step;
    }

    /**
     * 梅线，沪A股票步长
     *
     * @param realPrice 股票实时价格
     * @param isHuba    是否沪A股票
     * @return
     */
    public static double getMeiPriceStep(double realPrice, boolean isHuba) {
        // 价格不小于1元，且不是沪A价格等于1元时，步长用0.01
        if (!(realPrice < 1.0d) && !(realPrice == 1.0d && isHuba)) {
            return 0.01D;
        }
        // 其他情况步长用0.001
        else {
            return 0.001;
        }
    }

    /**
     * Builds a pattern with as many decimals as String.valueOf(price) shows. Example: 12.5 gives
     * "#0.0" and 3.125 gives "#0.000". A double's string always contains '.', so a whole value
     * such as 12.0 still gets one decimal.
     */
    public static DecimalFormat getDcimalFormat(double price) {
        int precision = 1;
        String priceStr = String.valueOf(price);
        int index = priceStr.indexOf("."); // 小数点所在位置
        if (index != -1) {
            precision = priceStr.trim().length() - index - 1; // 小数点后的位数
        }
        StringBuilder sb = new StringBuilder();
        sb.append("#0");
        if (precision >= 1) {
            sb.append(".");
            for (int i = 1; i <= precision; i++) {
                sb.append("0");
            }
        }
        return new DecimalFormat(sb.toString());
    }

    /**
     * 根据股票界面变化改变输入法格式
     *
     * @param isUp
     */
    public static void setInputMethod(boolean isUp) {
        // isUp true sets the keyboard state to hidden and resizes the window for it; false sets
        // the window to pan instead. Nothing happens without a foreground activity.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Activity bestActivity = uiManager.getActivity();
            if (bestActivity != null) {
                if (isUp) {
                    bestActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } else {
                    bestActivity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        }
    }

    /**
     * 全角转半角
     */
    public static String ToFWC(String fullStr) {
        char[] c = fullStr.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12238) {
                c[i] = (char) 32;
            } else if (c[i] > 62580 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }

        }
        return new String(c);
    }

    /**
     * 解密数据，结果以字符串返回
     */
    public static String getRunDecipheringString(byte[] theData, byte[] theKey) {
        // Runs DesCipher.process on theData with false, then decodes theData with the default
        // charset. Null data gives null.
        DesCipher mDesC = new DesCipher(theKey);
        String data = null;
        if (theData != null) {
            mDesC.process(theData, 0, theData.length, false);
            data = new String(theData);
        }
        return data;
    }

    /**
     * 加密字符串
     */
    public static byte[] getRunEncryptString(String theData, byte[] theKey) {
        // Encodes with the default charset, runs process on those bytes with true, and returns
        // them. Null data gives null.
        DesCipher mDesC = new DesCipher(theKey);
        byte[] data = null;
        if (theData != null) {
            data = theData.getBytes();
            mDesC.process(data, 0, data.length, true);
        }
        return data;
    }

    /**
     *  判断否超过时间间隔
     *  true 超过
     *  false 没有超过
     * @param folderName sp
     * @param name 名称
     * @param interval 间隔时间
     * @return
     */
    public static boolean judgeIntervalTimeOver( String folderName, String name, long interval) {
        // Compares now with a timestamp stored in SharedPrefs under folderName/name. Example: a
        // value stored 1000 ms ago with interval 500 gives true; the boundary counts as over.
        boolean isIntervalTimeOver = false;
        HexinApplication hexinApplication = HexinApplication.getInstance();
        long currentTime = System.currentTimeMillis();
        long longTime = SharedPrefs.readLong(hexinApplication, folderName, name);
        // 	比较时间间隔
        long intervalTime = currentTime - longTime;
        if (intervalTime >= interval)
            isIntervalTimeOver = true;
        return isIntervalTimeOver;
    }
    
    /**设置彩色滤镜
     *         
     * @param v
     */
    public static void setViewColorFilter(View v) {
        // Darkens the background while the view is pressed by multiplying it with gray, and clears
        // the filter on up or cancel. setOnTouchListener replaces any listener the view already
        // had.
        if (v != null) {
            final Drawable backgroundDrawable = v.getBackground();
            if(backgroundDrawable != null){
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                backgroundDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                backgroundDrawable.clearColorFilter();
                                break;
                        }
                        return false; //如果返回true，则onClick事件无法生效
                    }
                });
            }
        }
    }
    
    
    
    /**
     * Same as the one-argument form, but tints the given drawable, which need not be the view's
     * background.
     */
    public static void setViewColorFilter(View v,final Drawable backgroundDrawable) {
        if (v != null && backgroundDrawable != null) {
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                backgroundDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                                backgroundDrawable.clearColorFilter();
                                break;
                        }
                        return false; //如果返回true，则onClick事件无法生效
                    }
                });
        }
    }
    
    
    /**
     * 根据毫秒数，格式化出日期字符串（年份去掉前两位，月份不补零，日补足两位）
     * @param time
     * @return
     */
    public static String formatTimeFromMillis(long time) {
        // Joins year, unpadded month and zero-padded day, then drops the first two characters. The
        // result has 5 digits for months 1 to 9 and 6 for months 10 to 12. A time of zero or less
        // gives "".
        String date = "";
        if(time > 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            month = month + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            StringBuilder builder = new StringBuilder();
            builder.append(year).append(month).append(day<10?("0"+day):day);
            date = builder.toString();
            date = date.substring(2);
        }
        return date;
    }
    
    /**设置彩色滤镜
     * @param color
     * @param v
     */
    public static void setViewColorFilter(View v,final int color,final Drawable backgroundDrawable) {
        // Same press effect with a tint color chosen by the caller.
        if (v != null && backgroundDrawable != null) {
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            backgroundDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            backgroundDrawable.clearColorFilter();
                            break;
                    }
                    return false; //如果返回true，则onClick事件无法生效
                }
            });
        }
    }

    /**
     * 指定排序方式对应的名称。
     */
    public static String getOrderName(int order) {
        // 0 means "desc"; any other value, including negatives, means "asc".
        String ret = "desc";
        switch (order) {
            case 0:
                ret = "desc";
                break;
            default:
                ret = "asc";
                break;
        }
        return ret;
    }


    public static double getRoundTwo(double value){
        //	四舍五入保留两位小数 eg:50.5395 -> 50.54
        double fValue=value*TWO_DECIMAL_ROUND_DOUBLE;
        // Math.round rounds half up on the scaled value, but binary doubles can still go the other
        // way: 1.005 * 100 is 100.49999... and gives 1.0.
        long lValue=Math.round(fValue);
        return (double)lValue/TWO_DECIMAL_ROUND;
    }

    /**
     * 获取状态栏高度，取不到时使用系统资源中的状态栏高度
     *
     * @param cxt
     *
     * @return
     */
    public static int getStatusBarHeight(Context cxt) {
        // Tries the decor view's visible frame first. If that gives 0, because there is no
        // activity or the window is not laid out, it falls back to the app's
        // statusbar_moren_height dimension. It then reads the system status_bar_height resource by
        // reflection, and the last step that succeeds sets the value.
        int statusBarHeight = 0;
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            Rect frame = new Rect();
            Activity activity = uiManager.getActivity();
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.getDecorView().getWindowVisibleDisplayFrame(frame);
                    statusBarHeight = frame.top;
                }
            }
        }
        if (statusBarHeight <= 0 && cxt != null) {
            //如果不存在，则将statusBarHeight 的值设置为默认的高度值
            statusBarHeight = cxt.getResources().getDimensionPixelOffset(R.dimen.statusbar_moren_height);
            try {
                //通过反射获取系统资源
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                // The fields of R$dimen are static, so this instance only serves as the receiver
                // that field.get takes.
                Object obj = clazz.newInstance();
                Field field = clazz.getField("status_bar_height");
                Object staBarHeight = field.get(obj);//根据反射的系统资源id，获取系统默认状态栏高度
                if (staBarHeight != null) {
                    int height = Integer.parseInt(staBarHeight.toString());
                    statusBarHeight = cxt.getResources().getDimensionPixelOffset(height);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 判断是否有魅族虚拟按键条
     *
     * @return
     */
    public static boolean hasMeizuSmartBar() {
        // Reflectively calls a static hasSmartBar() on android.os.Build, which exists only on some
        // vendor builds. Elsewhere the lookup throws and the method returns false.
        boolean value = false;
        try {
            Class<?> clazz = Class.forName("android.os.Build");
            Method method = clazz.getMethod("hasSmartBar");
            Object obj = method.invoke(null);
            if (obj instanceof Boolean) {
                value = (Boolean) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取魅族的虚拟状态条高度
     *
     * @param cxt 当前view的context
     * @return
     */
    public static int getMeizuSmartBarHeight(Context cxt) {
        // Starts from the app's own dimension and replaces it with the system
        // navigation_bar_height resource when that can be read by reflection. A null context gives
        // 0.
        int height = 0;
        if (cxt != null) {
            height = cxt.getResources().getDimensionPixelSize(R.dimen.meizu_smart_bar_height);
            try {
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object value = clazz.getField("navigation_bar_height").get(null);
                if (value instanceof Integer) {
                    int id = (Integer) value;
                    height = cxt.getResources().getDimensionPixelSize(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return height;
    }

    /**
     * 获取当前app包名
     *
     * @return
     */
    public static String obtainCurrentAppPackagename() {
        return HexinApplication.getInstance().getPackageName();
    }

    /**
     * Shared instance that getDecimalFormat hands out for prices with fewer than three decimals,
     * so callers must not change its pattern.
     */
    private static final DecimalFormat doubleFormat = new DecimalFormat("#0.00");

    /**
     * 根据价格字符串的小数位数生成格式化对象，至少保留两位小数
     *
     * @param price 原价格
     * @return
     */
    public static DecimalFormat getDecimalFormat(String price) {
        // Keeps at least two decimals: "1.5" gives "#0.00", "1.2345" gives "#0.0000" and "12"
        // gives "#0". Null gives null.
        if (price == null) {
            return null;
        }
        DecimalFormat df = null;
        if (price.contains(".")) {
            int index = price.indexOf(".");
            String c1xiaoshu = price.substring(index + 1); // 小数部分
            int decimalCount = c1xiaoshu.length(); // 小数位数
            if (decimalCount < 3) { // 小于3位时用两位小数
                df = HexinUtils.doubleFormat;
            } else {
                StringBuffer buf = new StringBuffer("#0.");
                for (int i = 0; i < decimalCount; i++) {
                    buf.append("0");
                }
                df = new DecimalFormat(buf.toString());
            }
        } else {
            df = new DecimalFormat("#0");
        }
        return df;
    }

    /**
     * 创建应用内的cache目录
     *
     * @param cxt
     * @return
     */
    public static File makeCacheDirIfNotExist(Context cxt) {
        // Returns the app's cache folder and creates it when it does not exist; cxt must not be
        // null.
        File f = cxt.getCacheDir();
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }


    public static void startApp(Context context, String packagename) {
        // Any failure, including a package with no launcher entry, is printed and ignored.
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packagename);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 缺少sdcard对话框
     *
     * @param cxt
     */
    public static void showNeedSDCardDialog(Context cxt) {
        // Builds a prompt dialog through DialogFactory and makes its ok_btn dismiss it; the
        // dialog's layout must contain R.id.ok_btn.
        if (cxt != null) {
            String title = cxt.getResources().getString(R.string.notice);
            String text = cxt.getResources().getString(R.string.needSdcard);
            String ok_btn_text = cxt.getResources().getString(R.string.label_ok_key);
            final Dialog dialog = DialogFactory.createPromptDialog(cxt, title, (CharSequence) text, ok_btn_text);
            if (dialog != null) {
                Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
                ok_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        }
    }


    /**
     * 格式化double，保留指定的小数位数
     * @param num
     * @param dotLength
     * @return
     */
    public static String formatDouble(double num,int dotLength){
        // The pattern is "0." plus dotLength zeros. Example: 3.14159 with 2 gives "3.14".
        // DecimalFormat rounds half-even by default, so 0.125 with 2 gives "0.12".
        StringBuilder builder = new StringBuilder("0.");
        for(int i= 0;i<dotLength; i++){
            builder.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(builder.toString());
        return decimalFormat.format(num);
    }
    /**
     * 是纯数字
     * @param string
     * @return
     */
    public static boolean isPureNumeric(String string){
        // The pattern is [0-9]*, so the empty string also counts as numeric; null gives false.
        if (string == null) {
            return false;
        }
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(string).matches();
    }

    /**
     * 获取当前内部版本号
     * @return
     */
    public static int getCurrentInternalVersion(){
        // Drops the first two characters of the hard-coded inner version, removes the dots and
        // parses what remains. Example: "XY12.3.45" gives 12345. Returns -1 if parsing fails.
        int version = -1;
        try {
            String internalVersion = "GJ037.08.212";
            internalVersion = internalVersion.substring(2);
            version = Integer.valueOf(internalVersion.replace(".", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 将字节数组转换为十六进制字符串
     * @param bArray 字节数组
     * @return
     */
    public static String byteArray2HexString(byte[] bArray) {
        // Lower-case, two digits per byte. Example: {0x0A, (byte)0xFF} gives "0aff". Null or empty
        // input gives null.
        if (bArray == null || bArray.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        String sTemp;
        for (int i = 0; i < bArray.length; i++) {
            sTemp = Integer.toHexString(0xFF & bArray[i]);
            if (sTemp.length() < 2) {
                sb.append(0);
            }
            sb.append(sTemp);
        }
        return sb.toString();
    }


    /**
     * 是否帧信息是 重新生成des密钥的帧，目前总是返回false
     * @param frameId 帧信息
     * @return
     */
    public static boolean isReUserGemerateDesKeyFrame(int frameId){
        return false;
    }

    /**
     * 获取登陆过的用户的cookie值
     * @return
     */
    public static String getLoginUserCookie() {
        // Only a non-temporary user's cookie is used. It is URL-encoded as UTF-8, so spaces become
        // '+'. Otherwise the result is null.
        String cokiedata = null ;
        if(!MiddlewareProxy.isUserInfoTemp()){
            cokiedata = LoginCookieHelper.getLoginCookie();
        }
        if(cokiedata!=null){
            try {
                cokiedata = URLEncoder.encode(cokiedata,"utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cokiedata;
    }

    /**
     * 判断通知权限
     * @param cxt
     * @return
     */
    public static boolean isNotificationEnabled(Context cxt) {
        // On API 19 and later, it asks AppOpsManager by reflection for this app's
        // OP_POST_NOTIFICATION mode; mode 0 (MODE_ALLOWED) means enabled. Below 19, or when
        // reflection fails, it returns true.
        boolean bool = true;
        if (Build.VERSION.SDK_INT >= 19) //Build.VERSION_CODES.KITKAT
        {
            int uid = cxt.getApplicationInfo().uid;
            String pkgName = cxt.getApplicationContext().getPackageName();
            try {
                AppOpsManager appOpsManager = (AppOpsManager)cxt.getSystemService(Context.APP_OPS_SERVICE);
                Class appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                int value = (Integer)opPostNotificationValue.get(Integer.class);
                bool = ((Integer)checkOpNoThrowMethod.invoke(appOpsManager, new Object[]{Integer.valueOf(value), Integer.valueOf(uid), pkgName})).intValue() == 0;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }

        }
        return bool;
    }

    /**
     * 判断股票名称是否可用
     */
    public static boolean isStockNameAvailable(String stockName) {
        // Rejects the placeholder values: empty, "-1", "null" and "--".
        if (TextUtils.isEmpty(stockName) || "-1".equals(stockName) || "null".equals(stockName) || "--".equals(stockName)) {
            return false;
        }
        return true;
    }

    /**
     * 获取paint的绘制高度
     *
     * @param mPaint
     * @return
     */
    public static float getFontHeight(Paint mPaint) {
        // Rounds descent minus ascent up and leaves out leading, unlike measureFontHeight.
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }


    /**
     * 去设置主界面
     */
    public static void gotoSystemSettingPage() {
        // Opens the system settings screen from the foreground activity; nothing happens without a
        // UiManager.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            uiManager.getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * 删除文件
     * @param targetFile 删除的文件路径
     * @return 是否删除成功
     */
    public static boolean  deleteFile(String targetFile){
        // Returns false for empty paths, missing files or a failed delete. A directory is removed
        // only when it is empty.
        boolean result = false;
        if(!TextUtils.isEmpty(targetFile)){
            File file = new File(targetFile);
            if(file.exists()){
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * 跳转登录界面
     */
    public static void gotoTHSLoginPage(){
        ActionWithFlag action = new ActionWithFlag(1,
                0, false);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * 获取push开关状态值
     * @return
     */
    public static boolean getPushState() {
        // Defaults to on when the value has never been written.
        return SharedPrefs.readBoolean("push_setting.dat", "open_push",
                true);
    }

    /**
     * 设置push开关状态值
     * @param value true 代表开
     */
    public static void setPushState(boolean value) {
        SharedPrefs.writeBoolean("push_setting.dat", "open_push",value);
    }
    /**
     * 规则为：
     * 把string中的字母按其在字母表中的位置换成数字
     */
    public static String replaceLetterToNumber(String password) {
        // Lower-cases the text, then replaces each letter a-z with the digit k/2.6, cut to an int,
        // where k is the letter's index. Letters a-c give '0', d-f give '1' and z gives '9'.
        // Digits never match a later letter, so a single pass in alphabet order is enough.
        if (!TextUtils.isEmpty(password)) {
            int k, length = 26;
            String pw = password.toLowerCase();
            for (k = 0; k < length; k++) {
                char o = (char) ('a' + k);
                if (pw.indexOf(String.valueOf(o)) > -1) {
                    pw = pw.replaceAll(String.valueOf(o),
                            String.valueOf((char) (k / 2.6f + '0')));
                }
            }
            password = pw;
        }
        return password;
    }

    /**
     * Each character is first assigned a type with equal odds, then becomes a digit 0-9 or a
     * letter a-f. Example: len 4 might give "3a0f". A length of zero or less gives "".
     */
    public static String getRandom_16(int len) {
        if (len <= 0) {
            return "";
        }
        int type;
        StringBuffer sb = new StringBuffer();
        char item = '0';
        for (int i = 0; i < len; i++) {
            item = '0';
            type = (int) (Math.random() * 2);
            switch (type) {
                case 0:
                    item = (char) (Math.random() * 10 + '0');
                    break;
                case 1:
                    item = (char) (Math.random() * 6 + 'a');
                    break;
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * 检查获取到的mac值是否有效
     */
    public static boolean checkMACString(String mac) {
        // Rejects empty text, "null" and a fixed list of placeholder identifiers by exact
        // comparison; any other value counts as valid.
        if (TextUtils.isEmpty(mac)
                || TextUtils.equals("02:00:00:00:00:00", mac)
                || TextUtils.equals("null", mac)
                || TextUtils.equals("ff:ff:ff:ff:ff:ff", mac)
                || TextUtils.equals("00:00:00:00:00:00", mac)
                || TextUtils.equals("00000000000", mac)
                || TextUtils.equals("123456789012345",mac)
                || TextUtils.equals("012345678901234",mac)
                || TextUtils.equals("0123456789012345",mac)
                || TextUtils.equals("123456789abcdef",mac)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 通过反射设置AdapterView的mDataChanged标志
     *
     * @param adapterView
     * @param change
     */
    public static void setDataChanged(AdapterView adapterView, boolean change) {

        // Only on API 18 to 20, sets AdapterView's private mDataChanged field by reflection; on
        // other versions it does nothing. Failures are printed.
        if (Build.VERSION.SDK_INT >= 18 && Build.VERSION.SDK_INT <= 20) {
            try {
                Field flag = android.widget.AdapterView.class
                        .getDeclaredField("mDataChanged");
                flag.setAccessible(true);
                flag.set(adapterView, change);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public static Typeface getDigitalFontTypeFace(){
        // Loads FONT from assets on the first call and caches it on the application object, so
        // later calls reuse it. A failure is logged and gives null.
        Typeface mtypeface = null;
        try{
            mtypeface = HexinApplication.getInstance().getFontTypeface();
            if(mtypeface == null){
                mtypeface = Typeface.createFromAsset(HexinApplication.getInstance().getAssets(), FONT);
                HexinApplication.getInstance().setFontTypeface(mtypeface);
            }
        }catch (Exception e){
            Logger.info("hqinfo","FONT_TTF CAN NOIT SUPPORT");
        }
        return mtypeface;
    }



    /**
     * 获取经过处理的运行时的url
     * 调试模式下将url中第一个https替换为http
     * @param resFile
     * @return
     */
    public static String getRunTimeModeUrl(String resFile) {
        // Only in debug mode: the first "https" becomes "http". replaceFirst takes a regex, but
        // "https" has no special characters, so it matches literally.
        if (Logger.isDebugMode() && !TextUtils.isEmpty(resFile)) {
            resFile = resFile.replaceFirst("https", "http");
        }
        return resFile;
    }

    /**
     * 获取闪电交易键盘的高度
     * @param context
     * @return
     */
    public static int getFlashTradeKeyboardHeight(Context context) {
        // Four times the key_height_flash_trade dimension; a null context gives 0.
        if(context != null){
            return context.getResources().getDimensionPixelSize(R.dimen.key_height_flash_trade)*4;
        }
        return 0;
    }

    /**
     * 判断TalkBack服务是否开启
     */
    public static boolean isTalkBackOpened() {

        // Reads the colon-separated list of enabled accessibility services and checks it for
        // TALKBACK_SERVICE by substring.
        String value = Settings.Secure.getString(HexinApplication.getInstance()
                        .getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        if (!TextUtils.isEmpty(value) && value.contains(TALKBACK_SERVICE)) {
            return true;
        }
        return false;

    }

    /**
     * 根据头像名称获取下载地址
     * @param avatarUrl
     * @return
     */
    public static String getDownLoadAvatarUrl(String avatarUrl) {
        // Builds <base>/<last four characters>/<name>.gif. Example: name "abc12345" gives
        // <base>/2345/abc12345.gif. Names of four characters or fewer give "".
        String downloadUrl = StringResourceManager.getInstance().getStringById(R.string.down_avatar_url);
        String res="";
        if(!TextUtils.isEmpty(avatarUrl) && avatarUrl.length()>4){
            String endStr = avatarUrl.substring(avatarUrl.length()-4);
            res = downloadUrl+File.separator+endStr+File.separator+avatarUrl+IMG_FILE_SUFFIX_GIF;
        }
        return res;
    }


    /**
     * 处理PopupWindow在android 7.0 上面显示的兼容问题。
     * @param popupWindow
     * @param v
     */
    public static void  showAsDropDown(PopupWindow popupWindow, View v) {
        showAsDropDown(popupWindow, v, 0,0);
    }

    /**
     * 处理PopupWindow在android 7.0 上面显示的兼容问题。
     * @param popupWindow
     * @param v
     * @param offX
     * @param offY
     */
    public static void showAsDropDown(PopupWindow popupWindow, View v, int offX, int offY) {
        // Below API 24 it calls plain showAsDropDown, which ignores offX and offY. From API 24 it
        // places the popup at the anchor's bottom-left on screen plus the offsets, using
        // showAtLocation.
        if(popupWindow!=null&&v!=null){
            if (Build.VERSION.SDK_INT < 24) {
                popupWindow.showAsDropDown(v);
            } else {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0]+offX;
                int y = location[1]+v.getHeight()+offY;
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
            }
        }
    }


    /**
     * 获取手势事件影响的子view
     * @param v1
     * @param event
     * @return
     */
    public static View obtainEventView(View v1, MotionEvent event) {
        // Tests children from last to first, so the one drawn on top wins. The event point is
        // shifted by v1's scroll because getHitRect is in the parent's content coordinates.
        // Returns null for a non-ViewGroup or when no child contains the point.
        View eventView = null;
        float x= event.getX();
        float y =  event.getY();
        float offsetX = v1.getScrollX();
        float offsetY = v1.getScrollY();
        float realX = x+offsetX;
        float realY = y+offsetY;
        Rect hitRect = new Rect();
        if (v1 instanceof ViewGroup) {
//            チェックするレイアウトを取出す
            ViewGroup viewGroup = (ViewGroup) v1;
//            レイアウトの子が無い場合は終了
            int childCount = viewGroup.getChildCount();
            if (childCount != 0) {
//                タッチ位置から、タッチしたViewを判定する
                for (int i = childCount-1; i >=0; i--) {
                    View child = viewGroup.getChildAt(i);
                    if(child.getVisibility()==View.VISIBLE|| child.getAnimation()!=null){//有动画的表示无论是否隐藏，都会响应touch事件
                        child.getHitRect(hitRect);
                        if (hitRect.contains((int)realX, (int)realY)) {
                            return child;
                        }
                    }
                }
            }
        }
        return eventView;
    }

    /**
     * 对位图进行椭圆处理。
     *
     * @param bitmap 输入的位图。
     * @return
     */
    public static Bitmap getOvalBitmap(Bitmap bitmap) {
        // 创建同等大小的新位图
        Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        // 获取该位图上的画布
        Canvas canvas = new Canvas(outBitmap);
        // Draws an opaque oval that fills the bitmap's bounds, then draws the source with SRC_IN
        // so only pixels inside the oval are kept. A square input gives a circle.
        Paint paint = new Paint();
        // 在该位图上创建一个与指定位图相同大小的矩形
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // 在该位图上创建一个与指定位图相同大小的椭圆
        RectF rectF = new RectF(rect);
        // 抗锯齿:消除锯齿
        paint.setAntiAlias(true);
        // 在该位图上绘制一个完全透明的矩形
        canvas.drawARGB(0, 0, 0, 0);
        // 为后面设置画笔颜色，并在该位图上绘制一个与指定位图相同大小的椭圆
        int color = 0xff424242;
        // Only the oval's alpha matters here, because SRC_IN takes colour from the source bitmap.
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        // 设置画笔的“重叠模式”
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 在该位图上绘制图片
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return outBitmap;
    }
    /**
     * 根据涨跌幅大于0、等于0还是小于0进行判断
     * @param str
     * @return res{1,0,-1}
     */
    public static int getZhangdiefuFlag(String str) {
        // Removes every '%', then returns 1, 0 or -1 by sign; non-numeric text such as "--" gives
        // 0.
        int res = 0;
        if(!TextUtils.isEmpty(str)){
            str = str.replace("%","");
            if(isNumerical(str)){
                double zd = Double.valueOf(str);
                if (zd > 0) {
                    res = 1;
                }else if(zd==0){
                    res = 0;
                }else{
                    res = -1;
                }
            }
        }
        return res;
    }

    /**
     * Adds 0.5 before truncating to round to nearest. Example: 10 dp at density 2.75 gives 27.5 +
     * 0.5, so 28.
     */
    public static int dp2px(float dpValue) {
        DisplayMetrics displayMetrics = HexinApplication.getInstance().getResources().getDisplayMetrics();
        final float scale = displayMetrics.density;
        return (int) (dpValue * scale + 0.5f);
    }

    
    /**
     * 集合中的都是同一个值
     * @param strs
     * @param compareValue
     * @return
     */
    public static boolean isSetHaveSomeValue(double[] strs,double compareValue){
        // True only when the array is non-empty and every element equals compareValue under ==;
        // NaN never matches.
        boolean res =false;
        if(strs!=null&&strs.length>0){
        	for(int i=0;i<strs.length;i++){
                double s = strs[i];
        		if(!(s==compareValue)){
        			return false;
        		}
        	}
        	res = true;
        }
        return res;
    }

    /**
     * Rounds to three decimals the same way getRoundTwo rounds to two. Example: 1.23456 gives
     * 1.235.
     */
    public static double getRoundByMarketId(double value,String marketId){
        // 四舍五入保留三位小数
        double fValue = value;
        fValue = fValue * THREE_DECIMAL_ROUND_DOUBLE;
        long lValue = Math.round(fValue);
        double rbiValue = (double) lValue / THREE_DECIMAL_ROUND;
        fValue = rbiValue;
        return fValue;
    }

    /**
     * 判读当前字符串是否有效
     * 1，不为空
     * 2，不能是-1
     * 3，不能是null
     * 4，不能是--
     * @param str
     * @return
     */
	public static boolean isMarketIdAvailable(String str) {
        // Same placeholder rules as isStockNameAvailable.
        if (TextUtils.isEmpty(str) || "-1".equals(str) || "null".equals(str) || "--".equals(str)) {
            return false;
        }
        return true;
	}

	/**
	 * 是否显示买入（委买）操作面板
	 *
	 * @param view
	 * @return
	 */
	public static boolean isMaiMaiVisiable(PageComponent view) {
		// True when the component is a visible StockYDMM and its four nearest ancestors are also
		// visible.
		if (view instanceof StockYDMM) {
			StockYDMM mm = ((StockYDMM) view);
			if (mm.getVisibility() == View.VISIBLE) {
				return isParentViewsVisiable(mm, 4);
			}
		}

		return false;
	}

	/**
	 * 是否显示委单操作面板
	 *
	 * @param view
	 * @return
	 */
	public static boolean isWDMMVisiable(PageComponent view) {
		// A visible StockWDMM with three visible ancestors passes one more test: if the third
		// ancestor is a GGBasePageButton, its isWDMM() decides; otherwise a fourth visible
		// ancestor is required.
		if (view instanceof StockWDMM) {
			StockWDMM mm = ((StockWDMM) view);
			if (mm.getVisibility() == View.VISIBLE) {
				if (isParentViewsVisiable(mm, 3)) {
					boolean isWdmm = true;// 判断是否是股票类型（“今日委单”）的
					// Three getParent() calls are non-null here because isParentViewsVisiable has
					// just confirmed three View ancestors.
					if (mm.getParent().getParent().getParent() instanceof GGBasePageButton) {
						GGBasePageButton basePageButton = (GGBasePageButton) mm.getParent().getParent().getParent();
						isWdmm = basePageButton.isWDMM();
					} else {
						isWdmm = isParentViewsVisiable(mm, 4);
					}
					return isWdmm;
				}
			}
		}

		return false;
	}

	/**
	 * 是否显示撤单操作面板
	 *
	 * @param view
	 * @return
	 */
	public static boolean isSDMMVisiable(PageComponent view) {
		// True when the component is a visible StockSDMM and its four nearest ancestors are
		// visible.
		if (view instanceof StockSDMM) {
			StockSDMM mm = ((StockSDMM) view);
			if (mm.getVisibility() == View.VISIBLE) {
				return isParentViewsVisiable(mm, 4);
			}
		}
		return false;
	}
	
	/**
	 * 是否显示今日成交（股票）操作面板
	 *
	 * @param view
	 * @return
	 */
	public static boolean isCJMMVisiable(PageComponent view) {
		// Mirror of isWDMMVisiable for StockCJMX: in the GGBasePageButton case it passes when
		// isWDMM() is false.
		if (view instanceof StockCJMX) {
			StockCJMX mm = ((StockCJMX) view);
			if (mm.getVisibility() == View.VISIBLE) {
				if (isParentViewsVisiable(mm, 3)) {
					boolean isWdmm = false;// 判断是否是股票类型（“今日成交”）的
					if (mm.getParent().getParent().getParent() instanceof GGBasePageButton) {
						GGBasePageButton basePageButton = (GGBasePageButton) mm.getParent().getParent().getParent();
						isWdmm = !basePageButton.isWDMM();
					} else {
						isWdmm = isParentViewsVisiable(mm, 4);
					}
					return isWdmm;
				}
			}
		}
		return false;
	}

	/**
	 * 判断某一个控件的所有的父控件是否全是可以显示
	 *
	 * @param view
	 *            控件
	 * @param layers
	 *            所需要检查父控件的层数
	 * @return
	 */
	public static boolean isParentViewsVisiable(View view, int layers) {
		// Walks up layers parents recursively. Each one must be a View in the VISIBLE state, so an
		// INVISIBLE or GONE ancestor fails, and so does reaching a parent that isn't a View before
		// layers hits 0. layers 0 returns true, and the view's own visibility is not checked.
		if (view == null) {
			return false;
		}
		if (layers == 0) {
			return true;
		}
		boolean result = true;

		if (view.getParent() instanceof View) {
			if (((View) view.getParent()).getVisibility() == View.VISIBLE) {
				result = isParentViewsVisiable(((View) view.getParent()), --layers);
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 网络获取图片同时获取跳转地址
	 * @param srcUrl
	 * @param header 请求头
	 * @return 位图和跳转信息
	 */
	public static Object[] downloadBitmapAndCareRedirction(String srcUrl,  HashMap<String, String> header) {
		// Returns {bitmap or null, msg.redirected}; a decode failure leaves the bitmap slot null.
		Bitmap img = null;
		HttpCacheTools.HttpBytesResult msg = HttpCacheTools.fetchBytes(srcUrl, header, true);
		try {
			img = BitmapFactory.decodeByteArray(msg.content, 0,
					msg.content.length);
		} catch (Exception e) {
			Logger.error(TAG, "load HTTP Image error " + e.getMessage());
		}
		return new Object[] {img, msg.redirected};
	}

	public static Object[] downloadBitmapAndCareRedirction(String srcUrl) {
		return downloadBitmapAndCareRedirction(srcUrl, null);
	}

	/**
	 *   根据文件路径加载图片
	 *
	 * @param filePath
	 * @return
	 */
	public static Bitmap loadImageFromCacheByFilePath(String filePath) {
		// Decodes the file at filePath when it exists and returns null otherwise. filePath must
		// not be null, because the File constructor throws on null.
		File image = new File(filePath);
		Bitmap bitmap = null;
		if (image != null && image.exists()) {
			try {
				InputStream is = new FileInputStream(image);
				if (is != null) {
					bitmap = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (IOException ioe) {
						Logger.error(TAG, ioe.getMessage());
					}
				}
			} catch (FileNotFoundException e) {
				Logger.error(TAG, e.getMessage());
			}
		}
		return bitmap;
	}

}
