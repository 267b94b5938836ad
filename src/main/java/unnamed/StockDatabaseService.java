/*
 * Builds SQL text for stock list, version, search log and news log tables and runs it through
 * AssetDatabaseHelper. Values are quoted by literal with sqlEscapeString, and column names by
 * identifier with doubled double quotes. Stock list changes bump hx_version only after their
 * statements succeed, either for one version name or for every row. Query methods return open
 * Cursors for the caller to close. queryStockInfo keeps a single cached entry that a stock delete
 * resets.
 */
package unnamed;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evtanix.middleware.MiddlewareProxy;

public class StockDatabaseService {
    private AssetDatabaseHelper dataSource;
    /**
     * Single-entry cache holding the last stock found by queryStockInfo; applyStockListChanges
     * sets it to null whenever it runs a delete.
     */
    private SelfStockInfo cachedStock;
    private static final int[] ROW_TYPES = new int[] { 17, 18, 19, 20, 33, 34, 35, 36, 144, 146 };

    public StockDatabaseService(AssetDatabaseHelper divandDatabaseHelper) {
        this.dataSource = divandDatabaseHelper;
    }

    public void open() {
        dataSource.open();
    }

    public void close() {
        dataSource.close();
    }

    public int getReadableVersion() {
        return dataSource.open();
    }

    public int getWritableVersion() {
        return dataSource.close();
    }

