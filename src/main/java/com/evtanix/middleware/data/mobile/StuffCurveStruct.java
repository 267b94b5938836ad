package com.evtanix.middleware.data.mobile;

import unnamed.DataStruct;

/**
 * A chart reply kept by the quote cache.
 */
public class StuffCurveStruct extends DataStruct {

    public String toEasyReadString() {
        return "StuffCurveStruct [frameId=" + frameId + ", instanceId=" + instanceId + "]";
    }
}
