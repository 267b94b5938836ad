package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;

import com.evtanix.plat.android.HexinApplication;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The K-line indicators: every known one with its id and parameters, the list the user shows (in his
 * order) and the ones he has taken off. The order is kept in the app's preferences.
 */
public class TechManager {

    /** name, id, display name, parameters (name=default,...) */
    private static final String[][] TECHS = {
            { "KLINE", "6010", "K线均线", "PERIOD0=5,PERIOD1=10,PERIOD2=20,PERIOD3=30" },
            { "VOL", "6011", "成交量", "PERIOD0=5,PERIOD1=10" },
            { "MACD", "6012", "MACD", "DIF_S=12,DIF_L=26,DEA=9" },
            { "KDJ", "6013", "KDJ", "K=9,D=3,J=3" },
            { "RSI", "6014", "RSI", "PERIOD0=6,PERIOD1=12,PERIOD2=24" },
            { "WR", "6015", "WR", "PERIOD0=10" },
            { "BOLL", "6017", "BOLL", "MD=20,WIDTH=2" },
            { "BIAS", "6018", "BIAS", "PERIOD0=6,PERIOD1=12,PERIOD2=24" },
            { "DMA", "6019", "DMA", "DDD_S=10,DDD_L=50,AMA=10" },
            { "CCI", "6020", "CCI", "PERIOD0=14" },
            { "VR", "6016", "VR", "PERIOD0=26" },
            { "SAR", "6021", "SAR", "PERIOD0=10" },
            { "DMI", "6029", "DMI", "M1=14,M2=6" },
            { "EXPMA", "6030", "EXPMA", "P1=5,P2=10,P3=20,P4=60" },
            { "ASI", "6031", "ASI", "M1=26,M2=10" },
            { "ARBR", "6032", "ARBR", "M1=26,M2=70,M3=150" },
            { "BBI", "6033", "BBI", "M1=3,M2=6,M3=12,M4=24" },
            { "TRIX", "6034", "TRIX", "M1=12,M2=20" },
            { "CHENGJIAOE", "6035", "成交额", "PERIOD0=5,PERIOD1=10" },
            { "CCL", "7007", "持仓量", "" } };
    /** How many of TECHS are shown by default. */
    private static final int DEFAULT_SHOWN = 10;
    private static final String PREFS = "tech_setting";
    private static final String KEY_SHOWN = "shown";
    /** Prefix of the keys that keep each indicator's parameters (name=value,...). */
    private static final String KEY_PARAMS = "params_";
    private static final String USER_CACHE_FILE = "techsync_cache_new.dat";
    private String pendingSyncUser;

    public static class TechStruct {
        private final String name;
        private final HashMap<String, String> childMap = new HashMap<String, String>();

        TechStruct(String name, String params) {
            this.name = name;
            for (String param : params.split(",")) {
                int eq = param.indexOf('=');
                if (eq > 0) {
                    childMap.put(param.substring(0, eq), param.substring(eq + 1));
                }
            }
        }

        public String getName() {
            return name;
        }

