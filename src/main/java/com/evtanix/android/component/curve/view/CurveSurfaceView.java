/*
 * Base view for a chart page. It holds a CurveGroup of chart units, binds each CurveUnit child to
 * itself and to a shared Handler, lays them out to the view's measured size, and paints them over
 * a theme background. Touches become chart actions sent through ConfigLoader.sendEvent under
 * curveId: a one-finger drag inside the top graph becomes whole scroll steps, a long press moves
 * the cursor, and a two-finger pinch steps zoomIndex through ZoomTable. Handler messages carry the
 * delayed long press, the repeating move and zoom loops, and cursor show or hide.
 * notifyCurveCtrlInitComplete sets curveId and binds the units before data is requested; the page
 * lifecycle callbacks then rebind listeners, reset units or stop the loops.
 */
package com.evtanix.android.component.curve.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ButtonBar;
import com.evtanix.android.view.KlineVerticalToolBar;
import com.evtanix.android.view.PeroidTechL2ButtonList;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.app.event.struct.EQTechStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActionEvent;
import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.AppResources;
import unnamed.ChartElement;
import unnamed.ConfigLoader;
import unnamed.CurvePageConfig;
import unnamed.CurveEventListener;
import unnamed.CurveGraph;
import unnamed.CurveGroup;
import unnamed.CurveNotifyListener;
import unnamed.CurveUnit;
import unnamed.DataRequester;
import unnamed.FenshiExpandListener;
import unnamed.FenshiUnit;
import unnamed.GoldUtils;
import unnamed.GraphModel;
import unnamed.KlineUnit;
import unnamed.Logger;
import unnamed.PageMenuItem;
import unnamed.PageComponent;
import unnamed.PeriodConfig;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.SelectionListener;
import unnamed.StatHelper;
import unnamed.TechCurveUnit;
import unnamed.TechManager;
import unnamed.TechParam;
import unnamed.ToastUtil;
import unnamed.ZoomTable;

/**
 * Abstract base for concrete chart pages; a subclass implements initView, which onFinishInflate
 * calls, and may override getDrawIds. Every unit-wide operation below walks curveRootView's
 * children and acts only on those that are CurveUnit or a subtype.
 */
public abstract class CurveSurfaceView extends View implements PageComponent, SelectionListener, PeroidTechL2ButtonList.PeriodTechListener, CurveNotifyListener, CurveUnit.NotifyDrawListener, TechCurveUnit.TechChangeListener {

	/**
	 * Child order matters: index 0 is the unit getKlineUnit and getFenshiUnit look at, index 1 is
	 * the unit hidden or shown by the weight methods, and a count of exactly three children is
	 * treated as double-tech mode.
	 */
	public CurveGroup curveRootView = new CurveGroup();

	public static final String TAG = "curveview";

	/**
	 * Read from the layout attribute in parseAttrs; a missing value (-1) throws. Used as the key
	 * for every CurvePageConfig check and for the tech map lookup in initToolBar.
	 */
	public int rid;

	private int[] everyDayPointsCount;

	private KlineVerticalToolBar klineVerticalToolBar;
	
	private ButtonBar buttonBar;
	
	private LandScapeCurvePageContainer landScapeContainer;
	
	/**
	 * Index into ZoomTable. The pinch code and the zoom loops keep it between 0 and
	 * getZoomCount()-1; setZoomIndex does not check the range.
	 */
	protected int zoomIndex;
	
	/**
	 * Window position that is rescaled by the ratio of old to new zoom value on each zoom step and
	 * then clamped by the kline unit.
	 */
	private int currentWindowPos;
	
	/**
	 * Extra step added to the move-loop events. WHAT_UPDATE_STEP raises it to at most 5, so each
	 * event's step runs from 1 to 6; endTouch resets it to 0.
	 */
	private int loopCount = 0;
	
	/**
	 * Holds the square of the scaled touch slop, so moveAction can compare it with dx*dx+dy*dy
	 * without a square root.
	 */
	private int touchSlop;
	
	/**
	 * Stays null until onForeground assigns the ConfigLoader singleton; notifyRequest,
	 * onBackground and onActivity skip their work while it is null.
	 */
	private DataRequester curveCtrl = null;
	
	protected EQBasicStockInfo stockInfo;
	
	private boolean pointerDown; //两指按下标志
	
	private boolean longPressing; //长按状态标志
	
	private boolean moved = false; //手指移动标志
	
	private boolean scrolling; //横向移动（平移）标志
	
	private float pinchDistance;//两点间距离，用于缩放前后对比判断
	
	private float scrollOffset = 0; //当前平移滚动偏移值
	
	private float lastTouchX, lastTouchY; //最后一次触屏坐标
	
	private float downX, downY; //按下点的坐标,用于在up事件中判断上下滑动
	
	private boolean cursorVisible = false; //十字光标有无可见标记
	
	private boolean lastCursorVisible = false;//上一次十字光标的可见状态
	
	/**
	 * Keeps the WHAT_MOVE_BUTTON_ANIMATION loop reposting while true; it is set from outside
	 * through setNeedLoop and cleared in onBackground or when the loop ends.
	 */
	private boolean needLoop = false; //平移标志
	
	/**
	 * Keeps the WHAT_ZOOM_UP and WHAT_ZOOM_DOWN loops reposting while true; it is cleared when a
	 * zoom limit is hit, when the loop ends, or in onBackground.
	 */
	private boolean zoomNeedLoop = false; //缩放标志
	
	/**
	 * Set in notifyCurveCtrlInitComplete; request() does nothing while it is null, and every
	 * sendEvent and request call keys on it.
	 */
	private String curveId;
	
	private int bgColorRes;
	
	/**
	 * Filled by addAxisPos (null arrays are ignored) and emptied only by clearAxisPosList;
	 * getAxisPosList hands out this same list.
	 */
	private List<int[]> axisPosList = new ArrayList<int[]>();
	
	/**
	 * Keyed by index; getDrawCount returns 0 for an index never saved, and
	 * notifyCurveCtrlInitComplete forces a layout while this is still empty.
	 */
	private SparseIntArray drawCounts = new SparseIntArray(); //指标图曲线需要绘制的点数
	
	/**
	 * Written only in onForeground in this class.
	 */
	private long foregroundTime = 0; //记录进入前台的时间
	
	private boolean needRefresh = false; //刷新标志
	
	private FenshiExpandListener expandFoldListener;
	
	private CurveUnit.CursorVisibleListener cursorVisibleListener;
	
	private CurveColorView fenshiHeadView;
	
	/**
	 * When null, isNeedtoDealWithMoveUpDown always returns false, so vertical swipes on touch up
	 * are ignored.
	 */
	private TouchMoveUpDownListener touchMoveUpDownListener = null;
	
	/** 长按显示十字光标的延迟时间 */
	public static final long LONG_PRESS_TIMEOUT = 500;
	
	/** 短暂按压（点击）显示十字光标的延迟时间 */
	public static final long SHOW_CURSOR_TIME = 200;
	
	/** 松开后十字光标消失的缓冲时间 */
	public static final long DISMISS_CURSOR_TIME = 500;
	
	/** 平移动画触发延迟时间 */
	public static final long MOVE_DELAY_TIME = 20;

	public static final int DEFAULT_MOVE_STEP = 1;
	/**按压状态(长按与平移)有关*/
	public static final int WHAT_LONG_PRESS = 1;
	public static final int WHAT_MOVE_BUTTON_ANIMATION = 3;
	public static final int WHAT_UPDATE_STEP = 5;
	
