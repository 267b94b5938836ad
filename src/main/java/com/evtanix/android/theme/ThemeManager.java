/*
 * Resolves theme-dependent resources for a two-mode (day/night) UI from one static, process-wide
 * theme value. Colors, drawables and bitmaps are looked up lazily. The first request for a
 * resource id finds its counterpart named with the "_night" suffix and caches the day and night
 * results together in per-theme SparseIntArrays, so later requests in either mode are plain cache
 * reads. Curve colors and curve text settings are parsed once from asset files when the class is
 * initialized, then read from their maps by key. changeMode flips the theme and then calls every
 * registered ThemeChangeListener in registration order.
 */
package com.evtanix.android.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.plat.android.HexinApplication;
import com.ryg.dynamicload.proxy.DLActivityProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.DimmingEffect;
import unnamed.ThemeChangeListener;
import unnamed.LabelledKeys;

/**
 * All members are static, so the theme value, caches and listener list are shared by every caller
 * in the process.
 */
public class ThemeManager {

    private static final String TAG = "ThemeManager";

    /** 日间模式 **/
    public static final int DAY = 0;

    /** 夜间模式 **/
    public static final int NIGHT = 1;

    public static final String CURVE_GREY = "grey";

    public static final String CURVE_COLOR_DAY_FILENAME = "curvecolor.txt";

    public static final String CURVE_COLOR_NIGHT_FILENAME = "curvecolor_night.txt";

    public static final String CURVE_TEXT_COLOR_FILENAME = "curvetextcolor.txt";

    public static final String STR_COLOR = "color";

    public static final String STR_DRAWABLE = "drawable";

    public static final String STR_NIGHTRES_END = "_night";

    /** 颜色集合 **/
    public static final int COLLECT_COLOR = 1;

    /** 位图集合 **/
    public static final int COLLECT_BITMAP = 2;

    /** drawable集合 **/
    public static final int COLLECT_DRAWABLE = 3;

    /**
     * getKey and mappingRes reject this and COLLECT_CURVE_COLOR_NIGHT; curve colors are kept in
     * curveDayMapping and curveNightMapping instead.
     */
    public static final int COLLECT_CURVE_COLOR_DAY = 4;

    public static final int COLLECT_CURVE_COLOR_NIGHT = 5;

    /**
     * Starts as NIGHT, so until setCurrentTheme or changeMode runs, every lookup returns night
     * resources.
     */
    private static int mCurrentTheme = NIGHT;

    private static DimmingEffect bitmapToneHandler = new DimmingEffect();

    /**
     * Keyed by the collection id and theme joined as a string, e.g. COLLECT_DRAWABLE with NIGHT
     * gives "31". Each value maps an original resource id to the themed id, or for colors to the
     * resolved ARGB value.
     */
    private static HashMap<String, SparseIntArray> mappings = new HashMap<String, SparseIntArray>();

    /**
     * Maps a curve color key to an opaque ARGB value read from CURVE_COLOR_DAY_FILENAME;
     * curveNightMapping holds the same for the night file.
     */
    private static HashMap<String, Integer> curveDayMapping = new HashMap<String, Integer>();

    private static HashMap<String, Integer> curveNightMapping = new HashMap<String, Integer>();

    /**
     * Maps a field id from the text-color asset to its keys and label.
     */
    private static SparseArray<LabelledKeys> curveTextMapping = new SparseArray<LabelledKeys>();

    private static List<ThemeChangeListener> onThemeChangeListeners = new ArrayList<ThemeChangeListener>();

    static {
        // The six collections must exist before any getCacheCollect call; the asset parsing runs
        // once, on first use of the class.
        initCollections();
        initCurveColor();
    }

    private static void initCollections() {
        mappings.put(getKey(COLLECT_COLOR, DAY), new SparseIntArray());

        mappings.put(getKey(COLLECT_COLOR, NIGHT), new SparseIntArray());

        mappings.put(getKey(COLLECT_BITMAP, DAY), new SparseIntArray());

        mappings.put(getKey(COLLECT_BITMAP, NIGHT), new SparseIntArray());

        mappings.put(getKey(COLLECT_DRAWABLE, DAY), new SparseIntArray());

        mappings.put(getKey(COLLECT_DRAWABLE, NIGHT), new SparseIntArray());
    }

