package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The curve data controller: keeps each curve page's requests and listeners under the page's
 * curve key, puts the requests in the shown frame's request buffer (page CURVE_PAGE, history on
 * HISTORY_PAGE) and sends the buffer, decodes the replies into CurveDataPacket on the main
 * thread, puts history in front of the data it has, and passes the page's events to its units.
 */
public class ConfigLoader implements DataRequester {
    public static final int CURVE_PAGE = 1700;
    public static final int HISTORY_PAGE = 1701;
    private static final int DEFAULT_FRAME = 2205;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** The units' indicators: K-line page indicator units after the volume. */
    private static final int KLINE_VOLUME = 7102;
    private static final int FENSHI_VOLUME = 7003;
    private static final int[] FENSHI_RIDS = {2224, 2354, 2362, 2340, 2365};
    private static final int[] KLINE_RIDS = {2226, 2355, 2363, 2341, 2367};

    private static ConfigLoader instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Curve> curves = new HashMap<String, Curve>();
    private int keyCount;

    /** One page's curve: its requests by unit instance id, their channels and last replies. */
    private static class Curve {
        CurveNotifyListener view;
        final Set<CurveEventListener> curveListeners = new LinkedHashSet<CurveEventListener>();
        final Set<CurveEventListener> eventListeners = new LinkedHashSet<CurveEventListener>();
        final Set<TechMapListener> techMapListeners = new LinkedHashSet<TechMapListener>();
        final Map<Integer, CurveRequest> requests = new LinkedHashMap<Integer, CurveRequest>();
        final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
    }

    /** The server side of one request: its instance id and what it last received. */
    private class Channel implements DataChannel {
        final CurveRequest request;
        final boolean history;
        final int frameId;
        int instanceId = -1;
        CurveDataPacket last;

        Channel(CurveRequest request, boolean history) {
            this.request = request;
            this.history = history;
            int page = MiddlewareProxy.getCurrentPageId();
            this.frameId = page > 0 ? page : DEFAULT_FRAME;
        }

        void send(String body) {
            try {
                instanceId = InstanceIdManager.acquireInstanceId(this);
            } catch (QueueFullException e) {
                Logger.error("ConfigLoader", "no instance id for curve request");
                return;
            }
            MiddlewareProxy.addRequestToBuffer(frameId, history ? HISTORY_PAGE : CURVE_PAGE, instanceId, body);
        }

        void cancel() {
            if (instanceId != -1) {
                MiddlewareProxy.removeRequestStruct(frameId, history ? HISTORY_PAGE : CURVE_PAGE, instanceId);
                InstanceIdManager.releaseInstanceId(this);
                instanceId = -1;
            }
        }

        @Override
        public void request() {
        }

