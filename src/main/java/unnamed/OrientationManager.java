/*
 * Turns device rotation readings into orientation codes and passes them to the registered
 * callbacks. The single instance enables its sensor listener as soon as it is created. release
 * disables the listener, drops all callbacks and clears the instance, so the next getInstance
 * starts listening again.
 */
package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

public class OrientationManager {

    public interface OrientationCallback {
        void onOrientation(int orientation, int configOrientation);
    }

    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            int configOrientation = 0;
            Logger.debug("DeviceOrientationManager", "onOrientationChanged(), orientation=" + orientation);
            // Readings reported as unknown are dropped without notifying callbacks.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Degrees map as follows: 300–359 and 0–29 to 1, 30–119 to 8, and 120–209 to 9.
            // Readings of 210–299 keep 0 and are still sent, e.g. 250 notifies (250, 0).
            if (orientation >= 300 || orientation < 30) {
                configOrientation = 1;
            } else if (orientation >= 30 && orientation < 120) {
                configOrientation = 8;
            } else if (orientation >= 120 && orientation < 210) {
                configOrientation = 9;
            }
            OrientationManager.this.notifyOrientationChanged(orientation, configOrientation);
        }
    }

    private static OrientationManager instance = null;
    private OrientationListener orientationListener;
    private List<OrientationCallback> callbacks;

    /**
     * Synchronized on the same class lock both on the method and inside it, so an instance is
     * created at most once until release.
     */
    public static synchronized OrientationManager getInstance() {
        OrientationManager deviceOrientationManager;
        synchronized (OrientationManager.class) {
            if (instance == null) {
                instance = new OrientationManager();
            }
            deviceOrientationManager = instance;
        }
        return deviceOrientationManager;
    }

    private OrientationManager() {
        startListening();
    }

    private void startListening() {
        if (orientationListener == null) {
            orientationListener = new OrientationListener(HexinApplication.getInstance());
        }
        orientationListener.enable();
    }

    public void release() {
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        clearCallbacks();
        instance = null;
    }

    public void addCallback(OrientationCallback callback) {
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new ArrayList();
            }
            // Callbacks are deduplicated by equals, so adding the same one twice still notifies it
            // once.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(OrientationCallback callback) {
        if (callback != null && callbacks != null) {
            callbacks.remove(callback);
        }
    }

    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    private void notifyOrientationChanged(int orientation, int configOrientation) {
        // Callbacks run in registration order, on whichever thread delivers the sensor events.
        if (callbacks != null) {
            for (OrientationCallback callback : callbacks) {
                callback.onOrientation(orientation, configOrientation);
            }
        }
    }
}
