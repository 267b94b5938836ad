/*
 * Shows one tappable row with an icon, a title and a subtitle taken from a FirstpageNodeConfig.
 * setEntity makes the row visible, binds the texts and starts loadImage. loadImage posts the
 * bitmap lookup to the main thread. If the icon is not yet cached, this node is passed as the
 * download listener, and onBitmapDownloadComplete runs loadImage again. Tapping the row records a
 * statistic and opens entity.url, but only when Line.isUrlValid accepts the url.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.CbasJumpPageModel;
import unnamed.HexinUrlJumper;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeLoadState;
import unnamed.StatHelper;

/**
 * 首页双行文字模块。
 */
public class TwoLineNode extends AbsFirstpageNode implements
        View.OnClickListener, FirstpageBitmapManager.BitmapDownloadListener {

    /**
     * 图标
     */
    private ImageView icon;
    /**
     * 标题
     */
    private TextView title;
    /**
     * 次标题
     */
    private TextView subTitle;
    /**
     * 背景布局
     */
    private RelativeLayout contentLayout;
    /**
     * Read when the posted runnable runs, so a later setEntity replaces which icon is fetched.
     */
    private String imageUrl;
	/**
	 * Bound to the main looper, so the icon is set on the UI thread even when the download
	 * callback arrives on another thread.
	 */
	private Handler imageHandler = new Handler(Looper.getMainLooper());

    public TwoLineNode(Context context) {
        super(context);
    }


    public TwoLineNode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.iv_icon);
        title = (TextView) findViewById(R.id.tv_title);
        subTitle = (TextView) findViewById(R.id.tv_title2);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        contentLayout.setOnClickListener(this);
        contentLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
        // Stays hidden until setEntity gets a non-null title and subtitle.
        setVisibility(View.GONE);
    }


    @Override
    protected void loadContent(FirstpageNodeConfig config, NodeLoadState nodeLoadState) {
    }


    @Override
    protected void cancelPendingLoad(FirstpageNodeConfig config,
                                     NodeLoadState nodeLoadState) {
    }


    @Override
    protected void handleNodeData(Object data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_content:
                String url = entity.url;
                String title = entity.title;
                // When the url is invalid, nothing happens: no statistic is recorded and nothing
                // is opened.
                if (Line.isUrlValid(url)) {
                    reportClick(url);
                    HexinUrlJumper.openClientUrl(url, title, 2804);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 上报行为统计
     */
    private void reportClick(String mUrl) {
        // Unlike the grid node, this passes the real url to getWebIdOrDefault and uses
        // "fuwu_yunyingwei." plus tjid as the tag.
        CbasJumpPageModel mCBasPageModel = new CbasJumpPageModel(HexinUrlJumper.getWebIdOrDefault(mUrl, String.valueOf(2804)), null, entity.webrsid);
        StatHelper.recordPageWithTag(String.format("fuwu_yunyingwei.%s", entity.tjid), mCBasPageModel, false, "5");

    }

    @Override
    public void setEntity(FirstpageNodeConfig entity) {
        super.setEntity(entity);
        // Only null values are rejected, so empty strings still show the row. An early return
        // leaves the visibility and any earlier text unchanged.
        if (entity == null || entity.title == null || entity.subtitle == null) {
            return;
        }
        setVisibility(View.VISIBLE);
        title.setText(entity.title);
        subTitle.setText(entity.subtitle);
        imageUrl = entity.iconUrl;
        loadImage();
    }

    private void loadImage() {
        // An empty icon url skips the fetch, and the icon keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl)) {
			imageHandler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(), imageUrl, TwoLineNode.this, true);
					if (bitmap != null){
						icon.setImageBitmap(bitmap);
					}
				}
			});
        }
    }

    @Override
    public void onBitmapDownloadComplete() {
        loadImage();
    }
}
