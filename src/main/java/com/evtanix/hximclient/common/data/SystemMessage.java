package com.evtanix.hximclient.common.data;

/**
 * A message of the "$hexin_sys" topic: an event about the client "from".
 */
public class SystemMessage {

    private final String event;
    private final String from;
    private final long ts;
    private final String message;

    public SystemMessage(String event, String from, long ts, String message) {
        this.event = event;
        this.from = from;
        this.ts = ts;
        this.message = message;
    }

    /**
     * The broker took the connection away (another login of the same user).
     */
    public boolean isOffLine() {
        return "offline".equals(event);
    }
}
