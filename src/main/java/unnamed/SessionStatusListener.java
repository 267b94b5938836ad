package unnamed;

/**
 * Session statuses: 1 connecting, 4 connected, 7 closed, 8 connect failed, 10 connect timed out.
 * Events: 9 send failed, 10 read failed, 11 a packet was sent.
 */
public interface SessionStatusListener {
    void onSessionStatus(Session session, int status);

    void onSessionEvent(int sessionType, int event, Session session);
}
