package com.evtanix.android.webviewjsinterface;

import java.util.HashMap;

/**
 * Registry of the JavaScript interface names a page may call, each paired with the class that
 * answers it. A name whose class is not in the program gives no interface.
 */
public class JavaScriptInterfaceFactory {

    public static final HashMap<String, String> mJavaScriptInterfaces = new HashMap<String, String>();

    public static BaseJavaScriptInterface createInterface(String name) {
        String className = mJavaScriptInterfaces.get(name);
        if (className == null) {
            return null;
        }
        try {
            return (BaseJavaScriptInterface) Class.forName(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
