/*
 * Mutable record of one page visit used when composing statistics reports, holding frame id,
 * object fields, resource id, stock code and navigation flags. HttpStatManager reads backType for
 * the is_fanhui value and resets it to 0 on click reports. On non-click reports it overwrites
 * webResourceId with the report id, and it uses fromClient2Web to choose where from_frameid comes
 * from. backType and fromClient2Web are public fields that are changed directly rather than
 * through setters.
 */
package unnamed;

/**
 * 存储页面跳转时的跳转数据，以便埋点使用
 */

public class CbasJumpPageModel {

    /**
     * 记录当前frameID
     * */
    private String frameId;

    /**
     * 记录cbas对象字段
     * */
    private String cbasObj;

    // 某些原生界面特定的cbas对象
    private String specialCbasObj;

    /**
     * 页面统计的id
     * */
    private String webResourceId;

    /**
     * 进入界面的股票代码
     * */
    private String stockCode;

    /**
     * 默认无返回
     * */
    public int backType = 0;

    /**
     * 是否来自web
     */
    private boolean fromWeb = false;
    
    /**
     * 是否由客户端直接打开网页
     */
    public boolean fromClient2Web = false;
    
    /**
     * Leaves every string field null and both flags at their defaults.
     */
    public CbasJumpPageModel(){
        
    }

    public CbasJumpPageModel(String frameId) {
        this.frameId = frameId;
    }

    public CbasJumpPageModel(String frameId, String cbasObj, String webResourceId) {
        this.frameId = frameId;
        this.cbasObj = cbasObj;
        this.webResourceId = webResourceId;
    }

    /**
     * Sets the same fields as the three-argument constructor plus the stock code; specialCbasObj
     * and the flags still need setters.
     */
    public CbasJumpPageModel(String frameId, String cbasObj, String webResourceId, String stockCode) {
        this.frameId = frameId;
        this.cbasObj = cbasObj;
        this.webResourceId = webResourceId;
        this.stockCode = stockCode;
    }

    public String getFrameId() {
        return frameId;
    }

    public void setFrameId(String frameId) {
        this.frameId = frameId;
    }

    public String getCbasObj() {
        return cbasObj;
    }

    public void setCbasObj(String cbasObj) {
        this.cbasObj = cbasObj;
    }

    public String getWebResourceId() {
        return webResourceId;
    }

    public void setWebResourceId(String webResourceId) {
        this.webResourceId = webResourceId;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public boolean isFromWeb() {
        return fromWeb;
    }

    public void setFromWeb(boolean fromWeb) {
        this.fromWeb = fromWeb;
    }

    /**
     * 设置自定义的cbasobj值
     * 
     * @param specialCbasObj
     *            原生界面特定的CBASObj字段
     */
    public void setSpecialCbasObj(String specialCbasObj) {
        this.specialCbasObj = specialCbasObj;
    }

    /**
     * When this is non-null, HttpStatManager prefers it over cbasObj as the from_object value.
     */
    public String getSpecialCbasObj() {
        return specialCbasObj;
    }

    @Override
    public String toString() {
        // Labels use m- and is-prefixed names that differ from the field names; null fields print
        // as null.
        return "CbasJumpPageModel{" + "mFrameId='" + frameId + '\'' + ", mCbasObj='" + cbasObj + '\''
                + ", mSpecialCbasObj='" + specialCbasObj + '\'' + ", mWebResourceId='" + webResourceId + '\''
                + ", mStockCode='" + stockCode + '\'' + ", mBackType=" + backType + ", isFromWeb=" + fromWeb
                + ", isFromClient2Web=" + fromClient2Web + '}';
    }
}
