package com.evtanix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.HttpStandIn;

/** The first page's ad request: the ad list comes from the ads host and reaches the page's listener. */
@RunWith(RobolectricTestRunner.class)
public class HxAdManagerTest {

    @Before
    public void setUp() throws Exception {
        HttpStandIn.start();
    }

    @After
    public void tearDown() {
        HttpStandIn.stop();
    }

    @Test
    public void adsReachTheFirstPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
        HxAdManager manager = HxAdManager.getInstance(app);
        manager.addOnAdsListReceiverListener(new HxAdManager.OnAdsListReceiverListener() {
            @Override
            public void onAdsListReceive(String adsJson) {
                received.add(adsJson);
            }
        });
        manager.requestAds();
        String ads = received.poll(10, TimeUnit.SECONDS);
        assertEquals("old ads are cleared first", "", ads);
        ads = received.poll(10, TimeUnit.SECONDS);
        assertNotNull(ads);
        JSONObject list = new JSONObject(ads).getJSONObject(HxAdManager.ADLIST);
        assertTrue(list.has(HxAdManager.AD_POSITION_KAIPING));
        assertTrue(list.has(HxAdManager.AD_POSITION_YUNYING));
    }

    @Test
    public void thePopupAdShowsOnTheFirstPageAndATapOpensItsPage() throws Exception {
        HttpStandIn.stop();
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            Dialog popup = null;
            for (int i = 0; i < 150 && popup == null; i++) {
                AppLauncher.idle(200);
                for (Dialog shown : ShadowDialog.getShownDialogs()) {
                    popup = shown.isShowing() && shown.findViewById(R.id.adImageView) != null ? shown : popup;
                }
            }
            assertNotNull("the first page shows the popup ad", popup);
            popup.findViewById(R.id.adImageView).performClick();
            AppLauncher.idle(300);
            assertEquals(2804, hexin.getUiManager().getCurrentTabItem().getId());
        } finally {
            HxAdManager.getInstance(RuntimeEnvironment.getApplication()).onAppExit();
            launcher.stop();
        }
    }
}
