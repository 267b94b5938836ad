/*
 * Carries parallel lists of names, codes and markets plus a selected position, and turns them into
 * a list of stock info objects. Several setters write the same field under different names, so the
 * last call wins whichever name it used. The code list leads: getStockInfoList makes one entry per
 * code and fills a missing name or market with null.
 */
package unnamed;

import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock list a table hands to the stock page, so the page can step to the previous or next
 * stock: names, codes, markets and the selected position.
 */
public class TitleLabelList {
    /**
     * Not checked against the list sizes; any int is stored.
     */
    private int selectedIndex;
    private StringList names;
    private StringList codes;
    private StringList markets;
    private Object extra;
    private boolean flag;

    public void setCurrentIndex(int index) {
        selectedIndex = index;
    }

    public void setIndex(int index) {
        selectedIndex = index;
    }

    public void setPosition(int index) {
        selectedIndex = index;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setNameList(StringList list) {
        names = list;
    }

    public void setNames(StringList list) {
        names = list;
    }

    public StringList getNameList() {
        return names;
    }

    public void setCodeList(StringList list) {
        codes = list;
    }

    public void setCodes(StringList list) {
        codes = list;
    }

    /**
     * setLabels writes the code list, not the names.
     */
    public void setLabels(StringList list) {
        codes = list;
    }

    public StringList getCodeList() {
        return codes;
    }

    public StringList getStockCodeList() {
        return codes;
    }

    public void setMarkets(StringList list) {
        markets = list;
    }

    public StringList getMarketList() {
        return markets;
    }

    public void setExtraList(Object value) {
        extra = value;
    }

    public void setExtra(Object value) {
        extra = value;
    }

    public void setFlag(boolean value) {
        flag = value;
    }

    public void setVisible(boolean value) {
        flag = value;
    }

    public List<EQBasicStockInfo> getStockInfoList() {
        List<EQBasicStockInfo> list = new ArrayList<EQBasicStockInfo>();
        // With no code list the result is empty; for example, 3 codes and 2 names give 3 entries,
        // the third with a null name.
        int count = codes != null ? codes.size() : 0;
        for (int i = 0; i < count; i++) {
            String name = names != null && i < names.size() ? names.get(i) : null;
            String market = markets != null && i < markets.size() ? markets.get(i) : null;
            list.add(new EQBasicStockInfo(name, codes.get(i), market));
        }
        return list;
    }
}
