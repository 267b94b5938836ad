/*
 * Caches chart data, the self-stock table and per-user bytes as files, and keeps an in-memory
 * cache split into groups that is backed by internal or external storage. Most files start with a
 * serialized timestamp and then hold a payload. Readers skip that timestamp or check it: seven
 * days for curve structs when asked, and the same calendar day for byte packets and for group
 * data. Counters of fenshi and kline files are seeded at construction and kept in step by each
 * save, and once a counter reaches 100 the ten oldest files with that prefix are deleted before
 * the next write. For the group cache, initCacheGroup registers a group, getCache stores a
 * RequestData and writes it out, and getCacheAsync serves from memory or disk. In the combined
 * key, bits 0x10 and 0x20 choose the calling thread or the thread pool, and bits 0x100, 0x80 and
 * 0x40 choose callback, internal or external storage.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffCurveStruct;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Each instance has its own groups map and file counters, so every caller that shares cached
 * groups needs the same instance.
 */
public class MobileDataCache {
    /**
     * trimCacheDir finds files by these prefixes, and only the kline prefix sends it to the kline
     * directory instead of the application cache directory.
     */
    private static final String EXT_KLINE_PREFIX = "KLINE_";
    private static final String EXT_FENSHI_PREFIX = "FENSHI_";
    private static final String TABLE_PREFIX = "TABLE_";
    /**
     * Fixed name of the self-stock file, written by saveSelfStock and read back with the same-day
     * check.
     */
    private static final String SELF_STOCK_TABLE_NAME = "SELFSTOCK8.2.dat";
    /**
     * Appended to the user name to form the per-user file name, e.g. "bob" becomes
     * "bob_user_info_cache.xml".
     */
    private static final String USER_INFO_FILE_POSTFIX = "_user_info_cache.xml";
    /**
     * getCacheAsync and loadAsync post every onComplete through this handler, so results reach the
     * callback on the main thread whatever thread loaded them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the group id shifted into bits 24 to 31, e.g. groupKey 1 is stored under
     * 0x01000000.
     */
    private HashMap<Integer, CacheGroup> groups;

    /**
     * Number of oldest files that one trim deletes, and the amount taken off a counter when a trim
     * reports success.
     */
    private static final int COUNT_FOR_DELETE = 10;
    /**
     * trimCacheDir starts deleting once a counter is at or above this value.
     */
    private static final int MAX_EXTERNAL_STORAGE_CAPACITY = 100;

    /**
     * Number of FENSHI_ files in the application cache directory, counted once here and then only
     * adjusted by the save methods; it is not rescanned.
     */
    private int fenshiCount;

    /**
     * Counted only when external storage is available, and left at 0 otherwise.
     */
    private int tableCount;

    /**
     * Number of KLINE_ files in the kline directory, seeded only when external storage is
     * available and adjusted by saveKlineCache.
     */
    private int klineCount;

    /**
     * Scans the cache directories to seed the counters. The kline and table counters stay 0 when
     * external storage is unavailable at construction.
     */
    public MobileDataCache(ResourceConfig config) {
        // Initial capacity of 256 gives room for one entry per possible group.
        groups = new HashMap<Integer, MobileDataCache.CacheGroup>(256);
        Context context = HexinApplication.getInstance();
        fenshiCount = FileCacheUtil.countFilesWithPrefix(EXT_FENSHI_PREFIX, context.getCacheDir());
        // A negative count from the helper is raised to 0, so the trim threshold arithmetic starts
        // from zero.
        fenshiCount = Math.max(fenshiCount, 0);

        if (FileCacheUtil.isExternalStorageAvailable()) {
            klineCount = FileCacheUtil.countFilesWithPrefix(EXT_KLINE_PREFIX, new File(FileCacheUtil.getKlineDirPath()));
            klineCount = Math.max(klineCount, 0);
            tableCount = FileCacheUtil.countFilesWithPrefix(TABLE_PREFIX, context.getCacheDir());
            tableCount = Math.max(tableCount, 0);
            // Makes sure the external cache directory exists before any kline write needs it.
            FileCacheUtil.ensureExternalDir();
        }
    }

    /**
     * Stores raw bytes through writeCacheBytes, so the file holds a timestamp followed by a byte
     * array, the layout that readCacheData decodes as a packet. Calls with a null stock, an empty
     * code or null content are ignored.
     */
    public void saveFenshiBytes(EQBasicStockInfo stockInfo, byte[] content, String requestId) {
        if (stockInfo == null || TextUtils.isEmpty(stockInfo.stockCode) || content == null) {
            return;
        }
        // A successful trim takes 10 off the counter, so a counter of 100 falls to 90 before this
        // write adds one.
        if (trimCacheDir(EXT_FENSHI_PREFIX, fenshiCount)) {
            fenshiCount -= COUNT_FOR_DELETE;
        }
        // Example: code "ABC", market "1" and requestId "2" give "FENSHI_ABC_1_2", and an empty
        // market gives "FENSHI_ABC_2".
        String fileName = EXT_FENSHI_PREFIX + stockInfo.stockCode
                + (TextUtils.isEmpty(stockInfo.market) ? "" : "_" + stockInfo.market)
                + "_" + requestId;
        boolean suc = MobileDataCache.writeCacheBytes(fileName, content);
        if (suc) {
            // The counter grows only when writeCacheBytes reports a completed write.
            fenshiCount++;
        }
    }

