/*
 * Implements a precious-metal order-entry page that ties together price and volume editors, a
 * custom keyboard, a five-level quote panel and a holdings table, and turns button taps into order
 * requests sent through MiddlewareProxy. The selected product lives as a StockType in typeText's
 * tag, and many methods read that tag to pick price rules, request codes and button labels.
 * Network replies reach receive() here or in the inner request clients, which post them as Message
 * codes to TradeEventHandler, so the views are only updated in handleMessage. An order is sent as
 * a five-field control string; a 3137 reply shows a confirmation dialog whose OK sends a second
 * request, and some 3140 rejections start a timed resend loop driven by retryState, delayed
 * handler messages and a screen wake lock. onForeground starts the account, holdings and quote
 * requests, onBackground stops polling and closes dialogs, and onRemove detaches listeners and
 * releases instance ids.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.StockWDMMView;
import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinBaseLayout;
import com.evtanix.android.view.RotateLoadingView;
import com.evtanix.android.view.TitleBar;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import unnamed.ActionRequest;
import unnamed.CacheData;
import unnamed.CbasJumpPageModel;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.FieldDataStruct;
import unnamed.GoldUtils;
import unnamed.HexinKeyboard;
import unnamed.HoldingItem;
import unnamed.InstanceIdManager;
import unnamed.Logger;
import unnamed.MessageStruct;
import unnamed.NetChecker;
import unnamed.NetworkClient;
import unnamed.PageComponent;
import unnamed.PointFEvaluator;
import unnamed.RuntimeDataManager;
import unnamed.RuntimeParam;
import unnamed.MultiTypeSoftKeyboard;
import unnamed.SpUtils;
import unnamed.StatHelper;
import unnamed.ThreadPool;
import unnamed.TitleBarViews;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.UiManager;
import unnamed.UserInfo;
import unnamed.VersionControlConfig;

/**
 * 贵金属交易下单页面组件
 */
