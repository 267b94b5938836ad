/*
 * Maps a market id to four page type ids (fenshi, K-line, five-day and two-day views), and maps
 * those ids to layout resources. It also builds dotted statistics keys from the current page
 * components and chart settings. getPageIds is the single source of the per-market id tuples.
 * getLayoutId and getHeadlineLayoutId index into that tuple and look the id up in static maps
 * filled once at class load. The stat builders join their parts with ".", "-" and "^", and write
 * the text "null" for any part they could not resolve.
 */
package unnamed;

import android.util.SparseIntArray;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.component.fenshitab.TabLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.List;
import java.util.Vector;

public class LandScapeCurveLayouts {

    public static final int[] sampleTypeIds = new int[] { 22, 18, 17, 33, 34 };
    /**
     * Maps page type ids from getPageIds to full-page layout resources; every id that getPageIds
     * can return has an entry here.
     */
    public static SparseIntArray layoutIdMap = new SparseIntArray();
    /**
     * Headline layouts are keyed only by the position-0 id of each tuple, and each such id has an
     * entry, so getHeadlineLayoutId never falls back to SparseIntArray's default of 0.
     */
    public static SparseIntArray headlineLayoutMap = new SparseIntArray();
    
    static {
        // 横屏分时与K线
        layoutIdMap.put(2362, R.layout.page_metal_sjs_fenshi_h);
        layoutIdMap.put(2363, R.layout.page_metal_sjs_kline_h);
        layoutIdMap.put(2354, R.layout.page_metal_jgs_fenshi_h);
        layoutIdMap.put(2355, R.layout.page_metal_jgs_kline_h);
        layoutIdMap.put(2224, R.layout.page_dp_fenshi_h);
        layoutIdMap.put(2226, R.layout.page_dp_kline_h);
        layoutIdMap.put(2340, R.layout.page_waihui_huobi_fenshi_h);
        layoutIdMap.put(2341, R.layout.page_waihui_huobi_kline_h);
        layoutIdMap.put(2365, R.layout.page_yuanyou_fenshi_h);
        layoutIdMap.put(2367, R.layout.page_yuanyou_kline_h);
        
        // 五日分时
        layoutIdMap.put(2410, R.layout.page_fiveday_fenshi_sjs);
        layoutIdMap.put(2411, R.layout.page_fiveday_fenshi_jgs);
        layoutIdMap.put(2412, R.layout.page_fiveday_fenshi_gz);
        layoutIdMap.put(2413, R.layout.page_fiveday_fenshi_waihui);
        layoutIdMap.put(2414, R.layout.page_fiveday_fenshi_yuanyou);
        
        // 两日分时
        layoutIdMap.put(2420, R.layout.page_twoday_fenshi_sjs);
        layoutIdMap.put(2421, R.layout.page_twoday_fenshi_jgs);
        layoutIdMap.put(2422, R.layout.page_twoday_fenshi_gz);
        layoutIdMap.put(2423, R.layout.page_twoday_fenshi_waihui);
        layoutIdMap.put(2424, R.layout.page_twoday_fenshi_yuanyou);
        
        // 分时头部组件
        headlineLayoutMap.put(2362, R.layout.component_stock_fenshi_shgold_headline);
        headlineLayoutMap.put(2354, R.layout.component_stock_fenshi_jgs_headline);
        headlineLayoutMap.put(2224, R.layout.component_stock_fenshi_gz_headline);
        headlineLayoutMap.put(2340, R.layout.component_stock_fenshi_waihui_huobi_headline);
        headlineLayoutMap.put(2365, R.layout.component_stock_fenshi_gz_headline);
    }

    
    /**
     * 获取曲线模版的布局文件id
     * 
     * @param marketId 市场id
     * @param position ViewPager页面位置索引，0代表分时，1代表K线
     * @return 布局文件id
     */
    public static int getLayoutId(int marketId, int position) {
        // position picks from the four-element tuple (0 fenshi, 1 K-line, 2 five-day, 3 two-day);
        // any value above 3 throws ArrayIndexOutOfBoundsException. Example: market 97 with
        // position 1 gives type 2341 and page_waihui_huobi_kline_h.
        int typeId = getPageIds(marketId)[position];
        return layoutIdMap.get(typeId);
    }
    
