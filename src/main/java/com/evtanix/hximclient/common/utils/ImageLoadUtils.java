/*
 * Adapts the keyboard library's image loader to Glide and opens a single chat image in a
 * full-screen viewer. File and network URIs both end in showNewWorkImage, which loads into a
 * target that holds only a weak reference to the ImageView. Asset URIs load directly from the
 * app's asset folder. gotoShowBigActivity builds a small JSON description of the image, stores it
 * in the runtime data manager, then starts the viewer activity from the application context.
 */
package com.evtanix.hximclient.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evtanix.android.zx.ShowNewsContentPageImageActivity;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sj.keyboard.utils.imageloader.ImageBase;
import sj.keyboard.utils.imageloader.ImageLoader;

import unnamed.RuntimeDataManager;

public class ImageLoadUtils extends ImageLoader {

    /**
     * Keys of the JSON handed to the viewer; both arrays carry the same URL, so the thumbnail and
     * detail entries match index for index.
     */
    private static final String CURRENT_INDEX = "currentIndex";
    private static final String THUMBNAIL_IMG_URL = "originImages";
    private static final String ORIGINAL_IMG_URL = "detailImages";

    public ImageLoadUtils(Context context) {
        super(context);
    }

    @Override
    protected void displayImageFromFile(String uri, ImageView imageView) {
        final WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(imageView);
        // Only http and https URIs go through their scheme's crop before loading; a URI with any
        // other scheme is passed on as given.
        if (ImageBase.Scheme.ofUri(uri) == ImageBase.Scheme.HTTP) {//网络请求
            uri = ImageBase.Scheme.HTTP.crop(uri);
        }else if (ImageBase.Scheme.ofUri(uri) == ImageBase.Scheme.HTTPS) {
            uri = ImageBase.Scheme.HTTPS.crop(uri);
        }
        showNewWorkImage(imageView.getContext(), uri, imageViewWeakReference, 0);
    }

    @Override
    protected void displayImageFromNetwork(String uri, Object imageView) {
        showNewWorkImage(((ImageView) imageView).getContext(), uri, new WeakReference<>((ImageView) imageView), 0);
    }

    @Override
    protected void displayImageFromAssets(String uri, ImageView imageView) {
        String path = ImageBase.Scheme.cropScheme(uri);
        uri = ImageBase.Scheme.ofUri(uri).crop(uri);
        Glide.with(imageView.getContext()).load(Uri.parse("file:///android_asset/" + path)).into(imageView);
    }

    /**
     * Loads into a SimpleTarget rather than into the view, so the request keeps only a weak
     * reference; if the view has been collected by the time the image is ready, the result is
     * dropped. A resource that is neither a Bitmap nor a Drawable is ignored. Callers in this
     * class pass 0 as the placeholder id.
     */
    public static void showNewWorkImage(Context context, String uri, final WeakReference<ImageView> imageViewWeakReference, int defalut_res_id) {
        Glide.with(context).load(uri).centerCrop().crossFade().placeholder(defalut_res_id).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                if (resource != null) {
                    if (resource instanceof Bitmap) {
                        if (imageViewWeakReference != null && imageViewWeakReference.get() != null) {
                            imageViewWeakReference.get().setImageBitmap((Bitmap) resource);
                        }
                    } else if (resource instanceof Drawable) {
                        if (imageViewWeakReference != null && imageViewWeakReference.get() != null) {
                            imageViewWeakReference.get().setImageDrawable((Drawable) resource);
                        }
                    }
                }
            }
        });
    }

    public static void gotoShowBigActivity(String url){
        String imgObjMessage = getImageShowMessageObj(url);
        if (!TextUtils.isEmpty(imgObjMessage)) {
            // The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
            // to start an activity from it.
            final Intent intent = new Intent(HexinApplication.getInstance(), ShowNewsContentPageImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
            // The message is stored before the launch; with no runtime data manager nothing is
            // stored and the viewer is not opened.
            if (rdm != null) {
                rdm.setImageShowMessage(imgObjMessage);
                HexinApplication.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * Builds a one-image viewer payload, e.g. "u" gives
     * {"currentIndex":0,"originImages":["u"],"detailImages":["u"]}; on a JSON error the partly
     * filled object is still serialized.
     */
    private static String getImageShowMessageObj(String imgUrl){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(CURRENT_INDEX, 0);
            JSONArray thumbnailArray = new JSONArray();
            thumbnailArray.put(imgUrl);
            jsonObject.put(THUMBNAIL_IMG_URL, thumbnailArray);
            JSONArray originalArray = new JSONArray();
            originalArray.put(imgUrl);
            jsonObject.put(ORIGINAL_IMG_URL, originalArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject == null ? "" : jsonObject.toString();
    }
}
