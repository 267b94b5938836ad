package unnamed;

import java.util.Map;

/**
 * View side driven by the presenter.
 */
public interface FlashOrderView {

    /**
     * Receives server fields and computed values such as "baozhengjin".
     */
    void setViewData(Map<String, String> data);

    void setFlashOrderPrice(String data);

    /**
     * null clears the field when the volume is zero.
     */
    void setFlashOrderVolume(String data);

    String getPriceEditTextValue();

    /**
     * 计算保证金
     */
    void calculateBaoZhengJin();

    /**
     * 显示确认页面
     */
    void showConfirmView();

    /**
     * 显示吐司
     *
     * @param toastText 吐司信息内容
     */
    void showToast(String toastText);

    /**
     * 设置下单按钮状态
     *
     * @param status
     */
    void setOrderBtnStatus(int status);

    /**
     * 展示交易对话框
     *
     * @param type           对话框类型
     * @param title          对话框标题
     * @param content        对话框内容
     * @param confirmText    确认按钮文案
     * @param cancelText     取消按钮文案
     */
    void showDialog(int type, String title, String content, String confirmText, String cancelText);

    /**
     * 清除五档选中背景
     */
    void clearSelectedWuDangBg();
}
