/*
 * Shows a person's profile card from an AlocationInfo: an oval avatar, name, position, work time,
 * star rating, introduction, certificate icons and a like counter. Child views are looked up in
 * onFinishInflate, so setData only works on an instance inflated from a layout. setData takes the
 * avatar from the bitmap cache when it is there and registers this view for the download callback,
 * and onBitmapDownloadComplete later reads the cache again using mAvatarUrl. Certificate types are
 * parsed from a comma list and laid out as a two-column grid of ZhengShuItemView children that are
 * reused across calls. The like state is kept per user id in shared preferences, and a tap sends a
 * like message and then locks the control.
 */
package com.evtanix.hximclient.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HXRatingBar;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.util.HexinUtils;

import unnamed.Logger;
import unnamed.NetChecker;
import unnamed.SharedPrefs;
import unnamed.ToastUtil;

/**
 * 个人信息
 */
public class UserInfoView extends RelativeLayout implements FirstpageBitmapManager.BitmapDownloadListener {

    /**
     * Separator for the certificate type list, for example "1,2,4".
     */
    private static final String APLIT_TYPES = ",";
    private static final String SPLIT = "_";
    private RelativeLayout mZhengShuContainer;
    private ImageView mHeadImage;
    private TextView mTxtName;
    private TextView mTxtWork;
    private TextView mTxtWorkTime;
    private TextView mTxtInstraction;
    private TextView mTxtZan;
    private HXRatingBar mRatingBar;
    /**
     * Base id for certificate items: item i gets ZHENGSHUID + i, and later rows use these ids as
     * BELOW anchors.
     */
    private static final int ZHENGSHUID = 1000001;
    /**
     * URL from the latest setData call; the download callback uses it to fetch the finished
     * bitmap.
     */
    private String mAvatarUrl;
    private LinearLayout mZanLayoutContainer;
    private ImageView mImgZan;

    public UserInfoView(Context context) {
        super(context);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child lookup has to wait until inflation has added the children; the fields are filled
        // only here.
        initView();
    }

    private void initView() {
        mZhengShuContainer = (RelativeLayout) findViewById(R.id.zhengshu_container);
        mHeadImage = (ImageView) findViewById(R.id.user_headimage);
        mTxtName = (TextView) findViewById(R.id.tv_user_name);
        mTxtWork = (TextView) findViewById(R.id.tv_user_zhiwei);
        mTxtZan = (TextView) findViewById(R.id.tv_zan);
        mRatingBar = (HXRatingBar) findViewById(R.id.rat_star);
        mTxtWorkTime = (TextView) findViewById(R.id.tv_work_time);
        mTxtInstraction = (TextView) findViewById(R.id.tv_jianjie_content);
        mZanLayoutContainer = (LinearLayout) findViewById(R.id.layout_zan);
        mImgZan = (ImageView) findViewById(R.id.img_zan);
    }

    /**
     * A null info leaves the view unchanged. The method can be called again on the same view,
     * because certificate children are reused and the like state is read from preferences again
     * each time.
     */
    public void setData(AlocationInfo info) {
        if (info != null) {
            mAvatarUrl = info.getAvatar();
            // Returns the cached bitmap or null; passing this registers the view for the download
            // callback, so the avatar may arrive later through onBitmapDownloadComplete.
            Bitmap bmp = FirstpageBitmapManager.getInstance()
                    .get(getContext(), info.getAvatar(), this, true);
            if (bmp != null && !bmp.isRecycled()) {
                mHeadImage.setImageBitmap(HexinUtils.getOvalBitmap(bmp));
            }
            mTxtName.setText(info.getName());
            mTxtWork.setText(info.getWorkZhiWei());
            mTxtWorkTime.setText(getResources().getString(R.string.worktime) + info.getWorkTime());
            // The star count is halved for the bar, so 7 becomes 3.5 stars.
            float star = info.getStarNum() / 2f;
            mRatingBar.setStar(star);
            mTxtInstraction.setText(info.getIntroduction());

            // Entries that are not numeric keep the default 0 in types, which getZhengShuResId
            // maps to the fallback icon; "1,x,2" gives [1,0,2].
            String zhengShuTypes = info.getZhengShuTypes();
            if (!TextUtils.isEmpty(zhengShuTypes)) {
                String[] typeStrs = zhengShuTypes.split(APLIT_TYPES);
                int[] types = new int[typeStrs.length];
                for (int i = 0; i < typeStrs.length; i++) {
                    String typeStr = typeStrs[i];
                    if (HexinUtils.isNumerical(typeStr)) {
                        types[i] = Integer.valueOf(typeStr);
                    }
                }

                initZhengShu(types);
            }
            // Whether this device has already liked this user; the click handler writes the flag
            // under the same key.
            boolean isZan = SharedPrefs.getBoolean(getContext(), "hximclient",
                    "sp_key_zan_" + info.getUserId(), false);
            // A liked user never shows 0: if the server count is 0 but the local flag is set, 1 is
            // shown; otherwise the server count is shown as it is.
            int zanNum = isZan ? (info.getZanNum() == 0 ? 1 : info.getZanNum()) : info.getZanNum();
            mTxtZan.setText(String.valueOf(zanNum));
            initZanLayout(isZan);
        }

    }

