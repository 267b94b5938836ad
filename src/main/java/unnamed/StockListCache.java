/*
 * Caches the code, name and market of stocks read from the hx_stocklist table, keyed by stock
 * code, behind a lazily created singleton. Construction preloads the user's self-selected codes in
 * one IN query. Later lookups by code check the cache first, and on a miss they query the table
 * and keep the row. Callers can also add, update or remove entries from EQBasicStockInfo objects
 * and run free-form where clauses that bypass the cache. clearCache sets the table to null, and
 * most methods build an empty one on next use.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 股票基本信息缓存, 启动时加载自选股, 其他按代码查询到的股票也会加入缓存
 */
public class StockListCache {
	/**
	 * Created on the first getInstance call.
	 */
	private static StockListCache instance = null;
	
	/**
	 * Keyed by stock code; it is null after clearCache until a method recreates it.
	 */
	private Hashtable<String, StockEntry> cache = null;

	/**
	 * A non-static inner class, so each entry holds a reference to the enclosing cache instance.
	 */
	class StockEntry {
		public String name;
		public String code;
		public String market;
	}
	
	private StockListCache() {
		loadSelfStocks();
	}

	private void loadSelfStocks() {
		Hashtable<String, StockEntry> caches = new Hashtable<String, StockEntry>();
			// Codes are wrapped in single quotes with inner quotes doubled. For codes 600036 and
			// 000002 the query ends in where code in ('600036','000002').
			String selfstockes[] = MiddlewareProxy.getSelfCodeList();
			if (selfstockes != null && selfstockes.length > 0) {
	            StringBuffer sql = new StringBuffer();
	            sql.append("select code, name, market from hx_stocklist where code in (");
	            for (int i = 0; i < selfstockes.length; ++i) {
	                if (i == selfstockes.length - 1) {
	                    sql.append("'" + String.valueOf(selfstockes[i]).replace("'", "''") + "'");
	                    sql.append(")");
	                } else {
	                    sql.append("'" + String.valueOf(selfstockes[i]).replace("'", "''") + "'");
	                    sql.append(",");
	                }
	            }
	            Cursor c = null;
	            try {
	    			// A failed query leaves the cache empty instead of failing construction.
	    			c = MiddlewareProxy.queryWithSql(sql.toString());
	    			
	    		} catch (Exception e) {
	    			
	    		}
	            if (c != null) {
	            	while (c.moveToNext()) {
	            		StockEntry stock = readEntry(c);
	            		caches.put(stock.code, stock);
	            	}
	            	c.close();
	            }
			}
			// Assigned only after loading finishes, replacing any earlier table.
			cache = caches;
	}
	
	
	/**
	 * Column indexes follow the select order code, name, market that every query here uses.
	 */
	private StockEntry readEntry(Cursor c) {
		StockEntry stock = new StockEntry();
		stock.name = c.getString(1);
		stock.code = c.getString(0);
		stock.market = c.getString(2);
		return stock;
	}

	/**
	 * Returns the first matching row or null; errors are swallowed, and the cursor is closed in
	 * finally.
	 */
	private StockEntry queryStockByCode(String code) {
		Cursor cursor = null;
		StockEntry entry = null;
		try {
			cursor = MiddlewareProxy.queryWithSql("select code, name, market from hx_stocklist where code = '"+code.replace("'", "''")+"'");
			if (cursor != null) {
				if (cursor.moveToNext()) {
					entry = readEntry(cursor);
				}
			}
		} catch (Exception e) {

		} finally {
			try {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			} catch (Exception e) {

			}
		}
		return entry;
	}
	
	/**
	 * @param query 
	 * 根据条件查询满足条件的股票
     *条件可以是"name like '%万科%'"  ==> 其中%必选；or "code = '600036'"
     *条件为空时返回null
     */
    public List<StockEntry> queryStocks(String query) {
        // The condition is appended verbatim after where. A query error still returns the rows
        // read before it.
        List<StockEntry> stocks = null;

        if (!TextUtils.isEmpty(query)) {
            stocks = new ArrayList<StockEntry>();
            Cursor c = null;
            try {
                c = MiddlewareProxy
                        .queryWithSql("select code, name, market from hx_stocklist where "
                                + query);
                while (c != null && c.moveToNext()) {
                    stocks.add(readEntry(c));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                } catch (Exception e) {
                }
            }
        }
        return stocks;
    }
	
