/*
 * Passes each destroyed activity to the LeakWatcher singleton through watch; the other six
 * lifecycle callbacks are left empty.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evtanix.performancemonitor.leakmonitor.LeakWatcher;

/** Hands every destroyed activity to the monitor's LeakWatcher. */
public class ActivityLeakWatchCallbacks implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs once per destruction for every activity of the application these callbacks are
        // registered with, including activities destroyed to be recreated on a configuration
        // change.
        LeakWatcher.getInstance().watch(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
