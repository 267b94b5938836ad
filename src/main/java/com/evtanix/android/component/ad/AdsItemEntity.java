package com.evtanix.android.component.ad;

/** One banner ad of the first page's operations slot (see HxAdManager.parseYunyingAdListData). */
public class AdsItemEntity {
    public String adId;
    public String imageUrl;
    public String jumpUrl;
    public boolean isOpenInnerWebView;
    public int position;
}
