/*
 * Provides a vertical K-line toolbar where the user picks a chart period (day, week, month or one
 * of several minute periods) and a technical indicator, and forwards each choice to a
 * PeriodTechListener. Inflation wires the buttons through initViews, and setValue supplies the
 * indicator IDs and the current period. Taps arrive in onClick, which either switches the period
 * directly or opens a bottom popup from showDetailPopup; that popup's KlineToolBarPopView calls
 * back into onSelectedIndexChange. The periodSelected flag and the paired
 * periodDataIds/periodNames arrays are shared by every period path, and initPeriod must choose the
 * arrays before they are indexed. Page lifecycle callbacks and window attachment decide when the
 * guide popup may appear, and its show count and the setting red tip count are kept in SpUtils
 * preferences.
 */
package com.evtanix.android.view;

import android.view.View.OnClickListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.CurveSurfaceView;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.List;

import unnamed.ActionRequest;
import unnamed.CbasJumpPageModel;
import unnamed.CurveAxisUtil;
import unnamed.EventBus;
import unnamed.PageMenuItem;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.SpUtils;
import unnamed.StatHelper;
import unnamed.StockCodeUtils;

/**
 * Acts as a page component, a selection listener for its own popup list, and the click listener
 * for every button it wires.
 */
public class KlineVerticalToolBar extends LinearLayout implements PageComponent ,EventBus.Event
, OnClickListener,KlineToolBarPopView.StateChangeListener {

	
	/**
	 * Number of setting taps after which the red tip stays hidden; updateSettingTip and
	 * onSettingTipClicked compare the stored count with it.
	 */
	public final static int FEEDBACK_TIMES  =3;
	/**
	 * Type code 1 tells the listener, showDetailPopup and onSelectedIndexChange that a period
	 * changed.
	 */
	public static  final int PEROID =1;
	/**
	 * Type code 2 marks an indicator change in the same calls that take PEROID.
	 */
	public static  final int TECHLIST =2;
	/**
	 * Parallel to defaultPeriodNames: entry i is the data ID for name i, so "60分" maps to 4 and
	 * "1分" to 0.
	 */
	public static final int [] PERIOD_NAME_DEFAULT_DATAID = { 4, 3, 2, 1,0 };//60对应dateid为4
	/**
	 * Adds 4小时→11 and 2小时→10 ahead of the default five, parallel to expandedPeriodNames.
	 */
	public static final int [] PERIOD_NAME_EXPAND_DATAID  = { 11,10,4, 3, 2, 1,0 };//60对应dateid为4
	protected static final String[] defaultPeriodNames  = new String[]{"60分","30分","15分","5分","1分"};
	protected static final String[] expandedPeriodNames = new String[]{"4小时","2小时","60分","30分","15分","5分","1分"};

	/**
	 * Static, so once any instance shows the guide, no instance shows it again while the process
	 * lives.
	 */
	private static boolean guideShown = false;
	private static boolean settingGuideShown = false;
	
	/**
	 * Active period table; positions found in periodDataIds are used to index periodNames, so
	 * initPeriod always swaps the two arrays together.
	 */
	protected int [] periodDataIds= PERIOD_NAME_EXPAND_DATAID;
	protected String []periodNames =expandedPeriodNames;
	/**
	 * techNames, techDisplayNames and techIds are filled together by setValue and are parallel by
	 * index.
	 */
	protected String []techNames= null;
	protected String []techDisplayNames= null;
	protected int []techIds = null;
	
	/**
	 * Maps an indicator ID to its display label; it is created in initViews, filled by setValue,
	 * and read when the indicator label is refreshed.
	 */
	private HashMap<Integer, String> techIdToName = null;
	private GuideDismissTask guideDismissTask;
	private TextView dayPeriodText;
	private TextView weekPeriodText;
	private TextView monthPeriodText;
	private TextView minutePeriodText;
	private TextView techText;
	private ImageView periodArrowImage;
	private ImageView techArrowImage;
	private LinearLayout popupLayout;
	private LinearLayout minutePeriodLayout;
	private RelativeLayout techLayout;
	private RelativeLayout setLayout;
	private RedTipTextView settingTipText;
	private PopupWindow detailPopup;
	private PopupWindow settingPopup;
	private PopupWindow guidePopup;
	private Dialog detailDialog;
	private EQBasicStockInfo stockInfo = null;
	private EventBus.Listener guideCallback;
	private boolean attachedToWindow = false;
	/**
	 * Starts true and stays true until onForeground; the guide is refused while it is set.
	 */
	private boolean inBackground = true;
	/**
	 * Becomes true once a minute period's label has been written. While it is true,
	 * notifyPeriodChanged reports nothing and updatePeriodButtons keeps the label. Day, week and
	 * month taps, setValue with 5–9, and onBackground clear it.
	 */
	private boolean periodSelected= false;
	private boolean techGuideShown = false;
	/**
	 * Lets handleEneGuidePopupwindow run at most once after the guide closes, whether it was
	 * tapped or timed out.
	 */
	private boolean guideEnabled = true;
	private PeroidTechL2ButtonList.PeriodTechListener periodTechListener;

	public KlineVerticalToolBar(Context context) {
		super(context);
	}
	
	public KlineVerticalToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public KlineVerticalToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		initViews();
	}
	
	private void initViews(){
		dayPeriodText = (TextView)findViewById(R.id.dayperiodtv);
		dayPeriodText.setOnClickListener(this);
		weekPeriodText = (TextView)findViewById(R.id.weekperiodtv);
		weekPeriodText.setOnClickListener(this);
		monthPeriodText = (TextView)findViewById(R.id.monthperiodtv);
		monthPeriodText.setOnClickListener(this);
		minutePeriodText = (TextView)findViewById(R.id.minuteperiodtv);
		techText	= (TextView)findViewById(R.id.techtv);
		minutePeriodLayout = (LinearLayout)findViewById(R.id.minuteperiodlayout);
		minutePeriodLayout.setOnClickListener(this);
		minutePeriodLayout.setContentDescription(getContext().getString(R.string.minute_list));
		techLayout  = (RelativeLayout)findViewById(R.id.techlayout);
		techLayout.setOnClickListener(this);
		techLayout.setContentDescription(getContext().getString(R.string.tech_list));
		setLayout = (RelativeLayout)findViewById(R.id.setlayout);
		settingTipText = (RedTipTextView)findViewById(R.id.settv);
		setLayout.setOnClickListener(this);

		techIdToName = new HashMap<Integer, String>();
		
		periodArrowImage = (ImageView) findViewById(R.id.periodimg);
		techArrowImage = (ImageView) findViewById(R.id.techimg);
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
		periodArrowImage.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.kline_toolbar_set_arrow));
		techArrowImage.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.kline_toolbar_set_arrow));
	}
	
	
	@Override
	public void onClick(View v) {
		// Day, week and month use fixed data IDs 5, 6 and 7. Clearing periodSelected first lets
		// the change be reported and lets a later minute choice rewrite the label.
		if (v == dayPeriodText) {
			periodSelected = false;
			notifyPeriodChanged(5);// 日
			updatePeriodButtons( 5);
		} else if (v == weekPeriodText) {
			periodSelected = false;
			notifyPeriodChanged(6);// 周
			updatePeriodButtons( 6);
		} else if (v == monthPeriodText) {
			periodSelected = false;
			notifyPeriodChanged(7);// 月
			updatePeriodButtons( 7);
		}else if(v == minutePeriodLayout) {
			// The first table entry (4 by default, 11 when expanded) is reported only if no minute
			// period is active yet. The popup then opens in either case.
			notifyPeriodChanged(periodDataIds[0]);
			updatePeriodButtons( periodDataIds[0]);
			dismissPopUpWindow(detailPopup);
			showDetailPopup(PEROID,periodNames);
		}else if(v == techLayout) {
	          dismissPopUpWindow(detailPopup);
			  showDetailPopup(TECHLIST,techNames);
		 }else if(v == setLayout) {
		     // An open setting popup is closed before the tap is counted and the setting page is
		     // requested.
		     if(settingPopup != null && settingPopup.isShowing()){
		    	dismissPopUpWindow(settingPopup);
			 }
			 onSettingTipClicked();
			 requestKlineSetting();
		 }else if(v == popupLayout) {
		     dismissPopUpWindow(settingPopup);
		 }
		 
	}
	
	private void notifyPeriodChanged(int period) {
		// A listener is required; while a minute period is already active, nothing is reported and
		// no statistic is sent.
		if (periodTechListener != null&&!periodSelected){
			periodTechListener.onPeroidOrTechChanage(PEROID, period);
			// 发送统计
			StatHelper.sendStockEvent(PEROID, StatHelper.getPeriodName(period),
					getStockInfo()); 
		}
	}
	
	private void requestKlineSetting(){
		 // Records a statistics event with a jump model and then asks the middleware to open the
		 // action with the same ID, 1724.
		 CbasJumpPageModel model = new CbasJumpPageModel(String.valueOf(1724));
		 StatHelper.recordStockEvent(PEROID,"setkxian", true, null,getStockInfo(), model);
		 MiddlewareProxy.executorAction(new ActionRequest(1, 1724, false));
	}
	
	public void setValue(int techId ,int perioid ,List<Integer> list,List<PageMenuItem> periods) {
		// A null or empty list keeps the previous indicator arrays and map. Labels are built
		// twice, plain and display form. A duplicate ID keeps the later label in the map.
		if (list != null && !list.isEmpty()) {
			int techSize = list.size();
			techNames = new String[techSize];
			techIds   = new int[techSize];
			techNames  = CurveAxisUtil.buildLabels(list, false);
			techDisplayNames = CurveAxisUtil.buildLabels(list, true);
			for (int i = 0; i < techSize; i++) {
				techIds[i]    = list.get(i).intValue();
				techIdToName.put(techIds[i], techDisplayNames[i]);
			}
		}
		// Periods 5 to 9 reset the minute state; for example, 6 clears periodSelected and
		// highlights the week button.
		if (perioid>4 && perioid<10) {//日周月
			periodSelected  = false;
		}
		updatePeriodButtons( perioid);
		// If the ID has no label (null or empty), index 0 is chosen through onSelectedIndexChange;
		// because 0 differs from -1, the listener is notified of the first indicator.
		String techName = techIdToName.get(techId);
		if (!"".equals(techName)&&techName!= null) {
			techText.setText(techName);
		}else{
			onSelectedIndexChange(TECHLIST, 0, -1);
		}
	}
	
	/**
	 * Highlights exactly one of the day, week, month or minute controls for a data ID and updates
	 * the minute label and arrow.
	 */
	private void updatePeriodButtons( int kxd) {
		switch (kxd) {
		case 5:// 日
			minutePeriodText.setText("分钟");
			periodArrowImage.setBackgroundResource(R.drawable.kline_toolbar_up);
			dayPeriodText.setSelected(true);
			weekPeriodText.setSelected(false);
			monthPeriodText.setSelected(false);
			minutePeriodLayout.setSelected(false);
			break;
			
		case 6:// 周
			minutePeriodText.setText("分钟");
			periodArrowImage.setBackgroundResource(R.drawable.kline_toolbar_up);
			dayPeriodText.setSelected(false);
			weekPeriodText.setSelected(true);
			monthPeriodText.setSelected(false);
			minutePeriodLayout.setSelected(false);
			break;
		case 7:// 月
			minutePeriodText.setText("分钟");
			periodArrowImage.setBackgroundResource(R.drawable.kline_toolbar_up);
			dayPeriodText.setSelected(false);
			weekPeriodText.setSelected(false);
			monthPeriodText.setSelected(true);
			minutePeriodLayout.setSelected(false);
			break;
			
		case 4:// 60分
		case 3:// 30分
		case 2:// 15分
		case 1:// 5分
		case 0:// 1分
		case 11:// 4小时
		case 10:// 2小时
			// Only the first minute period after a reset rewrites the label. For example, ID 3
			// with the default table gives index 1 and the label "30分".
			if (!periodSelected) {
				 minutePeriodText.setText(periodNames[findPeriodIndex(kxd)]);
				 periodArrowImage.setBackgroundResource(R.drawable.kline_toolbar_black_up);
				 periodSelected = true;
			}
			
			dayPeriodText.setSelected(false);
			weekPeriodText.setSelected(false);
			monthPeriodText.setSelected(false);
			
			minutePeriodLayout.setSelected(true);
			break;
		// An unknown ID highlights the minute area but leaves its label and arrow unchanged.
		default:
			dayPeriodText.setSelected(false);
			weekPeriodText.setSelected(false);
			monthPeriodText.setSelected(false);
			minutePeriodLayout.setSelected(true);
			break;
		}
	}

    /**
     * Linear search; a negative ID or an ID not in the table gives 0, so the first name is shown.
     */
    private int findPeriodIndex(int periodDataId) {
        if (periodDataId < 0) {
            return 0;
        }

        for (int i = 0; i < periodDataIds.length; i++) {
            if (periodDataIds[i] == periodDataId) {
                return i;
            }
        }

        return 0;
    }

	/**
	 * Empty here; it is public and non-final, so a subclass can supply the big-screen follow-up
	 * that the guide paths call.
	 */
	public void handleEneGuidePopupwindow(){};

	/**
	 * A market of type G gets the seven expanded periods; any other market, or a null info, gets
	 * the default five.
	 */
	public void initPeriod(EQBasicStockInfo info){
		if(info !=null&&StockCodeUtils.isInTypeG(info.market)){
			periodDataIds= PERIOD_NAME_EXPAND_DATAID;
			periodNames = expandedPeriodNames;
		}else{
			periodDataIds= PERIOD_NAME_DEFAULT_DATAID;
			periodNames = defaultPeriodNames;
		}
	}
	
	/**
	 * 初始化并显示指导popwindow
	 */
	@SuppressLint("NewApi")
	public void initAndShowGuidePopWindow() {
		// The stock is checked only when the listener is a CurveSurfaceView; for an unsupported
		// market the guide is skipped and only the big-screen hook runs.
		if(periodTechListener!=null&&periodTechListener instanceof CurveSurfaceView){
			EQBasicStockInfo info=((CurveSurfaceView) periodTechListener).getStockInfo();
			if(!isStockSupported(info)){
				showGuideIfBigScreen();
				return;
			}
		}

		if (guideShown || !attachedToWindow || inBackground) {
			return;
		}
		
		// guideShown is set before the count check, so the guide is not retried even when the
		// stored count is used up.
		guideShown = true;
		// Persisted show count; the guide appears only while it is below 2 and on a big screen, so
		// at most twice across launches.
		int  IndicatorCount = SpUtils.getInt(
				"_sp_addtechguid_tip", "kline_cje_setting_yindao_tip",
				0);
		if (IndicatorCount < 2 && HexinUtils.isBigScreen()) {

			if (guidePopup != null) {
				
				if (guidePopup.isShowing()) {
					return;
				}
			}
			IndicatorCount++;
			guidePopup = new PopupWindow(getContext());
				// -1 equals MATCH_PARENT, so the guide covers the whole window.
				guidePopup.setHeight(-1);
				guidePopup.setWidth(-1);
			guidePopup.setFocusable(true);
			guidePopup.setOutsideTouchable(true);
			// A non-null background lets touches outside the popup and the back key dismiss it.
			guidePopup.setBackgroundDrawable(new BitmapDrawable());
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			relativeLayout.setBackgroundResource(R.drawable.ggqq_yindao_bg);
			relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			ImageView imageview = new ImageView(getContext());
			int[] marginTop = getGuidePopWindowStartOffsetY();
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, marginTop[0]);
			
			// Below API 14 the image is placed with a top margin; otherwise it is translated with
			// setY.
			if (Build.VERSION.SDK_INT < 14) {
				layoutParams.topMargin = marginTop[1];
			} else {
				imageview.setY(marginTop[1]);
			}
			imageview.setBackgroundResource(R.drawable.kline_cje_guide_double);
			relativeLayout.addView(imageview, layoutParams);
			
			
			relativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissPopUpWindow(guidePopup);
					if(guideEnabled&&(HexinUtils.isBigScreen())){//支持大屏
					    handleEneGuidePopupwindow();
					    guideEnabled = false;
					}

				}
			});

			// Any dismissal cancels the pending auto-dismiss and notifies the callback registered
			// through showGuide.
			guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					removeCallbacks(guideDismissTask);
					if (guideCallback != null) {
						guideCallback.onEvent(KlineVerticalToolBar.this);
					}
				}
			});
			guidePopup.setContentView(relativeLayout);
			
			guidePopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, getResources()
					.getDimensionPixelSize(R.dimen.stock_bottom_height));
			
			SpUtils.putInt(
					"_sp_addtechguid_tip",
					"kline_cje_setting_yindao_tip",
					IndicatorCount);
			// Auto-dismisses after 4000 ms using the same follow-up as a tap.
			guideDismissTask = new GuideDismissTask();
			postDelayed(guideDismissTask, 4000);
		} else {
			showGuideIfBigScreen();
		}

	}

	/**
	 * Returns {image height, image top}. designY is the longest window edge minus the status bar,
	 * the title bar, 55 dp of controls and the bottom gap. For example, 1920−72−144−165 = 1539
	 * gives height (int)(1539×0.18) = 277, so top = 72+144+984−(int)(277×marginTopWeight).
	 */
	private int[] getGuidePopWindowStartOffsetY() {
		int[] start = new int[] { 0, 0 };

		int statusBarHeight = HexinUtils.getStatusBarHeight();
		int titlebarHeight = getResources()
				.getDimensionPixelSize(R.dimen.titlebar_height);
		// The scaled height is truncated after multiplying, so 2.75 gives 151.
		int ctrlHeight = (int) (HexinUtils.getDensity() * 55);
		int maxEdge = HexinUtils.getWindowHeight() > HexinUtils
				.getWindowWidth() ? HexinUtils.getWindowHeight() : HexinUtils
				.getWindowWidth();

		int designY = maxEdge - statusBarHeight - titlebarHeight - ctrlHeight;

		View rootView = getRootView();
		// 此处求底部空白部分高度（虚拟键高度）
		if (rootView != null) {
			int bottomHeight = getViewBottomGap(rootView);
			designY -= bottomHeight;
		}
		// Both weights are parsed with Float.parseFloat, so a resource text that isn't a plain
		// float throws NumberFormatException.
		float imgHeightWeight = Float.parseFloat(getContext().getResources()
				.getString(R.dimen.cje_guide_popwin_imgheight_weight));
		float marginTopWeight = Float.parseFloat(getContext().getResources()
				.getString(R.dimen.cje_guide_popwin_margintop_weight));

		int height = (int) (designY * 0.18);

		start[0] = (int) (imgHeightWeight * height);
		start[1] = statusBarHeight + titlebarHeight + (int) (designY * 0.64)
				- (int) (height * marginTopWeight);

		return start;
	}

	/**
	 * Window height minus the root view's longer side; for example, 1920 − 1794 = 126 px.
	 */
	private int getViewBottomGap(View view) {
		int maxEdge = 0;

		maxEdge = HexinUtils.getWindowHeight();

		int bottomHeight = maxEdge
				- (view.getHeight() > view.getWidth() ? view.getHeight() : view
						.getWidth());

		return bottomHeight;
	}
	
	
	/**
	 * The callback stays stored until onBackground clears it and fires when the guide popup is
	 * dismissed.
	 */
	public void showGuide(EventBus.Listener guideCb){
		guideCallback = guideCb;
		showGuideIfBigScreen();
	}
	
	/**
	 * Each call builds a new popup, and the caller dismisses the old one. The arrow flips down
	 * while it is open and flips back up in the dismiss listener.
	 */
	private void showDetailPopup(final int type,String []names) {
		
		if(type == PEROID) {
			periodArrowImage.setBackgroundResource(R.drawable.kline_toolbar_black_down);
		} else if(type == TECHLIST) {
			techArrowImage.setBackgroundResource(R.drawable.kline_toolbar_down);
		}
		LayoutInflater flater = LayoutInflater.from(getContext()); 
		View view = flater.inflate(R.layout.view_kline_v_toolbar_detail,null);
		
		view.setBackgroundColor(getResources().getColor(R.color.bg_color_182125));
		final KlineToolBarPopView toolBarItem = (KlineToolBarPopView) view.findViewById(R.id.toolbar_index);
		final HorizontalScrollView hScrollView = (HorizontalScrollView) view.findViewById(R.id.hscroll_period);
		toolBarItem.initToolBarModel(type, names);
		toolBarItem.addStateChangeListener(this);//添加选项改变监听器
		detailPopup = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		detailPopup.setFocusable(true);
		
		// Preselects the current item before showing; the scroll is posted so it runs after
		// layout.
		initItemStartPosition(type, toolBarItem,hScrollView,names);
		detailPopup.setOutsideTouchable(true);
		detailPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		detailPopup.showAtLocation(this, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				getResources().getDimensionPixelSize(R.dimen.stock_bottom_height));
		
		detailPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if(type == PEROID) {
					periodArrowImage.setBackgroundResource(R.drawable.kline_toolbar_black_up);
				} else if(type == TECHLIST) {
					techArrowImage.setBackgroundResource(R.drawable.kline_toolbar_up);
				}
			}
		});
				
	}
	
	// 点击设置的次数未达上限时显示设置小红点
	private void updateSettingTip() {
		// Runs on every onForeground, so the tip follows the stored count each time the page
		// returns.
		int IndicatorCount = SpUtils.getIntWithContext(getContext(),
				"_sp_addtechguid_tip", "kline_dk_setting_yindao_tip",
				0);
		if (IndicatorCount < FEEDBACK_TIMES) {
			settingTipText.setRedTipVisibility(0);
		} else {
			settingTipText.setRedTipVisibility(2);
		}
	}

	// 用户点击了设置，隐藏小红点并累计点击次数
	private void onSettingTipClicked() {
		// The count stops growing at FEEDBACK_TIMES; after the third tap, nothing more is written.
		int IndicatorCount = SpUtils.getIntWithContext(getContext(),
				"_sp_addtechguid_tip", "kline_dk_setting_yindao_tip",
				0);
		if (IndicatorCount < FEEDBACK_TIMES) {
			IndicatorCount++;
			settingTipText.setRedTipVisibility(2);
			SpUtils.putIntWithContext(getContext(),
					"_sp_addtechguid_tip",
					"kline_dk_setting_yindao_tip",
					IndicatorCount);
		}
	}

	
	private void dismissDetailDialog() {
		if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.dismiss();
		}
	}	
	
	/**
	 * 设置股票信息
	 */
	public void setStockInfo(EQBasicStockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}
	
	public EQBasicStockInfo getStockInfo() {
		return stockInfo;
	}
	
	/**
	 * 刷新技术指标名称
	 * @param techId
	 */
	public void setShowText(int techId){
		// An ID with no label sets the text to null and blanks the label.
		if(techText != null && techIdToName != null){
			techText.setText(techIdToName.get(techId));
		}
	}

	/**
	 * 更新K线Bar显示
	 * @param type 为1时是周期改变,为2时技术指标改变
	 * @param nowObj 新选中的下标
	 * @param aft 原选中的下标
	 */
	@Override
	public void onSelectedIndexChange(int type, int nowObj, int aft) {
		
		// Without a listener nothing changes, not even the label. A period choice leaves the popup
		// open, while an indicator choice closes it first. For example, in the expanded table
		// nowObj 1 reports ID 10 and shows "2小时".
		if(periodTechListener != null){
			if (PEROID == type) {
				if (aft != nowObj) {
					periodTechListener.onPeroidOrTechChanage(PEROID,
							periodDataIds[nowObj]);
					// 更新选中的K线周期
					minutePeriodText.setText(periodNames[nowObj]);
					// 发送统计
					StatHelper.sendStockEvent(PEROID, StatHelper.getPeriodName(periodDataIds[nowObj]),
							getStockInfo());
				}
			}else if(TECHLIST == type){
				dismissPopUpWindow(detailPopup);
				if(aft != nowObj){
					int techDataId = techIds[nowObj];
					periodTechListener.onPeroidOrTechChanage(TECHLIST,techDataId);
					//更新选中的指标
					if(techIdToName!=null){
						techText.setText(techIdToName.get(techDataId));
						StatHelper.sendStockEvent(PEROID, StatHelper.getIndicatorName(techDataId),
								getStockInfo());
					}
				}
			}
		}
		
	}	
	
	private void showGuideIfBigScreen() {
		if(HexinUtils.isBigScreen()){
			handleEneGuidePopupwindow();
		}	
	}

	/**
	 * Posted from the guide for a 4-second timeout; it closes the guide and runs the same one-time
	 * follow-up as a tap.
	 */
	class GuideDismissTask implements Runnable{

		@Override
		public void run() {
			dismissPopUpWindow(guidePopup);
		    if(guideEnabled&&(HexinUtils.isBigScreen())){//支持大屏
		        handleEneGuidePopupwindow();
		        guideEnabled = false;
		    }
			
		}
		
	}
	/**
	 * 初始化itemView的开始位置，如果选中的开始位置偏右，则滚动整个scroll,让选中的item显示在最左端
	 * 并设置选中元素
	 * @param type 周期和指标
	 * @param perioItem 周期view
	 * @param hScrollView 存放周期view的scrollView
	 * @param names 元素名称
	 */
	public void initItemStartPosition( int type,KlineToolBarPopView perioItem,
			final HorizontalScrollView hScrollView,String []names) {
		int selectedIndex = findSelectedIndex(type,names);
		View view = null;
		int childCount = perioItem.getChildCount();
		// The offset is the summed width of the text items before the selected one, so scrolling
		// by it puts the selection at the left edge.
		final int scrollOffset = measureScrollOffset(perioItem, childCount, selectedIndex);
		if (selectedIndex != 0) {
			hScrollView.post(new Runnable() {

				@Override
				public void run() {
					hScrollView.scrollTo(hScrollView.getScrollX() + scrollOffset, hScrollView.getScrollY());
					
				}
			});
		}
		// Text items and separators alternate, so item n is child 2n.
		view = perioItem.getChildAt(selectedIndex * 2);
		if (view instanceof  TextView) {
			perioItem.setShowClick(view);
		}
	}
	
	/**
	 * Each text item counts as text width plus twice the side padding plus 1, truncated; for
	 * example, 60.4 + 24 + 1 gives 85.
	 */
	private int measureScrollOffset(KlineToolBarPopView perioItem, int childCount, int selectedIndex) {
		int scrollOffset = 0;
		int itemIndex = 0;
		//跳过itemview中分隔用的非文本view，只累计文本view的宽度
		for (int i = 0; i < childCount; i++) {
			View view = perioItem.getChildAt(i);
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				if(itemIndex == selectedIndex){
					return scrollOffset;
				}
				//计算一个textview占的宽度
				Paint p = new Paint();
				p.setTextSize(textView.getTextSize());
				float textWidt = p.measureText((String) textView.getText());
				float leftRight = getResources().getDimension(R.dimen.kline_toolbar_detail_item_left);
				scrollOffset += (int)(textWidt+ 2*leftRight +1);
				itemIndex++;
			}
		}
		return scrollOffset;
	}

	/**
	 * 返回选中元素的下标，以进行定位
	 * @param type 周期和指标元素
	 * @param names 元素名称
	 * @return
	 */
	private int findSelectedIndex(int type,String []names) {
		// For periods, a label not in periodNames (such as "分钟" after a day tap) returns -1; for
		// indicators, a missing label falls back to 0.
		int selecteIndex = -1;
		String selecteName = "";
		switch (type) {
			case PEROID:
				selecteName = minutePeriodText.getText().toString();
				int length = periodNames.length;
				for (int i = 0; i < length; i++) {
					if (periodNames[i].equals(
							selecteName)) {
						selecteIndex = i;
						break;
					}
				}
				break;

			case TECHLIST:
				selecteName = techText.getText().toString();
				if(techNames != null){
					// The null check is on techNames, but the loop reads techDisplayNames;
					// setValue assigns the two together.
					int techLength = techDisplayNames.length;
					for(int i =0;i<techLength;i++){
						if (techDisplayNames[i].equals(selecteName)) {
							selecteIndex = i;
							break;
						}
					}
				}
				selecteIndex = selecteIndex==-1? 0: selecteIndex;
				break;
			default : 
		
		}
		
		return selecteIndex;
	}	
	
	/**
	 * 销毁popupwindow
	 * @param pw
	 */
	public void dismissPopUpWindow(PopupWindow pw){
		// Accepts null, and ignores a popup that is not showing.
		if(pw!=null&&pw.isShowing()){
			pw.dismiss();
		}
	}
	

	
	public void setOnPeroidTechL2ButtonListListener(PeroidTechL2ButtonList.PeriodTechListener peroidTechL2ButtonListener) {
		periodTechListener =peroidTechL2ButtonListener;
	}

	@Override
	public void onPageFinishInflate() {
		
	}

	@Override
	public void parseRuntimeParam(RuntimeParam arg0) {
		
	}

	/**
	 * Always returns 0.
	 */
	public int OnNotifyProcess(String arg0) {

		return 0;
	}

	@Override
	public void onBackground() {
		// Closes the popups and the dialog, resets the minute state so the next period update
		// rewrites the label, and drops the guide callback.
		inBackground = true;
		dismissPopUpWindow(detailPopup);
		dismissPopUpWindow(settingPopup);
		dismissDetailDialog();
		periodSelected= false;
		if(guideCallback != null){
			guideCallback = null;
		}
	}

	@Override
	public void onForeground() {
		// Refreshes the red tip and clears inBackground so the guide may show again.
		updateSettingTip();
		inBackground = false;
	}

	@Override
	public void onRemove() {
		// The dialog reference is released only when it was showing.
		if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.dismiss();
			detailDialog = null;
		}
	}

	@Override
	public void onActivity() {
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
	}

	@Override
	public void lock() {
		
	}

	@Override
	public void unlock() {
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The guide is shown only while this view is attached, since showAtLocation anchors to
		// this view's window.
		attachedToWindow = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attachedToWindow = false;
	}
	
	/**
	 * Returns false for a null info or a null market and for the five listed market codes; any
	 * other market returns true.
	 */
	private boolean isStockSupported(EQBasicStockInfo info){
		boolean supported = false;
		if(info != null){
			String market = info.market;
			if(market != null && !market.equals("88")&& !market.equals("97")&&!market.equals("217")&&
					!market.equals("41")&&!market.equals("218")){
				supported = true;
			}
		}
		
		return supported;
		
	}
	
}
