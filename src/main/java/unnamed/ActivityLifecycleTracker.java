/*
 * Counts started activities: each start clears background mode and a stop that brings the count to
 * zero sets it.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evtanix.plat.android.HexinApplication;

/** Keeps HexinApplication's background mode: true while none of the app's activities is started. */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private int startedCount;

    @Override
    public void onActivityStarted(Activity activity) {
        // Android starts the next activity before stopping the previous one, so switching screens
        // goes 1, 2, 1 and never reports background.
        startedCount++;
        HexinApplication.getInstance().setBackgroundMode(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Clamped so a stop with no counted start cannot drive the count below zero.
        if (startedCount <= 0) {
            startedCount = 0;
            HexinApplication.getInstance().setBackgroundMode(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
