/*
 * Abstract list view that draws every row from a ContentAdapter straight into a LinearLayout, with
 * no recycling of its own, and shows progress views in a header or footer while loading.
 * Subclasses provide loadMore and call startPullDown, notifyDataChanged and onRefreshComplete. The
 * parent scroll container reports over-scroll through notifyParentOverScroll, which shows the
 * footer spinner and calls loadMore one second later. Child views are looked up in
 * onFinishInflate, and refreshItems does nothing until contentList has been set.
 */
package com.evtanix.android.component.fenshitab.component;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.Logger;
import unnamed.ScrollableContent;
import unnamed.TabScrollListener;

/**
 * 分时页列表内容的基类，支持下拉刷新和上拉加载更多
 */
public abstract class ListBaseContent extends RelativeLayout implements ScrollableContent, TabScrollListener {

    public static final String TAG = "FenshiListBaseContent";

    private ContentAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public static final int MODE_INIT = 0;
    public static final int MODE_PULL_DOWN_FRESHING = 1; // 下拉刷新
    public static final int MODE_PULL_UP_RRESHING = 2; // 上拉刷新
    /**
     * Current loading state. Only setMode and onRefreshComplete change it, and isLoading reads it
     * to block a second load.
     */
    private int mode = MODE_INIT;

    /**
     * 一个页面只显示1000条
     */
    public static final int MAX_ITEM_NUM = 1000;

    protected LinearLayout contentList;
    private LinearLayout headerView;
    private LinearLayout footView;
    private View footProgress;
    private View headProgress;
    private TextView noDataText;

    /**
     * Subclasses set this false when paging has finished; notifyParentOverScroll then no longer
     * triggers loadMore.
     */
    protected boolean hasMoreData = true; // 是否有更多数据，是否允许上啦刷新
    private String nodataInfoText = null;

    /**
     * Posted with a one-second delay from notifyParentOverScroll and removed in release.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            loadMore();
        }
    };

    public ListBaseContent(Context context) {
        super(context);
    }

    public ListBaseContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListBaseContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Two separate instances are made from one layout, because a view can have only one parent and
     * the header and footer each hold one.
     */
    private void createPullViews() {
        footProgress = inflate(getContext(), R.layout.view_pull_progressbar, null);
        headProgress = inflate(getContext(), R.layout.view_pull_progressbar, null);
    }

    private void initViews() {
        createPullViews();
        headerView = (LinearLayout) findViewById(R.id.lgt_headerview);
        contentList = (LinearLayout) findViewById(R.id.lgt_content_list);
        footView = (LinearLayout) findViewById(R.id.lgt_footview);

        noDataText = (TextView) findViewById(R.id.list_nodata_info);
        updateColors();

    }

    private void updateColors() {
        int color = ThemeManager.getColor(getContext(), R.color.text_dark_color);
        if (headProgress != null) {
            setPullViewColor(headProgress, color);
        }
        if (footProgress != null) {
            setPullViewColor(footProgress, color);
        }
        if (noDataText != null) {
            noDataText.setTextColor(color);
        }
    }

    /**
     * Tints the text, progress bar and divider of one pull view; the progress drawable is a
     * left-anchored horizontal ClipDrawable of the given color. The layout must contain all four
     * ids, since the lookups are used without null checks.
     */
    private void setPullViewColor(View v, int font_color) {
        TextView pullToRefreshText = (TextView) v.findViewById(R.id.pull_to_refresh_text);
        pullToRefreshText.setTextColor(font_color);

        TextView pullToRefreshUpdatedAt = (TextView) v.findViewById(R.id.pull_to_refresh_updated_at);
        pullToRefreshUpdatedAt.setTextColor(font_color);
        ProgressBar progress = (ProgressBar) v.findViewById(R.id.pull_to_refresh_progress);
        progress.setProgressDrawable(new ClipDrawable(new ColorDrawable(font_color), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        View bottomDivider = v.findViewById(R.id.pull_to_refresh_bottom_divider);
        bottomDivider.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.lgt_list_divider));
        bottomDivider.setVisibility(VISIBLE);
    }