public class Transaction extends WeiTuoActionbarFrame implements
        PageComponent, NetworkClient, OnClickListener, StockWDMMView.StockWDMMSelectChangeListener,
        StockWDMMView.TextFloatingListener, WeiTuoChiCangColumnDragableTable.ItemClickStockSelectListener,
        WeiTuoChiCangColumnDragableTable.ChiCangDataArriveListener,
        WeiTuoChiCangColumnDragableTable.FunctionBtnClickListener,
        WeiTuoChiCangColumnDragableTable.ZiChanChangeListener {

    /**
     * 调试用TAG
     */
    public static final String TAG = "Transaction";

    private static final Pattern positiveIntPattern = Pattern.compile("[1-9]\\d*");
    // 数字正则
    private static final Pattern digitsPattern = Pattern.compile("[0-9]*");
    // 价格正则
    private static Pattern pricePattern = Pattern.compile("[0-9]\\d*\\.\\d{1,3}");
    private static long maxAmount = 10000000000L;
    // 委托ctrlID
    private static String orderTemplate = "ctrlcount=5\nctrlid_0=34563\nctrlvalue_0=%1$s\nctrlid_1=34564\nctrlvalue_1=%2$s\nctrlid_2=34565\nctrlvalue_2=%3$s\nctrlid_3=34566\nctrlvalue_3=%4$s\r\nctrlid_4=34570\r\nctrlvalue_4=%5$s";
    /**
     * Sent by sendOrder together with the order control string; the reply comes back to this
     * object's receive() as a DialogMessage and is handled in handleTradeResult.
     */
    private int orderRequestId = 22301; // 下单的请求id

    /**
     * Sent with an empty body by checkLoginState, both when the user confirms the 3137 dialog and
     * on every automatic resend, so its replies follow the same handleTradeResult path as the
     * first order.
     */
    private int refreshRequestId = 22302; // 委托确认的请求id

    /**
     * 贵金属交易类型弹出框
     */
    private Dialog typeDialog;
    /**
     * 重新委托进度对话框
     */
    private Dialog retryDialog;
    /**
     * 是否重新委托的确认对话框
     */
    private Dialog retryFailDialog;
    /**
     * 委托确认弹出框
     */
    private Dialog orderConfirmDialog;
    // 用户信息
    private TextView quanyiText; // 权益
    private TextView availableText; // 可用
    private TextView usageRateText; // 占用率
    // 涨跌停价
    private TextView zhangtingPriceText; // 涨停
    private TextView dietingPriceText; // 跌停
    // 最大委托量
    private TextView maxQuantityHint; // 最大/保证金提示
    /**
     * Shows either the maximum orderable volume (setMaxVolume, updateMaxQuantityByVolume) or a
     * computed margin amount (updateDepositAmount); maxQuantityHint is switched between the two
     * labels in step with it.
     */
    private TextView maxQuantityText; // 最大委托量/保证金金额
    // 品种
    private TextView typeText;
    // 委托按钮
    private TextView maiduoButton; // 买多/加多/锁仓
    private TextView maikongButton; // 买空/加空/锁仓
    private TextView pingcangButton; // 平仓按钮
    // 委托按钮布局
    private RelativeLayout maiduoLayout;
    private RelativeLayout maikongLayout;
    private RelativeLayout pingcangLayout;
    // 价格
    private TextView priceMaiduo; // 买多价格
    private TextView priceMaikong; // 买空价格
    /**
     * Its text doubles as state: when it shows the wuchicang or wucangwei string, the price
     * watcher, notifyPriceChange and the keyboard keys leave it alone instead of writing a price
     * into it, and several places reset it to default_str before the product changes.
     */
    private TextView pricePingcang; // 平仓价格
    // 最近一次委托的品种名称、数量、保证金
    private String lastStockCode;
    /**
     * Snapshot taken by setLastTradeInfo just before an order is sent; lastStockCode receives the
     * product's display name. handleTradeResult reads all three only when a 3140 reply reports
     * insufficient funds, and shows the tip only if none of them is empty.
     */
    private String lastVolume;
    private String lastMargin;

    // 持仓table
    private WeiTuoChiCangColumnDragableTable chiCangTable;
    // 当前选中的持仓
    private HoldingItem selectedHolding;
    // 最大委托量请求
    private PriceChangeRequest priceChangeRequest;
    /**
     * Built once in initView from GoldUtils.getTransactions() and shared by every type dialog that
     * showTypeDialog creates.
     */
    private TypeAdapter typeAdapter;

    // 上次手动刷新时间
    private long lastRefreshTime = 0;
    // 刷新时间限制
    private final long refreshInterval = 3 * 1000;

    /**
     * The three margin parameters are replaced from keys 2269 to 2271 of the control reply in
     * setCtrlStruct and combined with price and volume by GoldUtils.calcAmount. They stay null
     * until the first reply; updateDepositAmount shows the placeholder whenever calcAmount returns
     * null.
     */
    private String marginParamA; // 每手保证金参数A
    private String marginParamB; // 每手保证金参数B
    private String marginParamC; // 每手保证金参数C
    /**
     * Last text accepted by setMaxVolume ("0", a positive count or "--"); read by the keyboard tip
     * area, by the -60011 key and by updateMaxQuantityByVolume when the volume field is empty.
     */
    private String maxVolumeText; // 当前最大下单量

    // 键盘
    protected HexinKeyboard keyboard;
    // 价格文本
    protected ZoomInAndOutEditText priceEdit;
    // 数量文本
    protected ZoomInAndOutEditText volumeEdit;
    // 五档布局
    protected StockWDMMView fiveBuySale;

    /**
     * Per-tap price step for products other than Ag(T+D) and the Au(T+N) codes, used by the plus
     * and minus price icons; values below 0 are refused.
     */
    private final double tickStep = 0.01;
    private final double tickStep5 = 0.05;
    /**
     * Whole-unit step used only for Ag(T+D), whose prices must be integers.
     */
    private final double bigStep = 1;
    private final int volumeStep = 1;

    // 下单类型
    private int orderType = 0;
    private ImageView typeIcon;
    private ImageView priceSubIcon;
    private ImageView priceAddIcon;
    private ImageView quantityAddIcon;
    private ImageView quantitySubIcon;
    /**
     * Stays null if the layout lacks R.id.scrollview; keyboardListener checks for null before
     * scrolling.
     */
    private View scrollView = null;

    /**
     * 页面是否在后台
     */
    private boolean isBackground = false;
    /**
     * 是否编辑过价格
     */
    private boolean priceEdited = false;
    // 是否可以触发最大委托量的更新
    private boolean updateEnabled = true;

    /**
     * Retry bookkeeping: retryCount counts resends in the current run and is shown in the progress
     * dialog. retryState is set to 1 by sendOrder when retrying is allowed (0 otherwise), 2 by
     * retryOrder, 3 when the first 60 s window ends, 4 or 5 by finishRetry, and 6 by
     * resetOrderState.
     */
    private int retryCount = 0;
    /**
     * Time the last resend was sent by retryOrder; handleTradeResult uses it to keep at least GAP
     * (1 s) between two resends. resetOrderState and finishRetry(true) set it back to 0.
     */
    private long retryStartTime = 0;
    // 重新委托流程状态
    private int retryState = 0;

    private final int retryTimeout = 20 * 1000;
    /**
     * 自动重新委托的最小间隔
     */
    private static final int GAP = 1 * 1000;
    /**
     * 重新委托轮询超时时间
     */
    private static final int SHOW_GAP = 60 * 1000;

    /**
     * 最大委托量更新
     */
    private static final int EV_VALUE_UPDATE = 11;
    /**
     * 委托返回消息包处理。
     */
    private static final int EV_TRADE_ORDER = 2;
    /**
     * 委托失败给予焦点提示
     */
    private static final int EV_TRADE_FAIL = 4;
    /**
     * 打开转账页面。
     */
    private static final int EV_TRANS_DETAIL = 5;
    /**
     * Posted by receive() for FieldDataStruct replies to this object's own requests, only while
     * the page is in the foreground; handleMessage passes the data to setCtrlStruct.
     */
    private static final int EV_CTRLDATA = 1;
    /**
     * 账户资金数据
     */
    private static final int EV_CACULATE = 16;
    /**
     * “追保状态查询”
     */
    private static final int EV_CHASE_STATUS = 17;
    /**
     * 重新委托标志。
     */
    private static final int EV_REENTER_ORDER = 18;
    /**
     * 重新委托轮询超时标志。
     */
    private static final int EV_REENTER_CFRQ_ORDER = 19;
    /**
     * 第二次重新委托超时标志。
     */
    private static final int EV_REENTER_SECOND = 20;
    /**
     * 释放屏幕常亮。
     */
    private static final int EV_RELEASE_LOCK = 21;

    /**
     * 接收Handler
     */
    protected TradeEventHandler handler;

    /**
     * LayoutInflater
     */
    private LayoutInflater inflater;
    // 账户资金数据
    private QuoteData quoteData;
    // 账户资金请求
    private RiskRequest riskRequest;

    /**
     * Created lazily by acquireWakeLock when the user agrees to retry; releaseWakeLock releases it
     * and sets it back to null, and resetOrderState queues that release either at once or after 15
     * s.
     */
    private WakeLock wakeLock;

    /**
     * Set to the confirmation dialog's content when its OK is pressed; showRetryDialog, retryOrder
     * and finishRetry require it to be non-empty, and the progress text shows it. resetOrderState
     * clears it.
     */
    private String retryOrderId;
    /**
     * Cleared by handleKeyboardEvent before it reuses onClick, so the plus and minus statistics
     * skip keyboard-driven steps; each plus or minus branch in onClick sets it back to true after
     * recording.
     */
    private boolean trackEnabled = true;

    /**
     * Price used for margin amounts: the typed text, or, when that is empty or blank, the quote
     * panel's price for code 20 (the same code getCurrentPriceValue uses for the latest-price
     * hint). Unlike getCurrentPriceValue, it ignores which hint is currently shown.
     */
    private String getCurrentPriceForCalculateBZJ() {
        String price = priceEdit.getText().toString();
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(price.trim())) {
            price = fiveBuySale.getCurrenrPrice(20);
        }
        return price;
    }

    /**
     * Payload type for EV_TRADE_FAIL messages: handleFocusInfo moves focus to the price editor for
     * type 1, to the volume editor for type 2, and always shows message as a toast.
     */
    public class FocusInfo {
        /**
         * focus信息类型
         */
        public int type;
        /**
         * focus信息内容
         */
        public String message;
    }

    /**
     * 交易品种
     */
    public static class StockType {
        private String name;
        /**
         * Public and compared directly in isAgTD and isAuTn against the literal codes "Ag(T+D)",
         * "Au(T+N1)" and "Au(T+N2)"; sendOrder sends this code, while quote and query requests use
         * tradeCode.
         */
        public String code;
        private String tradeCode;
        private int lotSize;
        private float tickSize;

        /**
         * Leaves name, tradeCode and the numeric fields at their defaults, so getName() returns
         * null; the equality checks in setStockInfo and selectStockType compare both name and code
         * with TextUtils.equals, which handles null.
         */
        public StockType(String code) {
            this.code = code;
        }

        public StockType(String name, String code, String tradeCode,
                         int lotSize, float tickSize) {
            super();
            this.name = name;
            this.code = code;
            this.tradeCode = tradeCode;
            this.lotSize = lotSize;
            this.tickSize = tickSize;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getTradeCode() {
            return tradeCode;
        }

        public int getLotSize() {
            return lotSize;
        }

        public float getTickSize() {
            return tickSize;
        }
    }

    /**
     * 交易品种 Adapter
     */
    class TypeAdapter extends BaseAdapter {

        /**
         * May be null; getCount then reports 0 and getTypeAt returns null.
         */
        private List<StockType> types;

        public TypeAdapter(List<StockType> types) {
            this.types = types;
        }

        @Override
        public int getCount() {
            return types == null ? 0 : types.size();
        }

        /**
         * Returns null instead of throwing when the list is null or index is at or past its size.
         */
        public StockType getTypeAt(int index) {
            return types != null && index < types.size() ? types.get(index)
                    : null;
        }

        @Override
        public Object getItem(int position) {
            return getTypeAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the GridView supplies one; otherwise inflates a new row
            // without attaching it to a parent.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_dialog_transaction_type, null);
            }
            TextView typeName = (TextView) convertView
                    .findViewById(R.id.tv_typeName);
            TextView typeCode = (TextView) convertView
                    .findViewById(R.id.tv_typeCode);
            // getTypeAt is non-null here because the GridView only asks for positions below
            // getCount().
            typeName.setText(getTypeAt(position).name);
            typeCode.setText(getTypeAt(position).code);
            return convertView;
        }
    }

    /**
     * Inflation constructor; child views are looked up later in onFinishInflate, once they exist.
     */
    public Transaction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Transaction(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Constructor
     *
     * @param context
     */
    public Transaction(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // initView must run after super.onFinishInflate so findViewById can see the children;
        // showLoginTip then schedules the first-login deposit prompt.
        super.onFinishInflate();
        initView();
        showLoginTip();
    }

    /**
     * init view
     */
    private void initView() {
        // inflater is used for the type dialog rows; handler is created here with the default
        // constructor, so it is bound to the looper of the thread inflating this view.
        inflater = LayoutInflater.from(getContext());
        handler = new TradeEventHandler();

        //五档
        fiveBuySale = (StockWDMMView) findViewById(R.id.five_buy_sale);
        // This view receives price-level selections and floating-text requests from the quote
        // panel; onRemove unregisters the selection listener again.
        fiveBuySale.addStockWDMMSelectChangeListner(this);
        fiveBuySale.setTextFloatingListener(this);

        // 账户
        quanyiText = (TextView) findViewById(R.id.tv_quanyi);
        availableText = (TextView) findViewById(R.id.tv_available);
        usageRateText = (TextView) findViewById(R.id.tv_usageRate);
        // 类型
        typeText = (TextView) findViewById(R.id.tv_type);
        typeText.setOnClickListener(this);
        // 委托按钮
        maiduoButton = (TextView) findViewById(R.id.tv_maiduo);
        maikongButton = (TextView) findViewById(R.id.tv_maikong);
        pingcangButton = (TextView) findViewById(R.id.tv_pingcang);
        // 加减按钮
        priceSubIcon = (ImageView) findViewById(R.id.iv_price_sub);
        priceAddIcon = (ImageView) findViewById(R.id.iv_price_add);
        quantityAddIcon = (ImageView) findViewById(R.id.iv_quantity_add);
        quantitySubIcon = (ImageView) findViewById(R.id.iv_quantity_sub);
        typeIcon = (ImageView) findViewById(R.id.iv_type);

        typeIcon.setOnClickListener(this);
        priceSubIcon.setOnClickListener(this);
        priceAddIcon.setOnClickListener(this);
        quantitySubIcon.setOnClickListener(this);
        quantityAddIcon.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview);
        // 涨跌停价
        zhangtingPriceText = (TextView) findViewById(R.id.tv_zhangtingprice);
        dietingPriceText = (TextView) findViewById(R.id.tv_dietingprice);
        // 最大委托量
        maxQuantityHint = (TextView) findViewById(R.id.tv_maxQuantity_hint);
        maxQuantityText = (TextView) findViewById(R.id.tv_maxQuantity);

        // 涨跌停布局点击监听
        View zhangtingLayout = findViewById(R.id.zhangting_layout);
        zhangtingLayout.setOnClickListener(this);
        View dietingLayout = findViewById(R.id.dieting_layout);
        dietingLayout.setOnClickListener(this);

        priceMaiduo = (TextView) findViewById(R.id.tv_price_maiduo);
        priceMaikong = (TextView) findViewById(R.id.tv_price_maikong);
        pricePingcang = (TextView) findViewById(R.id.tv_price_pingcang);
        // 委托按钮布局
        maiduoLayout = (RelativeLayout) findViewById(R.id.rl_maiduo);
        maikongLayout = (RelativeLayout) findViewById(R.id.rl_maikong);
        pingcangLayout = (RelativeLayout) findViewById(R.id.rl_pingcang);

        maiduoLayout.setOnClickListener(this);
        maikongLayout.setOnClickListener(this);
        pingcangLayout.setOnClickListener(this);
        // 持仓
        chiCangTable = (WeiTuoChiCangColumnDragableTable) findViewById(R.id.chiCangTable);
        // The table reports row selection, row function buttons, arrival of holdings data and fund
        // changes to this view; onRemove clears three of these listeners.
        chiCangTable.addItemClickStockSelectListener(this);
        chiCangTable.setOnFunctionBtnClickListener(this);
        chiCangTable.setOnChiCangDataArriveListener(this);
        chiCangTable.setOnZiChanChangeListener(this);
        // 类型
        typeAdapter = new TypeAdapter(GoldUtils.getTransactions());

        // 价格文本
        priceEdit = (ZoomInAndOutEditText) findViewById(R.id.stockprice);
        priceEdit.setTypeface(0);
        priceEdit.setRunAnimator(true);
        priceEdit.setScaling(0.2);
        priceEdit.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before the current edit, so afterTextChanged can roll back
            // an invalid change.
            String content;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                content = s.toString();
            }

            @Override
            public void afterTextChanged(Editable edit) {
                String e = edit.toString();
                int index = GoldUtils.lastDotIndex(e);
                // Ag(T+D) prices must be integers, so any dot rolls the edit back. If the pre-edit
                // text also contained a dot, the field is cleared instead, so the restored text is
                // itself valid.
                if (isAgTD() && index != -1) {
                    if (!TextUtils.isEmpty(content) && GoldUtils.lastDotIndex(content) != -1) {
                        content = "";
                    }
                    // setPriceContent re-enters this watcher with the restored text, which then
                    // takes the else branch.
                    setPriceContent(content);
                    // 提示Ag(T+D)须输入整数
                    String priceAgMustInteger = getContext().getResources().getString(R.string.price_ag_must_integer);
                    ToastUtils.show(getContext(), priceAgMustInteger, 4000, 0);
                } else {
                    // A lone "." is rewritten to "0."; that setText re-enters this watcher with
                    // the new text before the rest of this call continues.
                    if (e.equals(".")) {
                        setPriceContent("0.");
                    }
                    // More than two digits after the last dot rolls back. Example: "12.345" has
                    // length 6 and its dot at 2, so 6 - 1 - 2 = 3 decimals and the text returns to
                    // the pre-edit "12.34".
                    if (index != -1 && (e.length() - 1 - index) > 2) {
                        setPriceContent(content);
                        // 提示最多输入2位小数
                        String priceMaxDecimalPlaces = Transaction.this.getContext().getResources().getString(R.string.price_max_decimal_places);
                        ToastUtils.show(Transaction.this.getContext(), priceMaxDecimalPlaces, 4000, 0);
                    } else {
                        // A valid edit: the typed price, or the hinted quote price when the field
                        // is empty, is formatted for the product and copied into the buy-long and
                        // buy-short labels, and into the close label unless that shows a
                        // no-position text.
                        String currentPrice = getCurrentPriceValue();
                        if (HexinUtils.isNumerical(currentPrice)) {
                            double price = Double.parseDouble(currentPrice);
                            boolean ag = isAgTD();
                            String newPrice = formatPrice(ag, price);
                            String typeText = pricePingcang.getText().toString();
                            boolean isShow = !TextUtils.equals(typeText, getResources().getString(R.string.wuchicang)) &&
                                    !TextUtils.equals(typeText, getResources().getString(R.string.wucangwei));
                            setPriceTexts(newPrice, newPrice, newPrice, isShow);
                            // Refreshes the area under the editors for the current volume: an
                            // empty volume asks for a new maximum, a filled one shows the margin.
                            updateMaxQuantity(volumeEdit.getText().toString());
                        }
                    }

                }

            }

        });

        // 数量文本
        volumeEdit = (ZoomInAndOutEditText) findViewById(R.id.stock_quantity);
        volumeEdit.setTypeface(0);
        volumeEdit.setRunAnimator(true);
        volumeEdit.setScaling(0.2);
        volumeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the editor itself rather than s and moves the cursor to the end, so
                // keyboard input always appends; the volume then drives the margin or maximum
                // display.
                Editable editable = volumeEdit.getText();
                if (editable != null) {
                    Selection.setSelection(editable, editable.length());
                    String volume = editable.toString();
                    updateMaxQuantityByVolume(volume);
                }
            }
        });
        // 初始化交易品种
        setStockInfo((EQBasicStockInfo) null);

    }

    /**
     * 根据传入的行情信息设置交易品种与价格、数量
     *
     * @param stockInfo
     */
    private void setStockInfo(EQBasicStockInfo stockInfo) {
        StockType stockType;
        // A product is taken from stockInfo only when its stockCode is known to GoldUtils by name;
        // otherwise the first product in the list is used.
        if (stockInfo != null && stockInfo.hasStockCode() && GoldUtils.containsName(stockInfo.stockCode)) {
            stockType = GoldUtils.findByName(stockInfo.stockCode);
        } else {
            stockType = GoldUtils.getTransactions().get(0);
        }

        // The tag is null on the first call. Comparing name and code means the fields are cleared
        // only when the product really changes, so parseRuntimeParam delivering the same product
        // keeps typed values.
        StockType tag = (StockType) typeText.getTag();
        if (tag == null || !TextUtils.equals(tag.getName(), stockType.getName()) || !TextUtils.equals(tag.getCode(), stockType.getCode())) {
            setPriceContent(null);
            setVolumeContent(null);
            // 3 is neither 1 nor 2, so setButtonsByType shows the plain buy-long and buy-short
            // labels.
            setButtonsByType(3);
            pricePingcang.setText(getResources().getString(R.string.default_str));
        }

        typeText.setText(stockType.name);
        typeText.setTag(stockType);

        // Price and volume carried by stockInfo override the fields after the reset above, so a
        // caller can prefill an order.
        if (stockInfo != null) {
            if (!TextUtils.isEmpty(stockInfo.orderPrice)) {
                setPriceContent(stockInfo.orderPrice);
            }
            if (!TextUtils.isEmpty(stockInfo.orderNum)) {
                setVolumeContent(stockInfo.orderNum);
            }
        }
    }

    private void initKeyboard() {
        // A keyboard that still reports itself available is reused. Binding ids 14 and 15 match
        // the viewId values tested in keyboardListener to tell the price editor from the volume
        // editor.
        if (keyboard == null || !keyboard.isAvailable()) {
            keyboard = new HexinKeyboard(getContext());
            keyboard.addBinding(new HexinKeyboard.KeyboardBinding(priceEdit, 14));
            keyboard.addBinding(new HexinKeyboard.KeyboardBinding(volumeEdit, 15));
            keyboard.setViewListener(keyboardListener);
            keyboard.setActionListener(new HexinKeyboard.KeyboardActionListener() {
                @Override
                public void onPress(int keyCode, View view) {

                }

                @Override
                public void onKey(int keyCode, View view, int[] keyCodes) {
                    handleKeyboardEvent(keyCode, view, keyCodes);
                }

                @Override
                public void onBind(View view) {

                }

                @Override
                public void onFocusChange(View view, boolean isValidView) {

                }

                @Override
                public boolean onKeyEvent(View view, int keyCode, KeyEvent event) {
                    return dispatchKeyEvent(view, keyCode, event);
                }
            });
            keyboard.setAreaInterceptor(keyboardTipListener);
            // 注册向系统
            MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
        }
    }

    /**
     * Handles the keyboard's special keys: -60011 fills the volume with the last maximum, -60010
     * and -60009 reuse the minus and plus icon paths for whichever editor is bound, and -60007,
     * -60006 and -60005 empty the price field and switch it to one of three quote-based hints.
     * trackEnabled is cleared first so the reused onClick branches skip their statistics.
     */
    private void handleKeyboardEvent(int keyCode, View view, int[] keyCodes) {
        // 键盘触发时本次不统计
        trackEnabled = false;
        switch (keyCode) {
            case -60011:
                // 全仓
                String maxQuantity = maxVolumeText;
                // maxVolumeText may be "--" or null before the first maximum arrives; only a
                // numeric value is copied into the volume field.
                if (HexinUtils.isNumerical(maxQuantity)) {
                    setVolumeContent(maxQuantity);
                }
                break;

            case -60010:
                if (view == priceEdit) {
                    onClick(priceSubIcon);
                } else if (view == volumeEdit) {
                    onClick(quantitySubIcon);
                }
                break;
            case -60009:
                if (view == priceEdit) {
                    onClick(priceAddIcon);
                } else if (view == volumeEdit) {
                    onClick(quantityAddIcon);
                }
                break;
            case -60007:
            case -60006:
            case -60005:
                if (view == priceEdit) {
                    // With the text empty, getCurrentPriceValue falls back to the hint, so the
                    // chosen hint decides which quote price is used for validation and ordering
                    // from now on.
                    priceEdit.setText(null);
                    priceEdit.setHint(getHintByCode(keyCode));
                    String typeText = pricePingcang.getText().toString();
                    // When the close label shows a no-position text, updateKeyboardPrice is told
                    // to keep it.
                    boolean updatePingcang = !TextUtils.equals(typeText, getResources().getString(R.string.wuchicang)) &&
                            !TextUtils.equals(typeText, getResources().getString(R.string.wucangwei));
                    updateKeyboardPrice(keyCode, updatePingcang);
                }
                // Reset for every key reaching this case, so notifyPriceChange may again update
                // the labels from live quotes.
                priceEdited = false;
                break;

            default:
                break;
        }
    }

    /**
     * Reads three quote prices from the panel (codes 20, 10 and 8) and writes the three button
     * labels. For -60007 all labels get the code-20 price, or close keeps its text when
     * updatePinCang is false; for -60006 and -60005 buy-long and buy-short get the code-10 and
     * code-8 prices in opposite orders. For those two keys with updatePinCang false, newPrice
     * becomes the current close text, so close is rewritten with its own value.
     */
    private void updateKeyboardPrice(int keyCode, boolean updatePinCang) {
        String newPrice = fiveBuySale.getCurrenrPrice(20);
        String dealPrice = fiveBuySale.getCurrenrPrice(10);
        String sellPrice = fiveBuySale.getCurrenrPrice(8);
        String pingcang = pricePingcang.getText().toString();
        if (!updatePinCang && keyCode != -60007) {
            newPrice = pricePingcang.getText().toString();
        }
        switch (keyCode) {
            case -60007:
                setPriceTexts(newPrice, newPrice, updatePinCang ? newPrice : pingcang);
                break;
            case -60006:
                setPriceTexts(dealPrice, sellPrice, newPrice);
                break;
            case -60005:
                setPriceTexts(sellPrice, dealPrice, newPrice);
                break;
            default:
                break;
        }
    }

    /**
     * Maps each of the three price-source keys to its hint string and anything else to an empty
     * string; getCurrentPriceValue, onFunctionClick and notifyPriceChange reverse the mapping by
     * comparing the editor's hint with these strings.
     */
    private String getHintByCode(int code) {
        String hintText;
        switch (code) {
            case -60007:
                hintText = getResources().getString(R.string.weituo_zuixinjia);
                break;
            case -60006:
                hintText = getResources().getString(R.string.weituo_paiduijia);
                break;
            case -60005:
                hintText = getResources().getString(R.string.weituo_duishoujia);
                break;
            default:
                hintText = "";
                break;
        }
        return hintText;
    }

    /**
     * 处理键盘的按键事件，返回键时隐藏键盘
     *
     * @param view
     * @param keyCode
     * @param event
     * @return 是否已处理
     */
    private boolean dispatchKeyEvent(View view, int keyCode, KeyEvent event) {
        // Only key-down events are handled. The parent's onKeyDown runs first; for Back its result
        // is replaced by keyboard.hide(), so the event counts as handled according to what hide
        // returns.
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            result = super.onKeyDown(keyCode, event);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (keyboard != null) {
                        result = keyboard.hide();
                    }
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * Returns how far the keyboard would overlap the holdings table: keyboard height minus the
     * distance from the table's top to the screen bottom. Example: keyboard 800 px, screen 1920
     * px, table top at 1500 px gives 800 - 420 = 380, a positive value that triggers scrolling. A
     * reported height of 0 is replaced by four key heights plus 6 px; with no keyboard the base is
     * -1, so a table on screen gives a negative result and no scroll.
     */
    private int getContainerMoveY() {
        LinearLayout chiCangTab = (LinearLayout) findViewById(R.id.chiCangTable);
        Rect outRect = new Rect();
        chiCangTab.getGlobalVisibleRect(outRect);
        // 屏幕高度
        int screentHeight = getResources().getDisplayMetrics().heightPixels;

        int keyboardMinBorder = -1;
        if (keyboard != null) {
            // 键盘高度
            keyboardMinBorder = keyboard.getKeyboardHeight();
        }

        int keyboardMinBorder2 = keyboardMinBorder;
        // 键盘高度未知时按4行按键估算
        if (keyboardMinBorder == 0) {
            keyboardMinBorder2 = getResources().getDimensionPixelSize(
                    R.dimen.key_height) * 4 + 6;
        }
        return keyboardMinBorder2 - (screentHeight - outRect.top);
    }

    /**
     * Fills the keyboard's header tip with the tip text followed by the last maximum volume, or a
     * placeholder when none is known; it returns -1 for every container.
     */
    HexinKeyboard.AreaInterceptor keyboardTipListener = new HexinKeyboard.AreaInterceptor() {

        @Override
        public int interceptArea(ViewGroup containerView) {
            if (containerView instanceof KeyboardHeaderAreaComponentContainer) {
                View view = containerView.findViewById(R.id.key_tipview);
                if (view != null) {
                    TextView keyTipText = (TextView) view;
                    keyTipText.setText(getResources().getString(
                            R.string.weituo_keyboard_tip_text)
                            + (TextUtils.isEmpty(maxVolumeText) ? getResources().getString(
                            R.string.default_value) : maxVolumeText));
                }
            }
            return -1;
        }
    };

    /**
     * 点击输入框事件实现
     */
    private MultiTypeSoftKeyboard.ViewListener keyboardListener = new MultiTypeSoftKeyboard.ViewListener() {
        @Override
        public void onViewShown(int viewId, View rootView) {
            if (scrollView != null) {
                int scrollY = getContainerMoveY();
                switch (viewId) {
                    case 14:
                        if (scrollY > 0) {
                            int up = getResources().getDimensionPixelSize(R.dimen.weituo_buysale_component_height);
                            scrollView.scrollBy(getLeft(), up);
                        }
                        // Records the tap on the field, independent of trackEnabled.
                        trackOperation("jiagekuang", true);
                        // 选中状态背景
                        setPriceBackground(true);
                        break;
                    case 15:
                        if (scrollY > 0) {
                            scrollView.scrollBy(getLeft(), scrollY);
                        }
                        trackOperation("shoushukuang", true);
                        setVolumeBackground(true);
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onViewHidden(int viewId, View rootView) {
            if (scrollView != null) {
                int scrollY = getContainerMoveY();
                switch (viewId) {
                    case 14:
                        if (scrollY > 0) {
                            int up = getResources().getDimensionPixelSize(R.dimen.weituo_buysale_component_height);
                            scrollView.scrollBy(getLeft(), -up);
                        }
                        setPriceBackground(false);
                        break;
                    case 15:
                        if (scrollY > 0) {
                            scrollView.scrollBy(getLeft(), -scrollY);
                        }
                        setVolumeBackground(false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 将编辑框设置价格文本
     *
     * @param text
     */
    private void setPriceContent(String text) {
        // Each call re-enters the price TextWatcher, which may roll the text back or update the
        // labels and margin area; the cursor is then put at the end. null clears the field.
        priceEdit.setText(text);
        priceEdit.setSelection(priceEdit.getText().length());
    }

    /**
     * 将编辑框设置成数量文本
     *
     * @param text
     */
    private void setVolumeContent(String text) {
        // Triggers the volume watcher, which refreshes the margin or maximum display.
        volumeEdit.setText(text);
        volumeEdit.setSelection(volumeEdit.getText().length());
    }

    /**
     * 设置买多价格
     *
     * @param priceMaiDuo
     */
    private void setPriceMaiduo(String priceMaiDuo) {
        priceMaiduo.setText(priceMaiDuo);
    }

    /**
     * 设置买空价格
     *
     * @param priceMaiKong
     */
    private void setPriceMaiKong(String priceMaiKong) {
        priceMaikong.setText(priceMaiKong);
    }

    /**
     * 设置平仓价格
     *
     * @param priceMaiKong
     */
    private void setPricePingCang(String priceMaiKong) {
        pricePingcang.setText(priceMaiKong);
    }

    /**
     * 设置买多、买空、平仓价格。
     *
     * @param priceMaiDuo
     * @param priceMaiKong
     * @param pricePingCang
     */
    private void setPriceTexts(String priceMaiDuo, String priceMaiKong,
                               String pricePingCang) {
        setPriceMaiduo(priceMaiDuo);
        setPriceMaiKong(priceMaiKong);
        setPricePingCang(pricePingCang);
    }

    /**
     * 设置买多、买空价格，按需设置平仓价格。
     *
     * @param priceMaiDuo
     * @param priceMaiKong
     * @param pricePingCang
     * @param isShow       平仓价格是否更新。true更新 false不更新
     */
    private void setPriceTexts(String priceMaiDuo, String priceMaiKong,
                               String pricePingCang, boolean isShow) {
        // Used from the price watcher so a close label showing a no-position text is not
        // overwritten.
        setPriceMaiduo(priceMaiDuo);
        setPriceMaiKong(priceMaiKong);
        if (isShow) {
            setPricePingCang(pricePingCang);
        }
    }

    /**
     * 按持仓方向设置按钮文字。1：多仓，2：空仓，其他：无持仓
     *
     * @param type
     */
    private void setButtonsByType(int type) {
        // With a short holding (2) buy-long becomes the lock label and buy-short the add label; a
        // long holding (1) is the mirror image. Any other value, 3 by convention in this class,
        // restores plain buy-long and buy-short.
        if (type == 2) {
            maiduoButton.setText(getResources().getString(
                    R.string.weituo_btn_txt_suocang));
            maikongButton.setText(getResources().getString(
                    R.string.weituo_btn_txt_jiakong));
        } else if (type == 1) {
            maiduoButton.setText(getResources().getString(
                    R.string.weituo_btn_txt_jiaduo));
            maikongButton.setText(getResources().getString(
                    R.string.weituo_btn_txt_suocang));
        } else {
            maiduoButton.setText(getResources().getString(
                    R.string.weituo_btn_txt_maiduo));
            maikongButton.setText(getResources().getString(
                    R.string.weituo_btn_txt_maikong));
        }
    }

    /**
     * 设置账户数据
     *
     * @param quanyi
     * @param keyong
     * @param zhanyong
     */
    private void setAccountInfo(String quanyi, String keyong, String zhanyong) {
        quanyiText.setText(quanyi);
        availableText.setText(keyong);
        usageRateText.setText(zhanyong);
    }

    /**
     * 设置价格范围
     *
     * @param zhanting
     * @param dieting
     */
    private void setPriceRange(String zhanting, String dieting) {
        // Only for Ag(T+D) are numeric limits reformatted, truncated to whole units by
        // formatPrice; other products show the strings as received. Colours are read from
        // ThemeManager on every call.
        boolean ag = isAgTD();
        if (isAgTD() && HexinUtils.isNumerical(zhanting) && HexinUtils.isNumerical(dieting)) {
            zhanting = formatPrice(ag, Double.parseDouble(zhanting));
            dieting = formatPrice(ag, Double.parseDouble(dieting));
        }
        zhangtingPriceText.setText(zhanting);
        zhangtingPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_red));
        dietingPriceText.setText(dieting);
        dietingPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_green));
    }

    @Override
    public void onClick(View view) {
        // Central click dispatcher for the type selector, the four plus and minus icons, the three
        // order buttons and the two limit-price rows; handleKeyboardEvent also calls it with the
        // icon views to reuse the stepping logic.
        int id = view.getId();
        switch (id) {
            case R.id.iv_type:
            case R.id.tv_type:
                if (keyboard != null) {
                    keyboard.hide();
                }
                setTypeBackground(true);
                showTypeDialog();
                break;
            case R.id.iv_price_sub:
                // Marks the price as user-chosen so notifyPriceChange stops replacing the labels
                // with live quotes.
                priceEdited = true;
                // With an empty field this falls back to the hinted quote price, so minus on an
                // empty field steps down from the market price.
                String price = getCurrentPriceValue();
                if (HexinUtils.isNumerical(price)) {
                    priceEdit.requestFocus();
                    double currentPrice = Double.parseDouble(price);
                    double priceNew = 0;
                    boolean ag = isAgTD();
                    if (isAgTD()) { // Ag(T+D)
                        // Ag(T+D) steps by 1 and refuses to go below 0: 5 becomes 4, while 0.5
                        // stays 0.5.
                        priceNew = currentPrice - bigStep >= 0 ? currentPrice - bigStep : currentPrice;
                    } else if (isAuTn()) {// Au(T+N)价格须为0.05的倍数
                        // Au(T+N) works in hundredths: round to whole cents, subtract one, then
                        // keep subtracting until the value is a multiple of 5. Example: 301.07
                        // gives 30107, then 30106, then 30105, so 301.05; from 301.05 it goes
                        // 30104 down to 30100, so 301.00.
                        double newPrice = Math.round(currentPrice * 100);
                        priceNew = newPrice - 1 >= 0 ? newPrice - 1 : newPrice;
                        while (priceNew >= 0 && priceNew % 5 != 0) {
                            priceNew = priceNew - 1;
                        }
                        priceNew = priceNew * 0.01;
                    } else {
                        // Other products step down by 0.01, and a step that would go below 0 keeps
                        // the current price.
                        priceNew = currentPrice - tickStep >= 0 ? currentPrice
                                - tickStep : currentPrice;
                    }
                    String newPriceStr = formatPrice(ag, priceNew);
                    // Results longer than 8 characters are refused: a toast is shown and the price
                    // text from before the step is written back.
                    if (newPriceStr != null && newPriceStr.length() <= 8) {
                        setPriceContent(newPriceStr);
                    } else {
                        // 超过长度提示
                        String message = getResources()
                                .getString(
                                        R.string.flashorder_input_exceed_max_length);
                        ToastUtils.show(getContext(), message,
                                2000, 0);
                        setPriceContent(price);
                    }
                }
                trackOperation("jiagejian", trackEnabled);
                trackEnabled = true;
                break;
            case R.id.iv_price_add:
                priceEdited = true;
                String price2 = getCurrentPriceValue();
                if (HexinUtils.isNumerical(price2)) {
                    priceEdit.requestFocus();
                    double currentPrice = Double.parseDouble(price2);
                    double priceNew = 0;
                    boolean ag = isAgTD();
                    if (isAgTD()) { // Ag(T+D)
                        // Ag(T+D) steps up by 1 with no limit other than the 8-character check
                        // below.
                        priceNew = currentPrice + bigStep;
                    } else if (isAuTn()) {// Au(T+N)价格须为0.05的倍数
                        // Moves to the next multiple of 5 hundredths strictly above the current
                        // price. Example: 301.07 gives 30108, then 30109, then 30110, so 301.10;
                        // 301.05 gives 30106 and climbs to 30110 as well.
                        double newPrice = Math.round(currentPrice * 100);
                        priceNew = newPrice + 1;
                        while (priceNew % 5 != 0) {
                            priceNew = priceNew + 1;
                        }
                        priceNew = priceNew * 0.01;
                    } else {
                        // Other products step up by 0.01.
                        priceNew = currentPrice + tickStep;
                    }
                    String newPriceStr = formatPrice(ag, priceNew);
                    if (newPriceStr != null && newPriceStr.length() <= 8) {
                        setPriceContent(newPriceStr);
                    } else {
                        // 超过长度提示
                        String message = getResources()
                                .getString(
                                        R.string.flashorder_input_exceed_max_length);
                        ToastUtils.show(getContext(), message,
                                2000, 0);
                        setPriceContent(price2);
                    }
                }
                trackOperation("jiagejia", trackEnabled);
                trackEnabled = true;
                break;
            case R.id.iv_quantity_sub:
                // Volume taps also set priceEdited, which likewise stops notifyPriceChange from
                // updating the price labels.
                priceEdited = true;
                String volume1 = volumeEdit.getText().toString();
                if (HexinUtils.isNumerical(volume1)) {
                    volumeEdit.requestFocus();
                    int volumeNew = Integer.parseInt(volume1);
                    // Volume never goes below 0, and a result of 0 clears the field, so "1" minus
                    // one leaves the field empty rather than showing "0".
                    volumeNew = volumeNew - 1 >= 0 ? volumeNew - 1 : volumeNew;
                    if ((volumeNew + "").length() <= 8) {
                        volume1 = "" + volumeNew;
                        setVolumeContent(volume1.equals("0") ? null : volume1);
                    } else {
                        // 超过长度提示
                        String message = getResources()
                                .getString(
                                        R.string.flashorder_input_exceed_max_length);
                        ToastUtils.show(getContext(), message,
                                2000, 0);
                        setVolumeContent(volume1);
                    }
                }
                trackOperation("shoushujian", trackEnabled);
                trackEnabled = true;
                break;
            case R.id.iv_quantity_add:
                priceEdited = true;
                String volume2 = volumeEdit.getText().toString();
                // An empty field counts as 0, so the first plus tap gives 1.
                if (TextUtils.isEmpty(volume2)) {
                    volume2 = "0";
                }
                if (HexinUtils.isNumerical(volume2)) {
                    volumeEdit.requestFocus();
                    int volumeNew = Integer.parseInt(volume2);
                    volumeNew++;
                    // Volumes longer than 8 digits are refused with a toast and the previous text
                    // is written back.
                    if ((volumeNew + "").length() <= 8) {
                        setVolumeContent("" + volumeNew);
                    } else {
                        // 超过长度提示
                        String message = getResources()
                                .getString(
                                        R.string.flashorder_input_exceed_max_length);
                        ToastUtils.show(getContext(), message,
                                2000, 0);
                        setVolumeContent(volume2);
                    }
                }
                trackOperation("shoushujia", trackEnabled);
                trackEnabled = true;
                break;
            // 委托
            case R.id.rl_maiduo:
                // orderType records which button placed the order (1 to 3; onFunctionClick uses 4
                // and 5); recordOperation reads it when a 3139 success reply arrives.
                orderType = 1;
                submitOrder(view);
                break;
            case R.id.rl_maikong:
                orderType = 2;
                submitOrder(view);
                break;
            case R.id.rl_pingcang:
                orderType = 3;
                submitOrder(view);
                break;
            case R.id.dieting_layout:
                // The limit rows copy their displayed value into the price editor, formatted for
                // the product; non-numeric text such as "--" is ignored.
                setPriceFromText(dietingPriceText.getText().toString());
                trackOperation("dieting", true);
                break;
            case R.id.zhangting_layout:
                setPriceFromText(zhangtingPriceText.getText().toString());
                trackOperation("zhangting", true);
                break;
            default:
                break;
        }
    }

    /**
     * Records "caozuo." plus place only when tracking is enabled and place is not empty.
     */
    private void trackOperation(String place, boolean track) {
        if (!TextUtils.isEmpty(place) && track) {
            StatHelper.recordNamed("caozuo." + place, true);
        }
    }

    /**
     * Pressed or normal backgrounds for the type selector; showTypeDialog's dismiss listener
     * switches back to normal.
     */
    private void setTypeBackground(boolean flag) {
        if (flag) {
            typeText.setBackgroundResource(R.drawable.shape_bg_type_pressed);
            typeIcon.setBackgroundResource(R.drawable.transaction_type_pressed);
        } else {
            typeText.setBackgroundResource(R.drawable.shape_bg_type);
            typeIcon.setBackgroundResource(R.drawable.transaction_type_normal);
        }
    }

    /**
     * Pressed look for the price group while the keyboard is bound to it; keyboardListener toggles
     * it on show and hide.
     */
    private void setPriceBackground(boolean flag) {
        if (flag) {
            priceSubIcon
                    .setBackgroundResource(R.drawable.transaction_sub_pressed);
            priceEdit.setBackgroundResource(R.drawable.shape_bg_price_pressed);
            priceAddIcon
                    .setBackgroundResource(R.drawable.transaction_add_pressed);
        } else {
            priceSubIcon
                    .setBackgroundResource(R.drawable.transaction_sub_selector);
            priceEdit.setBackgroundResource(R.drawable.shape_bg_price);
            priceAddIcon
                    .setBackgroundResource(R.drawable.transaction_add_selector);
        }
    }

    /**
     * Same as setPriceBackground, for the volume group.
     */
    private void setVolumeBackground(boolean flag) {
        if (flag) {
            quantitySubIcon
                    .setBackgroundResource(R.drawable.transaction_sub_pressed);
            volumeEdit.setBackgroundResource(R.drawable.shape_bg_price_pressed);
            quantityAddIcon
                    .setBackgroundResource(R.drawable.transaction_add_pressed);
        } else {
            quantitySubIcon
                    .setBackgroundResource(R.drawable.transaction_sub_selector);
            volumeEdit.setBackgroundResource(R.drawable.shape_bg_price);
            quantityAddIcon
                    .setBackgroundResource(R.drawable.transaction_add_selector);
        }
    }

    /**
     * 按品种序号（字母）与下单类型记录统计。
     */
    private void recordOperation(int type) {
        // The statistics key is the product's position in GoldUtils' list as a letter followed by
        // the order type: index 0 with type 1 gives "a1", index 2 with type 3 gives "c3". A
        // product not in the list (index -1) is not recorded.
        Object tag = typeText.getTag();
        if (tag instanceof StockType) {
            StockType info = (StockType) tag;
            int index = GoldUtils.indexOf(info);
            if (index != -1) {
                index += 'a';
                StatHelper.recordNamed((char) index + "" + type, true);
            }
        }
    }

    private void setPriceFromText(String priceText) {
        if (HexinUtils.isNumerical(priceText)) {
            double price = Double.parseDouble(priceText);
            boolean agTD = isAgTD();
            setPriceContent(formatPrice(agTD, price));
        }
    }

    /**
     * Ag(T+D) prices are truncated toward zero to a whole number, for example 4567.9 gives "4567";
     * other products go through HexinUtils' "0.01" decimal format.
     */
    private String formatPrice(boolean agTD, double price) {
        return agTD ? "" + (long) price : HexinUtils.getDecimalFormat("0.01").format(price);
    }

    /**
     * True only when the tagged product's code equals "Ag(T+D)"; false when no product is tagged
     * or its code is empty.
     */
    private boolean isAgTD() {
        Object ty = typeText.getTag();
        String code = null;
        if (ty instanceof StockType) {
            StockType info = (StockType) ty;
            code = info.code;
            if (!TextUtils.isEmpty(code)) {
                return "Ag(T+D)".equals(code);
            }
        }
        return false;
    }

    /**
     * True for the two Au(T+N) codes, whose prices must be multiples of 0.05 in the stepping and
     * checkPrice logic.
     */
    private boolean isAuTn() {
        Object ty = typeText.getTag();
        String code = null;
        if (ty instanceof StockType) {
            StockType info = (StockType) ty;
            code = info.code;
            if (!TextUtils.isEmpty(code)) {
                return "Au(T+N1)".equals(code) || "Au(T+N2)".equals(code);
            }
        }
        return false;

    }

    /**
     * 是否有价格输入。如果有，返回输入值。没有值，按提示文字取五档对应的值。
     *
     * @return
     */
    private String getCurrentPriceValue() {
        // When the field is empty the hint decides the source: the -60007 hint reads panel code
        // 20, the -60006 hint code 10 and the -60005 hint code 8. Any other hint returns the empty
        // text, which later fails checkPrice.
        String price = priceEdit.getText().toString();
        if (TextUtils.isEmpty(price)) {
            String hintText = priceEdit.getHint().toString();
            int code;
            if (TextUtils.equals(hintText, getHintByCode(-60007))) {
                code = 20;
            } else if (TextUtils.equals(hintText, getHintByCode(-60006))) {
                code = 10;
            } else if (TextUtils.equals(hintText, getHintByCode(-60005))) {
                code = 8;
            } else {
                code = -1;
            }

            if (code != -1) {
                price = fiveBuySale.getCurrenrPrice(code);
            }
        }
        return price;
    }

    /**
     * 判断价格输入
     *
     * @return
     */
    private boolean checkPrice(String price) {
        // Fails with a toast on blank or unparseable text. For Au(T+N) the price must also be a
        // multiple of 0.05: 301.05 gives 30105 % 5 = 0 and passes, 301.07 gives 30107 % 5 = 2 and
        // fails.
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(price.trim())) {
            String prompt = getResources().getString(
                    R.string.trade_please_input_price);
            ToastUtils.show(getContext(), prompt,
                    2000, 1);
            return false;
        }

        double dprice = 0;
        try {
            dprice = Double.parseDouble(price);
        } catch (Exception e) {
            e.printStackTrace();
            String prompt = getResources().getString(
                    R.string.trade_please_input_price);
            ToastUtils.show(getContext(), prompt,
                    2000, 1);
            return false;
        }
        if (isAuTn() && Math.round(dprice * 100) % 5L != 0L) {
            // 提示非0.05的倍数
            String prompt = getContext().getResources().getString(
                    R.string.not_multipleof0_05);
            ToastUtils.show(getContext(), prompt,
                    2000, 1);
            return false;
        }
        return true;
    }

    /**
     * 判断数量输入
     *
     * @return
     */
    private boolean checkVolume(String volume) {
        // Only blank input is rejected here; the callers then convert the text with
        // Integer.valueOf.
        if (TextUtils.isEmpty(volume) || TextUtils.isEmpty(volume.trim())) {
            String prompt = getResources().getString(
                    R.string.trade_please_input_volume);
            ToastUtils.show(getContext(), prompt,
                    2000, 1);
            return false;
        }

        return true;
    }

    protected boolean checkOrderInput(String price, String volume) {
        // Short-circuits: when the price fails, only its toast is shown and the volume is not
        // checked.
        return checkPrice(price) && checkVolume(volume);
    }

    private void hideKeyboard() {
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.hide();
        }
    }

    /**
     * 提交委托。获取委托页面所有数据
     *
     * @param view
     */
    private void submitOrder(View view) {
        // Any running retry flow is ended first, which also queues an immediate wake-lock release;
        // then the keyboard is hidden and the operation code, price and volume are gathered.
        cancelOrderFlow();
        // 隐藏键盘
        hideKeyboard();
        String price = getCurrentPriceValue();
        String volume = volumeEdit.getText().toString();
        int BSOperate = -1;
        switch (view.getId()) {
            case R.id.rl_maiduo:
                // The buy-long and buy-short buttons send 4041 and 4042; closing sends 4043 for a
                // long holding and 4044 for a short one.
                BSOperate = 4041;
                break;
            case R.id.rl_maikong:
                BSOperate = 4042;
                break;
            case R.id.rl_pingcang:
                // With a holding selected, closing uses only the typed text as price; if that is
                // not numeric it takes panel code 10 for a long holding or 8 for a short one,
                // ignoring the hint. An empty or "--" panel value keeps the typed text, which then
                // fails checkPrice.
                if (selectedHolding != null) {
                    BSOperate = selectedHolding.isLong() ? 4043 : 4044;
                    price = priceEdit.getText().toString();
                    if (!HexinUtils.isNumerical(price)) {
                        String newPrice = fiveBuySale.getCurrenrPrice(selectedHolding.isLong() ? 10 : 8);
                        if (!TextUtils.isEmpty(newPrice) && !"--".equals(newPrice)) {
                            price = newPrice;
                        }
                    }
                } else {
                    Object obj = typeText.getTag();
                    if (obj instanceof StockType) {
                        StockType info = (StockType) obj;
                        if (!TextUtils.isEmpty(info.getCode())) {
                            // Without a selection, closing is allowed only when exactly one
                            // holding exists for the product; zero or several show a toast and
                            // stop.
                            List<HoldingItem> chiCangs = chiCangTable.getChiCangListModlesByMetalCode(info.getCode());
                            if (chiCangs == null || chiCangs.size() != 1) {
                                ToastUtils.show(getContext(),
                                        getResources().getString(R.string.weituo_not_select_ping_stock),
                                        2000, 1);
                                return;
                            }
                            HoldingItem chiCang = chiCangs.get(0);
                            BSOperate = chiCang.isLong() ? 4043 : 4044;
                            price = priceEdit.getText().toString();
                            if (!HexinUtils.isNumerical(price)) {
                                String newPrice = fiveBuySale.getCurrenrPrice(chiCang.isLong() ? 10 : 8);
                                if (!TextUtils.isEmpty(newPrice) && !"--".equals(newPrice)) {
                                    price = newPrice;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // BSOperate stays -1 when no button matched or the close branch found no usable product
        // code, and nothing is sent.
        if (BSOperate == -1) {
            return;
        }

        // Checked again because a selection-driven close does not look at the tag; a tag with
        // empty code or name gets the not-selected toast.
        StockType info = (StockType) typeText.getTag();
        if (info == null || TextUtils.isEmpty(info.code)
                || TextUtils.isEmpty(info.getName())) {
            String tip = getResources().getString(R.string.weituo_not_select_stock);
            ToastUtils.show(getContext(), tip,
                    2000, 1);
        } else {
            if (checkOrderInput(price, volume)) {
                // 判断是否登录,未登录弹出登陆框
                if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
                    openLogin();
                } else {
                    // The snapshot for a possible insufficient-funds tip is taken just before
                    // sending, from the same volume text.
                    setLastTradeInfo(volume);
                    sendOrder(info.code, String.valueOf(BSOperate),
                            price, Integer.valueOf(volume).intValue(),
                            info.getName());
                }
            }
        }
    }

    /**
     * 打开登录框
     */
    private void openLogin() {
        // Action 11601 opens the login page; unlike handleQueryResult, this path does not call
        // setAddToHistory.
        ActionRequest loginRequest = new ActionRequest(0, 11601);
        MiddlewareProxy.executorAction(loginRequest);
    }

    /**
     * 发送委托
     *
     * @param stockCode
     * @param condition
     * @param price
     * @param volume
     * @param stockName
     */
    private void sendOrder(String stockCode, String condition, String price,
                           int volume, String stockName) {
        // retryState 1 marks the first attempt of an order that may enter the retry flow;
        // handleTradeResult uses it to show the retry prompt on the first rejection. When retrying
        // is not allowed it is 0.
        if (isRetryAllowed()) {
            retryState = 1;
        } else {
            retryState = 0;
        }
        // orderTemplate fills five control fields in order: product code, operation code, price,
        // volume and product name. Example: code C, 4041, price 320.50, volume 2 and name N give
        // ctrlvalue_0=C, ctrlvalue_1=4041, ctrlvalue_2=320.50, ctrlvalue_3=2 and ctrlvalue_4=N.
        String content = String.format(orderTemplate, stockCode, condition,
                price, String.valueOf(volume), stockName);

        // 发送委托
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                orderRequestId,
                InstanceIdManager.acquireInstanceIdQuietly(this), content);
    }

    /**
     * 发送委托确认请求
     */
    protected void checkLoginState() {
        // Sends request 22302 with an empty body; called after the user confirms a 3137 dialog and
        // by retryOrder for each resend.
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                refreshRequestId,
                InstanceIdManager.acquireInstanceIdQuietly(this), "");
    }

    @Override
    public void receive(CacheData data) {
        // Each reply is wrapped in a Message for handler, so views are only touched in
        // handleMessage. Field data is dropped while the page is in the background, but dialog
        // replies are still queued.
        if (data instanceof FieldDataStruct) {
            if (!isBackground) {
                FieldDataStruct ctrlStruct = (FieldDataStruct) data;
                Message message = new Message();
                message.what = EV_CTRLDATA;
                message.obj = ctrlStruct;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        } else if (data instanceof DialogMessage) {
            DialogMessage dialogMessage = (DialogMessage) data;
            Message message = new Message();
            message.what = EV_TRADE_ORDER;
            message.obj = dialogMessage;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else if (data instanceof StuffTableStruct) {
            StuffTableStruct struct = (StuffTableStruct) data;
            Message message = new Message();
            message.what = 7;
            message.obj = struct;
            if (handler != null) {
                handler.sendMessage(message);
            }
        } else if (data instanceof MessageStruct) {
        }
    }

    @Override
    public void request() {

    }

    /**
     * 显示交易类型Dialog
     */
    private void showTypeDialog() {
        // A new dialog is built on each call around the shared typeAdapter; tapping the dimmed
        // area dismisses it, and any dismissal resets the type selector background that onClick
        // set to pressed.
        typeDialog = new Dialog(getContext(), R.style.NoTitleTranslucentDialog);
        typeDialog.setContentView(R.layout.dialog_transaction_type);
        RelativeLayout alphaLayout = (RelativeLayout) typeDialog.findViewById(R.id.rl_keyboard);
        alphaLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeDialog != null && typeDialog.isShowing()) {
                    typeDialog.dismiss();
                }
            }
        });
        GridView gridView = (GridView) typeDialog
                .findViewById(R.id.gridview);
        gridView.setAdapter(typeAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (typeDialog != null) {
                    typeDialog.dismiss();
                }
                // The dialog is dismissed first; picking the product already shown changes nothing
                // in selectStockType.
                StockType info = typeAdapter.getTypeAt(position);
                selectStockType(info);
            }
        });

        setDialogBottomWithAnimation(typeDialog, getContext());

        typeDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setTypeBackground(false);
            }
        });
        typeDialog.show();
    }

    /**
     * 切换交易品种
     *
     * @param info
     */
    private void selectStockType(StockType info) {
        // On a real change: clear inputs and limit texts, store the new tag, write the latest
        // price into all three labels, re-evaluate the holding, and redraw the holdings table
        // without a new request while quotes and the detail query restart for the new trade code.
        if (info != null) {
            StockType old = (StockType) typeText.getTag();
            boolean isSame = old != null
                    && TextUtils.equals(old.getName(), info.getName())
                    && TextUtils.equals(old.getCode(), info.getCode());
            if (!isSame) {
                clear(true);
                typeText.setText(info.name);
                typeText.setTag(info);
                updateKeyboardPrice(-60007, true);
                refreshPosition();
                refreshData(false, false, true);
            }
        }

    }

    /**
     * 根据当前品种的持仓更新按钮状态与平仓文字
     */
    private void refreshPosition() {
        // A holding is chosen automatically only when the product has exactly one whose code
        // matches; the buttons then follow its direction and the method returns with
        // selectedHolding set. Every other case leaves selectedHolding null: the close label
        // becomes wucangwei when this product has no holdings and wuchicang when the table has no
        // data, while several holdings leave it unchanged.
        StockType info = (StockType) typeText.getTag();
        if (info != null) {
            if (chiCangTable.isHasChiCangData()) {
                List<HoldingItem> chiCangs = chiCangTable
                        .getChiCangListModlesByMetalCode(info.getCode());
                if (chiCangs != null && chiCangs.size() > 0) {
                    if (chiCangs.size() == 1) {
                        selectedHolding = chiCangs.get(0);
                        if (selectedHolding != null && info != null
                                && info.code != null
                                && TextUtils.equals(selectedHolding.getCode(),
                                info.code)) {
                            // 设置按钮状态
                            setButtonsByType(selectedHolding.isLong() ? 1 : 2);
                            return;
                        }
                    }
                } else {
                    pricePingcang.setText(getResources().getString(
                            R.string.wucangwei));
                }
            } else {
                pricePingcang
                        .setText(getResources().getString(R.string.wuchicang));
            }
        }

        selectedHolding = null;
    }

    /**
     * 将对话框设置为底部全宽显示并带动画
     *
     * @param dialog
     * @param context
     */
    public static void setDialogBottomWithAnimation(Dialog dialog, Context context) {
        // Stretches the dialog window to the full display width, anchors it to the bottom and
        // applies the bottom slide animation; a touch outside cancels it.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = manager.getDefaultDisplay().getWidth();
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
    }

    @Override
    public boolean getBottomVisiable() {
        return true;
    }

    @Override
    public void onForeground() {
        // A pending transfer request takes priority and skips all refresh work. Otherwise retry
        // state is reset, the table resumes, the keyboard is built or reused and, if logged in,
        // account, holdings and quotes are requested along with a possible chase-status query;
        // handleBackPage runs only after that logged-in refresh.
        boolean continueUpdate = handleRuntimeBack();
        if (continueUpdate) {
            return;
        }
        retryState = 0;
        chiCangTable.onForeground();
        isBackground = false;
        // 设置ime
        configureIme();
        initKeyboard();
        priceEdited = false;
        boolean islogin = checkAccountLogin();
        if (islogin) {
            refreshData(true, true, false);
            requestInitialData();
        } else {
            return;
        }
        // 如果从某个页面返回此页面，先处理某一些事情
        if (handleBackPage()) {
            return;
        }

    }

    /**
     * 需要打开转账页面时打开并返回true
     *
     * @return
     */
    private boolean handleRuntimeBack() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        // One-shot: the flag is cleared after opening, so the transfer page opens once per
        // request.
        if (runtimeDataManager != null && runtimeDataManager.isNeedOpenTransfer()) {
            openTransferDetail();
            runtimeDataManager.setNeedOpenTransfer(false);
            return true;
        }
        return false;
    }

    /**
     * 如果从某个页面返回此页面，先处理某一些事情
     *
     * @return
     */
    private boolean handleBackPage() {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        // One-shot like handleRuntimeBack: the page goes back once and the flag is cleared.
        if (runtimeDataManager != null && runtimeDataManager.isNeedBack()) {
            MiddlewareProxy.back();
            runtimeDataManager.setNeedBack(false);
            return true;
        }
        return false;
    }

    /**
     * 首次登录时提示快速入金
     */
    private void showLoginTip() {
        UserInfo user = MiddlewareProxy.getUserInfo();
        // Only users whose stored login count is exactly 1 get the tip; temporary or missing users
        // count as 0. The runnable re-posts itself every 3 s until showDepositTip finds the base
        // layout ancestor.
        int time = user == null || user.isTemporary() ? 0 : SpUtils.getInt(
                "trade", "trade_account_login_count_" + user.getUserId(), 0);
        if (time == 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    String tip = getResources().getString(
                            R.string.trade_kuaisurujin_firsttime);
                    boolean shown = showDepositTip(tip, null);
                    if (!shown) {
                        postDelayed(this, 3000);
                    }
                }

            }, 3000);
        }
    }

    /**
     * 设置ime
     */
    private void configureIme() {
        priceEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        volumeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * 刷新持仓、账户资金与行情数据
     *
     * @param score      是否请求持仓
     * @param type       是否请求账户资金
     * @param isRiskTime 不请求持仓时是否刷新持仓表
     */
    private void refreshData(boolean score, boolean type, boolean isRiskTime) {
        // riskRequest is created lazily and reused. The quote panel and the 22316 detail request
        // use the product's trade code, and are skipped when no product with a code is tagged.
        if (type) {
            if (riskRequest == null) {
                riskRequest = new RiskRequest();
            }
            riskRequest.request();
        }
        if (score) {
            chiCangTable.request();
        } else if (isRiskTime) {
            chiCangTable.refreshChiCangTable();
        }

        StockType info = (StockType) typeText.getTag();
        if (info != null && !TextUtils.isEmpty(info.getCode())) {
            String myName = info.getName();
            String myCode = info.getTradeCode();
            EQBasicStockInfo stock = new EQBasicStockInfo(myName, myCode);
            fiveBuySale.setStockInfo(stock);
            fiveBuySale.request();
            requestStockDetail(myCode);
        }
    }

    /**
     * 发送股票详情请求
     *
     * @param stockCode
     */
    protected void requestStockDetail(String stockCode) {
        // buildCtrlQuery returns null for a null or empty code, in which case nothing is sent.
        final String content = buildCtrlQuery(stockCode);
        if (content != null) {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                    22316,
                    InstanceIdManager.acquireInstanceIdQuietly(this), content);
        }
    }

    /**
     * 根据股票代码构造查询字符串
     *
     * @param stockCode
     * @return
     */
    protected String buildCtrlQuery(String stockCode) {
        // Single-field query: for trade code X the text is ctrlcount=1, ctrlid_0=34563 and
        // ctrlvalue_0=X on separate lines.
        String query = null;
        if (stockCode != null && !"".equals(stockCode)) {
            StringBuilder builder = new StringBuilder();
            builder.append("ctrlcount=1").append("\n").append("ctrlid_0=34563")
                    .append("\n").append("ctrlvalue_0=").append(stockCode);
            query = builder.toString();
        }
        return query;
    }

    @Override
    public void onRemove() {
        // Drops the keyboard reference, detaches listeners from the table and quote panel,
        // releases the instance ids of this view and both request helpers, and clears every queued
        // message and runnable on handler so nothing delayed runs after removal.
        keyboard = null;
        chiCangTable.removeItemClickStockSelectListener(this);
        chiCangTable.setOnFunctionBtnClickListener(null);
        chiCangTable.setOnChiCangDataArriveListener(null);
        fiveBuySale.removeStockWDMMSelectChangeListner(this);
        fiveBuySale.onRemove();
        chiCangTable.onRemove();
        InstanceIdManager.releaseInstanceId(this);
        InstanceIdManager.releaseInstanceId(priceChangeRequest);
        InstanceIdManager.releaseInstanceId(riskRequest);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onPageFinishInflate() {

    }

    public int OnNotifyProcess(String arg0) {
        return 0;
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
    public void parseRuntimeParam(RuntimeParam param) {
        // Only a value of type 1 holding an EQBasicStockInfo is used; anything else selects the
        // default product through setStockInfo(null). The shared gold stock info is cleared
        // afterwards.
        EQBasicStockInfo stockInfo = null;
        if (param != null && param.getValueType() == 1 && param.getValue() instanceof EQBasicStockInfo) {
            stockInfo = (EQBasicStockInfo) param.getValue();
        }
        setStockInfo(stockInfo);

        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setGoldStockInfo((EQBasicStockInfo) null);
        }

    }

    @Override
    public void onBackground() {
        // Stops table and quote streaming, hides the keyboard and all dialogs, ends the retry flow
        // and releases the wake lock, hides the deposit tip, and removes the refresh timeout and
        // queued order replies. cancelOrderFlow posts an EV_RELEASE_LOCK message, which stays in
        // the queue.
        chiCangTable.onBackground();
        isBackground = true;
        this.fiveBuySale.requestStopRealTimeData();
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.hide();
        }
        if (typeDialog != null && typeDialog.isShowing()) {
            typeDialog.dismiss();
        }
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
        if (retryFailDialog != null && retryFailDialog.isShowing()) {
            retryFailDialog.dismiss();
        }
        // 关闭所有轮询
        cancelOrderFlow();
        // 释放锁
        releaseWakeLock();

        hideDepositTip();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.removeMessages(EV_TRADE_ORDER);
        }

        if (orderConfirmDialog != null && orderConfirmDialog.isShowing()) {
            orderConfirmDialog.dismiss();
        }
    }

    /**
     * Only the limit-price texts are reset; the maximum or margin area keeps its value.
     */
    protected void resetPriceDisplay() {
        zhangtingPriceText.setText("--");
        dietingPriceText.setText("--");
    }

    /**
     * 委托相关信息：涨跌停价、最大数量、保证金计算参数。
     *
     * @param ctrlStruct
     */
    private void setCtrlStruct(FieldDataStruct ctrlStruct) {
        // Reads keys 2265 to 2271 of the control reply: the two limit values go to setPriceRange,
        // 2268 goes to setMaxVolume, and 2269 to 2271 replace the margin parameters.
        if (ctrlStruct != null) {
            String zhangTingJia = ctrlStruct.getValue(2266);
            String dieTingJia = ctrlStruct.getValue(2265);
            String currentDuo = ctrlStruct.getValue(2267);
            String currentKong = ctrlStruct.getValue(2268);
            marginParamA = ctrlStruct.getValue(2269);
            marginParamB = ctrlStruct.getValue(2270);
            marginParamC = ctrlStruct.getValue(2271);
            setPriceRange(dieTingJia, zhangTingJia);
            setMaxVolume(currentKong);
        }
    }

    /**
     * Resets the inputs and the retry marker. updateEnabled is lowered around the two setText
     * calls so the price watcher's updateMaxQuantity does not start a 22317 request while
     * clearing; focus=true also resets the limit texts, and the buttons return to plain buy-long
     * and buy-short.
     */
    public void clear(boolean focus) {
        retryState = 0;
        RuntimeDataManager runtimeDataManager = MiddlewareProxy
                .getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setGoldStockInfo((EQBasicStockInfo) null);
        }

        updateEnabled = false;
        setPriceContent(null);
        priceEdit.setHint(getHintByCode(-60007));
        setVolumeContent(null);
        updateEnabled = true;
        if (focus) {
            resetPriceDisplay();
        }

        // clearFocus is the View method, so neither editor keeps focus after clearing.
        clearFocus();
        setButtonsByType(3);
        priceEdited = false;
    }

    @Override
    public void notifySelectStock(HoldingItem mdata, boolean selected) {
        // 隐藏键盘
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.hide();
        }
        if (selected) {
            selectedHolding = mdata;
            applySelectedHolding();
        } else {
            selectedHolding = null;
            setButtonsByType(3);
        }
    }

    /**
     * 持仓列表功能按钮点击
     */
    @Override
    public void onFunctionClick(int funcType, Object mdata) {
        // Quick actions from a holdings row: funcType 1 adds one lot in the holding's direction
        // (4041 or 4042, orderType 4), funcType 0 closes its available quantity (4043 or 4044,
        // orderType 5). Orders go out only when the row is the currently selected holding, and a
        // numeric typed volume overrides the default.
        if (funcType < 0 || !(mdata instanceof HoldingItem)) {
            return;
        }
        if (funcType == 1) {
            orderType = 4;
        } else if (funcType == 0) {
            orderType = 5;
        }
        HoldingItem item = (HoldingItem) mdata;
        String volume = null;
        if (selectedHolding != null
                && TextUtils.equals(selectedHolding.getCode(), item.getCode())) {
            boolean isDuo = item.isLong();
            int BSOperate;
            // sellBuy is 0 for long and 1 for short; when the hint is none of the three, a long
            // holding prices from panel code 8 and a short one from code 10.
            int sellBuy = isDuo ? 0 : 1;
            if (funcType == 1) {
                BSOperate = isDuo ? 4041 : 4042;
                volume = "1";
            } else if (funcType == 0) {
                BSOperate = isDuo ? 4043 : 4044;
                volume = item.getAvailableQty();
            } else {
                BSOperate = -1;
            }

            // A numeric value in the volume editor wins over the default of one lot or the
            // available quantity.
            String editVolume = volumeEdit.getText().toString();
            if (HexinUtils.isNumerical(editVolume)) {
                volume = editVolume;
            }
            String price = priceEdit.getText().toString();
            if (!HexinUtils.isNumerical(price)) {
                String hintText = priceEdit.getHint().toString();
                int code;
                if (TextUtils.equals(hintText, getHintByCode(-60007))) {
                    code = 20;
                } else if (TextUtils.equals(hintText, getHintByCode(-60006))) {
                    code = 10;
                } else if (TextUtils.equals(hintText, getHintByCode(-60005))) {
                    code = 8;
                } else {
                    code = -1;
                }
                if (code != -1) {
                    price = fiveBuySale.getCurrenrPrice(code);
                } else {
                    price = fiveBuySale.getCurrenrPrice(sellBuy != 0 ? 10 : 8);
                }
            }

            // An empty or "--" price means quotes have not arrived; a refresh toast is shown
            // instead of ordering.
            if (!TextUtils.isEmpty(price) && !TextUtils.equals("--", price)) {
                if (item == null
                        || TextUtils.isEmpty(item.getCode())
                        || TextUtils.isEmpty(item.getName())) {
                    String tip = getResources().getString(R.string.weituo_not_select_stock);
                    ToastUtils.show(getContext(), tip,
                            2000, 1);
                    return;
                }

                if (checkOrderInput(price, volume)) {
                    if (TextUtils.isEmpty(MiddlewareProxy.getCurrentAccount())) {
                        openLogin();
                    } else {
                        setLastTradeInfo(volume);
                        sendOrder(item.getCode(), String.valueOf(BSOperate), price,
                                Integer.valueOf(volume).intValue(),
                                item.getName());
                    }
                }
            } else {
                String tip = getResources().getString(R.string.weituo_refresh_tip);
                ToastUtils.show(getContext(), tip,
                        2000, 1);
            }
        }
    }

    // 记录最近一次委托信息，用于资金不足提示
    private void setLastTradeInfo(String volume) {
        // Computes the margin for this volume at the typed or latest price; a null result is
        // stored as "--", which is non-empty and so still lets handleTradeResult show the tip.
        lastVolume = volume;

        if (typeText.getTag() instanceof StockType) {
            StockType info = (StockType) typeText.getTag();
            lastStockCode = info.getName();
        }
        String price = getCurrentPriceForCalculateBZJ();
        String jine = GoldUtils.calcAmount(
                marginParamA, marginParamB, marginParamC, price, lastVolume);

        if (jine == null) {
            jine = "--";
        }
        lastMargin = jine;
    }

    /**
     * If the holding belongs to the shown product, only the button labels change. Otherwise its
     * code is looked up in GoldUtils.getCodeMap(): a known product becomes the selected type,
     * inputs are cleared and quotes re-requested without touching account or holdings, while an
     * unknown one shows a not-supported toast. Finally the close label is checked against the
     * table's holdings for that code.
     */
    private void applySelectedHolding() {
        if (selectedHolding != null) {
            StockType info = (StockType) typeText.getTag();
            if (info != null) {
                if (info.code != null
                        && TextUtils.equals(selectedHolding.getCode(),
                        info.code)) {
                    // 设置按钮状态
                    setButtonsByType(selectedHolding.isLong() ? 1 : 2);
                } else {
                    String code = selectedHolding.getCode();
                    StockType ty = GoldUtils.getCodeMap().get(code);
                    if (ty != null) {
                        // A no-position text on the close label is replaced by the default before
                        // switching, so the price watcher and the keyboard keys may write prices
                        // into it again.
                        String pingcangText = pricePingcang.getText().toString();
                        boolean isNoPosition = TextUtils.equals(pingcangText, getResources().getString(R.string.wuchicang)) ||
                                TextUtils.equals(pingcangText, getResources().getString(R.string.wucangwei));
                        if (isNoPosition) {
                            pricePingcang.setText(getResources().getString(R.string.default_str));
                        }
                        // 设置类型名称
                        typeText.setText(ty.name);
                        // clear resets the buttons to type 3, so setButtonsByType must follow it
                        // to show the holding's direction.
                        typeText.setTag(ty);
                        //设置最大委托量等为--
                        clear(true);
                        // 设置按钮状态
                        setButtonsByType(selectedHolding.isLong() ? 1 : 2);
                        refreshData(false, false, false);
                    } else {
                        String tip = getResources().getString(R.string.weituo_not_surport_select_stock);
                        ToastUtils.show(getContext(), tip,
                                2000, 1);
                    }
                }

                // 平仓文字显示
                if (chiCangTable.isHasChiCangData()) {
                    List<HoldingItem> chiCangs = chiCangTable
                            .getChiCangListModlesByMetalCode(selectedHolding
                                    .getCode());
                    if (chiCangs == null || chiCangs.size() < 1) {
                        pricePingcang.setText(getResources().getString(
                                R.string.wucangwei));
                    }
                } else {
                    pricePingcang.setText(getResources().getString(
                            R.string.wuchicang));
                }
            }
        }
    }

    @Override
    public void notifySelectPrice(String price) {
        // Quote panel callback, also reached at the end of floatingText; empty and "--" values are
        // ignored. A set price counts as user-chosen, which stops live quote updates of the
        // labels.
        if (!TextUtils.isEmpty(price) && !TextUtils.equals(price, "--")) {
            setPriceContent(price);
            priceEdited = true;
        }
    }

    @Override
    public void notifyPriceChange(boolean isCheckPinCang, String buysale,
                                  String sellsale) {
        // Live quote changes reach the button labels only while the user has not chosen a price
        // and the field is empty; the hint then picks which key's rule updateKeyboardPrice
        // applies, and the prices are re-read from the panel there.
        if (priceEdited || !TextUtils.isEmpty(priceEdit.getText().toString())) {
            return;
        }
        int code;
        String hintText = priceEdit.getHint().toString();
        if (TextUtils.equals(hintText, getHintByCode(-60007))) {
            code = -60007;
        } else if (TextUtils.equals(hintText, getHintByCode(-60006))) {
            code = -60006;
        } else if (TextUtils.equals(hintText, getHintByCode(-60005))) {
            code = -60005;
        } else {
            code = -1;
        }

        if (code != -1) {
            String typeText = pricePingcang.getText().toString();
            boolean isShow = !TextUtils.equals(typeText, getResources().getString(R.string.wuchicang)) &&
                    !TextUtils.equals(typeText, getResources().getString(R.string.wucangwei));
            updateKeyboardPrice(code, isShow);

        }
    }

    @Override
    public void notifyChiCangDataArrived(List<HoldingItem> chiCangList) {
        // The list argument is ignored; refreshPosition queries the table itself.
        this.refreshPosition();
    }

    /**
     * Runs on the looper handler was created with. Every message first stops the title-bar
     * spinner, so any reply, not only the refresh's, ends the animation.
     */
    public class TradeEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            double quanyi = 0;
            stopRefreshAnimation();
            int id = msg.what;
            switch (id) {
                case EV_CTRLDATA:
                    setCtrlStruct((FieldDataStruct) msg.obj);
                    break;
                // 委托返回
                case EV_TRADE_ORDER:
                    handleTradeResult((DialogMessage) msg.obj);
                    break;
                case EV_TRADE_FAIL:
                    handleFocusInfo((FocusInfo) msg.obj);
                    break;
                case EV_TRANS_DETAIL:
                    openTransferDetail();
                    break;
                case EV_VALUE_UPDATE:
                    if (msg.obj instanceof String) {
                        String value = (String) msg.obj;
                        setMaxVolume(value);
                    }
                    break;
                case EV_CACULATE:
                    // Usage rate is 100 * (a - b) / a with a from quoteData.upperLimit and b from
                    // lowerLimit; for example a = 10000 and b = 2500 give "75.00" plus the percent
                    // sign. a = 0 shows the zero-percent text, and non-numeric fields show the
                    // null text with 0 for both figures.
                    quoteData = parseQuoteInfo((FieldDataStruct) msg.obj);
                    if (quoteData != null) {
                        String baozhengjin;
                        double jishukui;
                        if (HexinUtils.isNumerical(quoteData.upperLimit, quoteData.lowerLimit)) {
                            quanyi = Double.parseDouble(quoteData.upperLimit);
                            jishukui = Double.parseDouble(quoteData.lowerLimit);
                            if (quanyi != 0) {
                                baozhengjin = HexinUtils.formatDouble(100 * (quanyi - jishukui) / quanyi, 2) + getResources().getString(R.string.price_warning_condition_symbol_percent);
                            } else {
                                baozhengjin = getResources().getString(R.string.zore_precent);
                            }
                        } else {
                            baozhengjin = getResources().getString(R.string.price_warning_null);
                            jishukui = 0;
                        }
                        setAccountInfo(HexinUtils.formatDouble(quanyi, 2), HexinUtils.formatDouble(jishukui, 2), baozhengjin);
                    }
                    break;
                case EV_CHASE_STATUS:
                    Object trackStateResData = msg.obj;
                    if (trackStateResData instanceof FieldDataStruct) {
                        // The top-up tip is shown only when key 2273 holds a positive number; the
                        // amount fills the format string and is also passed as the deposit.
                        String jine = ((FieldDataStruct) trackStateResData).getValue(2273);
                        if (HexinUtils.isNumerical(jine) && Double.parseDouble(jine) > 0) {
                            String tip = String.format(getResources().getString(R.string.trade_zhuibaozhuangtai), jine);
                            showDepositTip(tip, jine);
                        }
                    }
                    break;
                case EV_REENTER_ORDER:
                    retryOrder();
                    break;
                case EV_REENTER_CFRQ_ORDER:
                    // 重新委托轮询超时
                    retryState = 3;
                    handler.removeMessages(EV_REENTER_ORDER);
                    finishRetry(true);
                    break;
                case EV_REENTER_SECOND:
                    // 第二次重新委托超时
                    finishRetry(false);
                    break;
                case EV_RELEASE_LOCK:
                    releaseWakeLock();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 处理委托返回
     *
     * @param data
     */
    private void handleTradeResult(DialogMessage data) {
        // Dispatches on the reply id: 3137 asks for confirmation, 3000 resets and opens login,
        // 3139 counts as success and 3140 as a rejection that may mean insufficient funds or a
        // resendable refusal. Replies with null title or content are ignored; for all ids other
        // than 3137 and 3000 the content ends in a toast unless the resend branch returned early.
        if (data == null) {
            return;
        }
        final int id = data.getId();
        String title = data.getTitle();
        final String content = data.getContent();

        if (title != null && content != null) {
            // 委托确认
            if (id == 3137) {
                String OK = getContext().getResources().getString(
                        R.string.transaction_button_ok);
                String cancel = getResources().getString(
                        R.string.transaction_button_cancel);
                String title0 = getResources()
                        .getString(R.string.transaction_order_dialog_title);
                // The field is replaced each time; OK stores the content as retryOrderId and sends
                // the confirmation request, cancel only dismisses.
                orderConfirmDialog = DialogFactory.createConfirmDialog(
                        getContext(), title0, content, cancel, OK);
                // 确定
                orderConfirmDialog.findViewById(R.id.ok_btn)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (id == 3137) {
                                    retryOrderId = content;
                                    checkLoginState();
                                }
                                if (orderConfirmDialog != null) {
                                    orderConfirmDialog.dismiss();
                                }
                            }
                        });
                // 取消按钮
                orderConfirmDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (orderConfirmDialog != null) {
                            orderConfirmDialog.dismiss();
                        }
                    }
                });
                orderConfirmDialog.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                // The dialog is built even while in the background, but only shown in the
                // foreground.
                if (!isBackground) {
                    orderConfirmDialog.show();
                }
            } else if (id == 3000) {
                // A 3000 reply also ends any retry run before opening login.
                resetOrderState(true);
                handleQueryResult(data);
            } else {
                if (id == 3139) {
                    // States from 2 upward mean the order went through a resend run, recorded
                    // separately as "xcgdcg".
                    if (retryState > 1) {
                        trackEvent("xcgdcg");
                    }
                    resetOrderState(true);
                    recordOperation(orderType);
                    // clear(false) keeps the limit-price texts after a successful order.
                    clear(false);
                } else if (id == 3140) {
                    // Insufficient funds is detected by a resource substring in the content; the
                    // tip needs the snapshot from setLastTradeInfo.
                    boolean needDeposit = content.contains(getResources().getString(R.string.trade_info_zijinbugou));
                    if (needDeposit) {
                        if (!TextUtils.isEmpty(lastStockCode) && !TextUtils.isEmpty(lastVolume) && !TextUtils.isEmpty(lastMargin)) {
                            String tip = String.format(getResources().getString(R.string.trade_zijinbuzu),
                                    lastVolume, lastStockCode, lastMargin);
                            showDepositTip(tip, lastMargin);
                        }
                        resetOrderState(true);
                    } else {
                        // A rejection containing the other resource text is resent automatically,
                        // but only while isRetryAllowed holds. State 1 asks the user through
                        // showRetryDialog; states 0 to 2 schedule the next resend so sends are at
                        // least GAP apart, e.g. a reply 400 ms after the last send delays the next
                        // by 600 ms; states 3 and up drop pending resends and return without a
                        // toast.
                        boolean needRetry = content.contains(getResources().getString(R.string.trade_info_chaoxiane));
                        if (needRetry && isRetryAllowed()) {
                            if (retryState == 1) {
                                showRetryDialog(content);
                                return;
                            } else if (retryState <= 2) {
                                long delayTime = System.currentTimeMillis() - retryStartTime;
                                if (delayTime > GAP) {
                                    this.handler.sendEmptyMessage(EV_REENTER_ORDER);
                                } else {
                                    this.handler.sendEmptyMessageDelayed(EV_REENTER_ORDER, (GAP - delayTime));
                                }
                                return;
                            } else {
                                this.handler.removeMessages(EV_REENTER_ORDER);
                                this.handler.removeMessages(EV_REENTER_CFRQ_ORDER);
                                return;
                            }
                        }
                    }
                    // Any other rejection ends the run and resets the state before the toast
                    // below.
                    resetOrderState(true);
                    retryState = 0;
                }
                // 其他结果直接提示
                ToastUtils.show(getContext(), content,
                        2000, 1);
            }
        }
    }

    /**
     * Looks three parents up for a HexinBaseLayout and asks it to show the top-up tip; returns
     * false when no such ancestor is found, which showLoginTip uses to try again later.
     */
    private boolean showDepositTip(String content, String deposit) {
        if (getParent() != null && getParent().getParent() != null) {
            View root = (View) getParent().getParent().getParent();
            if (root instanceof HexinBaseLayout) {
                HexinBaseLayout base = (HexinBaseLayout) root;
                CharSequence tip = buildDepositSpan(content);
                base.showKuaiSuRuJin(tip, deposit);
                return true;
            }
        }
        return false;
    }

    /**
     * Colours the amount part of the tip. If the trade_baozhengjin text occurs after position 0,
     * the span runs from 3 characters after it to before the last character; otherwise, with
     * trade_lessrujin, from 5 after it to 3 before the end. Example: length 30 with the first
     * marker at 10 colours indices 13 to 28; a match at 0, no match or an empty range leaves the
     * text plain.
     */
    private SpannableStringBuilder buildDepositSpan(String content) {
        int begin = 0;
        int end = 0;

        int index = content.indexOf(getResources().getString(
                R.string.trade_baozhengjin));
        if (index > 0) {

            begin = index + 3;
            end = content.length() - 1;
        } else {
            index = content.indexOf(getResources().getString(
                    R.string.trade_lessrujin));
            if (index > 0) {
                begin = index + 5;
                end = content.length() - 3;
            } else {
                begin = end = 0;
            }
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        if (begin > 0 && begin < end) {
            ssb.setSpan(
                    new ForegroundColorSpan(getResources().getColor(
                            R.color.textcolor_yellow_cd950f)), begin, end,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return ssb;
    }

    /**
     * Same ancestor lookup as showDepositTip, hiding the tip instead.
     */
    private boolean hideDepositTip() {
        if (getParent() != null && getParent().getParent() != null) {
            View root = (View) getParent().getParent().getParent();
            if (root instanceof HexinBaseLayout) {
                HexinBaseLayout base = (HexinBaseLayout) root;
                base.hideKuaiSuRuJin();
                return true;
            }
        }
        return false;
    }


    @Override
    public void notifyZiChanData(String[] moneys) {
        int zongShunYiSun = 0;// 亏损合计
        int zongYingyang = 0;// 盈亏合计
        for (int index = 0; index < moneys.length; index++) {
            if (HexinUtils.isNumerical(moneys[index])) {
                int value = Integer.parseInt(moneys[index]);
                if (value < 0) {
                    zongShunYiSun += value;
                }
                zongYingyang += value;
            }
        }
        if (quoteData != null && HexinUtils.isNumerical(quoteData.price, quoteData.netValue)) {
            double ziChanVaule = Double.parseDouble(quoteData.price) + zongYingyang;
            double zongZhiSun = zongShunYiSun + Double.parseDouble(quoteData.netValue);
            if (ziChanVaule != 0) {
                double baozhengjin = 100 * (ziChanVaule - zongZhiSun) / ziChanVaule;
                String usageRate = HexinUtils.formatDouble(baozhengjin, 2) + getResources().getString(R.string.price_warning_condition_symbol_percent);
                setAccountInfo(HexinUtils.formatDouble(ziChanVaule, 2), HexinUtils.formatDouble(zongZhiSun, 2), usageRate);
            }
        }
    }

    /**
     * Account fund strings parsed from the 22315 reply; fields hold "--" when the reply lacks
     * values.
     */
    class QuoteData {
        private String price;
        private String upperLimit;
        private String lowerLimit;
        private String netValue;
        private String available;
    }

    /**
     * Never returns null; a null struct yields an object whose fields are all null. An empty 2262
     * or 2275 sets both of those values to "--", and an empty 2263 also replaces 2274 with "--".
     */
    private QuoteData parseQuoteInfo(FieldDataStruct eqStruct) {
        QuoteData data = new QuoteData();
        if (eqStruct != null) {
            String price = eqStruct.getValue(2262);
            String keyong = eqStruct.getValue(2275);
            if (TextUtils.isEmpty(keyong) || TextUtils.isEmpty(price)) {
                price = "--";
                keyong = "--";
            }
            String upperLimit = eqStruct.getValue(2263);
            String lowerLimit = eqStruct.getValue(2274);
            if (TextUtils.isEmpty(upperLimit)) {
                upperLimit = "--";
                lowerLimit = "--";
            }
            String available = eqStruct.getValue(2264);
            if (TextUtils.isEmpty(available)) {
                available = "--";
            }
            data.price = price;
            data.upperLimit = keyong;
            data.lowerLimit = upperLimit;
            data.netValue = lowerLimit;
            data.available = available;
        }

        return data;
    }

    /**
     * 价格变化时更新最大委托量或保证金
     *
     * @param value 数量
     */
    private void updateMaxQuantity(String value) {
        // With no volume, the area shows the maximum label and a placeholder and, unless clear()
        // has disabled updates, asks PriceChangeRequest for a fresh maximum at the new price; with
        // a volume it shows the margin instead.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            maxQuantityHint.setText(getResources().getString(
                    R.string.transaction_max_quantity));
            maxQuantityText.setText(getResources().getString(
                    R.string.default_value));
            if (updateEnabled) {
                if (priceChangeRequest == null) {
                    priceChangeRequest = new PriceChangeRequest();

                }
                priceChangeRequest.request();
            }
        } else {
            updateDepositAmount(value);
        }
    }

    private void updateMaxQuantityByVolume(String volume) {
        // Volume watcher path: an empty volume shows the cached maximum without sending a request.
        if (TextUtils.isEmpty(volume) || TextUtils.isEmpty(volume.trim())) {
            maxQuantityHint.setText(getResources().getString(
                    R.string.transaction_max_quantity));
            maxQuantityText.setText(TextUtils.isEmpty(maxVolumeText) ? getResources().getString(
                    R.string.default_value) : maxVolumeText);
        } else {
            updateDepositAmount(volume);
        }
    }

    /**
     * Margin for the given volume at the typed or latest price via GoldUtils.calcAmount; a null
     * result or any exception shows the placeholder. An empty price sets the placeholder but still
     * calls calcAmount, whose result then replaces it.
     */
    private void updateDepositAmount(String value) {
        maxQuantityHint.setText(getResources().getString(
                R.string.transaction_baozhengjin));

        try {
            // 计算保证金
            String price = getCurrentPriceForCalculateBZJ();
            if (TextUtils.isEmpty(price)) {
                maxQuantityText.setText(getResources().getString(
                        R.string.default_value));
            }

            String jine = GoldUtils.calcAmount(marginParamA,
                    marginParamB, marginParamC, price,
                    value);
            if (jine == null) {
                maxQuantityText.setText(getResources().getString(
                        R.string.default_value));
            } else {
                maxQuantityText.setText(jine);
            }
        } catch (Exception e) {
            maxQuantityText.setText(getResources().getString(
                    R.string.default_value));
            e.printStackTrace();
        }
    }

    /**
     * 设置最大委托量
     *
     * @param valueText
     */
    private void setMaxVolume(String valueText) {
        // Non-positive numbers show "0" and non-numeric text "--"; for example "-3" gives "0" and
        // "25" gives "25". The label and maxVolumeText change only when the text differs, and then
        // key 801 is refreshed on a keyboard currently focused on the volume editor.
        maxQuantityHint.setText(getResources().getString(
                R.string.transaction_max_quantity));
        String newText;
        if (HexinUtils.isNumerical(valueText)) {
            int value = Integer.parseInt(valueText);
            newText = value <= 0 ? "0" : valueText;
        } else {
            newText = "--";
        }
        String oldText = maxQuantityText.getText().toString();
        if (!TextUtils.equals(newText, oldText)) {
            maxQuantityText.setText(newText);
            maxVolumeText = newText;
            if (keyboard != null && keyboard.isShowing()
                    && keyboard.getFocusedView() == volumeEdit) {
                keyboard.updateKey(801);
            }
        }
    }


    private void handleFocusInfo(FocusInfo info) {
        // Clears the current focus before moving it for types 1 and 2; every info, whatever its
        // type, shows its message as a toast.
        if (info != null) {
            int type = info.type;
            String content = info.message;
            switch (type) {
                case 1: // 聚焦价格
                    clearFocus();
                    priceEdit.requestFocus();
                    break;
                case 2: // 聚焦数量
                    clearFocus();
                    volumeEdit.requestFocus();
                    break;
                default:
                    break;
            }
            ToastUtils.show(getContext(), content,
                    2000, 1);
        }
    }

    /**
     * 最大委托量请求，延时发送
     */
    class PriceChangeRequest implements NetworkClient {

        /**
         * Debounce: each request() cancels the pending task and schedules a new one 200 ms later,
         * so a burst of price edits sends only the last query; the query text is built when
         * request() is called.
         */
        private ScheduledFuture<?> task = null;
        private long delayMillis = 200;
        private TimeUnit timeUnit = TimeUnit.MILLISECONDS;

        public PriceChangeRequest() {

        }

        @Override
        public void request() {
            final String query = buildQuery();
            if (query != null) {
                Runnable requestRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Sends request 22317 with two extra boolean flags, using an instance id
                        // bound to this helper, not to the page.
                        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                                22317, InstanceIdManager
                                        .acquireInstanceIdQuietly(PriceChangeRequest.this),
                                query, true, false);
                    }
                };

                ThreadPool.cancel(task, true);
                task = ThreadPool.getScheduler().schedule(requestRunnable, delayMillis, timeUnit);
            }

        }

        @Override
        public void receive(CacheData data) {
            Logger.d("KOP", "PriceChangeRequestClient receive()");
            // Key 2268 is posted as EV_VALUE_UPDATE to the page's handler and ends in
            // setMaxVolume; a 3000 dialog reply opens login.
            if (data instanceof FieldDataStruct) {
                FieldDataStruct fieldStruct = (FieldDataStruct) data;
                String value = fieldStruct.getValue(2268);
                Message message = handler.obtainMessage(EV_VALUE_UPDATE, value);
                handler.sendMessage(message);
            } else if (data instanceof DialogMessage) {
                DialogMessage message = (DialogMessage) data;
                handleQueryResult(message);
            }

        }

        /**
         * Two fields: the product's trade code, empty when no product is tagged, and the current
         * price from getCurrentPriceValue. Example: trade code T and price 320.50 give
         * ctrlcount=2, ctrlvalue_0=T and ctrlvalue_1=320.50.
         */
        private String buildQuery() {
            String price = getCurrentPriceValue();
            String code = "";
            StockType info = (StockType) typeText.getTag();
            if (info != null && !TextUtils.isEmpty(info.getCode())) {
                code = info.getTradeCode();
            }
            // 添加参数
            StringBuilder builder = new StringBuilder();
            builder.append("ctrlcount=2").append("\n");
            builder.append("ctrlid_0=34563").append("\n");
            builder.append("ctrlvalue_0=").append(code).append("\n");
            builder.append("ctrlid_1=34565").append("\n");
            builder.append("ctrlvalue_1=").append(price);
            return builder.toString();
        }

    }

    /**
     * 返回码为3000时打开登录页。
     *
     * @param data
     */
    private void handleQueryResult(DialogMessage data) {
        // Opens login with setAddToHistory(false); every other id is ignored.
        if (data != null && data.getId() == 3000) {
            ActionRequest loginRequest = new ActionRequest(0, 11601);
            loginRequest.setAddToHistory(false);
            MiddlewareProxy.executorAction(loginRequest);
        }
    }

    /**
     * One-shot client created per query in requestInitialData: it releases its own instance id on
     * the first reply and forwards the data as EV_CHASE_STATUS.
     */
    class ChaseStatusRequest implements NetworkClient {

        @Override
        public void receive(CacheData data) {
            InstanceIdManager.releaseInstanceId(this);
            if (handler != null) {
                Message message = Message.obtain();
                message.what = EV_CHASE_STATUS;
                message.obj = data;
                handler.sendMessage(message);
            }
        }

        @Override
        public void request() {
            // 追保状态查询
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                    22322, InstanceIdManager
                            .acquireInstanceIdQuietly(this), "");
        }


    }

    /**
     * 账户资金请求。
     */
    class RiskRequest implements NetworkClient {
        @Override
        public void receive(CacheData data) {
            // Field data goes to EV_CACULATE for the account figures; a dialog reply goes to
            // handleQueryResult. The shared riskRequest's id is released after every reply, and
            // request() acquires one again.
            if (data instanceof FieldDataStruct) {
                FieldDataStruct ctrlStruct = (FieldDataStruct) data;
                Message message = new Message();
                message.what = EV_CACULATE;
                message.obj = ctrlStruct;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            } else if (data instanceof DialogMessage) {
                DialogMessage dialogMessage = (DialogMessage) data;
                handleQueryResult(dialogMessage);
            }
            InstanceIdManager.releaseInstanceId(riskRequest);
        }

        @Override
        public void request() {
            MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(),
                    22315, InstanceIdManager
                            .acquireInstanceIdQuietly(this), "");
        }
    }

    @Override
    public void onComponentContainerRemove() {
        super.onComponentContainerRemove();
    }

    @Override
    public void onComponentContainerBackground() {
        super.onComponentContainerBackground();
    }

    @Override
    public void onComponentContainerForeground() {
        super.onComponentContainerForeground();
    }

    @Override
    public TitleStruct getTitleStruct() {
        // Builds a two-icon title bar: left refreshes, right opens transfers. Refresh ignores taps
        // within 3 s of the last one, restores a no-position close label to the default, clears
        // inputs, requests account, holdings and quotes, and starts the spinner that the next
        // handler message or a 20 s timeout stops.
        TitleStruct title = new TitleStruct();
        final ViewGroup titleBar = TitleBarViews.createTwoImageTitleBar(getContext(),
                R.drawable.trade_refresh, R.drawable.trade_setting);
        //点击监听
        OnClickListener lis = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.rl_leftImageView) {
                    long time = System.currentTimeMillis();
                    if ((time - lastRefreshTime) < refreshInterval) {
                        return;
                    }
                    lastRefreshTime = time;
                    trackRefresh();
                    String pingcang = pricePingcang.getText().toString();
                    boolean isNoPosition = TextUtils.equals(pingcang, getResources().getString(R.string.wuchicang)) ||
                            TextUtils.equals(pingcang, getResources().getString(R.string.wucangwei));
                    if (isNoPosition) {
                        pricePingcang.setText(getResources().getString(R.string.default_str));
                    }
                    clear(true);
                    refreshData(true, true, false);
                    showRefreshAnimation(titleBar);
                } else if (v.getId() == R.id.rl_rightImageView) {
                    trackManage();
                    openTransferPage();
                }
            }
        };
        titleBar.findViewById(R.id.rl_leftImageView).setOnClickListener(lis);
        titleBar.findViewById(R.id.rl_rightImageView).setOnClickListener(lis);
        title.setRightView(titleBar);
        title.setLeftView((View) null);
        return title;
    }

    /**
     * Swaps the refresh icon for a rotating view and arms timeoutRunnable for 20 s; a pending
     * timeout is removed first so only one stays queued.
     */
    private void showRefreshAnimation(ViewGroup parent) {
        ImageView img = (ImageView) parent.findViewById(R.id.leftImageView);
        img.setVisibility(View.GONE);
        RotateLoadingView view = (RotateLoadingView) parent
                .findViewById(R.id.rotateLoadingView);
        view.setVisibility(View.VISIBLE);
        view.startRotate();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, 20000L);
        }
    }

    /**
     * Works on the title bar held by the UiManager rather than the view given to
     * showRefreshAnimation, and only when both child views are found.
     */
    private void stopRefreshAnimation() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager != null) {
            TitleBar titlebar = uiManager.getTitleBar();
            if (titlebar != null) {
                ImageView img = (ImageView) titlebar
                        .findViewById(R.id.leftImageView);
                RotateLoadingView view = (RotateLoadingView) titlebar
                        .findViewById(R.id.rotateLoadingView);
                if (img != null && view != null) {
                    img.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    view.stopRotate();
                }
            }
        }
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopRefreshAnimation();
        }
    };

    private void trackRefresh() {
        StatHelper.recordNamed("shuaxin", true);
    }

    private void trackEvent(String event) {
        StatHelper.recordNamed(event, true);
    }

    private void trackManage() {
        String NAME = "guanli";
        // Records the management tap with page model "10002" before the transfer page opens.
        CbasJumpPageModel model = new CbasJumpPageModel("10002");
        StatHelper.recordPageFlagged(NAME, model, true);
    }

    @Override
    public void floatingText(PointF start, PointF end, final String text, int color) {
        final TextView textView = new TextView(getContext());
        ((ViewGroup) findViewById(R.id.rl_buy)).addView(textView);
        textView.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));
        textView.setText(text);
        textView.setTextColor(color);
        textView.setTextSize(getResources().getDimension(R.dimen.dimen_12dp));
        float startTextSize = getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        float endTextSize = priceEdit.getTextSize();
        // end is overwritten: y is the top of the editor's text (baseline plus the negative
        // font-metrics top, offset by rl_price's top), and x centres the current text within the
        // editor.
        end.y = findViewById(R.id.rl_price).getTop() + (priceEdit.getBaseline() + priceEdit.getPaint().getFontMetrics().top);
        end.x = findViewById(R.id.rl_price).getLeft() + priceEdit.getLeft() + (priceEdit.getWidth() - priceEdit.getPaint().measureText(priceEdit.getText().toString())) / 2;
        PointF control1 = new PointF();
        // Both control points sit at y = 0, so the path arcs toward the container's top. Example:
        // start.x 100 and end.x 300 give control x values 280 and 120.
        control1.x = (start.x + end.x) * 0.7f;
        control1.y = 0;
        PointF control2 = new PointF();
        control2.x = (start.x + end.x) * 0.3f;
        control2.y = 0;
        ValueAnimator moveAnim = ValueAnimator.ofObject(new PointFEvaluator(control1, control2), start, end);
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF pointF = (PointF) animation.getAnimatedValue();
                ViewHelper.setX(textView, pointF.x);
                ViewHelper.setY(textView, pointF.y);
            }
        });
        ValueAnimator textAnim = ValueAnimator.ofFloat(startTextSize, endTextSize);
        textAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
            }
        });
        // Animation caching is switched off on this view and on rl_buy while the text moves.
        setAnimationCacheEnabled(false);
        ((ViewGroup) findViewById(R.id.rl_buy)).setAnimationCacheEnabled(false);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(moveAnim, textAnim);
        set.setDuration(300);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ((ViewGroup) findViewById(R.id.rl_buy)).removeView(textView);
                notifySelectPrice(text);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * 是否需要请求追保状态。
     */
    private void requestInitialData() {
        // The chase-status query is sent only when the runtime flag is set, and the flag is
        // cleared first so one request produces one query.
        RuntimeDataManager manage = MiddlewareProxy.getmRuntimeDataManager();
        boolean isTrackStatusRequest = manage != null && manage.isNeedQueryChaseStatus();
        if (isTrackStatusRequest) {
            manage.setNeedQueryChaseStatus(false);
            ChaseStatusRequest request = new ChaseStatusRequest();
            request.request();
        }
    }

    /**
     * Immediate variant: ends the retry run and queues the wake-lock release now rather than after
     * 15 s.
     */
    private void cancelOrderFlow() {
        resetOrderState(false);
    }

    /**
     * Ends any retry run: state 6, pending resend, timeout and release messages removed, counters
     * and retryOrderId cleared, progress dialog closed. The release is then queued at once or
     * after 15 s; earlier queued releases were removed, so only this one fires.
     */
    private void resetOrderState(boolean delay) {
        retryState = 6;
        handler.removeMessages(EV_REENTER_CFRQ_ORDER);
        handler.removeMessages(EV_REENTER_ORDER);
        handler.removeMessages(EV_RELEASE_LOCK);
        retryCount = 0;
        retryOrderId = null;
        retryStartTime = 0;
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
        // 释放屏幕常亮
        if (delay) {
            handler.sendEmptyMessageDelayed(EV_RELEASE_LOCK, 15000L);
        } else {
            handler.sendEmptyMessage(EV_RELEASE_LOCK);
        }
    }

    /**
     * Retrying is enabled only when the configured limit is positive and quoteData.price parses to
     * at least that limit. Example: limit 5000 with price "7200.00" gives true; "--" or no fund
     * data yet gives false.
     */
    private boolean isRetryAllowed() {
        int limit = VersionControlConfig.getTradeRetryLimit();
        return limit > 0
                && quoteData != null && HexinUtils.isNumerical(quoteData.price)
                && (Double.parseDouble(quoteData.price) >= limit);
    }

    /**
     * First-rejection prompt: OK sends a resend now, arms the 60 s window (EV_REENTER_CFRQ_ORDER)
     * and keeps the screen on; cancel ends the run. Back cannot close it, so one of the two
     * buttons must be pressed.
     */
    private void showRetryDialog(String message) {
        if (!isRetryAllowed() || TextUtils.isEmpty(retryOrderId)) {
            // 不允许重试或者没有委托信息，不启动重新委托流程。
            return;
        }
        String title = getResources().getString(R.string.trade_weituo_retry_tip);
        String cancel = getResources().getString(R.string.button_cancel);
        String ok = getResources().getString(R.string.btn_retry_str);

        retryFailDialog = DialogFactory.createConfirmDialog(getContext(), title, message, cancel, ok);
        // 确定
        retryFailDialog.findViewById(R.id.ok_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retryFailDialog != null && retryFailDialog.isShowing()) {
                            retryFailDialog.dismiss();
                        }
                        handler.sendEmptyMessage(EV_REENTER_ORDER);
                        handler.sendEmptyMessageDelayed(EV_REENTER_CFRQ_ORDER, SHOW_GAP);
                        trackEvent("p9");
                        acquireWakeLock();
                    }
                });
        // 取消按钮
        retryFailDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (retryFailDialog != null && retryFailDialog.isShowing()) {
                    retryFailDialog.dismiss();
                }
                retryState = 6;
                cancelOrderFlow();
                trackEvent("p8");
            }
        });
        retryFailDialog.setCancelable(false);
        retryFailDialog.show();
    }

    /**
     * One resend step: set state 2, abort and reset if retrying is no longer allowed or no order
     * id exists, otherwise count the attempt, show or update the progress dialog with the id and
     * attempt number, send the confirmation request and stamp the time used for GAP spacing.
     */
    private void retryOrder() {
        retryState = 2;
        if (!isRetryAllowed() || TextUtils.isEmpty(retryOrderId)) {
            // 不允许重试或者没有委托信息，不启动重新委托流程。
            resetOrderState(true);
            return;
        } else {
            retryCount++;
        }

        String title = getResources().getString(R.string.trade_weituo_retry_tip);
        String content = String.format(getResources().getString(
                        R.string.trade_retry_order_content), retryOrderId,
                String.valueOf(retryCount <= 0 ? 1 : retryCount));
        CharSequence message = highlightTimes(content);
        String cancel = getResources().getString(
                R.string.button_cancel);
        // The progress dialog is created only when none is showing; later attempts update its
        // text, and a failed update resets the run instead of sending. Its button ends the run
        // with a cancel toast.
        if (retryDialog == null || !retryDialog.isShowing()) {
            retryDialog = DialogFactory.createPromptDialog(getContext(), title,
                    message, cancel);
            // 确定
            retryDialog.findViewById(R.id.ok_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrderFlow();
                            trackEvent("q8");
                            ToastUtils
                                    .show(getContext(),
                                            getResources()
                                                    .getString(
                                                            R.string.trade_weituo_retry_cancel),
                                            2000,
                                            1);
                        }
                    });
            retryDialog.setCancelable(false);
            retryDialog.show();
        } else {
            boolean success = DialogFactory.updateDialogText(retryDialog, title, message,
                    cancel);
            if (!success) {
                resetOrderState(true);
                return;
            }
        }
        checkLoginState();
        retryStartTime = System.currentTimeMillis();
    }

    /**
     * Colours the characters strictly between the first occurrence of the first marker character
     * and the first occurrence of the second one. Example: markers at 4 and 7 colour indices 5 and
     * 6; a missing marker or a second marker before the first returns the text unchanged.
     */
    private CharSequence highlightTimes(String content) {
        if (content != null) {
            int start = content.indexOf('\u7b2c');
            int end = content.indexOf('\u6b21');
            if (start >= 0 && end > start) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.setSpan(new ForegroundColorSpan(getResources()
                                .getColor(R.color.new_blue)), start + 1, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return ssb;
            }
        }
        return content;
    }

    /**
     * false: the second window expired, so state 5, reset with a delayed release and a timeout
     * toast. true: the first window expired, so counters reset, state 4, and when retrying is
     * still allowed with an order id and a network, a second-round prompt is offered; otherwise
     * the run resets. Both paths record "cxgdsb".
     */
    private void finishRetry(boolean success) {
        if (retryDialog != null && retryDialog.isShowing()) {
            retryDialog.dismiss();
        }
        if (!success) {
            retryState = 5;
            resetOrderState(true);
            ToastUtils.show(
                    getContext(),
                    getResources().getString(R.string.trade_weituo_retry_fail_timeout),
                    2000, 1);
        } else {
            retryCount = 0;
            retryStartTime = 0;
            retryState = 4;
            if (isRetryAllowed() && !TextUtils.isEmpty(retryOrderId)) {
                boolean isConnectNet = NetChecker.isNetworkAvailable();
                if (isConnectNet) {
                    String title = getResources().getString(
                            R.string.trade_weituo_retry_tip);
                    String cancel = getResources().getString(
                            R.string.button_cancel);
                    String ok = getResources().getString(R.string.btn_retry_str);
                    String content = getResources().getString(R.string.trade_weituo_retry_twice_tip_content);
                    retryFailDialog = DialogFactory.createConfirmDialog(getContext(), title,
                            content, cancel, ok);
                    // 确定
                    retryFailDialog.findViewById(R.id.ok_btn).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (retryFailDialog != null
                                            && retryFailDialog.isShowing()) {
                                        retryFailDialog.dismiss();
                                    }
                                    // retryOrder sets state 2 again, so further rejections keep
                                    // resending until EV_REENTER_SECOND fires 60 s later.
                                    handler.sendEmptyMessage(EV_REENTER_ORDER);
                                    handler.sendEmptyMessageDelayed(EV_REENTER_SECOND, SHOW_GAP);
                                    trackEvent("r9");
                                }
                            });
                    // 取消按钮
                    retryFailDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (retryFailDialog != null && retryFailDialog.isShowing()) {
                                retryFailDialog.dismiss();
                            }
                            cancelOrderFlow();
                            trackEvent("r8");
                        }
                    });
                    retryFailDialog.setCancelable(false);
                    retryFailDialog.show();
                } else {
                    resetOrderState(true);
                    String netErr = getResources().getString(R.string.network_not_avaliable);
                    ToastUtils.show(getContext(), netErr, 2000, 1);
                }
            } else {
                resetOrderState(true);
            }
        }
        trackEvent("cxgdsb");
    }

    /**
     * 保持屏幕常亮。
     */
    private void acquireWakeLock() {
        // FULL_WAKE_LOCK keeps the screen on at full brightness; the lock object is created once
        // and reused until releaseWakeLock drops it. Any exception, such as a missing WAKE_LOCK
        // permission, is only logged.
        try {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "tradeScreen On");
            }
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放屏幕常亮
     */
    private void releaseWakeLock() {
        // Releases and drops the reference, so the next acquire creates a new lock; releasing a
        // lock that is not held throws, which is caught and logged here.
        try {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
