package com.evtanix.android.component.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