    public static int getHeadlineLayoutId(int marketId) {
        // Always keyed by the position-0 id; for example, markets 16 and 32 both give 2224.
        int typeId = getPageIds(marketId)[0];
        return headlineLayoutMap.get(typeId);
    }
    
    /**
     * 获取page的页面类型
     */
    public static int[] getPageIds(int marketId) {
        int[] ids;
        // Markets 16 and 32 share one tuple, and any unlisted market gets the same tuple as 41. A
        // new array is built on each call, so a caller may change it without affecting later
        // results.
        switch (marketId) {
            case 41:
                ids = new int[] { 2354, 2355, 2411, 2421 };
                break;
            case 97:
                ids = new int[] { 2340, 2341, 2413, 2423 };
                break;
            case 217:
                ids = new int[] { 2365, 2367, 2414, 2424 };
                break;
            case 81:
                ids = new int[] { 2362, 2363, 2410, 2420 };
                break;
            case 16:
            case 32:
                ids = new int[] { 2224, 2226, 2412, 2422 };
                break;
            default:
                ids = new int[] { 2354, 2355, 2411, 2421 };
                break;
        }
        return ids;
    }
    
    /**
     * <p>
     * 根据页面Id,当前tab的tab_id，当前可视的交易组件的状态和当前curve纵坐标的状态生成页面的统计Id.
     * </p>
     * <p>
     * {页面Id}.{curve} -{trade}-{tab} -{zhexian}
     * </p>
     * curve: 包含当可前curve纵坐标上的曲线，副图和箭头状态
     * 
     * @param pageId 页面ID
     * @param components 页面组件，包括curve，可见的TabLayout和交易组件
     * @return 返回曲线统计ＩＤ
     */
    public static String buildStatPageId(String pageId, Vector<PageComponent> components) {
        if (null == pageId || null == components) {
            return null;
        }
        // Example: pageId "p" with no curve, trade or tab component gives "p.null-null-null-null",
        // because StringBuilder appends null as the text "null".
        StringBuilder pageidStringBuilder = new StringBuilder();
        final int mSize = components.size();
        PageComponent pc;
        boolean isTradeVisiable = false;
        String techId = null;
        String tradePanelId = null;
        String tabId = null;
        String zhexianId = null;
        
        for (int i = 0; i < mSize; i++) {
            pc = components.elementAt(i);
            
            // Only the first TechCurveUnit child is used, and a later CurveSurfaceView in the
            // vector overwrites techId.
            if (pc instanceof CurveSurfaceView) {//获取curve的当前副图和箭头状态
                CurveGroup curveGroup = ((CurveSurfaceView) pc).getCurveRootView();
                final int childCount = curveGroup.getChildCount();
                List<ChartElement> children = curveGroup.getChildren();
                for (int j = 0; j < childCount; j++) {
                    ChartElement ce = children.get(j);
                    if (ce instanceof TechCurveUnit) {
                        techId = CurveAxisUtil.getTechName(((TechCurveUnit) ce).getTechId());
                        techId = StatHelper.formatStatName(techId);
                        break;
                    }
                }
            } 
            // The first component with a visible trade panel decides tradePanelId. The checks run
            // in the order maimai, shidang, wudang, mingxi, and once one has matched, every later
            // component goes straight to the else branch.
            if(!isTradeVisiable && HexinUtils.isMaiMaiVisiable(pc)) {//获取交易组件状态
                isTradeVisiable = true;
                tradePanelId = "maimai";
            } else if(!isTradeVisiable && HexinUtils.isSDMMVisiable(pc)) {
                isTradeVisiable = true;
                tradePanelId = "shidang";
            }else if(!isTradeVisiable && HexinUtils.isWDMMVisiable(pc)) {
                isTradeVisiable = true;
                tradePanelId = "wudang";
            }else if(!isTradeVisiable && HexinUtils.isCJMMVisiable(pc)) {
                isTradeVisiable = true;
                tradePanelId = "mingxi";
            } else {
                if (pc instanceof TabLayout) {
                    TabLayout layout = (TabLayout)pc;
                    tabId = layout.getCurrentTabCbasId();
                }
                if (SharedPrefs.getBoolean("sp_chicang_line_state", "sp_key_chicang_line_state", true)) {
                    zhexianId = "chicangxian";
                }
            }

        }//end loop

        //生成页面统计Id
        pageidStringBuilder.append(pageId).append(".").append(techId).append("-").append(tradePanelId).append("-").append(tabId)
                                .append("-").append(zhexianId);
        return pageidStringBuilder.toString();
    }
    
