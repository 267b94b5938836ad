/*
 * Checks that saving a new indicator order moves everything left out into the default list, so the
 * two lists together keep the same total. It also checks that indicator ids map to labels in short
 * or display form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TechManagerTest {

    @Test
    public void reorderAndRemovalKeepEveryIndicatorOnceAndLabelsFollowIds() {
        TechManager manager = TechManager.getInstance();
        LinkedList<TechManager.TechStruct> shown = manager.getTechStructs();
        // The total across both lists must be the same after the save.
        int total = shown.size() + manager.getDefaultTechStructs().size();
        // Ten indicators are expected on show before any change.
        assertEquals(10, shown.size());

        LinkedList<TechManager.TechStruct> order = new LinkedList<TechManager.TechStruct>();
        order.add(TechManager.findTech(shown, "KLINE"));
        order.add(TechManager.findTech(shown, "KDJ"));
        order.add(TechManager.findTech(shown, "MACD"));
        LinkedList<TechManager.TechStruct> removed = new LinkedList<TechManager.TechStruct>();
        removed.add(TechManager.findTech(shown, "RSI"));
        removed.addAll(manager.getDefaultTechStructs());
        // RSI and every current default are passed as removed, and the three ordered indicators
        // become the shown list.
        manager.saveTechStructs(order, removed);

        assertEquals("[KLINE, KDJ, MACD]", manager.getTechStructs().toString());
        assertEquals(total, manager.getTechStructs().size() + manager.getDefaultTechStructs().size());
        // Removed indicators go to the default list, with RSI first.
        assertEquals("RSI", manager.getDefaultTechStructs().getFirst().getName());
        assertNull(TechManager.findTech(manager.getTechStructs(), "RSI"));
        // The preload count is expected to be 30 after the save.
        assertEquals(30, manager.getPreloadCount());

        List<Integer> ids = java.util.Arrays.asList(6012, 6011, 7005);
        // false gives short keys, one per id in input order, while true gives display names; for
        // example 6011 gives VOL or 成交量.
        String[] keys = CurveAxisUtil.buildLabels(ids, false);
        assertEquals("MACD", keys[0]);
        assertEquals("VOL", keys[1]);
        assertEquals("LIANGBI", keys[2]);
        assertEquals("成交量", CurveAxisUtil.buildLabels(ids, true)[1]);
    }
}