	/**
	 * Inserts only unknown codes and returns true just then; existing entries are left for
	 * updateStock to change.
	 */
	public boolean addStock(EQBasicStockInfo stockInfo) {
		if (stockInfo == null || stockInfo.stockCode == null || "".equals(stockInfo.stockCode))
			return false;
		
		if (cache == null)
			cache = new Hashtable<String, StockEntry>();
		
		StockEntry shareinfo  = cache.get(stockInfo.stockCode);
		if (shareinfo == null) {
			shareinfo = new StockEntry();
			shareinfo.code = stockInfo.stockCode;
			shareinfo.market = stockInfo.market;
			shareinfo.name = stockInfo.stockName;
			cache.put(shareinfo.code, shareinfo);
			return true;
		}
		return false;
	}
	
	/**
	 * On a cache miss the row is read from the table and cached under the requested code. Codes
	 * absent from the table are not cached, so each later call queries again.
	 */
	public String getStockName(String code) {
		if (cache == null)
			cache = new Hashtable<String, StockEntry>();
		
		String name = null;		
		if (code != null && !"".equals(code)) {
			StockEntry shareinfo = cache.get(code);
			if (shareinfo != null) {
				name = shareinfo.name;
			} else{
			    StockEntry stock = queryStockByCode(code);
                if (stock != null && cache != null) {
                    cache.put(code, stock);
                    name = stock.name;
                }
			}
		}
		
		return name;
	}
	
	/**
	 * Never returns null: an empty query gives an empty list, and a failing one gives whatever
	 * rows were read first.
	 */
	public List<SelfStockInfo> searchStocks(String sql) {
		List<StockEntry> tempList = queryStocks(sql);
		if (tempList != null) {
	        List<SelfStockInfo> searchList = new ArrayList<SelfStockInfo>();
	        if (tempList.size() > 0) {
	            for (StockEntry item : tempList) {
	                if (item != null)
	                	searchList.add(new SelfStockInfo(item.code, item.name, item.market));
	            }
	        }
	        return searchList;
	    } else {
	    	return new ArrayList<SelfStockInfo>();
	    }
	}	
	
	/**
	 * Changes only entries already cached; it does nothing when the code is unknown or after
	 * clearCache.
	 */
	public void updateStock(EQBasicStockInfo stockInfo) {
		if (stockInfo != null && stockInfo.stockCode != null && !"".equals(stockInfo.stockCode) && cache != null) {
			StockEntry shareinfo = cache.get(stockInfo.stockCode);
			if (shareinfo != null) {
				shareinfo.market = stockInfo.market;
				shareinfo.name = stockInfo.stockName;
				cache.put(stockInfo.stockCode, shareinfo);				
			}
		}
	}
	
	/**
	 * Same cache-then-table lookup as getStockName, but it caches under the row's own code and
	 * builds a new EQBasicStockInfo on every call.
	 */
	public EQBasicStockInfo getStockInfo(String code) {
		if (cache == null)
			cache = new Hashtable<String, StockEntry>();
		
		EQBasicStockInfo stockInfo = null;
		if (code != null && !"".equals(code)) {
			StockEntry shareinfo = cache.get(code);
			if (shareinfo != null) {
				stockInfo = new EQBasicStockInfo(shareinfo.name, code, shareinfo.market);
			} else {
			    StockEntry stock = queryStockByCode(code);
                if (stock != null) {
                    cache.put(stock.code, stock);
                    stockInfo = new EQBasicStockInfo(stock.name, code, stock.market);
                }
			}
		}
		return stockInfo;
	}
	
	/**
	 * Cache-then-table lookup returning only the market, or null when the code is unknown.
	 */
	public String getStockMarket(String code) {
		if (cache == null)
			cache = new Hashtable<String, StockEntry>();
		
		String market = null;
		if (code != null && !"".equals(code)) {
			StockEntry shareinfo = cache.get(code);
			if (shareinfo != null) {
				market = shareinfo.market;
			} else {
			    StockEntry stock = queryStockByCode(code);
			    if (stock != null) {
			        cache.put(stock.code, stock);
			        market = stock.market;
			    } 
			}
		}
		return market;
	}
	
	
	/**
	 * Removes the code from the cache only; the table is not touched.
	 */
	public void removeStock(String code) {
		if (cache == null)
			cache = new Hashtable<String, StockEntry>();
		
		if (code != null && !"".equals(code) && cache.containsKey(code)) {
    			cache.remove(code);
		}
	}
	
	/**
	 * Leaves cache null, so later lookups start from an empty table and self-selected stocks are
	 * not reloaded.
	 */
	public void clearCache() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}		
	}
		
	/**
	 * Being synchronized makes the lazy creation happen at most once across threads.
	 */
	public static synchronized StockListCache getInstance() {
		if (instance == null)
			instance = new StockListCache();
		
		return instance;
	}
}
