/*
 * A banner ad carousel node. HxAdManager delivers an ad list as JSON; the node parses it, sorts it
 * by position and sends it through notifyNodeDataArrive to the main thread. There buildDisplay
 * turns each ad into an ImageView using bitmaps from FirstpageBitmapManager, and swaps the views
 * in only once every bitmap is available. Each bitmap download calls back to rebuild. The adapter
 * fakes circular paging with 100 virtual pages that map onto the real views by modulo. Moving to
 * foreground or background starts or stops auto-scrolling and schedules or cancels the release of
 * images. Exposure, swipe and click events are reported with duplicate filtering through
 * statsTracker.
 */
package com.evtanix.android.component.firstpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evtanix.android.component.ad.AdsItemEntity;
import com.evtanix.android.component.ad.HxAdManager;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.AutoScrollViewPager;
import com.evtanix.android.view.PageIndex;
import com.evtanix.middleware.HxURLIntent;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.AppResources;
import unnamed.CbasJumpPageModel;
import unnamed.HexinUrlJumper;
import unnamed.HttpStatManager;
import unnamed.Logger;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeLoadState;
import unnamed.StatHelper;
import unnamed.UniqueStringList;

/**
 * 第一屏广告位，包含两个实例：首页广告、服务页广告
 */
public class AdsYunYing extends AbsFirstpageNode implements View.OnClickListener, HxAdManager.OnAdsListReceiverListener, FirstpageBitmapManager.BitmapDownloadListener {
	private AutoScrollViewPager viewPager = null;
	private PageIndex pageIndex = null;
	private AdsPagerAdapter adapter = null;
	private List<AdsItemEntity> items = null;
	/**
	 * Starts true, so auto-scroll cannot begin until onForeground has run at least once.
	 */
	private boolean paused = true;
	private int currentPosition = 0;
	/**
	 * A page change within 6000 ms of this time counts as a manual swipe.
	 */
	private long lastTouchTime = 0; //上次触摸抬起的时间
	// 广告图片的默认高度，在之后下载成功时会被刷新
	private int viewHeight = 0;
	private UniqueStringList statsTracker; // 广告位上报的广告ID列表
	
