/*
 * Exercises the self-selected stock list through the middleware and through the manager directly:
 * new codes go to the head of the list, repeats are refused, the list stops at 600, it is stored
 * and reloaded, and a sync reply without names leaves it unchanged. Each test idles the main
 * looper after replaceStocks before reading the list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.evtanix.middleware.MiddlewareProxy;

@RunWith(RobolectricTestRunner.class)
public class SelfStockManagerTest {

    @Test
    public void newStocksGoFirstRepeatsAreRefusedAndTheListStopsAt600() {
        // The same Vector the manager changes, so the later size checks read it without fetching
        // it again.
        Vector<SelfStockInfo> list = MiddlewareProxy.getSelfStockInfoList();
        // 599 codes leave room for exactly one more before the limit.
        String[] codes = new String[599];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = "C" + i;
        }
        MiddlewareProxy.getSelfStockManager().replaceStocks(codes, null);
        // Without this idle the list would not yet hold 599 entries.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(599, list.size());

        MiddlewareProxy.addSelfcode("AUTD", "黄金T+D");
        // The repeat is refused, so the size grows by one, to 600, and not by two.
        MiddlewareProxy.addSelfcode("AUTD", "黄金T+D");
        assertEquals("AUTD", list.get(0).getCode());
        assertEquals(600, list.size());
        // At 600 the list is full and AGTD is not added.
        MiddlewareProxy.addSelfcode("AGTD", "白银T+D");
        assertFalse(MiddlewareProxy.isSelfStock("AGTD"));

        MiddlewareProxy.deleteSelfStock("AUTD");
        assertEquals(599, list.size());
    }

    @Test
    public void storedListIsReadBackAsCodeAndNamePairs() {
        SelfStockManager manager = new SelfStockManager();
        // The "--" entry does not come back on reload, so three codes reload as two pairs: AUTD,
        // then AGTD.
        manager.replaceStocks(new String[] {"AUTD", "--", "AGTD"}, new String[] {"黄金T+D", "x", "白银T+D"});
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh manager shows that the pairs come from storage rather than from memory.
        SelfStockManager reloaded = new SelfStockManager();
        reloaded.loadSelfStocks();
        Vector<SelfStockInfo> stocks = reloaded.getSelfStockVector();
        assertEquals(2, stocks.size());
        assertEquals("AGTD", stocks.get(1).getCode());
        assertEquals("白银T+D", stocks.get(1).getName());
        assertTrue(reloaded.containsStock("AUTD"));
    }

    @Test
    public void aSyncReplyWithoutNamesKeepsTheSelfList() {
        MiddlewareProxy.getSelfStockManager().replaceStocks(new String[] {"AUTD", "AGTD"}, null);
        shadowOf(Looper.getMainLooper()).idle();

        // A table with one column, id 4, holding XAU and no names.
        SelfStockSyncDialog.getInstance().receive(new com.evtanix.middleware.data.mobile.StuffTableStruct(1, new int[] {4},
                new String[][] {{"XAU"}}, new int[][] {{0}}, null, null, 0));

        // The list still holds the two codes set above.
        assertEquals(2, MiddlewareProxy.getSelfStockInfoList().size());
    }
}
