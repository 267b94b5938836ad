/*
 * Shows a horizontally paged, timer-rotated strip of ad images inside a news list. Ad definitions
 * are read on a ThreadPool scheduler thread by loadAdsRunnable, passed as a message to the
 * main-looper messageHandler, parsed, and pushed into ViewPageAdapter. The pager then advances on
 * a delay chain of iteratorviews and autoRepeatRunnable posted on the ViewPager's handler. After
 * setAds, index 0 holds latestAd, which notifyLoadFinished replaces; a click there goes to the
 * NewsTouTiao listener, while other pages open their ad URL and report stats. Touches pause
 * rotation, and release cancels the load task, clears handlers and unregisters listeners.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.PageIndex;
import com.evtanix.android.view.ViewScroller;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.news.StuffTouTiaoAdsStruct.TouTiaoAdModel;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.ActionRequest;
import unnamed.ActionParam;
import unnamed.ThreadPool;
import unnamed.Logger;
import unnamed.HexinUrlJumper;
import unnamed.CbasJumpPageModel;
import unnamed.HttpStatManager;
import unnamed.StatHelper;
import unnamed.UniqueStringList;

public class NewsTouTiaoAdsView extends LinearLayout implements View.OnClickListener, HxAdManager.OnAdsListReceiverListener, FirstpageBitmapManager.BitmapDownloadListener, ViewScroller.ScrollListener {

    /**
     * Fallback page dwell time in milliseconds. It is used when an ad's showtime is missing or not
     * numeric, or when the computed delay is below DEFAULT_MIN_AD_SHOW_TIME. onPageSelected also
     * uses it as the window after a touch in which a page change counts as user-driven.
     */
    public static final int DEFAULT_AD_SHOW_TIME = 3000;
    /**
     * Any computed dwell time below this is replaced by DEFAULT_AD_SHOW_TIME, not raised to this
     * value. For example, showtime "0" gives 0 ms and becomes 3000.
     */
    public static final int DEFAULT_MIN_AD_SHOW_TIME = 1000;

    private PageIndex pageIndex;
    private ViewPager viewPager;
    private ViewPageAdapter pageAdapter;
    private LinearLayout container;
    private int screenWidth;
    private int adHeight;
    /**
     * Ad list most recently parsed by messageHandler. The first setAds call hands this same list
     * object to the adapter, so the adapter's later insertion of latestAd also appears here.
     */
    private ArrayList<TouTiaoAdModel> ads = new ArrayList<TouTiaoAdModel>();
    private ScheduledFuture<?> scheduledTask = null;
    /**
     * Receives clicks on page 0, where onClick calls onItemClick with this view instead of opening
     * an ad URL.
     */
    private NewsTouTiao itemClickListener;
    /**
     * Ad kept at adapter index 0. setAds reinserts it on every data load, and notifyLoadFinished
     * swaps it; it may be null before the first notifyLoadFinished.
     */
    private TouTiaoAdModel latestAd;

    /**
     * Page index shared by the swipe listener, the random jump, autoRepeatRunnable and onClick;
     * each of them writes it before moving the pager.
     */
    private int currentIndex;
    private ViewScroller scroller;
    /**
     * Set by onBackground. While true, autoRepeatRunnable returns without rescheduling, so
     * rotation stops until something calls iteratorviews again.
     */
    private boolean background = false;
    private UniqueStringList adFilter = new UniqueStringList();
    private String statUrl = "http://stat.adstats.example/q?";
    /**
     * Time of the last ACTION_UP or ACTION_CANCEL. onPageSelected compares it with
     * DEFAULT_AD_SHOW_TIME to tell a swipe from a timed advance.
     */
    private long lastTouchTime = 0;

    public NewsTouTiaoAdsView(Context context) {
        super(context);
    }

    public NewsTouTiaoAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_newsgroup_first_item1, null);
        pageIndex = (PageIndex)container.findViewById(R.id.pageindex);
        screenWidth = getSreenWidth();
        // Starts the indicator at three pages; refreshPages resets this to the real count once
        // data arrives.
        pageIndex.setParam(screenWidth, 3);
        viewPager = (ViewPager)container.findViewById(R.id.viewpager);
        viewPager.setOnClickListener(this);
        viewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging cancels the pending advance. iteratorviews(false) then posts a fresh
                // full delay, so the timer restarts from the moment the finger lifts. Returning
                // false lets the pager still handle the swipe.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    removeTask();
                    iteratorviews(false);
                }
                else if(event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL){
                    iteratorviews(false);
                    lastTouchTime = System.currentTimeMillis();
                }
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                Logger.debug("AM_ADS", "NewsTouTiaoAdsView onPageSelected index=" + index);
                currentIndex = index;
                pageIndex.notifyPageChanged(index);
                // Page 0 is the latestAd slot and is never reported. For other pages, a selection
                // within 3000 ms of the last touch is reported with project id 4 and no
                // de-duplication. Later selections come from the timer and are reported with
                // project id 5 through the adFilter check.
                if(currentIndex != 0){
                    TouTiaoAdModel ad = pageAdapter.getAd(currentIndex);
                    if(ad != null){
                        if(System.currentTimeMillis() - lastTouchTime <  DEFAULT_AD_SHOW_TIME){
                            reportAdStat(4,ad.getTitle(), false);
                        }
                        else{
                            reportAdStat(5,ad.getTitle(), true);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        pageAdapter = new ViewPageAdapter();
        viewPager.setAdapter(pageAdapter);
        addView(container);
        HxAdManager.getInstance(getContext()).addOnAdsListReceiverListener(this);
        // Loads the ad list right away off the main thread. Keeping the future lets
        // onAdsListReceive restart the load and lets release cancel it.
        scheduledTask = ThreadPool.getScheduler().schedule(loadAdsRunnable, 0, TimeUnit.SECONDS);
    }

    @Override
    public boolean isNeedInterceptTouchEvent(MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        Rect hitRect = new Rect();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The parent chain exists only once the view is attached, so the ViewScroller lookup is
        // done here and not in onFinishInflate.
        setInterceptTouchListener(getParent());
    }

    public void onForeground(){
        background = false;
        // Only refreshes pages; rotation is not restarted here.
        if(pageAdapter != null){
            pageAdapter.notifyDataSetChanged();
        }
    }

    public void onBackground(){
        background = true;
    }

    /**
     * 在父View为ViewScroller的情况下，才设置事件拦截。
     */
    private void setInterceptTouchListener(ViewParent parent){
        // Walks up the parent chain recursively until the first ViewScroller and registers with
        // it. If no ancestor is one, nothing is registered and scroller stays null.
        if(parent != null){
            if(parent instanceof ViewScroller){
                scroller = (ViewScroller)parent;
                scroller.setInterceptTouchListener(this);
            }
            else{
                setInterceptTouchListener(parent.getParent());
            }
        }
    }

    private ArrayList<TouTiaoAdModel> parseAds(JSONObject result) {
        ArrayList<TouTiaoAdModel> adModels = new ArrayList<TouTiaoAdModel>();
        if (result != null) {
            Iterator<?> iterator = result.keys();
            JSONObject jsonObject;
            while (iterator.hasNext()) {
                // Each top-level key is used as the ad title. A value that is not a JSON object is
                // skipped.
                String title = (String)iterator.next();
                jsonObject = result.optJSONObject(title);
                if(null == jsonObject){
                    continue;
                }
                TouTiaoAdModel model = new TouTiaoAdModel();
                String imgUrl = jsonObject.optString("imgurl");
                String clickUrl = jsonObject.optString("jumpurl");
                String isOpenInnerWebView = jsonObject.optString("isOpenInnerWebView");
                String showtime = jsonObject.optString("showtime");
                // A missing or empty isOpenInnerWebView counts as "true". Any other value becomes
                // enabled only if Boolean.parseBoolean accepts it, so "yes" gives false and the ad
                // opens in an external activity.
                if("".equals(isOpenInnerWebView)){
                    isOpenInnerWebView = "true";
                }
                model.setTitle(title);
                model.enabled = Boolean.parseBoolean(isOpenInnerWebView);
                model.setImageUrl(imgUrl);
                model.setClickUrl(clickUrl);
                // The raw showtime string, in seconds, goes into source; iteratorviews later turns
                // it into the page delay.
                model.source = showtime;
                adModels.add(model);
            }
        }
        return adModels;
    }

    /**
     * @param isiterator
     * 	为true时随机切换到某一页
     */
    public void iteratorviews(boolean isiterator) {
        // Without an attached handler no delay can be posted, so calls made before attachment or
        // after release do nothing.
        if (viewPager == null || viewPager.getHandler() == null || pageAdapter == null) {
            return;
        }
        // Removing first keeps a single pending advance, however many times this is called.
        viewPager.getHandler().removeCallbacks(autoRepeatRunnable);
        // With zero or one page there is nothing to rotate, so no advance is posted.
        if (pageAdapter.getCount() > 1) {
            if (isiterator) {
                currentIndex = getRandomIndex();
                viewPager.setCurrentItem(currentIndex);
                pageIndex.notifyPageChanged(currentIndex);
            }
            int delay;
            if(pageAdapter!=null&&pageAdapter.getAd(currentIndex)!=null){
                String source = pageAdapter.getAd(currentIndex).source;
                // A numeric showtime is taken as seconds: "5" gives 5000 ms. A non-numeric value
                // or a missing ad, such as a null latestAd at index 0, uses 3000 ms.
                if(HexinUtils.isDigital(source)){
                    delay = Integer.valueOf(source) * 1000;
                }else{
                    delay = DEFAULT_AD_SHOW_TIME;
                }
            }else{
                delay = DEFAULT_AD_SHOW_TIME;
            }
            if(delay < DEFAULT_MIN_AD_SHOW_TIME){
                delay = DEFAULT_AD_SHOW_TIME;
            }
            Logger.debug("AM_ADS", "iteratorviews showTime=" + delay);
            viewPager.getHandler().postDelayed(autoRepeatRunnable, delay);
        }
    }

    public void removeTask() {
        if (viewPager == null || viewPager.getHandler() == null) {
            return;
        }
        viewPager.getHandler().removeCallbacks(autoRepeatRunnable);
    }

    @Override
    public void onClick(View v) {
        if (viewPager == null || pageAdapter == null){
            return;
        }
        // Index 0 is the latestAd slot; it is handled by the NewsTouTiao listener and not by the
        // ad's click URL.
        if(currentIndex == 0){
            if(itemClickListener != null){
                itemClickListener.onItemClick(itemClickListener, this, 0, 0);
            }
        }
        else{
            TouTiaoAdModel adModel = pageAdapter.getAd(currentIndex);
            if (adModel != null) {
                // The click is recorded before navigation, with the destination chosen by the same
                // enabled flag as below.
                reportAdClick(adModel);
                // Enabled ads open in page 2798 through the middleware action with the click URL
                // as parameter 19. Others go to an external ACTION_VIEW activity, started only if
                // some activity resolves the URL, so an unhandled URL is silently ignored.
                if(adModel.getEnabled()){
                    ActionRequest request = new ActionRequest(1, 2798); // 页面的id写死为2798
                    request.setParam(new ActionParam(19, adModel.getClickUrl()));
                    MiddlewareProxy.executorAction(request);
                }else{
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.setData(Uri.parse(adModel.getClickUrl()));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                }
            }
        }
    }

    private void reportAdStat(int projectId, String position_id, boolean filter){
        // With filter false every call reports. With filter true, whether it reports depends on
        // what adFilter.addIfAbsent returns for the title, and that call also records the title in
        // adFilter. Project id 2 goes to reportClick; any other id goes to reportAdEvent under
        // "jiaodian".
        if (!filter || !adFilter.addIfAbsent(position_id)) {
            if(projectId == 2){
                HttpStatManager.reportClick("jiaodian", position_id, 1);
            }
            else{
                HttpStatManager.reportAdEvent(projectId, "jiaodian", position_id);
            }
        }
    }

    private void reportAdClick(TouTiaoAdModel adModel){
        if(adModel != null){
            String nextWId = HexinUrlJumper.getWebIdOrDefault(null, String.valueOf(2798));
            // External-open ads record "exit" as the next page instead of the web id resolved for
            // page 2798.
            if(adModel.enabled == false){
                nextWId = "exit";
            }
            String nextPage_id = "adver_" + adModel.title;
            CbasJumpPageModel model = new CbasJumpPageModel(nextWId, null, nextPage_id);
            // The source key carries the current page index: a click on page 3 records
            // "jiaodian.3" with page id "adver_" plus the title.
            StatHelper.recordPage(String.format("jiaodian.%s", currentIndex), model);
        }
    }

    /**
     * Supplies one ImageView per ad. Views are cached by position in imageViews through weak
     * references so a still-alive view can be reused when a page is rebuilt.
     */
    public class ViewPageAdapter extends PagerAdapter {

        private List<TouTiaoAdModel> ads;
        private HashMap<Integer, WeakReference<ImageView>> imageViews = new HashMap<Integer, WeakReference<ImageView>>();
        /**
         * Expects arg1 to be a page position and obj a downloaded File. It decodes the file to
         * about this view's width by 150 and falls back to the default image when the view still
         * exists but decoding or the file fails.
         */
        private Handler imageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg == null || imageViews == null) {
                    return;
                }
                ImageView iv = imageViews.get(msg.arg1) == null ? null : imageViews.get(msg.arg1).get();
                File file = (File)msg.obj;
                if (iv != null && file != null) {
                    Bitmap bitmap = decodeSampledBitmap(file.getAbsolutePath(), getWidth(),150);
                    if (bitmap != null) {
                        iv.setImageBitmap(ThemeManager.getTransformedBitmap(bitmap));
                    }else{
                        Logger.warn("AM_NEWS", "NewsTouTiaoAdsView_handleMessage:bitmap is null");
                        iv.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.news_default_img));
                    }
                }
                else{
                    Logger.error("AM_NEWS", "NewsTouTiaoAdsView_download image failed");
                    if (iv != null) {
                        iv.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.news_default_img));
                    }
                }
            }
        };
        private String cacheDir = getContext().getCacheDir() + File.separator
                + "newsimage" + File.separator;

        public void setAds(List<TouTiaoAdModel> ads) {
            // The first call adopts the caller's list itself and prepends latestAd to it. Later
            // calls copy the incoming list before clearing, so passing the adapter's own list does
            // not empty the data, then rebuild it as latestAd followed by the new ads.
            if (this.ads == null) {
                this.ads = ads;
                addAd(latestAd);
            } else {
                List<TouTiaoAdModel> newAds = new ArrayList<TouTiaoAdModel>(ads);
                this.ads.clear();
                this.ads.add(latestAd);
                this.ads.addAll(newAds);
            }
        }

        public void addAd(TouTiaoAdModel ad) {
            if (ads != null) {
                // New ads always go to index 0, the slot onClick and onPageSelected treat
                // specially.
                ads.add(0, ad);
            } else {
                ads = new ArrayList<TouTiaoAdModel>();
                ads.add(ad);
            }
        }

        public void removeFirstAd() {
            // Removes whatever occupies index 0; notifyLoadFinished relies on that being the
            // previous latestAd.
            if (ads != null && ads.size() > 0) {
                ads.remove(0);
            }
        }

        public TouTiaoAdModel getAd(int position) {
            // Out-of-range or missing-list lookups return null, which callers treat as "no ad"
            // instead of failing.
            if (this.ads == null || position < 0 || position >= ads.size()) {
                return null;
            }
            return this.ads.get(position);
        }

        @Override
        public int getCount() {
            return ads == null ? 0 : ads.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // The pager passes the ImageView returned by instantiateItem. When the list does not
            // contain it, POSITION_NONE makes ViewPager destroy and re-instantiate the page on
            // notifyDataSetChanged, which reloads its bitmap.
            if (ads != null && ads.contains(object)) {
                return ads.indexOf(object);
            } else {
                return PagerAdapter.POSITION_NONE;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouTiaoAdModel ad = ads.get(position);
            ImageView iv = getImageView(position);
            // A fresh view starts with the theme's default image, so a page shows a placeholder
            // until its bitmap is available.
            if (iv == null) {
                iv = new ImageView(getContext());
                imageViews.put(position, new WeakReference<ImageView>(iv));
                iv.setOnClickListener(NewsTouTiaoAdsView.this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.news_default_img));
            }
            if (ad != null) {
                // This view is passed as the download listener. A null result leaves the current
                // image, and onBitmapDownloadComplete later calls notifyDataSetChanged so the page
                // is rebuilt and fetches again.
                Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), ad.imageUrl,NewsTouTiaoAdsView.this, true);
                if (bitmap != null) {
                    // Scaled toward the full screen width and adHeight; if scaling fails, the page
                    // keeps its current image.
                    Bitmap scaledbitmap = scaleBitmap(bitmap, screenWidth, adHeight);
                    if (scaledbitmap != null) {
                        iv.setImageBitmap(ThemeManager.getTransformedBitmap(scaledbitmap));
                    }
                }
            }
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
            // Drops the cached reference so a later instantiateItem at this position builds a new
            // view.
            removeImageView(position);
        }

        private Bitmap decodeSampledBitmap(String filePath, int reqWidth,
                                           int reqHeight) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Two passes: the first reads only the image bounds so the sample size can be
                // computed, the second decodes the reduced bitmap. Any exception yields null.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = HexinUtils.calculateInSampleSize(options,
                        reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        private Bitmap scaleBitmap(Bitmap orignalBitmap, int reqWidth, int reqHeight) {
            Bitmap result = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Options here is only a carrier for the bitmap's dimensions, so the same
                // sample-size helper can be reused for an in-memory bitmap.
                options.outHeight = orignalBitmap.getHeight();
                options.outWidth = orignalBitmap.getWidth();
                options.inSampleSize = HexinUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                // Both axes use the same factor, keeping the aspect ratio. A sample size of 2
                // turns a 1080x400 bitmap into 540x200.
                float scaleWidth = 1.f / options.inSampleSize;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleWidth);
                result = Bitmap.createBitmap(orignalBitmap, 0, 0, orignalBitmap.getWidth(), orignalBitmap.getHeight(), matrix, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        private ImageView getImageView(int position) {
            WeakReference<ImageView> weakReference = imageViews.get(position);
            return weakReference != null ? weakReference.get() : null;
        }

        private void removeImageView(int position) {
            WeakReference<ImageView> weakReference = imageViews.get(position);
            if (weakReference != null) {
                imageViews.remove(position);
            }
        }

        public void release(){
            // Nulling ads and imageViews makes getCount return 0 and the image handler return
            // early, so late callbacks after release do nothing.
            if(ads != null){
                ads.clear();
                ads = null;
            }
            if(imageViews != null){
                imageViews.clear();
                imageViews = null;
            }
            imageHandler = null;
        }

    }

    /**
     * 释放相关资源
     */
    public void release() {
        // pageIndex is nulled first, so setAdapterData, notifyLoadFinished and refreshPages all
        // return early from now on.
        pageIndex = null;
        if(pageAdapter != null){
            pageAdapter.release();
            pageAdapter = null;
        }
        if (viewPager != null) {
            // The pending advance is removed while viewPager is still set, because removeTask
            // reaches the handler through it.
            removeTask();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if(ads != null){
            ads.clear();
        }
        if(scheduledTask != null){
            // scheduledTask is cleared here, which also stops onAdsListReceive from scheduling
            // another load.
            ThreadPool.cancel(scheduledTask, true);
            scheduledTask = null;
        }
        if(messageHandler != null){
            // Drops any queued load result so it is not applied to the released view.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if(container != null){
            container.removeAllViews();
            container = null;
        }
        if(scroller != null){
            scroller.removeInterceptTouchListener();
            scroller = null;
        }
        // Unregisters from the ad manager so it stops calling onAdsListReceive on this view.
        HxAdManager.getInstance(getContext()).removeOnAdsListReceiverListener(this);
        loadAdsRunnable = null;
        autoRepeatRunnable = null;
        itemClickListener = null;
        latestAd = null;
    }

    public void setAdapterData(List<TouTiaoAdModel> ads) {
        if (pageAdapter != null && pageIndex != null && ads != null) {
            pageAdapter.setAds(ads);
            refreshPages();
        }
    }

    public void notifyLoadFinished(TouTiaoAdModel ad) {
        // Ignores an ad equal to the current latestAd by click and image URL, so repeated
        // notifications do not reshuffle the pages.
        if (ad == null || pageAdapter == null || viewPager == null || pageIndex == null
                || isSameAd(latestAd, ad)) {
            return;
        }
        // Swaps slot 0: the old latestAd is removed and the new one inserted at index 0.
        pageAdapter.removeFirstAd();
        latestAd = ad;
        pageAdapter.addAd(latestAd);
        refreshPages();
    }

    private void refreshPages() {
        if (pageAdapter == null || pageIndex == null) {
            return;
        }
        pageAdapter.notifyDataSetChanged();
        pageIndex.setParam(screenWidth, pageAdapter.getCount());
        // After any data change the pager jumps to a random page and the indicator is resized to
        // the new count.
        currentIndex = getRandomIndex();
        viewPager.setCurrentItem(currentIndex);
        pageIndex.notifyPageChanged(currentIndex);
    }

    private int getRandomIndex() {
        // With zero or one page the index is left unchanged; otherwise each index from 0 to count
        // - 1 is equally likely.
        if (pageAdapter == null || pageAdapter.getCount() <= 1) {
            return currentIndex;
        }
        Random random = new Random();
        return random.nextInt(pageAdapter.getCount());
    }

    boolean isSameAd(TouTiaoAdModel oldAd, TouTiaoAdModel newAd) {
        // Case-insensitive match on both click URL and image URL. It is false whenever oldAd or
        // either of its URLs is null, so the first notifyLoadFinished always goes through.
        return oldAd != null
                && oldAd.getClickUrl() != null
                && oldAd.getImageUrl() != null
                && newAd != null
                && oldAd.getClickUrl().equalsIgnoreCase(newAd.getClickUrl())
                && oldAd.getImageUrl().equalsIgnoreCase(newAd.getImageUrl());
    }

    private int getSreenWidth() {
        WindowManager wm = (WindowManager)getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int heightAd = getResources().getDimensionPixelSize(R.dimen.news_toutiaoads_height);
        // Pixel height divided by density, so adHeight is in density-independent units. For
        // example, 300 px at density 3 gives 100. scaleBitmap uses it as the requested height.
        adHeight = (int)(heightAd / displayMetrics.density);
        return displayMetrics.widthPixels;
    }

    public void setNewTouTiao(NewsTouTiao newsTouTiao) {
        itemClickListener = newsTouTiao;
    }

    /**
     * Bound to the main looper so the adapter is only changed on the UI thread, whatever thread
     * loadAdsRunnable runs on.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clears the old list before replacing it. After the first setAds this is also
                    // the adapter's list, until setDataAndNotifyViewChanged rebuilds it. A
                    // non-JSONObject payload leaves the list empty.
                    ads.clear();
                    if (msg.obj instanceof JSONObject) {
                        ads = parseAds((JSONObject)msg.obj);
                    }
                    setDataAndNotifyViewChanged(ads);
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable loadAdsRunnable = new Runnable() {

        @Override
        public void run() {
            JSONObject result = HxAdManager.parseAdListData(
                    getContext(),"jiaodian");
            Message msg = Message.obtain();
            msg.obj = result;
            msg.what = 1;
            // After release messageHandler is null and the parsed result is dropped.
            if (messageHandler != null) {
                messageHandler.sendMessage(msg);
            }
        }
    };

    private Runnable autoRepeatRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug("AM_ADS", "NewsTouTiaoAdsView autoRepeatRunnable1 index="+currentIndex+",isBackground="+background);
            if(background){
                return;
            }
            if (viewPager == null || pageAdapter == null) {
                return;
            }
            int count = pageAdapter.getCount();
            // Advances one page and wraps from the last to the first: with 4 pages, index 3 goes
            // to 0. iteratorviews(false) then schedules the next step with the new page's dwell
            // time.
            if (currentIndex < (count - 1)) {
                currentIndex = currentIndex + 1;
                viewPager.setCurrentItem(currentIndex);
            } else  if (currentIndex >= (count - 1)) {
                currentIndex = 0;
                viewPager.setCurrentItem(currentIndex);
            }
            iteratorviews(false);
        }
    };

    private void setDataAndNotifyViewChanged(
            List<TouTiaoAdModel> ads) {
        if (pageAdapter == null) {
            return;
        }
        // The order matters: pages are rebuilt and a random page is chosen before the timer
        // restarts, so the first delay uses the newly selected ad's showtime.
        setAdapterData(ads);
        removeTask();
        iteratorviews(false);
    }

    @Override
    public void onAdsListReceive(final String url) {
        // Reloads only while a load future exists, that is after onFinishInflate and before
        // release. It cancels any load still running, then schedules a new immediate one.
        if (scheduledTask != null) {
            ThreadPool.cancel(scheduledTask, true);
            scheduledTask = ThreadPool.getScheduler().schedule(loadAdsRunnable, 0, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onBitmapDownloadComplete() {
        if(messageHandler != null){
            // Posted to the main-looper handler so notifyDataSetChanged runs on the UI thread;
            // after release the handler is null and nothing is posted.
            messageHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pageAdapter != null) {
                        pageAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
