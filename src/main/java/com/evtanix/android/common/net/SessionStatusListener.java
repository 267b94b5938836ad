package com.evtanix.android.common.net;

/** Session states: 1 connecting, 4 connected, 7 closed, 8 failed, 10 timed out, 12 unknown host. */
public interface SessionStatusListener {
    void sessionStatusChanged(Session session, int status);
}
