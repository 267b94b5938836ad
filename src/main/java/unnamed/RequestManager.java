/*
 * Keeps one RequestItem per page id and broadcasts every response that any item receives to all
 * registered ReceiveListeners. request(pageId) creates or reuses the item, which binds itself to
 * the id in InstanceIdManager and sends the request through MiddlewareProxy. A response that
 * reaches the item's receive method goes on to dispatchResponse. The class also holds the current
 * user id and session token, which clear drops together with the items.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.HashMap;

public class RequestManager {

    /**
     * Listeners are unique by identity and are notified in the order they were added.
     */
    private ArrayList<ReceiveListener> listeners = new ArrayList<ReceiveListener>();

    /**
     * Items keyed by page id; only clear removes them.
     */
    private HashMap<Integer, RequestItem> pendingRequests = new HashMap<Integer, RequestItem>();

    private String userId;
    private String sessionToken;

    private static RequestManager instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Repeated requests for one page id reuse the same item, so the binding and the request are
     * simply sent again.
     */
    public void request(int pageId){
        RequestItem ri = pendingRequests.get(pageId);
        if (ri == null) {
            ri = new RequestItem(pageId);
            pendingRequests.put(pageId, ri);
        }
        ri.request();
    }

    /**
     * Identity check, so an equal but distinct listener is still added.
     */
    public void addListener(ReceiveListener l) {
        boolean contains = false;
        for (ReceiveListener rl : listeners) {
            if (rl == l) {
                contains = true;
            }
        }
        if (!contains) {
            listeners.add(l);
        }
    }

    /**
     * Every listener gets every response, whichever page it came from.
     */
    public void dispatchResponse(ServerMessage response) {
        for (ReceiveListener rl : listeners) {
            rl.notifyReceiveSucc(response);
        }
    }

    /**
     * Breaks right after removing, so the loop never continues over the changed list, which would
     * throw ConcurrentModificationException.
     */
    public void removeListener(ReceiveListener l) {
        for (ReceiveListener rl: listeners) {
            if (rl == l) {
                listeners.remove(l);
                break;
            }
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Registered listeners are kept.
     */
    public void clear() {
        sessionToken = null;
        userId = null;
        pendingRequests.clear();
    }

    public interface ReceiveListener {
        void notifyReceiveSucc(ServerMessage response);
    }

    class RequestItem implements DataChannel { // use DataChannel to handle response

        private int requestId;

        public RequestItem(int requestId) {
            this.requestId = requestId;
        }

        @Override
        public void receive(ServerMessage response) {
            dispatchResponse(response);
        }

        @Override
        public void request() {
            // Binding happens before sending; a binding failure is only printed, and the request
            // still goes out.
            registerRequest(requestId);
            MiddlewareProxy.request(requestId, 65280, requestId,
                    983040, "");
        }

        private void registerRequest(int pageId) {
            try {
                InstanceIdManager.bindInstanceId(this, pageId);
            } catch (com.evtanix.exception.Exception e) {
                e.printStackTrace();
            }
        }
    }
}