    /**
     * Color and icon follow the like state, and the tap handler is attached only while the user is
     * not yet liked.
     */
    private void initZanLayout(boolean isZan) {
        mTxtZan.setTextColor(isZan ? getResources().getColor(R.color.textcolor_yellow_cd950f)
                : getResources().getColor(R.color.color_888888));
        mImgZan.setImageResource(isZan ? R.drawable.hxim_zan_nice : R.drawable.hxim_zan_low);
        mZanLayoutContainer
                .setOnClickListener(isZan ? null : new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts on the manager's current AlocationInfo, not on the object passed to
                        // setData; if none is set, the tap does nothing.
                        AlocationInfo alocationInfo = HXIMManager.get().getAlocationInfo();
                        if (null == alocationInfo) {
                            return;
                        }
                        // Without a network the tap only shows a toast, and the count, flag and
                        // message are left untouched.
                        if (!NetChecker.isNetworkAvailable()) {
                            ToastUtil
                                    .showToast(getContext(), getResources()
                                            .getString(R.string.network_not_avaliable),
                                            2000, 1);
                            return;
                        }
                        // The count is raised locally before the message goes out, and the new
                        // value is shown at once.
                        alocationInfo.setZanNum(alocationInfo.getZanNum() + 1);
                        mTxtZan.setText(String.valueOf(alocationInfo.getZanNum()));
                        SharedPrefs.putBoolean(
                                getContext(),
                                "hximclient",
                                "sp_key_zan_" + alocationInfo.getUserId(),
                                true);
                        // 发送点赞消息
                        MessageUtil.sendCmdZanAllocationMsg(getContext(), alocationInfo.getUserId(),
                                null);
                        // Repaints the control as liked and sets a null click listener, so a
                        // second tap does nothing.
                        initZanLayout(true);

                    }
                });
    }

    /**
     * (从第一行最左边)从左到右，从上到下 @param types
     */
    private void initZhengShu(int[] types) {
        // An empty array clears all certificate views, for example when the type string held only
        // commas.
        int len = types.length;
        if (len <= 0) {
            mZhengShuContainer.removeAllViews();
            return;
        }
        int[] imgResIds = getZhengShuResId(types);
        if (imgResIds == null || imgResIds.length != types.length) {
            mZhengShuContainer.removeAllViews();
        }
        int space = getResources().getDimensionPixelOffset(R.dimen.dimen_50dp);// 证书之间的间距
        // The two columns share what is left of the window width after the 110dp offset, the
        // container padding and the 50dp gap. If these come to 330px and 150px with no padding, a
        // 1080px window gives (1080-330-150)/2 = 300px per item.
        int itemWidth = (getVerticalRealWidth() - getResources().getDimensionPixelSize(
                R.dimen.dimen_110dp)
                - mZhengShuContainer.getPaddingLeft() - mZhengShuContainer.getPaddingRight() - space) / 2;
        int itemHeight = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
        // Existing children are reused by position and only the missing ones are inflated, so
        // binding again does not rebuild the grid.
        int childCount = mZhengShuContainer.getChildCount();

        for (int i = 0; i < len; i++) {
            if (i < childCount) {
                View child = mZhengShuContainer.getChildAt(i);
                if (child instanceof ZhengShuItemView) {
                    ((ZhengShuItemView) child).setData(imgResIds[i]);

                } else {
                    // The container must hold only certificate items; any other child aborts the
                    // call with an exception.
                    throw new IllegalArgumentException("child is not ZhengShuItemView ");
                }

            } else {
                // Even indices go in the left column and odd indices in the right.
                boolean isLeft = (i % 2 == 0);
                ZhengShuItemView zhengShuItemView = getZhengShuItemView(isLeft, itemWidth,
                        itemHeight, i);
                if (null != zhengShuItemView) {
                    zhengShuItemView.setData(imgResIds[i]);
                    mZhengShuContainer.addView(zhengShuItemView, i);
                }

            }

        }
        // Surplus children from a longer earlier list are removed; with 5 old items and 3 new
        // types, children 3 and 4 are dropped.
        if (len < childCount && len > 0) {
            mZhengShuContainer.removeViews(len, (childCount - len));
        }

    }

    /**
     * 生成证书item @param isLeft true：靠左 false:靠右 @param itemWidth @param
     * itemHeight
     * 
     * @return
     */
    private ZhengShuItemView getZhengShuItemView(boolean isLeft, int itemWidth, int itemHeight,
            int index) {
        // Inflated without a parent; the layout params are built and set explicitly below.
        ZhengShuItemView zhengShuItem = (ZhengShuItemView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_zhengshu_item, null);
        LayoutParams lp = new LayoutParams(itemWidth, itemHeight);

        if (isLeft) {
            lp.addRule(ALIGN_PARENT_LEFT);
        } else {
            lp.addRule(ALIGN_PARENT_RIGHT);
        }
        // The first two items sit at the top. Any later item i goes below id ZHENGSHUID + i - 2,
        // which is the item two places earlier in the same column, so index 4 is placed under
        // index 2.
        if (index == 0 || index == 1) {
            lp.addRule(ALIGN_PARENT_TOP);
        } else {
            lp.addRule(BELOW, ZHENGSHUID - 1 + index - 1);
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.dimen_5dp);

        }
        // Right-column items (odd index) get a 20dp right margin.
        if ((index + 1) % 2 == 0) {

            lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dimen_20dp);
        }
        zhengShuItem.setLayoutParams(lp);
        // Later items refer to this id through their BELOW rule.
        zhengShuItem.setId(ZHENGSHUID + index);
        return zhengShuItem;
    }

    /**
     * 证书资源的id @param types @return
     */
    private int[] getZhengShuResId(int[] types) {
        int[] imgResIds = null;
        if (types != null && types.length > 0) {
            imgResIds = new int[types.length];
            for (int i = 0; i < types.length; i++) {
                int type = types[i];
                int resId;
                // Unknown types, including the 0 left by non-numeric entries, use the same icon as
                // type 4.
                switch (type) {
                case ZHENGSHU_TYPE_GOLOD:
                    resId = R.drawable.gold_zhengshu_icon;
                    break;
                case ZHENGSHU_TYPE_QIHUO:
                    resId = R.drawable.qihuo_zhengshu_icon;
                    break;
                case ZHENGSHU_TYPE_OTHER:
                    resId = R.drawable.zhengquan_zhengshu_icon;
                    break;
                default:
                    resId = R.drawable.zhengquan_zhengshu_icon;
                    break;
                }
                imgResIds[i] = resId;
            }
        }
        // Null when types is null or empty; otherwise one id per type, in the same order.
        return imgResIds;
    }

    private static final int ZHENGSHU_TYPE_OTHER = 4; // 其他证书
    private static final int ZHENGSHU_TYPE_QIHUO = 2; // 期货证书
    private static final int ZHENGSHU_TYPE_GOLOD = 1;// 黄金证书

    /**
     * 获取窗口宽度
     * 
     * @return
     */
    private int getVerticalRealWidth() {
        // Uses the window width rather than this view's width, and the item width calculation
        // depends on it.
        return HexinUtils.getWindowWidth();
    }

    @Override
    public void onBitmapDownloadComplete() {
        Logger.d("HXIMManager", "userinfoView :onBitmapDownloadComplete url:" + mAvatarUrl);
        // The runnable goes through this view's message queue and reads mAvatarUrl when it runs,
        // so it shows the avatar for the most recent setData.
        post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = FirstpageBitmapManager.getInstance().get(getContext(), mAvatarUrl,
                        UserInfoView.this, true);
                if (null != bitmap && !bitmap.isRecycled() && null != mHeadImage) {
                    mHeadImage.setImageBitmap(HexinUtils.getOvalBitmap(bitmap));
                }
            }
        });
    }
}
