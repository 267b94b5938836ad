// Stand-in for the plugin loader's host activity (com.ryg.dynamicload, not served): the activity
// a plugin's screens would run in, which names the plugin package for resource lookups.
package com.ryg.dynamicload.proxy;

import android.app.Activity;

public class DLActivityProxy extends Activity {
    private String pluginPackageName;

    public String getPluginPackageName() {
        return pluginPackageName;
    }
}
