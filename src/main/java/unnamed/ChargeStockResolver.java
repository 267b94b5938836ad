/*
 * Finds the stock record for a field id, searching the runtime list of looked-at stocks first and
 * falling back to the quote model's stock table.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

/**
 * 根据 ID 查找股票信息
 */
public class ChargeStockResolver {

    /**
     * 获取被查询股票的记录。 默认搜索当前查看的股票记录， 如果没有，则搜索当前股票表。
     * 
     * @param fId
     * @return
     */
    public static StockBasicInfo resolveStockInfo(int fId) {
        StockBasicInfo stock = null;
        QuoteModel quoteModel = ManagerRegistry.getController().getQuoteModel();
        RuntimeDataManager dataManager = MiddlewareProxy.getmRuntimeDataManager();

        // 获取当前处于查看的状态的股票信息
        if (dataManager != null) {
            ArrayList<StockBasicInfo> lookedStockInfos = dataManager.getLookedStocks();
            if (lookedStockInfos != null) {
                for (StockBasicInfo info : lookedStockInfos) {
                    try {
                        // The first matching entry wins; an entry whose marketId is not numeric is
                        // logged and skipped.
                        if (quoteModel.matchesStock(fId, Integer.parseInt(info.marketId), info.stockCode)) {
                            stock = info;
                            break;
                        }
                    } catch (NumberFormatException e) {
                        Logger.info("EQChargeFunctionManager", e.getMessage()
                                + " getLookedStockInfo() the market is " + info.marketId);
                    }
                }
            }
        }

        // 从股票表中查找代码并创建新的 StockBasicInfo。
        if (stock == null) {
            String code = quoteModel.findStockCode(fId);
            if (code != null) {
                String name = MiddlewareProxy.getStockName(code);
                String market = MiddlewareProxy.getStockMarket(code);
                // Built from the looked-up name and market, with -1 as the last argument; when the
                // table has no code for fId, null is returned.
                stock = new StockBasicInfo(code, name, market, -1);
            }
        }
        return stock;
    }
}