	/**
	 * Posted one second after onBackground and removed by onForeground, cancelPendingLoad and
	 * onRemove. It releases images rather than scrolling, and does nothing while the activity's
	 * dialog queue is non-empty.
	 */
	private Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// 当有对话框显示时不释放图片
			if (MiddlewareProxy.getUiManager() != null
					&& MiddlewareProxy.getUiManager().getActivity() != null
					&& (MiddlewareProxy.getUiManager().getActivity() instanceof Hexin)) {
				Hexin h = (Hexin) MiddlewareProxy.getUiManager().getActivity();
				if (h.getDialogQueue() != null
						&& h.getDialogQueue().size() > 0) {
					return;
				}
			}
			clearImages();
		}
	};
	
	public static final int TYPE_FIRSTPAGE = 0;
	public static final int TYPE_SERVEPAGE = 1;
	/**
	 * Selects the page names used in stat reports and click tags.
	 */
	private int adsType = TYPE_FIRSTPAGE;
	
	private Comparator<AdsItemEntity> itemComparator = new Comparator<AdsItemEntity>() {
		@Override
		public int compare(AdsItemEntity lhs, AdsItemEntity rhs) {
			// 从小到大排列
			return compareEntities(lhs, rhs);
		}
		
		// Sorts in ascending order of position. Equal positions compare as 0, and Collections.sort
		// is stable, so such ads keep the order they were received in.
		public int compareEntities(AdsItemEntity lhs, AdsItemEntity rhs) {
			return lhs.position < rhs.position ? -1 : lhs.position == rhs.position ? 0 : 1;
		}
	};

	public AdsYunYing(Context context, AttributeSet attrs) {
		super(context, attrs);
		readTypedAttributes(context, attrs);
	}
	
	private void readTypedAttributes(Context context, AttributeSet attrs) {
		int[] attrIds = AppResources.Styleable.AdsYunYing;
		TypedArray a = context.obtainStyledAttributes(attrs, attrIds);
		// Index 0 of the styleable array. It defaults to TYPE_FIRSTPAGE when the attribute is
		// absent.
		adsType = a.getInt(0, 0);
		a.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		statsTracker = new UniqueStringList();
		// Fallback height used until some image has been scaled.
		viewHeight = getResources().getDimensionPixelOffset(R.dimen.dimen_90dp);
		viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
		pageIndex = new PageIndex(getContext());
		pageIndex.setPosition(1);
		pageIndex.setCurrentColor(getContext().getResources().getColor(R.color.bg_ffc600));
		pageIndex.setDefaultColor(getContext().getResources().getColor(R.color.color_white));
		pageIndex.setType(2);
		adapter = new AdsPagerAdapter();
		viewPager.setAdapter(adapter);
		// Matches both the 6000 ms manual-swipe window and startAutoScroll(6000).
		viewPager.setInterval(6000L);
		viewPager.setSlideBorderMode(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			// 切换广告时，更新当前广告的索引，在之后的广告上报中会用到
			@Override
			public void onPageSelected(int position) {
				// Maps a virtual page to a real one. Example: with 3 ads, page 52 becomes real
				// index 1.
				currentPosition = toRealPosition(position);
				pageIndex.setCurrentIndex(currentPosition);
				invalidate();
				// 判断是否为自动滑动
				long currentTime = System.currentTimeMillis();
				if (currentTime - lastTouchTime < 6000L) {
					// 手动滑动
					// 上报手动滑动数据
					lastTouchTime = 0;
					// Clearing the touch time stops the next automatic change from also being
					// counted as manual.
					reportAdsStatistic(4, -1, false);
				} else {
					// 自动滑动
					// 上报自动滑动数据
					reportAdsStatistic(5, -1, true /* 检查重复 */);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}});
		// Also re-registered in onForeground and removed in onRemove.
		HxAdManager.getInstance(getContext()).addOnAdsListReceiverListener(this);
		createDefaultView();
		// Turns off the base class divider lines for this node.
		setOffsetTopAndBottom(INVALIDATE_OFFSET);
	}

	/**
	 * 隐藏广告位
	 */
	public void createDefaultView() {
		setVisibility(View.GONE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawPageIndicator(canvas);
	}
	
	private void drawPageIndicator(Canvas canvas) {
		if (pageIndex == null) {
			pageIndex = new PageIndex(getContext());
		}
		int scrollX = getScrollX();
		// 页码绘制在广告组件高度 * 0.9 的位置
		int translateY = (int) (getHeight() * 0.9);
		canvas.translate(scrollX, translateY);
		pageIndex.draw(canvas);
		canvas.translate(-scrollX, -translateY);
	}

	@Override
	protected void cancelPendingLoad(FirstpageNodeConfig entity,
			NodeLoadState loadListener) {
		if (handler != null) {
			// Cancels only the pending image release; there is no load to cancel.
			handler.removeCallbacks(autoScrollRunnable);
		}
	}

	@Override
	protected void loadContent(FirstpageNodeConfig entity, NodeLoadState loadDataListener) {
	}

	@Override
	protected void handleNodeData(Object data) {
		// The cast below is unchecked and assumes every element is an AdsItemEntity.
		if (!(data instanceof ArrayList<?>)) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			items = (List<AdsItemEntity>) data;
			buildDisplay();
		}
	}
	
	public void buildDisplay() {
		Logger.info("AM_ADS", "AdsYunYing  buildDisplay mItems.size= " + (items != null ? items.size(): null));
		if (items == null || items.size() == 0) {
			//没有数据，不显示
			return;
		}
		List<ImageView> views_new = new ArrayList<ImageView>();
		for (int i = 0; i < items.size(); i++) {
			AdsItemEntity item = items.get(i);
			// Passing this registers for the download callback. A null result means the bitmap is
			// not ready yet, and onBitmapDownloadComplete will rebuild later.
			Bitmap bitmap = FirstpageBitmapManager.getInstance().get(
					getContext(), item.imageUrl, this, true);
			if (bitmap != null) {
				ImageView newView = new ImageView(getContext());
				newView.setScaleType(ImageView.ScaleType.FIT_XY);
				newView.setImageBitmap(scaleBitmapToWidth(getMyWidth(), bitmap));
				newView.setTag(item);
				newView.setOnClickListener(this);
				views_new.add(newView);
			}
		}
		// Dots appear only for two or more ads; a count of 0 hides them.
		pageIndex.setCount(views_new.size() >= 2 ? views_new.size() : 0);
		if (views_new.size() == 0) {
			createDefaultView();
		} else {
			// A partial set of bitmaps leaves the current views unchanged until the remaining
			// downloads finish.
			if (items.size() == views_new.size() && adapter != null
					&& viewPager != null) {
				// 添加到对象中
				updateViewPagerHeight();
				viewPager.stopAutoScroll();
				setVisibility(View.VISIBLE);
				adapter.setViews(views_new);
				resetCurrentItem();
				startAutoScrollIfNeeded();
			}
		}
	}

	private void resetCurrentItem() {
		if (viewPager != null) {
			if (adapter != null && adapter.getViewCount() == 1) {
				// 当广告总数只有一个的时候, 切换到第一页
				viewPager.setCurrentItem(0, false);
			} else if (adapter != null && viewPager.getCurrentItem() == 0) {
				// 从currentPosition切换到中间的对应位置
				int position = (currentPosition) + (100 / 2 - (100 / 2) % adapter.getViewCount());
				viewPager.setCurrentItem(position, false);
			}
		}
	}

	/**
	 * 计算广告图片的展示宽度
	 */
	private int getMyWidth(){
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// 减掉与dimen.firstpage_node_else_margin_side一致的左右边距
		screenWidth -= getResources().getDimensionPixelSize(R.dimen.firstpage_node_else_margin_side) * 2;
		screenWidth -= getPaddingLeft();
		screenWidth -= getPaddingRight();
		return screenWidth;
	}

	/**
	 * 等比例放大、缩小图片
	 */
	private Bitmap scaleBitmapToWidth(int newWidth, Bitmap bitmap) {
		Bitmap result = bitmap;
		// Example: a 600x200 bitmap with newWidth 1080 has scale 1.8, so its height becomes 360
		// and viewHeight is set to 360.
		if (newWidth != bitmap.getWidth()) {
			// 等比例放大、缩小图片
			float scale = ((float) newWidth) / bitmap.getWidth();
			int newHeight = (int) (bitmap.getHeight() * scale);
			if (newHeight > 0) {
				viewHeight = newHeight;
			}
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			// The source bitmap is recycled only when createBitmap has produced a different
			// instance.
			if (result != bitmap) {
				// 回收原来的bitmap
				bitmap.recycle();
			}
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
	}
	
	@Override
	public int OnNotifyProcess(String state) {
		return 0;
	}

	@Override
	public void onBackground() {
		super.onBackground();
		paused = true;
		if (viewPager != null) {
			viewPager.stopAutoScroll();
			// 获取currentPosition, 为切换至前台做准备
			currentPosition = toRealPosition(viewPager.getCurrentItem());
		}
		if (handler != null) {
			handler.postDelayed(autoScrollRunnable, 1000);// 切后台1s后释放图片
		}
	}

	private int toRealPosition(int position) {
		// Returns 0 when there are no views, which avoids dividing by zero.
		return adapter != null && adapter.getViewCount() > 0 ? position
				% adapter.getViewCount() : 0;
	}

	private void clearImages() {
		if (adapter != null && adapter.getViewCount() > 0) {
			int count = adapter.getViewCount();
			for (int i = 0; i < count; i++) {
				ImageView view = adapter.getViewAt(i);
				if (view != null) {
					// Both calls drop the view's reference to its bitmap or drawable.
					view.setImageBitmap(null);
					view.setImageDrawable(null);
				}
			}
		}
	}

	@Override
	public void onForeground() {
		super.onForeground();
		paused = false;
		// Registers again on returning to the foreground, using the application context.
		HxAdManager.getInstance(HexinApplication.getInstance())
				.addOnAdsListReceiverListener(this);
		if (handler != null) {
			handler.removeCallbacks(autoScrollRunnable);
		}
		// Clearing the tracker means the first report in each foreground session starts fresh, and
		// an auto-slide is then sent as an exposure.
		statsTracker.clear();
		if (viewPager != null && adapter != null) {
			refreshImages();
			if (items != null && currentPosition < items.size()) {
				// 上报曝光
				reportAdsStatistic(1, -1, true);
			}
			adapter.notifyDataSetChanged();
			// 开启viewpager自动切换
			startAutoScrollIfNeeded();
		}
	}

	private void startAutoScrollIfNeeded() {
		// Needs at least two views, visibility and a non-paused state. adapter must be non-null,
		// and every caller checks this first.
		if (!paused && adapter.getViewCount() > 1
				&& getVisibility() == View.VISIBLE) {
			viewPager.startAutoScroll(6000);
		}
	}
	
	private void refreshImages() {
		if (items != null && adapter != null) {
			int count = adapter.getViewCount();
			for (int i = 0; i < count; i++) {
				ImageView view = adapter.getViewAt(i);
				if (view != null) {
					// The tag is always set by buildDisplay or createPageView.
					AdsItemEntity item = (AdsItemEntity) view.getTag();
					Bitmap bitmap = FirstpageBitmapManager.getInstance().get(
							getContext(), item.imageUrl, this, true);
					if (bitmap != null && !bitmap.isRecycled()) {
						view.setImageBitmap(scaleBitmapToWidth(getMyWidth(), bitmap));
					}
				}
			}
			updateViewPagerHeight();
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getTag() instanceof AdsItemEntity) {
			AdsItemEntity item = (AdsItemEntity) view.getTag();
			if (!TextUtils.isEmpty(item.jumpUrl)) {
				reportAdsClick(item);
				// 上报点击广告
				reportAdsStatistic(2, 1, false /* 不检查重复 */);
				if (item.isOpenInnerWebView) {
					// Casts the context to Activity, so this node must be inflated with an
					// Activity context.
					new HxURLIntent().urlLoading(null, item.jumpUrl, null, null, (Activity) getContext(), null, true, " ");
				}else{
					HexinUtils.openWithExternalWebView(item.jumpUrl);
				}
			}else{
				Toast.makeText(getContext(),"广告出错!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 根据图片高度，改变ViewPager的高度
	 */
	private void updateViewPagerHeight() {
		if (viewPager != null) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager
					.getLayoutParams();
			int viewpagerHeight = 0;
			// Falls back to 90dp when no positive height has been computed.
			if (viewHeight > 0) {
				viewpagerHeight = viewHeight; // 默认的高度，在onFinishInflate()中获取，图片缩放后会刷新
			} else {
				viewpagerHeight = getResources().getDimensionPixelOffset(
						R.dimen.dimen_90dp);
			}
			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, viewpagerHeight);
			}
			layoutParams.height = viewpagerHeight;
			viewPager.setLayoutParams(layoutParams);
		}
	}
	
	private void reportAdsClick(AdsItemEntity item) {
		// If the URL yields no web id, the fixed id here is used. For an adsType other than the
		// two known ones, cbasTag stays null.
		CbasJumpPageModel model = new CbasJumpPageModel(HexinUrlJumper.getWebIdOrDefault(item.jumpUrl, String.valueOf(2804)), null, "adver_" + item.adId);
		String cbasTag = null;
		if (adsType == TYPE_FIRSTPAGE) {
			cbasTag = String.format("shouye_banner.ad%s", item.adId);
		} else if (adsType == TYPE_SERVEPAGE) {
			cbasTag = String.format("fuwu_hengfu.ad%s", item.adId);
		}
		StatHelper.recordPageWithTag(cbasTag, model, false, "0");
	}

	/**
	 * 广告统计上报
	 *
	 * @param eventCode 事件，参考{@link HttpStatManager}
	 * @param requestCode 如果是点击事件，填写参数，其他事件填-1，参考{@link HttpStatManager}
	 * @param removeDuplicate 移除重复的事件上报，true表示重复事件不上报
	 */
	private void reportAdsStatistic(int eventCode, int requestCode,
			boolean removeDuplicate) {
		AdsItemEntity item = getCurrentAdsItemEntity();
		if (item != null) {
			// 尚未上报过任何广告时，自动滑动事件按曝光事件上报
			if (statsTracker.isEmpty() && eventCode == 5) {
				eventCode = 1;
			}
			// 检查重复，当重复时不再上报
			if (removeDuplicate && statsTracker.addIfAbsent(item.adId)) {
				return;
			}
			String pageName = null;
			// 根据不同的adsType，上报不同的页面
			if (adsType == TYPE_FIRSTPAGE) {
				pageName = "shouye";
			} else if (adsType == TYPE_SERVEPAGE) {
				pageName = "fuwu";
			}
			if (pageName != null) {
				// Event 2 goes to reportClick with its request code, and every other event goes to
				// reportAdEvent. An unknown adsType reports nothing.
				if (eventCode == 2) {
					HttpStatManager.reportClick(pageName, item.adId, requestCode);
				} else {
					HttpStatManager.reportAdEvent(eventCode, pageName, item.adId);
				}
			}

		}
	}

	/**
	 * 根据广告显示的位置，返回当前显示的广告实体，用于上报统计
	 * @return 广告实体信息，异常时返回null
	 */
	private AdsItemEntity getCurrentAdsItemEntity() {
		// getCount can be 100, but getViewAt checks bounds and returns null past the real list, so
		// an out-of-range position yields null.
		if (adapter != null && currentPosition < adapter.getCount()) {
			ImageView currentView = adapter.getViewAt(currentPosition);
			if (currentView == null) {
				return null;
			}
			if (currentView.getTag() instanceof AdsItemEntity) {
				return (AdsItemEntity) currentView.getTag();
			}
		}
		return null;
	}
	
	private View createPageView(int position) {
		ImageView v = null;
		if (adapter != null) {
			int realPosition = toRealPosition(position);
			ImageView imageView = adapter.getViewAt(realPosition);
			if (imageView != null) {
				// A view can have only one parent. Because 100 virtual pages share a few real
				// views, one view can be needed on two pages at once (for example with two ads),
				// so a copy is made.
				if (imageView.getParent() != null) {
					// 视图已被添加到容器中时，创建新的视图
					ImageView newView = new ImageView(getContext());
					newView.setScaleType(ImageView.ScaleType.FIT_XY);
					if (imageView.getTag() instanceof AdsItemEntity) {
						AdsItemEntity item = (AdsItemEntity) imageView.getTag();
						Bitmap bitmap = FirstpageBitmapManager.getInstance().get(
								getContext(), item.imageUrl, this, true);
						// If the bitmap is missing or recycled, the copy reuses the original
						// view's drawable.
						if (bitmap == null || bitmap.isRecycled()) {
							newView.setImageDrawable(imageView.getDrawable());
						} else {
							newView.setImageBitmap(scaleBitmapToWidth(getMyWidth(), bitmap));
						}
					} else {
						newView.setImageDrawable(imageView.getDrawable());
					}
					newView.setTag(imageView.getTag());
					newView.setOnClickListener(this);
					v = newView;
				} else {
					v = imageView;
				}
			}
		}
		return v;
	}
	
	class AdsPagerAdapter extends PagerAdapter {
		List<ImageView> views = null;

		public void setViews(List<ImageView> views) {
			this.views = views;
			notifyDataSetChanged();
		}

		public ImageView getViewAt(int position) {
			return views != null && position >= 0 && position < views.size() ? views.get(position) : null;
		}

		public int getViewCount() {
			return views != null ? views.size() : 0;
		}

		@Override
		public int getCount() {
			// 0 views give 0 pages, 1 view gives a single page with no wrapping, and more views
			// give 100 virtual pages.
			return views == null ? 0 : views.size() == 1 ? 1 : 100;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			if (obj != null && obj instanceof View) {
				container.removeView((View) obj);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (views != null && views.size() > 0) {
				View view = createPageView(position);
				if (view != null) {
					container.addView(view);
					return view;
				}
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page, so views from setViews
			// or a theme rebuild appear at once.
			return POSITION_NONE;
		}
	}

	/**
	 * 主题变化时重新构建广告视图
	 */
	@Override
	public void notifyThemeChanged() {
		super.notifyThemeChanged();
		refreshOnThemeChange();
	}
	
	private void refreshOnThemeChange() {
		// Rebuilds only when more than one view exists.
		if (adapter != null && adapter.getViewCount() > 1) {
			buildDisplay();
		}
	}

	@Override
	public void onAdsListReceive(String jsonString) {
		Logger.info("AM_ADS", "AdsYunYing onAdsListReceive(), jsonString=" + jsonString);
		// Empty JSON hides the node and empties the adapter on the main thread.
		if (TextUtils.isEmpty(jsonString)) {
			// 广告为空时，隐藏广告位并清除图片
			if (handler != null) {
				handler.post(new Runnable() {
					@Override public void run() { 
						createDefaultView();
						clearImages();
						if (adapter != null) {
							adapter.setViews(new ArrayList<ImageView>());
						}
					}});
			}
		} else {
			List<AdsItemEntity> itemList = HxAdManager.parseYunyingAdListData(jsonString, adsType);
			// Sorting happens before delivery. A null or empty parsed list is ignored, leaving the
			// current display in place.
			sortAds(itemList, itemComparator);
			if (itemList != null && itemList.size() > 0) {
				notifyNodeDataArrive(itemList);
			}
		}
	}
	
	private void sortAds(List<AdsItemEntity> items, Comparator<?> comparator) {
		if(items != null && comparator != null) {
			Collections.sort(items, (Comparator<? super AdsItemEntity>) comparator);
		}
	}

	/**
	 * 图片下载完成后显示广告位并重新构建视图
	 */
	@Override
	public void onBitmapDownloadComplete() {
		post(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				// Rebuilds on every download. Views are swapped in only after the last bitmap
				// arrives.
				buildDisplay();
			}
		});
	}
	
	/** 删除第一屏广告位时移除广告列表监听器并释放图片 */
	@Override
	public void onRemove() {
		super.onRemove();
		HxAdManager.getInstance(getContext()).removeOnAdsListReceiverListener(this);
		if (handler != null) {
			// The handler is shared with the base class, so this also drops any handleNodeData
			// posts still queued by notifyNodeDataArrive.
			handler.removeCallbacksAndMessages(null);
		}
		clearImages();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Records only ACTION_UP. The event is still dispatched as usual.
			lastTouchTime = System.currentTimeMillis();
		}
		return super.dispatchTouchEvent(event);
	}
	

}
