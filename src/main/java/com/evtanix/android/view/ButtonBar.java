/*
 * A tab bar built from a middleware menu node named by a styled attribute, laid out as a
 * horizontal row of RelativeLayout tabs or as a vertical list of TextView tabs. The attribute
 * constructor reads the styled values, then loadNodeData fills parallel lists (names, button ids,
 * data ids, command values, CBAS ids) that share one tab-position index. initThemeAndView, also
 * run from onForeground, picks colors and backgrounds in applyTheme before refreshTabs builds or
 * restyles the views, because the build reads those colors and tabWidth. Clicks and setButtonFocus
 * store the new index through setCurrentSelectedIndex, which keeps the previous one, and then
 * dispatchSelectionChange notifies the listener and restyles.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.AppResources;
import unnamed.ManagerRegistry;
import unnamed.MiddlewareNode;
import unnamed.NodeItem;
import unnamed.NodeList;
import unnamed.IntList;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.SelectionListener;
import unnamed.StatHelper;
import unnamed.StringList;
import unnamed.VersionControlConfig;

/**
 * Every per-tab list and view collection here is indexed by tab position, counting only the node
 * items that were kept, so index i means the same tab in all of them.
 */
public class ButtonBar extends LinearLayout implements View.OnClickListener, 
	PageComponent {
	
	/**
	 * Key looked up in the controller's string resources. The string it returns is the separator
	 * that splits a node item's name into a label and a command value.
	 */
	public static final String ID_STR_LINE_SEPARATOR = "101";
	public static final int INVALID_INDEX = -1;
	/**
	 * onClick sets this back to true, even when the already selected tab is clicked; other code
	 * can clear it through setIsUserAction.
	 */
	protected boolean userAction = true;
	
	/**
	 * onClick compares this by identity with the clicked view, to spot a click on the tab that is
	 * already selected.
	 */
	protected TextView selectedTab;
	/**
	 * Filled only on the first build, in tab order. onClick maps a clicked view to its index with
	 * indexOf, and TextView does not override equals, so the match is by identity.
	 */
	public ArrayList<TextView> tabViews;
	/**
	 * Starts at 1 and is replaced by the number of kept node items; when it is 0, refreshTabs
	 * builds nothing.
	 */
	private int count = 1;
	private StringList buttonNames;
	/**
	 * Holds the part of each item name after the separator, or an empty string when the name has
	 * no separator.
	 */
	private StringList commandValues;// 相关功能号命令
	private IntList buttonIds;
	private StringList cbasIdList;
	/**
	 * Tab data ids by position; both the index lookups and the divider view ids come from here.
	 */
	protected IntList dataIdMap;
	private ArrayList<Integer> dataIds = new ArrayList<Integer>();
	private SelectionListener selectionListener;
	private int selectedIndex;
	/**
	 * Starts at -1, so the first real change always differs from it.
	 */
	private int lastSelectedIndex = -1;
	private int selectedTextColor;
	private int unselectedTextColor;
	private int indicatorColor;
	private int indicatorWidth;
	private int indicatorHeight;
	private int linkMenuId = 0;
	private int normalTextSize;
	private int selectedTextSize;
	private int tabWidth;
	private int tabHeight;
	private int dividerBottomMargin;
	/**
	 * This default only survives with the context-only constructor; when attributes are given,
	 * applyAttributes replaces it with the attribute value or 0.
	 */
	private int dividerHeight = 55;
	private boolean verticalLayout = false;
	private boolean useDrawableNames;// 按钮背景取自节点配置的drawable名称
	private boolean paramForAll = false;//运行时参数是否给所有按钮共享
	public String tabCbasId = "";
	private ArrayList<String> drawableNames;
	/**
	 * A value of 1 makes setTabBackground lay the custom edge and middle backgrounds over the
	 * stock ones.
	 */
	private int customBgMode = 0;
	/**
	 * Here and below, -1 means the attribute was not set; setTabBackground then falls back to a
	 * themed default or to the stock drawable.
	 */
	private int leftSelectedBgRes;
	private int leftNormalBgRes;
	private int middleSelectedBgRes;
	private int middleNormalBgRes;
	private int rightSelectedBgRes;
	private int rightNormalBgRes;
	/**
	 * 0 means no override; applyTheme applies any non-zero value last, so it wins over the themed
	 * background.
	 */
	private int backgroundColor;
	private boolean fullWidthTabs;
	/**
	 * Both custom text colors follow the same rule: 0 keeps the themed color, and any other value
	 * replaces it in applyTheme.
	 */
	private int customSelectedTextColor;
    private int customUnselectedTextColor;
	
	private boolean titleStyleEnabled = false;
	public static final int BUTTONBAR_MONI_INDEX = 1;
	public static final String TIPS_TAG = "0000001";
	

    /**
     * Reads the styled attributes and then loads the node data, so when this returns the tab lists
     * are ready but no views exist yet.
     */
    public ButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }
    
    /**
     * Reads no attributes and loads no node data, so linkMenuId stays 0, count stays 1, the lists
     * stay null and the index getters return their defaults.
     */
    public ButtonBar(Context context) {
        super(context);
    }
   

    /**
     * Attribute positions are indices into the ButtonBar styleable array. linkMenuId and
     * useDrawableNames must be read before loadNodeData runs, because it uses both.
     */
    private final void applyAttributes(Context context, AttributeSet attrs) {
        if (context != null && attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
            		AppResources.Styleable.ButtonBar);
            this.linkMenuId = ta
            		.getInteger(6, 0);			
			normalTextSize = ta.getDimensionPixelSize(4, 0);	
			selectedTextSize = ta.getDimensionPixelSize(5, 0);
			titleStyleEnabled = ta.getBoolean(7, false);
			dividerBottomMargin = ta.getDimensionPixelSize(0, 0);
			indicatorWidth = (int) ta.getDimension(1, 0);
			indicatorHeight = (int) ta.getDimension(2, 0);
			dividerHeight = (int) ta.getDimension(3, 0);
			verticalLayout = ta.getBoolean(8, false);
			// Tab size comes from attributes only in vertical mode; in horizontal mode tabWidth
			// stays 0 unless fullWidthTabs makes applyTheme compute it.
			if (verticalLayout) {
				tabWidth = (int)ta.getDimension(10, 0);
				tabHeight = (int) ta.getDimension(11, 0);
			}
			useDrawableNames = ta.getBoolean(13, false);
			customBgMode = ta.getInteger(12, 0);
            paramForAll = ta.getBoolean(9, false);
            leftSelectedBgRes = ta.getResourceId(14, -1);
            leftNormalBgRes = ta.getResourceId(15, -1);
            middleSelectedBgRes = ta.getResourceId(16, -1);
            middleNormalBgRes = ta.getResourceId(17, -1);
            rightSelectedBgRes = ta.getResourceId(18, -1);
            rightNormalBgRes = ta.getResourceId(19, -1);
            backgroundColor = ta.getInt(20, 0);
            fullWidthTabs = ta.getBoolean(21, false);
            customSelectedTextColor = ta.getInt(22, 0);
            customUnselectedTextColor = ta.getInt(23, 0);
            // Every value has already been copied into a field, so the TypedArray can be released
            // here.
            ta.recycle();
        }
        // Runs even when attrs is null; with linkMenuId still 0, loadNodeData then does nothing
        // and only the node 3201 ids are read.
        loadNodeData();
        loadDataIds();
    }
    
	/**
	 * 读取3201节点下各子项的dataid
	 */
	private void loadDataIds() {
		// If node 3201 is not a NodeList, the list keeps whatever it held before, since it is
		// cleared only inside the branch.
		MiddlewareNode node = MiddlewareProxy.getNode(3201);
		if (node instanceof NodeList) {
			dataIds.clear();
			NodeList nodeList = (NodeList) node;
			int co = nodeList.getItemCount();
			for (int i = 0; i < co; i++) {
				NodeItem item = nodeList.getItem(i);
				int id = item.getDataId();
				dataIds.add(id);
			}
		}
	}
    
	/**
	 * 自己定义每个tab的布局
	 * @param tab tab的布局(可能要修改布局的话，一般只在Relativelayout下的布局才会用到
	 * @param index tab索引值
	 * @param total 总的tab数
	 * @param dataId tab的id
	 */
    public void onLayoutTab(RelativeLayout tab,int index,int total,int dataId){
    	
    }

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
    
    /**
     * Initialize the tab selection.
     * 
     * @param selectedTabId The id which is to be selected.
     */
    public void initSelectedIndex(int selectedTabId) {
        if (dataIdMap != null) {
            int index = dataIdMap.indexOf(selectedTabId);
            if (index > -1) {
                selectedIndex = index;
            }
            if(this.getLinkMenuId() == 3201) {
            }
        }
    }
    
    /**
     * 
     * 通过子菜单dataid找到当前要显示的整数索引值 <br>
     * @param selectedTabId 子菜单dataid
     * @return 如果dataid存在，返回dataid对应的索引值（>=0）；否则返回-1
     */
    public int getSelectedIndex(int selectedTabId) {
        if (dataIdMap != null) {
            int index = dataIdMap.indexOf(selectedTabId);
            if (index > -1) {
                return index;
            }
        }
        return -1;
    }
    
    /**
     * initThemeAndView:初始化主题和view. <br>
     */
    public void initThemeAndView() {
        // applyTheme must come first, because the build and restyle code read the colors,
        // indicatorColor and tabWidth it sets.
        applyTheme();
        refreshTabs();
    }
    
    /**
     * 为当前类赋值
     */
    private void loadNodeData() {
        // Lists are created only when linkMenuId is non-zero, the node is a valid NodeList and the
        // separator string is non-null; otherwise they stay null and count stays 1.
        if (linkMenuId != 0) {
            MiddlewareNode nt = MiddlewareProxy.getNode(linkMenuId);
            if (nt instanceof NodeList) {
                NodeList nodeList = (NodeList) nt;
                if (nodeList.isValid()) {
                    String separator = ManagerRegistry.getController().getStringResources()
                            .getString(ID_STR_LINE_SEPARATOR);
                    String[] item;
                    if (separator != null) {
                        // At first this is the raw item count; it is reduced further down by the
                        // number of skipped items.
                        count = nodeList.getItemCount();
                        buttonNames = new StringList(count);
                        buttonIds = new IntList(count);
                        dataIdMap = new IntList(count);
                        commandValues = new StringList(count);
                        cbasIdList = new StringList(count);
                        // Created only in drawable-name mode, so setTabBackgroundFromName can rely
                        // on it whenever useDrawableNames is true.
                        if(useDrawableNames){
                        	drawableNames = new ArrayList<String>();
                        }
                        int len;
                        int maxLen = 0;
                        int spcialId = 0;
                        for (int i = 0; i < count; i++) {
                            NodeItem nodeItem = nodeList.getItem(i);
                            String name = nodeItem.getName();
                            String value = "";
                            // A name of the form X, separator, Y gives label X and command value
                            // Y; only the first two split parts are used.
                            if (name.contains(separator)) {
                                item = HexinUtils.split(name,
                                        separator);
                                name = item[0];
                                value = item[1];
                            }
                            int dataId = nodeItem.getDataId();
                            int buttonId = nodeItem.getButtonId();
                            String cbasId = nodeItem.getCbasId();
                            String drawableName = nodeItem.getDrawableName().trim();
                            // dataid为2350的项在条件不满足时跳过，并计入跳过的数量
                        	if (dataId == 2350 && !VersionControlConfig.isJinguiSuohangQingOn()) {
									spcialId++;
									continue;
							}
                            // drawableNames gets an entry for every kept item, after the skip
                            // check, so its indices follow tab positions.
                            if(drawableNames != null){
                            	drawableNames.add(drawableName);
                            }
                            buttonNames.add(name);
                            buttonIds.add(buttonId);
                            dataIdMap.add(dataId);
                            commandValues.add(value);
                            cbasIdList.add(cbasId);
                            // Only kept names count toward the longest length, measured in chars,
                            // which sets the padding width.
                            len = name.length();
                            maxLen = Math.max(maxLen, len);
                        }
                        
                        // After this, count equals the size of every list. For example, 5 items
                        // with one skipped give 4.
                        count = count - spcialId;
                        // Runs after count is reduced, because its loop walks count entries of
                        // buttonNames.
                        padButtonNames(maxLen);
                        selectedIndex = nodeList.getDefaultIndex();
                    }
                }
            }
        }
    }
    
    /**
     * padButtonNames:自动创建空格. <br>
     * 
     * @param longestLength 最长标签名的长度
     * 
     */
    private void padButtonNames(int longestLength) {
        if (buttonNames == null || buttonNames.isEmpty()
                || longestLength <= 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; i++) {
            String name = buttonNames.get(i);
            int nameLen = name.length();
            int padd = longestLength - nameLen;
            if (padd > 0) {
                int maxIndex = padd / 2;
                for (int j = 0; j < maxIndex; j++) {
                    sb.append(' ');
                }
                sb.append(name);
                for (int j = 0; j < maxIndex; j++) {
                    sb.append(' ');
                }

                if (padd % 2 != 0) {
                    sb.append(' ');
                }
                
				buttonNames.set(i, sb.toString());
				// The buffer is reused, so it must be emptied or the next label would be appended
				// to this one.
				sb.setLength(0);
            }
        }
    }
    
    /**
     * Returns selection change listener.
     * 
     * @return The listener.
     */
    public SelectionListener getSelectedChangeListener() {
        return selectionListener;
    }
    
    /**
     * Sets selection change listener.
     * 
     * @param listener The listener.
     */
    public void setSelectedChangeListener(SelectionListener listener) {
        selectionListener = listener;
    }
    

    /**
     * Returns linked menu id.
     * 
     * @return The id.
     */
    public int getLinkMenuId() {
        return linkMenuId;
    }
    
    /**
     * Gets the name of the specified button.
     * 
     * @param index Button index.
     * @return The name.
     */
    public String getButtonName(int index) {
        // Returns an empty string for an out-of-range index or when no node data was loaded.
        String name = "";
        if (index >= 0 && index < getCount()) {
            if (buttonNames != null) {
                name = buttonNames.get(index);
            }
        }
        return name;
    }
    
    /**
     * Gets the CBAS id of a button.
     * 
     * @param index The button index.
     * @return The CBAS id of the button.
     */
    public String getButtonCBASId(int index) {
        // Uses the same bounds rule as getButtonName; the result is also the tag each tab view
        // carries.
        String cbasId = "";
        if (index >= 0 && index < getCount()) {
            if (cbasIdList != null) {
                cbasId = cbasIdList.get(index);
            }
        }
        return cbasId;
    }
    
    /**
     * Gets data id of the specified button.
     * 
     * @param index Button index.
     * @return The data id.
     */
    public int getDataId(int index) {
        // Returns 0 for an out-of-range index or when no data was loaded, and fireSelectedChange
        // passes that 0 on as the data id.
        int id = 0;
        if (index >= 0 && index < getCount()) {
            if (dataIdMap != null) {
                id = dataIdMap.get(index);
            }
        }
        return id;
    }
    
    /**
     * Gets button id of the specified button.
     * 
     * @param index Button index.
     * @return The button id.
     */
    public int getButtonId(int index) {
        int id = 0;
        if (index >= 0 && index < getCount()) {
            if (buttonIds != null) {
                id = buttonIds.get(index);
            }
        }
        return id;
    }
    
    /**
     * Gets the command eg. 1-0 of the button specified through index.
     * 
     * @param index The specified button index.
     * @return The command value.
     */
    public String getCommandValue(int index) {
        // Returns null, not an empty string, when the index is out of range of either the list or
        // count.
        String value = null;
        if (commandValues != null && index < commandValues.size()) {
            if (index >= 0 && index < getCount()) {
                value = commandValues.get(index);
            }
        }
        return value;
    }
    
    /**
     * getIndexWithCommandValue:获取Command所在位置. <br>
     * 
     * @param cmd
     */
    public int getIndexWithCommandValue(String cmd) {
        // cmd must be non-null, since equals is called on it. The first matching position is
        // returned, or -1 when none matches.
        int index = -1;
        if (commandValues != null) {
            int count = commandValues.size();
            for (int i = 0; i < count; i++) {
                if (cmd.equals(getCommandValue(i))) {
                    return i;
                }
            }
        }
        return index;
    }
    
    /**
     * Returns the index of the selected button.
     * 
     * @return The button index.
     */
    public int getCurrentSelectedIndex() {
        return selectedIndex;
    }
    
    /**
     * 设置当前显示的tid
     */
    public void setCurrentSelectedIndex(int index) {
        lastSelectedIndex = selectedIndex;
        selectedIndex = index;
    }
    
    /**
     * dispatchSelectionChange:用于点击. <br>
     */
    private void dispatchSelectionChange() {
        // When the index is unchanged, neither listeners nor restyling run.
        if (lastSelectedIndex != selectedIndex) {
            fireSelectedChange(lastSelectedIndex, selectedIndex);
            refreshTabs();
        }
    }
    /**
     * Returns a count of buttons.
     * 
     * @return The count.
     */
    public int getCount() {
        return count;
    }

    public IntList getDataIdList() {
        return dataIdMap;
    }

    /**
     * Choices are layered: a base palette from titleStyleEnabled, then a VIP-dependent background
     * for three menu ids, then attribute overrides last, so explicit attribute values always win.
     */
    private void applyTheme() {
        Context c = getContext();
        if (titleStyleEnabled) {
            setBackgroundResource(ThemeManager.getDrawableRes(c,
                    R.drawable.titlebar_normal_bg_img));
            indicatorColor = ThemeManager.getColor(c,
                    R.color.lingzhanggu_select_textcolor);

            if (verticalLayout) {
                selectedTextColor = ThemeManager.getColor(getContext(),
                        R.color.stock_price_prewarning_color);
                unselectedTextColor = ThemeManager.getColor(getContext(),
                        R.color.stock_price_prewarning_unselected_color);
            } else {
                selectedTextColor = ThemeManager.getColor(c,
                        R.color.lingzhanggu_select_textcolor);
                unselectedTextColor = ThemeManager.getColor(c,
                        R.color.weituo_pagenavi_unselect_textcolor);
            }

        } else {
            setBackgroundResource(ThemeManager.getDrawableRes(c,
                    R.drawable.dragable_list_title_bg));
            indicatorColor = ThemeManager.getColor(c, R.color.bg_ffc600);
            selectedTextColor = ThemeManager.getColor(c, R.color.new_red);
            unselectedTextColor = ThemeManager.getColor(c,
                    R.color.text_dark_color);
        }

		// For these menu ids this replaces whatever background was chosen above.
		if (linkMenuId == 3114 || linkMenuId == 3115 || linkMenuId == 3125) {
			if (HexinUtils.isUserVIP()) {
				setBackgroundResource(ThemeManager.getDrawableRes(c,
						R.drawable.titlebar_vip_bg_img));
			}else {
				setBackgroundResource(ThemeManager.getDrawableRes(c,
						R.drawable.titlebar_normal_bg_img));
			}
			
		}
		
		if (customSelectedTextColor != 0) {
			selectedTextColor = customSelectedTextColor;
		}
		if (customUnselectedTextColor != 0) {
            unselectedTextColor = customUnselectedTextColor;
        }
		if (backgroundColor != 0) {
			setBackgroundColor(backgroundColor);
		}
		if (fullWidthTabs && this.count != 0) {
			// Tabs share the window width minus a 10dp margin on each side. For example, a 1080px
			// window with 10dp = 30px and 4 tabs gives (1080 - 60) / 4 = 255px per tab. This is
			// integer division by count, so it is skipped when count is 0.
			tabWidth = (HexinUtils.getWindowWidth() - getResources()
					.getDimensionPixelSize(R.dimen.dimen_10dp) * 2)
					/ this.count;
		}
    }
    
    /**
     * 
     * buildRelativeTabs:第一次的时候构建View，之后只需要改变背景颜色和文字颜色. <br>
     * 
     */
    private void buildRelativeTabs() {
        int count = getChildCount();

        int selectedIdx = getCurrentSelectedIndex();
        boolean firstTime = true;
        for (int i = 0; i < count; i++) {
            View relativeLayout = getChildAt(i);
            if (relativeLayout instanceof RelativeLayout) {
                firstTime = false;
                RelativeLayout rl = ((RelativeLayout) relativeLayout);
                int tmpCount = rl.getChildCount();
                for (int j = 0; j < tmpCount; j++) {
                    if (rl.getChildAt(j) instanceof TextView) {
                        TextView tmpTV = (TextView) rl.getChildAt(j);
                        if(useDrawableNames){
                        	setTabBackgroundFromName(i,tmpTV);
                        }
                        // TextViews tagged TIPS_TAG keep their own look; tab labels are tagged
                        // with their CBAS id instead, so they are always restyled.
                        if(tmpTV.getTag() instanceof String && TextUtils.equals(TIPS_TAG, (String)tmpTV.getTag() ) ){
                		
                		}else{
							if (i == selectedIdx) {
								tmpTV.setSelected(true);
								tmpTV.setTextColor(selectedTextColor);
								tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										selectedTextSize);
								View indicator = relativeLayout
										.findViewById(8888);
								indicator.setVisibility(View.VISIBLE);
							} else {
								tmpTV.setSelected(false);
								tmpTV.setTextColor(unselectedTextColor);
								tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										normalTextSize);
								View indicator = relativeLayout
										.findViewById(8888);
								indicator.setVisibility(View.INVISIBLE);
							}
                            // A divider exists only on tabs other than the last and only without
                            // title style, the same rule the build path uses, so the lookup
                            // matches a view that was created.
                            if (!titleStyleEnabled && i != this.count -1) {
                            	ImageView divider = (ImageView)relativeLayout.findViewById(getDataId(i));
                            	divider.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.navi_divider));
                            }
                     	}
                    }
                }
            }
        }
        // Each tab is a RelativeLayout holding a bottom strip with a centered indicator (id 8888),
        // an optional 1px divider aligned right whose id is the data id, and the label.
        if (firstTime) {
            tabViews = new ArrayList<TextView>(this.count);
            for (int i = 0; i < this.count; i++) {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                String btnName = getButtonName(i);
                String cbasId = getButtonCBASId(i);
                TextView tv = new TextView(getContext());
                tv.setTag(cbasId);
                tv.setSingleLine();
                tv.setText(btnName);
                if(useDrawableNames){
                	setTabBackgroundFromName(i,tv);
                }
                tv.setContentDescription(btnName);
                if (i == selectedIdx) {
                    selectedTab = tv;
                    selectedTab.setSelected(true);
                    // Reports the initial selection to the listener with old index -1.
                    fireSelectedChange(-1, i);
                    tv.setTextColor(selectedTextColor);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
                    // Only the initially selected tab sets tabCbasId during the build.
                    setTabCBAS(cbasId);
                } else {
                    tv.setTextColor(unselectedTextColor);
                    tv.setSelected(false);
                     
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                }

                tv.setOnClickListener(this);
                tv.setGravity(Gravity.CENTER);
                tabViews.add(tv);
                
                // 下面划线
                RelativeLayout ll = new RelativeLayout(getContext());
                RelativeLayout.LayoutParams llParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        indicatorHeight);
                llParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll.setLayoutParams(llParam);
                // The margin still takes effect, because it is set on the same params object
                // already attached to the strip.
                llParam.bottomMargin = dividerBottomMargin;
                
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                
                ImageView sliderImg = new ImageView(getContext());
                sliderImg.setLayoutParams(param);
                sliderImg.setBackgroundColor(indicatorColor);
                sliderImg.setId(8888);
                if (i == selectedIdx) {
                    sliderImg.setVisibility(View.VISIBLE);
                } else {
                    sliderImg.setVisibility(View.INVISIBLE);
                }
                
                ll.addView(sliderImg);
                relativeLayout.addView(ll);
                
                // 分割线，以dataid作为view id
                if (!titleStyleEnabled && i != this.count -1) {
                	RelativeLayout.LayoutParams dividerParam = new RelativeLayout.LayoutParams( 1,dividerHeight);
                	dividerParam.addRule(RelativeLayout.CENTER_VERTICAL);         	
                	dividerParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                	ImageView dividerImg = new ImageView(getContext());
                	dividerImg.setLayoutParams(dividerParam);
                	dividerImg.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.navi_divider));
                	
                	// Using the data id as the view id lets the restyle path find this divider
                	// again with getDataId(i).
                	dividerImg.setId(getDataId(i));
                	
                	relativeLayout.addView(dividerImg);
                }
                RelativeLayout.LayoutParams rp = null;
                // The last tab's label fills its container; the others get tabWidth.
                if( i == this.count - 1 ){
                	rp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);      
                	
                }else {
                	rp = new RelativeLayout.LayoutParams(tabWidth,
                			LayoutParams.FILL_PARENT);
                }      
                //放文字
                relativeLayout.addView(tv, rp);
                int dataId = getDataId(i);
                onLayoutTab(relativeLayout, i, this.count, dataId);

                // The container width follows the same rule: tabWidth for every tab except the
                // last, which fills the remaining space.
                rp = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.FILL_PARENT);
                if( i == this.count - 1 ){             
                	rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                			RelativeLayout.LayoutParams.FILL_PARENT);                      
                }
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                addView(relativeLayout, rp);
            }
        }
    }
    
    /**
     * 设置Tab背景
     * @param idx
     * @param tmpTV
     */
    private void setTabBackgroundFromName(int idx ,TextView tmpTV){
    	// Resolves the name as a drawable in the app package. An empty name, or a name that
    	// resolves to 0, leaves the background unchanged. Needs drawableNames to exist, which
    	// means useDrawableNames was set when the node was loaded.
    	if(!TextUtils.isEmpty(drawableNames.get(idx))){
    		Resources r = this.getContext().getResources();
    		int bgID = r.getIdentifier(drawableNames.get(idx), "drawable", this.getContext().getPackageName());
    		if(bgID != 0){
    			tmpTV.setBackgroundResource(bgID);
    		}
    	}
    }
    
	/**
	 * 
	 * buildLinearTabs:第一次的时候构建View，之后只需要改变背景颜色和文字颜色. <br>
	 * 
	 */
	private void buildLinearTabs() {
		// Builds on the first call, when there are no children, and only restyles afterwards.
		// Vertical tabs always use the normal text size, even when selected, and take tabWidth by
		// tabHeight from the attributes.
		int count = getChildCount();
		int selectedIdx = getCurrentSelectedIndex();
		if (count == 0) {
			tabViews = new ArrayList<TextView>(this.count);
			int btnCount = this.count;
			for (int i = 0; i < btnCount; i++) {
				String btnName = getButtonName(i);
				String cbasId = getButtonCBASId(i);
				TextView tv = new TextView(getContext());
				tv.setTag(cbasId);
				tv.setSingleLine();
				tv.setText(btnName);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
				if (i == selectedIdx) {
					selectedTab = tv;
					selectedTab.setSelected(true);
					fireSelectedChange(-1, i);
					tv.setTextColor(selectedTextColor);
					setTabBackground(tv, selectedIdx, btnCount, true);
				} else {
					tv.setTextColor(unselectedTextColor);
					tv.setSelected(false);
					setTabBackground(tv, i, btnCount, false);
				}
				tv.setOnClickListener(this);
				tv.setGravity(Gravity.CENTER);

				tabViews.add(tv);

				addView(tv, new LinearLayout.LayoutParams(tabWidth, tabHeight));
			}
		} else {
			//如果不是第一次创建，设置颜色和选中状态
			int tvCount = getChildCount();
			for (int i = 0; i < tvCount; i++) {
				View tmpTV = getChildAt(i);
				if (tmpTV instanceof TextView) {
					TextView tempTV = (TextView) tmpTV;
					if (i == selectedIdx) {
						tempTV.setSelected(true);
						tempTV.setTextColor(selectedTextColor);
						setTabBackground(tempTV, i, tvCount, true);
					} else {
						tempTV.setSelected(false);
						tempTV.setTextColor(unselectedTextColor);
						setTabBackground(tempTV, i, tvCount, false);
					}

				}
			}
		}

	}
    /**
     * 
     * setTabBackground:根据位置和选中状态设置按钮背景. <br>
     * 
     * @param tab
     * @param index
     * @param totalTabs
     * @param isSelected
     */
	private void setTabBackground(TextView tab, int index, int totalTabs,
			boolean isSelected) {
		if (tab == null)
			return;
		if (index == 0) {
			if (isSelected) {
				tab
						.setBackgroundResource(R.drawable.stock_warning_menu_left_selected);
			} else {
				tab
						.setBackgroundResource(R.drawable.stock_warning_menu_left_normal);
			}
		} else if (index == totalTabs - 1) {
			if (isSelected) {
				tab
						.setBackgroundResource(R.drawable.stock_warning_menu_right_selected);
			} else {
				tab
						.setBackgroundResource(R.drawable.stock_warning_menu_right_normal);
			}
		} else {
			if (isSelected) {
				tab
						.setBackgroundResource(R.drawable.stock_warning_menu_middle_selected);
			} else {
				tab
						.setBackgroundResource(R.drawable.stock_warning_menu_middle_normal);
			}
		}
		
		if(customBgMode == 1  ){
			if (index == 0) {
				if (isSelected) {
					if(leftSelectedBgRes == -1){
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_left_click));
					}else {
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), leftSelectedBgRes));
					}
				} else {
					if(leftNormalBgRes == -1){
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_left_normal));
					}else {
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), leftNormalBgRes));
					}
				}
			} else if (index == totalTabs - 1) {
				if (isSelected) {
					if(rightSelectedBgRes == -1){
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_right_click));
					}else {
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), rightSelectedBgRes));
					}
				} else {
					if(rightNormalBgRes == -1){
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.gznhg_buttonbar_right_normal));
					}else {
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), rightNormalBgRes));
					}
				}
			} else {
				if (isSelected) {
					if(middleSelectedBgRes != -1){
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), middleSelectedBgRes));
					}
				} else {
					if(middleNormalBgRes != -1){
						tab
						.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), middleNormalBgRes));
					}
				}
			}
		}
    }
    
    /**
     * refreshTabs:添加子视图. <br>
     */
    private void refreshTabs() {
        // With count 0, nothing is built. Vertical mode uses the linear build and horizontal mode
        // the relative build.
        if (count != 0) {
            if (verticalLayout) {
                buildLinearTabs();
            } else {
                buildRelativeTabs();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (isClickEnabled()) {
            if (v == selectedTab) {
				userAction = true;
				return;
            }
			if (selectedTab != null) {
				selectedTab.setSelected(false);
				selectedTab.setTextColor(ThemeManager.getColor(getContext(),
						R.color.text_dark_color));
			}
			TextView tv = (TextView) v;
			tv.setSelected(true);
			selectedTab = tv;
			setCurrentSelectedIndex(tabViews.indexOf(tv));

			updateTabCbas(v);
			dispatchSelectionChange();
			userAction = true;
		}
	}
    
    /**
     * 
     * updateTabCbas:记录或上报当前tab的cbas. <br>
     * 
     * @param v
     */
     private void updateTabCbas(View v){
         // The tag is the CBAS id set during the build. Menus 3201, 3112 and 3202 report an event
         // for the selected index; every other menu stores the id in tabCbasId.
         if (v == null || v.getTag() == null) {
             return;
         }
         String cbasId = v.getTag().toString();
         if (this.getLinkMenuId() == 3201  ||
             this.getLinkMenuId() == 3112  ||
             this.getLinkMenuId() == 3202) {
             reportCbas(true);
         } else {
             setTabCBAS(cbasId);
         }
     }
     
     private void reportCbas(boolean force){
         // The flag sent is 1 when force is true and 0 otherwise.
         StatHelper.sendStockEventFlagged(force? 1:0,
                 getButtonCBASId(selectedIndex), null, true);
     }
     
    /**
     * 
     * isClickEnabled:是否响应点击. <br>
     * 
     * @return
     */
    private boolean isClickEnabled() {
        // Always returns true, so every click is handled.
        return true;
    }
    
    /**
     * Sets focus on the specific button.
     * 
     * @param index The specified index of the button.
     */
    public void setButtonFocus(int index) {
        // Reads tabViews, so a tab build must have run first. Unlike onClick, it leaves userAction
        // and tabCbasId untouched.
        if (index >= 0 && index < tabViews.size()) {
            TextView tv = tabViews.get(index);
            if (tv != null) {
                if (selectedTab != null) {
                    selectedTab.setSelected(false);
                }
                selectedTab = tv;
                selectedTab.setSelected(true);
                setCurrentSelectedIndex(index);
                dispatchSelectionChange();
            }
        }
    }
    
    /**
     * Does nothing without a listener, and the onSelectedIndexChanged hook is skipped then too.
     * The order is index change, then the hook, then the id change; an out-of-range newIndex gives
     * data id 0.
     */
    private final void fireSelectedChange(int oldIndex, int newIndex) {
        if (selectionListener != null) {
            selectionListener.onSelectedChange(oldIndex, newIndex);
            int dataId = getDataId(newIndex);
            onSelectedIndexChanged(newIndex, dataId);
            selectionListener.onSelectedIdChange(dataId);
        }
    }
    
    /**
     * onSelectedIndexChanged:当按钮索引改变后回调. <br>
     * 
     * @param index
     * @param dataid
     */
    public void onSelectedIndexChanged(int index, int dataid) {

    }
    
    private void setTabCBAS(String cbas) {
        tabCbasId = cbas;
    }

    @Override
    public void onPageFinishInflate() {
        
    }

    /**
     * Does no processing and always returns 0.
     */
    public int OnNotifyProcess(String data) {
        return 0;
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
        // Runs every time the page returns to the foreground; after the first build this only
        // refreshes theme values and restyles the existing tabs.
        initThemeAndView();
    }

    @Override
    public void onRemove() {
    }

    @Override
    public void onActivity() {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam rParam) {
        
    }

    public boolean isParamForAll() {
        // Comes from styleable attribute 9, read in applyAttributes.
        return paramForAll;
    }
    
    public boolean isUserAction(){
		return userAction;
	}
	
	public void setIsUserAction(boolean isUserAction){
		userAction = isUserAction;
}

}
