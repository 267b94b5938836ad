/*
 * Shows a small draggable floating window that cycles through quote rows for the items loaded by
 * FloatWindowManager, and tints it by whether the shown item fell, stayed flat or rose. On
 * creation, after auth success, after a self-stock sync by a non-temporary user, or when the metal
 * selection changes, it reloads the item list into the static mDataItemModels, hands it to
 * AutoScrollWithAnimView, and sends a quote request built from the item codes and markets. A table
 * reply is parsed into DataItemModel rows and applied on the main looper through uiHandler.
 * Dragging rewrites the WindowManager layout params. On release the window slides to its edge, and
 * 3 seconds later its content shifts partly past that edge, with state tracking the cycle;
 * setParams must come before any touch or anchoring, and destroy stops it all.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import unnamed.DataChannel;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.SelfStockListener;
import unnamed.AuthListener;
import unnamed.Logger;
import unnamed.NetChecker;
import unnamed.TableDataModel;
import unnamed.FloatWindowManager;
import unnamed.FloatWindowViews;

/**
 * 悬浮小窗
 */
public class FloatWindowSmallView extends LinearLayout implements DataChannel, SelfStockListener, AuthListener {

    private static final String TAG = FloatWindowSmallView.class.getSimpleName();
    /**
     * Quote field ids requested per row, in the column order parseStuffTable fills; per its
     * comments 55, 10 and 34818 give name, price and change percent, and 4 gives the item code.
     */
    private static final int[] fieldIds = new int[]{55, 10, 34818, 4};
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup contentLayout;
    /**
     * Static sizes read from the inflated layout's params in setupView, so the most recently
     * created view sets them for every reader.
     */
    public static int viewWidth;
    public static int viewHeight;
    /**
     * Shared by all instances; 0 means not read yet or the lookup failed, so getStatusBarHeight
     * tries again on the next call.
     */
    private static int statusBarHeight;
    /**
     * Raw touch-down point, moved up by the status bar height, compared on release with the
     * current point to tell a tap from a drag.
     */
    private float downRawX;
    private float downRawY;
    private float currentRawX;
    private float currentRawY;
    /**
     * Finger position inside the view at touch-down, subtracted during the drag so the view keeps
     * the same spot under the finger instead of jumping to it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private ObjectAnimator translationAnimator;
    private AutoScrollWithAnimView autoScrollView;
    /**
     * Static and shared: loadDataAndRefresh replaces the reference, while uiHandler replaces only
     * its contents in place.
     */
    public static List<DataItemModel> mDataItemModels;

    /**
     * DEFAULT is fully shown, DEEP_RUNNING covers the slide-out, DEEP_LEFT and DEEP_RIGHT follow a
     * finished slide, and DESTROYED makes pending frames and callbacks return early.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_ANCHOR_SIDE_DEEP_RUNNING = 1;
    public static final int STATE_ANCHOR_SIDE_DEEP_LEFT = 2;
    public static final int STATE_ANCHOR_SIDE_DEEP_RIGHT = 3;
    public static final int STATE_DESTROYED = 4;

    private int state;
    /**
     * The anchor slide now posted, kept so a touch-down can remove it.
     */
    private Runnable anchorRunnable;

