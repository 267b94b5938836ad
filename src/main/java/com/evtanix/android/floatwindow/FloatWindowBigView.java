/*
 * Expanded floating window that lists the user's watchlist stocks with name, latest price and
 * change, plus shortcut tiles that open pages inside the app. The constructor inflates the layout,
 * registers for auth events, fills the list from FloatWindowManager's self-stock items and sends
 * one quote request for those codes. The server's table reply arrives in receive, is turned into
 * DataItemModel rows by parseTable and is handed to a main-looper handler, which refills the
 * static shared list in place and refreshes the adapter. Tile clicks, row clicks, the back key and
 * touches that no child consumes all swap this window for the small one, and destroy undoes the
 * registrations.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataChannel;
import unnamed.ToastUtil;
import unnamed.RuntimeDataManager;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.AuthListener;
import unnamed.StatHelper;
import unnamed.TableDataModel;
import unnamed.FloatWindowManager;
import unnamed.FloatWindowViews;

/**
 * 悬浮窗大图
 */
public class FloatWindowBigView extends LinearLayout implements DataChannel, AuthListener {
    /**
     * Bundle keys for the extras this view puts on the Intent: a page parameter string for
     * openPage and a serializable EQBasicStockInfo for openStockPage.
     */
    public static final String JUMP_DATA_KEY_URL = "floatwindow_jumpdata_url";
    public static final String JUMP_DATA_KEY_STOCK = "floatwindow_jumpdata_stockinfo";

    /**
     * Column ids asked of the reply table; parseTable copies column ids[i] into index i of its
     * arrays and then reads name, price, change and code back by these same ids.
     */
    public static final int ids[] = new int[]// 表头
            {
                    55, //名称
                    10,  //最新
                    34818, //涨跌幅
                    4,  //代码
            };

    /** 自选条目数据集合 */
    public static ArrayList<DataItemModel> mDataItemModels;

    /** 悬浮窗子控件 */
    private View rootView;
    /**
     * Bound in initViews and given its adapter in initData, so initViews must run first.
     */
    private ListView listView;
    private ItemAdapter adapter;

    /**
     * Copied from the root layout's params, so these hold a pixel size only when the layout sets a
     * fixed size; otherwise they hold the MATCH_PARENT or WRAP_CONTENT constant.
     */
    public static int viewHeight;//高度
    public static int viewWidth;

    /**
     * Order matters: initData sets the adapter on listView, which initViews binds, and sendRequest
     * reads the list that initData fills.
     */
    public FloatWindowBigView(final Context context) {
        super(context);
        initViews(context);
        registerAuthListener();
        initData();
        sendRequest();
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);

        rootView = findViewById(R.id.big_window_layout);
        final RelativeLayout bigWindowTop = (RelativeLayout) findViewById(R.id.big_window_top);
        listView = (ListView) findViewById(R.id.floatwindowListview);
        listView.setDivider(null);

        final View settingLayout = findViewById(R.id.settingLayout);
        final ViewGroup rili = (ViewGroup) findViewById(R.id.floatwindow_rili);
        final ViewGroup kuaixun = (ViewGroup) findViewById(R.id.floatwindow_kuaixun);
        final ViewGroup zhibo = (ViewGroup) findViewById(R.id.floatwindow_live);
        final ViewGroup jiaoyi = (ViewGroup) findViewById(R.id.floatwindow_trade);

