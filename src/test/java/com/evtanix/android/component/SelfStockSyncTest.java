/*
 * Checks how the self-stock list moves between the app's local list and MetalCloudDesk: edits in
 * the setting page, long-press choices in the self-stock table, the lookup of a code the code
 * database lacks, and stock search results. Tests that need a starting list write the list file
 * before app.start, since the app reads it at start. awaitList then requires the same order in
 * both the local list and the cloud list for USER_ID. localCodes joins codes with "|", the same
 * form the cloud list is compared in, and SelfStockLoginSyncTest also uses it.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;

import com.evtanix.android.component.hangqing.HangQingSelfcodeTableLandscape;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.LandscapeActivity;
import com.mobeta.android.dslv.DragSortListView;

import unnamed.ActionBack;
import unnamed.ActionRequest;
import unnamed.StockActionRequest;
import unnamed.SelfStockInfo;
import unnamed.StockInfoFetcher;

@RunWith(RobolectricTestRunner.class)
public class SelfStockSyncTest {

    private final QuoteTestSupport app = new QuoteTestSupport();

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Codes in list order joined by "|"; e.g. XAU, AUTD, AGTD gives "XAU|AUTD|AGTD", and an empty
     * list gives "".
     */
    static String localCodes() {
        StringBuilder codes = new StringBuilder();
        for (SelfStockInfo info : MiddlewareProxy.getSelfStockInfoList()) {
            codes.append(codes.length() > 0 ? "|" : "").append(info.getCode());
        }
        return codes.toString();
    }

    private void awaitList(final String codes) {
        // Both waits must pass, so a local change alone is not enough; the cloud must hold the
        // same order too.
        QuoteTestSupport.await("local list " + codes, () -> codes.equals(localCodes()));
        QuoteTestSupport.await("cloud list " + codes, () -> codes.equals(app.cloud.selfCodes(QuoteTestSupport.USER_ID)));
    }

    @Test
    public void editorRemovesAndMovesToTopAndUploadsOnLeaving() throws Exception {
        QuoteTestSupport.storeSelfStocks("XAU,伦敦金#AUTD,黄金T+D#AGTD,白银T+D#");
        app.start();
        QuoteTestSupport.await("stored list", () -> "XAU|AUTD|AGTD".equals(localCodes()));

        app.open(new ActionRequest(1, 2228));
        QuoteTestSupport.await("editor", () -> app.shown(SelfcodeSetting.class) != null);
        final DragSortListView list = (DragSortListView) app.shown(SelfcodeSetting.class).findViewById(R.id.dragsortlist);
        QuoteTestSupport.await("editor rows", () -> list.getChildCount() == 3);
        // Removing row 1 (AUTD) leaves XAU, AGTD; row 1 is then AGTD, and moving it to the top
        // gives AGTD|XAU.
        list.getChildAt(1).findViewById(R.id.view_touchinterceptor_removeflag).performClick();
        QuoteTestSupport.idle();
        QuoteTestSupport.await("removed", () -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.view_selfcode_totop).performClick();
        QuoteTestSupport.idle();

        // The lists are checked only after the back action leaves the editor.
        app.open(new ActionBack(1));
        awaitList("AGTD|XAU");
    }

    @Test
    public void listLongPressMovesToBottomAndDeletes() throws Exception {
        QuoteTestSupport.storeSelfStocks("AUTD,黄金T+D#AGTD,白银T+D#");
        app.start();
        app.open(new StockActionRequest(1, 2309, 2201));
        QuoteTestSupport.await("self list", () -> app.shown(HangQingSelfcodeTableLandscape.class) != null);
        HangQingSelfcodeTableLandscape table = app.shown(HangQingSelfcodeTableLandscape.class);

        // Moving AUTD to the bottom gives AGTD|AUTD; AGTD, now first, is then deleted, leaving
        // AUTD.
        pressAndChoose(table, "AUTD", R.id.selfcode_edit_tobottom);
        awaitList("AGTD|AUTD");
        pressAndChoose(table, "AGTD", R.id.selfcode_edit_delete);
        awaitList("AUTD");
    }

    @Test
    public void aSelfStockMissingFromTheCodeDatabaseIsLookedUpByTheStockSearch() throws Exception {
        // A code the shipped code database lacks (as the cloud list can hold), name not known.
        QuoteTestSupport.storeSelfStocks("AUTD,黄金T+D#AUTN1,--#");
        app.start();
        app.open(new StockActionRequest(1, 2309, 2201));
        QuoteTestSupport.await("self list", () -> app.shown(HangQingSelfcodeTableLandscape.class) != null);
        final HangQingSelfcodeTableLandscape table = app.shown(HangQingSelfcodeTableLandscape.class);
        QuoteTestSupport.await("self rows", () -> table.getModel() != null && table.getModel().getRowCount() > 0);
        ListView rows = table.getListView();
        // populateItems lays out the rows, so getChildAt(0) exists for the item click.
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        QuoteTestSupport.idle();

        Activity hexin = app.activity();
        Configuration turned = new Configuration(hexin.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotating Hexin makes it ask to start LandscapeActivity. Robolectric does not start it on
        // its own, so the test takes that intent and builds the activity from it under landscape
        // qualifiers.
        hexin.onConfigurationChanged(turned);
        Intent landIntent = shadowOf(hexin).getNextStartedActivity();
        RuntimeEnvironment.setQualifiers("+land");
        View root = Robolectric.buildActivity(LandscapeActivity.class, landIntent).setup().get().getWindow().getDecorView();
        QuoteTestSupport.idle();
        // The stock info header opens the stock list; its row 1 is expected to be AUTN1, second in
        // the stored list, and tapping its name triggers the lookup.
        root.findViewById(R.id.ll_stockinfo_container).performClick();
        ListView stocks = (ListView) root.findViewById(R.id.lv_stocklist);
        shadowOf(stocks).populateItems();
        stocks.getChildAt(1).findViewById(R.id.ll_stockname_container).performClick();
        QuoteTestSupport.await("found by the stock search", () -> "黄金T+N1".equals(MiddlewareProxy.getStockName("AUTN1")));
        // The search result also supplies the market for AUTN1.
        assertEquals("81", MiddlewareProxy.getStockMarket("AUTN1"));
    }

    @Test
    public void aStocksPinyinComesFromTheCodeDatabase() throws Exception {
        app.start();
        // The pinyin is read from the code database right after start, with no search involved.
        assertEquals("HJTD", MiddlewareProxy.getStockPinYin("AUTD"));
    }

    @Test
    public void aStockSearchWithoutTheAskedCodeSavesNoOtherStockUnderIt() throws Exception {
        app.start();
        // The search answers AUTD and AUTN1 for AUT, which neither the code database nor the search knows.
        EQBasicStockInfo asked = new EQBasicStockInfo(null, "AUT");
        final EQBasicStockInfo[] answer = new EQBasicStockInfo[1];
        StockInfoFetcher fetcher = new StockInfoFetcher();
        fetcher.setCallback(stock -> answer[0] = stock);
        fetcher.fetchStockInfo(asked);
        QuoteTestSupport.await("search answered", () -> answer[0] != null);
        Thread.sleep(200); // the merge follows the answer on the pool thread
        // Neither the asked object nor the middleware's names get a name for AUT, even though the
        // search answered with other codes.
        assertEquals(null, asked.stockName);
        assertEquals(null, MiddlewareProxy.getStockName("AUT"));
    }

    private void pressAndChoose(final HangQingSelfcodeTableLandscape table, final String first, int choice) {
        final ListView list = table.getListView();
        QuoteTestSupport.await(first + " first", () -> table.getModel() != null && table.getModel().getRowCount() > 0
                && first.equals(table.getModel().getValue(0, 4)) && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        // The long-click listener is called directly; the choice is then clicked in the latest
        // popup window it opened.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        QuoteTestSupport.idle();
    }
}
