/*
 * Caches decoded bitmaps in one map from a name to a WeakReference, so an entry keeps its bitmap
 * only while something else holds it, and decodes or downloads the bitmap on a miss. Keys follow
 * the source: "res_" plus the resource id, the file path, path@WxH for scaled files, or the
 * caller's cache name for downloads. The groups map records which keys belong to a numeric group,
 * so recycleBitmap can drop them together. Inside this class every access to both maps locks
 * imageCache, and the recycle methods only remove entries.
 */
package com.evtanix.middleware.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import unnamed.ThreadPool;

/**
 * Bitmaps by name, held weakly so memory pressure frees them: app resources, local files and
 * downloaded images.
 */
public class BitmapCacheManager {

    /** How to tell a caller that an image it asked for has been downloaded. */
    public static class LoadParams {
        /**
         * Receives the download result; nothing is posted when it is null.
         */
        public Handler handler;
        /** The message what the handler gets, with the bitmap as obj. */
        public int itemId;
        /**
         * Key under which the downloaded bitmap is looked up and then cached.
         */
        public String cacheName;
        /** Whether the handler is told when the download finishes. */
        public boolean isPosting;
    }

    /**
     * Created eagerly, so getInstance always returns this one object.
     */
    private static final BitmapCacheManager instance = new BitmapCacheManager();

    /**
     * Values are weak references, so an entry can outlive its bitmap; getBitmapByName treats a
     * cleared reference as a miss.
     */
    private final Map<String, WeakReference<Bitmap>> imageCache = new HashMap<String, WeakReference<Bitmap>>();
    /**
     * Group id to the keys registered in it; keys are added as they are asked for, and one key may
     * sit in several groups.
     */
    private final Map<Integer, Set<String>> groups = new HashMap<Integer, Set<String>>();

    public static BitmapCacheManager getInstance() {
        return instance;
    }

    /** The cache map; callers lock it around a check-then-put. */
    public Map<String, WeakReference<Bitmap>> getmImageCache() {
        return imageCache;
    }

    public Bitmap getBitmapByName(String name) {
        synchronized (imageCache) {
            WeakReference<Bitmap> ref = imageCache.get(name);
            // A missing entry, a cleared reference and a recycled bitmap all come back as null, so
            // callers decode again.
            Bitmap bitmap = ref == null ? null : ref.get();
            return bitmap == null || bitmap.isRecycled() ? null : bitmap;
        }
    }

    public void putBitmapToWeakRef(String name, Bitmap bitmap) {
        // Null names and bitmaps are skipped, so a failed decode is not cached and the next call
        // tries again.
        if (name != null && bitmap != null) {
            synchronized (imageCache) {
                imageCache.put(name, new WeakReference<Bitmap>(bitmap));
            }
        }
    }

    public Bitmap getBitmap(Context context, int resId) {
        return getBitmap(context, "res_" + resId, resId);
    }

    public Bitmap getBitmap(Context context, String key, int resId) {
        Bitmap bitmap = getBitmapByName(key);
        // With a null context a miss returns null without decoding.
        if (bitmap == null && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            putBitmapToWeakRef(key, bitmap);
        }
        return bitmap;
    }

    /** A resource bitmap kept in group (0 icons, 2 pictures of a page). */
    public Bitmap getBitmap(Context context, int group, int resId) {
        // The key equals the one the ungrouped overload builds, so grouped and ungrouped calls
        // share one cached bitmap; the group only records the key for recycleBitmap.
        return getBitmap(context, inGroup(group, "res_" + resId), resId);
    }

    /**
     * Registers name in group, creating the group's set on first use, and returns name unchanged
     * so it can be used inline.
     */
    private String inGroup(int group, String name) {
        synchronized (imageCache) {
            Set<String> names = groups.get(group);
            if (names == null) {
                names = new HashSet<String>();
                groups.put(group, names);
            }
            names.add(name);
        }
        return name;
    }

    /** A bitmap from a local file. */
    public Bitmap getBitmap(String path) {
        Bitmap bitmap = getBitmapByName(path);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
            putBitmapToWeakRef(path, bitmap);
        }
        return bitmap;
    }

    /** A bitmap from a local file, scaled down to about width x height. */
    public Bitmap getBitmap(String path, int width, int height) {
        // The requested size is part of the key, so each size is cached apart from the others and
        // from the unscaled file.
        String key = path + "@" + width + "x" + height;
        Bitmap bitmap = getBitmapByName(key);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image bounds are read in this pass, to pick the sample size.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles sample while one more halving still leaves both sides at least the target:
            // for 4000x3000 and a target of 1000x700, sample goes 1, 2, 4 (4000/4=1000,
            // 3000/4=750) and stops because 4000/8=500 is below 1000. A zero or negative target
            // keeps 1.
            while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            // A fresh Options object, because the bounds-only setting must be off for the real
            // decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            bitmap = BitmapFactory.decodeFile(path, options);
            putBitmapToWeakRef(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmap(int group, String name) {
        // Lookup only: a miss returns null, but the name is still registered in group.
        return getBitmapByName(inGroup(group, name));
    }

    /** The cached image of url; else it is downloaded and, if asked, sent to params.handler. */
    public Bitmap getBitmap(Context context, final int group, final String url, final LoadParams params) {
        // The cache is checked under params.cacheName; url is not part of the key.
        Bitmap bitmap = getBitmap(group, params.cacheName);
        if (bitmap != null) {
            return bitmap;
        }
        // On a miss the download runs on the pool and this call returns null at once; the caller
        // gets the bitmap later through the handler message, or from the cache on a later call.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = download(url);
                if (loaded != null) {
                    // The lookup above already registered cacheName in group, so
                    // recycleBitmap(group) also drops this downloaded bitmap.
                    putBitmapToWeakRef(params.cacheName, loaded);
                    if (params.isPosting && params.handler != null) {
                        // The message's what is itemId and its obj is the bitmap, delivered on the
                        // handler's thread.
                        params.handler.obtainMessage(params.itemId, loaded).sendToTarget();
                    }
                }
            }
        });
        return null;
    }

    /**
     * Returns null on any failure, including a connect timeout after 10 s, a read timeout after 15
     * s, and data BitmapFactory cannot decode.
     */
    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void recycleBitmapByName(String name) {
        synchronized (imageCache) {
            // Only the cache entry is removed; the key stays in any group set that holds it.
            imageCache.remove(name);
        }
    }

    public void recycleResource(int resId) {
        synchronized (imageCache) {
            for (Iterator<String> it = imageCache.keySet().iterator(); it.hasNext(); ) {
                String key = it.next();
                // Matches only the key "res_" + resId, which both resource overloads build; an
                // entry put under a caller's own key for the same resource is not removed.
                if (key.equals("res_" + resId)) {
                    it.remove();
                }
            }
        }
    }

    /** Drops a group's bitmaps. */
    public void recycleBitmap(int group) {
        synchronized (imageCache) {
            // The group's set is removed as well, so its keys are forgotten; a key that also
            // belongs to another group still leaves the cache.
            Set<String> names = groups.remove(group);
            if (names != null) {
                imageCache.keySet().removeAll(names);
            }
        }
    }

    /** Drops the cached bitmaps that the view's images show. */
    public void recycleBitmapByView(View view) {
        // Walks the view tree depth-first; only an ImageView showing a BitmapDrawable matches, and
        // entries are compared by identity with the shown bitmap, so one bitmap cached under
        // several names is removed under all of them.
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
                synchronized (imageCache) {
                    imageCache.values().removeIf(ref -> ref.get() == shown);
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleBitmapByView(group.getChildAt(i));
            }
        }
    }
}
