/*
 * Base for one server connection: subclasses open, close and send, and report back through
 * setStatus and raiseEvent. Both forward to the status listener, and setStatus also updates the
 * status field. Status and event codes share numbers (10 is both STATUS_TIMEOUT and
 * EVENT_READ_FAIL), so a listener tells them apart by which callback fires. The auth flag and the
 * random value are volatile, so a write on one thread is visible to reads on another.
 */
package unnamed;

/**
 * One connection to a server: 0 the quote/trade server, 1 the push (CBAS) server.
 */
public abstract class Session {

    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 4;
    public static final int STATUS_CLOSED = 7;
    public static final int STATUS_CONNECT_FAIL = 8;
    public static final int STATUS_TIMEOUT = 10;
    public static final int EVENT_SEND_FAIL = 9;
    public static final int EVENT_READ_FAIL = 10;
    public static final int EVENT_SENT = 11;

    public volatile int sessionStatus;
    protected final int sessionType;
    protected SessionDataListener dataListener;
    protected SessionStatusListener statusListener;
    private volatile boolean authed;
    private volatile int random;

    protected Session(int sessionType) {
        this.sessionType = sessionType;
    }

    public abstract void openSession();

    public abstract void closeSession();

    public abstract void send(byte[] data, boolean waitAck, int frameId, int packageId);

    public abstract String getConnectedIP();

    public void setSessionDataListener(SessionDataListener listener) {
        dataListener = listener;
    }

    public void setSessionStatusListener(SessionStatusListener listener) {
        statusListener = listener;
    }

    public void setAuthState(boolean authed) {
        this.authed = authed;
    }

    public boolean getAuthSate() {
        return authed;
    }

    /** Requests queued while authenticating go out now. */
    public void onAuthSuccess() {
        // Only signals EVENT_SENT to the listener; it leaves the auth flag alone, which
        // setAuthState sets separately.
        raiseEvent(EVENT_SENT);
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getSessionStatus() {
        return sessionStatus;
    }

    public void setRamdom(int random) {
        this.random = random;
    }

    public int getRamdom() {
        return random;
    }

    protected void setStatus(int status) {
        sessionStatus = status;
        // Reads the listener into a local once, so a concurrent setSessionStatusListener(null)
        // cannot clear it between the null check and the call.
        SessionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onSessionStatus(this, status);
        }
    }

    protected void raiseEvent(int event) {
        SessionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onSessionEvent(sessionType, event, this);
        }
    }
}