    /**
     * Returns the version stored for name, parsed as int. It returns -1 when there is no row or
     * the value is null. Any exception, including non-numeric text, is logged and also gives -1.
     * The cursor is closed in finally whatever happens.
     */
    public int getVersion(String name) {
        int version = -1;
        StringBuffer sql = new StringBuffer();
        sql.append("select version").append(" from ").append("hx_version").append(" where name = ").append(literal(name));
        Cursor cursor = null;
        try {
            cursor = runQuery(sql.toString());
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    String versionText = cursor.getString(0);
                    if (versionText != null) {
                        version = Integer.parseInt(versionText);
                    }
                }
            }
        } catch (Exception e) {
            if (e != null) {
                Logger.d("AM_DATAARCHIVING", "DatabaseService_getVersion:info=" + e.getMessage());
            }
        } finally {
            try {
                closeCursor(cursor);
            } catch (Exception e) {
            }
        }
        return version;
    }

    /**
     * <p>
     * Description:查询版本号
     * </p>
     */
    public int getMaxVersion() {
        // max over an empty table returns NULL, which reaches here as a null string and gives -1.
        int maxVersion = -1;
        String field = "max(version)";
        StringBuffer sql = new StringBuffer();
        sql.append("select ").append(field).append(" from ").append("hx_version;");
        Cursor cursor = null;
        try {
            cursor = runQuery(sql.toString());
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    String versionText = cursor.getString(0);
                    maxVersion = (versionText != null ? Integer.parseInt(versionText) : -1);
                }
            }
            closeCursor(cursor);
        } catch (Exception e) {
            if (e != null) {
                Logger.d("AM_DATAARCHIVING", "DatabaseService_getMaxVersion:info=" + e.getMessage());
            }

        }
        return maxVersion;
    }

    /**
     * 
     * <p>
     * Description:更新股票信息
     * </p>
     *
     * @param versionName
     * @param key
     * @param value
     * @param v
     * @param bAllver
     * @param column
     * @param sCode
     */
    public void updateStockFields(String versionName, String[] key, String[] value, int v, boolean bAllver, String column, String sCode) {
        // key and value must be non-null with the same non-zero length; otherwise the method
        // returns with no SQL and no version bump.
        if (key == null || null == value || value.length == 0 || (value.length != key.length)) {
            return;
        }

        StringBuffer sql = new StringBuffer();
        try {
            // Example: key {name, pinyin}, value {X, x}, column code and sCode A give UPDATE
            // hx_stocklist SET "name"='X',"pinyin"='x'  WHERE "code" = 'A'.
            sql.append("UPDATE ").append("hx_stocklist").append(" SET ");
            int i = 0;
            for (; i < value.length; i++) {
                sql.append(identifier(key[i])).append("=");
                sql.append(literal(value[i]));
                if (i < (key.length - 1)) {
                    sql.append(",");
                }
            }
            sql.append("  WHERE ").append(identifier(column)).append(" = ").append(literal(sCode));
            dataSource.execSql(sql.toString());
        } catch (Exception e) {
            // Any failure while building or running the statement returns before the version bump,
            // so hx_version only moves after a successful update.
            return;
        }
        // bAllver sets v on every hx_version row; otherwise only the row named versionName
        // changes.
        if (bAllver) {
            updateVersion("ALL", v);
        }
        else {
            updateVersion(versionName, v);
        }
    }

    /**
     * Each value row is one change. value[i][0] is the op, '+' to insert or '-' to delete, and
     * value[i][k] pairs with key[k] for k ≥ 1. key[0] never becomes a column.
     */
    public void applyStockListChanges(String versionName, String[] key, String[][] value, int v, boolean bAllver) {

        if (key == null || null == value || value.length == 0) {
            return;
        }
        StringBuffer sql = new StringBuffer();
        try {
            // Rows run one statement each, in order. An exception at any row returns at once,
            // leaving the earlier rows executed and the version unchanged.
            for (int i = 0; i < value.length; i++) {
                // 动态清空前次拼接
                sql.setLength(0);
                if ("+".equals(value[i][0])) {
                    // 插入记录
                    sql.append("INSERT INTO ").append("hx_stocklist").append("(");
                    for (int k = 1; k < key.length; k++) {
                        sql.append(identifier(key[k]));
                        if (k < (key.length - 1)) {
                            sql.append(",");
                        }
                    }
                    sql.append(") VALUES (");
                    for (int k = 1; k < key.length; k++) {
                        sql.append(literal(value[i][k]));
                        if (k < (key.length - 1)) {
                            sql.append(",");
                        }
                    }
                    sql.append(")");
                }
                else if ("-".equals(value[i][0])) {

                    // A row is deleted only when every listed column equals its value, with the
                    // conditions joined by "and". value[i][1] also goes to the MiddlewareProxy
                    // stock cache call, and the local cached lookup is cleared.
                    sql.append("DELETE FROM ").append("hx_stocklist").append(" WHERE ");
                    for (int k = 1; k < key.length; k++) {
                        sql.append(identifier(key[k])).append(" = ");
                        sql.append(literal(value[i][k]));
                        if (k < (key.length - 1)) {
                            sql.append(" and ");
                        }
                    }
                    sql.append("");
                    MiddlewareProxy.deleteStockByCodeFromStockListCache(value[i][1]);
                    cachedStock = null;
                }
                dataSource.execSql(sql.toString());
            }
        } catch (Exception e) {
            return;
        }

        if (bAllver) {
            updateVersion("ALL", v);
        }
        else {
            updateVersion(versionName, v);
        }

    }

    /**
     * The name "ALL" drops the WHERE clause and sets v on every row; any other name updates only
     * its own row. v is written inside double quotes.
     */
    private void updateVersion(String name, int v) {
        StringBuffer sql = new StringBuffer();
        if ("ALL".equals(name)) {
            sql.append("UPDATE ").append("hx_version").append(" SET version = \"" + v + "\"");
        }
        else {
            sql.append("UPDATE ").append("hx_version").append(" SET version = \"" + v + "\"").append(" WHERE name = ").append(literal(name));
        }
        dataSource.execSql(sql.toString());
    }

    /**
     * 查询搜索历史数据
     * 
     *
     * @param limit
     * @return Cursor
     */
    public Cursor querySearchHistory(int limit) {
        // Joins hx_stocklist and hx_searchlog on code, newest last_time first, capped at limit
        // rows. The caller owns the returned Cursor and must close it.
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append("a._id as _id, a.code as code, a.name as name, a.pinyin as pinyin, b.last_time as last_time ");
        sql.append("FROM ").append("hx_stocklist a, ").append("hx_searchlog b ");
        sql.append("WHERE a.code = b.code group by last_time, a.code order by last_time DESC LIMIT ").append(limit);

        return runQuery(sql.toString());
    }

    /**
     * Same join, order and limit as querySearchHistory, with market, pinyin_key, code_key,
     * frequency and market_order added to each row.
     */
    public Cursor querySearchHistoryDetailed(int limit) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ");
        sql.append("a._id as _id, a.code as code, a.name as name, a.pinyin as pinyin,")
                .append("a.market as market,a.pinyin_key as pinyin_key,a.code_key as code_key,a.frequency as frequency,a.market_order as market_order, b.last_time as last_time ");
        sql.append("FROM ").append("hx_stocklist a, ").append("hx_searchlog b ");
        sql.append("WHERE a.code = b.code group by last_time, a.code order by last_time DESC LIMIT ").append(limit);
        return runQuery(sql.toString());
    }

    /**
     * 添加搜索日志和更新搜索频次
     * 
     *
     * @param code
     */
    public void recordSearchLog(String code) {
        // A null code is ignored. Only codes present in hx_stocklist are logged: frequency goes up
        // by one, then last_time is refreshed or a new log row is inserted. Unknown codes leave
        // both tables unchanged, and exceptions are logged and dropped.
        if (code != null) {

            Cursor stockCursor = null;

            try {
                stockCursor = queryStockExists(code);

                // 1.查询 该股票是否存在
                if (stockCursor != null && stockCursor.moveToFirst()) {
                    // 2.存在该股票，更新频次
                    incrementStockFrequency(code);

                    Cursor logCursor = null;

                    // 3.查询该股票 是否存在搜索记录
                    logCursor = querySearchLogExists(code);

                    if (logCursor != null && logCursor.moveToFirst()) {
                        // 4. 存在搜索记录 则更新搜索时间
                        updateSearchLogTime(code);
                    }
                    else {
                        // 5.不存在 插入搜索日志
                        insertSearchLog(code);
                    }
                    closeCursor(logCursor);
                }
                closeCursor(stockCursor);
            } catch (Exception e) {
                if (e != null) {
                    Logger.d("AM_DATAARCHIVING", "DatabaseService_recordSearchLog:info=" + e.getMessage());
                }
            }
        }
    }

    /**
     * 
     * <p>
     * Description: 关闭游标
     * </p>
     * 
     * @param cursor
     *            void
     */
    public static void closeCursor(Cursor cursor) {
        // Accepts null and already-closed cursors without error.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 
     * <p>
     * Description: 是否已经存在NewsSqsString对应的News记录-用于新闻的
     * </p>
     * 
     * @param seq
     *            序号
     * @param part
     * @return int
     */
    public int queryNewsState(long seq, String part) {
        // Returns the flag of the hx_newslog row with this seq, parsed as int, or 0 when there is
        // no row or an error occurs. part is not used in the query. saveNewsLog reads 0 as not
        // stored.
        int eStauts = 0;
        String SQL_EXIST_NEWS = "SELECT flag FROM hx_newslog WHERE seq = " + seq;

        Cursor cursor = null;
        try {
            cursor = runQuery(SQL_EXIST_NEWS);

            if (null != cursor && cursor.moveToFirst()) {
                eStauts = Integer.parseInt(cursor.getString(0));
            }
        } catch (Exception e) {
            if (e != null) {
                Logger.d("AM_DATAARCHIVING", "DatabaseService_queryNewsState:info=" + e.getMessage());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eStauts;
    }

    /**
     * 
     * <p>
     * Description:删除指定版块之外的新闻
     * </p>
     * 
     * @param keepParts
     *            void
     */
    public void deleteNewsPartsNotIn(String[] keepParts) {
        // Null or empty keepParts does nothing, so no call can delete every row. Example: {a, b}
        // gives DELETE FROM hx_newslog WHERE part NOT IN('a', 'b').
        if (null != keepParts && keepParts.length > 0) {

            StringBuilder sb = new StringBuilder();
            boolean isFirst = true;
            for (String part : keepParts) {
                if (isFirst) {
                    isFirst = false;
                }
                else {
                    sb.append(", ");
                }
                sb.append(literal(part));
            }

            String strKeepParts = sb.toString();
            sb.setLength(0);
            String sql_del_news = sb.append("DELETE FROM hx_newslog").append(" WHERE part NOT IN(").append(strKeepParts).append(")")
                    .toString();

            dataSource.execSql(sql_del_news);
        }
    }

    /**
     * 
     * <p>
     * Description:插入<br>
     * 若需要检查且记录已存在、标志不同，则进行更新，
     * 否则进行插入
     * </p>
     * 
     * @param seq
     *            序号
     * @param part
     *            版块
     * @param time
     *            时间
     * @param flag
     *            标志
     * @param bNeedQueryNewsStatus
     *            是否需要检查数据库中是否已经存在
     */
    public void saveNewsLog(long seq, String part, long time, int flag, boolean bNeedQueryNewsStatus) {

        // 分版块存储
        // 判断给定版块的存储是否已经达到上限
        // 若已达到，则删除其中版块的 时间（time）最早的那条
        if (isNewsPartFull(part)) {
            // Makes room before inserting. Once the part holds 160 or more rows, deleteOldestNews
            // removes the rows at its earliest time.
            deleteOldestNews(part);
        }

        // With the check on, a stored row whose flag differs only has its flag updated. A stored
        // row with the same flag falls through to a new insert.
        if (bNeedQueryNewsStatus) {
            int eStatus = queryNewsState(seq, part);
            // 已存在且标志不同时，只更新标志
            if (eStatus != 0 && eStatus != flag) {
                updateNewsFlag(seq, part, flag);
                return;
            }
        }

        // Example: seq 5, part p, time 100 and flag 1 give VALUES(5, 'p', "100", 1), with time
        // inside double quotes.
        String strSql = "INSERT INTO hx_newslog (seq, part, time, flag) VALUES(" + seq + ", " + literal(part) + ", " + '"' + time
                + '"' + ", " + flag + ")";

        dataSource.execSql(strSql);
    }

    public void updateNewsFlag(long seq, String part, int flag) {

        // Matches on seq alone; part is not part of the condition.
        String strSql = "UPDATE hx_newslog SET flag = " + flag + " WHERE seq = " + seq;

        dataSource.execSql(strSql);
    }

    /**
     * Every lookup in this class goes through this one method.
     */
    protected Cursor runQuery(String sql) {
        return dataSource.query(sql);
    }

    /**
     * The SQL text is passed on unchanged, so the caller does any quoting.
     */
    public Cursor rawQuery(String sql) {
        return dataSource.rawQuery(sql);
    }

    /**
     * 插入搜索日志
     * 
     * @param code
     *            ：要存入的股票代码
     */
    private void insertSearchLog(String code) {
        StringBuffer sql = new StringBuffer();
        sql.append("INSERT INTO ").append("hx_searchlog").append("(code,last_time)");
        sql.append(" values ");

        // last_time is stored as the current epoch milliseconds inside single quotes;
        // updateSearchLogTime writes the same value without quotes.
        sql.append("(").append(literal(code)).append(",'").append(System.currentTimeMillis()).append("')");

        dataSource.execSql(sql.toString());
    }

    /**
     * A null code returns null. A code equal to the cached one returns the cached object without a
     * query. Otherwise the first row by pinyin_key replaces the cache, and a miss or an error
     * returns null while keeping the old cache.
     */
    private SelfStockInfo queryStockInfo(String strCode) {
        if (strCode == null) {

            return null;
        }
        if (null != cachedStock && strCode.equals(cachedStock.getCode())) {
            return cachedStock;
        }

        StringBuffer sql = new StringBuffer();

        sql.append("select").append(" _id, code, name, pinyin, market, star from ").append("hx_stocklist").append(" where ").append("code")
                .append(" = ").append(literal(strCode)).append(" order by pinyin_key asc limit 1");

        Cursor cursor = null;
        try {
            cursor = runQuery(sql.toString());

            if (null != cursor && cursor.moveToFirst()) {
                // Column 0 (_id) is selected but skipped; strId receives column 1, the code. The
                // constructor gets code, name, pinyin, market and star in that order.
                String strId = cursor.getString(1);
                String strName = cursor.getString(2);
                String strPinyin = cursor.getString(3);
                String strType = cursor.getString(4);
                String sStar = cursor.getString(5);
                cachedStock = new SelfStockInfo(strId, strName, strPinyin, strType, sStar);
            }
            else {
                // 未查到该股票
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex != null) {
                Logger.d("AM_DATAARCHIVING", "DatabaseService_queryStockInfo:info=" + ex.getMessage());
            }
            return null;
        } finally {
            closeCursor(cursor);
        }

        return cachedStock;
    }

    /**
     * 查询该股票代码在数据库中是否存在
     * 
     *
     * @param code
     *            ：股票代码
     * @return Cursor
     */
    private Cursor queryStockExists(String code) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ").append("code").append(" FROM ").append("hx_stocklist").append(" WHERE code = ").append(literal(code));
        return runQuery(sql.toString());
    }

    /**
     * 查询搜索日志库里是否存在该股票的搜索日志
     * 
     * @param code
     *            ：股票代码
     */
    private Cursor querySearchLogExists(String code) {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ").append("code").append(" FROM ").append("hx_searchlog").append(" WHERE code = ").append(literal(code));
        return runQuery(sql.toString());
    }

    /**
     * 股票频次自增一
     * 
     * @param code
     *            ：股票代码
     */
    private void incrementStockFrequency(String code) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append("hx_stocklist").append(" SET frequency = frequency + 1");
        sql.append(" WHERE code = ").append(literal(code));
        dataSource.execSql(sql.toString());
    }

    /**
     * 更新搜索记录时间
     * 
     * @param code
     *            ：股票代码
     */
    private void updateSearchLogTime(String code) {
        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE ").append("hx_searchlog").append(" SET last_time = ").append(System.currentTimeMillis());
        sql.append(" WHERE code = ").append(literal(code));
        dataSource.execSql(sql.toString());
    }

    /**
     * 
     * <p>
     * Description: 清除所有的搜索记录
     * </p>
     * void
     */
    public void clearSearchLog() {
        // A null helper skips the delete.
        if (null != dataSource) {
            String sql = "DELETE FROM " + "hx_searchlog";
            dataSource.execSql(sql);
        }
    }

    /**
     * 
     * <p>
     * Description: 检查给定版块的新闻信息是否已经存储到设定的最大量
     * </p>
     * 
     * @param part
     *            板块
     * @return boolean
     */
    private boolean isNewsPartFull(String part) {
        boolean bFull = false;
        String sql = "SELECT count(_id) FROM hx_newslog WHERE part = " + literal(part);
        Cursor cursor = null;
        try {
            cursor = runQuery(sql);
            // The count arrives as text and is parsed; 160 or more means full. Any error is logged
            // and reports not full, so the insert still goes ahead.
            if (null != cursor && cursor.moveToNext()) {
                int count = Integer.parseInt(cursor.getString(0));
                closeCursor(cursor);
                if (count >= 160) {
                    bFull = true;
                }
            }
            else {
                closeCursor(cursor);
            }
        } catch (Exception e) {
            if (e != null) {
                Logger.d("AM_DATAARCHIVING", "DatabaseService_checkNewsPartMax:info=" + e.getMessage());
            }
        }
        return bFull;
    }

    /**
     * 
     * <p>
     * Description: 删除给定版块中的时间（time）最早的记录
     * </p>
     * 
     * @param part
     *            void
     */
    private void deleteOldestNews(String part) {
        // Removes every row of the part whose time equals the part's minimum, so rows sharing that
        // time all go together.
        String sql = "DELETE FROM hx_newslog WHERE part = " + literal(part) + " AND time = (SELECT MIN(time) as time FROM "
                + "hx_newslog WHERE part = " + literal(part) + ")";
        dataSource.execSql(sql);
    }

    public String getStockMarket(String code) {
        // Goes through queryStockInfo, so a repeated code is served from the cache; an unknown
        // code returns null.
        SelfStockInfo stockInfo = queryStockInfo(code);
        if (null != stockInfo) {
            return stockInfo.getMarket();
        }
        return null;
    }

    public String getStockPinYin(String code) {
        // Same cached lookup as getStockMarket, returning the pinyin field instead.
        SelfStockInfo stockInfo = queryStockInfo(code);
        if (null != stockInfo) {
            return stockInfo.getPinyin();
        }
        return null;
    }

    private static String literal(String value) {
        // String.valueOf turns null into the text "null", which becomes the SQL string 'null', not
        // NULL. sqlEscapeString wraps the value in single quotes and doubles any inside it: O'B
        // becomes 'O''B'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private static String identifier(String name) {
        // Wraps the name in double quotes and doubles any embedded ones: a"b becomes "a""b". A
        // null name becomes "null".
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }
}
