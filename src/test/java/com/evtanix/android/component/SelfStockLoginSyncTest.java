package com.evtanix.android.component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evtanix.plat.android.AppLauncher;

import standin.MetalCloudDesk;

/** Its own class: the launcher's Hexin stays up, and with it the app's self-stock state. */
@RunWith(RobolectricTestRunner.class)
public class SelfStockLoginSyncTest {

    @Test
    public void loginTakesTheNewerCloudList() throws Exception {
        // Started from the launcher, so that the app's session listeners run on login.
        AppLauncher launcher = new AppLauncher();
        try {
            MetalCloudDesk cloud = new MetalCloudDesk();
            cloud.register(launcher.quotes);
            cloud.putSelfCodes(QuoteTestSupport.USER_ID, "XAU|AG", "9.0");
            QuoteTestSupport.storeUser();
            launcher.launch(null);
            QuoteTestSupport.await("cloud list adopted", () -> "XAU|AG".equals(SelfStockSyncTest.localCodes()));
        } finally {
            launcher.stop();
        }
    }
}
