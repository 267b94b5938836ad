package com.evtanix.android.component;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.evtanix.android.moneyshot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartSettingsTest {

    @Test
    public void powerSavingRowTogglesTheAutomaticFlagTheBatteryReceiverReads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElectricSetting page = (ElectricSetting) LayoutInflater.from(activity).inflate(R.layout.page_electric_setting, null);
        View row = page.getAdapter().getView(0, null, page);
        page.onItemClick(page, row, 0, 0);
        assertTrue(activity.getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE).getBoolean("isautomatic", false));
        page.onItemClick(page, row, 0, 0);
        assertFalse(activity.getSharedPreferences("electric_setting.dat", Context.MODE_PRIVATE).getBoolean("isautomatic", true));
    }
}
