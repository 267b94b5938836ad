/*
 * Robolectric tests that check the chart settings pages write what other code reads back. The
 * power-saving page is inflated on its own and driven through its adapter and click handler, and
 * its shared preference is checked after each tap. The two indicator-list tests launch the whole
 * app through AppLauncher and open page 1724 through MiddlewareProxy. They edit the list shown
 * there, either removing a row or adding one back from AddTechPage, then leave with ActionBack and
 * compare TechManager's tech structs. Each launch is stopped in a finally block, so a failed
 * assertion does not leave the app running.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionBack;
import unnamed.ActionRequest;
import unnamed.TechManager;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingsTest {

    @Test
    public void powerSavingRowTogglesTheAutomaticFlagTheBatteryReceiverReads() {
        // A set-up bare Activity supplies a real context for inflation and for the shared
        // preferences the page writes.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The layout's root is the ElectricSetting list itself, inflated without a parent.
        ElectricSetting page = (ElectricSetting) LayoutInflater.from(activity).inflate(R.layout.page_electric_setting, null);
        // Row 0 is built by the page's own adapter and passed to onItemClick as the clicked view.
        View row = page.getAdapter().getView(0, null, page);
        page.onItemClick(page, row, 0, 0);
        // The default passed here is false, so only a stored true can satisfy the assertion.
        assertTrue(activity.getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE).getBoolean("isautomatic", false));
        page.onItemClick(page, row, 0, 0);
        // The second tap must store false; passing true as the default keeps a missing key from
        // passing the check.
        assertFalse(activity.getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE).getBoolean("isautomatic", true));
    }

    /**
     * Names of TechManager's tech structs in their stored order, taken before and after leaving
     * the page to see what was saved.
     */
    private static List<String> shownTechs() {
        List<String> names = new ArrayList<String>();
        for (TechManager.TechStruct tech : TechManager.getInstance().getTechStructs()) {
            names.add(tech.getName());
        }
        return names;
    }

    @Test
    public void indicatorListShowsTheIndicatorsAndLeavingItSavesARemoval() throws Exception {
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            // Page 1724 holds the indicator list with the id touchInterceptor; 300 ms of idling
            // lets the page build.
            MiddlewareProxy.executorAction(new ActionRequest(1, 1724, false));
            AppLauncher.idle(300);
            ListView list = (ListView) hexin.findViewById(R.id.touchInterceptor);
            List<String> before = shownTechs();
            // The list shows exactly one row fewer than TechManager holds structs.
            assertEquals(before.size() - 1, list.getAdapter().getCount());
            // populateItems lays the rows out so getChildAt returns them; the header views come
            // first, so the first indicator row sits at index getHeaderViewsCount().
            shadowOf(list).populateItems();
            View first = list.getChildAt(list.getHeaderViewsCount());
            assertEquals("成交量", ((TextView) first.findViewById(R.id.view_touchinterceptor_techname)).getText().toString());
            // The tap only marks the row; the removal reaches TechManager when the page is left
            // through ActionBack below.
            first.findViewById(R.id.view_touchinterceptor_removeflag).performClick();

            MiddlewareProxy.executorAction(new ActionBack(1));
            AppLauncher.idle(300);
            // The row labelled 成交量 stands for the struct named "VOL", so the expected order is the
            // old one with just "VOL" taken out.
            before.remove("VOL");
            assertEquals(before, shownTechs());
        } finally {
            launcher.stop();
        }
    }

    @Test
    public void addIndicatorPageListsARemovedIndicatorAndPutsItBackInTheList() throws Exception {
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            MiddlewareProxy.executorAction(new ActionRequest(1, 1724, false));
            AppLauncher.idle(300);
            ListView list = (ListView) hexin.findViewById(R.id.touchInterceptor);
            // The last row's name is read from its TechItem before the remove flag is tapped on a
            // row built fresh by getView.
            int lastRow = list.getAdapter().getCount() - 1;
            String name = ((MyTechSetting.TechItem) list.getAdapter().getItem(lastRow)).getTechName();
            list.getAdapter().getView(lastRow, null, list).findViewById(R.id.view_touchinterceptor_removeflag).performClick();
            // add_param_layout opens the add page, which lists the removed indicator.
            hexin.findViewById(R.id.add_param_layout).performClick();
            AppLauncher.idle(300);

            ListView hidden = AppLauncher.findShown(hexin.getWindow().getDecorView(), AddTechPage.class);
            shadowOf(hidden).populateItems();
            int row = 0;
            // Rows are scanned from the top until one shows the removed name.
            while (!name.equals(((TextView) hidden.getChildAt(row).findViewById(R.id.add_tech_name)).getText().toString())) {
                row++;
            }
            shadowOf(hidden).performItemClick(row);
            MiddlewareProxy.executorAction(new ActionBack(1));
            AppLauncher.idle(300);
            // After ActionBack the re-added indicator is back at the last row of the list.
            assertEquals(name, ((MyTechSetting.TechItem) list.getAdapter().getItem(lastRow)).getTechName());
            // TechManager's last struct, looked up in its tech map, must carry the same name, so
            // the addition was saved at the end of the stored order.
            assertEquals(name, TechManager.getInstance().getTechMap().get(TechManager.getInstance().getTechStructs().getLast().getName()).getName());
        } finally {
            launcher.stop();
        }
    }
}
