package unnamed;

import android.content.Context;

/** The columns of the self-stock list: data ids and their header names, in display order. */
public class SelfCodePcManager {
    private static final int[] CODE_IDS = {55, 10, 34818, 34821, 4};
    private static final String[] CODE_NAMES = {"名称", "最新", "涨幅", "涨跌", "代码"};
    private static SelfCodePcManager instance;

    public static synchronized SelfCodePcManager getInstance(Context context) {
        if (instance == null) {
            instance = new SelfCodePcManager();
        }
        return instance;
    }

    public int[] getCodeIds() {
        return CODE_IDS.clone();
    }

    public String[] getCodeNames() {
        return CODE_NAMES.clone();
    }
}
