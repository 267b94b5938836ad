/*
 * Manages the client's socket sessions, keyed by session type 0 and 1, and turns page and binary
 * requests into framed packets sent over them. Every send method funnels into sendFrame, which
 * wraps the call in a RequestParams and queues it per session type. Once that session is
 * authenticated, sendRequestPacket serializes the header and body, assigns a package id and runs
 * the DES key exchange when needed, and encryptIfNeeded encrypts marked frames before the session
 * sends them. The connection status lives in the low bits of stateBits: connect moves it from 1 to
 * 2, a connect report from session 0 moves it to 3, and closeSessions passes through 4 back to 1.
 * Session callbacks drive failover to the next server, an authentication timeout that backs off
 * from 6 to 12 seconds, and status fan-out to registered NetworkEventListeners. A per-frame buffer
 * of page requests lets each later request list every active page id of the current frame.
 */
package unnamed;

import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.plat.android.net.Socket;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class CommunicationManager implements SessionStatusListener, SessionDataListener
{
    // frame ids whose package ids are reported to the runtime data manager
    public static int[] realtimeIds = new int[] {2201,2205,2210,2215,2224,2338,2340,2351,2354,2360,2362,2364,2365,2410,2411,
            2412,2413,2414,2420,2421,2422,2423,2424};
    /**
     * Both arrays are searched with Arrays.binarySearch in sendRequestPacket, so each must stay in
     * ascending order; an id inserted out of order may not be found, and its package id would then
     * not be reported.
     */
    public static int[] realtimeIdsSecondary = new int[] {2216,2217,2225,2226,2339,2341,2352,2355,2361,2363,2366,2367};

    /**
     * Packs three values. Bits 0–3 hold the connection status read by getStatus; the log in
     * onNetworkConnected names 1 disconnect, 2 connecting, 3 connected and 4 disconnecting. Bits
     * 4–11 hold a retry counter capped at 255, and bits 12–15 hold the connect type that
     * setConnectType fills. Each setter masks only its own bits, so they can run in any order.
     */
    private int stateBits;

    /**
     * Created on the first addStatusListener call; until then dispatchStatusChange only records
     * the last status.
     */
    private List<NetworkEventListener> statusListeners;

    private ConnectCallback connectCallback;
    private ConnectionListener pushListener;
    private NetChecker netState;
    private PackageDeliverer dataCallback;
    private ServerInfo currentServerInfo;
    private Timer timer;
    /**
     * A send in sendRequestPacket starts the refresh timer only while this is 1; a timer tick and
     * clearRefreshRequests set it back to 0.
     */
    private int sendRetryFlag = 0;
    /**
     * Counts how often the refresh timer was started or fired; getRefreshInterval reads it to
     * choose 6 or 30 seconds, and stopRefresh with isNew resets it to 0.
     */
    private int refreshRound = 0;
    private TimerTask refreshTask;
    private TimerTask retryTask;

    private String sessionTag;
    /**
     * Dropped by clearRetryTask when the stop comes from a disconnect.
     */
    protected RequestParams pendingRequest;
    /**
     * Holds the value PacketWriter returned for the last buffered or refresh send; it is passed to
     * sendFrame as the flags, so a zero here makes shouldRecordRequest skip recording.
     */
    protected int dataLength;
    private ServerManager serverManager;
    private FrameStats requestRecorder;
    private RequestRecordManager responseDispatcher;
    private RsaCipher rsaCipher;
    private DesCipher desCipher;
    /**
     * The RSA-encrypted form of the latest generated DES key. Key exchange frames carry it as
     * their text part, and later frames flagged by isReUserGemerateDesKeyFrame reuse it, with its
     * length as the header text length.
     */
    private byte[] desKey;
    private String usedServerIp;
    /**
     * Open sessions keyed by session type: 0 for the hangqing session and 1 for the CBAS session.
     * createSession replaces an entry and removeSession drops one, and auth state is always read
     * from the session held here.
     */
    private Map<Integer, Session> sessions = new HashMap();  // session type -> session
    /**
     * Returned by nextPackageId when a zero default id is passed; sendFrame resets it to -1 when a
     * klineperiod request's text differs from lastKlineRequest.
     */
    private int klinePeriodId = -1;
    private String lastKlineRequest = "";
    /**
     * Scheduled by startAuthTimeout after session 0 connects. If it fires while session 0 is still
     * unauthenticated, it tears the connection down, reports status 10, lengthens the next timeout
     * and moves on to the next server. onHangqingAuthResult cancels it on success.
     */
    private Runnable authTimeoutTask = new Runnable() {

        @Override
        public void run() {
            if (!CommunicationManager.this.isSessionAuthed(0) && CommunicationManager.this.serverManager != null) {
                ServerInfo serverInfo = CommunicationManager.this.serverManager.getCurrentServer();
                if (serverInfo != null) {
                    Logger.info("CommunicationManager", "CommunicationManager_connectNextTask:mAuthTimeOut=" + CommunicationManager.this.authTimeoutMs + ",ip=" + serverInfo.getIp() + ",currentNetworkType=" + CommunicationManager.this.networkType);
                }
                CommunicationManager.this.disconnect(true);
                CommunicationManager.this.notifyStatusChange(0, 10);
                // Backs off by 2 seconds per timeout and stops at 12: starting from 6000, the
                // waits go 6000, 8000, 10000, 12000, 12000. Nothing in this class shortens it
                // again, so the longer wait carries over to later connections.
                if (CommunicationManager.this.authTimeoutMs < 12000) {
                    CommunicationManager.this.authTimeoutMs += 2000;
                } else {
                    CommunicationManager.this.authTimeoutMs = 12000;
                }
                // disconnect(true) above already closed session 0 and reset the status to 1, which
                // connect needs before it will proceed.
                CommunicationManager.this.connectNext();
            }
        }
    };
    private ScheduledFuture<?> authTimeoutFuture = null;
    private int authTimeoutMs = 6000;
    private long connectStartTime = 0;
    private long connectDoneTime = 0;
    private long cbasConnectStartTime = 0;
    private long cbasConnectDoneTime = 0;
    /**
     * Set true by status 14 and false by statuses 2, 12 and 13; onSessionStatusChanged uses it to
     * pick between the first-connect and later-connect behaviour codes.
     */
    private boolean isFirstConnect = true;
    /**
     * Counter for hangqing package ids. nextPackageId pre-increments it, so the first id is 1;
     * resetPackageId sets it back to 0 and clears IdMapping.
     */
    protected int packageId = 0;
    /**
     * A separate counter for session type 1 that wraps to 0 after Integer.MAX_VALUE, so its first
     * id is 1.
     */
    protected int cbasPackageId = 0;
    private int networkType = 0;
    private int lastNetworkType = 0;
    private int lastStatus = -1;
    /**
     * The frame that requestBuffer, refreshBuffer and refreshPackageIds belong to; -1 means no
     * frame, and clearBuffers restores that value.
     */
    private int frameId = -1;
    /**
     * Outgoing RequestParams for session type 0. addHangqingRequest caps the queue and
     * pollHangqingRequest drains it one request at a time; both lock on this Vector.
     */
    protected Vector<RequestParams> hangqingRequests = new Vector<>();
    protected Vector<RequestParams> refreshRequests = new Vector<>();
    protected Vector<RequestParams> cbasRequests = new Vector<>();
    /**
     * Page requests kept for the current frame; their instance ids are listed in every later frame
     * sent for it, so the server sees the full set of active pages.
     */
    private Vector<RequestItem> requestBuffer = new Vector<>();
    private Vector<RequestItem> refreshBuffer = new Vector<>();
    /**
     * Instance ids of refreshBuffer without repeats, appended after requestBuffer's ids in the
     * page id lists.
     */
    private Vector<Integer> refreshPackageIds = new Vector<>();

    public NetChecker getNetState() {
        return this.netState;
    }

    public interface ConnectCallback {
        void onConnect(int i);
    }

    /**
     * Starts in status 1 with no retry count and with the connect type bits cleared. init must run
     * before any connect method, because those methods dereference serverManager and netState.
     */
    public CommunicationManager() {
        setStatus(1);
        setConnectType(0);
    }

    /**
     * Stores the collaborators and the starting network type. The recorder and dispatcher are the
     * shared FrameStats and RequestRecordManager instances, so closeSessions, which clears those
     * instances, also empties what is held here.
     */
    public void init(ServerManager amanager, int aNetType, NetChecker netchecker) {
        this.serverManager = amanager;
        this.requestRecorder = FrameStats.getInstance();
        this.responseDispatcher = RequestRecordManager.getInstance();
        this.networkType = aNetType;
        this.netState = netchecker;
    }

    /**
     * Runs a network check first. On success it reports 12, refreshes the server list and connects
     * to the server at the current index, reporting 7 with that server's type when one exists.
     * connect returns quietly when the server is null.
     */
    public void startConnect() {
        requestNetCheck(new NetChecker.NetCheckCallback() {
            // Stays 0 unless onSuccess found a server, so onFail reports status 1 for session type
            // 0.
            int serverType = 0;

            @Override
            public void onFail() {
                CommunicationManager.this.notifyStatusChange(this.serverType, 1);
            }

            @Override
            public void onSuccess(int netType) {
                CommunicationManager.this.notifyStatusChange(0, 12);
                CommunicationManager.this.serverManager.refreshServers();
                ServerInfo defaultServer = CommunicationManager.this.serverManager.getServerByIndex();
                if (defaultServer != null) {
                    this.serverType = defaultServer.getServerType();
                    CommunicationManager.this.notifyStatusChange(this.serverType, 7);
                }
                CommunicationManager.this.connect(defaultServer);
            }
        });
    }

    public void recordServer(String ip, int port) {
        this.serverManager.setCbasServer(ip, port);
    }

    /**
     * Takes the server at the current index; connect has already moved that index past the
     * previous attempt. With no server left, it reports 3 when the net status is 0 and 9
     * otherwise. Otherwise it re-checks the network and then either connects or reports 1.
     */
    public void connectNext() {
        final ServerInfo serverInfo = this.serverManager.getServerByIndex();
        if (serverInfo == null) {
            switch (this.netState.getNetStatus()) {
                case 0:
                    notifyStatusChange(0, 3);
                    return;
                default:
                    notifyStatusChange(0, 9);
                    return;
            }
        } else {
            requestNetCheck(new NetChecker.NetCheckCallback() {

                @Override
                public void onSuccess(int netType) {
                    Logger.warn("sendlog", "Comm connectNext goNextSuccess" + (serverInfo == null ? null : serverInfo.toString()));
                    if (Logger.isFileLogEnabled()) {
                        Logger.writeToFile("changer_server", -1, -1, -1, "CommunicationManager_connectNext_goNextSuccess::serverInfo=" + (serverInfo != null ? serverInfo.toString() : null));
                    }
                    CommunicationManager.this.connect(serverInfo);
                }

                @Override
                public void onFail() {
                    Logger.warn("sendlog", "Comm connectNext goNextFail");
                    if (Logger.isFileLogEnabled()) {
                        Logger.writeToFile("changer_server", -1, -1, -1, "CommunicationManager_connectNext_goNextFail::serverInfo=" + (serverInfo == null ? null : serverInfo.toString()));
                    }
                    CommunicationManager.this.notifyStatusChange(0, 1);
                }
            });
        }
    }

    public String[] getServerIpList() {
        return this.serverManager.getDnsServerNames();
    }

    public int getNetworkType() {
        return this.networkType;
    }

    public void requestNetCheck(NetChecker.NetCheckCallback netCheckCallback) {
        if (this.netState != null) {
            this.netState.check(netCheckCallback);
        }
    }

    /**
     * Any existing session 0 is closed first, which also returns the status to 1. The synchronized
     * block lets a caller proceed only when it finds status 1, so a connect made while another is
     * in progress, connected or closing does nothing. The server index is advanced after opening,
     * so connectNext picks the following server next time.
     */
    public void connect(ServerInfo aServerInfo) {
        if (getHangqingSession() != null) {
            closeSessions();
        }
        Logger.verbose("CommunicationManager", "connect()");
        if (aServerInfo == null) {
            Logger.verbose("CommunicationManager", "connect()==serverInfo == null");
            return;
        }
        synchronized (this) {
            if (getStatus() == 1) {
                setStatus(2);
                // Counts attempts in bits 4–11 of stateBits; the count stops at 255, and nothing
                // in this class lowers it.
                incrementRetryCount();
            } else {
                return;
            }
        }
        this.currentServerInfo = aServerInfo;
        createSession(aServerInfo);
        this.serverManager.advanceIndex();
    }

    /**
     * Builds a Socket session for the server's type and closes and removes any earlier session of
     * that type. It registers this object for data and status callbacks before openSession, so the
     * first events reach it. For type 0 it records the IP for debug output; for type 1 it disables
     * the DNS cache when the network type changed at the last update.
     */
    private void createSession(ServerInfo aServerInfo) {
        boolean z = false;
        Logger.verbose("CommunicationManager", "createAndOpenSession()");
        int sessionType = aServerInfo.getServerType();
        Session session = new Socket(sessionType, aServerInfo);
        Session oldSession = getSession(sessionType);
        if (oldSession != null) {
            oldSession.closeSession();
            removeSession(sessionType);
        }
        this.sessions.put(sessionType, session);
        session.setSessionDataListener(this);
        session.setSessionStatusListener(this);
        if (sessionType == 0) {
            this.usedServerIp = aServerInfo.getIp();
        }
        if (this.lastNetworkType != this.networkType && sessionType == 1) {
            z = true;
        }
        boolean removeDns = z;
        if (removeDns) {
            this.serverManager.disableDnsCache();
        }
        session.openSession();
    }

    /**
     * Closes sessions without clearing the request queue and rewinds the server index so the list
     * is tried from its start. It then reports the given code and connects to the first server.
     */
    public void reConnectAllServer(int owner) {
        Logger.verbose("CommunicationManager", "reConnectAllServer==noticeType==>" + owner);
        if (Logger.isFileLogEnabled()) {
            Logger.writeToFile("changer_server", -1, -1, -1, "Communication_reConnectAllServer::noticeType=" + owner);
        }
        disconnect(false);
        if (this.serverManager != null) {
            this.serverManager.resetServerIndex();
        }
        notifyStatusChange(0, owner);
        Logger.debug("sendlog", "Comm reConnectAllServer " + owner);
        connectNext();
    }

    /**
     * Reconnects to one given server after a network check and falls back to connectNext when the
     * check fails. A null server does nothing, not even a disconnect.
     */
    public void reconnectServer(final ServerInfo serverInfo) {
        if (serverInfo != null) {
            disconnect(false);
            requestNetCheck(new NetChecker.NetCheckCallback() {

                @Override
                public void onSuccess(int netType) {
                    CommunicationManager.this.connect(serverInfo);
                }

                @Override
                public void onFail() {
                    CommunicationManager.this.connectNext();
                }
            });
        }
    }

    /**
     * Switches the server manager to the given network type before connecting to its next server;
     * byMan is only logged.
     */
    public void reConnectIndicatedServer(int owner, boolean isNeedToWaiting, boolean byMan) {
        if (isNeedToWaiting) {
            notifyStatusChange(0, 10);
        }
        disconnect(false);
        this.serverManager.switchNetType(owner);
        notifyStatusChange(0, 7);
        Logger.debug("sendlog", "Comm reConnectIndicatedServer " + owner + ",isByMan=" + byMan);
        connectNext();
    }

    /**
     * Drops all buffered page and refresh requests and the refresh ids, and frees frameId so the
     * next add starts a new frame.
     */
    public void clearBuffers() {
        this.requestBuffer.clear();
        this.refreshBuffer.clear();
        this.refreshPackageIds.clear();
        this.frameId = -1;
    }

    /**
     * Walks from the end, so a removal does not shift entries not yet visited. It drops every item
     * whose pageId equals the first argument and, unless the second argument is -1, whose
     * instanceId equals the second; a -1 second argument thus removes all items of that page.
     */
    public void removeBufferedRequest(int instanceId, int packageidx) {
        int i = this.requestBuffer.size() - 1;
        while (i >= 0) {
            try {
                if (this.requestBuffer.get(i).pageId == instanceId && (packageidx == -1 || this.requestBuffer.get(i).instanceId == packageidx)) {
                    this.requestBuffer.remove(i);
                }
                i--;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Acts only when framidx is the current frame and pageidx is not -1. It then removes pageidx
     * from refreshPackageIds and drops every refresh item whose instanceId matches.
     */
    public void removeRefreshRequest(int framidx, int pageidx) {
        if (framidx != -1 && this.frameId == framidx && pageidx != -1) {
            Iterator<Integer> iter = this.refreshPackageIds.iterator();
            while (iter.hasNext()) {
                if (pageidx == iter.next().intValue()) {
                    iter.remove();
                }
            }
            Iterator<RequestItem> it = this.refreshBuffer.iterator();
            while (it.hasNext()) {
                RequestItem info = it.next();
                if (info != null && info.instanceId == pageidx) {
                    it.remove();
                }
            }
        }
    }

    /**
     * A framidx other than the current frame clears all buffers and starts a new frame, except
     * 65520, which keeps them. Example: with frameId 2205, adding for 2205 keeps the buffer and
     * 2210 clears it. Adding for 65520 keeps the buffer but sets frameId to 65520, so a following
     * 2205 clears it.
     */
    public void addRequestToBuffer(int framidx, int pageid, int packageidx, String pszBuffer) {
        if (this.frameId == -1 || (this.frameId != framidx && framidx != 65520)) {
            clearBuffers();
        }
        this.frameId = framidx;
        // A framidx of -1 has still cleared the buffers above and set frameId to -1 before this
        // check rejects the request.
        if (framidx != -1) {
            // Rejects an item that names an instance but has no valid page, that is, pageid -1 or
            // -2.
            if ((pageid == -2 || pageid == -1) && packageidx != -1) {
                Logger.info("CommunicationManager| addRequestToBuffer | (pageid or instanceid error) frameid = " + framidx + "   pageid = " + pageid + "  instanceid = " + packageidx);
                return;
            }
            // Replaces an older item with the same page and instance, so each appears only once.
            removeBufferedRequest(pageid, packageidx);
            RequestItem requestToAdd = new RequestItem(framidx, pageid, packageidx, pszBuffer);
            // A request that matches a queued one by frame, page and text is not added; its
            // instance id is instead registered as a subscriber of the queued item.
            if (addIfNotDuplicate(requestToAdd)) {
                this.requestBuffer.add(requestToAdd);
                return;
            }
            return;
        }
        Logger.info("CommunicationManager| addRequestToBuffer | (frameid error) frameid = " + framidx + "   pageid = " + pageid);
    }

    public void clearRefreshBuffer() {
        if (this.refreshBuffer != null && this.refreshBuffer.size() > 0) {
            this.refreshBuffer.clear();
        }
    }

    public void clearRefreshIds() {
        if (this.refreshPackageIds != null && this.refreshPackageIds.size() > 0) {
            this.refreshPackageIds.clear();
        }
    }

    /**
     * Unlike addRequestToBuffer, this neither removes older items nor merges duplicates, so
     * repeated calls grow refreshBuffer; only the instance id list is kept free of repeats.
     */
    public void addRefreshRequest(int framidx, int pageid, int packageidx, String pszBuffer) {
        if (this.frameId == -1 || (this.frameId != framidx && framidx != 65520)) {
            clearBuffers();
        }
        this.frameId = framidx;
        if (framidx != -1) {
            if ((pageid == -2 || pageid == -1) && packageidx != -1) {
                Logger.info("CommunicationManager| addRequestToBuffer | (pageid or instanceid error) frameid = " + framidx + "   pageid = " + pageid + "  instanceid = " + packageidx);
                return;
            }
            RequestItem requestToAdd = new RequestItem(framidx, pageid, packageidx, pszBuffer);
            this.refreshBuffer.add(requestToAdd);
            if (!this.refreshPackageIds.contains(requestToAdd.instanceId)) {
                this.refreshPackageIds.add(Integer.valueOf(requestToAdd.instanceId));
                return;
            }
            return;
        }
        Logger.info("CommunicationManager| addRequestToBuffer | (frameid error) frameid = " + framidx + "   pageid = " + pageid);
    }

    /**
     * Takes the same steps as addRequestToBuffer on the same requestBuffer.
     */
    public void addPendingRequest(int framidx, int pageid, int packageidx, String pszBuffer) {
        if (this.frameId == -1 || (this.frameId != framidx && framidx != 65520)) {
            clearBuffers();
        }
        this.frameId = framidx;
        if (framidx != -1) {
            if ((pageid == -2 || pageid == -1) && packageidx != -1) {
                Logger.info("CommunicationManager| addRequestToBuffer | (pageid or instanceid error) frameid = " + framidx + "   pageid = " + pageid + "  instanceid = " + packageidx);
                return;
            }
            removeBufferedRequest(pageid, packageidx);
            RequestItem requestToAdd = new RequestItem(framidx, pageid, packageidx, pszBuffer);
            if (addIfNotDuplicate(requestToAdd)) {
                this.requestBuffer.add(requestToAdd);
                return;
            }
            return;
        }
        Logger.info("CommunicationManager| addRequestToBuffer | (frameid error) frameid = " + framidx + "   pageid = " + pageid);
    }

    /**
     * Returns true when requestToAdd should be added: an empty buffer, a null text or no match by
     * frame, page and text all give true. A match links the new instance id to the queued one
     * through InstanceIdManager, and sendRequest later uses that link to map the subscriber back
     * to the queued id.
     */
    private boolean addIfNotDuplicate(RequestItem requestToAdd) {
        if (this.requestBuffer.size() <= 0) {
            return true;
        }
        Iterator<RequestItem> iter = this.requestBuffer.iterator();
        while (iter.hasNext()) {
            RequestItem queued = iter.next();
            if (queued != null && requestToAdd.frameId == queued.frameId && requestToAdd.pageId == queued.pageId && requestToAdd.text != null && requestToAdd.text.equals(queued.text)) {
                InstanceIdManager.addSubscriber(queued.instanceId, requestToAdd.instanceId);
                return false;
            }
        }
        return true;
    }

    /**
     * Removes only the first item that matches all three ids.
     */
    public void removeRequest(int framidx, int pageidx, int instanceId) {
        if (this.requestBuffer != null && this.requestBuffer.size() > 0) {
            Iterator<RequestItem> it = this.requestBuffer.iterator();
            while (it.hasNext()) {
                RequestItem item = it.next();
                if (item.instanceId == instanceId && item.frameId == framidx && item.pageId == pageidx) {
                    it.remove();
                    return;
                }
            }
        }
    }

    /**
     * Sends the current frame's refresh items in a single frame: the frame id, then the page list
     * from requestBuffer (narrowed to the refresh ids when there are any), then the refresh item
     * texts. type is passed as the priority, which sendRequestPacket stores in IdMapping against
     * the package id.
     */
    public void sendRefreshRequests(boolean quiet, int type) {
        if (this.refreshBuffer != null && this.refreshBuffer.size() > 0 && this.frameId != -1 && this.refreshBuffer.size() > 0) {
            StringBuffer strBuf = new StringBuffer();
            PacketWriter.writeFrameId(strBuf, this.frameId);
            if (this.refreshPackageIds == null || this.refreshPackageIds.size() <= 0) {
                PacketWriter.writePageList(strBuf, this.requestBuffer, true, this.frameId);
            } else {
                PacketWriter.writePageList(strBuf, this.requestBuffer, true, this.frameId, this.refreshPackageIds);
            }
            Vector<Integer> pageIds = new Vector<>();
            this.dataLength = PacketWriter.writeRequests(strBuf, this.refreshBuffer, pageIds);
            // The flags argument receives dataLength, the value writeRequests just returned, so a
            // zero result means this request is not recorded.
            sendFrame(this.frameId, pageIds, type, 65536, strBuf.toString(), null, 0, 0, 4, 65280, quiet, this.dataLength, false, true, 0);
        }
    }

    /**
     * With flag false this is sendRefreshRequests. With flag true it needs refresh ids rather than
     * refresh items, and it writes the items through writeRefreshRequests.
     */
    public void sendRefreshRequestsByFlag(boolean quiet, int type, boolean flag) {
        if (!flag) {
            sendRefreshRequests(quiet, type);
        } else {
            if (this.frameId != -1 && this.refreshPackageIds != null && this.refreshPackageIds.size() > 0) {
                StringBuffer strBuf = new StringBuffer();
                PacketWriter.writeFrameId(strBuf, this.frameId);
                if (this.refreshPackageIds != null && this.refreshPackageIds.size() > 0) {
                    PacketWriter.writePageList(strBuf, this.requestBuffer, true, this.frameId, this.refreshPackageIds);
                }
                Vector<Integer> pageIds = new Vector<>();
                this.dataLength = PacketWriter.writeRefreshRequests(strBuf, this.refreshBuffer, pageIds);
                sendFrame(this.frameId, pageIds, type, 65536, strBuf.toString(), null, 0, 0, 4, 65280, quiet, this.dataLength, false, true, 0);
            }
        }
    }


    /**
     * Resends every buffered page request of the current frame in one frame with priority -1;
     * nothing is sent when there is no frame or the buffer is empty.
     */
    public void sendBufferedRequests(boolean quiet) {
        if (this.frameId != -1 && this.requestBuffer.size() > 0) {
            StringBuffer strBuf = new StringBuffer();
            PacketWriter.writeFrameId(strBuf, this.frameId);
            if (this.refreshPackageIds == null || this.refreshPackageIds.size() <= 0) {
                PacketWriter.writePageList(strBuf, this.requestBuffer, true, this.frameId);
            } else {
                PacketWriter.writePageList(strBuf, this.requestBuffer, true, this.frameId, this.refreshPackageIds);
            }
            Vector<Integer> pageids = new Vector<>();
            this.dataLength = PacketWriter.writeRequests(strBuf, this.requestBuffer, pageids);
            sendFrame(this.frameId, pageids, -1, 65536, strBuf.toString(), null, 0, 0, 4, 65280, quiet, this.dataLength, false, true, 0);
        }
    }

    /**
     * Sends one request while listing the ids of all pages active in the frame. A framidx of -1
     * falls back to the buffered frame, or to 0 when there is none.
     */
    public void sendRequest(int framidx, int pageid, int instanceId, int reqType, String pszBuffer, boolean quiet, boolean isAotuRequest, boolean isNeedwaitdialog) {
        if (framidx == -1) {
            framidx = this.frameId == -1 ? 0 : this.frameId;
        }
        StringBuffer strBuf = new StringBuffer();
        PacketWriter.writeFrameId(strBuf, framidx);
        int[] pageids = null;
        // A frame other than the buffered one lists only this instance, because the buffer belongs
        // to a different frame.
        if (this.frameId != framidx) {
            pageids = new int[]{instanceId};
        } else {
            boolean alreadyInRequestBuffer = false;
            Iterator<RequestItem> it = this.requestBuffer.iterator();
            while (it.hasNext()) {
                RequestItem requestItem = it.next();
                // An instance that is already buffered, or registered as a subscriber of a
                // buffered one, is sent under the buffered instance id, so no new id joins the
                // list. For example, a subscriber 12 of buffered instance 3 is sent as 3.
                if (requestItem != null && (requestItem.instanceId == instanceId || InstanceIdManager.containsSubscriber(requestItem.instanceId, instanceId))) {
                    instanceId = requestItem.instanceId;
                    alreadyInRequestBuffer = true;
                    break;
                }
            }
            if (alreadyInRequestBuffer) {
                if (this.refreshPackageIds == null || this.refreshPackageIds.size() <= 0) {
                    pageids = new int[this.requestBuffer.size()];
                    for (int i = 0; i < this.requestBuffer.size(); i++) {
                        pageids[i] = this.requestBuffer.get(i).instanceId;
                    }
                } else {
                    // Example: buffered ids 3 and 5 with refresh id 7 give the list 3, 5, 7. If
                    // the request is new, say instance 9, the next branch gives 3, 5, 7, 9.
                    pageids = new int[(this.requestBuffer.size() + this.refreshPackageIds.size())];
                    for (int i = 0; i < this.requestBuffer.size(); i++) {
                        pageids[i] = this.requestBuffer.get(i).instanceId;
                    }
                    for (int i = this.requestBuffer.size(); i < pageids.length; i++) {
                        pageids[i] = this.refreshPackageIds.get(i - this.requestBuffer.size()).intValue();
                    }
                }
            } else if (this.refreshPackageIds != null && this.refreshPackageIds.size() > 0) {
                pageids = new int[(this.requestBuffer.size() + this.refreshPackageIds.size() + 1)];
                for (int i = 0; i < this.requestBuffer.size(); i++) {
                    pageids[i] = this.requestBuffer.get(i).instanceId;
                }
                for (int i = this.requestBuffer.size(); i < pageids.length - 1; i++) {
                    pageids[i] = this.refreshPackageIds.get(i - this.requestBuffer.size()).intValue();
                }
                pageids[this.requestBuffer.size() + this.refreshPackageIds.size()] = instanceId;
            } else if (this.requestBuffer.size() > 0) {
                pageids = new int[(this.requestBuffer.size() + 1)];
                for (int i = 0; i < this.requestBuffer.size(); i++) {
                    pageids[i] = this.requestBuffer.get(i).instanceId;
                }
                pageids[this.requestBuffer.size()] = instanceId;
            } else {
                pageids = new int[]{instanceId};
            }
        }
        // Page ids are written before the request body.
        PacketWriter.writePageIds(strBuf, pageids, false, framidx);
        // A pageid of -1 means the buffer is already a formatted body: it is appended as is, and
        // 65280 becomes the page id handed to sendFrame.
        if (pageid == -1) {
            strBuf.append(pszBuffer);
            pageid = 65280;
        } else {
            PacketWriter.writeRequest(strBuf, pageid, instanceId, pszBuffer);
        }
        Vector<Integer> pageIds = new Vector<>();
        pageIds.add(Integer.valueOf(pageid));
        sendFrame(framidx, pageIds, -1, reqType, strBuf.toString(), null, 0, 0, 4, 65280, quiet, 1, isAotuRequest, isNeedwaitdialog, 0);
    }

    /**
     * Uses the caller's page id list as given and sends quietly with flags 1; a framidx of -1
     * sends nothing.
     */
    public void sendRequestWithIds(int framidx, int pageid, int instanceId, int[] pageidx, int reqType, String pszBuffer, boolean isNeedWaitDialog) {
        if (framidx != -1) {
            StringBuffer strBuf = new StringBuffer();
            PacketWriter.writeFrameId(strBuf, framidx);
            PacketWriter.writePageIds(strBuf, pageidx, false, framidx);
            if (pageid == -1) {
                strBuf.append(pszBuffer);
                pageid = 65280;
            } else {
                PacketWriter.writeRequest(strBuf, pageid, instanceId, pszBuffer);
            }
            Vector<Integer> pageids = new Vector<>();
            pageids.add(Integer.valueOf(pageid));
            sendFrame(framidx, pageids, -1, reqType, strBuf.toString(), null, 0, 0, 4, 65280, true, 1, false, isNeedWaitDialog, 0);
        }
    }

    public void sendBinaryRequest(int framidx, int pageid, int reqType, byte[] data, int dataOffset, int dataLen, boolean quiet, boolean isAotuRequest, boolean isNeedwaitdialog) {
        sendBinaryRequestWithType(framidx, pageid, reqType, data, dataOffset, dataLen, quiet, isAotuRequest, isNeedwaitdialog, 0);
    }

    /**
     * Binary requests carry no text, so the body is the data bytes alone; sessionType selects the
     * queue in sendFrame.
     */
    public void sendBinaryRequestWithType(int framidx, int pageid, int reqType, byte[] data, int dataOffset, int dataLen, boolean quiet, boolean isAotuRequest, boolean isNeedwaitdialog, int sessionType) {
        Vector<Integer> pageids = new Vector<>();
        pageids.add(Integer.valueOf(pageid));
        sendFrame(framidx, pageids, -1, reqType, null, data, dataOffset, dataLen, 4, 65280, quiet, 1, isAotuRequest, isNeedwaitdialog, sessionType);
    }

    /**
     * Uses the buffered frame, or the current UI frame when none is buffered. It sends the home
     * list first when that frame is the home page node, then the frame's own page list.
     */
    public void onHomePageRequest() {
        int homeNodeId = this.frameId;
        if (homeNodeId == -1 && MiddlewareProxy.getUiManager() != null && MiddlewareProxy.getUiManager().getCurrentFrame() != null) {
            homeNodeId = MiddlewareProxy.getUiManager().getCurrentFrame().getFrameId();
        }
        PageNode node = MiddlewareProxy.getLastPageNode();
        if (node != null && homeNodeId == node.getPageId() && node.isHomePage()) {
            sendHomePageList();
        }
        sendPageList(homeNodeId);
    }

    /**
     * Sends an empty page list for the page being left when that page is a page-list frame and the
     * new one is not. It sends the home list when leaving the home page for a non-home page. A
     * null newNode counts as page -1 and not home, and nothing happens without a last node or a
     * NodeManager.
     */
    public void onPageChanged(PageNode newNode) {
        PageNode lastNode = MiddlewareProxy.getLastPageNode();
        if (lastNode != null) {
            int lastPageId = lastNode.getPageId();
            int newPageId = newNode != null ? newNode.getPageId() : -1;
            NodeManager nodeManager = MiddlewareProxy.getNodeManager();
            if (nodeManager != null) {
                if (!(lastPageId == newPageId || !nodeManager.isPageListFrame(lastPageId) || nodeManager.isPageListFrame(newPageId))) {
                    sendPageList(lastPageId);
                }
                if (!(lastPageId == newPageId || !lastNode.isHomePage() || (newNode != null && newNode.isHomePage()))) {
                    sendHomePageList();
                }
            }
        }
    }

    /**
     * Sends a frame whose only body is an empty pageList line, with request type 393216 and flags
     * 0. Page 9001 is routed to sendHomePageList. A pageid of -1 is accepted only when requests
     * are buffered, and any id must be a page-list frame according to NodeManager.
     */
    public void sendPageList(int pageid) {
        if (pageid == 9001) {
            sendHomePageList();
        } else if (pageid != -1 || this.requestBuffer.size() > 0) {
            NodeManager nodeManager = MiddlewareProxy.getNodeManager();
            if (nodeManager != null && nodeManager.isPageListFrame(pageid)) {
                StringBuffer strBuf = new StringBuffer();
                PacketWriter.writeFrameId(strBuf, pageid);
                strBuf.append("pageList=").append("\r\n");
                sendFrame(pageid, null, -1, 393216, strBuf.toString(), null, 0, 0, 4, 65280, true, 0, false, false, 0);
            }
        }
    }

    private void sendHomePageList() {
        StringBuffer strBuf = new StringBuffer();
        PacketWriter.writeFrameId(strBuf, 9001);
        strBuf.append("pageList=").append("\r\n");
        sendFrame(9001, null, -1, 393216, strBuf.toString(), null, 0, 0, 4, 65280, true, 0, false, false, 0);
    }

    /**
     * The pageList line names just this instance and is followed by the request; a pageid of -1
     * sends an empty list with no request. The frame is always sent quietly and marked auto.
     */
    public void sendPageRequest(int framidx, int pageid, int instanceId, int reqType, String pszBuffer, boolean isNeedwaitdialog) {
        if (framidx != -1) {
            StringBuffer strBuf = new StringBuffer();
            PacketWriter.writeFrameId(strBuf, framidx);
            strBuf.append("pageList=");
            if (pageid != -1) {
                strBuf.append(instanceId);
                strBuf.append("\r\n");
                PacketWriter.writeRequest(strBuf, pageid, instanceId, pszBuffer);
            } else {
                strBuf.append("\r\n");
            }
            Vector<Integer> pageids = new Vector<>();
            pageids.add(Integer.valueOf(pageid));
            sendFrame(framidx, pageids, -1, reqType, strBuf.toString(), null, 0, 0, 4, 65280, true, 0, true, isNeedwaitdialog, 0);
        }
    }

    /**
     * Sends at most one queued request per call, and only when that session is authenticated. The
     * hangqing session's send-success event calls back here, so the queue drains one request per
     * successful send. Type 0 requests are entered in IdMapping; type 1 requests are not.
     */
    public void sendBufferedRequestOfType(int sessionType) {
        if (Logger.isFileLogEnabled()) {
            Logger.writeToFile("info", -1, -1, -1, "ComunicationManager_sendReqeustInBuffer:sessionType=" + sessionType + ":send");
        }
        switch (sessionType) {
            case 0:
                Logger.verbose("CommunicationManager", "sendReqeustInBuffer(int sessionType)");
                if (isSessionAuthed(0)) {
                    RequestParams pSendReq = pollHangqingRequest();
                    if (pSendReq == null) {
                        if (Logger.isFileLogEnabled()) {
                            Logger.writeToFile("info", -1, -1, -1, "ComunicationManager_sendReqeustInBuffer:sessionType=" + sessionType + ":pSendReq=null");
                        }
                    } else {
                        if (Logger.isFileLogEnabled()) {
                            Logger.writeToFile("info", pSendReq.getKind(), -1, -1, "ComunicationManager_sendReqeustInBuffer:sessionType=" + sessionType + ":frameid=" + pSendReq.getKind());
                        }
                        sendRequestPacket(pSendReq, true, 0);
                    }
                }
                return;
            case 1:
                if (isSessionAuthed(1)) {
                    RequestParams cbasReq = pollCbasRequest();
                    if (cbasReq != null) {
                        sendRequestPacket(cbasReq, false, 1);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void sendDefaultRequests() {
        sendBufferedRequestOfType(0);
    }

    public void sendBuffer(byte[] buffer, boolean isReady, int frameid, int packageid) {
        sendBufferToSession(buffer, isReady, frameid, packageid, 0);
    }

    /**
     * Encrypts the frame when it requires it and hands the bytes to the session while holding the
     * session's lock, so concurrent sends on one session do not interleave.
     */
    public void sendBufferToSession(byte[] buffer, boolean isReady, int frameid, int packageid, int sessionType) {
        Logger.log("sendBuffer() with buffer packageid=" + packageid + ", frameid=" + frameid + " ,sessionType= " + sessionType, 'e');
        Session session = getSession(sessionType);
        if (Logger.isFileLogEnabled()) {
            Logger.writeToFile("info", frameid, -1, packageid, "CommunicationManager_sendBuffer:isWaitAck=" + isReady + ",sessionType=" + sessionType + ":session=" + session);
        }
        if (session != null) {
            try {
                synchronized (session) {
                    session.send(encryptIfNeeded(buffer), isReady, frameid, packageid);
                }
            } catch (NullPointerException e) {
                stopRefresh(false, false, true);
                Logger.log("sendBuffer Fail!!! reason: session is null, maybe network just off!", 'e');
                if (Logger.isFileLogEnabled()) {
                    Logger.writeToFile("info", frameid, -1, packageid, "CommunicationManager_sendBuffer:isWaitAck=" + isReady + ",sessionType=" + sessionType + ":session is not null,but have a nullPointException");
                }
            }
        } else {
            // With no session, type 0 stops refresh and the retry task, while type 1 only logs.
            switch (sessionType) {
                case 0:
                    stopRefresh(false, false, true);
                    Logger.log("sendBuffer Fail!!! reason: Hangqing session is null, maybe network just off!", 'e');
                    return;
                case 1:
                    Logger.log("sendBuffer Fail!!! reason: CBAS session is null, maybe network just off!", 'e');
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Picks the non-null request with the greatest timeout, taking the earliest on ties, then
     * removes it from the queue and returns it. Nothing is taken while session 0 is
     * unauthenticated or the queue is empty.
     */
    private RequestParams pollHangqingRequest() {
        RequestParams reRequestInfo = null;
        synchronized (this.hangqingRequests) {
            int tempcount = this.hangqingRequests.size();
            if (isSessionAuthed(0) && tempcount != 0) {
                int maxpriority = 0;
                for (int i = 0; i < tempcount; i++) {
                    RequestParams info = this.hangqingRequests.elementAt(i);
                    if (info != null) {
                        if (reRequestInfo == null) {
                            reRequestInfo = info;
                            maxpriority = i;
                        } else if (info.getTimeout() > reRequestInfo.getTimeout()) {
                            maxpriority = i;
                            reRequestInfo = info;
                        }
                    }
                }
                if (maxpriority >= 0 && maxpriority < tempcount) {
                    this.hangqingRequests.removeElementAt(maxpriority);
                }
            }
            return reRequestInfo;
        }
    }

    /**
     * Plain first-in, first-out; returns null when session 1 is unauthenticated or nothing is
     * queued.
     */
    private RequestParams pollCbasRequest() {
        synchronized (this.cbasRequests) {
            int count = this.cbasRequests.size();
            if (!isSessionAuthed(1) || count == 0) {
                return null;
            }
            RequestParams req = this.cbasRequests.elementAt(0);
            this.cbasRequests.removeElementAt(0);
            return req;
        }
    }

    /**
     * Also zeroes sendRetryFlag, but only when there was something to clear.
     */
    private void clearRefreshRequests() {
        synchronized (this.refreshRequests) {
            if (this.refreshRequests.size() > 0) {
                this.refreshRequests.removeAllElements();
                this.sendRetryFlag = 0;
            }
        }
    }

    /**
     * Serializes one request into a header plus body and sends it. The header gets the frame id, a
     * new package id, the type from the request's offset (65536 when that is 0), and the text and
     * data lengths. The body is the text, or the encrypted DES key for key frames, followed by the
     * data. Nothing happens when the request or the session is missing.
     */
    private void sendRequestPacket(RequestParams requestInfo, boolean isAddPackageToList, int sessionType) {
        if (Logger.isFileLogEnabled()) {
            Logger.writeToFile("info", this.frameId, -1, -1, "CommunicationManager_sendRequest:isAddPackageToList=" + isAddPackageToList + ",sessionType=" + sessionType + ":send");
        }
        Session session = getSession(sessionType);
        boolean isRecord = false;
        if (requestInfo != null && session != null) {
            byte[] data = requestInfo.getData();
            PacketHeader head = new PacketHeader();
            String text = requestInfo.getName();
            // Always passes -1 as the default, so for session 0 the result is either the next
            // counter value or the fixed Integer.MAX_VALUE.
            int packageid = nextPackageId(requestInfo, -1, sessionType);
            int type = requestInfo.getOffset() != 0 ? requestInfo.getOffset() : 65536;
            if (type == 196608 && requestInfo.getKind() == 8888) {
            }
            // Text without Chinese characters on types 65536 or 393216 gets bit 0x01000000 and is
            // written through getBytes; all other text is written as two-byte chars. For example,
            // 'a=1\r\n' gives type 65536|0x01000000 and text length 5, while five chars including
            // a Chinese one give length 10.
            if (text != null && text.length() > 0 && !HexinUtils.isContainsChinese(text) && (type == 65536 || type == 393216)) {
                type |= 16777216;
            }
            boolean istextUnicodeDecode = (16777216 & type) == 16777216;
            int textLength = 0;
            if (text != null) {
                textLength = istextUnicodeDecode ? text.length() : text.length() * 2;
            }
            int dataLen = 0;
            if (data != null) {
                dataLen = data.length;
            }
            boolean isKeyExchangeFrame = false;
            // Frame 11601 with data but no text is the key exchange frame, and it always gets a
            // newly generated key.
            if (textLength == 0 && dataLen > 0 && requestInfo.getKind() == 11601) {
                isKeyExchangeFrame = true;
            }
            boolean isReUserGemerateDesKeyFrame = false;
            if (textLength == 0 && dataLen > 0 && HexinUtils.isReUserGemerateDesKeyFrame(requestInfo.getKind())) {
                isReUserGemerateDesKeyFrame = true;
            }
            head.setFrameId(requestInfo.getKind());
            head.setPageId(requestInfo.getId());
            // A frame flagged by isReUserGemerateDesKeyFrame reuses desKey when a cipher already
            // exists; without a cipher it gets a new key, just like the key exchange frame.
            if (!isKeyExchangeFrame && (!isReUserGemerateDesKeyFrame || this.desCipher != null)) {
                if (isReUserGemerateDesKeyFrame) {
                    if (this.desKey != null) {
                        head.setTextLength(this.desKey.length);
                    }
                } else {
                    head.setTextLength(textLength);
                }
            } else {
                // generate a new DES key and send it encrypted with the server's RSA key
                byte[] newKey = generateRandomKey();
                initDesCipher(newKey);
                KeyManager.setKey(newKey);
                // The cipher and KeyManager already hold the new key at this point, yet a zero
                // random from session 0 stops the send here.
                int random = getRandom(0);
                if (random == 0) {
                    return;
                }
                // desKey becomes the RSA encryption of the random followed by the 16 key bytes,
                // and its length becomes the header text length.
                this.desKey = rsaEncryptPayload(newKey, random);
                if (this.desKey != null) {
                    head.setTextLength(this.desKey.length);
                }
            }
            head.setDataLength(dataLen);
            head.setId(packageid);
            // Realtime frames report their package id to the runtime data manager.
            if (Arrays.binarySearch(realtimeIds, requestInfo.getKind()) >= 0 || Arrays.binarySearch(realtimeIdsSecondary, requestInfo.getKind()) >= 0) {
                RuntimeDataManager localRuntimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
                if (localRuntimeDataManager != null) {
                    localRuntimeDataManager.setRealdataId(packageid);
                    Logger.debug("RealdataId", "sendRequest_RealdataId = " + packageid);
                }
            }
            Logger.debug("RealdataId", "head.setId(tmpPackageId) = " + packageid + "requestInfo.getAskText() = " + requestInfo.getName());
            // ORs the type onto whatever the header already carries rather than replacing it.
            head.setType(head.getType() | type);
            byte[] outbuffer = null;
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            PacketOutputStream os = new PacketOutputStream(byteOut);
            // The header is written before the body, so its lengths must be final by this point.
            head.writeWithTrace(os, packageid);
            // Only recorded requests are saved later, together with their bytes, for the
            // dispatcher.
            if (shouldRecordRequest(requestInfo, head)) {
                this.requestRecorder.record(requestInfo.getKind(), head.getId(), requestInfo.getFlags());
                isRecord = true;
            }
            try {
                if (text != null && text.length() > 0) {
                    if (istextUnicodeDecode) {
                        os.write(text.getBytes());
                    } else {
                        os.writeChars(text);
                    }
                } else if ((isKeyExchangeFrame || isReUserGemerateDesKeyFrame) && this.desKey != null && this.desKey.length > 0) {
                    os.write(this.desKey);
                }
                if (data != null && data.length > 0) {
                    os.write(data);
                }
                // If writing throws, outbuffer stays null and the exception is only logged.
                outbuffer = byteOut.toByteArray();
            } catch (IOException e) {
                Logger.info("CommunicationManager", e.getLocalizedMessage());
            } finally {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isRecord) {
                this.responseDispatcher.save(requestInfo.getKind(), head.getId(), outbuffer, requestInfo);
            }
            // IdMapping links the package id to the priority that sendFrame stored: -1 for most
            // requests, or the refresh type.
            if (isAddPackageToList) {
                if (Logger.debugEnabled) {
                    Logger.debug("CommunicationManager", "_sendRequest():package=" + packageid + ", requestid=" + requestInfo.getPriority());
                }
                IdMapping.getInstance().put(packageid, requestInfo.getPriority());
            }
            // The package id is stored through setRetries and read back through getRetries for the
            // send below, so the two calls must stay paired.
            requestInfo.setRetries(packageid);
            // Requests that are not sent quietly notify the push listener with the packageId field
            // and the request flags.
            if (requestInfo.isEnabled() && this.pushListener != null) {
                this.pushListener.onSlowResponse(this.packageId, requestInfo.getFlags());
            }
            if (requestInfo.getName() != null && requestInfo.getName().length() > 0) {
                Logger.warn("CommunicationManager", "packageid=" + this.packageId + ", head.packageid=" + head.getId() + ", needwaitdialog=" + requestInfo.isEnabled() + ",textLength=" + textLength + ", text.length()=" + text.length() + ", head.getType()=0x" + Integer.toHexString(head.getType()) + "\n" + text);
                if (Logger.isFileLogEnabled()) {
                    Logger.writeToFile("info", this.frameId, -1, this.packageId, "CommunicationManager_sendRequest:packageid=" + this.packageId + ",head.packageid=" + head.getId() + ",needwaitdialog=" + requestInfo.isEnabled() + ",textLength=" + textLength + ",text.length()=" + text.length() + ",head.getType()=0x" + Integer.toHexString(head.getType()) + "\n" + text);
                }
            }
            // The refresh timer starts only while the retry flag is 1 and refreshRequests is not
            // empty.
            if (isConnectionAlive() && requestInfo.isVisible() && this.sendRetryFlag == 1) {
                startRefreshTimer(false);
            }
            sendBufferToSession(outbuffer, requestInfo.isReady(), requestInfo.getKind(), requestInfo.getRetries(), sessionType);
        }
    }

    /**
     * For session 0, offset 524288, frame 8000, offset 1179650 and offset Integer.MAX_VALUE all
     * yield the fixed id Integer.MAX_VALUE; the last case also rewrites the offset to 65536.
     * Otherwise a default of -1 advances the counter, 0 returns klinePeriodId and any other
     * default returns 0. Session 1 advances its own wrapping counter, and other types get 0.
     */
    private int nextPackageId(RequestParams aRequest, int aDefaultPackageId, int sessionType) {
        if (sessionType == 0) {
            if (aRequest.getOffset() != 524288 && aRequest.getKind() != 8000) {
                if (aRequest.getOffset() == Integer.MAX_VALUE) {
                    aRequest.setOffset(65536);
                    return Integer.MAX_VALUE;
                } else if (aRequest.getOffset() == 1179650) {
                    return Integer.MAX_VALUE;
                } else {
                    if (aDefaultPackageId == -1) {
                        this.packageId++;
                        return this.packageId;
                    } else if (aDefaultPackageId == 0) {
                        return this.klinePeriodId;
                    }
                }
            } else {
                return Integer.MAX_VALUE;
            }
        } else if (sessionType == 1) {
            if (this.cbasPackageId == Integer.MAX_VALUE) {
                this.cbasPackageId = 0;
            } else {
                this.cbasPackageId++;
            }
            return this.cbasPackageId;
        }
        return 0;
    }

    /**
     * Records only requests with non-zero flags that wait for a reply, excluding the fixed
     * Integer.MAX_VALUE ids and frame 2200.
     */
    private boolean shouldRecordRequest(RequestParams aRequest, PacketHeader aHead) {
        return aRequest.getFlags() != 0 && aRequest.isReady() && aHead.getId() != Integer.MAX_VALUE && aHead.getFrameId() != 2200;
    }

    /**
     * Parses the header back out of the serialized bytes, and unparsable bytes are returned
     * unchanged. Frames that NodeManager marks for encryption are rebuilt encrypted only when a
     * DES cipher exists, and a zero random from session 0 turns the buffer into null.
     */
    private byte[] encryptIfNeeded(byte[] buf) {
        PacketHeader head = PacketHeader.parse(buf, 0, buf.length);
        if (head == null) {
            Logger.verbose("CommunicationManager", "encrypt::illegimate buf");
        } else {
            Logger.tracePage(head.getFrameId(), -1, head.getPageIdAgain(), 6, "FRAME_REQUEST");
            if (needEncrypt(head.getFrameId()) && this.desCipher != null) {
                // The argument is ignored; getRandom always reads session 0.
                int random = getRandom(1);
                if (random != 0) {
                    buf = buildEncryptedFrame(buf, head, head.getFrameId(), random);
                } else {
                    buf = null;
                }
            }
        }
        return buf;
    }

    /**
     * Without a NodeManager, no frame is encrypted.
     */
    private boolean needEncrypt(int id) {
        NodeManager manager = ManagerRegistry.getController().getNodeManager();
        if (manager != null) {
            return manager.isEncryptFrame(id);
        }
        return false;
    }

    /**
     * SecureRandom fills the 16 bytes of new DES key material.
     */
    private byte[] generateRandomKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    private boolean isKeyExchangePackage(int pid) {
        return 11601 == pid;
    }

    /**
     * Builds the encrypted frame. A block of package id, random and the low 16 type bits, each
     * written as a short, is followed by the body, zero-padded to a multiple of 8 and encrypted in
     * place. The header is then rewritten with an encryption bit and the new data length, and
     * written ahead of the encrypted bytes.
     */
    private byte[] buildEncryptedFrame(byte[] buf, PacketHeader head, int frameId, int encryptKey) {
        boolean isKeyFrame = false;
        ByteArrayOutputStream bAOut_all = new ByteArrayOutputStream();
        PacketOutputStream os_all = new PacketOutputStream(bAOut_all);
        try {
            os_all.writeShort(head.getId());
            os_all.writeShort(encryptKey);
            os_all.writeShort(head.getType() & 65535);
            int dataLen = head.getDataLength();
            int textLen = head.getTextLength();
            boolean isKeyExchangeFrame = false;
            // For a key exchange frame with both text and data, the text, which carries the
            // RSA-encrypted key, stays plain and only the data is encrypted.
            if (dataLen > 0 && textLen > 0 && isKeyExchangePackage(head.getFrameId())) {
                isKeyExchangeFrame = true;
            }
            if (isKeyExchangeFrame) {
                // key exchange frame: only the data part is encrypted, the text part stays plain
                os_all.write(buf, head.getHeadLength() + textLen, dataLen);
            } else if (textLen + dataLen > 0) {
                os_all.write(buf, head.getHeadLength(), dataLen + textLen);
            }
            // Example: if 19 bytes have been written, 19 % 8 is 3, so 5 zeros follow and 24 bytes
            // are encrypted; a count already divisible by 8 gets no padding.
            int count = os_all.writtenLength() % 8;
            if (count > 0) {
                for (int i = count; i < 8; i++) {
                    os_all.write(0);
                }
            }
            byte[] newbuf = bAOut_all.toByteArray();
            this.desCipher.crypt(newbuf, 0, newbuf.length, true);
            bAOut_all.reset();
            if (isKeyExchangeFrame) {
                isKeyFrame = true;
            }
            if (isKeyFrame) {
                // Key frames get 0x50000000 and count all encrypted bytes as data, since their
                // text is written separately in plain form. Other frames get 0x10000000 and keep
                // textLen. With 10 text bytes and a 24-byte encrypted block, the data length
                // becomes 14, so text plus data cover exactly the 24 encrypted bytes.
                head.setType(head.getType() | 0x50000000);
                head.setDataLength(newbuf.length);
            } else {
                head.setType(head.getType() | 0x10000000);
                head.setDataLength(newbuf.length - textLen);
            }
            // The stream was reset above, so the header is the first thing in the output.
            head.write(os_all);
            if (isKeyFrame) {
                os_all.write(buf, head.getHeadLength(), textLen);
            }
            os_all.write(newbuf, 0, newbuf.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                os_all.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bAOut_all.toByteArray();
    }

    /**
     * Writes the random as a short, follows it with the key bytes and encrypts the result with the
     * RSA public key from getRsaCipher.
     */
    private byte[] rsaEncryptPayload(byte[] key, int aRandom) {
        ByteArrayOutputStream bAOut_all = new ByteArrayOutputStream();
        PacketOutputStream os_all = new PacketOutputStream(bAOut_all);
        try {
            os_all.writeShort(aRandom);
            os_all.write(key, 0, key.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buf = bAOut_all.toByteArray();
        try {
            key = getRsaCipher().encrypt(buf, 0, buf.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os_all != null) {
                    os_all.close();
                }
                if (bAOut_all != null) {
                    bAOut_all.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return key;
    }

    /**
     * A disconnect clears queued hangqing requests, resets the refresh round and drops
     * pendingRequest; otherwise only the timer and the retry task are stopped.
     */
    private void resetHangqing(boolean isDisconnect) {
        if (isDisconnect && this.hangqingRequests != null) {
            this.hangqingRequests.removeAllElements();
        }
        stopRefresh(isDisconnect, isDisconnect, true);
    }

    private boolean isHangqingConnected() {
        return isSessionReady(0);
    }

    /**
     * Session 0 also needs a status other than 1, while session 1 only has to exist; neither check
     * looks at authentication.
     */
    private boolean isSessionReady(int sessionType) {
        boolean isReady = true;
        Session session = getSession(sessionType);
        if (sessionType == 0) {
            if (session == null || getStatus() == 1) {
                isReady = false;
            }
            return isReady;
        } else if (sessionType == 1) {
            if (session == null) {
                isReady = false;
            }
            return isReady;
        } else {
            return false;
        }
    }

    public boolean isHangqingAuthed() {
        return isSessionAuthed(0);
    }

    public boolean isCbasAuthed() {
        return isSessionAuthed(1);
    }

    /**
     * Stores the result on session 1. On success it flushes one queued request and updates the
     * behaviour log timer.
     */
    public void onCbasAuthResult(boolean isSucess) {
        Session session = getSession(1);
        if (session != null) {
            session.setAuthState(isSucess);
        }
        Logger.debug("UserBehaviorAnalysis", "++++++++++++m_bConnectToCbasServer=" + isSucess);
        if (isSucess) {
            sendBufferedRequestOfType(1);
        }
        if (isSucess && isSessionAuthed(1)) {
            BehaviorLogger log = MiddlewareProxy.getUserBehaviorInstance();
            if (log != null) {
                log.updateTimer();
            }
        }
    }

    /**
     * Success reports 11 for a VIP server and 4 otherwise, cancels the auth timeout and marks
     * session 0 authenticated. A failure changes nothing here, which leaves the pending timeout to
     * trigger the reconnect.
     */
    public void onHangqingAuthResult(boolean isSucess) {
        if (isSucess) {
            if (this.serverManager.isCurrentVipServer()) {
                notifyStatusChange(0, 11);
            } else {
                notifyStatusChange(0, 4);
            }
            cancelAuthTimeout();
        }
        Session session = getSession(0);
        if (isSucess && session != null) {
            session.setAuthState(true);
            session.onAuthSuccess();
        }
    }

    /**
     * Cancels the pending timeout and clears the user's chosen server type before starting over
     * with a fresh network check.
     */
    public void restartConnect() {
        cancelAuthTimeout();
        MiddlewareProxy.recordUserSelectedServerType(-1);
        disconnect(false);
        startConnect();
    }

    public void clearDesCipher() {
        if (this.desCipher != null) {
            this.desCipher = null;
        }
    }

    /**
     * An existing cipher is rekeyed rather than replaced.
     */
    private void initDesCipher(byte[] key) {
        if (this.desCipher == null) {
            this.desCipher = new DesCipher(key);
        } else {
            this.desCipher.setKey(key);
        }
    }

    /**
     * Loads and caches the public key on first use, after asking the UI manager to prepare files.
     * A missing or short key file returns null and caches nothing, so the next call tries again.
     */
    private RsaCipher getRsaCipher() {
        if (this.rsaCipher != null) {
            return this.rsaCipher;
        }
        MiddlewareProxy.getUiManager().prepareFiles();
        byte[] all = FileCacheUtil.readBytes("pubkey.dat");
        if (all == null || all.length < 258) {
            return null;
        }
        // the 64-byte modulus is stored at offset 194 of the key file
        byte[] mod = new byte[64];
        System.arraycopy(all, 194, mod, 0, 64);
        this.rsaCipher = new RsaCipher();
        this.rsaCipher.init(true, new RsaPublicKey(1, mod), new RsaPublicKey(new byte[]{1, 0, 1}));
        return this.rsaCipher;
    }

    /**
     * With isNeedReset true, this also clears the request queue and refresh state; see
     * resetHangqing.
     */
    public void disconnect(boolean isNeedReset) {
        resetHangqing(isNeedReset);
        closeSessions();
    }

    /**
     * Also stops the refresh timer thread and the data deliverer; received data is dropped until
     * setDataCallback is called again.
     */
    public void destroy() {
        disconnect(true);
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        if (this.dataCallback != null) {
            this.dataCallback.stop();
            this.dataCallback = null;
        }
    }

    /**
     * Clears recorded requests, then, under the lock, moves the status to 4 while closing so a
     * nested call does nothing. It closes and removes session 0 and returns the status to 1. A
     * session already in status 7 is removed without being closed, and in that case the cipher and
     * keys are kept.
     */
    private void closeSessions() {
        FrameStats.getInstance().clear();
        RequestRecordManager.getInstance().clearAll();
        synchronized (this) {
            if (getStatus() != 4) {
                setStatus(4);
                Session hangqingSession = getSession(0);
                if (hangqingSession != null) {
                    hangqingSession.setAuthState(false);
                    // Status 7 is the one the CBAS handler logs as disconnected, so such a session
                    // is not closed a second time.
                    if (hangqingSession.sessionStatus != 7) {
                        hangqingSession.closeSession();
                        resetCipherAndKeys();
                    }
                    removeSession(0);
                }
                if (getStatus() != 1) {
                    setStatus(1);
                }
            }
        }
    }

    /**
     * Marks session 1 unauthenticated first and resets the behaviour log, then closes the session
     * unless it is already disconnected and removes it.
     */
    public void closeCbasSession() {
        onCbasAuthResult(false);
        BehaviorLogger log = MiddlewareProxy.getUserBehaviorInstance();
        if (log != null) {
            log.reset(false);
        }
        Session session = getSession(1);
        synchronized (this) {
            if (session != null) {
                if (session.sessionStatus != 7) {
                    session.closeSession();
                }
                removeSession(1);
            }
        }
    }

    private void resetCipherAndKeys() {
        clearDesCipher();
        KeyManager.clear();
    }

    /**
     * Events 9, 10 and 11 are the ones the CBAS handler logs as send failure, receive failure and
     * send success.
     */
    @Override
    public void onSessionEvent(int sessionType, int statusEvent, Session session) {
        if (sessionType == 0) {
            onHangqingStatus(0, statusEvent, session);
        } else if (sessionType == 1) {
            onCbasStatus(1, statusEvent, session);
        }
    }

    private void onHangqingStatus(int aType, int statusEvent, Session session) {
        switch (statusEvent) {
            // A send failure after authentication disconnects with the queue cleared and reports
            // 6; before authentication the server is abandoned and the next one tried.
            case 9:
                if (isSessionAuthed(0)) {
                    disconnect(true);
                    dispatchStatusChange(aType, 6, 4);
                    return;
                }
                closeSessions();
                cancelAuthTimeout();
                connectNext();
                return;
            // Acts only when the session is in status 4, the connected state; otherwise the
            // receive failure is ignored.
            case 10:
                if (session != null && session.getSessionStatus() == 4) {
                    disconnect(true);
                    dispatchStatusChange(aType, 5, 3);
                    return;
                }
                return;
            // Each successful send pulls the next queued request, which is what drains the
            // hangqing queue.
            case 11:
                sendDefaultRequests();
                return;
            default:
                return;
        }
    }

    /**
     * A send failure, or a receive failure while connected, closes session 1 and reports 6; no
     * reconnect is started here.
     */
    private void onCbasStatus(int aType, int statusEvent, Session session) {
        switch (statusEvent) {
            case 9:
                Logger.info("CommunicationManager", "CBAS 数据发送失败");
                closeCbasSession();
                notifyStatusChange(aType, 6);
                return;
            case 10:
                Logger.info("CommunicationManager", "CBAS 数据接收失败");
                if (session != null && session.getSessionStatus() == 4) {
                    closeCbasSession();
                    notifyStatusChange(aType, 6);
                    return;
                }
                return;
            case 11:
                Logger.info("CommunicationManager", "CBAS 数据发送成功");
                return;
            default:
                return;
        }
    }

    @Override
    public void onSessionStatus(Session session, int sessionStatus) {
        if (session.getSessionType() == 0) {
            onHangqingSessionStatus(session, sessionStatus);
        } else if (session.getSessionType() == 1) {
            onCbasSessionStatus(session, sessionStatus);
        }
    }

    /**
     * Logs network timings and server details for a behaviour code, reporting netType 7 as 2.
     * Codes 1 and 2 carry only the connect cost. Codes 3 to 7 add the second cost, the server
     * index and the connected IP, falling back to the configured IP.
     */
    private void reportUserBehavior(Session session, int status) {
        BehaviorLogger log = MiddlewareProxy.getUserBehaviorInstance();
        NetChecker checker = getNetState();
        int netType = checker.getNetType();
        // Net type 7 is logged under the same value as type 2.
        if (netType == 7) {
            netType = 2;
        }
        int apnType = checker.getCarrierType();
        long costTime = this.connectDoneTime - this.connectStartTime;
        String[] ips = getServerIpList();
        long cbasCostTime = this.cbasConnectDoneTime - this.cbasConnectStartTime;
        ServerInfo aServerInfo = null;
        if (session != null && (session instanceof Socket)) {
            aServerInfo = ((Socket) session).getServerInfo();
        }
        int aServerIndex = aServerInfo != null ? aServerInfo.getServerIndex() : -1;
        String ip = "";
        if (aServerInfo != null) {
            ip = aServerInfo.getConnectedIp() != null ? aServerInfo.getConnectedIp() : aServerInfo.getIp();
        }
        switch (status) {
            case 1:
                if (log != null) {
                    log.logNetwork(status, costTime, 0, "", ips, 0, "", "", apnType, netType);
                    return;
                }
                return;
            case 2:
                if (log != null) {
                    log.logNetwork(status, costTime, 0, "", ips, 0, "", "", apnType, netType);
                    return;
                }
                return;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (log != null) {
                    log.logNetwork(status, costTime, cbasCostTime, "", ips, 0, aServerIndex + "", ip, apnType, netType);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Stamps connection times and picks the behaviour code. A connect (4) gives 3 on a first
     * connect and 6 otherwise. A failure or timeout (8, 10) gives 5 when the last tried index is
     * the list's final server, and otherwise 4 on a first connect or 7.
     */
    public void onSessionStatusChanged(Session session, int status) {
        switch (status) {
            case 1:
                this.cbasConnectStartTime = System.currentTimeMillis();
                return;
            case 2:
                this.connectStartTime = System.currentTimeMillis();
                this.isFirstConnect = false;
                return;
            case 4:
                this.cbasConnectDoneTime = System.currentTimeMillis();
                if (this.isFirstConnect) {
                    reportUserBehavior(session, 3);
                    return;
                } else {
                    reportUserBehavior(session, 6);
                    return;
                }
            case 8:
            case 10:
                this.cbasConnectDoneTime = System.currentTimeMillis();
                if (this.serverManager.getLastIndex() == this.serverManager.getServerList().getCount() - 1) {
                    reportUserBehavior(session, 5);
                    return;
                } else if (this.isFirstConnect) {
                    reportUserBehavior(session, 4);
                    return;
                } else {
                    reportUserBehavior(session, 7);
                    return;
                }
            case 12:
                this.connectDoneTime = System.currentTimeMillis();
                this.isFirstConnect = false;
                reportUserBehavior(session, 2);
                return;
            case 13:
                this.isFirstConnect = false;
                return;
            case 14:
                this.connectDoneTime = System.currentTimeMillis();
                this.isFirstConnect = true;
                reportUserBehavior(session, 1);
                return;
            default:
                return;
        }
    }

    /**
     * Updates the timings first. A connect (4) sets status 3, notifies the connect callback, which
     * starts the auth timeout, and sets connect-type bit 12. A disconnect (7) clears auth and sets
     * status 1. A failure or timeout (8, 10) closes the session and tries the next server.
     */
    private void onHangqingSessionStatus(Session session, int status) {
        onSessionStatusChanged(session, status);
        switch (status) {
            case 4: {
                setStatus(3);
                notifyConnectCallback(0);
                setConnectType(262144);
                int currentNetworkType = this.networkType;
                return;
            }
            case 7:
                session.setAuthState(false);
                setStatus(1);
                return;
            case 8:
            case 10:
                closeSessions();
                Logger.debug("sendlog", "Comm Session.SESSION_STATUS_CONNECT_FAIL");
                connectNext();
                return;
            default:
                return;
        }
    }

    /**
     * Failure and timeout close session 1 and move on to another CBAS server. The other statuses
     * are only logged, except that a connect also fires the connect callback and a disconnect also
     * clears auth.
     */
    private void onCbasSessionStatus(Session session, int status) {
        switch (status) {
            case 1:
                Logger.info("CommunicationManager", "CBAS session正在建立连接");
                return;
            case 4:
                Logger.info("CommunicationManager", "CBAS session连接成功");
                notifyConnectCallback(1);
                return;
            case 7:
                Logger.info("CommunicationManager", "CBAS session连接断开");
                session.setAuthState(false);
                return;
            case 8:
                Logger.info("CommunicationManager", "CBAS session连接失败");
                closeCbasSession();
                reconnectAfterFailure();
                return;
            case 10:
                Logger.info("CommunicationManager", "CBAS session连接超时 " + status);
                closeCbasSession();
                reconnectAfterFailure();
                return;
            default:
                return;
        }
    }

    /**
     * Restarts the CBAS list from its first server.
     */
    public void reconnectNextServer() {
        this.serverManager.resetCbasIndex();
        ServerInfo server = this.serverManager.getCbasServer();
        if (server != null) {
            createSession(server);
        }
    }

    /**
     * Removes the failed CBAS server before taking the next one, so a failing server is not
     * retried; when none is left, no session is created.
     */
    private void reconnectAfterFailure() {
        this.serverManager.removeCbasServer();
        ServerInfo server = this.serverManager.getCbasServer();
        if (server != null) {
            createSession(server);
        }
    }

    public void stopConnect() {
        closeSessions();
    }

    /**
     * Received bytes go straight to the deliverer; without one they are dropped.
     */
    @Override
    public void dispatchRawData(byte[] rawData, int header, int type, int aSessionType, int status) {
        if (this.dataCallback != null) {
            this.dataCallback.receive(rawData, header, type, aSessionType, status);
        }
    }

    /**
     * Closes without clearing the queue and reports status 1.
     */
    public void onNetworkDisconnected(int type) {
        HexinApplication.getInstance();
        disconnect(false);
        notifyStatusChange(0, 1);
        StringBuffer debugInfo = new StringBuffer();
        appendDebugInfo(debugInfo);
        Logger.warn("sendlog", "onNetWorkDisConnedted " + debugInfo.toString().replace('\n', ','));
    }

    /**
     * Reconnects when the status is disconnected or disconnecting, and when connected only if the
     * network type changed; connecting and unknown states are left alone. For example, a
     * connection on type 1 with aNetType 2 reconnects. The network type is recorded either way,
     * and createSession later compares it.
     */
    public void onNetworkConnected(int aNetType) {
        boolean isNeedReconnect = true;
        CommunicationService service = CommunicationService.getInstance();
        StringBuffer logString = new StringBuffer();
        logString.append("onNetworkConnected,");
        switch (getStatus()) {
            case 1:
                logString.append("disconnect");
                break;
            case 2:
                logString.append("connecting");
                isNeedReconnect = false;
                break;
            case 3:
                logString.append("connected");
                if (aNetType == this.networkType) {
                    isNeedReconnect = false;
                    break;
                }
                break;
            case 4:
                logString.append("disconnecting");
                break;
            default:
                logString.append("unknown");
                isNeedReconnect = false;
                break;
        }
        // Runs before the log line, so the log shows old->new.
        updateNetworkType(aNetType);
        logString.append(",").append("isNeedReconnect=");
        logString.append(isNeedReconnect).append(",");
        logString.append(this.lastNetworkType).append("->").append(this.networkType);
        appendDebugInfo(logString);
        Logger.warn("sendlog", logString.toString().replace('\n', ',') + ",phase=" + service.getConnectState());
        // The disconnect keeps the queue, so queued requests survive the restart.
        if (isNeedReconnect) {
            disconnect(false);
            startConnect();
        }
    }

    /**
     * Maps the APN code to a name for debug output.
     */
    private String getApnName() {
        StringBuffer buffer = new StringBuffer();
        switch (this.netState.getApnType()) {
            case 1:
                buffer.append("3gnet");
                break;
            case 2:
                buffer.append("3gwap");
                break;
            case 3:
                buffer.append("uninet");
                break;
            case 4:
                buffer.append("uniwap");
                break;
            case 5:
                buffer.append("cmnet");
                break;
            case 6:
                buffer.append("cmwap");
                break;
            case 7:
                buffer.append("ctnet");
                break;
            case 8:
                buffer.append("ctwap");
                break;
            default:
                buffer.append("unknown");
                break;
        }
        return buffer.toString();
    }

    private String getCommName() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("socket");
        return buffer.toString();
    }

    /**
     * Keeps the previous type so createSession can detect a network change.
     */
    private void updateNetworkType(int newType) {
        this.lastNetworkType = this.networkType;
        this.networkType = newType;
    }

    public int getCurrentNetworkType() {
        return this.networkType;
    }

    public int getLastNetworkType() {
        return this.lastNetworkType;
    }

    /**
     * Maps networkType to a name for debug output.
     */
    public String getNetworkTypeName() {
        StringBuffer buffer = new StringBuffer();
        switch (this.networkType) {
            case 1:
                buffer.append("wifi");
                break;
            case 2:
                buffer.append("mobile_net");
                break;
            case 3:
                buffer.append("cm_wap");
                break;
            case 4:
                buffer.append("cu_wap");
                break;
            case 5:
                buffer.append("3g_wap");
                break;
            case 6:
                buffer.append("ct_wap");
                break;
            default:
                buffer.append("unknown");
                break;
        }
        return buffer.toString();
    }

    /**
     * Acts only on session 0 and does nothing when it is missing.
     */
    public void setRandom(int key) {
        if (getHangqingSession() != null) {
            getHangqingSession().setRamdom(key);
        }
    }

    /**
     * Returns 0 when session 0 is missing; both senders in this class treat 0 as a reason not to
     * send.
     */
    public int getRandom(int type) {
        Session session = getHangqingSession();
        if (session != null) {
            return session.getRamdom();
        }
        return 0;
    }

    public int getPackageId() {
        return this.packageId;
    }

    public void resetPackageId() {
        this.packageId = 0;
        IdMapping.getInstance().clear();
    }

    /**
     * Appends newline-separated key=value lines, which both callers here turn into commas for
     * logging. The CBAS part is skipped only when sessions is null.
     */
    public void appendDebugInfo(StringBuffer debugInfo) {
        debugInfo.append("\nserver=");
        debugInfo.append(getHangqingServerIp());
        debugInfo.append("\nport=");
        debugInfo.append(getHangqingPort());
        debugInfo.append("\nusedserver=");
        debugInfo.append(this.usedServerIp);
        debugInfo.append("\nnettype=");
        debugInfo.append(getNetworkTypeName());
        debugInfo.append("\noperatortype=");
        debugInfo.append("null");
        debugInfo.append("\napntype=");
        debugInfo.append(getApnName());
        debugInfo.append("\ncommname=");
        debugInfo.append(getCommName());
        debugInfo.append("\ndns=");
        debugInfo.append(getSystemProperty("net.dns1"));
        debugInfo.append("\ncbasConnect=");
        debugInfo.append(isSessionAuthed(1));
        if (this.sessions != null) {
            Session cbasSession = this.sessions.get(1);
            if (cbasSession != null) {
                debugInfo.append("\ncbasServer=");
                debugInfo.append(cbasSession.getConnectedIP());
                debugInfo.append("\ncbasPort=");
                debugInfo.append(getCbasPort());
                return;
            }
            debugInfo.append("\ncbasServer=");
            debugInfo.append("null");
            debugInfo.append("\ncbasPort=");
            debugInfo.append("null");
        }
    }

    /**
     * Reads an Android system property through reflection; any failure is printed and yields null.
     */
    public static String getSystemProperty(String key) {
        String value = null;
        try {
            value = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            if (value != null && !"".equals(value)) {
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public String getHangqingServerIp() {
        Session session = getSession(0);
        if (session != null) {
            return session.getConnectedIP();
        }
        return null;
    }

    /**
     * Uses the current server's net value when it is 1, 2 or 3, and otherwise asks the server
     * manager about the connected IP; the result is 0 when no server was chosen.
     */
    public int getCurrentServerType() {
        int netType = 0;
        if (this.currentServerInfo != null) {
            netType = this.currentServerInfo.getNet();
            if (netType != 1 && netType != 3 && netType != 2) {
                netType = this.serverManager.getNetTypeOfHost(getHangqingServerIp());
            }
        }
        return netType;
    }

    private int getHangqingPort() {
        Session session = getSession(0);
        if (session != null && (session instanceof Socket)) {
            Socket client = (Socket) session;
            if (client.getServerInfo() != null) {
                return client.getServerInfo().getTcpPort();
            }
        }
        return 0;
    }

    private int getCbasPort() {
        Session session = getSession(1);
        if (session != null && (session instanceof Socket)) {
            Socket client = (Socket) session;
            if (client.getServerInfo() != null) {
                return client.getServerInfo().getTcpPort();
            }
        }
        return 0;
    }

    /**
     * The low 4 bits; this class only stores 1 to 4 there.
     */
    public int getStatus() {
        return this.stateBits & 15;
    }

    /**
     * Bits 4–11, mask 0xFF0.
     */
    private int getRetryCount() {
        return (this.stateBits & 4080) >> 4;
    }

    /**
     * -16 clears the low 4 bits; a status above 15 would spill into the retry count.
     */
    private void setStatus(int status) {
        this.stateBits = (this.stateBits & -16) | status;
    }

    /**
     * Example: stateBits 0x12 (retry 1, status 2) becomes (2 << 4) | (0x12 & ~0xFF0) = 0x22.
     */
    private void incrementRetryCount() {
        int retryCount = getRetryCount();
        if (retryCount != 255) {
            this.stateBits = ((retryCount + 1) << 4) | (this.stateBits & -4081);
        }
    }

    /**
     * Only type 262144 sets bit 12 (4096); any other type clears bits 12–15.
     */
    private void setConnectType(int type) {
        int connType = 0;
        switch (type) {
            case 262144:
                connType = 4096;
                break;
        }
        this.stateBits = (this.stateBits & -61441) | connType;
    }

    /**
     * Uses -1 as the context code.
     */
    private void notifyStatusChange(int sessionType, int status) {
        dispatchStatusChange(sessionType, status, -1);
    }

    /**
     * Records the status for replay to later listeners; the context code is not passed on to them.
     */
    private void dispatchStatusChange(int owner, int status, int contextCode) {
        this.lastStatus = status;
        if (this.statusListeners != null) {
            for (NetworkEventListener listener : this.statusListeners) {
                listener.onNetworkEvent(owner, status);
            }
        }
    }

    /**
     * A session 0 connect starts the auth timeout only when a callback is set.
     */
    public void notifyConnectCallback(int sessionType) {
        if (this.connectCallback != null) {
            this.connectCallback.onConnect(sessionType);
            if (sessionType == 0) {
                startAuthTimeout();
            }
        }
    }

    /**
     * Schedules with the current delay, which may already have been lengthened by earlier
     * timeouts.
     */
    public void startAuthTimeout() {
        this.authTimeoutFuture = ThreadPool.getInstance().schedule(this.authTimeoutTask, (long) this.authTimeoutMs, TimeUnit.MILLISECONDS);
    }

    public void cancelAuthTimeout() {
        if (this.authTimeoutFuture != null) {
            ThreadPool.cancel(this.authTimeoutFuture, false);
            this.authTimeoutFuture = null;
        }
    }

    /**
     * A new listener immediately receives the last status when it is 4, 7 or 11, and receives
     * nothing for 5. Any other value, including the initial -1, restarts connection to all
     * servers, so the first registration starts connecting. Null and already registered listeners
     * are ignored.
     */
    public void addStatusListener(NetworkEventListener listener) {
        if (listener != null) {
            if (this.statusListeners == null) {
                this.statusListeners = new ArrayList();
            }
            if (!this.statusListeners.contains(listener)) {
                this.statusListeners.add(listener);
                Logger.info("CommunicationManager", "registerStatusChangeListener and notify last status:" + this.lastStatus);
                switch (this.lastStatus) {
                    case 4:
                    case 7:
                    case 11:
                        listener.onNetworkEvent(0, this.lastStatus);
                        return;
                    case 5:
                        return;
                    default:
                        reConnectAllServer(7);
                        return;
                }
            }
        }
    }

    public void removeStatusListener(NetworkEventListener listener) {
        if (this.statusListeners != null) {
            this.statusListeners.remove(listener);
        }
    }

    public void setConnectCallback(ConnectCallback callback) {
        this.connectCallback = callback;
    }

    public void setPushListener(ConnectionListener listener) {
        this.pushListener = listener;
    }

    public void clearPushListener() {
        this.pushListener = null;
    }

    public void setDataCallback(PackageDeliverer callback) {
        this.dataCallback = callback;
    }

    /**
     * Wraps the call in a RequestParams with page id 65280 and the given priority, timeout and
     * flags. auto is stored as cancelled, isNeedWaitDialog as ready, and quiet, inverted, as
     * enabled. The request is then queued for its session type and either sent or used to start a
     * reconnect.
     */
    private void sendFrame(int framidx, Vector<Integer> pageids, int priority, int reqType, String pszBuffer, byte[] data, int dataOffset, int dataLen, int timeout, int pageId, boolean quiet, int flags, boolean auto, boolean isNeedWaitDialog, int sessionType) {
        Logger.info("CommunicationManager", "enter into _reques frameid==>" + framidx + " pageid==>" + pageId + " sessionType==>" + sessionType);
        if (Logger.isFileLogEnabled()) {
            Logger.writeToFile("info", framidx, -1, -1, "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType + ",isAotuRequest=" + auto + ",nDataLength=" + dataLen + ",pszBuffer=" + pszBuffer + ":send");
        }
        RequestParams info = new RequestParams();
        info.setKind(framidx);
        info.setPriority(priority);
        info.setIds(pageids);
        info.setId(65280);
        // A request type of 0 means 65536.
        info.setOffset(reqType != 0 ? reqType : 65536);
        info.setTimeout(timeout);
        info.setCancelled(auto);
        info.setReady(isNeedWaitDialog);
        info.setEnabled(!quiet);
        info.setFlags(flags);
        if (pszBuffer != null && pszBuffer.length() > 0) {
            // For frames 11601 to 11999 and 2680, the hd info is appended on its own line: 'a=1'
            // becomes 'a=1\r\n' plus the info, while 'a=1\r\n' gets the info directly.
            if (isNeedHdInfo(framidx)) {
                String hdInfo = MiddlewareProxy.getHdInfo(true);
                if (hdInfo != null && hdInfo.length() > 0) {
                    if (pszBuffer.lastIndexOf("\r\n") != pszBuffer.length() - 2) {
                        pszBuffer = pszBuffer + "\r\n";
                    }
                    Logger.debug("AM_WEITUO", "CommunicationManager _request=" + hdInfo + ",frameid=" + framidx);
                    pszBuffer = pszBuffer + hdInfo;
                }
            }
            // Type 983040 keeps its text out of the request, so only the data is sent.
            if (reqType != 983040) {
                info.setName(pszBuffer);
            }
            // A kline period request marks the request finished and restarts kline ids when its
            // text changes.
            if (pszBuffer.indexOf("klineperiod=") >= 0) {
                info.setFinished(true);
                if (!this.lastKlineRequest.equals(pszBuffer)) {
                    this.lastKlineRequest = pszBuffer;
                    this.klinePeriodId = -1;
                }
            }
        }
        final String originalText = pszBuffer;
        if (data != null && dataLen > 0) {
            info.setData(data);
        }
        switch (sessionType) {
            case 0:
                // The request is queued first; while session 0 is unauthenticated the queue is
                // emptied and a non-auto request is not kept.
                addHangqingRequest(info);
                if (!isHangqingConnected()) {
                    // Only non-auto requests trigger a network check and a full reconnect with
                    // code 2, and a failed check reports status 1. Auto requests just wait.
                    if (!auto) {
                        Logger.info("CommunicationManager", "request is not send!!! reason: session is null, now try to connect");
                        if (Logger.isFileLogEnabled()) {
                            Logger.writeToFile("info", framidx, -1, -1, "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType + ",isAotuRequest=" + auto + ",nDataLength=" + dataLen + ", \n pszBuffer=" + originalText + "\n:session=null,need reConnect");
                        }
                        final int frame = framidx;
                        final int type = reqType;
                        final boolean isAuto = auto;
                        final int length = dataLen;
                        final int session = sessionType;
                        requestNetCheck(new NetChecker.NetCheckCallback() {

                            @Override
                            public void onSuccess(int netType) {
                                Logger.info("CommunicationManager", "equest is not send!!! _request()==goNextSuccess()");
                                CommunicationManager.this.reConnectAllServer(2);
                                if (Logger.isFileLogEnabled()) {
                                    Logger.writeToFile("info", frame, -1, -1, "ComunicationManager_*_request:sessionType=" + session + ",reqType=" + type + ",isAotuRequest=" + isAuto + ",nDataLength=" + length + ", \n pszBuffer=" + originalText + "\n:session=null,network is ok,and reconnect all");
                                }
                            }

                            @Override
                            public void onFail() {
                                CommunicationManager.this.notifyStatusChange(0, 1);
                                if (Logger.isFileLogEnabled()) {
                                    Logger.writeToFile("info", frame, -1, -1, "ComunicationManager_*_request:sessionType=" + session + ",reqType=" + type + ",isAotuRequest=" + isAuto + ",nDataLength=" + length + ", \n pszBuffer=" + originalText + "\n:session=null,network is wrong,and notify");
                                }
                            }
                        });
                        return;
                    }
                    Logger.info("CommunicationManager", "auto request, seesion is null, no need to reconnect");
                    if (Logger.isFileLogEnabled()) {
                        Logger.writeToFile("info", framidx, -1, -1, "ComunicationManager_*_request:sessionType=" + sessionType + ",reqType=" + reqType + ",isAotuRequest=" + auto + ",nDataLength=" + dataLen + ", \n pszBuffer=" + originalText + "\n:session=null,no need reConnect");
                        return;
                    }
                    return;
                }
                Logger.info("CommunicationManager", "request is send!!! reason: session is connected!!!");
                // Even while connected, the request is sent only once session 0 is authenticated;
                // see sendBufferedRequestOfType.
                sendDefaultRequests();
                return;
            case 1:
                addCbasRequest(info);
                // Without session 1, a non-auto request starts a CBAS connection; a connected but
                // unauthenticated session is closed and restarted. The queued request goes out
                // after authentication succeeds.
                if (!isSessionReady(1)) {
                    if (!auto) {
                        reconnectNextServer();
                        return;
                    }
                    return;
                } else if (isSessionAuthed(1)) {
                    sendBufferedRequestOfType(1);
                    return;
                } else {
                    Logger.verbose("CommunicationManager", "CommunicationManager_request:isReconnectServIfDisconnect=" + (!auto) + ",info=connected but not auth success!");
                    if (!auto) {
                        closeCbasSession();
                        reconnectNextServer();
                        return;
                    }
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Frames that receive the extra hd info lines.
     */
    private boolean isNeedHdInfo(int framidx) {
        return ((framidx >= 11601 && framidx <= 11999) || framidx == 2680) && framidx != 2016;
    }

    /**
     * While session 0 is unauthenticated, only auto requests survive, and each one clears the
     * queue before it is added. At more than 5 entries, that is 6, the whole queue is dropped
     * before adding, so at most 6 are ever held.
     */
    private void addHangqingRequest(RequestParams requestInfo) {
        synchronized (this.hangqingRequests) {
            if (!isSessionAuthed(0)) {
                this.hangqingRequests.removeAllElements();
                if (!requestInfo.isCancelled()) {
                    return;
                }
            }
            if (this.hangqingRequests.size() > 5) {
                this.hangqingRequests.removeAllElements();
            }
            this.hangqingRequests.add(requestInfo);
        }
    }

    /**
     * Uses the same bound as the hangqing queue; an unauthenticated session empties the queue, but
     * the new item is still added.
     */
    private void addRefreshQueueItem(RequestParams requestInfo) {
        synchronized (this.refreshRequests) {
            if (!isSessionAuthed(0)) {
                this.refreshRequests.removeAllElements();
            }
            if (this.refreshRequests.size() > 5) {
                this.refreshRequests.removeAllElements();
            }
            this.refreshRequests.add(requestInfo);
        }
    }

    /**
     * Uses the same bound, without an auth check.
     */
    private void addCbasRequest(RequestParams requestInfo) {
        synchronized (this.cbasRequests) {
            if (this.cbasRequests.size() > 5) {
                this.cbasRequests.removeAllElements();
            }
            this.cbasRequests.add(requestInfo);
        }
    }

    /**
     * Runs only when refreshRequests has entries and no task is scheduled. Each start counts as a
     * round, and each tick counts another, clears the retry flag and sends one queued request.
     * isForceRefresh fires the first tick at once instead of after one interval.
     */
    private void startRefreshTimer(boolean isForceRefresh) {
        if (this.refreshRequests.size() <= 0) {
            Logger.log("startTimer fail, m_Array_Refresh_Request size=" + this.refreshRequests.size(), 'e');
        } else if (this.refreshTask == null) {
            if (this.timer == null) {
                this.timer = new Timer("timer_CommunicationManager");
            }
            Logger.info("CommunicationManager", "************************************************startTimer time=" + new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ").format(new Date(System.currentTimeMillis())));
            this.refreshRound++;
            this.refreshTask = new TimerTask() {

                @Override
                public void run() {
                    if (CommunicationManager.this.isConnectionAlive()) {
                        CommunicationManager.this.refreshRound++;
                        CommunicationManager.this.sendRetryFlag = 0;
                        CommunicationManager.this.sendDefaultRequests();
                        // Example: rounds up to 49 run every 6 seconds. The tick that reaches 50
                        // restarts the timer, whose start makes 51 with a 30-second period, and
                        // later rounds never equal 50 again.
                        if (CommunicationManager.this.isRefreshLimitReached()) {
                            CommunicationManager.this.stopRefresh(false, false, false);
                            CommunicationManager.this.startRefreshTimer(false);
                            return;
                        }
                        return;
                    }
                    CommunicationManager.this.stopRefresh(false, false, true);
                }
            };
            if (isForceRefresh) {
                this.timer.schedule(this.refreshTask, 0, (long) getRefreshInterval());
                return;
            }
            int timeout = getRefreshInterval();
            this.timer.schedule(this.refreshTask, (long) timeout, (long) timeout);
        }
    }

    /**
     * Compares for equality, so the switch to the longer interval happens exactly once per count.
     */
    private boolean isRefreshLimitReached() {
        return this.refreshRound == 50;
    }

    private boolean isConnectionAlive() {
        return true;
    }

    /**
     * 6000 ms below round 50 and 30000 ms from then on.
     */
    private int getRefreshInterval() {
        return this.refreshRound < 50 ? 6000 : 30000;
    }

    /**
     * isNew resets the round count and clears the refresh requests. isCancelReconnect cancels the
     * retry task and, together with isDisconected, drops pendingRequest.
     */
    private synchronized void stopRefresh(boolean isNew, boolean isDisconected, boolean isCancelReconnect) {
        stopTimerTask();
        if (isNew) {
            this.refreshRound = 0;
            clearRefreshRequests();
        }
        if (isCancelReconnect) {
            clearRetryTask(isDisconected);
        }
    }

    private void stopTimerTask() {
        if (this.refreshTask != null) {
            Logger.info("CommunicationManager", "**************************************stopTimerTask:" + new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss     ").format(new Date(System.currentTimeMillis())));
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    private void clearRetryTask(boolean isDisconected) {
        if (this.retryTask != null) {
            this.retryTask.cancel();
            this.retryTask = null;
        }
        if (isDisconected && this.pendingRequest != null) {
            this.pendingRequest = null;
        }
    }

    public int getKlinePeriodId() {
        return this.klinePeriodId;
    }

    public void setKlinePeriodId(int periodId) {
        this.klinePeriodId = periodId;
    }

    public Session getSession(int sessionType) {
        return this.sessions.get(sessionType);
    }

    public Session getHangqingSession() {
        return this.sessions.get(0);
    }

    /**
     * Returns false when the session is missing.
     */
    public boolean isSessionAuthed(int sessionType) {
        Session session = this.sessions.get(sessionType);
        return session == null ? false : session.getAuthSate();
    }

    /**
     * Only drops the map entry; closing the session is the caller's job.
     */
    public void removeSession(int sessionType) {
        this.sessions.remove(Integer.valueOf(sessionType));
    }

    public String getSessionTag() {
        return this.sessionTag;
    }

    public void setSessionTag(String tag) {
        this.sessionTag = tag;
    }

    /**
     * A buffered page request; its constructor takes pageId before instanceId, the reverse of the
     * field order.
     */
    class RequestItem {
        int frameId;
        int instanceId;
        int pageId;
        String text;

        public RequestItem(int frameId, int pageId, int instanceId, String text) {
            this.frameId = frameId;
            this.pageId = pageId;
            this.instanceId = instanceId;
            this.text = text;
        }
    }
}
