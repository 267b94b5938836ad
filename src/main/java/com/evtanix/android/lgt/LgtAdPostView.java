/*
 * Shows a sponsored post in the post list, adding to the base post view an ad image, a promotion
 * label and a link row that follow the theme. setLgtAdImgUrl stores the URL and reads the bitmap
 * through LgtUtils.loadCachedBitmap. afterImageDownLoadFinish, an override of the base view, reads
 * it again and may notify an ImageDownloadFinishListener. Each bitmap is scaled to a width derived
 * from the screen. Taps on the image or the link row report a click statistic and then open the
 * configured jump URL, so they do nothing until setLgtAdConfigModel is called.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.ad.LgtAdConfigModel;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.CbasJumpPageModel;
import unnamed.HexinUrlJumper;
import unnamed.HttpStatManager;
import unnamed.LgtUtils;
import unnamed.StatHelper;

public class LgtAdPostView extends PostView {
    
    private TextView promotionText;
    private ImageView arrowImage;
    private ImageView adImage;
    private View promotionContainer;
    private View linkDetailContainer;
    
    private ImageView linkDetailImage;
    private TextView linkDetailText;
    private String adImageUrl;
    private LgtAdConfigModel adConfigModel;
    private ImageDownloadFinishListener imageDownloadListener;
    
    public interface ImageDownloadFinishListener {
        void onImageDownloaded();
    }
    
    public LgtAdPostView(Context context) {
        super(context);
    }
    
    public LgtAdPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Binds the child views after inflation; initTheme, setLgtAdImgUrl and the click checks
     * dereference or compare them, so those must not run before this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        promotionText = (TextView) findViewById(R.id.txt_tuiguang);
        linkDetailText = (TextView) findViewById(R.id.link_detail);
        adImage = (ImageView) findViewById(R.id.ad_image);
        adImage.setOnClickListener(this);
        promotionContainer = findViewById(R.id.txt_tuiguang_container);
        arrowImage = (ImageView) findViewById(R.id.lgt_ad_arrow_image);
        linkDetailImage = (ImageView) findViewById(R.id.link_detail_image);
        linkDetailContainer = findViewById(R.id.linkdetail_container);
        linkDetailContainer.setOnClickListener(this);
    }
    
    public void setLgtAdConfigModel(LgtAdConfigModel configModel) {
        adConfigModel = configModel;
    }
    
    public void setOnAdImageDownloadFinishListener(ImageDownloadFinishListener downloadListener) {
        imageDownloadListener = downloadListener;
    }
    
    @Override
    public void initTheme() {
        super.initTheme();
        promotionText.setTextColor(ThemeManager.getColor(getContext(), R.color.lgt_from_color));
        linkDetailText.setTextColor(ThemeManager.getColor(getContext(), R.color.lgt_name_color));
        arrowImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lgt_arrow_down));
        linkDetailImage.setImageResource(ThemeManager.getDrawableRes(getContext(), R.drawable.lgt_link));
    }
    
    /**
     * Replaces the base click handling entirely: only the link row and the ad image respond.
     */
    @Override
    public void onClick(View view) {
        if (view == linkDetailContainer || view == adImage) {
            onAdClicked(view);
        }
    }
    
    public View getTuiGuangView() {
        return promotionContainer;
    }
    
    /**
     * Hides the image first, so a blank URL, a missing callback, or a null or recycled bitmap all
     * leave it hidden; only a usable bitmap makes it visible.
     */
    public void setLgtAdImgUrl(String imgurl) {
        adImage.setVisibility(View.GONE);
        adImageUrl = imgurl;
        if (adImageUrl != null && adImageUrl.trim().length() > 0 && imageDownloadCallback != null) {
            Bitmap adBitmap = LgtUtils.loadCachedBitmap(imageDownloadCallback, 23, adImageUrl, adImageUrl, true);
            if (adImage != null) {
                if (adBitmap != null && !adBitmap.isRecycled()) {
                    setAdBitmap(adImage, adBitmap);
                    adImage.setVisibility(View.VISIBLE);
                } else {
                    adImage.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Besides what the base method releases, clears the ad image's bitmap, drawable and
     * background.
     */
    @Override
    public void recycleHeadImage() {
        super.recycleHeadImage();
        if (adImage != null) {
            adImage.setImageBitmap(null);
            adImage.setImageDrawable(null);
            adImage.setBackgroundResource(0);
        }
    }

    /**
     * Notifies the listener only when the config's display value is 2, then reloads from the
     * cache, passing false as the last argument where setLgtAdImgUrl passes true.
     */
    @Override
    public void afterImageDownLoadFinish() {
        if (adImageUrl != null && adImageUrl.trim().length() > 0) {
            if (imageDownloadListener != null && adConfigModel != null && adConfigModel.getDisplay() == 2) {
                imageDownloadListener.onImageDownloaded();
            }
            Bitmap adBitmap = LgtUtils.loadCachedBitmap(imageDownloadCallback, 23, adImageUrl, adImageUrl, false);
            if (adImage != null) {
                if (adBitmap != null) {
                    setAdBitmap(adImage, adBitmap);
                    adImage.setVisibility(View.VISIBLE);
                } else {
                    adImage.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Does nothing without a config model. The click is reported before the jump, and 2804 is used
     * both here and as the page in the statistic.
     */
    private void onAdClicked(View view) {
        if (adConfigModel != null) {
            String jumpUrl = adConfigModel.getJumpUrl();
            reportAdClick(view, adConfigModel.getType(), adConfigModel.getAdId());
            HexinUrlJumper.openClientUrl(jumpUrl, adConfigModel.getTitle(), 2804);
        }
    }
    
    /**
     * The event name depends on the tapped view: adID 17 on the link row gives lunjinadvert.ad17
     * and on the image gives lunjinbanner.ad17. Both views also send the same typed click report.
     */
    private void reportAdClick(View view, int type, String adID) {
        String eventName = null;
        if (view == linkDetailContainer) {  //点击链接详情
            eventName = String.format("lunjinadvert.ad%s", adID);
            HttpStatManager.reportClickWithType("lungutangad", adID, String.valueOf(type), 1);
        } else if (view == adImage) {   //点击图片
            eventName = String.format("lunjinbanner.ad%s", adID);
            HttpStatManager.reportClickWithType("lungutangad", adID, String.valueOf(type), 1);
        }
        StatHelper.recordStockEvent(1, eventName, false, null, null, new CbasJumpPageModel(String.valueOf(2804)));
    }
    
    private void setAdBitmap(ImageView view, Bitmap bitmapTemp) {
        view.setScaleType(ImageView.ScaleType.FIT_XY); // 压缩
        view.setImageDrawable(scaleAdBitmap(getAdImgWidth(), bitmapTemp));
    }

    /**
     * Pixel width for the image: screen width minus two 16dp margins, 10dp and 32dp. Example at 3
     * px per dp on a 1080-px screen: 1080 - 96 - 30 - 96 = 858.
     */
    private int getAdImgWidth() {
        int defaultWidth = getResources().getDisplayMetrics().widthPixels
                - getResources().getDimensionPixelSize(R.dimen.dimen_16dp)
                * 2 - getResources()
                .getDimensionPixelSize(R.dimen.dimen_10dp)
                - getResources().getDimensionPixelSize(R.dimen.dimen_32dp);
        return defaultWidth;
    }
    
    /**
     * Scales both axes by the same factor so the width matches targetWidth and the aspect ratio is
     * kept; a bitmap already at that width is wrapped unchanged. Example: 600×200 to a width of
     * 858 uses a factor of 1.43 and gives 858×286.
     */
    private Drawable scaleAdBitmap(int targetWidth, Bitmap resourceB) {
        if (targetWidth != resourceB.getWidth()) {
            float scaleTemp = (float) targetWidth
                    / (float) resourceB.getWidth();
            Matrix m = new Matrix();
            m.postScale(scaleTemp, scaleTemp);
            resourceB = Bitmap.createBitmap(resourceB, 0, 0,
                    resourceB.getWidth(), resourceB.getHeight(), m, true);
        }
        return new BitmapDrawable(getResources(), resourceB);
    }
}