    public ContentAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ContentAdapter adapter) {
        this.adapter = adapter;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public String getNodataInfoText() {
        return nodataInfoText;
    }

    public void setNodataInfoText(String nodataInfoText) {
        this.nodataInfoText = nodataInfoText;
    }

    /**
     * The header and footer are expected to hold only the progress view, so a child count above
     * zero means it is shown. The matching add helpers check for zero, which keeps repeated calls
     * from adding a view that already has a parent; Android rejects that.
     */
    private void removeFootProgress() {
        if (footProgress != null && footView != null && footView.getChildCount() > 0) {
            footView.removeView(footProgress);
        }
    }

    private void addFootProgress() {
        if (footProgress != null && footView != null && footView.getChildCount() <= 0) {
            footView.addView(footProgress);
        }
    }

    private void removeHeadProgress() {
        if (headProgress != null && headerView != null && headerView.getChildCount() > 0) {
            headerView.removeView(headProgress);
        }
    }

    private void addHeadProgress() {
        if (headProgress != null && headerView != null && headerView.getChildCount() <= 0) {
            headerView.addView(headProgress);
        }
    }

    private void showNoData() {
        if (noDataText != null) {
            if (nodataInfoText != null) {
                noDataText.setText(nodataInfoText);
            }
            noDataText.setVisibility(VISIBLE);
        }

    }

    private void hideNoData() {
        if (noDataText != null) {
            noDataText.setVisibility(GONE);
        }
    }

    /**
     * Hides the no-data text, shows the progress view for the given mode and removes the other
     * one; MODE_INIT removes both.
     */
    private void setMode(String text, int mode) {
        // 在改变模式的时候隐藏无内容提示文本
        hideNoData();
        if (mode == MODE_PULL_DOWN_FRESHING) {
            addHeadProgress();
            removeFootProgress();
        } else if (mode == MODE_PULL_UP_RRESHING) {
            addFootProgress();
            removeHeadProgress();
        } else {
            removeHeadProgress();
            removeFootProgress();
        }
        this.mode = mode;
    }

    /**
     * Ends any loading state and shows the no-data text when the adapter is missing or empty.
     */
    protected void onRefreshComplete() {
        removeHeadProgress();
        removeFootProgress();
        mode = MODE_INIT;
        // 判断是否显示无内容提示文本
        if (adapter != null && adapter.getCount() > 0) {
            hideNoData();
        } else {
            showNoData();
        }
    }

    protected boolean isLoading() {
        return mode == MODE_PULL_DOWN_FRESHING || mode == MODE_PULL_UP_RRESHING;
    }

    protected void startPullDown() {
        setMode(null, MODE_PULL_DOWN_FRESHING);
    }

    protected void startPullUp() {
        setMode(null, MODE_PULL_UP_RRESHING);
    }

    /**
     * 通知数据已经改变
     */
    protected void notifyDataChanged() {
        refreshItems(-1, -1);
    }

    /** 刷新从startIndex到endIndex的对应下标的items. */
    protected void refreshItems(int startIndex, int endIndex) {
        if (contentList == null) {
            return;
        }
        if (adapter == null) {
            contentList.removeAllViews();
            showNoData();
            return;
        }
        int dataCount = adapter.getCount();
        dataCount = dataCount <= MAX_ITEM_NUM ? dataCount : MAX_ITEM_NUM;
        startIndex = startIndex < 0 ? 0 : startIndex;
        endIndex = endIndex > dataCount || endIndex <= 0 ? dataCount : endIndex;
        Logger.d(TAG, "notifySelectionDataChanged has dataCount is :" + dataCount);
        int currentChildCount = contentList.getChildCount();
        if (dataCount > 0) {
            hideNoData();
            for (int i = startIndex; i < endIndex; i++) {
                View convertView = null;
                // An existing child at the same index is offered to the adapter for reuse.
                if (currentChildCount > i) {
                    convertView = contentList.getChildAt(i);
                }
                View view = adapter.getView(i, convertView);
                if (view != null) {
                    if (onItemClickListener != null) {
                        final int position = i;
                        // A new listener is set on each pass and captures the row index, so the
                        // click reports the index the row was last drawn at.
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    onItemClickListener.onItemClick(v, position);
                                }
                            }
                        });
                    }

                    // A new index is appended, and an adapter view of a different class replaces
                    // the child. A view of the same class is not re-added, so getView must update
                    // and return the convertView it was given.
                    if (currentChildCount <= i) {
                        contentList.addView(view);
                    } else if (convertView != null && view != null
                            && !convertView.getClass().getName().equals(view.getClass().getName())) {
                        contentList.removeViewAt(i);
                        contentList.addView(view, i);
                    } else {
                        Logger.d(TAG, "view is already exist! only update ui");
                    }
                }
            }
            // Drops surplus children when the data has shrunk. For example, 8 children and 3 rows
            // remove 5 views starting at index 3.
            if (currentChildCount > 0 && currentChildCount > dataCount) {
                contentList.removeViews(dataCount, currentChildCount - dataCount);
            }
        } else {
            contentList.removeAllViews();
            showNoData();
        }
    }

    @Override
    public void notifyTopViewMode(boolean top) {
    }

    /**
     * 当此view在容器的顶部时，继续进行上滑操作则会触发此方法 则为真正请求更多数据的位置
     *
     * @param overScroll 是否在顶部 true为是
     */
    @Override
    public void notifyParentOverScroll(boolean overScroll) {
        // Starts only when overScroll is true, more data is expected and no load is running. The
        // one-second delay leaves the footer spinner visible before loadMore runs.
        if (overScroll && hasMoreData && !isLoading()) {
            startPullUp();
            postDelayed(refreshRunnable, 1000);
        }

    }

    @Override
    public boolean isHasMoreData() {
        return hasMoreData;
    }

    /**
     * 加载更多操作，真正的加载操作交给子类
     */
    protected abstract void loadMore();

    /**
     * getView receives the existing child at that index, or null, and must return the view to
     * show.
     */
    public interface ContentAdapter {
        public int getCount();

        public View getView(int position, View convertView);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Cancels a pending loadMore and removes all rows. The progress and container references are
     * nulled, so the add and remove helpers do nothing afterwards.
     */
    protected void release() {
        if (refreshRunnable != null) {
            removeCallbacks(refreshRunnable);
        }
        if (contentList != null) {
            contentList.removeAllViews();
        }
        footProgress = null;
        headProgress = null;
        headerView = null;
        footView = null;
    }

}