        @Override
        public void receive(ServerMessage message) {
            if (!(message instanceof BinaryResponse) || ((BinaryResponse) message).getData() == null) {
                return;
            }
            final CurveDataPacket packet = CurveDataPacket.decode(new String(((BinaryResponse) message).getData(), UTF8));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(Channel.this, packet);
                }
            });
        }
    }

    public static synchronized ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    private synchronized Curve curve(String key) {
        Curve curve = curves.get(key);
        if (curve == null) {
            curve = new Curve();
            curves.put(key, curve);
        }
        return curve;
    }

    private synchronized Channel channelOf(CurveRequest request) {
        for (Curve curve : curves.values()) {
            Channel channel = curve.channels.get(request.getInstanceId());
            if (channel != null && channel.request == request) {
                return channel;
            }
        }
        return null;
    }

    void deliver(Channel channel, CurveDataPacket packet) {
        CurveEventListener listener = channel.request.getListener();
        if (channel.history) {
            Channel main = channelOf(channel.request);
            channel.cancel();
            if (main == null || main.last == null) {
                return;
            }
            packet = packet.mergeHistory(main.last);
        }
        Channel main = channel.history ? channelOf(channel.request) : channel;
        if (main != null) {
            main.last = packet;
        }
        if (listener != null) {
            listener.receiveData(packet);
        }
    }

    @Override
    public void setCurrentListener(CurveNotifyListener listener) {
        String key;
        synchronized (this) {
            key = "curve" + (++keyCount);
        }
        // The page's earlier keys go with their requests: its units move to the new key.
        for (String old : new ArrayList<String>(curves.keySet())) {
            if (curves.get(old).view == listener) {
                removeCurve(old);
            }
        }
        curve(key).view = listener;
        listener.notifyCurveCtrlInitComplete(key, this, true);
    }

    @Override
    public void bindListener(String key, CurveNotifyListener listener) {
        curve(key).view = listener;
    }

    @Override
    public void addCurveListener(String key, CurveEventListener listener) {
        curve(key).curveListeners.add(listener);
    }

    @Override
    public void addEventListener(String key, CurveEventListener listener) {
        curve(key).eventListeners.add(listener);
    }

    @Override
    public void addTechMapListener(String key, TechMapListener listener) {
        curve(key).techMapListeners.add(listener);
    }

    @Override
    public void addRequest(String key, CurveRequest request) {
        curve(key).requests.put(request.getInstanceId(), request);
    }

    /** Keeps a unit's new request in place of its old one; it goes with the key's next sending. */
    public void updateRequest(String key, CurveRequest request) {
        addRequest(key, request);
    }

    /** Puts a unit's new request in place of its old one and sends it now. */
    public void replaceRequest(String key, CurveRequest request) {
        Curve curve = curve(key);
        Channel old = curve.channels.remove(request.getInstanceId());
        if (old != null) {
            old.cancel();
        }
        curve.requests.put(request.getInstanceId(), request);
        send(curve, request);
        MiddlewareProxy.requestFlush(true);
    }

    private void send(Curve curve, CurveRequest request) {
        Channel channel = new Channel(request, false);
        curve.channels.put(request.getInstanceId(), channel);
        channel.send(request.toBody());
    }

    @Override
    public void request(String key) {
        Curve curve = curve(key);
        for (CurveRequest request : new ArrayList<CurveRequest>(curve.requests.values())) {
            Channel old = curve.channels.remove(request.getInstanceId());
            if (old != null) {
                old.cancel();
            }
            send(curve, request);
        }
        MiddlewareProxy.requestFlush(true);
    }

    @Override
    public void cancelRequest(String key) {
        Curve curve = curve(key);
        for (Channel channel : curve.channels.values()) {
            channel.cancel();
        }
        curve.channels.clear();
    }

    /** Cancels the key's requests and forgets the key with its page, units and listeners. */
    public void removeCurve(String key) {
        cancelRequest(key);
        synchronized (this) {
            curves.remove(key);
        }
    }

    /**
     * Asks for count K-lines before the earliest one shown (its time earliest) for the K-line
     * request of the key; the reply goes in front of the data the unit has.
     */
    public void requestHistory(String key, long earliest, int count) {
        Curve curve = curve(key);
        for (CurveRequest request : curve.requests.values()) {
            Channel main = curve.channels.get(request.getInstanceId());
            if (request.getListener() instanceof KlineUnit && main != null && main.last != null) {
                new Channel(request, true).send(request.toBody() + "\r\nendtime=" + earliest + "\r\ncount=" + count);
            }
        }
        MiddlewareProxy.requestFlush(true);
    }

    /** Passes an event to the units and page of the key. */
    public void sendEvent(String key, int code, ActionEvent event) {
        for (CurveEventListener listener : new ArrayList<CurveEventListener>(curve(key).eventListeners)) {
            listener.onEventAction(code, event);
        }
    }

    /** The K-line rights toggle (event 16): to rights mode code (10 adjusted, 0 plain). */
    public void sendGraphEvent(String key, int code, GraphModel model) {
        changeCfq(key, code, model);
    }

    /** Re-asks the K-lines in a rights mode (0 plain, 10 forward adjusted, 1 backward adjusted). */
    public void changeCfq(String key, int status, GraphModel model) {
        RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
        if (runtime != null) {
            runtime.getCfqConfig().setCfqState(status);
        }
        Curve curve = curve(key);
        for (CurveRequest request : curve.requests.values()) {
            if (request.getListener() instanceof KlineUnit) {
                request.getParams().put("fuquan", String.valueOf(status));
                replaceRequest(key, request);
            }
        }
        if (curve.view != null) {
            curve.view.notifyCFQChanage();
        }
    }

    /** Sets the K-line period of the key's requests, tells the units (event 2) and asks anew. */
    public void changePeriod(String key, int period) {
        RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
        if (runtime != null) {
            runtime.getPeriodConfig().setPeriod(period);
        }
        ActionEvent event = new ActionEvent(2);
        event.put("period", period);
        sendEvent(key, 2, event);
        Curve curve = curve(key);
        for (CurveRequest request : curve.requests.values()) {
            if (request.getParams().containsKey("period") || request.getListener() instanceof KlineUnit) {
                request.getParams().put("period", String.valueOf(period));
            }
        }
        request(key);
    }

    @Override
    public HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> getTechMap() {
        HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> map = new HashMap<Integer, HashMap<Integer, ArrayList<Integer>>>();
        ArrayList<Integer> klineTechs = new ArrayList<Integer>();
        klineTechs.add(KLINE_VOLUME);
        for (TechManager.TechStruct struct : TechManager.getInstance().getTechStructs()) {
            TechManager.TechStructChild child = TechManager.getInstance().getTechMap().get(struct.getName());
            if (child != null && child.getId() != 6010 && child.getId() != 6011) {
                klineTechs.add(child.getId());
            }
        }
        ArrayList<Integer> fenshiTechs = new ArrayList<Integer>();
        fenshiTechs.add(FENSHI_VOLUME);
        fenshiTechs.add(6012);
        for (int rid : KLINE_RIDS) {
            HashMap<Integer, ArrayList<Integer>> byMode = new HashMap<Integer, ArrayList<Integer>>();
            byMode.put(1, klineTechs);
            map.put(rid, byMode);
        }
        for (int rid : FENSHI_RIDS) {
            HashMap<Integer, ArrayList<Integer>> byMode = new HashMap<Integer, ArrayList<Integer>>();
            byMode.put(1, fenshiTechs);
            map.put(rid, byMode);
        }
        return map;
    }

    /** The user's quote permission level (1 full). */
    public int getAuthenticPower() {
        RuntimeDataManager runtime = MiddlewareProxy.getmRuntimeDataManager();
        return runtime == null ? 0 : runtime.getPermissionLevel();
    }

    /** Opens the chart of a stock: its K-line page, else its intraday page. */
    public void openStock(String code, boolean kline) {
        EQBasicStockInfo info = new EQBasicStockInfo(null, code);
        StockActionRequest request = new StockActionRequest(1, kline ? 2355 : 2354, (byte) 1, null);
        request.setParam(new ActionParam(1, info));
        MiddlewareProxy.executorAction(request);
    }

    /** Opens the stock selection page of a selection indicator. */
    public void openXuangu(int techId) {
        ActionRequest request = new ActionRequest(1, 2400);
        request.setParam(new ActionParam(0, Integer.valueOf(techId)));
        MiddlewareProxy.executorAction(request);
    }

    /** Opens the stock selection page of an indicator at a K-line period. */
    public void openXuangu(int techId, int period) {
        ActionRequest request = new ActionRequest(1, 2804);
        request.setParam(new ActionParam(0, techId + "," + period));
        MiddlewareProxy.executorAction(request);
    }

    /** Opens the parameter page of an indicator. */
    public void showTechIntroduction(int techId, EQBasicStockInfo info) {
        ActionRequest request = new ActionRequest(1, 1724);
        request.setParam(new ActionParam(0, Integer.valueOf(techId)));
        MiddlewareProxy.executorAction(request);
    }
}
