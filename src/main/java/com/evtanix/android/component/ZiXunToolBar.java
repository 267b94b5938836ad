package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ParamSettingToolBar;

import java.util.ArrayList;

import unnamed.PushTracker;

/**
 * Each tab is an outer RelativeLayout holding the underline holder, an optional divider and an
 * inner layout with the text and red point. Fixed ids: 8888 underline, 8889+i divider, 9888+i
 * text, 9999 red point.
 */
public class ZiXunToolBar extends ParamSettingToolBar {

    protected int screenWidth = 0;
    private int unselectedColor;
    private int itemWidth;
    private int selectedColor;
    WindowManager windowManager;
    private DisplayMetrics displayMetrics;
    private TabNewsCallback tabNewsCallback;

    public ZiXunToolBar(Context context) {
        super(context);
        windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(getContext().WINDOW_SERVICE);
        initScreenMetrics();
    }

    public ZiXunToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) getContext().getApplicationContext()
                .getSystemService(getContext().WINDOW_SERVICE);
        initScreenMetrics();
    }

    /**
     * The full screen width is the basis for splitting tabs evenly.
     */
    private void initScreenMetrics() {
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
    }

    public void changeTheme() {
        Context context = getContext();
        if (isPageNaviTitle) {
            setBackgroundResource(ThemeManager.getDrawableRes(context,
                    R.drawable.titlebar_bg_normal_black));
            selectedColor = ThemeManager.getColor(context,
                    R.color.bg_ffc600);
            unselectedColor = ThemeManager.getColor(context,
                    R.color.color_cccccc);
            selectBottomBarColor = ThemeManager.getColor(context,
                    R.color.bg_ffc600);
        } else {
            setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
            selectedColor = ThemeManager.getColor(context,
                    R.color.textcolor_yellow_cd950f);
            unselectedColor = ThemeManager.getColor(context,
                    R.color.textcolor_dark);
            selectBottomBarColor = ThemeManager.getColor(context,
                    R.color.bg_f1b80c);
        }
        // Re-styles the current selection with the new colors. indexOf gives -1 if lastSelect is
        // not in the list, and then no tab shows as selected.
        if (itemList != null) {
            int index = itemList.indexOf(lastSelect);
            onInitItem(index);
        }
    }

    public void pageQueueFocusPageChange(int fromPosition, int newPosition,
            int currentPosition) {
        onInitItem(currentPosition);
    }

    public void initToolBarModel(String[] titles, String[] codes) {
        if(titles != null && titles.length > 0) {
            changeTheme();
            // Integer division. For example, 1080 px over 7 tabs gives 154 px each with 2 px left
            // over, which the last tab absorbs because it is MATCH_PARENT.
            itemWidth = screenWidth / titles.length;
            itemTitles = titles;
            // codes is read by title index, so it must be at least as long as titles.
            itemCodes = codes;
            // The first tab starts selected.
            onInitItem(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBackgroundColor(getContext().getResources().getColor(R.color.guijinshu_global_bg));
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Red-point clearing runs after the base click handling.
        if(hasRedPoint) {
            handleRedPointClick(v);
        }
    }

    @Override
    public void onInitItem(int position) {
        // Nothing is built or styled until titles have been set.
        if (itemTitles == null) {
            return;
        }
        int len = itemTitles.length;
        Context context = getContext();
        boolean newCreate = true;
        int childCount = getChildCount();
        // Reuse path: finding any TextView two layouts deep means views already exist, so they are
        // only re-styled. Child index i equals tab index because tabs are added in order. New
        // titles of a different length do not rebuild the views.
        for (int i = 0; i < childCount; i++) {
            View f_child = getChildAt(i);
            if (f_child instanceof RelativeLayout) {
                RelativeLayout f_relativeLayout = (RelativeLayout) f_child;

                int f_relChildCount = f_relativeLayout.getChildCount();
                for (int j = 0; j < f_relChildCount; j++) {
                    View f_rChild = f_relativeLayout.getChildAt(j);
                    if (f_rChild instanceof RelativeLayout) {
                        RelativeLayout s_relativeLayout = (RelativeLayout) f_rChild;
                        int s_relChildCount = s_relativeLayout.getChildCount();
                        for (int k = 0; k < s_relChildCount; k++) {
                            View itemText = s_relativeLayout.getChildAt(k);
                            if (itemText instanceof TextView) {
                                newCreate = false;
                                TextView item = (TextView) itemText;
                                if (i == position) {
                                    lastSelect = item;
                                    item.setSelected(true);
                                    item.setTextColor(selectedColor);
                                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLargeSize);

                                    //初始化选中的线
                                    View v = f_child.findViewById(8888);
                                    // Each outer tab layout holds exactly one view with id 8888,
                                    // so this lookup cannot hit another tab's underline.
                                    v.setVisibility(View.VISIBLE);

                                } else {
                                    item.setSelected(false);
                                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                                    item.setTextColor(unselectedColor);

                                    View v = f_child.findViewById(8888);
                                    v.setVisibility(View.INVISIBLE);
                                }
                                // Dividers exist only between tabs, and only when not in
                                // page-navigation-title style. They use the same i+8889 id as when
                                // created.
                                if(!isPageNaviTitle && i != len - 1) {
                                    View divider = f_child.findViewById(i + 8889);
                                    divider.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.navi_divider));
                                }
                            }
                        }
                    }
                }
            }
        }

        if (newCreate) {
            // Build path, taken only when no tab text views exist yet.
            itemList = new ArrayList<TextView>(len);
            
            int navibarPadding = getResources().getDimensionPixelSize(R.dimen.click_zone_padding);
            
            for (int i = 0; i < len; i++) {
                // 一级父窗口
                RelativeLayout f_relativeLayout = new RelativeLayout(context); // 新建第一层RelativeLayout，父窗口

                TextView item = new TextView(context);
                // The per-tab id lets the red point align to this text within its inner layout.
                item.setId(i + 9888);
                String text = itemTitles[i];
                String code = itemCodes[i];
                item.setText(text);
                item.setContentDescription(text);
                item.setTag(code);
                item.setOnClickListener(this);

                if (i == position) {
                    lastSelect = item;
                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLargeSize);
                    item.setSelected(true);
                    item.setTextColor(selectedColor);

                } else {
                    item.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    item.setSelected(false);
                    item.setTextColor(unselectedColor);
                }
                item.setVisibility(View.VISIBLE);
                item.setGravity(Gravity.CENTER);
                itemList.add(item);

                RelativeLayout bottomLL = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams bounParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, bottomBarHeight);
                bounParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLL.setLayoutParams(bounParam);
                
                // The margin is set on the params object the holder already uses, so it still
                // takes effect at layout.
                bounParam.bottomMargin = itemPaddingBottom;
                RelativeLayout.LayoutParams bottomLineLayoutParams = new RelativeLayout.LayoutParams(
                        bottomBarWidth, bottomBarHeight);
                bottomLineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ImageView split = new ImageView(getContext());
                split.setLayoutParams(bottomLineLayoutParams);
                split.setBackgroundColor(selectBottomBarColor);
                split.setId(8888);
                split.setContentDescription(getResources().getString(R.string.contentdes_newszixun_splitimg));
                // Only the selected tab shows its underline. The others stay INVISIBLE, so they
                // keep their space.
                if(i == position)
                    split.setVisibility(View.VISIBLE);
                else
                    split.setVisibility(View.INVISIBLE);
                bottomLL.addView(split);
                //底部线条

                f_relativeLayout.addView(bottomLL);
                
                //加入线条
                if(!isPageNaviTitle && i != len - 1) {
                    RelativeLayout.LayoutParams splitv =  new RelativeLayout.LayoutParams(
                            1, buttonSplitHeight);
                    splitv.addRule(RelativeLayout.CENTER_VERTICAL);
                    splitv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    ImageView v = new ImageView(getContext());
                    v.setLayoutParams(splitv);
                    v.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.navi_divider));
                    v.setId(i + 8889);
                    f_relativeLayout.addView(v);
                }
                RelativeLayout.LayoutParams firstLayoutParams;
                // The last tab stretches to fill the width left by integer division.
                if(i==(len-1)) {
                    firstLayoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                else {
                    firstLayoutParams = new RelativeLayout.LayoutParams(itemWidth,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                
                //增加红点显示，并且根据是否有新消息来显示红点
                RelativeLayout s_relativeLayout = new RelativeLayout(context);
                s_relativeLayout.setGravity(Gravity.CENTER);
                s_relativeLayout.setLayoutParams(firstLayoutParams);
                RelativeLayout.LayoutParams commonParams;
                // With news, the text wraps its content so the red point sits just right of it.
                // Without news, the text fills the tab width.
                if(hasNews(i)) {
                    commonParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT); 
                    item.setPadding(navibarPadding, 5, navibarPadding, 5);
                } else {
                    commonParams = new RelativeLayout.LayoutParams(itemWidth,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    item.setPadding(navibarPadding, 0, navibarPadding, 0);
                }
                s_relativeLayout.addView(item, commonParams);
                
                int length = 12;
                // Tab的红点
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(length, length);
                // The 12 px red point is pinned to the top-right corner of this tab's text.
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, item.getId());
                layoutParams.addRule(RelativeLayout.RIGHT_OF, item.getId());
                ImageView redPoint = new ImageView(getContext());
                redPoint.setLayoutParams(layoutParams);
                redPoint.setBackgroundResource(R.drawable.analysis_redpoint);
                redPoint.setId(9999);
                s_relativeLayout.addView(redPoint,layoutParams);
                updateRedPoint(redPoint,i);
                
                f_relativeLayout.addView(s_relativeLayout);
                addView(
                        f_relativeLayout,
                        (i == (len - 1)) ? new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT) : new RelativeLayout.LayoutParams(
                                itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        } 
        invalidate();
    }
    
    /**
     * 根据是否有新消息更新红色提示点
     * @param redPoint
     * @param position
     */
    private void updateRedPoint(ImageView redPoint, int position) {
        // Without red-point support the point is GONE. With support but no news it is INVISIBLE,
        // so the layout does not change when it appears.
        if(!hasRedPoint) {
            redPoint.setVisibility(View.GONE);
        } else {
            if(hasNews(position)) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    private void handleRedPointClick(View v) {
        int position = -1;
        int childCount = getChildCount();
        if(itemList != null) {
            // position is the clicked view's index among tab texts, or -1 for any other view.
            position = itemList.indexOf(v);
        }
        // Outer child index equals tab position, and the bounds check guards the getChildAt call.
        if(position != -1 && position < childCount && tabNewsCallback!=null) {
            View child = getChildAt(position);
            if(child!=null) {
                View redPoint = child.findViewById(9999);
                if(redPoint.getVisibility() == View.VISIBLE) {
                    if(tabNewsCallback.needClearTabNews()){
                        tabNewsCallback.onHideRedPoint(position);
                        redPoint.setVisibility(View.INVISIBLE);
                        clearTabNews(position);
                    }
                }
            }
        }
    }
    
    private boolean hasNews(int position) {
        // With no callback registered, no tab ever reports news.
        return tabNewsCallback != null ? tabNewsCallback.isTabExistsNews(position):false;
    }
    
    private void clearTabNews(int position) {
        if(hasRedPoint) {
            // PushTracker keys are 1-based here: position 0 clears "tab1".
            PushTracker.getInstance().clearTabNews("tab" + (position+1));
        }
    }
    
    public interface TabNewsCallback {
        boolean isTabExistsNews(int position);
        boolean needClearTabNews();
        void onHideRedPoint(int index);
    }
    
    public void addTabExitsNewsCallBack(TabNewsCallback tabNewsCallback){
        this.tabNewsCallback = tabNewsCallback;
    }
    
    /**
     * After removal, no tab shows news and clicks clear nothing.
     */
    public void removeTabExitsNewsCallBack(){
        this.tabNewsCallback = null;
    }

}
