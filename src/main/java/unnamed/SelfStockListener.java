package unnamed;

/**
 * @class : SelfStockListener
 * @desc : 自选管理监听接口
 */
public interface SelfStockListener {
     /**
      * 
      *  Description: 自选改变通知
      * @param isAdd true为添加自选，false为删除自选
      * @param code : 股票代码
      * void
      */
    public void selfStockChange(boolean isAdd, String code);
    /**
     * <p>   Description: 自选股同步成功通知</p>
     * void
     */
    public void syncSelfStockSuccess();
}