	/**绘制有关*/
	public static final int WHAT_DRAW = 0;
	public static final int WHAT_MEASURE = 2;
	public static final int WHAT_SET_CURSOR_VISIBILITY = 4;
	
	
	/**缩放有关*/
	public static final int WHAT_ZOOM_UP = 6;
	public static final int WHAT_ZOOM_DOWN = 7;
	
	
	/**用于K线页面和分时页面滑动上下移动*/
	public static final int MOVE_UP_DOWN_MIN_OFFSET = 20; 
	/**
	 * Direction codes taken by isDirectionMatch; any other value makes it return false.
	 */
	public static final int MOVE_DIRECTION_HORIZONTAL = 0;
	public static final int MOVE_DIRECTION_VERTICAL = 1;
	
	
	/**
	 * orgid values that onPeroidOrTechChanage handles alongside the ids of the bar's period and
	 * tech text views.
	 */
	public static final int KLINE_VERTICAL_PERIOD = 1;
	public static final int KLINE_VERTICAL_TECH = 2;
	
	
	
	/**
	 * Single handler for all touch timing: units receive it in bindUnits and getHandler returns
	 * it. The loop messages repost themselves until their flag is cleared or a limit is reached.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg == null) return;
			switch (msg.what) {
			case WHAT_DRAW:
				notifyDraw();
				break;
			// Lays the children out again at the current measured size before invalidating;
			// curveEventListener posts this on every requester event.
			case WHAT_MEASURE:
				forceMeasure();
				notifyDraw();
				break;
			//长按，非缩放和平移
			case WHAT_LONG_PRESS: {	
				// Fires 500 ms after ACTION_DOWN unless cancelled. From then on moveAction sends
				// single-finger moves as cursor events instead of scroll.
				longPressing = true;
				scrolling = false;
				break;
			}
			//平移动画
			case WHAT_MOVE_BUTTON_ANIMATION: {
				// Each pass sends event type 11 with step loopCount+1 and reposts after 20 ms. For
				// example, after three WHAT_UPDATE_STEP ticks loopCount is 3, so the step is 4. An
				// authentic power of 1 stops the loop.
				int authenticPower = ConfigLoader.getInstance().getAuthenticPower();
				if (needLoop && authenticPower!=1) {
					int direction = msg.arg1;
					
					ActionEvent event = new ActionEvent(direction);
					event.step = loopCount + 1;
					ConfigLoader.getInstance().sendEvent(curveId, 11, event);
					
					Message movemsg = Message.obtain();
					movemsg.what = WHAT_MOVE_BUTTON_ANIMATION;
					movemsg.arg1 = direction;
					sendMessageDelayed(movemsg, MOVE_DELAY_TIME);
				} else {
					// Ending the loop also drops the pending step-growth ticks, so the next loop
					// starts from whatever loopCount endTouch left.
					needLoop = false;
					removeMessages(WHAT_MOVE_BUTTON_ANIMATION);
					removeMessages(WHAT_UPDATE_STEP);
				}

				break;
			}
			/**设置十字光标的显示和消失*/
			case WHAT_SET_CURSOR_VISIBILITY: {
				// An arg1 of 0 shows the cursor and any other value hides it; onBackground posts
				// 4. The units and the optional listener are told, then event type 6 is sent.
				cursorVisible = msg.arg1 == 0 ? true : false;
				notifyCursorVisible(cursorVisible);
				ConfigLoader.getInstance().sendEvent(curveId, 6, new ActionEvent(6));
				break;
			}
			//平移动画步长
			case WHAT_UPDATE_STEP: {
				// Ticks every 500 ms. Once loopCount passes 5 it is set back to 5 and no tick is
				// reposted. For example, 5 becomes 6, is clamped to 5, and the chain stops.
				loopCount++;
				if (loopCount > 5) {
					loopCount = 5;
				} else {
					sendEmptyMessageDelayed(WHAT_UPDATE_STEP, 500);
				}
				break;
			}
			/**缩放有关*/
			case WHAT_ZOOM_UP:
				int authenticPower = ConfigLoader.getInstance().getAuthenticPower();
				if (zoomNeedLoop && authenticPower != 1) {
					
					// At the highest zoom index the loop stops with a toast; the break leaves
					// before anything is reposted.
					if (zoomIndex >= ZoomTable.getZoomCount()-1) {
						zoomNeedLoop = false;
						ToastUtil.showToast(HexinApplication.getInstance(), "不能再放大了", 2000, 1);
						break;
					}
				
					CurveUnit unit = getKlineUnit();
					zoomIndex++;

					if (unit.isCursorVisible()) {
						// Keeps the cursor over the same data when the zoom changes, using integer
						// math: pos times old value divided by new value. For example, pos 120
						// with values 6 then 8 gives 120*6/8 = 90, which clampCursorPos then
						// bounds. With the cursor hidden, the window instead jumps to the end.
						int currentPos = getCurrentWindowPos()
								* ZoomTable.getSecondaryZoomValue(zoomIndex - 1)
								/ ZoomTable.getSecondaryZoomValue(zoomIndex);
						currentWindowPos = unit.clampCursorPos(unit.getCurveObject(), currentPos);
					} else {
						unit.moveWindowPosToEnd();
					}

					// Event type 11 carries 7 for a zoom-in step; the loop repeats every 80 ms
					// while zoomNeedLoop holds.
					ActionEvent event = new ActionEvent(7);
					ConfigLoader.getInstance().sendEvent(curveId, 11, event);

					Message zoomUpMsg = Message.obtain();
					zoomUpMsg.what = WHAT_ZOOM_UP;

					sendMessageDelayed(zoomUpMsg, 80);
				}else {
					zoomNeedLoop =false;
					removeMessages(WHAT_ZOOM_UP);
					
				}
				
				break;
			case WHAT_ZOOM_DOWN:
				int mode = ConfigLoader.getInstance().getAuthenticPower();
				if (zoomNeedLoop && mode!=1) {
					
					// Mirror of zoom up: it stops with a toast at index 0 and otherwise steps down
					// one index per 80 ms pass.
					if (zoomIndex <= 0) {
						zoomNeedLoop = false;
						ToastUtil.showToast(HexinApplication.getInstance(), "不能再缩小了", 2000, 1);
						break;
					}

					CurveUnit unit = getKlineUnit();
					zoomIndex--;
					if (unit.isCursorVisible()) {
						// Same rescale in the other direction. For example, pos 90 with values 8
						// then 6 gives 90*8/6 = 120.
						int currentPos = getCurrentWindowPos()
								* ZoomTable.getSecondaryZoomValue(zoomIndex + 1)
								/ ZoomTable.getSecondaryZoomValue(zoomIndex);
						currentWindowPos = unit.clampCursorPos(unit.getCurveObject(), currentPos);
					} else {
						unit.moveWindowPosToEnd();
					}

					ActionEvent event = new ActionEvent(8);
					ConfigLoader.getInstance().sendEvent(curveId, 11, event);

					Message zoomDownMsg = Message.obtain();
					zoomDownMsg.what = WHAT_ZOOM_DOWN;

					sendMessageDelayed(zoomDownMsg, 80);
				} else {
					zoomNeedLoop = false;
					removeMessages(WHAT_ZOOM_DOWN);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Registered with the requester in notifyCurveCtrlInitComplete. Every event, whatever its
	 * type, only posts WHAT_MEASURE, so the layout and redraw run on the handler.
	 */
	private CurveEventListener curveEventListener =  new CurveEventListener(){
		@Override
		public void onEventAction(int type, ActionEvent event) {
			Logger.debug(TAG, "curveviewonEventAction:ok");
			handler.sendEmptyMessage(WHAT_MEASURE);
		}
	};
	
	/**
	 * This constructor skips parseAttrs and initTouchSlop, so rid stays 0 and touchSlop stays 0.
	 * With a slop of 0, any single-finger move inside the graph passes the dist >= touchSlop test.
	 */
	public CurveSurfaceView(Context context) {
		super(context);
	}

	public CurveSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttrs(context, attrs);
		initTouchSlop();
	}
	