        public HashMap<String, String> getChildMap() {
            return childMap;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    public static class TechStructChild {
        private final String key;
        private final String name;
        private final int id;

        TechStructChild(String key, String name, int id) {
            this.key = key;
            this.name = name;
            this.id = id;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }

    /** A paid indicator offered by the server. */
    public static class TechInfo {
        private final int techType;

        TechInfo(int techType) {
            this.techType = techType;
        }

        public int getTechType() {
            return techType;
        }
    }

    private static TechManager instance;

    private final HashMap<String, TechInfo> techInfoMap = new HashMap<String, TechInfo>();

    private final HashMap<String, TechStruct> structs = new HashMap<String, TechStruct>();
    private final HashMap<String, TechStructChild> techMap = new HashMap<String, TechStructChild>();
    private final HashMap<Integer, TechStructChild> techsById = new HashMap<Integer, TechStructChild>();
    private final LinkedList<TechStruct> shown = new LinkedList<TechStruct>();
    private final LinkedList<TechStruct> hidden = new LinkedList<TechStruct>();

    public static synchronized TechManager getInstance() {
        if (instance == null) {
            instance = new TechManager();
        }
        return instance;
    }

    private TechManager() {
        for (String[] tech : TECHS) {
            String saved = prefs() == null ? null : prefs().getString(KEY_PARAMS + tech[0], null);
            structs.put(tech[0], new TechStruct(tech[0], saved != null ? saved : tech[3]));
            TechStructChild child = new TechStructChild(tech[0], tech[2], Integer.parseInt(tech[1]));
            techMap.put(tech[0], child);
            techsById.put(child.getId(), child);
        }
        init();
    }

    /** Reads the shown order from the preferences (the app's start). */
    public void init() {
        load(prefs() == null ? null : prefs().getString(KEY_SHOWN, null));
    }

    private void load(String saved) {
        shown.clear();
        hidden.clear();
        if (saved != null) {
            for (String name : saved.split(",")) {
                if (structs.containsKey(name)) {
                    shown.add(structs.get(name));
                }
            }
        } else {
            shown.addAll(getDefaultTechList());
        }
        for (String[] tech : TECHS) {
            if (!shown.contains(structs.get(tech[0]))) {
                hidden.add(structs.get(tech[0]));
            }
        }
    }

    private String shownNames() {
        StringBuilder names = new StringBuilder();
        for (TechStruct struct : shown) {
            names.append(struct.getName()).append(',');
        }
        return names.toString();
    }

    private static SharedPreferences userCache(String fileName) {
        Context context = HexinApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /** Keeps the shown order as the user's own copy in the cache file. */
    public void syncUserCache(String userId, String fileName) {
        SharedPreferences cache = userCache(fileName);
        if (cache != null) {
            cache.edit().putString(userId, shownNames()).apply();
        }
    }

    /** Whether the user has an own order that differs from the one shown. */
    public boolean hasUserCache(String userId) {
        SharedPreferences cache = userCache(USER_CACHE_FILE);
        String saved = cache == null ? null : cache.getString(userId, null);
        return saved != null && !saved.equals(shownNames());
    }

    /** Shows the user's own order, if he has one. */
    public void loadUserCache(String userId) {
        SharedPreferences cache = userCache(USER_CACHE_FILE);
        String saved = cache == null ? null : cache.getString(userId, null);
        if (saved != null) {
            load(saved);
            commitTechReset();
        }
    }

    /** Marks whether the user's copy is to be written again by runTasks. */
    public void setUserCacheFlag(String userId, boolean changed) {
        pendingSyncUser = changed ? userId : null;
    }

    /** Writes the marked user's copy. */
    public void runTasks() {
        if (pendingSyncUser != null) {
            syncUserCache(pendingSyncUser, USER_CACHE_FILE);
            pendingSyncUser = null;
        }
    }

    /** Another user logged in: the default order shows until his own is loaded. */
    public void clearUserCache() {
        load(null);
        commitTechReset();
    }

    private static SharedPreferences prefs() {
        Context context = HexinApplication.getInstance();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static TechStruct findTech(LinkedList<TechStruct> list, String name) {
        if (list != null) {
            for (TechStruct struct : list) {
                if (struct != null && struct.getName().equals(name)) {
                    return struct;
                }
            }
        }
        return null;
    }

    /** An indicator by name, shown or not. */
    public TechStruct getTechStruct(String name) {
        return structs.get(name);
    }

    /** The shown indicators, in the user's order. */
    public LinkedList<TechStruct> getTechStructs() {
        return shown;
    }

    /** The indicators the user has taken off, which he can add again. */
    public LinkedList<TechStruct> getDefaultTechStructs() {
        return hidden;
    }

    /** The indicators shown before any user setting. */
    public LinkedList<TechStruct> getDefaultTechList() {
        LinkedList<TechStruct> list = new LinkedList<TechStruct>();
        for (int i = 0; i < DEFAULT_SHOWN; i++) {
            list.add(structs.get(TECHS[i][0]));
        }
        return list;
    }

    /** The known indicators outside the default list. */
    public LinkedList<TechStruct> getExtraTechList() {
        LinkedList<TechStruct> list = new LinkedList<TechStruct>();
        for (int i = DEFAULT_SHOWN; i < TECHS.length; i++) {
            list.add(structs.get(TECHS[i][0]));
        }
        return list;
    }

    public HashMap<String, TechStructChild> getTechMap() {
        return techMap;
    }

    public HashMap<Integer, TechStructChild> getAllTechStructs() {
        return techsById;
    }

    public String getTechNameById(int techId) {
        TechStructChild child = techsById.get(techId);
        return child == null ? null : child.getKey();
    }

    public String getTechCode(String name) {
        TechStructChild child = techMap.get(name);
        return child == null ? name : child.getKey();
    }

    public void saveTechStructs(LinkedList<TechStruct> shownList, LinkedList<TechStruct> hiddenList) {
        shown.clear();
        for (TechStruct struct : shownList) {
            if (struct != null && !shown.contains(struct)) {
                shown.add(struct);
            }
        }
        hidden.clear();
        for (TechStruct struct : hiddenList) {
            if (struct != null && !shown.contains(struct) && !hidden.contains(struct)) {
                hidden.add(struct);
            }
        }
        for (String[] tech : TECHS) {
            TechStruct struct = structs.get(tech[0]);
            if (!shown.contains(struct) && !hidden.contains(struct)) {
                hidden.add(struct);
            }
        }
    }

    /** Writes the shown order and every indicator's parameters to the preferences. */
    public void commitTechReset() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().putString(KEY_SHOWN, shownNames());
            for (TechStruct struct : structs.values()) {
                StringBuilder params = new StringBuilder();
                for (java.util.Map.Entry<String, String> param : struct.getChildMap().entrySet()) {
                    params.append(param.getKey()).append('=').append(param.getValue()).append(',');
                }
                editor.putString(KEY_PARAMS + struct.getName(), params.toString());
            }
            editor.apply();
        }
    }

    /** Paid indicators offered by the server, by name; the quote server offers none. */
    public HashMap<String, TechInfo> getTechInfoMap() {
        return techInfoMap;
    }

    /** Extra K-line points the shown indicators need before the first shown one: their longest period. */
    public int getPreloadCount() {
        int max = 0;
        for (TechStruct struct : shown) {
            for (String value : struct.getChildMap().values()) {
                max = Math.max(max, Integer.parseInt(value));
            }
        }
        return max;
    }

    /** The number of average lines of the K-line. */
    public int getAverageLineType() {
        return structs.get("KLINE").getChildMap().size();
    }

    /** Widest indicator name at the chart's label size, in pixels. */
    public int getMaxLabelWidth() {
        Paint paint = new Paint();
        paint.setTextSize(12 * Resources.getSystem().getDisplayMetrics().scaledDensity);
        float max = 0;
        for (TechStructChild child : techMap.values()) {
            max = Math.max(max, paint.measureText(child.getName()));
        }
        return (int) max;
    }
}
