// Stand-in for the plugin loader's intent (com.ryg.dynamicload, not served): names the plugin
// package and the plugin activity class to start.
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {
    private final String pluginPackage;
    private final String pluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        this.pluginPackage = pluginPackage;
        this.pluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return pluginPackage;
    }
}