	public CurveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttrs(context, attrs);
		initTouchSlop();
	}
	
	/**
	 * Takes the first entry of the CurveType styleable; -1 is the default for a missing attribute
	 * and aborts construction.
	 */
	private void parseAttrs(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.CurveType);
		rid = ta.getInt(0, -1);
		Logger.info(TAG, "parseRidFromAttr():rid=" + rid);
		if(rid == -1){
			throw new IllegalArgumentException("your rid is error!");
		}
		ta.recycle();
	}
	
	/**
	 * Squares the platform slop; for example, a scaled slop of 16 px is stored as 256 and compared
	 * with squared move distances.
	 */
	private void initTouchSlop() {
		ViewConfiguration config = ViewConfiguration.get(getContext());
		int glose = config.getScaledTouchSlop();
		touchSlop = glose * glose;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The default background is set before initView, so a subclass calling setBgColorRes
		// inside initView overrides it. The software layer is requested only on API 11 and above,
		// where setLayerType exists.
		this.bgColorRes = R.color.curve_bg;
		initView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public abstract void initView();
	
	/**
	 * Resolves the background through ThemeManager on every draw, so a theme change shows on the
	 * next invalidate; children then draw from the origin of the root group.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Logger.debug(TAG, "curveview_onDraw:time1="+System.currentTimeMillis());
		int bgColor = ThemeManager.getColor(getContext(), this.bgColorRes);
		canvas.drawColor(bgColor);
		curveRootView.dispatchDraw(0, 0, canvas);
		Logger.debug(TAG, "curveview_onDraw:time2="+System.currentTimeMillis());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super stores the measured size first, which forceMeasure then reads to size and lay out
		// the children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		forceMeasure();
		if(Logger.isDebug()) Logger.debug(TAG, "curveview_onMeasure:getMeasuredHeight()"+getMeasuredHeight()+",getMeasuredWidth()"+getMeasuredWidth()+",class="+this);
	}

	/**
	 * Must run before units can redraw this view or post to the handler; clear() undoes it through
	 * unbindUnits, and notifyCurveCtrlInitComplete calls it again.
	 */
	private void bindUnits() {
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				CurveUnit unit = (CurveUnit) c;
				unit.setContext(getContext());
				unit.setParentView(curveRootView);
				unit.setDrawListener(this);
				unit.setSurfaceView(this);
				unit.setHandler(handler);
				if (c instanceof TechCurveUnit) {
					// Tech units get this view as cursor listener only on pages whose rid supports
					// zoom.
					if(CurvePageConfig.supportZoom(rid)) {
						((TechCurveUnit) c).setCursorListener(this);
					}
				}
			}
		}
	}

	/**
	 * Drops the draw listener and handler from each unit so reset units no longer invalidate this
	 * view or post messages.
	 */
	private void unbindUnits() {
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				CurveUnit unit  = (CurveUnit) c;
				unit.clearDrawListener();
				unit.setHandler(null);
				if(c instanceof TechCurveUnit){
					((TechCurveUnit) c).clearTechChangeListener();
				}
			}
		}
	}
	
	
	/**
	 * Fans the visibility out to every CurveUnit child first, then to the optional external
	 * listener.
	 */
	public void notifyCursorVisible(boolean visible) {
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				((CurveUnit) c).onCursorVisible(visible);
			}
		}
		if(cursorVisibleListener != null){
			cursorVisibleListener.onCursorVisible(visible);
		}
	}
	
	/**
	 * 将触屏事件分发给子元素
	 * 
	 * @param ev
	 */
	private void dispatchTouch(MotionEvent ev) {
		if(ev!=null){
			curveRootView.onTouchEvent(ev);
		}
	}

	private void resetScroll() {
		curveRootView.setCursorPos(0.0F, 0.0F);
	}
	
	/**
	 * Euclidean distance between the first two pointers, or 0 with fewer than two. For example,
	 * (0,0) and (30,40) give 50.
	 */
	private float pinchSpan(MotionEvent event) {
		float span = 0;
		if (event.getPointerCount() > 1) {
			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);
			float x = x0 - x1;
			float y = y0 - y1;
			span = (float) Math.sqrt(x * x + y * y);
		}
		return span;
	}

	/**
	 * Always returns true so the view keeps receiving the whole gesture. Two-finger handling
	 * depends on pointerDown, which only ACTION_POINTER_DOWN sets.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		float currentX = event.getX();
		float currentY = event.getY();
		Logger.debug(TAG, "curveview_CurveSurface_onTouch:x="+currentX+",y="+currentY);
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The down point is kept for the vertical swipe test on touch up, while lastTouch
			// tracks the latest point for move deltas.
			downY = currentY;
			downX = currentX;
			
			lastTouchX = currentX;
			lastTouchY = currentY;
			scrolling = false;
			handler.sendEmptyMessageDelayed(WHAT_LONG_PRESS, LONG_PRESS_TIMEOUT);
			dispatchTouch(event);
			break;
		
		case MotionEvent.ACTION_UP:
			// The vertical swipe test must run before endTouch, which cancels pending cursor
			// messages and resets the flags.
			if(!moved){
				checkMoveUpDown(currentX, currentY);
			}
			endTouch(event, true);
			break;
			
		case MotionEvent.ACTION_CANCEL:
			endTouch(event, true);
			break;
			
		// Lifting the second finger ends pinch mode and drops any partial scroll remainder.
		case MotionEvent.ACTION_POINTER_UP:
			cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP);
			pointerDown = false;
			scrollOffset = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			cancelMessages(WHAT_LONG_PRESS, WHAT_MOVE_BUTTON_ANIMATION, WHAT_UPDATE_STEP , WHAT_ZOOM_UP, WHAT_ZOOM_DOWN);

			pointerDown = true;
			
			scrolling = false;
			try {
				if (event.getPointerCount() >= 2) {
					// Starting span for the pinch; moveAction compares later spans against it.
					pinchDistance = pinchSpan(event);
				}
			} catch (Exception e) {
				Logger.error("AM_CURVE", "curveview_onTouch():error msg="+e.getMessage());
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Children see every move first; the last point is updated before moveAction runs.
			dispatchTouch(event);
			
			lastTouchX = currentX;
			lastTouchY = currentY;

			if (pointerDown) {
				moveAction(event);
			}
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * Only in landscape. A visible cursor suppresses the swipe, and a positive dy means the finger
	 * moved down. The listener is non-null here because isNeedtoDealWithMoveUpDown already checked
	 * it.
	 */
	private void checkMoveUpDown(float currentX, float currentY){
		if(HexinUtils.isLandscape() && isNeedtoDealWithMoveUpDown(currentX, currentY, downX, downY)){
			//十字光标显示时，不触发上下滑动
			if(cursorVisible){
				return;
			}
			if (currentY - downY > 0) {
				touchMoveUpDownListener.onMoveDown();
			} else {
				touchMoveUpDownListener.onMoveUp();
			}
		}
	}
	
	/**
	 * 是否需要处理上下切屏
	 */
	public boolean isNeedtoDealWithMoveUpDown(float currentX, float currentY, float downX, float downY) {
		// Needs a listener, more than 20 px of vertical travel, and vertical dominance. For
		// example, down (100,100) and up (110,140) give dy 40 > 20 and |dx| 10 <= 40, so the
		// result is true; a tie between |dx| and |dy| counts as vertical.
		if (touchMoveUpDownListener != null) {
			if(Math.abs(currentY - downY)>MOVE_UP_DOWN_MIN_OFFSET){
				//滑动方向需为垂直方向
				return isDirectionMatch(currentX , currentY, downX, downY, MOVE_DIRECTION_VERTICAL);
			}
		}
		return false;
	}
	
	/**
	 * 判断滑动方向是否与指定方向一致
	 */
	private boolean isDirectionMatch(float currentX, float currentY,
			float downX, float downY, int direction) {
		// Horizontal requires |dX| strictly greater than |dY|, so an exact diagonal matches only
		// the vertical case.
		final float dX = currentX - downX;
		final float dY = currentY - downY;
		boolean result = false;
		switch (direction) {// 0为水平方向，1为垂直方向
		case MOVE_DIRECTION_HORIZONTAL:
			if (Math.abs(dX) > Math.abs(dY)) {// 水平方向滑动
				result = true;
			}
			break;
		case MOVE_DIRECTION_VERTICAL:
			if (Math.abs(dX) > Math.abs(dY)) {// 水平方向滑动
				result = false;
			} else {// 垂直方向滑动
				result = true;
			}
			break;
		default:
			break;
		}

		return result;
	}
	
	/**
	 * Cancels every pending touch-driven message, including the cursor toggle and both zoom loops,
	 * then resets the counters and flags. clearMsg decides whether children also see the ending
	 * event.
	 */
	private void endTouch(MotionEvent event, boolean clearMsg) {
		cancelMessages(WHAT_LONG_PRESS, 
				WHAT_MOVE_BUTTON_ANIMATION, 
				WHAT_UPDATE_STEP,
				WHAT_SET_CURSOR_VISIBILITY,
				WHAT_ZOOM_UP,
				WHAT_ZOOM_DOWN);
		loopCount = 0;
		pointerDown = false;
		scrollOffset = 0;
		if (clearMsg) {
			dispatchTouch(event);
		}
		scrolling = false;
		longPressing = false;
	}
	
	/**
	 * Branches on the event action: a DOWN schedules showing the cursor, 200 ms if hidden or 100
	 * ms if already shown; a two-finger MOVE on a zoomable page pinches; a MOVE whose current and
	 * last points are both inside the top graph scrolls or moves the cursor.
	 */
	public void moveAction(MotionEvent event) {
		
		float tempX = event.getX();
		float tempY = event.getY();
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			Message msg = Message.obtain();
			msg.arg1 = 0;
			msg.what = WHAT_SET_CURSOR_VISIBILITY;
			if(!cursorVisible){
				handler.sendMessageDelayed(msg, SHOW_CURSOR_TIME);
			}else{
				handler.sendMessageDelayed(msg, 100);
			}
		}else if (event.getAction()==MotionEvent.ACTION_MOVE && pointerDown && CurvePageConfig.supportZoom(rid)) {// 双指触屏状态
			// Pinching cancels the long press, the move loop and any pending cursor toggle, so
			// none of them fires mid-zoom.
			cancelMessages(WHAT_LONG_PRESS, 
					WHAT_MOVE_BUTTON_ANIMATION, 
					WHAT_UPDATE_STEP, WHAT_SET_CURSOR_VISIBILITY);
			//处理缩放
			CurveUnit klineU = getKlineUnit();
			// Without a kline unit at child 0 the pinch is ignored.
			if(klineU!=null){
				int currentPos;
				float span = pinchSpan(event);
				
				float delta = 0.0f;
				// A span of 0 means fewer than two pointers, so no zoom step is taken.
				if (span > 0) {
					delta = span - pinchDistance;// 差值大于0为手指张开趋势（放大），小于0为手指闭合趋势（缩小）
					ActionEvent actionEvent;
					// Needs more than 8 px of change. After a step the reference moves 4 px past
					// the current span, which makes a reversal easier than a repeat. For example,
					// a zoom-in at span 210 sets the reference to 214: another zoom-in needs a
					// span above 222, while a zoom-out needs one below 206.
					if (delta > 8) { // 张开趋势
						pinchDistance = span + 4;
						// Each step moves one index only and is skipped at the top limit, though
						// the reference span is still updated.
						if (zoomIndex < ZoomTable.getZoomCount()-1) {// 防止越界
							zoomIndex++;
							currentPos = getCurrentWindowPos()
									* ZoomTable.getSecondaryZoomValue(zoomIndex - 1)
									/ ZoomTable.getSecondaryZoomValue(zoomIndex);
							currentPos = klineU.clampCursorPos(klineU.getCurveObject(), currentPos);
							currentWindowPos = currentPos;
							
							actionEvent = new ActionEvent(7);
							StatHelper.sendStockEvent(2, "fangda", getStockInfo());
							ConfigLoader.getInstance().sendEvent(curveId, 11, actionEvent);
						}
					} else if (delta < -8) { //合闭趋势
						// Zoom-out mirror: the reference sits 4 px below the span, and index 0 is
						// the floor.
						pinchDistance = span - 4;
						if (zoomIndex > 0) {// 防止越界
							zoomIndex--;
							currentPos = getCurrentWindowPos()
									* ZoomTable.getSecondaryZoomValue(zoomIndex + 1)
									/ ZoomTable.getSecondaryZoomValue(zoomIndex);
							currentPos = klineU.clampCursorPos(klineU.getCurveObject(), currentPos);
							currentWindowPos = currentPos;
							
							actionEvent = new ActionEvent(8);
							StatHelper.sendStockEvent(2, "suoxiao", getStockInfo());
							ConfigLoader.getInstance().sendEvent(curveId, 11, actionEvent);
						}
					}
				}
			}
		} else if (event.getAction()==MotionEvent.ACTION_MOVE && isPointInGraph(tempX, tempY) && isPointInGraph(lastTouchX, lastTouchY)) {//单指滑动

			// Scrolling starts once the squared distance from the last point reaches touchSlop. It
			// never starts during a long press or on pages without scroll support.
			if (!scrolling && !longPressing) {
				// 判断是否真的开始移动，否则 scrolling=false
				if(CurvePageConfig.supportScroll(rid)) {
					float dx = lastTouchX - tempX;
					float dy = lastTouchY - tempY;
					float dist = (dx * dx) + (dy * dy);
					if (dist >= touchSlop) {

						scrolling = true;
					}
					
				}
				
			}
			
			//单指滑动
			if(!pointerDown && !cursorVisible && scrolling && CurvePageConfig.supportScroll(rid)) {
				
				// The offset passed is last minus current, so a finger moving left gives a
				// positive xOffset.
				cancelMessages(WHAT_LONG_PRESS, 
						WHAT_MOVE_BUTTON_ANIMATION, 
						WHAT_UPDATE_STEP, WHAT_SET_CURSOR_VISIBILITY);
				
				doCurveScroll(lastTouchX - tempX,
						lastTouchY - tempY);
				//处理十字光标
			}else if(!pointerDown && longPressing){//长按移动十字光标
				// During a long press each move sends the raw touch point as cursorX and cursorY
				// in a type 6 event.
				cancelMessages(WHAT_MOVE_BUTTON_ANIMATION, 
						WHAT_UPDATE_STEP);
				ActionEvent event2 = new ActionEvent(6);
				event2.put("cursorX", tempX);
				event2.put("cursorY", tempY);
				ConfigLoader.getInstance().sendEvent(curveId, 6, event2);
				
			}
		}
	}
	
	
	/**
	 * Removes pending messages of each given kind from the shared handler; kinds not queued are
	 * ignored.
	 */
	private void cancelMessages(int... which) {
		for (int i = 0; i < which.length; i++) {
			handler.removeMessages(which[i]);
		}
	}
	
	/**
	 * Assumes the view is already attached with a ViewGroup parent. The toolbar is searched in the
	 * parent and then in the grandparent. The tech list for this rid comes from key 1 of the tech
	 * map and is filtered in place before use.
	 */
	public void initToolBar() {
		ViewGroup parent = (ViewGroup) getParent();
		//周期、技术指标点击调用的类
		klineVerticalToolBar = (KlineVerticalToolBar)parent.findViewById(R.id.verticaltoolbar);
		if(klineVerticalToolBar != null){
			klineVerticalToolBar.setStockInfo(getStockInfo());
			klineVerticalToolBar.initPeriod(getStockInfo());
		}else{
			ViewGroup parentParent = (ViewGroup)parent.getParent();
			if(parentParent != null){
				klineVerticalToolBar = (KlineVerticalToolBar)parentParent.findViewById(R.id.verticaltoolbar);
				if(klineVerticalToolBar != null){
					klineVerticalToolBar.setStockInfo(getStockInfo());
					klineVerticalToolBar.initPeriod(getStockInfo());
				}
			}
		}
		//技术指标显示按钮
		HashMap<Integer, HashMap<Integer,ArrayList<Integer>>> map = ConfigLoader.getInstance().getTechMap();
		if(map != null){
			HashMap<Integer,ArrayList<Integer>> rMap = map.get(rid);
			if(rMap != null){
				ArrayList<Integer> list = rMap.get(1);
				filterTechIds(list);
				setPeroidTechL2Values(list);
			}
		}
	}
	/**
	 * 获得竖屏K线工具栏
	 * @return
	 */
	public  KlineVerticalToolBar getKlineVerticalToolBar() {
		return klineVerticalToolBar;
	}
	
	
	private void filterTechIds(ArrayList<Integer> list) {
		if (list != null) {
			if (HexinUtils.isBigScreen()) {
				if(CurvePageConfig.isDoubleTechEnabled(rid)) {
					if (list.contains(7102)) {
						// Passing an Integer object selects List.remove(Object), so the value is
						// removed rather than the element at that index.
						list.remove(new Integer(7102));
					}
					if (list.contains(7108)) {
						list.remove(new Integer(7108));
					}
					if (list.contains(7109)) {
						list.remove(new Integer(7109));
					}	
				}
			}
			EQBasicStockInfo stock = getStockInfo();
			if (CurvePageConfig.supportScroll(rid) && stock != null) {
				if(!GoldUtils.containsName(stock.stockCode)){
					if(list.contains(7109)){
						list.remove(new Integer(7109));
					}
				}
				// On scrollable pages with a known stock, 7109 ends up in the list exactly when
				// GoldUtils.containsName accepts the stock code: it is removed otherwise and
				// appended when missing.
				if(GoldUtils.containsName(stock.stockCode) && !list.contains(7109)){
					list.add(new Integer(7109));
				}
			}
		}
	}
	
	
	/**
	 * 给底部两个TextView设置显示值
	 * @param peroidTechValues
	 */
	public void setPeroidTechL2Values(List<Integer> peroidTechValues) {
		// Both the vertical toolbar and the landscape container get this view as listener and the
		// same initial tech id, when they exist.
		if(peroidTechValues== null || peroidTechValues.isEmpty()){
			return;
		}
		ArrayList<PageMenuItem> menuList = getMenuList(peroidTechValues);
		if(menuList != null){
			int techL2 = getKlineHorizontalInitTechId();
			
			// Falls back to the first listed id when the runtime config gives 0 or an id not in
			// the list. For example, list [A, B] with configured 0 yields A.
			if(techL2 ==0 || peroidTechValues.indexOf(techL2)==-1){
				techL2=peroidTechValues.get(0);
			}
			if(klineVerticalToolBar!=null){
				klineVerticalToolBar.setOnPeroidTechL2ButtonListListener(this);
				klineVerticalToolBar.setValue(techL2, getCurrentPeriod(), peroidTechValues, menuList);
			}
			if(landScapeContainer!=null){
				landScapeContainer.setmOnPeroidTechL2ButtonListListener(this);
				landScapeContainer.setValue(techL2, getCurrentPeriod(), peroidTechValues);
			}
		}
	}
	
	
	private void refreshVerticalWeight() {
		if(CurvePageConfig.needChangeWeight(rid)) {
			if(changeVerticalWeight()){
				forceMeasure();
			}
		}
		
	}
	
	/**
	 * Returns null when TechManager has no struct map. Ids without a struct are skipped, so the
	 * menu can be shorter than the id list.
	 */
	public ArrayList<PageMenuItem> getMenuList(List<Integer> peroidTechValues){
		ArrayList<PageMenuItem> menuItems = new ArrayList<PageMenuItem>();
		ArrayList<PageMenuItem> retList = null;
		HashMap<Integer, TechManager.TechStructChild> map = TechManager.getInstance().getAllTechStructs();
		if(map !=null){
			int technum = peroidTechValues.size();
			for(int i=0; i<technum;i++){
				int techid = peroidTechValues.get(i);
				TechManager.TechStructChild techStuct = map.get(techid);
				if(techStuct !=null ){
					menuItems.add(new PageMenuItem(0, techStuct.getName(), null, 4, 0, techid, 0));
				}
			}
			retList =menuItems;
		}
		return retList;
	}
	
	/**
	 * 获得K线横图要显示的技术指标
	 * @return
	 */
	private int getKlineHorizontalInitTechId(){
		// Returns 0 when there is no runtime manager or no period config.
		int tempTechId=0;
		int techId=0;
		RuntimeDataManager manger = MiddlewareProxy.getmRuntimeDataManager();
		if(manger!=null) {
			PeriodConfig  pConfig =manger.getPeriodConfig();
			if(pConfig!=null){
				 techId = pConfig.getTechId();
			}
			tempTechId=techId;
		}
		return tempTechId;
	}
	
	/**
	 * 获得当前的K线周期
	 * @return
	 */
	private int getCurrentPeriod() {
		// Defaults to 5 when there is no runtime manager.
		int period=5;
		RuntimeDataManager manger = MiddlewareProxy.getmRuntimeDataManager();
		if(manger!=null) {
			period = manger.getPeriodConfig().getPeriod();
		}
		return period;
	}
	

	/**
	 * A period change is applied to every CurveUnit before ConfigLoader is asked to change the
	 * period for curveId. A tech change goes through changeTech.
	 */
	@Override
	public void onPeroidOrTechChanage(int orgid, int value) {
		switch(orgid){
			case KLINE_VERTICAL_PERIOD:
			case R.id.textview_bar_period:
				for (ChartElement e : curveRootView.getChildren()) {
					if (e instanceof CurveUnit) {
						CurveUnit unit = ((CurveUnit) e);
						unit.setPeriod(value);
					}
				}
				Logger.info("AM_CURVE", "curveview_onPeroidOrTechChanage():period="+value);
				//发出请求
				ConfigLoader.getInstance().changePeriod(curveId, value);
				break;
			case KLINE_VERTICAL_TECH:
			case R.id.textview_bar_tech:{
				changeTech(value);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * 改变指标图
	 */
	public void changeTech(int value) {
		// Only primary tech units switch; secondary units keep their current tech.
		for (ChartElement e : curveRootView.getChildren()) {
			if (e instanceof TechCurveUnit) {
				TechCurveUnit unit = (TechCurveUnit) e;
				if(unit.isSecondaryUnit()) {
					continue;
				}
				unit.changeTechById(value);
			}
		}
	}

	/**
	 * Mirrors a tech change made on the chart itself onto whichever toolbars are attached.
	 */
	@Override
	public void onTechChange(int value) {
		if (klineVerticalToolBar != null) {
			klineVerticalToolBar.setShowText(value);
		}
		if(this.landScapeContainer!=null){
			this.landScapeContainer.notifyTechChangedByCurveViewClicked(value);
		}
	}
	
	/**
	 * 按技术id分类，不属于任何分类时返回-1
	 */
	private int classifyTech(int id){
		// The ranges are checked in order. For example, 6601 falls in 6600..6603 and gives 1,
		// while 6604 lies in the first group's 6604..6610 range and gives 0.
		if((id>=6022 && id<=6028) || (id >= 6604 && id<=6610)){
			return 0;
		}else if(id>=6600 && id<=6603){
			return 1;
		}else if(id == 6089 || id == 6090){
			return 2;
		}else if((id>=6045 && id<=6052) || (id>=6059 && id<=6067) || id == 6080){
			return 3;
		}
		return -1;
	}
	
	@Override
	public void onSelectedChange(int position, int id) {}
	
	/**
	 * Only a selected button of category 1 replaces stockInfo with one built from the button's
	 * command value and re-requests data.
	 */
	@Override
	public void onSelectedIdChange(int id) {
		if(buttonBar != null){
			int type = classifyTech(buttonBar.getButtonId(buttonBar.getCurrentSelectedIndex()));
			if(type == 1){
				String tradeid = buttonBar.getCommandValue(buttonBar.getCurrentSelectedIndex());
				stockInfo = new EQBasicStockInfo(null, tradeid);
				request();
			}
		}
	}

	/**
	 * Cancelling first keeps a pending request for this curveId from running alongside the new
	 * one.
	 */
	public void notifyRequest(){
		if(curveCtrl != null){
			curveCtrl.cancelRequest(curveId);
			curveCtrl.request(curveId);
		}
	}

	/**
	 * Order matters: curveId is stored before anything uses it, and units are bound before the
	 * requester is attached to them. The data request goes out last, after the zoom refresh and
	 * the forced layout.
	 */
	@Override
	public void notifyCurveCtrlInitComplete(String curveId, DataRequester curveCtrl2, boolean bind) {
		this.curveId = curveId;
		initToolBar();
		refreshVerticalWeight();
		bindUnits();
		if(bind){
			bindCurveCtrl(curveId,curveCtrl2);
			curveCtrl2.addEventListener(curveId,curveEventListener);
		}
		refreshUnitsData();
		if(drawCounts.size()<=0){
			forceMeasure();
		}
		curveCtrl2.cancelRequest(this.curveId);
		curveCtrl2.request(curveId);
		Logger.info(TAG, "curveview_notifyCurveCtrlInitComplete_notifyRequestSend:RID=" + rid);
	}

	/**
	 * Gives each unit the curve id and requester; fenshi units also get the head color view when
	 * one was set.
	 */
	private void bindCurveCtrl(String curveId, DataRequester curveCtrl2) {
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				((CurveUnit) c).initStock(curveId, curveCtrl2);
				if (c instanceof FenshiUnit) {
					if(fenshiHeadView != null){
						((FenshiUnit) c).setColorView(fenshiHeadView);
					}
				}
			}
		}
	}

	/**
	 * Asks each unit to refresh its zoom state before the first data request.
	 */
	private void refreshUnitsData() {
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				((CurveUnit) c).refreshZoom();
			}
		}
	}

	@Override
	public void notifyDraw() {
		Logger.debug(TAG, "curveview_notifyDraw");
		invalidate();
	}
	
	@Override
	public void onNotifyDraw() {
		Logger.debug(TAG, "curveview_onNotifyDraw");
		invalidate();
	}
	
	public void onNotifyDrawNow(){
		Logger.debug(TAG, "curveview_onNotifyDrawNow");
		invalidate();
	}

	/**
	 * 首先更新当前页面所有unit的股票信息，再重新请求
	 */
	public void request() {
		// Units get the current stockInfo only when it is non-null; the request is still sent
		// either way.
		if (curveId != null) {
			List<ChartElement> children = curveRootView.getChildren();
			for (ChartElement c : children) {
				if (c instanceof CurveUnit) {
					if (stockInfo != null)
						((CurveUnit) c).onStockInfo(stockInfo);
				}
			}
			ConfigLoader.getInstance().request(curveId);
		}
	}

	public void request(EQBasicStockInfo info) {
		// Ignores a null info or one without a stock code, keeping the previous stock.
		if(info != null && info.stockCode != null){
			this.stockInfo = info;
			request();
		}
		
	}

	/**
	 * Returns the graph model of the first KlineUnit among the children, or null when there is
	 * none.
	 */
	private GraphModel getKlineGraphModel() {
		List<ChartElement> children = curveRootView.getChildren();
		GraphModel g = null;
		for (ChartElement c : children) {
			if (c instanceof KlineUnit) {
				g = ((KlineUnit) c).getGraphModel();
				break;
			}
		}
		return g;
	}
	
	/**
	 * Negative coordinates are rejected before the lookup; otherwise the test uses the scale
	 * holder of the first non-tech CurveUnit.
	 */
	private boolean isPointInGraph(float x, float y){
		if (x < 0 || y < 0) {
			return false;
		}
		CurveGraph g = getTopCurveGraph();
		return g != null && g.containsPoint(x, y);
	}

	public KlineUnit getKlineUnit() {
		// Only child 0 is examined, so a kline unit at any other index is not found.
		CurveUnit unit = getCurveUnit(0);
		return unit instanceof KlineUnit ? (KlineUnit) unit : null;
	}
	
	public FenshiUnit getFenshiUnit() {
		CurveUnit unit = getCurveUnit(0);
		return unit instanceof FenshiUnit ? (FenshiUnit) unit : null;
	}
	
	public CurveUnit getCurveUnit(int index) {
		// Returns null for an out-of-range index or a child that is not a CurveUnit.
		if(index >= 0 && index <curveRootView.getChildCount()){
			ChartElement e = curveRootView.getChildren().get(index);
			if(e instanceof CurveUnit){
				return (CurveUnit) e;
			}else{
				return null;
			}
		}
		return null;
	}

	private CurveGraph getTopCurveGraph() {
		List<ChartElement> children = curveRootView.getChildren();
		CurveGraph g = null;
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				if(c instanceof TechCurveUnit)
					continue;
				g = ((CurveUnit) c).getScaleHolder();
				break;
			}
		}
		return g;
	}

	/**
	 * Accumulates horizontal pixels and sends whole steps of the current zoom width, keeping the
	 * signed remainder. For example, with width 10, an offset of 23 sends type 10 with step 2 and
	 * keeps 3; a later -5 leaves -2 and sends nothing.
	 */
	public void doCurveScroll(float xOffset, float yOffset) {
		GraphModel g = getKlineGraphModel();
		CurveUnit unit = getKlineUnit();
		if (g != null && unit != null) {
			scrollOffset += xOffset;
			int zoomVal = ZoomTable.getSecondaryZoomValue(zoomIndex);
			int secondStep = (int) (Math.abs(scrollOffset) / zoomVal);
			// The cast truncates toward zero, so the remainder keeps the sign of the accumulated
			// offset.
			scrollOffset -= zoomVal * ((int) (scrollOffset / zoomVal));
			if (xOffset > 0 && secondStep > 0) {
				ActionEvent event = new ActionEvent(10);
				event.step = secondStep;
				ConfigLoader.getInstance().sendEvent(curveId, 11, event);
				StatHelper.sendStockEvent(2, "pingyizuo", getStockInfo());
			}else if(xOffset < 0 && secondStep > 0){
				ActionEvent event = new ActionEvent(9);
				event.step = secondStep;
				ConfigLoader.getInstance().sendEvent(curveId, 11, event);
				StatHelper.sendStockEvent(2, "pingyiyou", getStockInfo());
			}
		} else {
			Logger.error("AM_CURVE", "curveview onScroll() terminal, unreasonable,for graphModel="+g+", klineUnit="+unit);
		}

	}

	/**
	 * Does nothing until the view has a non-zero measured size. Layout failures are logged and
	 * swallowed, so callers never see an exception.
	 */
	public void forceMeasure() {
		try {
			if (getMeasuredHeight() != 0 && getMeasuredWidth() != 0) {
				curveRootView.onSizeChanged(getMeasuredWidth(),getMeasuredHeight());
				curveRootView.resetLayout();
				curveRootView.dispatchMeasure(0, 0);
			}
			Logger.debug(TAG, "curveviewforceMeasure:ok");
		} catch (Exception e) {
			Logger.error(TAG, "curveviewforceMeasure:measure error!"+e.getMessage());
		}
	}
	
	/**
	 * 设置需要打开的股票id并显示页面
	 */
	public void openSlide(String id) {
		// A null or empty id falls back to a fixed default id. The stock is set before the inflate
		// and foreground hooks run.
		if(id == null || "".equals(id))
			id = "1A0001";
		stockInfo = new EQBasicStockInfo(null, id);
		onPageFinishInflate();
		onForeground();
		setButtonFoucs(id);
	}
	
	/**
	 * 设置buttonbar组件中对应按钮的高亮显示
	 * @param id
	 */
	private void setButtonFoucs(String id){
		// The theme is re-applied before focusing; a command value not found (-1) leaves the focus
		// unchanged.
		if(buttonBar != null){
			buttonBar.initThemeAndView();
			int currIndex = buttonBar.getIndexWithCommandValue(id);
			if(currIndex != -1){
				buttonBar.setButtonFocus(currIndex);
			}
		}
	}

	/**
	 * Returns 0 when child 0 is not a kline unit.
	 */
	public double getCurrentNewPrice(){
		double val =0d;
		KlineUnit unit = getKlineUnit();
		val = unit == null ? 0 : unit.getNewPrice();
		return val;
	}
	
	public double getZSPrice(){
		double val = 0d;
		KlineUnit unit = getKlineUnit();
		val = unit == null ? 0 : unit.getSecondLastIndicatorValue();
		return val;
	}
	@Override
	public void onRemove() {
		// Resets and unbinds the units before the curve is removed from ConfigLoader.
		resetScroll();
		clear();
		if (curveId != null) {
			ConfigLoader.getInstance().removeCurve(curveId);
		}
	}

	@Override
	public void onPageFinishInflate() {}
	
	public int OnNotifyProcess(String arg) {
		return 0;
	}

	@Override
	public void onBackground() {
		// Stops both loops so they end on their next pass, and hides the cursor 500 ms later
		// because arg1 4 is non-zero.
		needLoop = false;
		zoomNeedLoop = false;
		if (buttonBar != null) {
			buttonBar.onBackground();
		}
		
		
		
		Message message = Message.obtain();
		message.what = WHAT_SET_CURSOR_VISIBILITY;
		message.arg1 = 4;
		handler.sendMessageDelayed(message, 500);
		if (curveCtrl != null) {
			curveCtrl.bindListener(curveId, this);
		}
		
	}

	private void refreshOnActivity() {
		List<ChartElement> children = curveRootView.getChildren();
		for(ChartElement e : children){
			if(e instanceof CurveUnit){
				((CurveUnit) e).showXuanguButton();
			}
		}
	}
	
	@Override
	public void onForeground() {
		// Uses the ConfigLoader singleton as requester the first time and registers this view as
		// its current listener.
		if (curveCtrl == null)
			curveCtrl = ConfigLoader.getInstance();
		curveCtrl.setCurrentListener(this);
		if (buttonBar != null) {
			buttonBar.onForeground();	
		}
	
		needRefresh = false;
		foregroundTime = System.currentTimeMillis();
	}
	
	@Override
	public void onActivity() {
		// clear() unbinds the units, so they stay without handler and draw listener until
		// bindUnits runs again in notifyCurveCtrlInitComplete.
		clear();
		refreshOnActivity();
		if(resetVerticalWeight()){
			forceMeasure();
		}
		if(curveCtrl != null){
			curveCtrl.bindListener(curveId, this);
		}
		if(!needRefresh){
		}
	}

	/**
	 * Units are reset and redrawn while still bound, then unbound.
	 */
	public void clear() {
		resetScroll();
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof CurveUnit) {
				((CurveUnit) c).reset();
			}
		}
		notifyDraw();
		unbindUnits();
	}
	
	public boolean isDoubleTechMode(){
		// True only for exactly three children.
		return curveRootView.getChildCount()==3;
	}
	
	/**
	 * Restores defaultWeights by child index and shows child 1. Returns true only when weights
	 * changed, so callers re-measure. It needs at least three default weights.
	 */
	public boolean resetVerticalWeight() {
		if (CurvePageConfig.isDoubleTechEnabled(rid)) {
			int childCount = curveRootView.getChildCount();
			if (isDoubleTechMode()) {
				if (CurvePageConfig.defaultWeights != null) {
					int[] weight = CurvePageConfig.defaultWeights;
					for (int i = 0; i < childCount; i++) {
						CurveUnit unit = getCurveUnit(i);
						if(unit != null){
							unit.getLayoutParams().weight = weight[i];
						}
					}

					CurveUnit techUnit = getCurveUnit(1);

					if (techUnit != null) {
						techUnit.setVisibility(View.VISIBLE);
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Folds the page: child 1 gets weight 0 and is hidden, and its CFQ text is reset. The outer
	 * children get foldWeights[0] and foldWeights[1]. Returns true so the caller re-measures.
	 */
	public boolean changeVerticalWeight(){
		if (CurvePageConfig.isDoubleTechEnabled(rid)) {
			int childCount = curveRootView.getChildCount();
			if(isDoubleTechMode()){
				int[] weight = {CurvePageConfig.foldWeights[0], 0 , CurvePageConfig.foldWeights[1]};
				for(int i=0;i<childCount;i++){
					CurveUnit unit = getCurveUnit(i);
					if(unit != null){
						unit.getLayoutParams().weight = weight[i];
					}
				}
				
				CurveUnit techUnit = getCurveUnit(1);
				
				if(techUnit != null){
					techUnit.setVisibility(View.GONE);
					TechCurveUnit tech = (TechCurveUnit) techUnit;
					if(tech != null){
						//重置技术名称类别的CFQ
						tech.saveCfqText(false);
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void lock() {}

	@Override
	public void unlock() {}

	@Override
	public void parseRuntimeParam(RuntimeParam param) {
		// Types 1 and 21 reset the units before storing the new stock; type 21 also pushes the
		// tech id into the tech units. Type 30 handles a tech parameter.
		int paramType = param.getType();
		if (paramType == 1) {
			clear();
			stockInfo = (EQBasicStockInfo) param.getValue();
		} else if (paramType == 21) {
			clear();
			stockInfo = (EQTechStockInfo) param.getValue();
			setTechStockInfoToUnit((EQTechStockInfo) stockInfo);
		}else if(paramType == 30){
			TechParam techParam = (TechParam)param.getValue();
			int techmainid = classifyTech(techParam.getTechId());
			int techid = techParam.getTechId();
			if(techmainid == 2){
				// For a tech of category 2, the CFQ status from getCFQStatus is sent together with
				// the kline graph model.
				ConfigLoader.getInstance().changeCfq(curveId, getCFQStatus(techParam.getCfqType()),getCurveDataGraphModelFromKlineUnit());
			}
			if(techid == 6043){//发送当前指标图的技术id
				ActionRequest actionRequest = new ActionRequest(1, 1724, false);
				actionRequest.setParam(new ActionParam(0, Integer.valueOf(getTechFromTechUnit())));
	            MiddlewareProxy.executorAction(actionRequest);
	            
			}else if(techid == 6085){
				ActionRequest actionRequest = new ActionRequest(1, 1724, false);
				actionRequest.setParam(new ActionParam(0, Integer.valueOf(getTechFromTechUnit())));
	            MiddlewareProxy.executorAction(actionRequest);
			}
			
		}
		if (this instanceof DpKlinePage) {// 重新设置大盘的绘制指标
			if (stockInfo != null) {
				KlineUnit klineUnit = getKlineUnit();
				if (klineUnit != null) {
					if (klineUnit.getInfoPanelRef() != null) {
						klineUnit.getInfoPanelRef().setDrawIds(getDrawIds());
					}
				}
			}
		}
	}
	

	/**
	 * 如果大盘想要默认在副图指定的几个技术指标则要重写该方法
	 */
	protected int[] getDrawIds() {
		// Base pages draw no fixed ids; the result reaches the kline info panel only on
		// DpKlinePage.
		return null;
	}

	/**
	 * 返回CFQ的状态
	 * @param val 复权类型
	 * @return cfq的状态 
	 */
	public int getCFQStatus(int val){
		// Maps 272 to 0 and 274 to 1; any other value yields 10.
		int status =10;
		switch(val){
			case 272:
				status = 0;
				break;
			case 274:
				status = 1;
				break;
			default:
				break;
		}
		return status;
	}
	
	
	/**
	 * 设置指标图的技术id
	 */
	public void setTechStockInfoToUnit(EQTechStockInfo t) {
		// Every tech unit, primary or secondary, gets the same tech id.
		if(t == null){
			return ;
		}
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof TechCurveUnit) {
				((TechCurveUnit) c).setCurrentTechId(t.getValue());
			}
		}
	}
	
	/**
	 * 获取K线的数据模型，传递给指标用
	 */
	public  GraphModel getCurveDataGraphModelFromKlineUnit(){
		// Returns the first KlineUnit's graph model, or null when there is no kline unit.
		GraphModel graphModel = null;
		List<ChartElement> children = curveRootView.getChildren();
		for (ChartElement c : children) {
			if (c instanceof KlineUnit) {
				graphModel = ((KlineUnit) c).getGraphModel();
				break;
			}
		}
		return graphModel;
	}
	
	/**
	 * 获得指标图的技术id
	 */
	public int getTechFromTechUnit(){
		List<ChartElement> children = curveRootView.getChildren();
		// Reads the first TechCurveUnit only; returns -1 when there is none.
		int techId = -1;
		for(ChartElement c : children){
			if(c instanceof TechCurveUnit){
				techId = ((TechCurveUnit) c).getTechId();
				break;
			}
		}
		return techId;
	}
	
	/**
	 * A negative index or a non-positive size is ignored, so a zero count is never stored.
	 */
	public void saveDrawCount(int i, int size) {
		if (i >= 0 && size > 0) {
			drawCounts.put(i, size);
		}
	}

	public int getDrawCount(int i) {
		return drawCounts.get(i);
	}
	
	public List<int[]> getAxisPosList(){
		return axisPosList;
	}
	
	public void addAxisPos(int[] array){
		if(array != null){
			axisPosList.add(array);
		}
	}
	
	public void clearAxisPosList(){
		axisPosList.clear();
	}
	
	public boolean isInLongPressState(){
		return longPressing;
	}
	
	public boolean isScrollState(){
		return scrolling;
	}
	
	public void updateRequestTime(){
	}

	public int getZoomIndex() {
		return zoomIndex;
	}

	public void setZoomIndex(int zoomIndex) {
		this.zoomIndex = zoomIndex;
	}
	
	public boolean isCursorVisible(){
		return cursorVisible;
	}
	
	public void setCursorVisible(boolean visible) {
		this.cursorVisible = visible;
	}
	
	public boolean isLastCursorVisible() {
		return lastCursorVisible;
	}

	public void setLastCursorVisible(boolean lastCursorVisible) {
		this.lastCursorVisible = lastCursorVisible;
	}

	public void setNeedLoop(boolean needLoop) {
		this.needLoop = needLoop;
	}
	
	public void setZoomneedLoop(boolean zoomneedLoop){
		this.zoomNeedLoop = zoomneedLoop;
	}

	public CurveGroup getCurveRootView() {
		return curveRootView;
	}

	public int getCurrentWindowPos() {
		return currentWindowPos;
	}

	public void setCurrentWindowPos(int winPos) {
		this.currentWindowPos = winPos;
	}
	
	public void setStockInfo(EQBasicStockInfo stockInfo) {
		this.stockInfo = stockInfo;
	}
	
	public EQBasicStockInfo getStockInfo() {
		return stockInfo;
	}
	
	public void setFenshiHeadView(CurveColorView v) {
		this.fenshiHeadView = v;
	}
	
	public void setOnCursorVisibleListener(CurveUnit.CursorVisibleListener listener){
		this.cursorVisibleListener = listener;
	}
	
	/**
	 * 用于各个PAGE设置背景色
	 */
	public void setBgColorRes(int bgColorRes){
		this.bgColorRes = bgColorRes;
	}
	
	
	public FenshiExpandListener getFenshiExpandFoldListener() {
		return expandFoldListener;
	}

	public void setFenshiExpandFoldListener(FenshiExpandListener expandFoldListener) {
		this.expandFoldListener = expandFoldListener;
	}

	@Override
	public void notifyCFQChanage(){
		List<ChartElement> children = curveRootView.getChildren();
		for(ChartElement c : children){
			if(c instanceof CurveUnit){
				((CurveUnit)c).refreshGraph(true);
			}
		}
	}
	
	public void setmLandScapeCurvePageContainer(LandScapeCurvePageContainer landScapeContainer){
		this.landScapeContainer=landScapeContainer;
	}
	
	public LandScapeCurvePageContainer getmLandScapeCurvePageContainer(){
		return this.landScapeContainer;
	}
	
	public int getmRid(){
		return this.rid;
	}
	
	/**
	 * Returns this view's own handler, which the units also receive, in place of the one View
	 * would give.
	 */
	@Override
	public Handler getHandler(){
		return handler;
	}
	
	public int[] getEveryDayPointsCount() {
		return everyDayPointsCount;
	}

	public void setEveryDayPointsCount(int[] everyDayPointsCount) {
		this.everyDayPointsCount = everyDayPointsCount;
	}
	
	public void setmTouchMoveUpDownListener(
			TouchMoveUpDownListener touchMoveUpDownListener) {
		this.touchMoveUpDownListener = touchMoveUpDownListener;
	}
	
	/**
	 * Callback for vertical swipes in landscape, chosen by the sign of the vertical travel in
	 * checkMoveUpDown.
	 */
	public interface TouchMoveUpDownListener {
		void onMoveUp();

		void onMoveDown();
	}
}
