/*
 * Entry panel of the flash order flow for one instrument: it shows buy, sell, close, cancel and
 * trade buttons and forwards each tap to a FlashOrderEventListener, recording a statistics event
 * for every button except the top area. initData stores the instrument and last position type and
 * immediately requests holdings. The reply arrives through receive and is filtered to the
 * instrument's code on the main thread. It decides both the close button's look and what a close
 * tap opens. A downward drag past the touch slop, or a tap on the top area or close button,
 * dismisses the panel. removeData detaches the listener, releases the request id and drops pending
 * UI updates.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.WeiTuoChiCangColumnDragableTable;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;

import java.util.List;

import unnamed.DataChannel;
import unnamed.FlashOrderManager;
import unnamed.GoldUtils;
import unnamed.HoldingItem;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.StatHelper;
import unnamed.ToastUtil;

public class FlashOrderFirstView extends RelativeLayout implements DataChannel, View.OnClickListener {

    private TextView buyView;
    private TextView saleView;
    private TextView pingView;
    private TextView tradeOrderView;
    private TextView cheView;
    
    private RelativeLayout topLayout;
    
    private RelativeLayout contentLayout;
    
    private View closeLayout;
    
    private ImageView closeImage;
    
    private EQBasicStockInfo stockInfo;
    
    /**
     * Receives every tap; while it is null, onClick ignores all buttons.
     */
    private FlashOrderEventListener listener;
    
    /**
     * 默认为 -1
     */
    private int positionType = -1;
    
    /**
     * False from requestChiCang until a holdings reply is processed, so a close tap can tell
     * "still querying" apart from "no holdings".
     */
    private boolean chiCangLoaded;
    
    /**
     * Holdings for this instrument only, replaced on each reply; null before the first reply.
     */
    private List<HoldingItem> positions;
    
    /**
     * Created with the view, so posted runnables run on the looper of the thread that built it,
     * normally the main thread.
     */
    private Handler handler = new Handler();
    
    /**
     * Minimum downward travel in pixels, taken from the platform's scaled touch slop, before a
     * drag counts as a dismiss gesture.
     */
    private int touchSlop;
 
    /**
     * 按下时的Y坐标
     */
    private float downY;
    
    public FlashOrderFirstView(Context context) {
        super(context);
    }

    public FlashOrderFirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public FlashOrderFirstView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before any touch can arrive, since onTouchEvent compares against it.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        initViews();
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap, including close, does nothing.
        if (listener != null) {
            if (v == topLayout) {
                // 关闭界面
                listener.dissmissFlashOrderView();
            } else if (v == closeLayout) {
                reportAction("close");
                // 关闭界面
                listener.dissmissFlashOrderView();
            } else if (v == buyView) {
                reportAction("duo");
                listener.handleShowFlashBuyView(buyView);
            } else if (v == saleView) {
                reportAction("kong");
                listener.handleShowFlashSaleView(saleView);
            } else if (v == pingView) {
                reportAction("ping");
                // Order matters. A single long or single short holding copies its available
                // quantity into stockInfo before the matching close view opens. Two holdings open
                // the combined view with the whole list. Only after these checks are the loading
                // and empty cases considered. While a new query is pending, a list from an earlier
                // reply still decides the first three cases. Other outcomes show nothing.
                if (isSingleDuo()) {
                    stockInfo.setKeYong(positions.get(0).getAvailableQty());
                    listener.handleShowFlashPingDuoView(pingView);
                } else if (isSingleKong()) {
                    stockInfo.setKeYong(positions.get(0).getAvailableQty());
                    listener.handleShowFlashPingKongView(pingView);
                } else if(hasTwoPositions()) {
                    listener.handleShowFlashPingDuoKongView(pingView, positions);
                } else if (!chiCangLoaded) {
                    String string = getResources().getString(R.string.flashorder_querying_chicang);
                    // Toast shown for 2000 ms. A loaded but null or empty list gets the
                    // no-holdings text below instead.
                    ToastUtil.showToast(getContext(), string, 2000, 0);
                } else if (positions==null || positions.size()==0) {
                    String string = getResources().getString(R.string.flashorder_no_chicang);
                    ToastUtil.showToast(getContext(), string, 2000, 0);
                }
            } else if (v == cheView) {
                reportAction("che");
                // Passes positionType, which stays -1 unless initData supplied another value.
                listener.handleShowFlashCheView(stockInfo, positionType);
            } else if (v == tradeOrderView) {
                reportAction("qujiaoyi");
                listener.handleTradeOrder();
            }
        }
    }

    /**
     * True only when exactly one holding is loaded and it reports isLong.
     */
    private boolean isSingleDuo() {
        if (positions != null && positions.size()==1) {
            return positions.get(0).isLong();
        }
        return false;
    }
    
    private boolean isSingleKong() {
        if (positions != null && positions.size()==1) {
            return positions.get(0).isShort();
        }
        return false;
    }
    
    /**
     * Two holdings are handed over as a list whatever their directions.
     */
    private boolean hasTwoPositions() {
        return positions!=null && positions.size() == 2;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // 记录按下的坐标
            downY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE){
            float newY = ev.getY();
            // Only downward movement counts. With a slop of 24 px, a press at y=100 that moves to
            // y=130 travels 30 and dismisses, while moving to y=70 never does. Each further move
            // past the slop calls dismiss again.
            if (newY - downY > touchSlop) {
                // 关闭界面
                FlashOrderManager.getInstance().dismissOrderView();
            }
        }
        // Returns the superclass result, so taps still reach click handling.
        return super.onTouchEvent(ev);
    }

    
    public void initData(EQBasicStockInfo data, int lastPosition) {
        stockInfo = data;
        positionType = lastPosition;
        // Holdings are fetched on every initData, so reopening the panel refreshes the close
        // button.
        request();
    }
    
    public void addFlashOrderEventListener(FlashOrderEventListener l) {
        this.listener = l;
    }
    
    public void removeFlashOrderEventListener() {
        this.listener = null;
    }
    
    private void initViews() {
        topLayout = (RelativeLayout) findViewById(R.id.topLayout);
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        closeLayout = findViewById(R.id.closeLayout);
        closeImage = (ImageView) findViewById(R.id.close_imageview);
        buyView = (TextView) findViewById(R.id.buyTextView);
        saleView = (TextView) findViewById(R.id.saleTextView);
        pingView = (TextView) findViewById(R.id.pingTextView);
        tradeOrderView = (TextView) findViewById(R.id.tradeOrderTextView);
        cheView = (TextView) findViewById(R.id.cheTextView);
        
        topLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        buyView.setOnClickListener(this);
        saleView.setOnClickListener(this);
        pingView.setOnClickListener(this);
        tradeOrderView.setOnClickListener(this);
        cheView.setOnClickListener(this);
    }
    
    private void applyTheme() {
        topLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.color_111314_with_alpha));
        contentLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.titlebar_color_black));
    }
    
    private void reportAction(String type) {
        // For example, reportAction("duo") records "shandian_xiadan.duo" together with the current
        // stockInfo.
        String ctrlName = String.format("shandian_xiadan.%s", type);
        StatHelper.recordStockNamed(ctrlName, stockInfo, false);
    }
    
    @Override
    public void request() {
        requestChiCang();
    }

    @Override
    public void receive(ServerMessage msg) {
        // Other message types are ignored. Parsing runs on the delivering thread; only the state
        // change and button update are posted to the handler.
        if (msg instanceof StuffTableStruct) {
            final List chiCangList = WeiTuoChiCangColumnDragableTable.parseChiCangTableStruct(msg);
            // 更新ui必须主线程
            handler.post(new Runnable() {
                @Override
                public void run() {
                    chiCangLoaded = true;
                    // Keeps only holdings whose metal code matches the one GoldUtils derives from
                    // stockInfo.stockCode, so stockInfo must be set through initData before a
                    // reply arrives.
                    positions = WeiTuoChiCangColumnDragableTable.getChiCangListModlesByMetalCode(chiCangList, GoldUtils.getCodeByName(stockInfo.stockCode));
                    updatePingButton();
                }
            });
        }
    }

    private void updatePingButton() {
        // Null and empty lists both get the grey no-holdings style.
        if (positions == null || positions.size()==0) {
            pingView.setTextColor(getResources().getColor(R.color.color_888888));
            pingView.setBackgroundResource(R.drawable.shape_circle_pingcang_no_chicang);
        } else {
            pingView.setTextColor(getResources().getColor(R.color.color_white));
            pingView.setBackgroundResource(R.drawable.shape_circle_pingcang);
        }
    }
    
    public void requestChiCang() {
        // Cleared before sending, so until the reply is processed a close tap that no earlier list
        // settles shows the querying toast.
        chiCangLoaded = false;
        // Tags the request with an instance id obtained for this view; removeData releases that
        // id.
        MiddlewareProxy.request(11606, 22309, InstanceIdManager.acquireInstanceIdQuietly(this), "");
    }
        
    public void removeData() {
        removeFlashOrderEventListener();
        InstanceIdManager.releaseInstanceId(this);
        if (handler != null) {
            // Drops a holdings update still queued from receive, so it cannot touch the view after
            // removal.
            handler.removeCallbacksAndMessages(null);
        }
    }
    
    /**
     * Callbacks for every navigation that this panel and FlashOrderPingCangLayout trigger. Before
     * handleShowFlashPingDuoView or handleShowFlashPingKongView is called, both callers copy the
     * chosen holding's available quantity into the shared stockInfo.
     */
    public interface FlashOrderEventListener {
        public void dissmissFlashOrderView();
        public void handleShowFlashBuyView(View v);
        public void handleShowFlashSaleView(View v);
        public void handleTradeOrder();
        public void handleShowFlashCheView(EQBasicStockInfo stockInfo, int lastPosition);
        public void handleShowFlashPingDuoKongView(View v, List<HoldingItem> chicangList);
        public void handleShowFlashPingDuoView(View v);
        public void handleShowFlashPingKongView(View v);
    }
}
