/*
 * Builds and drives a horizontal row of tab headers. initViews turns TabItem descriptions into
 * BaseTabItem views through the inner factory, sizes them with calculateTabWidth, adds them to the
 * content layout and paints them through initTheme. Each header carries its index as an Integer
 * tag and reports clicks to onClick. onClick scrolls the parent HorizontalScrollView, moves the
 * selected background, then notifies the registered TabClickListeners in list order. selectedIndex
 * is shared by initTheme, the click path and the deferred scroll. The views looked up in
 * onFinishInflate must exist before initTheme or initViews runs.
 */
package com.evtanix.android.component.fenshitab;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayConfig;
import unnamed.TabClickListener;
import unnamed.TabItem;

/**
 * 自定义的tab标签栏<br>
 * <dt><span class="strong">Description:</span></dt>
 * <dd>最外面是一个HorizontalScrollView,用于tab栏左右滑动</dd></br>
 * <dd>主要处理Header中点击事件, 把函数回调到onTabClick中</dd></br>
 */
public class TabBar extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "TabBar";
    /**
     * Set in onFinishInflate from the inflated layout and null until then, so initTheme and
     * initViews must not run earlier.
     */
    private View topLine, bottomLine;
    private LinearLayout contentLayout; // tab栏容器
    /**
     * Header views in tab order. Position i holds the view whose tag is i, which is how onClick,
     * getTabView and setIndexAndChangeBg map an index to a view.
     */
    private List<BaseTabItem> tabItems; // tab标签对象

    private List<View> dividerViews;

    /**
     * Notified in list order on each click. addTabClickListener keeps a TabContentView first and
     * rejects null and duplicate listeners.
     */
    private List<TabClickListener> tabClickListeners;

    /**
     * 点击标签页滚动时的偏移量
     */
    private int scrollMargin = 0;
    /**
     * 默认显示index=0的标签页
     */
    private int selectedIndex = 0;

    /**
     * 标签页的工厂类，用于生成相对应的标签页
     */
    private TabItemFactory tabItemFactory = new TabItemFactory();

    /**
     * 构造一个{@link TabBar}实例.<br>
     * 
     * @param context
     *            上下文
     */
    public TabBar(Context context) {
        super(context);
    }

    /**
     * 构造一个{@link TabBar}实例.<br>
     * 
     * @param context
     *            上下文
     * @param attrs
     *            属性集合
     */
    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topLine = findViewById(R.id.topline);
        bottomLine = findViewById(R.id.bottomline);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        // 40 density-independent pixels converted to pixels, e.g. 120 at density 3. scrollToTab
        // adds it to or subtracts it from the half-screen target.
        scrollMargin = (int) (40 * DisplayConfig.density);
    }

    /**
     * 初始化主题的相关的view
     */
    public void initTheme() {
        int lineColor = ThemeManager.getColor(getContext(),
                R.color.fenshi_tab_border_color);
        topLine.setBackgroundColor(lineColor);
        bottomLine.setBackgroundColor(lineColor);

        int bgColor = ThemeManager.getColor(getContext(),
                R.color.global_bg_color_111314);
        contentLayout.setBackgroundColor(bgColor);
        setBackgroundColor(bgColor);
        // Only the selected index gets the selected background and every other tab is reset, so
        // this also brings the look in line after setSelectIndex changed the stored index.
        if (tabItems != null) {
            int count = tabItems.size();
            for (int i = 0; i < count; i++) {
                if (i == selectedIndex) {
                    tabItems.get(i).setSelectedBg();
                } else {
                    tabItems.get(i).setDefaultBg();
                }
            }
        }
        if (dividerViews != null) {
            int size = dividerViews.size();
            for (int i = 0; i < size; i++) {
                dividerViews.get(i).setBackgroundColor(lineColor);
            }
        }
    }

    /**
     * 初始化每个标签页对象.<br>
     * 
     * @param list
     * @param index
     */
    public void initViews(List<TabItem> list, int index) {
        // A null or empty list, or one holding only a null entry, leaves the current tabs,
        // selection and scroll position untouched.
        if (list != null && list.size() != 0 && (list.size() > 1 || list.get(0) != null)) {
            // Stored before the tabs are rebuilt so that initTheme and the posted scroll use the
            // new selection. The index is not range-checked here.
            this.selectedIndex = index;
            if (tabItems == null) {
                tabItems = new ArrayList<BaseTabItem>();
            } else {
                tabItems.clear();
            }
            if (dividerViews == null) {
                dividerViews = new ArrayList<View>();
            } else {
                dividerViews.clear();
            }
            int tabLen = list.size();
            // Style 2 picks the single-tab layout, 1 the plain selectable layout and 0 the layout
            // with configurable backgrounds, as mapped in TabItemFactory.createTab.
            int style = 2;

            // 这里需要根据不同的styleList 添加不同的tabItem
            if (tabLen == 1 && list.get(0) != null) {
                BaseTabItem item = tabItemFactory.createTab(0, style, list
                        .get(0).getTabName());
                tabItems.add(item);
            } else {
                for (int i = 0; i < tabLen; i++) {
                    TabItem info = list.get(i);
                    // A non-empty back type serves twice: as the "drawable"/"color" switch in
                    // TabItemWithBackgroundId and as the resource type passed to getIdentifier
                    // below.
                    String type = info.getBackType();
                    if (TextUtils.isEmpty(type)) {
                        BaseTabItem item = tabItemFactory.createTab(i,
                                1, info.getTabName());
                        tabItems.add(item);
                    } else {
                        // The cast holds because style 0 inflates view_tab_set_background, whose
                        // root has to be a TabItemWithBackgroundId.
                        TabItemWithBackgroundId itemWithBackgroundId = (TabItemWithBackgroundId) tabItemFactory
                                .createTab(i, 0,
                                        info.getTabName());
                        itemWithBackgroundId.setBackgroundType(type);
                        String selectBackStr = info.getSelectBackId();
                        if (!TextUtils.isEmpty(selectBackStr)) {
                            // getIdentifier returns 0 when no resource of that name and type
                            // exists. An id of 0 makes the item clear its background instead of
                            // setting one.
                            itemWithBackgroundId.setSelectBackId(getResources()
                                    .getIdentifier(selectBackStr,
                                            type,
                                            getContext().getPackageName()));
                        }
                        String defaultBackStr = info.getUnselectBackId();
                        if (!TextUtils.isEmpty(defaultBackStr)) {
                            itemWithBackgroundId.setDefaultBackId(getResources()
                                    .getIdentifier(defaultBackStr,
                                            type,
                                            getContext().getPackageName()));
                        }
                        tabItems.add(itemWithBackgroundId);
                    }

                }
            }
            contentLayout.removeAllViews();

            int count2 = tabItems.size();
            // One width is computed for all tabs. They are either stretched to share the screen or
            // kept at the minimum width and scrolled.
            final int tabWidth = calculateTabWidth(count2);

            for (int i = 0; i < count2 - 1; i++) {
                View itemView = tabItems.get(i);
                // Explicit params are needed because the factory inflates with a null root, which
                // leaves the views without layout params of their own.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                contentLayout.addView(itemView, params);
            }

            // The last tab is added after the loop. count2 is at least 1 here because the guard at
            // the top rejects empty input.
            View itemView = tabItems.get(count2 - 1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            contentLayout.addView(itemView, params);

            initTheme();
            // 检查选中项是否在不可视区域, 自动滚动选中的标签页到可见区域内
            post(new Runnable() {
                public void run() {
                    int startX = getParentScrollX();
                    // This is the right edge of the selected tab minus the window width. E.g.
                    // index 5, width 200 and window 1080 give 1200 - 1080 = 120, so the bar
                    // scrolls to 120 unless it is already further right. An end of 0 or less
                    // scrolls back to 0.
                    int end = (selectedIndex + 1) * tabWidth - HexinUtils.getWindowWidth();
                    if (end > 0 && startX < end) {
                        setParentScrollToOnX(end);
                    } else if (end <= 0) {
                        setParentScrollToOnX(0);
                    }
                }
            });
        }
    }

    /**
     * 计算tab宽度.<br>
     * 
     * @param count
     * @return
     */
    private int calculateTabWidth(int count) {
        // E.g. a minimum width of 80 px on a 1080 x 1920 screen: 4 tabs need 320 px, which fits in
        // min(1080, 1920) = 1080, so each becomes 1080 / 4 = 270 px. 20 tabs need 1600 px and keep
        // 80 px each. Using the smaller window side gives the same width in portrait and
        // landscape.
        int tabWidth = getResources().getDimensionPixelSize(
                R.dimen.fenshi_tab_min_width);
        if (count > 0) {
            int windowWidth = HexinUtils.getWindowWidth();
            int windowHeight = HexinUtils.getWindowHeight();
            int minSize = Math.min(windowWidth, windowHeight);
            int totalWidth = tabWidth * count;
            tabWidth = totalWidth <= minSize ? (minSize / count) : tabWidth;
        }
        return tabWidth;
    }

    @Override
    public void onClick(View v) {
        // Only views created by TabItemFactory carry an Integer tag, so any other view reaching
        // this listener is ignored.
        if (!(v.getTag() instanceof Integer)) {
            return;
        }
        int index = (Integer) v.getTag();
        // With no listener registered the click is dropped entirely, including the scroll and the
        // selection change.
        if (tabClickListeners == null || tabClickListeners.size() <= 0) {
            return;
        }

        int oldIndex = selectedIndex;
        // Scrolling runs before setIndexAndChangeBg because the direction is decided against the
        // still unchanged old index.
        scrollToTab(oldIndex, index);
        setIndexAndChangeBg(index);
        // Every listener gets onTabClick first and then, only if the index changed, onTabChange
        // with the old and new index.
        for (TabClickListener listener : tabClickListeners) {
            listener.onTabClick(this, index);
            if (oldIndex != index) {
                listener.onTabChange(this, oldIndex, index);
            }
        }

    }

    /**
     * 滚动Tab树，使其回到原点.<br>
     */
    public void scrollToOrigin() {
        HorizontalScrollView scrollView = getParentOfHorizontalScrollView();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * 获取ParentOfHorizontalScrollView滚动位置.<br>
     * @return
     */
    public int getParentScrollX() {
        HorizontalScrollView view = getParentOfHorizontalScrollView();
        if (view != null) {
            return view.getScrollX();
        }

        return 0;
    }

    /**
     * 滚动父级HorizontalScrollView到X.<br>
     * 
     * @param x
     */
    public void setParentScrollToOnX(int x) {
        HorizontalScrollView view = getParentOfHorizontalScrollView();
        if (view != null) {
            view.scrollTo(x, 0);
        }
    }

    /**
     * Moves the scroll view so the clicked tab lands near the middle of the window. Going right,
     * tabLeft 900, window 1080 and margin 120 give 900 - 540 + 120 = 480, so it scrolls to curX +
     * 480. Going left, tabLeft 100 gives 540 - 100 - 120 = 320, so it scrolls to curX - 320. The
     * same index does not scroll.
     */
    private void scrollToTab(int oldIndex, int index) {
        HorizontalScrollView scrollView = getParentOfHorizontalScrollView();
        if (scrollView != null) {
            int curX = scrollView.getScrollX();
            int tabLeft = getTabLeftOnScreen(index);
            if (index > oldIndex) { // 往右滑
                int moveTar = tabLeft - HexinUtils.getWindowWidth() / 2 + scrollMargin;
                if (moveTar > 0 && !isAtRightEdge()) { // 已滚动到最右边时不再滚动
                    scrollView.smoothScrollTo(curX + moveTar, 0);
                }
            } else if (index < oldIndex) { // 向左滑
                int moveTar = HexinUtils.getWindowWidth() / 2 - tabLeft - scrollMargin;
                // A tabLeft of -1 means the index had no view, so no scroll happens.
                if (tabLeft != -1 && moveTar > 0 && curX > 0) {
                    scrollView.smoothScrollTo(curX - moveTar, 0);
                }
            }
        }
    }

    /**
     * Returns the tab's x position on screen, or -1 when the index has no view.
     */
    private int getTabLeftOnScreen(int index) {
        View view = getTabView(index);
        int result = -1;
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            result = location[0];
        }
        return result;
    }

    /**
     * 获取指定index的Tab view.<br>
     * 
     * @param index
     * @return
     */
    private View getTabView(int index) {
        if (tabItems == null || tabItems.size() <= index || index < 0) {
            return null;
        }
        return tabItems.get(index);
    }

    /**
     * Only a direct HorizontalScrollView parent counts. In any other container the scroll methods
     * do nothing and getParentScrollX returns 0.
     */
    private HorizontalScrollView getParentOfHorizontalScrollView() {
        if (getParent() instanceof HorizontalScrollView) {
            return (HorizontalScrollView) getParent();
        }

        return null;
    }

    private boolean isAtRightEdge() {
        boolean result = false;
        HorizontalScrollView scrollView = getParentOfHorizontalScrollView();
        if (scrollView != null) {
            // Compares the bar's full width with the window width plus the current scroll, that
            // is, whether the bar's right end lines up with the right side of the window.
            int tabWidth = getWidth();
            int screentWidth = HexinUtils.getWindowWidth();
            if (tabWidth == screentWidth + scrollView.getScrollX()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * index是否合法.<br>
     *
     * 必须满足:index在tabItems长度之内且不小于0
     *
     * @param index
     * @return
     */
    private boolean isValidIndex(int index) {
        return index >=0 && tabItems != null && tabItems.size() > index;
    }

    /**
     * 选择tab指定index的子项，并且转换背景
     * 
     * @param index
     */
    public void setIndexAndChangeBg(int index) {
        if (!isValidIndex(index)) {
            return;
        }

        // Relies on selectedIndex still being a valid position. The previous tab is reset before
        // the new one is marked.
        if (index != selectedIndex) {
            tabItems.get(selectedIndex).setDefaultBg();
            tabItems.get(index).setSelectedBg();
            selectedIndex = index;
        } else {
            tabItems.get(index).setSelectedBg();
        }
    }

    /**
     * 添加标签页切换事件监听器
     * 
     * @param listener
     */
    public void addTabClickListener(TabClickListener listener) {
        if (tabClickListeners == null) {
            tabClickListeners = new ArrayList<TabClickListener>();
        }
        // Null and already registered listeners are ignored, so registering the same object twice
        // does not double its callbacks.
        if (listener == null || tabClickListeners.contains(listener)) {
            return;
        }

        if (listener instanceof TabContentView) {
            // 把TabContentView的监听器放到最前面
            tabClickListeners.add(0, listener);
        } else {
            tabClickListeners.add(listener);
        }
    }

    /**
     * 清空事件监听器
     * 
     */
    public void removeTabClickListener() {
        if (tabClickListeners != null) {
            tabClickListeners.clear();
        }
    }

    /**
     * 获取当前index
     * 
     * @return
     */
    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }
    /**
     * Changes only the stored index, without a range check. Backgrounds follow on the next
     * initTheme or setIndexAndChangeBg call.
     */
    public void setSelectIndex(int selectIndex){
        this.selectedIndex = selectIndex;
    }

    /**
     * 返回合适的标签页对象
     */
    public class TabItemFactory {

        /**
         * 创建标签页对象.<br>
         * 
         * @param index
         *            标签页序号
         * @param style
         *            标签页类型
         * @param tabName
         *            标签页名字
         * @return
         */
        public BaseTabItem createTab(int index, int style, String tabName) {
            // Unknown styles return null. initViews only passes 0, 1 or 2.
            BaseTabItem item = null;
            int resId = -1;
            switch (style) {
                case 0:
                    resId = R.layout.view_tab_set_background;
                    break;
                case 1:
                    resId = R.layout.view_tab_selectbg;
                    break;
                case 2:
                    resId = R.layout.view_tab_single;
                    break;

                default:
                    break;
            }
            if (resId != -1) {
                item = (BaseTabItem) LayoutInflater.from(getContext()).inflate(
                        resId, null);
                item.setTabName(tabName);
                // The Integer tag is the index onClick reads back, and the enclosing TabBar
                // becomes the click listener.
                item.setTag(index);
                item.setOnClickListener(TabBar.this);
            }

            return item;
        }

    }
}