        // Consuming every touch on the top bar stops those touches from reaching onTouchEvent,
        // which would otherwise close the window.
        bigWindowTop.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });

        kuaixun.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each tile follows the same order: switch to the small window, open the page,
                // then record the stat under the tile's own suffix.
                closeWindow(context);
                // Parameters are joined with '^', so this tile's string is
                // "client.html?action=ymtz^webid=1564".
                String param = "client.html?action=ymtz^" + "webid=1564";
                openPage(param, arg0);
                reportStat("kuaixun");
            }
        });

        jiaoyi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeWindow(context);
                String param = "client.html?action=ymtz^" + "webid=11606";
                openPage(param, arg0);
                reportStat("jiaoyi");
            }
        });

        zhibo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeWindow(context);
                // This tile also passes a page url and a title, both read from string resources,
                // as extra '^'-separated parameters.
                String param = "client.html?action=ymtz^"
                        + "webid=2804"
                        + "^url="
                        + getResources().getString(R.string.float_window_zhiboshi_url)
                        + "^title="
                        + getResources().getString(R.string.floatwindow_zhiboshi);
                openPage(param, arg0);
                reportStat("zhibo");
            }
        });

        rili.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeWindow(context);
                String param = "client.html?action=ymtz^"
                        + "webid=2804"
                        + "^url="
                        + getResources().getString(R.string.float_window_calendar_url)
                        + "^title="
                        + getResources().getString(R.string.floatwindow_caijingrili);
                openPage(param, arg0);
                reportStat("rili");
            }
        });

        settingLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeWindow(context);
                String param = "client.html?action=ymtz^" + "webid=2285";
                openPage(param, arg0);
                reportStat("shezhi");
            }
        });
        // Read after inflation so the values come from the inflated layout's params.
        viewWidth = rootView.getLayoutParams().width;
        viewHeight = rootView.getLayoutParams().height;

    }

    private void reportStat(String secondary) {
        // The stat name is a fixed prefix plus the caller's suffix, e.g. "dingpan_chuangkou.rili";
        // stock rows pass their code as the suffix.
        StatHelper.recordNamed("dingpan_chuangkou." + secondary, false);
    }

    /**
     * 打开网页
     *
     * @param v
     */
    private void openPage(String param, View v) {
        // While the current activity is a LandscapeActivity no page is opened; a toast is shown
        // instead, with one message when CommunicationService exists and reports a stable state
        // and another message in every other case.
        if (MiddlewareProxy.getCurrentActivity() instanceof LandscapeActivity) {
            if (CommunicationService.getInstance() != null
                    && CommunicationService.getInstance().isStableState()) {
                String msg = getResources().getString(R.string.notice_enter_app_back_to_portrait);
                ToastUtil.makeText(getContext(), msg, 2000, 0).show();
            } else {
                String msg = getResources().getString(R.string.notice_back_to_portrait);
                ToastUtil.makeText(getContext(), msg, 2000, 0).show();
            }
        } else {
            // The page parameter goes to Hexin as a string extra; FLAG_ACTIVITY_NEW_TASK is
            // required by Android when startActivity is called from a context that is not an
            // Activity.
            Intent intent = new Intent(v.getContext(), Hexin.class);

            if (intent != null) {
                Bundle bundle = new Bundle();
                bundle.putString(JUMP_DATA_KEY_URL, param);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(intent);
            }
        }


    }

    /**
     * 进入个股盘面
     */
    private void openStockPage(EQBasicStockInfo info, View view) {
        // The target activity follows the current one, LandscapeActivity or Hexin, so the stock
        // page opens in the same orientation family.
        Intent intent = null;
        if (MiddlewareProxy.getCurrentActivity() instanceof LandscapeActivity) {
            intent = new Intent(view.getContext(), LandscapeActivity.class);
        } else {
            intent = new Intent(view.getContext(), Hexin.class);
        }
        if (intent != null) {
            // The stock is stored in RuntimeDataManager before launch and is also passed as an
            // extra, so it is available either way.
            RuntimeDataManager.saveStockInfo(info);
            Bundle bundle = new Bundle();
            bundle.putSerializable(JUMP_DATA_KEY_STOCK, info);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }

    }

    /**
     * 关闭窗口
     */
    private void closeWindow(Context context) {
        // Hides this window before showing the small one.
        FloatWindowViews.hideBigWindow(context);
        FloatWindowViews.showSmallWindow(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The check does not look at the event action, so both the down and the up event of one
        // back press call closeWindow; the event still goes on to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closeWindow(getContext());
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only by touches that no child handled, and each one closes the window and is
        // consumed.
        closeWindow(getContext());
        return true;
    }

    /**
     * 悬浮窗条目
     */
    class ItemAdapter extends BaseAdapter {

        /**
         * This is the same list object as mDataItemModels, so the handler's clear and addAll show
         * up here after notifyDataSetChanged with no new adapter.
         */
        private ArrayList<DataItemModel> items;

        public ItemAdapter(ArrayList<DataItemModel> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is treated as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getModel(arg0);
        }

        public DataItemModel getModel(int position) {
            // No bounds or null check is made; ListView only asks for positions below getCount.
            return items.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int arg0, View arg1, ViewGroup arg2) {

            // A new row is inflated on every call and arg1 is not reused, so the holder only
            // groups the three TextViews for this one row.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.floatwindow_big_item,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.heyue_name);
            holder.priceView = (TextView) view.findViewById(R.id.heyue_price);
            holder.changeView = (TextView) view.findViewById(R.id.heyue_zhangdiefu);
            view.setTag(holder);
            final ItemAdapter.ViewHolder content = (ItemAdapter.ViewHolder) view.getTag();
            String name = null;
            String price = null;
            String riseFail = null;
            // Placeholder text for any field that is null, and for every field when the model
            // itself is null.
            String defaultStatus = FloatWindowBigView.this.getResources().getString(
                    R.string.firstpage_market_default_string);
            int white = FloatWindowBigView.this.getResources().getColor(R.color.white);
            int normal = FloatWindowBigView.this.getResources().getColor(R.color.color_dddddd);  //默认颜色

            final DataItemModel model = getModel(arg0);
            if (model != null) {
                name = model.name;
                price = model.price;
                riseFail = model.riseFail;

                // The name always uses the fixed color bbbbbb; the nameColor parsed from the reply
                // is not used here.
                content.nameView.setText(name == null ? defaultStatus : name);
                content.nameView.setTextColor(FloatWindowBigView.this.getResources().getColor(
                        R.color.color_bbbbbb));
                content.priceView.setText(price == null ? defaultStatus : price);
                content.changeView.setText(riseFail == null ? defaultStatus : riseFail);
                content.changeView.setTextColor(white);

                // The flag picks the change background and the price color: -1 gives green, 1
                // gives red, and for both the price uses the server color unless it is 0, in which
                // case the default is used; 0 gives white with the default price color; any other
                // value leaves both as the layout set them.
                int colorId = HexinUtils.getZhangdiefuFlag(model.riseFail);
                if (colorId == -1) {  //绿

                    content.priceView.setTextColor(model.priceColor == 0 ? normal
                            : model.priceColor);
                    content.changeView
                            .setBackgroundResource(R.drawable.float_window_big_item_bg_green);

                } else if (colorId == 1) {  //红

                    content.priceView.setTextColor(model.priceColor == 0 ? normal
                            : model.priceColor);
                    content.changeView.setBackgroundResource(R.drawable.float_window_big_item_bg_red);

                } else if (colorId == 0) {

                    // 当涨跌幅为0时，最新价使用默认颜色
                    content.priceView.setTextColor(normal);
                    content.changeView.setBackgroundResource(R.drawable.float_window_big_item_bg_white);

                }
            } else {
                // A null model shows the placeholder in white in all three fields.
                content.nameView.setText(defaultStatus);
                content.nameView.setTextColor(white);
                content.priceView.setText(defaultStatus);
                content.priceView.setTextColor(white);
                content.changeView.setText(defaultStatus);
                content.changeView.setTextColor(white);

            }
            //条目点击事件
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows built from a null model do nothing on click.
                    if (model != null) {
                        closeWindow(v.getContext());
                        // The stock info is built from the row's name and code only; the market is
                        // not included.
                        EQBasicStockInfo info = new EQBasicStockInfo(model.name, model.code);
                        openStockPage(info, v);
                        reportStat(model.code);

                    }
                }
            });
            return view;
        }

        class ViewHolder {

            TextView nameView;
            TextView priceView;
            TextView changeView;
        }

    }


    //-----------------------------下面是网络请求-----------------------

    @Override
    public void request() {
        // Does nothing; the quote request is sent from sendRequest instead.
        return;
    }

    @Override
    public void receive(ServerMessage message) {
        // Other message types are ignored. Parsing runs on the calling thread, and only the
        // finished list is passed to the main-looper handler as message 1, so the shared list and
        // the adapter are changed on the main thread.
        if (message instanceof StuffTableStruct) {
            StuffTableStruct table = (StuffTableStruct) message;
            List<DataItemModel> beans = parseTable(table);
            if (handler != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = beans;
                handler.sendMessage(msg);
            }
        }
    }

    private void initData() {
        // A new list replaces the static one on each call, and a new adapter is bound to it, so a
        // second call after auth rebuilds from FloatWindowManager.
        mDataItemModels = new ArrayList<DataItemModel>();

        mDataItemModels.addAll(FloatWindowManager.getSelfStockItems());
        adapter = new ItemAdapter(mDataItemModels);
        listView.setAdapter(adapter);
    }

    public void sendRequest() {
        List<String> codeList = new ArrayList<String>();//股票代码
        List<String> marketList = new ArrayList<String>(); //市场代码
        // Models that are null or have an empty code are skipped, and an empty market becomes "0".
        // For example, codes X and Y with markets "" and "17" give a code list [X, Y] and a market
        // list ["0", "17"].
        if (mDataItemModels != null && mDataItemModels.size() > 0) {
            int size = mDataItemModels.size();
            for (int i = 0; i < size; i++) {

                DataItemModel model = mDataItemModels.get(i);
                if (model != null && !TextUtils.isEmpty(model.code)) {
                    codeList.add(model.code);
                    String market = model.market;
                    if (TextUtils.isEmpty(market)) {
                        market = "0";
                    }
                    marketList.add(market);
                }

            }
        }

        String content = buildRequestBody(codeList, marketList);
        // A null body means there were no usable codes, and then no request is sent.
        if (content != null) {
            // The instance id acquired here is the one destroy releases.
            MiddlewareProxy.request(9001, 1206,
                    InstanceIdManager.acquireInstanceIdQuietly(this), content, true);
        }

    }

    /**
     * 提交请求参数
     *
     * @param codeList   股票代码
     * @param marketList 市场代码
     */
    private String buildRequestBody(List<String> codeList, List<String> marketList) {

        // Returns null for null lists, unequal sizes or no codes, so the caller can skip the
        // request.
        if (codeList == null
                || marketList == null
                || codeList.size() != marketList.size()
                || codeList.size() == 0) {
            return null;
        }
        // Codes [X, Y] with markets [0, 17] give
        // "stocklist=X|Y\r\nmarketlist=0|17\r\nrowcount=15": each list is '|'-joined with no
        // trailing separator and lines end with CRLF.
        int stockListSize = codeList.size();
        StringBuilder stockListSb = new StringBuilder();
        stockListSb.append("stocklist=");
        for (int i = 0; i < stockListSize; i++) {
            stockListSb.append(codeList.get(i));
            if (i != stockListSize - 1) {
                stockListSb.append("|");
            }
        }
        stockListSb.append("\r\n");
        stockListSb.append("marketlist=");
        for (int i = 0; i < stockListSize; i++) {
            stockListSb.append(marketList.get(i));
            if (i != stockListSize - 1) {
                stockListSb.append("|");
            }
        }
        stockListSb.append("\r\n");
        stockListSb.append("rowcount=15");
        return stockListSb.toString();
    }

    private List<DataItemModel> parseTable(StuffTableStruct table) {
        int rows = table.getRowCount();
        int cols = table.getColumnCount();
        // The arrays are sized by the requested ids, not by the table's column count, and column i
        // of both arrays holds ids[i].
        String[][] content = new String[rows][ids.length];
        int[][] color = new int[rows][ids.length];

        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            String[] line = table.getValues(id);
            int[] lineColor = table.getColors(id);
            // A column whose values or colors are missing is skipped, which leaves null text and
            // color 0 in every row for that column.
            if (line == null || lineColor == null) {
                continue;
            }
            for (int j = 0; j < rows; j++) {
                // Each column array is assumed to have at least rows entries.
                content[j][i] = line[j];
                color[j][i] = lineColor[j];
            }
        }
        TableDataModel tableModel = new TableDataModel();
        tableModel.ids = ids;
        tableModel.rowCount = rows;
        tableModel.colCount = cols;
        tableModel.values = content;
        tableModel.colors = color;

        List<DataItemModel> model = new ArrayList<DataItemModel>();

        // One bean is built per table row, in table order. The name, price and change colors go
        // through HexinUtils.getTransformedColor, while the code keeps no color.
        for (int i = 0; i < tableModel.rowCount; i++) {
            DataItemModel bean = new DataItemModel();
            bean.name = tableModel.getValue(i, 55);
            bean.nameColor = HexinUtils.getTransformedColor(tableModel.getColor(i, 55),
                    HexinApplication.getInstance());
            bean.price = tableModel.getValue(i, 10);
            bean.priceColor = HexinUtils.getTransformedColor(tableModel.getColor(i, 10),
                    HexinApplication.getInstance());
            bean.riseFail = tableModel.getValue(i, 34818);
            bean.riseFailColor = HexinUtils.getTransformedColor(tableModel.getColor(i, 34818),
                    HexinApplication.getInstance());
            bean.code = tableModel.getValue(i, 4);
            model.add(bean);
        }
        return model;
    }

    //刷新界面
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Only message 1, sent by receive, is handled.
            switch (msg.what) {
                case 1:
                    // The contents are replaced in place, so the adapter keeps the same list
                    // reference.
                    if (mDataItemModels != null) {
                        @SuppressWarnings("unchecked")
                        List<DataItemModel> beans = (List<DataItemModel>) msg.obj;
                        mDataItemModels.clear();
                        mDataItemModels.addAll(beans);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAuthSuccess(boolean isWork) {

        // Posted to the main-looper handler because initData touches the ListView; the list is
        // rebuilt and requested again after each auth success.
        handler.post(new Runnable() {
            @Override
            public void run() {
                initData();
                sendRequest();
            }
        });

    }

    private void registerAuthListener() {
        MiddlewareProxy.addAuthProcessListener(this);
    }

    private void unregisterAuthListener() {
        MiddlewareProxy.removeAuthProcessListener(this);
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // Releases the id acquired in sendRequest and stops auth callbacks. It then drops any
        // pending refresh messages and posted auth runnables, so none of them runs after the
        // window is gone.
        InstanceIdManager.releaseInstanceId(this);
        unregisterAuthListener();
        handler.removeCallbacksAndMessages(null);
    }
}
