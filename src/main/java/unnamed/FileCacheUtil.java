/*
 * Wraps file access across four storage areas: the private files directory, the internal cache
 * directory, the assets, and fixed folders under the external cache directory. Helpers for the
 * first three get their Context from the application singleton, except the WithContext variants,
 * which take one from the caller. Open helpers return a stream the caller must close, or null when
 * the file is missing or cannot be opened. Most checked I/O errors are caught and printed or
 * logged. External paths are built from the external cache directory, and
 * isExternalStorageAvailable gates some of them on the medium being mounted with at least 10 MB
 * free.
 */
package unnamed;

import com.evtanix.android.moneyshot.R;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FileCacheUtil {

    /**
     * Returns names, not paths, of entries in the private files directory whose name contains word
     * anywhere, so "abc" matches "xabcx.dat". The result is an empty list when there is no context
     * or when the directory is empty or cannot be listed, since listFiles then gives null.
     */
    public static List<String> listFilesDirNames(String word) {

        List<String> names;
        Context context;
        names = new ArrayList<String>();
        context = HexinApplication.getInstance();
        if (context != null) {
            File filesDir = context.getFilesDir();
            File[] files = filesDir.listFiles();
            if (files == null || files.length <= 0) {
                return names;
            }
            for (File file : files) {
                if (file.getName().contains(word)) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Deletes one entry of the private files directory. Returns true only if the entry existed and
     * File.delete succeeded, so a missing file, no context, or a non-empty directory gives false.
     */
    public static boolean deleteFilesDirFile(String fileName) {
        boolean isDelete = false;
        Context context = HexinApplication.getInstance();
        if (context != null) {
            File filesDir = context.getFilesDir();
            try {
                File file = new File(filesDir, fileName);
                if (file.exists()) {
                    isDelete = file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isDelete;
    }

    // 缓存
    public static InputStream openCacheInputStream(String name) {
        // Opens a file in the internal cache directory for reading. Returns null for a null name,
        // no application context, or a file that does not exist; otherwise the caller must close
        // the stream.
        InputStream reStream = null;
        HexinApplication context = HexinApplication.getInstance();
        if (name != null && context != null) {
            if (context != null) {
                File filesDir = context.getCacheDir();
                File file = new File(filesDir, name);
                if (!file.exists()) {
                    return reStream;
                }
                try {
                    reStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return reStream;
    }

    /**
     * Same lookup as openCacheInputStream, but it uses the caller's Context and sends the open
     * failure to Logger. A null ctx or name gives null.
     */
    public static InputStream openCacheInputWithContext(Context ctx, String name) {
        InputStream reStream = null;
        if (name != null) {
            if (ctx != null) {
                File filesDir = ctx.getCacheDir();
                File file = new File(filesDir, name);
                if (!file.exists()) {
                    return reStream;
                }
                try {
                    reStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    Logger.logException(e);
                }
            }
        }
        return reStream;
    }

    /**
     * Cache-directory counterpart of listFilesDirNames, with the same substring rule and the same
     * empty-list cases.
     */
    public static List<String> listCacheFileNames(String word) {
        List<String> names;
        Context context;
        names = new ArrayList<String>();
        context = HexinApplication.getInstance();
        if (context != null) {
            File filesDir = context.getCacheDir();
            File[] files = filesDir.listFiles();
            if (files == null || files.length <= 0) {
                return names;
            }
            for (File file : files) {
                if (file.getName().contains(word)) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }

    /**
     * Returns true only when the cache file existed and was removed. Returns false when there is
     * no context or the file is absent.
     */
    public static boolean deleteCacheFile(String name) {
        boolean isDeleted = false;
        HexinApplication context = HexinApplication.getInstance();
        if (context != null) {
            File filesDir = context.getCacheDir();
            File file = new File(filesDir, name);
            if (file.exists()) {
                isDeleted = file.delete();
            }
        }
        return isDeleted;
    }

    /**
     * Same as deleteCacheFile but with the given Context; a null ctx returns false.
     */
    public static boolean deleteCacheFileWithContext(Context ctx, String name) {
        boolean isDeleted = false;
        if (ctx != null) {
            File filesDir = ctx.getCacheDir();
            File file = new File(filesDir, name);
            if (file.exists()) {
                isDeleted = file.delete();
            }
        }
        return isDeleted;
    }

    /**
     * Checks whether a name exists in the internal cache directory. Unlike the open helpers, it
     * uses the application instance without a null check, so the application must already be
     * initialised.
     */
    public static boolean existsInCache(String name) {
        boolean existsInCache = false;
        HexinApplication app = HexinApplication.getInstance();
        File cacheDir = app.getCacheDir();
        File file = new File(cacheDir, name);
        existsInCache = file.exists();
        return existsInCache;
    }

    /**
     * Needs a non-null ctx. It only tests existence, so a directory with that name also counts as
     * present.
     */
    public static boolean existsInCacheWithContext(Context ctx, String name) {
        boolean existsInCache = false;
        File cacheDir = ctx.getCacheDir();
        File file = new File(cacheDir, name);
        existsInCache = file.exists();
        return existsInCache;
    }

    /**
     * Overwrites the named cache file with content, through openCacheOutput, which truncates any
     * existing file. Returns true once all bytes are written, even if the later close fails.
     * Returns false for a null or empty name, null content, or an open failure. An empty string
     * still creates an empty file and returns true.
     */
    public static boolean writeStringToCache(String fileName, String content) {
        boolean result = false;
        HexinApplication context = HexinApplication.getInstance();
        if (!TextUtils.isEmpty(fileName) && content != null && context != null) {
            OutputStream out = null;
            try {
                out = openCacheOutput(fileName);
                if (out != null) {
                    // getBytes uses the platform default charset, which is UTF-8 on Android and so
                    // matches the UTF-8 decoding in readStringFromCache.
                    byte[] bytes = content.getBytes();
                    out.write(bytes, 0, bytes.length);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads a whole cache file as UTF-8 text. Returns null if the file is missing, empty or
     * unreadable.
     */
    public static String readStringFromCache(String fileName) {
        String content = null;
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        DataInputStream dis = null;
        try {
            in = FileCacheUtil.openCacheInputStream(fileName);
            if (in != null) {
                dis = new DataInputStream(in);
                // On a file stream, available() gives the bytes left, so the buffer is sized to
                // the whole file. An empty file yields 0, and the method returns null rather than
                // an empty string.
                int contentLength = dis.available();
                if (contentLength > 0) {
                    byte[] data = new byte[contentLength];
                    dis.read(data);
                    if (data != null) {
                        content = new String(data, "utf-8");
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing in releases the file; dis only wraps it.
                if (in != null) {
                    in.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Creates or truncates the named file in the internal cache directory and returns a stream the
     * caller must close. Returns null for a null name, no context, or a failure to open.
     */
    public static OutputStream openCacheOutput(String name) {
        OutputStream reStream = null;
        Context context = HexinApplication.getInstance();
        if (name != null && context != null) {
            File file;
            if (context != null) {
                File filesDir = context.getCacheDir();
                file = new File(filesDir, name);
            } else {
                return null;
            }

            try {
                reStream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return reStream;
    }

    /**
     * Form of openCacheOutput that takes a Context. A null ctx or name returns null, and open
     * failures go to Logger.
     */
    public static OutputStream openCacheOutputWithContext(Context ctx, String name) {
        OutputStream reStream = null;
        if (name != null) {
            if (ctx != null) {
                File filesDir = ctx.getCacheDir();
                File file = new File(filesDir, name);
                try {
                    reStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    Logger.logException(e);
                }
            } else {
                return null;
            }

        }
        return reStream;
    }

    /**
     * 统计目录下以指定前缀开头的文件个数，前缀为空时返回-1
     */
    public static int countFilesWithPrefix(final String prefix, final File dir) {
        // A null prefix returns -1 so callers can tell it apart from an empty result. The match
        // uses startsWith, so an empty prefix counts every entry. File.listFiles passes the
        // directory itself to the filter, so the identity test on file holds for each entry. A
        // null listing, as for a missing dir, counts 0.
        int count;
        if (prefix == null) {
            count = -1;
        } else {
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String name) {
                    return file == dir && name.startsWith(prefix);
                }
            });
            count = files != null ? files.length : 0;
        }
        return count;
    }

    /**
     * 按修改时间从旧到新删除目录下以指定前缀开头的文件，最多删除count个
     */
    public static boolean deleteOldestFiles(final File dir, final String prefix, int count) {
        // Lists the entries of dir that start with prefix and removes the oldest of them. Returns
        // true if any entry matched, whatever count is and however many deletions succeed.
        boolean found = false;
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String name) {
                return file == dir && name.startsWith(prefix);
            }
        });
        if (files != null && files.length > 0) {
            List<File> fileList = new ArrayList<File>(files.length);
            for (int i = 0; i < files.length; i++) {
                fileList.add(files[i]);
            }
            // Sorts by lastModified, oldest first. The long difference is mapped to -1, 0 or 1
            // instead of being cast to int. For example, times 1000 and 2000 give a diff of -1000,
            // so the 1000 file sorts first.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long diff = lhs.lastModified() - rhs.lastModified();
                    return diff > 0L ? 1 : diff == 0L ? 0 : -1;
                }
            });
            // Caps deletions at the number of matches. With 5 matches, count 3 deletes the 3
            // oldest, count 8 deletes all 5, and a count of zero or less deletes none.
            int deleteCount = Math.min(fileList.size(), count);
            for (int i = 0; i < deleteCount; i++) {
                fileList.get(i).delete();
            }
            found = true;
        }
        return found;
    }

    /**
     * Looks in the private files directory first and falls back to the assets, so a private copy
     * with the same name wins. One leading slash is stripped first, and the name must not be null.
     */
    public static InputStream openFileOrAsset(String fileName) {
        InputStream ins = null;
        Context context = HexinApplication.getInstance();
        fileName = stripLeadingSlash(fileName);
        if (context != null) {
            try {
                ins = context.openFileInput(fileName);
            } catch (FileNotFoundException e) {
                // Not found privately, so it tries the asset with the same name, which gives null
                // if that is missing too.
                ins = openAsset(fileName);
            } catch (IllegalArgumentException e) {
                // openFileInput rejects names that contain a path separator with
                // IllegalArgumentException, so such relative paths are looked up only in the
                // assets.
                try {
                    ins = context.getAssets().open(fileName);
                } catch (FileNotFoundException e1) {
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ins;
    }

    public static InputStream openNetFileInput(String fileName) {
        InputStream in = null;
        // Checking the external cache directory first keeps getNetFileDirPath from returning null
        // here. The result is null when that directory is unavailable, the name is null, or the
        // file is missing.
        if (HexinUtils.getExternalCacheDir() == null || fileName == null) {
            return in;
        }
        String path = getNetFileDirPath();
        File destFile = new File(path + File.separator + fileName);
        if (destFile.exists()) {
            try {
                in = new FileInputStream(destFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return in;
    }

    /**
     * Creates or overwrites a file in the private files directory in MODE_PRIVATE. Unlike
     * openFileOrAsset, it has no asset fallback. Returns null when there is no context or the file
     * cannot be opened.
     */
    public static OutputStream openFileForWrite(String fileName) {
        FileOutputStream out = null;
        fileName = stripLeadingSlash(fileName);
        Context context = HexinApplication.getInstance();
        if (context != null) {
            try {
                out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Returns null quietly for a missing asset and prints other I/O errors. Needs the application
     * instance to be set.
     */
    public static InputStream openAsset(String fileName) {
        InputStream in = null;
        Context context = HexinApplication.getInstance();
        try {
            in = context.getAssets().open(fileName);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * 删除KLine目录下的文件
     *
     * @param pPath 要删除的文件相对KLine目录的路径
     */
    public static boolean deleteKlineFile(String pPath) {
        // pPath is appended straight to the kline directory path, which already ends in a slash,
        // so "/a.dat" and "a.dat" address the same file.
        pPath = stripLeadingSlash(pPath);
        boolean isDeleted = false;
        try {
            String path = getKlineDirPath() + pPath;
            File dir = new File(path);
            if (dir.exists()) {
                isDeleted = dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }


    /**
     * Removes only one leading slash: "//a" becomes "/a".
     */
    private static String stripLeadingSlash(String pFileName) {
        if (pFileName.startsWith("/")) {
            pFileName = pFileName.substring(1);
        }
        return pFileName;
    }

    /***
     * 从给定路径删除文件
     */
    public static boolean deleteFileAtPath(String pfilePath) {
        // Deletes a file or empty directory at an absolute path. Returns false when nothing exists
        // there or deletion fails.
        boolean isDeleted = false;
        try {
            File dir = new File(pfilePath);
            if (dir.exists()) {
                isDeleted = dir.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDeleted;
    }

    public static boolean existsOnExternal(String fileName) {
        // Returns false without checking the path whenever isExternalStorageAvailable says no,
        // including when the medium is mounted but has under 10 MB free.
        if (isExternalStorageAvailable()) {
            File databaseDirectory = new File(getKlineDirPath() + File.separator + fileName);
            return databaseDirectory.exists();
        }
        return false;
    }

    /**
     * Opens a file in the kline folder for reading. Returns null for a null name, a missing file,
     * or an open error.
     */
    public static InputStream openKlineInput(String fileName) {
        FileInputStream in = null;
        if (fileName == null) {
            return in;
        }
        String path = getKlineDirPath() + File.separator + fileName;
        File destFile = new File(path);
        if (destFile.exists()) {
            try {
                in = new FileInputStream(destFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                in = null;
            }
        }
        return in;
    }

    /**
     * Creates the file in the kline folder if it is absent, then opens it for overwriting.
     * createNewFile throws when the folder itself is missing; that is caught and gives null, so
     * ensureExternalDir must run first.
     */
    public static OutputStream openExternalOutput(String fileName) {
        FileOutputStream out = null;

        if (fileName == null) {
            return out;
        }
        String path = getKlineDirPath();
        File destpath = new File(path, fileName);
        try {
            if (!destpath.exists()) {
                destpath.createNewFile();
            }
            out = new FileOutputStream(destpath);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    /**
     * Creates the kline folder and any missing parents, but only when external storage passes
     * isExternalStorageAvailable; otherwise it does nothing.
     */
    public static void ensureExternalDir() {
        if (isExternalStorageAvailable()) {
            File klineSpecificDir = new File(getKlineDirPath());
            if (!klineSpecificDir.exists()) {
                klineSpecificDir.mkdirs();
            }
        }
    }

    /**
     * 判断外部存储是否可用，包括外部存储加载情况以及可用空间大小
     */
    public static boolean isExternalStorageAvailable() {
        // Checks three gates in order. An external cache directory must exist, the state must be
        // MEDIA_MOUNTED, and free space must be at least 10 * 1024 * 1024 = 10,485,760 bytes. For
        // example, 2,000 free blocks of 4,096 bytes give 8,192,000 bytes, so the method returns
        // false.
        if (HexinUtils.getExternalCacheDir() == null) {
            return false;
        }
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            long freeSpace = getExternalFreeSpace();
            if (freeSpace >= 10 * 1024 * 1024) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * get external free space
     */
    public static long getExternalFreeSpace() {
        // Returns -1 when there is no external cache directory. Otherwise returns the free space
        // in bytes: available blocks times block size.
        long freeSpace = -1;
        if (HexinUtils.getExternalCacheDir() == null) {
            return freeSpace;
        }
        File path = HexinUtils.getExternalCacheDir();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // blockSize is a long, so the product is computed in long arithmetic and large volumes do
        // not overflow int.
        freeSpace = stat.getAvailableBlocks() * blockSize;
        return freeSpace;
    }

    /**
     * 获取KLine文件夹的绝对路径
     */
    public static String getKlineDirPath() {
        // Returns null when there is no external cache directory. Otherwise the path ends in a
        // slash. The three path getters below follow the same null rule.
        return HexinUtils.getExternalCacheDir() == null ? null : HexinUtils.getExternalCacheDir()
                .getAbsolutePath() + "/hexin/kline4/";
    }

    /**
     * 获取网络文件的目录地址
     */
    public static String getNetFileDirPath() {
        return HexinUtils.getExternalCacheDir() == null ? null : HexinUtils.getExternalCacheDir()
                .getAbsolutePath() + "/hexin/netFile/";
    }

    /**
     * 获取分享目录的地址
     */
    public static String getSharePath() {
        return HexinUtils.getExternalCacheDir() == null ? null : HexinUtils.getExternalCacheDir()
                .getAbsolutePath() + "/hexin/share/";
    }

    /**
     * 获取kline缓存目录的地址
     */
    public static String getEasyReadKlinePath() {
        return HexinUtils.getExternalCacheDir() == null ? null : HexinUtils.getExternalCacheDir()
                .getAbsolutePath() + "/hexin/easyread_kline/";
    }

    /**
     * Overwrites a private file with data in MODE_PRIVATE. Write errors are swallowed, and once
     * opened the stream is always closed. Needs the application instance to be set.
     */
    public static void writeBytesToFile(byte[] data, String filename) {
        Context context = HexinApplication.getInstance();
        OutputStream out = null;
        try {
            out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (out != null) {
            try {
                out.write(data);
                out.flush();
            } catch (IOException e) {
            } finally {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Reads a whole private file, or the asset with the same name, into a byte array sized by
     * available(). Returns null when neither exists, the content is empty, or an I/O error occurs.
     */
    public static byte[] readBytes(String filename) {
        byte[] data = null;
        InputStream in = FileCacheUtil.openFileOrAsset(filename);
        if (in != null) {
            try {
                int contentLength = in.available();
                if (contentLength != 0) {
                    byte[] buffer = new byte[contentLength];
                    in.read(buffer);
                    data = buffer;
                }
            } catch (IOException e) {
            } finally {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
        return data;
    }


    /**
     * Builds the whole map on each call just to test it. buildKaipingImageMap never returns null,
     * so this is true only when no drawable name matches the pattern.
     */
    public static boolean isKaipingImageMapEmpty() {
        Map<Integer, Integer> kaipingImageMap = buildKaipingImageMap();
        return kaipingImageMap == null || kaipingImageMap.size() <= 0;
    }

    /**
     * Scans every field of the generated drawable class and keeps those whose names match the
     * anchored prefix pattern. Keys are 0, 1, 2 and so on, in the order getDeclaredFields returns
     * the fields, which Java does not guarantee. Each value is the field's id, or -1 if reading it
     * failed.
     */
    public static Map<Integer, Integer> buildKaipingImageMap() {
        Map<Integer, Integer> imageMap = new HashMap<Integer, Integer>();
        Field[] fields = R.drawable.class.getDeclaredFields();
        Pattern p = Pattern.compile("^hexin_kaiping_image.*");
        int index = 0;
        for (Field f : fields) {
            String fieldName = f.getName();
            boolean match = p.matcher(fieldName).find();
            if (match) {
                Integer imageId = FileCacheUtil.getKaipingImageId(fieldName);
                imageMap.put(index, imageId);
                index += 1;
            }
        }
        return imageMap;
    }

    /**
     * Reads the static int field with this name from the drawable class; getInt(null) works
     * because resource id fields are static. Any failure, such as an unknown name, returns -1.
     */
    public static int getKaipingImageId(String fileId) {
        int id = -1;
        try {
            Field field = R.drawable.class.getDeclaredField(fileId);
            id = field.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