    /**
     * Builds "kxian.<average>^<volume>^<sub-chart>^<period>". Example: averages off, volume hidden
     * and no runtime manager give "kxian.null^null^null^null".
     */
    public static String buildCurveStatKey(Vector<PageComponent> components, EQBasicStockInfo stockInfo) {
        if (null == components) {
            return null;
        }

        // curve页面的pageid
        final String curvePageIdPrefix = "kxian";
        StringBuilder builder = new StringBuilder();
        // 添加curve pageid
        builder.append(curvePageIdPrefix).append(".");

        // 1.添加均线配置项

        TechManager bgTaskManager = TechManager.getInstance();
        boolean isKlineAvgQsstLineOpen = StatHelper.isKlineAverageOpen();
        if (isKlineAvgQsstLineOpen) {
            builder.append(String.format("junxian%s", bgTaskManager.getAverageLineType())).append("^");
        } else {
            builder.append("null").append("^");
        }
        // 2. 添加成交量配置项
        if (!HexinUtils.isBigScreen() || HexinUtils.isLandscape() || (stockInfo != null && stockInfo.isMarketValid() && StockCodeUtils.isCode41(stockInfo.market))) {
            builder.append("null").append("^");
        } else {
            builder.append("VOL").append("^");
        }
        // 3.添加副图配置项
        RuntimeDataManager mmanager = MiddlewareProxy.getmRuntimeDataManager();
        if (mmanager != null) {
            String fz = StatHelper.formatStatName(mmanager.getRuntime().getPageId());
            builder.append(fz).append("^");
            // 4.添加周期配置项
            String zhouqi = StatHelper.getPeriodName(mmanager.getRuntime().getPeriodId(stockInfo != null ? stockInfo.market : null));
            builder.append(zhouqi);
        } else {
            builder.append("null").append("^").append("null");
        }

        return builder.toString();
    }
    
    /**
     * Replaces a market that does not parse as an int with "-1". That value does parse, so a
     * second call leaves it unchanged.
     */
    public static void resetInvalidMarketId(EQBasicStockInfo stockInfo) {
        if (stockInfo != null && !isValidMarketId(stockInfo.market)) {
            stockInfo.market = "-1";
        }
    }
    
    /**
     * Accepts any text Integer.parseInt takes, negatives such as "-1" included. null gives false
     * with no log line; unparseable text gives false and is logged.
     */
    public static boolean isValidMarketId(String marketId) {
        boolean result = false;
        if (marketId != null) {
            try {
                Integer.parseInt(marketId);
                result = true;
            } catch (NumberFormatException e) {
                Logger.e("LandScapeCurvePage", "the marketid is invalid :" + marketId);
            }
        }
        return result;
    }
    
   /**
    * True only when both lists have the same length and an equal techId at each index, in order;
    * two empty lists count as the same. Both lists must be non-null.
    */
   public static boolean isSameContainerList(List<LandScapeCurvePageContainer.TechItem> oldItemsList, List<LandScapeCurvePageContainer.TechItem> newItemsList) {
        boolean isSame = false;
        if (oldItemsList.size() == newItemsList.size()) {
            for (int j = 0; j < oldItemsList.size(); j++) {
                if (oldItemsList.get(j).techId != newItemsList.get(j).techId) {
                    return isSame;
                }
            }
            isSame = true;
        }
        return isSame;
    }
}