    private static void initCurveColor() {
        parseCurveColor(CURVE_COLOR_DAY_FILENAME, curveDayMapping);
        parseCurveColor(CURVE_COLOR_NIGHT_FILENAME, curveNightMapping);
        parseCurveTextColor(CURVE_TEXT_COLOR_FILENAME, curveTextMapping);
    }

    /**
     * 解析各种曲线颜色
     * 
     * @param fileName
     * @param dayCurveColorMapping
     */
    private static void parseCurveColor(String fileName, HashMap<String, Integer> dayCurveColorMapping) {
        // An empty name is rejected with the same exception as null.
        if (fileName == null || "".equals(fileName)) {
            throw new NullPointerException("parseCurveColor():fileName is null");
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        // Assets are opened through the application instance rather than a caller's context,
        // because this runs from the static initializer.
        Context context = HexinApplication.getInstance();
        try {
            inputStream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String valueStr = null;
            // Each line has the form key=hex, e.g. "ma5=ff8800" stores 0xffff8800. Lines with an
            // empty side or more than one '=' are skipped. A value that fails to parse, such as
            // eight hex digits above 7fffffff, throws NumberFormatException. That lands in the
            // catch outside the loop and stops reading the rest of the file, keeping the entries
            // already read.
            while ((valueStr = reader.readLine()) != null) {
                String[] sp = valueStr.split("=");
                if (isArrayAvaliable(sp)) {
                    if (sp.length == 2) {
                        // 增加alpha255
                        dayCurveColorMapping.put(sp[0], Integer.parseInt(sp[1], 16) | 0xff000000);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so a missing or broken asset leaves the map empty or
            // partial. The problem surfaces later as IllegalArgumentException from getCurveColor.
            Log.e(TAG, "parseCurveColor():e=" + e.getMessage());
        } finally {
            // Runs whether or not parsing failed; either stream may still be null if opening the
            // asset failed.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析各种曲线文字配置
     * 
     * @param fileName
     * @param curveTextColorMapping
     */
    private static void parseCurveTextColor(String fileName, SparseArray<LabelledKeys> curveTextColorMapping) {
        if (fileName == null || "".equals(fileName)) {
            throw new NullPointerException("parseCurveColor():fileName is null");
        }
        InputStream inputStream = null;
        BufferedReader reader = null;
        Context context = HexinApplication.getInstance();

        try {
            inputStream = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
            String lineStr = null;
            LabelledKeys labelledKeys = null;
            // Each line has the form fieldId=key1&key2,label. For example, "10=open&close,Open"
            // maps 10 to keys {open, close} and label Open; a key part with no '&' becomes a
            // one-element array. A non-numeric field id throws and ends parsing, as in
            // parseCurveColor.
            while ((lineStr = reader.readLine()) != null) {
                String[] FieldValues = lineStr.split("=");
                if (isArrayAvaliable(FieldValues)) {
                    if (FieldValues.length == 2) {
                        int fieldId = Integer.parseInt(FieldValues[0].trim());
                        String[] strValues = FieldValues[1].split(",");
                        if (isArrayAvaliable(strValues)) {
                            if (strValues.length == 2) {
                                labelledKeys = new LabelledKeys();
                                String sKeys = strValues[0].trim();
                                labelledKeys.setKeys(sKeys.indexOf('&') >= 0 ? sKeys.split("&") : new String[] { sKeys });
                                labelledKeys.setLabel(strValues[1].trim());
                            }
                        }
                        // labelledKeys is reset after each store, so a line whose value part is
                        // malformed is skipped rather than reusing the previous line's entry.
                        if (labelledKeys != null) {
                            curveTextColorMapping.put(fieldId, labelledKeys);
                            labelledKeys = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseCurveColor():e=" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 校验配置文件的每行数据是否正确
     * 
     * @param sp
     * @return false 不正确
     */
    private static boolean isArrayAvaliable(String[] sp) {
        // Returns false for a null array or for any null or empty element; an empty array passes.
        // String.split drops trailing empty strings, so a line such as "key=" yields one element
        // and fails the later length check instead.
        boolean result = false;
        if (sp != null) {
            for (int i = 0; i < sp.length; i++) {
                if (sp[i] == null || "".equals(sp[i])) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 设置当前主题
     * 
     * @param themeValue
     */
    public static void setCurrentTheme(int themeValue) {
        // Unlike changeMode, this does not notify listeners, and the value is stored without
        // checking that it is DAY or NIGHT. Another value makes getCacheCollect throw, while curve
        // and bitmap tone lookups treat it as night.
        if (mCurrentTheme != themeValue) {
            mCurrentTheme = themeValue;
        }
    }

    /**
     * 获取当前主题
     * 
     * @return 0表示正常模式，1表示夜间模式
     */
    public static int getCurrentTheme() {
        return mCurrentTheme;
    }

    /**
     * 根据key，值获取各种需要color
     * 
     * @param key
     * @return
     */
    public static int getCurveColor(String key) {
        // Reads the map of the current theme; any theme other than DAY uses the night map. An
        // unknown key throws rather than returning a default, so every key used must appear in
        // both asset files.
        if (key == null || "".equals(key)) {
            throw new NullPointerException("getCurveColor():your input colorKey=" + key);
        }
        Integer value = null;
        if (mCurrentTheme == DAY) {
            value = curveDayMapping.get(key);
        } else {
            value = curveNightMapping.get(key);
        }
        if (value == null) {
            throw new IllegalArgumentException("getCurveColor():No color found by the key=" + key);
        }
        return value;
    }

    /**
     * 根据原图id和当前主题获取res id
     * 
     * @param content
     * @param resID
     * @return
     */
    public static int getDrawableRes(Context content, int resID) {
        SparseIntArray drawableCollect = getCacheCollect(COLLECT_DRAWABLE);
        // SparseIntArray.get returns 0 for an absent id, so after boxing resId is never null and 0
        // marks a miss. On a miss, mappingRes fills both theme collections. The second get then
        // reads the current theme's entry: the id itself in day mode, the _night id in night mode.
        Integer resId = drawableCollect.get(resID);
        if (resId == null || resId == 0) {
            mappingRes(content, STR_DRAWABLE, COLLECT_DRAWABLE, resID);
            resId = drawableCollect.get(resID);
        }
        return resId;
    }

    /**
     * 根据原颜色id和当前主题获取颜色值
     * 
     * @param content
     * @param resID
     * @return
     */
    public static int getColor(Context content, int resID) {
        // A null context returns 0 without touching the cache.
        int resId = 0;
        if (content != null) {
            SparseIntArray drawableCollect = getCacheCollect(COLLECT_COLOR);
            if (drawableCollect == null) {
                throw new NullPointerException("getColor():cache collect is null");
            }
            Integer value = drawableCollect.get(resID);
            // The cached value is the color itself, so a color equal to 0 looks like a miss and is
            // resolved again on every call.
            if (value == null || value == 0) {
                mappingColorRes(content, resID);
                value = drawableCollect.get(resID);
            }
            resId = value;
        }
        return resId;
    }

    /**
     * 根据当前主题获取对应的ColorStateList
     * 
     * @param content
     * @param resID
     * @return
     */
    public static ColorStateList getColorStateList(Context content, int resID) {
        // Not cached: each call looks up the resource name and its _night counterpart again, and a
        // missing counterpart throws even in day mode.
        ColorStateList resultList = null;
        if (content == null) {
            throw new NullPointerException("mappingRes():content is null");
        }
        Resources resources = content.getResources();
        String resName = resources.getResourceEntryName(resID);
        String type = resources.getResourceTypeName(resID);
        if (resName != null && !"".equals(resName)) {
            int nightModeInt = resources.getIdentifier(resName + STR_NIGHTRES_END, type, getPackageName(content));
            if (nightModeInt != 0) {
                if (mCurrentTheme == DAY) {
                    resultList = resources.getColorStateList(resID);
                } else {
                    resultList = resources.getColorStateList(nightModeInt);
                }
            } else {
                throw new IllegalArgumentException("mappingRes():resource name " + resName + " is not standard, "
                        + "please fix it!for example:res+'_night' ");
            }
        }
        return resultList == null ? ColorStateList.valueOf(resID) : resultList;
    }

    /**
     * 从bitmap key对应的缓存中获取图片
     * 
     * @param context
     * @param bitmapkey
     * @param resId
     * @return
     */
    public static Bitmap getBitmap(Context context, int bitmapkey, int resId) {
        SparseIntArray sparseIntArray = ThemeManager.getCacheCollect(COLLECT_BITMAP);
        Integer realResInteger = sparseIntArray.get(resId);
        // Same lazy mapping as getDrawableRes, but in the bitmap collection. realResInteger is
        // never null, so only the context test matters. A null context reaches that test only when
        // the id was already cached, since mappingRes throws on it first.
        if (realResInteger == null || realResInteger == 0) {
            mappingBitmapRes(context, resId);
            realResInteger = getCacheCollect(COLLECT_BITMAP).get(resId);
        }
        return realResInteger != null && context != null ? BitmapCacheManager.getInstance().getBitmap(context,
                bitmapkey, realResInteger) : null;
    }

    /**
     * 通过图片 ID 获取经过色调处理后的图片资源
     * 
     * @param content
     * @param resId
     * @return
     */
    public static Bitmap getTransformedBitmap(Context content, int resId) {
        // Loads through BitmapCacheManager by id, then applies the current theme's tone; a null
        // load gives null.
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(content, resId);
        return getTransformedBitmap(bitmap);
    }

    /**
     * 通过bitmap key和图片 ID 获取经过色调处理后的图片资源
     * 
     * @param content
     * @param bitmapkey
     * @param resId
     * @return
     */
    public static Bitmap getTransformedBitmap(Context content, int bitmapkey, int resId) {
        Bitmap bitmap = BitmapCacheManager.getInstance().getBitmap(content, bitmapkey, resId);
        return getTransformedBitmap(bitmap);
    }

    /**
     * 对现有bitmap 经过色调处理后返回处理后bitmap
     * 
     * @param bitmap
     * @return
     */
    public static Bitmap getTransformedBitmap(Bitmap bitmap) {
        Bitmap bitmapres = null;
        if (bitmap == null) {
            return null;
        }
        // Day mode returns the same instance; night mode returns the result of bitmapToneHandler,
        // computed again on every call.
        if (mCurrentTheme == DAY) {
            bitmapres = bitmap;
        } else {
            bitmapres = bitmapToneHandler.scaleBitmap(bitmap);
        }
        return bitmapres;
    }

    /**
     * 转换模式
     */
    public static void changeMode() {
        // Any value other than DAY, including one set through setCurrentTheme, switches to DAY.
        if (mCurrentTheme == DAY) {
            mCurrentTheme = NIGHT;
        } else {
            mCurrentTheme = DAY;
        }
        // Listeners run after the new value is stored, so getCurrentTheme already returns the new
        // theme inside them.
        notifyThemeChanged();
    }

    /**
     * Delegates to BitmapCacheManager; the id mappings kept in mappings are left in place.
     */
    public static void recycleResource(int resId) {
        BitmapCacheManager.getInstance().recycleResource(resId);
    }

    private static void mappingColorRes(Context content, int resID) {
        mappingRes(content, STR_COLOR, COLLECT_COLOR, resID);
    }

    private static void mappingBitmapRes(Context content, int resID) {
        mappingRes(content, STR_DRAWABLE, COLLECT_BITMAP, resID);
    }

    /**
     * Checks run in order: a non-null context, a supported collection, then a resource type
     * matching resType ignoring case, so a color id passed to getDrawableRes throws. For a
     * resource named btn_bg it looks up btn_bg_night of the same type in the package from
     * getPackageName. If found, both theme collections are written at once; if not, it throws.
     */
    private static void mappingRes(Context content, String resType, int collectKey, int resID) {
        if (content == null) {
            throw new NullPointerException("mappingRes():content is null");
        }
        if (collectKey == COLLECT_BITMAP || collectKey == COLLECT_DRAWABLE || collectKey == COLLECT_COLOR) {
            Resources resources = content.getResources();
            String resName = resources.getResourceEntryName(resID);
            String type = resources.getResourceTypeName(resID);
            if (resType == null || !resType.equalsIgnoreCase(type)) {
                throw new IllegalArgumentException("mappingRes():type is not correct,now type is " + type + "，need type=" + resType);
            }
            // An empty entry name writes nothing, so the caller's second lookup still returns 0.
            if (resName != null && !"".equals(resName)) {
                int nightModeInt = resources.getIdentifier(resName + STR_NIGHTRES_END, type, getPackageName(content));
                if (nightModeInt != 0) {
                    // Colors are resolved to values now, for both themes; drawables and bitmaps
                    // store ids that the caller or BitmapCacheManager resolves later.
                    if (collectKey == COLLECT_COLOR) {
                        mappings.get(getKey(collectKey, DAY)).put(resID, resources.getColor(resID));
                        mappings.get(getKey(collectKey, NIGHT)).put(resID, resources.getColor(nightModeInt));
                    } else {
                        mappings.get(getKey(collectKey, DAY)).put(resID, resID);
                        mappings.get(getKey(collectKey, NIGHT)).put(resID, nightModeInt);
                    }
                } else {
                    throw new IllegalArgumentException("mappingRes():resource name " + resName + " is not standard, "
                            + "please fix it!for example:res+'_night' ");
                }
            }
        } else {
            throw new IllegalArgumentException("mappingRes():collectkey is not correct!");
        }
    }

    /*
     * 获取包名
     * 
     * @return
     */
    private static String getPackageName(Context context) {
        String packageName = null;
        // Inside a DLActivityProxy, the plugin's package name is used, so getIdentifier searches
        // the plugin's package instead of the host's.
        if (context instanceof DLActivityProxy) {
            DLActivityProxy mProxyActivity = (DLActivityProxy) context;
            packageName = mProxyActivity.getPluginPackageName();
        } else {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 获取集合
     * 
     * @param collectKey
     * @return
     */
    private static SparseIntArray getCacheCollect(int collectKey) {
        // Uses the current theme without validating the collection id. For example,
        // COLLECT_CURVE_COLOR_DAY in DAY mode builds "40", finds nothing and throws.
        String key = "" + collectKey + mCurrentTheme;
        SparseIntArray sparseIntArray = mappings.get(key);
        if (sparseIntArray != null) {
            return sparseIntArray;
        } else {
            throw new IllegalArgumentException("your input key is illegal!");
        }
    }

    /**
     * 获取集合的key
     * 
     * @param collectKey 表示哪个集合，比如drawable
     * @param theme 日间或夜间
     * @return
     */
    private static String getKey(int collectKey, int theme) {
        // The leading empty string forces string concatenation rather than addition: COLLECT_COLOR
        // with NIGHT gives "11", not 2. Only the three cached collections and the two themes are
        // accepted.
        if (collectKey == COLLECT_DRAWABLE || collectKey == COLLECT_BITMAP || collectKey == COLLECT_COLOR) {
            if (theme == DAY || theme == NIGHT) {
                return "" + collectKey + theme;
            } else {
                throw new IllegalArgumentException("your input dayorNight is illegal!");
            }
        } else {
            throw new IllegalArgumentException("your input key is illegal!");
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener is called at most once
     * per change.
     */
    public static void addThemeChangeListener(ThemeChangeListener listener) {
        if (listener != null && !onThemeChangeListeners.contains(listener)) {
            onThemeChangeListeners.add(listener);
        }
    }

    public static void removeThemeChangeListener(ThemeChangeListener listener) {
        onThemeChangeListeners.remove(listener);
    }

    /**
     * Listeners must not add or remove listeners from inside their callback, since the ArrayList
     * iterator would then throw ConcurrentModificationException.
     */
    private static void notifyThemeChanged() {
        if (onThemeChangeListeners != null) {
            Iterator<ThemeChangeListener> iterator = onThemeChangeListeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().notifyThemeChanged();
            }
        }
    }

    /**
     * Returns the shared static array itself, so changes a caller makes are seen by all other
     * callers.
     */
    public static SparseArray<LabelledKeys> getCurveTextMapping() {
        return curveTextMapping;
    }
}
