package com.evtanix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The first page's ad request: the ad list comes from the ads host and its popup ad shows on the first page. */
@RunWith(RobolectricTestRunner.class)
public class HxAdManagerTest {

    @Test
    public void thePopupAdShowsOnTheFirstPageAndATapOpensItsPage() throws Exception {
        AppLauncher launcher = new AppLauncher();
        try {
            Hexin hexin = launcher.launch(null);
            AppLauncher.waitFor(() -> popup() != null);
            popup().findViewById(R.id.adImageView).performClick();
            AppLauncher.idle(300);
            assertEquals(2804, hexin.getUiManager().getCurrentTabItem().getId());
        } finally {
            HxAdManager.getInstance(RuntimeEnvironment.getApplication()).onAppExit();
            launcher.stop();
        }
    }

    @Test
    public void anOperationsBlockWithoutAdsGivesNoBanners() {
        assertTrue(HxAdManager.parseYunyingAdListData("{\"adlist\":{\"yunying\":{}}}", 0).isEmpty());
    }

    /** The shown dialog with the ad's image; another dialog may show over it. */
    private static Dialog popup() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.adImageView) != null) {
                return shown;
            }
        }
        return null;
    }
}