    /**
     * 存储压缩数据 分时
     *
     * @param stockInfo
     * @param struct
     * @param requestId
     */
    public void saveFenshiStruct(EQBasicStockInfo stockInfo, StuffCurveStruct struct, String requestId) {
        // Writes the curve struct itself rather than packet bytes, for the day-period fenshi
        // requests that readFenshiStruct reads back.
        if (stockInfo == null || TextUtils.isEmpty(stockInfo.stockCode)) {
            return;
        }
        if (trimCacheDir(EXT_FENSHI_PREFIX, fenshiCount)) {
            fenshiCount -= COUNT_FOR_DELETE;
        }
        String fileName = EXT_FENSHI_PREFIX + stockInfo.stockCode
                + (TextUtils.isEmpty(stockInfo.market) ? "" : "_" + stockInfo.market)
                + "_" + requestId;

        // An existing file is deleted and uncounted first, so the increment after a successful
        // rewrite leaves the counter unchanged for that name.
        if(FileCacheUtil.existsInCacheWithContext(HexinApplication.getInstance(),fileName)){
            FileCacheUtil.deleteCacheFileWithContext(HexinApplication.getInstance(),fileName);
            fenshiCount--;
        }

        ObjectWriterWrapper os = null;
        boolean suc = false;
        ObjectSerializer serializer = new ObjectSerializer();
        try {
            OutputStream cacheOutput = FileCacheUtil.openCacheOutputWithContext(HexinApplication.getInstance(), fileName);
            // If the output cannot be opened the method returns without writing or counting.
            if (cacheOutput == null) {
                return;
            }
            os = new ObjectWriterWrapper(cacheOutput);
            // The timestamp must be written before the struct, because readFenshiStruct reads a
            // Long and then a StuffCurveStruct in that order.
            serializer.write(os, System.currentTimeMillis());
            serializer.write(os, struct);
            suc = true;
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != os)
                try {
                    os.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
        }
        if (suc) {
            fenshiCount++;
        }
    }
    /**
     * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
     */
    private static final long FILE_INVALID_TIME = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Decodes each file in the kline directory with readStructFile and writes its readable text
     * under the easy-read path with the same file name. The name is appended to that path by plain
     * concatenation, so the path is expected to end with a separator.
     */
    public void exportFenshiCache() {
        String kLinePath = FileCacheUtil.getKlineDirPath();
        String easyReadPath = FileCacheUtil.getEasyReadKlinePath();
        if (TextUtils.isEmpty(kLinePath) || TextUtils.isEmpty(easyReadPath)) {
            return;
        }
        File dir = new File(kLinePath);
        String[] itemArr = dir.list();
        if (itemArr != null && itemArr.length > 0) {
            for (String item : itemArr) {
                StuffCurveStruct struct = readStructFile(item);
                // Files that are missing, cannot be decoded or hold no struct give null and are
                // skipped, as is a struct with empty readable text.
                if (struct != null) {
                    String content = struct.toEasyReadString();
                    if (!TextUtils.isEmpty(content)) {
                        HexinUtils.writeStringCache(new File(easyReadPath.concat(item)), content);
                    }
                }
            }
        }
    }