    /**
     * Posted 3 seconds after each anchoring and removed on touch-down or destroy, so it only fires
     * when the window is left alone.
     */
    private Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            startSlideOutAnimation();
        }
    };

    /**
     * Runs on the main looper; message what 1 carries a parsed quote list from receive.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A reply that arrives before any list was loaded is dropped, since there is
                    // no list to fill.
                    if (mDataItemModels != null) {
                        List<DataItemModel> list = (List<DataItemModel>) msg.obj;
                        mDataItemModels.clear();
                        mDataItemModels.addAll(list);
                        updateListData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public FloatWindowSmallView(Context context) {
        this(context, null);
    }

    /**
     * Order matters: setupView must create autoScrollView before loadDataAndRefresh feeds it, and
     * sendRequest reads the list that loadDataAndRefresh just stored.
     */
    public FloatWindowSmallView(Context context, FloatWindowManager.ConfirmCallback callback) {
        super(context);
        setupView(context);
        registerListeners();
        loadDataAndRefresh(callback);
        sendRequest();
    }

    private void setupView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        contentLayout = (ViewGroup) findViewById(R.id.small_window_layout);
        viewWidth = contentLayout.getLayoutParams().width;
        viewHeight = contentLayout.getLayoutParams().height;
        autoScrollView = (AutoScrollWithAnimView) findViewById(R.id.viewAnimator);
        autoScrollView.setmSmallWindow(FloatWindowSmallView.this);
        initOfflineImageView();
    }

    private void registerListeners() {
        MiddlewareProxy.addSelfStockChangeListener(this);
        MiddlewareProxy.addAuthProcessListener(this);
    }

    private void unregisterListeners() {
        MiddlewareProxy.removeSelfStockChangeListener(this);
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    @Override
    public void request() {

    }

    @Override
    public void receive(ServerMessage data) {
        // Only table replies are handled; the parsed list goes through uiHandler so the list and
        // the scroll view change on the main looper.
        if (data instanceof StuffTableStruct) {
            List<DataItemModel> list = parseStuffTable((StuffTableStruct) data);
            if (uiHandler != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = list;
                uiHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void selfStockChange(boolean success, String msg) {

    }

    @Override
    public void syncSelfStockSuccess() {
        // Posted so the reload and request run on the main looper; temporary users keep the
        // current list.
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!MiddlewareProxy.isUserInfoTemp()) {//不是临时用户，重新加载数据
                    loadDataAndRefresh(null);
                    sendRequest();
                }
            }
        });

    }

    @Override
    public void onAuthSuccess(boolean isRefreshPassport) {
        Logger.log(TAG, "onAuthSuccess(), isRefreshPassport=" + isRefreshPassport);
        // The reload and request run 500 ms later on the main looper.
        uiHandler.postDelayed(new Runnable() {
            public void run() {
                loadDataAndRefresh(null);
                sendRequest();
            }
        }, 500);
    }

    private void loadDataAndRefresh(FloatWindowManager.ConfirmCallback callback) {
        // The callback is passed on only from the constructor; every later reload passes null.
        mDataItemModels = FloatWindowManager.loadFloatWindowItems(callback);
        refreshListData();
    }

    /**
     * initData is used for a freshly loaded list, while updateData is used after a quote reply
     * replaced the list's contents.
     */
    private void refreshListData() {
        //如果没有请求数据的时候，界面什么都不显示
        if (mDataItemModels == null || mDataItemModels.size() == 0) {
            // A null or empty list leaves the scroll view showing whatever it had.
            return;
        }
        autoScrollView.initData(mDataItemModels);
    }

    private void updateListData() {
        if (mDataItemModels == null) {
            return;
        }
        autoScrollView.updateData(mDataItemModels);
    }

    /**
     * 当用户选择的贵金属变化时调用
     */
    public void onSelectedMetalsChanged() {
        loadDataAndRefresh(null);
        sendRequest();
    }

    /**
     * 请求行情数据
     */
    public void sendRequest() {
        // Codes and markets are appended in pairs, so index i of both lists describes the same
        // item.
        List<String> stockList = new ArrayList<String>(); //放置股票代码
        List<String> marketList = new ArrayList<String>(); //放置股票市场
        if (mDataItemModels != null && mDataItemModels.size() > 0) {
            int listSize = mDataItemModels.size();
            for (int i = 0; i < listSize; i++) {
                DataItemModel model = mDataItemModels.get(i);
                // Items without a code are skipped completely, so neither list gets an entry for
                // them.
                if (model == null || TextUtils.isEmpty(model.code)) {
                    continue;
                }
                stockList.add(model.code);
                String market = model.market;
                if (TextUtils.isEmpty(market)) {
                    // An item with no market still gets an entry, "0", to keep both lists the same
                    // length.
                    market = "0";
                }
                marketList.add(market);
            }
        }

        // null when no item had a code, and then no request is sent.
        String requestText = buildRequestString(stockList, marketList);
        if (requestText != null) {
            MiddlewareProxy.request(9001, 1206, InstanceIdManager.acquireInstanceIdQuietly(this), requestText, true);
        }
    }

    private String buildRequestString(List<String> stocks, List<String> markets) {
        String requestText = null;
        // With codes A and B and markets 1 and 0 this yields
        // "stocklist=A|B\r\nmarketlist=1|0\r\nrowcount=15"; unequal or empty lists give null.
        if (stocks != null && markets != null && stocks.size() == markets.size() && stocks.size() != 0) {
            int listLength = stocks.size();
            StringBuilder sb = new StringBuilder();
            sb.append("stocklist=").append("");
            for (int i = 0; i < listLength; i++) {
                sb.append(stocks.get(i));
                if (i != listLength - 1) {
                    sb.append("|");
                }
            }

            sb.append("\r\n").append("marketlist=");
            for (int i = 0; i < listLength; i++) {
                sb.append(markets.get(i));
                if (i != listLength - 1) {
                    sb.append("|");
                }
            }
            sb.append("\r\n").append("rowcount=").append("15");

            requestText = sb.toString();
        }
        return requestText;
    }

    /**
     * 解析行情数据
     */
    private List<DataItemModel> parseStuffTable(StuffTableStruct table) {
        // Row-by-field matrices of values and colors, with column i holding fieldIds[i].
        final String[][] strings = new String[table.getRowCount()][fieldIds.length];
        final int[][] badground = new int[table.getRowCount()][fieldIds.length];
        final int rowCount = table.getRowCount();
        final int columnCount = table.getColumnCount();
        for (int i = 0, n = fieldIds.length; i < n; i++) {
            int fieldId = fieldIds[i];
            String[] valueArray = table.getData(fieldId);
            int[] badgroundArray = table.getDataColor(fieldId);
            // A field the reply lacks leaves its column as null values and 0 colors instead of
            // failing the whole parse.
            if (valueArray == null || badgroundArray == null) {
                continue;
            }
            for (int j = 0; j < rowCount; j++) {
                strings[j][i] = valueArray[j];
                badground[j][i] = badgroundArray[j];
            }
        }

        TableDataModel tableDataModel = new TableDataModel();
        tableDataModel.ids = fieldIds;
        tableDataModel.rowCount = rowCount;
        tableDataModel.colCount = columnCount;
        tableDataModel.values = strings;
        tableDataModel.colors = badground;
        List<DataItemModel> dataItemModels = new ArrayList<DataItemModel>();
        // One model per reply row; the market is not filled in here.
        for (int i = 0; i < tableDataModel.rowCount; i++) {
            DataItemModel dataItemModel = new DataItemModel();
            dataItemModel.name = tableDataModel.getValue(i, 55);//商品名字
            // Colors from the reply are mapped to display colors through HexinUtils before being
            // stored.
            dataItemModel.nameColor = HexinUtils.getTransformedColor(tableDataModel.getColor(i, 55), HexinApplication.getInstance());
            dataItemModel.price = tableDataModel.getValue(i, 10);//最新价
            dataItemModel.priceColor = HexinUtils.getTransformedColor(tableDataModel.getColor(i, 10), HexinApplication.getInstance());
            dataItemModel.riseFail = tableDataModel.getValue(i, 34818);//涨跌幅
            dataItemModel.riseFailColor = HexinUtils.getTransformedColor(tableDataModel.getColor(i, 34818), HexinApplication.getInstance());
            dataItemModel.code = tableDataModel.getValue(i, 4);
            dataItemModels.add(dataItemModel);
        }
        return dataItemModels;
    }

    private boolean isAnchoredLeft() {
        // The mask keeps the horizontal gravity bits and drops TOP, so LEFT|TOP, which is 0x33,
        // masks to 0x03, which is LEFT.
        return (layoutParams.gravity & 0xf) == Gravity.LEFT;
    }

    private boolean isAnchoredRight() {
        return (layoutParams.gravity & 0xf) == Gravity.RIGHT;
    }

    private int getScreenWidth() {
        return windowManager.getDefaultDisplay().getWidth();
    }

    private int getScreenHeight() {
        return windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In landscape no status bar offset is applied; in portrait raw Y is moved up by its
        // height so it matches layoutParams.y.
        int statusBarHeight = HexinUtils.isLandscape() ? 0 : getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops the auto-hide, the anchor slide and the slide-out, and shows
                // the content fully while dragging.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY() - statusBarHeight;
                currentRawX = event.getRawX();
                currentRawY = event.getRawY() - statusBarHeight;
                cancelAutoHideAndAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                currentRawX = event.getRawX();
                currentRawY = event.getRawY() - statusBarHeight;
                updateLayoutPosition();
                break;
            case MotionEvent.ACTION_UP:
                // A tap means the finger stayed within touch slop on both axes from touch-down to
                // the last move.
                if (Math.abs(downRawX - currentRawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(downRawY - currentRawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {//点击事件
                    onTapAction();
                }
                // Anchoring runs after both taps and drags.
                anchorToSideAndDeepSideIfNeeded();
                break;
        }
        // Always consuming the event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    /**
     * 设置为贴边状态
     */
    public void anchorToSideAndDeepSideIfNeeded() {
        // After destroy nothing new is scheduled.
        if (state != STATE_DESTROYED) {
            startAnchorAnimation();
            scheduleAutoHide();
        }
    }

    private void startAnchorAnimation() {
        int screenWidth = getScreenWidth();
        int screenHeight = getScreenHeight();
        // x 以当前 gravity 所在的边为基准，移到 0 即贴边
        int margin = FloatWindowViews.dpToPx(0.0F);
        // x counts from the edge named by gravity, so moving x to the margin puts the view on that
        // edge; with x at 300 and a margin of 0 the distance is -300.
        int xMarginToMoveToSide = margin - layoutParams.x;
        int yTopMarginToMoveToBoundary = 0;
        // Above the top margin the view is pushed down, past the bottom it is pulled up by its
        // overlap, and otherwise y stays put.
        if (layoutParams.y < margin) {
            yTopMarginToMoveToBoundary = margin - layoutParams.y;
        } else if ((layoutParams.y + getHeight() + margin) >= screenHeight) {
            yTopMarginToMoveToBoundary = screenHeight - margin - layoutParams.y - getHeight();
        }
        Logger.log(TAG, "xDistance=" + xMarginToMoveToSide + " ,yDistance=" + yTopMarginToMoveToBoundary);
        int animTime;
        // Duration follows the longer axis, scaled so a full screen width takes 600 ms and a full
        // height 900 ms; -300 on a 1080 px width gives -166, made 166 by Math.abs.
        if (Math.abs(xMarginToMoveToSide) > Math.abs(yTopMarginToMoveToBoundary)) {
            animTime = (int) (xMarginToMoveToSide * 1.0F / screenWidth * 600);
        } else {
            animTime = (int) (yTopMarginToMoveToBoundary * 1.0F / screenHeight * 900);
        }
        Logger.log(TAG, "animTime=" + animTime);
        // Start time and start position are taken now; a zero duration makes the first frame jump
        // straight to the end.
        anchorRunnable = new AnchorSlideRunnable(Math.abs(animTime), xMarginToMoveToSide, yTopMarginToMoveToBoundary, System.currentTimeMillis());
        uiHandler.post(anchorRunnable);
    }

    /**
     * Moves the window one frame per main-looper turn along an accelerate-decelerate curve from
     * its start position by the given distances.
     */
    class AnchorSlideRunnable implements Runnable {

        private int animTime;
        private int xDistance;
        private int yDistance;
        private long startTime;
        private Interpolator interpolator;
        private int startX;
        private int startY;

        public AnchorSlideRunnable(int animTime, int xDistance, int yDistance, long startTime) {
            super();
            this.animTime = animTime;
            this.startTime = startTime;
            this.interpolator = new AccelerateDecelerateInterpolator();
            this.xDistance = xDistance;
            this.yDistance = yDistance;
            // Start position is captured when the slide is created, so later frames add a growing
            // share of the distance to a fixed origin.
            this.startX = layoutParams.x;
            this.startY = layoutParams.y;
        }

        @Override
        public void run() {
            // Stops reposting once destroyed.
            if (state == STATE_DESTROYED) {
                return;
            }
            Logger.log(TAG, "run(), currentTimeMillis=" + System.currentTimeMillis() + " ,currentStartTime=" + startTime + " ,animTime=" + animTime);
            // Once time is up the exact end position is set and no further frame is posted, so
            // rounding in earlier frames doesn't stick.
            if (System.currentTimeMillis() >= (startTime + animTime)) {//直接到终点
                int xMoveDistance = (int) (1.0F * xDistance);
                int yMoveDistance = (int) (1.0F * yDistance);
                layoutParams.x = xMoveDistance + startX;
                layoutParams.y = yMoveDistance + startY;
                updateViewLayoutSafely(FloatWindowSmallView.this, layoutParams);
                return;
            }
            // Elapsed fraction through the curve: halfway through 166 ms gives 0.5, so a -300
            // distance moves -150.
            float delta = interpolator.getInterpolation((System.currentTimeMillis() - startTime) * 1.0F / animTime);
            Logger.log(TAG, "delta=" + delta);
            int xMoveDistance = (int) (xDistance * delta);
            int yMoveDistance = (int) (yDistance * delta);
            Logger.log(TAG, "xMoveDistance=" + xMoveDistance + " ,yMoveDistance=" + yMoveDistance);
            layoutParams.x = xMoveDistance + startX;
            layoutParams.y = yMoveDistance + startY;
            updateViewLayoutSafely(FloatWindowSmallView.this, layoutParams);
            // Reposting itself yields the next frame on the next main-looper turn.
            uiHandler.post(this);
        }
    }

    private void scheduleAutoHide() {
        // Removing first restarts the 3-second countdown instead of stacking several hides.
        uiHandler.removeCallbacks(autoHideRunnable);
        uiHandler.postDelayed(autoHideRunnable, 3000L);
    }

    private void startSlideOutAnimation() {
        // 如果已经滑出到屏幕之外，就不进行滑出动画处理
        if (state == STATE_ANCHOR_SIDE_DEEP_LEFT || state == STATE_ANCHOR_SIDE_DEEP_RIGHT) {
            return;
        }
        final boolean isLeft = isAnchoredLeft();
        int value = getContext().getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
        // Content moves by the 16dp dimension toward the anchored edge: negative for left,
        // positive for right.
        int deltaTX = isLeft ? -value : value;
        translationAnimator = ObjectAnimator.ofFloat(contentLayout, "translationX", deltaTX);
        translationAnimator.setDuration(500L);
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (isLeft) {
                    // Either side sets DEEP_RUNNING, which keeps the pressed backgrounds while
                    // sliding.
                    state = STATE_ANCHOR_SIDE_DEEP_RUNNING;
                } else {
                    state = STATE_ANCHOR_SIDE_DEEP_RUNNING;
                }
                refreshState();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // destroy can run during the slide; the state it set must not be overwritten.
                if (state == STATE_DESTROYED) {
                    return;
                }
                if (isLeft) {
                    state = STATE_ANCHOR_SIDE_DEEP_LEFT;
                } else {
                    state = STATE_ANCHOR_SIDE_DEEP_RIGHT;
                }
                refreshState();


            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        translationAnimator.start();
    }

    private void cancelAutoHideAndAnimation() {
        // Pending hide and anchor frames are removed so they can't move or hide the window during
        // the drag.
        uiHandler.removeCallbacks(autoHideRunnable);
        uiHandler.removeCallbacks(anchorRunnable);
        cancelTranslationAnimation();
        resetToDefaultState();
    }

    private void cancelTranslationAnimation() {
        if (translationAnimator != null && translationAnimator.isRunning()) {
            translationAnimator.cancel();
        }
    }

    private void resetToDefaultState() {
        // Undoes any slide-out offset so the content is fully visible again.
        ViewHelper.setTranslationX(contentLayout, 0.0F);
        state = STATE_DEFAULT;
        refreshState();
    }

    /**
     * Retints for the item passed in, with the current state.
     */
    public void onCurrentPlayedDataChanged(DataItemModel dataItemModel) {
        setBackground(dataItemModel);
    }

    /**
     * 刷新状态
     */
    private void refreshState() {
        // Retints for the item now shown and tells the scroll view the new state.
        setBackground(autoScrollView.getCurrentDisplayedData());
        if (autoScrollView != null) {
            autoScrollView.onStateChanged(state);
        }
    }

    public void onDataChanged() {
        setBackground(autoScrollView.getCurrentDisplayedData());
    }

    /**
     * Change flag -1 gives green, 0 white and 1 red; DEFAULT and DEEP_RUNNING use the pressed
     * drawables, the other states the plain ones, and any other flag or a null item leaves the
     * background unchanged.
     */
    private void setBackground(DataItemModel dataItemModel) {
        if (dataItemModel != null) {
            int zhangdiefu = HexinUtils.getZhangdiefuFlag(dataItemModel.riseFail);
            if (zhangdiefu == -1) {//跌（-1，跌；0，平；+1：涨）
                if (state == STATE_DEFAULT || state == STATE_ANCHOR_SIDE_DEEP_RUNNING) {
                    contentLayout.setBackgroundResource(R.drawable.floatwindow_smallview_green_pressed);
                } else {
                    contentLayout.setBackgroundResource(R.drawable.floatwindow_smallview_green);
                }
            } else if (zhangdiefu == 0) {//平
                if (state == STATE_DEFAULT || state == STATE_ANCHOR_SIDE_DEEP_RUNNING) {
                    contentLayout.setBackgroundResource(R.drawable.floatwindow_smallview_white_pressed);
                } else {
                    contentLayout.setBackgroundResource(R.drawable.floatwindow_smallview_white);
                }
            } else if (zhangdiefu == 1) {//涨
                if (state == STATE_DEFAULT || state == STATE_ANCHOR_SIDE_DEEP_RUNNING) {
                    contentLayout.setBackgroundResource(R.drawable.floatwindow_smallview_red_pressed);
                } else {
                    contentLayout.setBackgroundResource(R.drawable.floatwindow_smallview_red);
                }
            }
        }
    }

    private void anchorIfNeededOnLayout() {
        anchorToSideAndDeepSideIfNeeded();
    }

    /**
     * Stores the window params that every position read and write uses, then anchors at once and
     * starts the auto-hide countdown.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        anchorIfNeededOnLayout();
    }

    /**
     * 小悬浮窗View的水平方向中点位置（以当前 gravity 所在的边为基准）
     */
    private int getXOffsetOfView() {
        // Horizontal center measured from the edge gravity names, so for a right-anchored view it
        // is the center's distance from the right edge.
        return layoutParams.x + getWidth() / 2;
    }

    private void updateLayoutPosition() {
        int screenWidth = getScreenWidth();
        int xOffsetOfView = getXOffsetOfView();

        // While the center stays in the anchored half, x is kept from the same edge; once it
        // passes the middle, gravity flips and x is measured from the other edge. With width 1080,
        // view width 200, touch offset 50 and raw x 900, right-anchored x is 1080 - (900 + 150) =
        // 30.
        if (isAnchoredLeft()) {
            if (xOffsetOfView <= screenWidth / 2) { //紧贴左边
                layoutParams.x = (int) (currentRawX - touchOffsetX);
                layoutParams.y = (int) (currentRawY - touchOffsetY);
            } else { // 将gravity切换至右边
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                layoutParams.x = screenWidth - (int) (currentRawX + (getWidth() - touchOffsetX));
                layoutParams.y = (int) (currentRawY - touchOffsetY);
            }
        } else if (isAnchoredRight()) {
            if (xOffsetOfView <= screenWidth / 2) { // 紧贴右边
                layoutParams.x = screenWidth - (int) (currentRawX + (getWidth() - touchOffsetX));
                layoutParams.y = (int) (currentRawY - touchOffsetY);
            } else { // 将gravity切换至左边
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.x = (int) (currentRawX - touchOffsetX);
                layoutParams.y = (int) (currentRawY - touchOffsetY);
            }
        }
        updateViewLayoutSafely(FloatWindowSmallView.this, layoutParams);
    }

    /**
     * Exceptions from the WindowManager update are printed and ignored, so a failed update doesn't
     * end the drag or slide.
     */
    private void updateViewLayoutSafely(View view, ViewGroup.LayoutParams layoutParams) {
        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTapAction() {
        // Runs only for a tap found in onTouchEvent; anchoring still follows in the same UP event.
        FloatWindowViews.showSmallWindowFromPrefs(getContext());
        FloatWindowViews.hideSmallWindow(getContext());
    }

    private int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension id through reflection and converts it
        // to pixels; on any failure the height stays 0 and no offset is applied.
        if (statusBarHeight == 0) {
            try {
                Class<?> cl = Class.forName("com.android.internal.R$dimen");
                Object obj = cl.newInstance();
                Field field = cl.getField("status_bar_height");
                int x = (Integer) field.get(obj);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public int getState() {
        return state;
    }

    public void onNetworkConnectivityChanged(boolean connected) {
        setOfflineImageViewVisibility(connected);
    }

    private void initOfflineImageView() {
        setOfflineImageViewVisibility(NetChecker.isNetworkAvailable());
    }

    /**
     * The offline image is hidden while connected and shown otherwise.
     */
    private void setOfflineImageViewVisibility(boolean connected) {
        ImageView offlineImageView = (ImageView) findViewById(R.id.offlineImageView);
        if (connected) {
            offlineImageView.setVisibility(View.GONE);
        } else {
            offlineImageView.setVisibility(View.VISIBLE);
        }
    }

    public void destroy() {
        // State is set first so anchor frames and the slide-out end callback that still run see
        // DESTROYED and return early.
        state = STATE_DESTROYED;
        cancelTranslationAnimation();

        unregisterListeners();
        InstanceIdManager.releaseInstanceId(this);
        // Drops every pending runnable and message, including quote lists not yet applied and
        // delayed reloads.
        uiHandler.removeCallbacksAndMessages(null);

        if (autoScrollView != null) {
            autoScrollView.destroy();
        }
    }

}
