/*
 * Launches the app with a stored user and opens a first-page stock in landscape. It then picks
 * another stock from the landscape list with the HTTP server stopped, so the page that opens can
 * only draw on the stock code database copied at start. clickRow and views walk the view tree to
 * find and click rows by their text. The test switches the resource qualifiers to land for the
 * landscape activity and back to port at the end.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.component.curve.view.landscape.LandScapeCurvePageContainer;
import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.LandscapeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.HttpStandIn;

/**
 * The stock code database from the app's start (its search fallback for codes the database lacks:
 * SelfStockSyncTest#aSelfStockMissingFromTheCodeDatabaseIsLookedUpByTheStockSearch).
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearchAndTabsTest {

    private AppLauncher launcher;

    @Before
    public void start() throws Exception {
        // Stores a user before the launcher is built, so the launched app starts with it.
        QuoteTestSupport.storeUser();
        launcher = new AppLauncher();
    }

    @After
    public void stop() {
        launcher.stop();
    }

    /**
     * hexin.db is copied from the assets at start. The first page's quote grid opens its stocks by
     * code and name alone; a stock picked on the landscape page gets its market from the database,
     * with no search service to ask.
     */
    @Test
    public void aPickedStockGetsItsMarketFromTheCopiedCodeDatabase() throws Exception {
        Hexin hexin = launcher.launch(null);
        assertTrue("hexin.db copied from the assets",
                new File(HexinApplication.getInstance().getFilesDir().getParentFile(), "databases/hexin.db").isFile());
        // Opens the stock from the first page's quote grid by its name.
        clickRow(hexin.getWindow().getDecorView(), R.id.tv_typeName, "黄金T+D");
        AppLauncher.idle(300);
        // The landscape configuration makes Hexin start LandscapeActivity, and that intent is used
        // to build the landscape activity under Robolectric.
        Configuration turned = new Configuration(hexin.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        hexin.onConfigurationChanged(turned);
        Intent landIntent = shadowOf(hexin).getNextStartedActivity();
        RuntimeEnvironment.setQualifiers("+land");
        LandscapeActivity land = Robolectric.buildActivity(LandscapeActivity.class, landIntent).setup().get();
        AppLauncher.idle(300);
        LandScapeCurvePageContainer page = null;
        // Keeps the last LandScapeCurvePageContainer in tree order.
        for (View v : views(land.getWindow().getDecorView(), new ArrayList<View>())) {
            page = v instanceof LandScapeCurvePageContainer ? (LandScapeCurvePageContainer) v : page;
        }
        final LandScapeCurvePageContainer shown = page;
        // The page opened for the first stock shows frame 2362.
        assertEquals(2362, shown.getCurFrameid());

        // Stopping the HTTP server leaves the code database as the only source of the picked
        // stock's market.
        HttpStandIn.stop();
        land.findViewById(R.id.ll_stockinfo_container).performClick();
        ListView list = land.findViewById(R.id.lv_stocklist);
        // clickRow searches only rows laid out as child views, so the list is scrolled to its end
        // first.
        list.setSelection(list.getCount() - 1);
        AppLauncher.idle(300);
        clickRow(list, R.id.tv_stockname, "美元指数");
        // Polls until the page switches to frame 2340 for the picked stock.
        QuoteTestSupport.await("USDIND's market 97 pages", () -> shown.getCurFrameid() == 2340);
        // Sets portrait resources back once the landscape check is done.
        RuntimeEnvironment.setQualifiers("+port");
    }

    /** Clicks the clickable row holding a text view with this id and text. */
    private static void clickRow(View root, int id, String text) {
        // The last matching view in tree order is used. The click goes to the nearest ancestor,
        // starting from that view itself, that has a click listener.
        View row = null;
        for (View v : views(root, new ArrayList<View>())) {
            if (v.getId() == id && text.equals(((TextView) v).getText().toString())) {
                row = v;
            }
        }
        assertNotNull(text, row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Depth-first, each parent before its children, appending into the given list and returning
     * that same list.
     */
    private static List<View> views(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }
}