    /**
     * k线数据经过压缩过的 存储结构类
     *
     * @param fileName
     * @return
     */
    public StuffCurveStruct readStructFile(String fileName) {
        // Reads a struct from the kline directory with no expiry check, and returns null if the
        // file cannot be opened or decoded.
        InputStream inputStream = FileCacheUtil.openKlineInput(fileName);
        if (inputStream == null) {
            return null;
        }
        ObjectReaderWrapper ois = null;
        StuffCurveStruct struct = null;
        ObjectSerializer serializer = new ObjectSerializer();
        try {
            ois = new ObjectReaderWrapper(inputStream);
            // The stored Long is read and dropped only to move the reader past the timestamp to
            // the struct.
            serializer.read(ois, Long.class);// 存储时间
            struct = serializer.read(ois, StuffCurveStruct.class);// 结构类
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return struct;
    }

    /**
     * 读取存储的K线数据
     *
     * @param fileName
     * @param stockInfo
     * @param requestId
     * @param needLimitTime 是否需要限制缓存时间，true：限制缓存时间
     * @return
     */
    public StuffCurveStruct getKlineCache(String fileName, EQBasicStockInfo stockInfo, int requestId,
                                          boolean needLimitTime) {

        // Returns the cached kline struct, or null when there is no stock, external storage is
        // unavailable, the file is missing or unreadable, or the entry has expired while
        // needLimitTime is true.
        StuffCurveStruct structObj = null;
        if (stockInfo == null || !FileCacheUtil.isExternalStorageAvailable()) {
            return structObj;
        }
        if (TextUtils.isEmpty(fileName)) {
            // Default name, e.g. code "ABC", market "1" and requestId 3 give "KLINE_ABC_1_3.dat".
            // A fileName the caller passes is used unchanged.
            fileName = EXT_KLINE_PREFIX + stockInfo.stockCode
                    + (TextUtils.isEmpty(stockInfo.market) ? "" : "_" + stockInfo.market)
                    + "_" + requestId + ".dat";
        }
        Logger.d("AM_CURVE", "MobileDataCache_getKlineCache:fileName = " + fileName);
        InputStream inputStream = FileCacheUtil.openKlineInput(fileName);
        ObjectReaderWrapper reader = null;
        ObjectSerializer serializer = new ObjectSerializer();
        Object requestObj = null;
        // cacheTime stays 0 when nothing is read, and isExpired never treats 0 as expired. A null
        // requestObj still fails the instanceof test below.
        long cacheTime = 0;
        try {
            if (inputStream != null) {
                reader = new ObjectReaderWrapper(inputStream);
                cacheTime = serializer.read(reader, Long.class);// 存储时间
                requestObj = serializer.read(reader, StuffCurveStruct.class);// 结构类
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != reader)
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
        }
        if (requestObj instanceof StuffCurveStruct && !isExpired(cacheTime, needLimitTime)) {
            structObj = (StuffCurveStruct) requestObj;
        }
        return structObj;
    }

    /**
     * 获取分时图的缓存
     *
     * @param stockInfo
     * @param requestId
     * @return
     */
    public StuffCurveStruct getFenshiCache(EQBasicStockInfo stockInfo, String requestId) {
        // Chooses the reader by request type: "1" and "5" read a curve struct with the seven-day
        // limit, and anything else decodes a packet that must be from today and must be a
        // StuffCurveStruct.
        StuffCurveStruct structObj = null;
        if (stockInfo != null && !TextUtils.isEmpty(stockInfo.stockCode)) {
            // An empty requestId drops the trailing "_" part, e.g. "FENSHI_ABC_1".
            String fileName = EXT_FENSHI_PREFIX + stockInfo.stockCode
                            + (TextUtils.isEmpty(stockInfo.market) ? "" : "_" + stockInfo.market)
                            + (TextUtils.isEmpty(requestId) ? "" : "_" + requestId);
            if (isDayPeriod(requestId)) {
                /**
                 * 5日分时 返回 StuffCurveStruct
                 */
                structObj = readFenshiStruct(fileName, true);
            } else {
                Object cached = readCacheData(fileName, true);
                if (cached instanceof StuffCurveStruct) {
                    structObj = (StuffCurveStruct) cached;
                }
            }
        }
        return structObj;
    }

    /**
     * Exact string match only: "1" and "5" are day periods, while "05", "1 " or null are not.
     */
    private boolean isDayPeriod(String requestId) {
        if (!TextUtils.isEmpty(requestId) && (TextUtils.equals(requestId, String.valueOf(5)) || TextUtils.equals(requestId, String.valueOf(1)))) {
            return true;
        }
        return false;
    }

    /**
     * 分时缓存，缓存Struct
     *
     * @param fileName
     * @param needCheckTime 是否有时间限制
     * @return
     */
    private StuffCurveStruct readFenshiStruct(String fileName, boolean needCheckTime) {

        // Reads through the application context's cache storage, where saveFenshiStruct wrote the
        // file.
        InputStream inputStream = FileCacheUtil.openCacheInputWithContext(HexinApplication.getInstance(), fileName);
        ObjectReaderWrapper reader = null;
        ObjectSerializer serializer = new ObjectSerializer();
        StuffCurveStruct requestObj = null;
        long cacheTime = 0;
        try {
            if (inputStream != null) {
                reader = new ObjectReaderWrapper(inputStream);
                cacheTime = serializer.read(reader, Long.class);// 存储时间
                requestObj = serializer.read(reader, StuffCurveStruct.class);// 结构类
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != reader)
                try {
                    reader.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
        }
        // Null on a missing file, a failed read, or a stamp older than seven days when
        // needCheckTime is true.
        if (requestObj == null || isExpired(cacheTime, needCheckTime)) {
            return null;
        }
        return requestObj;
    }

    /**
     * 缓存分时数据是，缓存七天
     *
     * @param cacheTime
     * @param needCheckTime
     * @return
     */
    private boolean isExpired(long cacheTime, boolean needCheckTime) {
        // Example: a stamp eight days old differs from now by 691,200,000 ms, which is more than
        // 604,800,000, so it is expired. A stamp of 0, or needCheckTime false, never expires.
        long current = System.currentTimeMillis();
        if (needCheckTime && cacheTime != 0 && current - cacheTime > FILE_INVALID_TIME) {
            return true;
        }
        return false;
    }

    /**
     * 存储K线图
     *
     * @param activity
     * @param fileName
     * @param stockInfo
     * @param requestId
     * @param structObj
     * @param needExpiredTime
     */
    public void saveKlineCache(Context activity, String fileName, EQBasicStockInfo stockInfo, int requestId,
                               StuffCurveStruct structObj, boolean needExpiredTime) {
        // Nothing is written without external storage, a stock code and a struct.
        if (!FileCacheUtil.isExternalStorageAvailable() || stockInfo == null
                || TextUtils.isEmpty(stockInfo.stockCode) || structObj == null) {
            return;
        }
        // Trims before writing, in the same way as the fenshi save methods.
        if (trimCacheDir(EXT_KLINE_PREFIX, klineCount)) {
            klineCount -= COUNT_FOR_DELETE;
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = EXT_KLINE_PREFIX + stockInfo.stockCode
                    + (TextUtils.isEmpty(stockInfo.market) ? "" : "_" + stockInfo.market)
                    + "_" + requestId + ".dat";
        }
        // When the file already exists its stamp is read before the file is deleted, so a rewrite
        // can keep the first save time and not restart the seven-day window.
        Long cacheTime = 0L;
        if (FileCacheUtil.existsOnExternal(fileName)) {
            cacheTime = readKlineTime(fileName);
            FileCacheUtil.deleteKlineFile(fileName);
            // The old file is uncounted here, and the increment after a successful write counts
            // the new one.
            klineCount -= 1;
        }
        ObjectWriterWrapper os = null;
        boolean suc = false;
        ObjectSerializer serializer = new ObjectSerializer();
        try {
            OutputStream boss = FileCacheUtil.openExternalOutput(fileName);
            if (boss == null) {
                return;
            }
            os = new ObjectWriterWrapper(boss);
            // Example: an old stamp two days old with needExpiredTime true is kept, and one eight
            // days old or 0 is replaced by the current time. With needExpiredTime false, any
            // non-zero old stamp is kept.
            if (cacheTime instanceof Long && cacheTime != 0 && !isExpired((Long) cacheTime, needExpiredTime)) {
                serializer.write(os, cacheTime);
            } else {
                serializer.write(os, System.currentTimeMillis());
            }
            serializer.write(os, structObj);
            suc = true;
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != os)
                try {
                    os.close();
                } catch (Exception e) {
                    Logger.error(e);
                }
        }
        if (suc) {
            klineCount++;
        }
    }

    /**
     * Reads only the leading timestamp of a kline file, and returns 0 when the file cannot be
     * opened or read.
     */
    private Long readKlineTime(String fileName) {
        Long cacheTime = 0L;
        InputStream inputStream = FileCacheUtil.openKlineInput(fileName);
        ObjectReaderWrapper reader = null;
        ObjectSerializer serializer = new ObjectSerializer();
        try {
            if (inputStream != null) {
                reader = new ObjectReaderWrapper(inputStream);
                cacheTime = serializer.read(reader, Long.class);// 存储时间
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != reader)
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return cacheTime;
    }

    /**
     * 读取缓存的自选股
     * @return
     */
    public StuffTableStruct getSelfStockTable(){
        // The stored packet must be stamped today and must decode to a StuffTableStruct, or null
        // is returned.
        Object object = readCacheData(SELF_STOCK_TABLE_NAME, true);
        if(object instanceof StuffTableStruct){
            return (StuffTableStruct)object;
        }
        return null;
    }

    /**
     * 缓存自选股信息
     *
     * @param data byte[]
     */
    public void saveSelfStock(byte[] data) {
        if (data != null) {
            // Written as a timestamp and then the bytes, so getSelfStockTable can run its same-day
            // check; the file counters are not touched.
            writeCacheBytes(SELF_STOCK_TABLE_NAME, data);
        }
    }

    /**
     * Deletes the per-user file; a null name is ignored.
     */
    public void removeUserInfo(String userName) {
        if (userName != null) {
            FileCacheUtil.deleteCacheFile(userName+USER_INFO_FILE_POSTFIX);
        }
    }

    /**
     * Writes the bytes raw with no timestamp, unlike the other cache files, and deletes the file
     * if the write fails so no partial file is left. Null arguments write nothing.
     */
    public void saveUserInfo(byte[] key, String userName) {
        if (key != null && userName != null) {
            OutputStream cacheOutput = FileCacheUtil.openCacheOutput(userName+USER_INFO_FILE_POSTFIX);
            if (cacheOutput == null) {
                return;
            }
            DataOutputStream dataOutputStream = new DataOutputStream(cacheOutput);
            try {
                dataOutputStream.write(key);
                dataOutputStream.flush();
            } catch (IOException e) {
                Logger.error(e);
                FileCacheUtil.deleteCacheFile(userName+USER_INFO_FILE_POSTFIX);
            } finally {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns the whole per-user file as bytes, or null when the name is null, the file cannot be
     * opened or a read fails.
     */
    public byte[] loadUserInfo(String userName) {
        byte[] rs = null;
        if (userName != null) {
            InputStream cacheInput = FileCacheUtil.openCacheInputStream(userName+USER_INFO_FILE_POSTFIX);
            if (cacheInput == null) {
                return rs;
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] byteArray = new byte[1024];
            int len;
            try {
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
                while ((len = cacheInput.read(byteArray)) != -1) {
                    bos.write(byteArray, 0, len);
                }
                bos.close();
                rs = bos.toByteArray();
                return rs;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    cacheInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return rs;
    }

    /**
     * Example: a count of 100 deletes the 10 oldest files with the prefix, while 99 deletes
     * nothing and returns false. The result is whatever the deletion helper reports.
     */
    private static boolean trimCacheDir(String prefix, int currentCount) {
        if (currentCount >= MAX_EXTERNAL_STORAGE_CAPACITY) {
            Context context = HexinApplication.getInstance();
            return FileCacheUtil.deleteOldestFiles(
                    prefix.equals(EXT_KLINE_PREFIX) ? new File(FileCacheUtil.getKlineDirPath()) : context.getCacheDir(),
                    prefix, COUNT_FOR_DELETE);
        }
        return false;
    }

    /**
     * 移除存储路径下的缓存数据数据
     *
     * @param curdto
     * @param requestType
     */
    public void removeKlineCache(EQBasicStockInfo curdto, int requestType) {
        // Deletes both possible names for the stock and type, e.g. "KLINE_ABC_3.dat" and, when the
        // market is valid, "KLINE_ABC_1_3.dat".
        if (curdto != null) {
            String fileName = EXT_KLINE_PREFIX + curdto.stockCode + "_" + requestType
                    + ".dat";
            if (FileCacheUtil.existsOnExternal(fileName)) {
                FileCacheUtil.deleteKlineFile(fileName);
            }
            if (curdto.isMarketValid()) {
                fileName = EXT_KLINE_PREFIX + curdto.stockCode + "_" + curdto.market + "_" + requestType
                        + ".dat";
                if (FileCacheUtil.existsOnExternal(fileName)) {
                    FileCacheUtil.deleteKlineFile(fileName);
                }
            }

        }
    }

    /**
     * Compares year, month and day in the default Calendar time zone. A stamp from 23:59 the day
     * before gives false, and a stamp of 0 falls in 1970 and gives false.
     */
    private static boolean isSameDay(long iCacheTime) {
        boolean sameDay = false;
        Calendar sysCal = Calendar.getInstance();
        sysCal.setTimeInMillis(System.currentTimeMillis());
        int iSysYear = sysCal.get(Calendar.YEAR);
        int iSysMonth = sysCal.get(Calendar.MONTH);
        int iSysDay = sysCal.get(Calendar.DAY_OF_MONTH);
        // One Calendar is reused: the current date fields are read before it is moved to the cache
        // time.
        sysCal.setTimeInMillis(iCacheTime);
        int iCacheYear = sysCal.get(Calendar.YEAR);
        int iCacheMonth = sysCal.get(Calendar.MONTH);
        int iCacheDay = sysCal.get(Calendar.DAY_OF_MONTH);
        if (iCacheYear == iSysYear && iCacheMonth == iSysMonth && iCacheDay == iSysDay) {
            sameDay = true;
        }
        return sameDay;
    }

    /**
     * 读取缓存DataStruct
     * 不是当天的缓存直接返回Null
     *
     * @param fileName
     * @param checkTime 是否有时间限制
     * @return
     */
    private static DataStruct readCacheData(String fileName, boolean checkTime) {
        // File layout is a Long stamp followed by a serialized byte array holding a packet.
        // Returns null for a missing file, a stamp not from today when checkTime is true, an empty
        // payload, or a read or decode failure.
        InputStream inputStream = FileCacheUtil.openCacheInputStream(fileName);
        if (inputStream == null) {
            return null;
        }
        ObjectReaderWrapper reader = null;
        ObjectSerializer serializer;
        DataStruct requestObj = null;
        try {
            serializer = new ObjectSerializer();
            reader = new ObjectReaderWrapper(inputStream);
            long cacheTime = serializer.read(reader, Long.class);// 存储时间
            if (checkTime && !isSameDay(cacheTime)) {
                return null;// 缓存数据超过当天则返回null
            } else {
                // A file that holds only the timestamp leaves requestObj null.
                if (reader.available() > 0) {
                    byte[] dataObj = serializer.read(reader, byte[].class);// 结构类
                    int length = 0;
                    if (dataObj != null) {
                        length = dataObj.length;
                    }
                    // The packet starts with a 24-byte header parsed by PacketHeader, and decoding
                    // starts after it with the length reduced by 24. Only the low 4 bits of the
                    // type choose the decoder. Types 0, 1 and 3 are stamped as coming from cache
                    // with the stored time, type 9 is decoded without that, and any other type
                    // yields null.
                    PacketHeader head = PacketHeader.parse(dataObj, 0, length);
                    // 去掉24字节协议头后的数据长度
                    length -= 24;
                    switch (head.getType() & 0x0f) {
                    case 0:
                    case 1:
                    case 3:
                        DataStruct msg = KeyManager.decodeMessage(dataObj,
                                24, // 跳过协议头
                                length,
                                head, false);
                        if (msg != null) {
                            msg.setFromCache(true);
                            msg.setTimestamp(cacheTime);
                        }
                        requestObj = msg;
                        break;
                    case 9:
                        requestObj = KeyManager.decodeMessage(dataObj, 24, // 跳过协议头
                                length,
                                head,
                                null);
                        break;
                    default:
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return requestObj;
    }

    /**
     * 写缓存
     * 
     * @param fileName
     * @param rd
     * @return
     */
    private static boolean writeCacheBytes(String fileName, byte[] rd) {
        // Writes a timestamp and then the byte array, the layout readCacheData expects. Returns
        // false if the output cannot be opened or a write throws.
        boolean suc = false;
        OutputStream boss = FileCacheUtil.openCacheOutput(fileName);
        if (boss != null) {
            ObjectWriterWrapper os = null;
            ObjectSerializer serializer;
            try {
                os = new ObjectWriterWrapper(boss);
                serializer = new ObjectSerializer();
                serializer.write(os, System.currentTimeMillis());
                serializer.write(os, rd);
                suc = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null)
                        os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return suc;
    }

    /**
     * Upper bound on groupKey accepted by initCacheGroup.
     */
    private static final int MAX_GROUP_COUNT = 256;// 最多的组数

    /**
     * 组合key
     * 
     * @param groupKey
     *            组key(对应groupid 高8位)
     * @param channl
     *            请求链路id
     * @param requestId
     *            请求id(取低4位)
     * @return 组合key
     */
    public static int makeKey(int groupKey, int channl, int requestId) {
        // Shift binds tighter than OR. Example: groupKey 2, channl 0x110 and requestId 0x23 give
        // 0x02000000 | 0x110 | 0x3 = 0x02000113. channl is not masked, so its bits join whatever
        // else is set.
        return groupKey << 24 | channl | (requestId & 0x0000000f);
    }

    /**
     * 为各个缓存组创建 缓存map
     * 
     * @param groupKey
     *            缓存组的 key (按照groupid格式 1-256)
     * @param keyPrefix
     *            缓存key的前缀
     * @param maxSize
     *            该组中应有的缓存大小 不超过1000条 (维护时使用LRU)
     * @param isPersistent
     *            是否需要持久化
     * @return 成功或失败
     */
    public boolean initCacheGroup(int groupKey, String keyPrefix, int maxSize, boolean isPersistent) throws Exception {
        // groupKey 1 gives 0x01000000, 128 gives 0x80000000 (a negative int), and 256 shifts past
        // bit 31 and becomes 0.
        int key = (groupKey << 24 & 0xff000000);// 将传入的组key变为标准key
        // Accepted ranges are groupKey 1 to 256 and maxSize 1 to 1000; anything else throws before
        // the map changes.
        if ((groupKey <= 0) || (groupKey > MAX_GROUP_COUNT) || (maxSize <= 0) || (maxSize > 1000)) {
            throw new Exception("initCacheMap:param error");
        }
        CacheGroup groupmodel;
        // Re-initialising an existing group updates its settings but keeps its entries and key
        // queue, so entries above a smaller maxSize stay until later puts evict them one per put.
        if (groups.containsKey(key) && groups.get(key) != null) {// 已经存在对象，则更新
            groupmodel = groups.get(key);
            if (groupmodel.maxSize != maxSize) {
                groupmodel.maxSize = maxSize;
            }
            if (groupmodel.keyPrefix != keyPrefix) {
                groupmodel.keyPrefix = keyPrefix;
            }
            if (groupmodel.items == null) {
                groupmodel.items = new Hashtable<String, RequestData>(maxSize);
            }
            if (groupmodel.persistent != isPersistent) {
                groupmodel.persistent = isPersistent;
            }
        } else {// 新建一个组model
            groupmodel = new CacheGroup();
            groupmodel.count = 0;
            groupmodel.maxSize = maxSize;
            groupmodel.keyPrefix = keyPrefix;
            groupmodel.groupId = key;
            groupmodel.items = new Hashtable<String, RequestData>(maxSize);
            groupmodel.persistent = isPersistent;
            groups.put(key, groupmodel);
        }
        return true;
    }

    /**
     * 保存指定数据缓存
     * 
     * @param key
     *            缓存的关键字key
     * @param groupIdChannl
     *            对应磁盘发送或者网络请求的组合key 其中24-31位是groupId 如（0x01000100）
     * @param callBack
     *            CacheCallBack对象
     * @param req
     *            要缓存的数据
     * @param data
     *            中间参数
     * @return 成功或者失败
     */
    public boolean getCache(String key, int groupIdChannl, CacheCallback callBack, RequestData req, Object data) {
        // Stores req in its group's memory map and then writes it out through dispatchLoad.
        // Returns false when no group is registered under the top 8 bits of groupIdChannl.
        int groupId = groupIdChannl&0xFF000000;//只取组id

        boolean handled = true;
        if (!groups.containsKey(groupId)) {
            return false;
        }

        CacheGroup dataMap = null;
        if (groups.containsKey(groupId)) {
            dataMap = groups.get(groupId);
            if (dataMap != null) {
                // The ready flag decides whether writeBytes puts a timestamp first, which matches
                // the persistent groups whose reads expect one.
                req.setReady(dataMap.persistent);
                dataMap.put(key, req);
            }
        }
        if (dataMap == null) {
            return false;
        } else {
            handled = dispatchLoad(key, groupIdChannl, callBack, req, data);
        }
        return handled;
    }

    /**
     * Bit 0x10 writes on the calling thread and returns the write result. Bit 0x20 queues the
     * write on the pool and returns true before it runs. With both bits set 0x10 wins, and with
     * neither the result is false.
     */
    private boolean dispatchLoad(final String key, final int groupIdChannl,
                                 final CacheCallback callBack, final RequestData req, final Object data) {
        boolean handled = true;
        if ((groupIdChannl & 0x10) == 0x10) {// 同步处理
            return loadFromCache(key, groupIdChannl, callBack, req, data);
        }
        if ((groupIdChannl & 0x20) == 0x20) {// 异步处理
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadFromCache(key, groupIdChannl, callBack, req, data);
                }
            });
            return handled;
        }

        return false;
    }

    /**
     * Only one target is used, in order of precedence: 0x100 callback, then 0x80 internal, then
     * 0x40 external. An IOException from a file write is turned into false.
     */
    private boolean loadFromCache(final String key, final int groupIdChannl,
                                  final CacheCallback callBack, final RequestData req, final Object data) {
        boolean handled;
        if ((groupIdChannl & 0x100) == 0x100) {// 交由回调处理
            if (callBack != null) {
                callBack.onStore(key, groupIdChannl, req, data);
                return true;
            }
            return false;
        }
        if ((groupIdChannl & 0x80) == 0x80) {// 内部存储
            try {
                handled = writeInternalCache(key, req);
            } catch (IOException e) {
                return false;
            }
            return handled;
        }
        if ((groupIdChannl & 0x40) == 0x40) {// 外部存储卡
            try {
                handled = writeExternalCache(key, req);
            } catch (IOException e) {
                return false;
            }
            return handled;
        }
        return false;
    }

    /**
     * 将请求的数据写入到外部存储sd卡(External)
     * 
     * @param key
     * @param req
     * @return
     * @throws IOException
     */
    private boolean writeExternalCache(String key, RequestData req) throws IOException {
        // Needs a non-empty key and a non-null req. The key may contain separators, so missing
        // parent directories under the external cache directory are created first.
        if (req != null && key != null && !"".equals(key)) {
            if (!FileCacheUtil.isExternalStorageAvailable()) {
                return false;
            }
            String fileName = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + key;
            File cacheFile = new File(fileName);
            if (cacheFile.getParentFile() != null && !cacheFile.getParentFile().exists()) {
                cacheFile.getParentFile().mkdirs();
            }
            if (cacheFile.exists()) {// 重复的直接覆盖
                cacheFile.delete();
            }
            return writeCacheFile(cacheFile, req);
        }
        return false;
    }

    /**
     * 将请求的数据写入到内部存储sd卡(internal)
     * 
     * @param key
     * @param req
     * @return
     * @throws IOException
     */
    private boolean writeInternalCache(String key, RequestData req) throws IOException {
        // Builds the path from the UI manager's context cache directory and returns false when
        // there is no UI manager.
        if (req != null && key != null && !"".equals(key)) {
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager == null) {
                return false;
            }
            Context context = uiManager.getContext();
            String fileName = null;
            if (context != null) {
                fileName = context.getCacheDir() + File.separator + key;
            }
            File cacheFile = new File(fileName);
            if (cacheFile.getParentFile() != null && !cacheFile.getParentFile().exists()) {
                cacheFile.getParentFile().mkdirs();
            }
            if (cacheFile.exists()) {// 重复的直接覆盖
                cacheFile.delete();
            }
            return writeCacheFile(cacheFile, req);
        }
        return false;
    }

    private boolean writeCacheFile(File file, RequestData req) throws IOException {
        // Opening the stream creates or truncates the file, so an empty file is left when req has
        // neither content nor payload.
        OutputStream boss = new FileOutputStream(file);
        boolean writeFileSuc = false;
        // Raw content takes precedence over the payload object when both are set.
        if (req.getContent() != null) {
            writeFileSuc = writeBytes(boss, req.getContent(), req.isReady());
        } else if (req.getPayload() != null) {
            writeFileSuc = writeObject(boss, req.getPayload());
        } else {
            if (boss != null) {
                boss.close();
            }
            // req 内无内容，不写入
            return writeFileSuc;
        }
        return writeFileSuc;
    }

    /**
     * Serializes the object with no leading timestamp and returns false if the write throws.
     */
    private boolean writeObject(OutputStream boss, Object object) {
        ObjectWriterWrapper os = null;
        ObjectSerializer serializer = new ObjectSerializer();
        try {
            if (boss != null) {
                os = new ObjectWriterWrapper(boss);
                serializer.write(os, object);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 写入字节信息
     * 
     * @param boss
     * @param rd
     * @param isPersistent
     */
    private boolean writeBytes(OutputStream boss, byte[] rd, boolean isPersistent) {
        if (boss != null) {
            ObjectWriterWrapper os = null;
            ObjectSerializer serializer;
            try {
                os = new ObjectWriterWrapper(boss);
                serializer = new ObjectSerializer();
                // A persistent request gets a leading timestamp, which readInternalBytes and
                // readExternalBytes read back when the group is persistent.
                if (isPersistent) {
                    serializer.write(os, System.currentTimeMillis());
                }
                serializer.write(os, rd);
                return true;
            } catch (Exception e) {
            } finally {
                try {
                    if (os != null)
                        os.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 异步接口
     * 
     * @param key
     *            缓存的关键字key
     * @param groupIdChannl
     *            对应磁盘发送或者网络请求的组合key 其中24-31位是groupId 如0x01000100)
     * @param callBack
     *            CacheCallBack对象
     * @param data
     *            中间参数
     * @return 成功或者失败
     */
    public boolean getCacheAsync(final String key, final int groupIdChannl,
                                 final CacheCallback callBack, final Object data) {

        // Checks in this order: the memory map, a registered group, the file on disk, then a load
        // on this thread or the pool. Each path except a null callback posts onComplete, with null
        // data on a miss.
        int groupId = groupIdChannl & 0xFF000000;

        // A null callback returns false with nothing posted; group id 0 gets past this check only
        // when a group is registered at 0.
        if ((groupId == 0 && !groups.containsKey(groupId)) || callBack == null) {
            return false;
        }

        CacheGroup groupModel = null;
        if (groups.containsKey(groupId)) {
            groupModel = groups.get(groupId);
            if (groupModel != null) {
                // A hit in memory is returned without checking the file on disk or its age.
                RequestData request = groupModel.get(key);
                if (request != null) {
                    final RequestData request2 = request;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete(groupIdChannl, request2, data);
                        }
                    });
                    return true;
                }
            }
        }
        if (groupModel == null || groupModel.items == null) {
            Logger.error("MobileDataCache",
                    "groupModel or childMap is null:key=" + key + ",groupKey=" + groupId + ":如果出现这种情况"
                            + "则说明initCacheMap 没有调用或者是调用时出现错误!!");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onComplete(groupIdChannl, null, data);
                }
            });
            return false;
        }

        /* 检测磁盘上是否存在缓存 */
        boolean hasCache = hasCache(key, groupIdChannl);
        // With no file on disk the callback gets null and the method returns false.
        if (!hasCache) {// 没有缓存，回调空结果
            if (callBack != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onComplete(groupIdChannl, null, data);
                    }
                });
            }
            return false;
        }

        /* 当前线程同步加载 */
        if ((groupIdChannl & 0x10) == 0x10) {// 同步获取
            // Bit 0x10 loads on the calling thread, but the result still reaches the callback
            // through the main-thread handler.
            return loadAsync(key, groupIdChannl, callBack, data, groupModel);
        }
        /* 新线程加载 */
        if ((groupIdChannl & 0x20) == 0x20) {// 异步获取
            // Bit 0x20 hands the load to the pool and returns true at once.
            final CacheGroup groupModel2 = groupModel;
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    loadAsync(key, groupIdChannl, callBack, data, groupModel2);
                }
            });
            return true;
        }

        return false;
    }

    /**
     * 从缓存中移除关键字
     * 
     * @param key
     *            缓存Key
     */
    public void removeCacheItem(String key, int groupKey) {
        // Drops only the memory entry; a file on disk stays, so a later getCacheAsync can load it
        // again.
        int groupId = groupKey & 0xff000000;// 只取组id
        if (groups.containsKey(groupId)) {
            if (groups.containsKey(groupId)) {
                CacheGroup dataMap = groups.get(groupId);
                if (dataMap != null) {// key不区分组
                    dataMap.remove(key);
                }
            }
        }
    }

    private boolean hasCache(String key, int groupKeyChannl) {
        File cacheFile = null;
        String fileName = null;
        boolean internalHas = false;
        boolean externalHas = false;
        // A null external cache directory makes this false even when only internal storage is
        // asked for.
        if (HexinUtils.getExternalCacheDir() == null || key == null || "".equals(key) || groupKeyChannl == 0) {// 参数有问题
            return false;
        }

        // Bit 0x80 checks the application cache directory; bit 0x40 checks external storage.
        // Either hit is enough.
        if ((groupKeyChannl & 0x80) == 0x80) {// 内部存储卡
            UiManager uiManager = MiddlewareProxy.getUiManager();
            if (uiManager == null) {
                return false;
            }
            Context context = uiManager.getContext();
            if (context != null) {
                fileName = context.getCacheDir() + File.separator + key;
            }

            cacheFile = new File(fileName);
            if (cacheFile.exists()) {// 内部存储卡存在缓存
                internalHas = true;
            }
        }
        if ((groupKeyChannl & 0x40) == 0x40) {// 外部存储卡
            if (!FileCacheUtil.isExternalStorageAvailable()) {
                externalHas = false;
            } else {
                fileName = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + key;
                cacheFile = new File(fileName);
                if (cacheFile.exists()) {// 外部存在缓存
                    externalHas = true;
                } else {
                    // K线缓存
                    fileName = FileCacheUtil.getKlineDirPath() + key;
                    // Falls back to the kline directory, joined to the key with no separator
                    // added.
                    cacheFile = new File(fileName);
                    if (cacheFile.exists()) {
                        externalHas = true;
                    }
                }
            }
        }
        return internalHas || externalHas;
    }

    /**
     * 异步接口
     * 
     * @param key
     * @param maskkey
     * @param callBack
     * @param data
     * @param datamap
     * @return
     */
    private boolean loadAsync(final String key, final int maskkey, final CacheCallback<RequestData> callBack,
            final Object data, final CacheGroup datamap) {
        // With bit 0x100 the callback fetches the data. Otherwise internal storage is read first
        // and external only if that gave nothing. The group's persistent flag decides whether a
        // timestamp is read and checked for today.
        RequestData request = null;
        boolean handled = true;
        if ((maskkey & 0x100) == 0x100) {// 由回调获取数据
            if (callBack != null) {
                RequestData netReq = callBack.fetch(key, maskkey, data, datamap.persistent);
                // put ignores a null result, so a failed fetch is not cached but is still passed
                // to onComplete.
                datamap.put(key, netReq);
                final RequestData request2 = netReq;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onComplete(maskkey, request2, data);
                    }
                });
                return true;
            }
            return false;
        }
        byte[] rd = null;
        if ((maskkey & 0x80) == 0x80) {// 内部存储卡
            rd = readInternalBytes(key, datamap.persistent);
        }
        if ((maskkey & 0x40) == 0x40) {// 外部存储卡
            if (rd == null) {// 若内部读取不到，则去外部读取
                rd = readExternalBytes(key, datamap.persistent);
            }
        }
        if (callBack != null) {
            if (rd != null) {
                request = new RequestData();
                request.content = rd;
                request.name = key;
                request.ready = datamap.persistent;
                // Only data actually read is cached. When both reads fail or are stale, onComplete
                // receives null.
                datamap.put(key, request);// 持久往里加
            }
            final RequestData request3 = request;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onComplete(maskkey, request3, data);
                }
            });
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * 外部存储卡获取
     * 
     * @param key
     * @param need7day 是否只取当天的缓存
     * @return
     */
    private byte[] readExternalBytes(String key, boolean need7day) {
        // When need7day is true the leading timestamp is read, and anything not stamped today
        // gives null. Otherwise the byte array is expected at the start of the file.
        byte[] rd = null;

        if (HexinUtils.getExternalCacheDir() != null && key != null) {
            String fileName = HexinUtils.getExternalCacheDir().getAbsolutePath() + File.separator + key;

            File cacheFile = new File(fileName);
            if (cacheFile.exists()) {
                FileInputStream fis = null;
                ObjectReaderWrapper reader = null;
                ObjectSerializer serializer = new ObjectSerializer();
                try {
                    fis = new FileInputStream(cacheFile);
                    reader = new ObjectReaderWrapper(fis);
                    long cacheTime = need7day ? serializer.read(reader, Long.class) : 0L;// 存储时间
                    if ((need7day && !isSameDay(cacheTime))) {
                        return null;// 缓存数据超过当天则返回null
                    }
                    int len = reader.available();
                    if (len > 0) {
                        // available only decides whether a payload is read; the array made here is
                        // replaced by the deserialized one.
                        rd = new byte[len];
                        rd = serializer.read(reader, byte[].class);
                    }
                    return rd;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
        return rd;
    }

    /**
     * 内部存储卡获取
     * 
     * @param key
     * @param need7day 是否只取当天的缓存
     * @return
     */
    private byte[] readInternalBytes(String key, boolean need7day) {
        // Same layout and same-day rule as readExternalBytes, read through the cache input helper.
        // Null on a null key, a missing file or a read failure.
        byte[] rd = null;
        if (key != null) {
            InputStream inputStream = FileCacheUtil.openCacheInputStream(key);
            if (inputStream == null) {
                return null;
            }
            ObjectReaderWrapper reader = null;
            ObjectSerializer serializer = new ObjectSerializer();
            try {
                reader = new ObjectReaderWrapper(inputStream);
                long cacheTime = need7day ? serializer.read(reader, Long.class) : 0L;// 存储时间
                if ((need7day && !isSameDay(cacheTime))) {
                    return null;// 缓存数据超过当天则返回null
                }

                int len = reader.available();
                if (len > 0) {
                    rd = new byte[len];
                    rd = serializer.read(reader, byte[].class);
                }

                return rd;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null)
                        reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rd;
    }

    /**
     * onStore handles writes for bit 0x100 in loadFromCache, fetch handles reads for bit 0x100 in
     * loadAsync and its result is stored in the group, and onComplete receives results on the main
     * thread.
     */
    public interface CacheCallback<T> {

        void onStore(String key, int maskKey, RequestData req, Object data);

        T fetch(String key, int maskKey, Object data, boolean isPersistent);

        /**
         * 完成
         * 
         * @param maskedGroupKeyChannl
         * @param req
         * @param data
         */
        void onComplete(int maskedGroupKeyChannl, T req, Object data);
    }

    /**
     * 缓存容器 内部类
     */
    class CacheGroup {
        String keyPrefix;// 前缀
        int maxSize;// 一条线上的最大缓存大小
        /**
         * Set to items.size() after each put.
         */
        int count;// 当前使用数据
        int groupId;// 组长id 24-31位
        boolean persistent;// 是否需要持久化缓存
        /**
         * Keys in order of last put, oldest at the head; put polls the head to evict, and get does
         * not reorder.
         */
        LinkedBlockingQueue<String> keyQueue = new LinkedBlockingQueue<String>();
        Hashtable<String, RequestData> items;// 缓存数据集合

        /**
         * Rejects null or empty keys, null requests and a group with no map. Example: with maxSize
         * 2 holding a then b, put c polls a, removes it and adds c, leaving [b, c]; putting b
         * again moves it to the tail and evicts nothing.
         */
        public boolean put(String key, RequestData request) {
            if (key == null || "".equals(key) || request == null || items == null) {
                return false;
            }
            if (items.size() >= maxSize && !items.containsKey(key)) {// 需要移除最老的
                String userkey = keyQueue.poll();// 移除最靠前的
                items.remove(userkey);
            }
            items.put(key, request);
            count = items.size();

            keyQueue.remove(key);// 删除队列
            keyQueue.offer(key);// 插入队列尾部
            return true;
        }

        /**
         * Reads do not refresh a key's place in keyQueue.
         */
        public RequestData get(String key) {
            if (items == null || key == null || "".equals(key)) {
                return null;
            }
            if (items.containsKey(key)) {
                return items.get(key);
            }
            return null;
        }

        /**
         * Removes the map entry only; the key stays in keyQueue until it is polled or put again.
         */
        public boolean remove(String key) {
            if (items == null || key == null || "".equals(key)) {
                return false;
            }
            if (items.containsKey(key)) {
                items.remove(key);
                return true;
            }
            return false;
        }
    }

}
