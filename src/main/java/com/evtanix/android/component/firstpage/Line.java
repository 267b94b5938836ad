/*
 * A single tappable row node that shows a title and an optional icon from its config. It stays
 * hidden until setEntity gets a config with a non-empty title. A click on the content area records
 * a statistic and opens the config URL through HexinUrlJumper. The icon comes from
 * FirstpageBitmapManager, which gets this row as listener so that a finished download repeats the
 * lookup.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

import unnamed.HexinUrlJumper;
import unnamed.CbasJumpPageModel;
import unnamed.StatHelper;
import unnamed.NodeLoadState;
import unnamed.FirstpageNodeConfig;

public class Line extends AbsFirstpageNode implements View.OnClickListener ,FirstpageBitmapManager.BitmapDownloadListener{
	/**
	 * 容器
	 */
	private RelativeLayout contentLayout;
	/**
	 * icon视图
	 */
	private ImageView iconView;
	/**
	 * 标题视图
	 */
	private TextView titleView;
	
	private String imageUrl;
	
	public Line(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public Line(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		iconView = (ImageView) findViewById(R.id.iv_icon);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentLayout= (RelativeLayout) findViewById(R.id.rl_content);
		contentLayout.setOnClickListener(this);
		contentLayout.setBackgroundResource(R.drawable.selector_firstpage_item_bg);
		// Starts hidden, and setEntity decides visibility.
		setVisibility(View.GONE);
	}
	
	@Override
	protected void loadContent(FirstpageNodeConfig entity, NodeLoadState state) {
	
	}

	@Override
	protected void cancelPendingLoad(FirstpageNodeConfig entity, NodeLoadState state) {

	}

	@Override
	protected void handleNodeData(Object object) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_content) {
			String url = entity.url;
			String title = entity.title;
			// An invalid URL makes the click do nothing, with no statistic recorded either.
			if (isUrlValid(url)) {
				trackClick(url);
				HexinUrlJumper.openClientUrl(url, title, 2804);
			}
		}
	}
	
	private void trackClick(String url) {
		// Example: tjid 12 gives the page code shouye_yunyingwei.12; the web id is taken from the
		// URL and falls back to "2804".
		String pcode = String.format("shouye_yunyingwei.%s", entity.tjid);
		StatHelper.recordPageWithTag(pcode, new CbasJumpPageModel(HexinUrlJumper
				.getWebIdOrDefault(url, String.valueOf(2804)),
				null, entity.webrsid), false, "5");
	}
	
	@Override
	public void setEntity(FirstpageNodeConfig entity) {
		super.setEntity(entity);
		if(entity!=null&&!TextUtils.isEmpty(entity.title)){
			setVisibility(View.VISIBLE);
			titleView.setText(entity.title);
			imageUrl = entity.iconUrl;
			loadIcon();
		}else{
			setVisibility(View.GONE);
		}
	}
	
	public static boolean isUrlValid(String url) {
		// Trims before comparing, so null, blank text and the literal "null" (for example " null
		// ") are all rejected.
		return url != null && !url.trim().equals("") && !url.trim().equals("null");
	}
	
	private void loadIcon() {
		if (!TextUtils.isEmpty(imageUrl)) {
			// Posted to the view's message queue, so the lookup and setImageBitmap run on the UI
			// thread whichever thread called loadIcon.
			post(new Runnable() {

				@Override
				public void run() {
					Bitmap bitmap = FirstpageBitmapManager.getInstance().get(HexinApplication.getInstance(), imageUrl, Line.this, true);
					// A null bitmap leaves the current image in place; because this row was passed
					// as listener, onBitmapDownloadComplete calls loadIcon again.
					if(bitmap != null){
						iconView.setImageBitmap(bitmap);
					}
				}
			
			});

		}
	}

	@Override
	public void onBitmapDownloadComplete() {
		loadIcon();
		
	}
}
