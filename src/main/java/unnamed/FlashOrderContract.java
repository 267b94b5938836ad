package unnamed;

import android.content.Context;

import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * Presenter side of the flash order page. In the presenter, request methods do nothing until init
 * has created the trade request.
 */
public interface FlashOrderContract {
    /**
     * 发起交易请求
     */
    void requestOrder();

    /**
     * Called when a trade reports its status; the presenter marks the button and asks for a
     * refresh.
     */
    void onTradeStatus(int status);

    /**
     * 输入价格编辑框监听
     *
     * @param price 价格编辑框当前值
     */
    void onPriceInput(String price);

    /**
     * 根据价格和数量计算保证金
     *
     * @param price  价格编辑框当前值
     * @param volume 数量编辑框当前值
     */
    void calculateDeposit(String price, String volume);

    /**
     * 数量调整按钮点击时调用
     *
     * @param text      数量编辑框当前值
     * @param clickType 点击按钮的类型
     */
    void onVolumeStep(String text, int clickType);

    /**
     * 价格加减按钮点击时调用
     *
     * @param price      价格编辑框当前值
     * @param step       点击按钮的类型
     * @param stockInfo  股票数据，用于确定价格步长
     */
    void onPriceStep(String price, int step, EQBasicStockInfo stockInfo);

    /**
     * 提交委托
     *
     * @param stockcode 股票代码
     * @param price     填写的价格
     * @param volume    填写的数量
     * @param action    委托类型
     */
    void submitOrder(String stockcode, String price, String volume, int action);

    /**
     * Must be called before requestOrder, submitOrder or onCodeChanged.
     */
    void init(Context context, int mode, EQBasicStockInfo stockInfo, int displayType);

    /**
     * 回收资源
     */
    void destroy();

    /**
     * 延时后显示键盘
     *
     * @param appContext 上下文
     */
    void showKeyboardDelayed(Context appContext);

    /**
     * 隐藏键盘时调用
     *
     * @param context 上下文
     */
    void hideKeyboard(Context context);

    /**
     * 隐藏下单操作页
     */
    void hideOrderView();

    /**
     * 检查价格和数量是否均为正数
     *
     * @param price  价格编辑框当前值
     * @param volume 数量编辑框当前值
     * @return 输入是否有效
     */
    boolean isValidInput(String price, String volume);

    /**
     * 股票代码变化时调用
     *
     * @param positionCode 股票代码
     */
    void onCodeChanged(String positionCode);

    /**
     * Returns the order container to its first page.
     */
    void backToFirst();

}
