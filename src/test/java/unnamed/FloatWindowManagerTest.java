package unnamed;

import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The float quote window at app start, once the overlay permission is granted. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowManagerTest {

    @After
    public void tearDown() {
        FloatWindowManager2.hideSmallWindow(RuntimeEnvironment.getApplication());
    }

    @Test
    public void smallWindowShowsWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowManager.onAppStart();
        ShadowLooper.idleMainLooper();
        assertNotNull(FloatWindowManager2.getSmallView());
    }
}
