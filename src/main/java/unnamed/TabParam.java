package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

/**
 * What a fenshi web tab opens: its URL for the stock and the tab's statistics id.
 */
public class TabParam {
    public EQBasicStockInfo stockInfo;
    public String text;
    public String cbasId;
}
