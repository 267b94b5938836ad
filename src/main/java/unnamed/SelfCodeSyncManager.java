/*
 * Keeps the user's watch-list codes in step with a server copy using a float version counter.
 * Local edits arrive through setSelfCodes, which stores the list, starts a background name lookup
 * and posts an encoded save; queries go out through retryQuery. The inner SyncResponseHandler
 * builds both requests, parses the XML replies and routes them by tag to handleQueryResult or
 * handleSaveResult. Those handlers compare versions to decide whether the server list or the local
 * list wins. The shared state (selfCodes, versionNumber and the retry and failure counters) lives
 * in the outer singleton and is reset on a user change.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.DESCrypt;
import com.evtanix.util.HexinUtils;

import java.io.ByteArrayInputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelfCodeSyncManager implements AppExitListener{

    private static SelfCodeSyncManager instance;
    private static final ExecutorService NAME_LOOKUP = Executors.newSingleThreadExecutor();
    private int syncFailCount = 0;
    private int retryCount = 0;
    /**
     * Local list version: each local save adds 0.1, a query or save reply may replace it with the
     * server value, and a user change resets it to 1.0.
     */
    private float versionNumber = 1.0f;
    private String selfCodes;
    /**
     * Formats the version with one decimal for save requests, e.g. 1.1f becomes "1.1"; query
     * requests append the float's own string form instead.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".0");

    private final SyncResponseHandler responseHandler = new SyncResponseHandler();;

    private SelfCodeSyncManager(){
    }

    public static SelfCodeSyncManager getInstance(){
        if(instance == null){
            instance = new SelfCodeSyncManager();
        }
        return instance;
    }

    /**
     * Looks up names on one background thread, in the order the lists came, then hands codes and
     * names to syncSelfstock together, so the latest list is the one kept. If the app starts
     * exiting during the loop, it returns without syncing anything.
     */
    private void syncStockNames(final String codes){
        if(MiddlewareProxy.isAppExiting() || null == codes){
            return;
        }

        Runnable thread=new Runnable(){
            @Override
            public void run(){
                // Codes are split on "|", so "A|B" gives two lookups; an empty string still yields
                // one empty code.
                String[] codelist = codes.split("\\|");
                String[] namelist=new String[codelist.length];
                for(int i=0;i<codelist.length;i++){
                    if(MiddlewareProxy.isAppExiting()){
                        return;
                    }
                    String name = MiddlewareProxy.getStockName(codelist[i]);
                    // Missing names become "--" so the code and name arrays stay the same length
                    // for syncSelfstock.
                    if(name==null||"".equals(name)){
                        name="--";
                    }
                    namelist[i]=name;
                }
                MiddlewareProxy.syncSelfstock(codelist, namelist);
            }
        };
        NAME_LOOKUP.execute(thread);
    }

    public void retryQuery(){
        // Gives up once more than 10 retries have run, so at most 11 queries go out per user until
        // onUserChanged resets the count; a temporary user gets no retry at all.
        if(retryCount > 10 || MiddlewareProxy.isUserInfoTemp()){
            return;
        }
        retryCount++;
        responseHandler.sendQueryRequest();
    }

    public void onUserChanged(String preUser, String curUser){
        // A null previous user counts as a change; the local list and counters are cleared only
        // when the user actually differs.
        if(preUser == null || !preUser.equals(curUser)){
            MiddlewareProxy.clearSelfCodeList();
            retryCount = 0;
            versionNumber = 1.0f;
            MiddlewareProxy.initLocalSelfStockList();
        }
    }

    public void setSelfCodes(String codes) {
        if(codes == null){
            codes = "";
        }
        // The comparison uses the incoming text before its trailing "|" is removed, so "A|B|"
        // against a stored "A|B" still counts as different and triggers a fresh save.
        if (TextUtils.isEmpty(selfCodes) || !TextUtils.equals(selfCodes, codes)) {
            // Only one trailing separator is stripped, which matches lists joined with a trailing
            // "|", such as those from SelfStockSyncDialog.joinCodes.
            if (codes.endsWith("|")) {
                codes = codes.substring(0, codes.length() - 1);
            }
            selfCodes = codes;
            syncStockNames(selfCodes);
            String enCodes = responseHandler.encryptCodes(codes);
            responseHandler.sendSaveRequest(enCodes);
            // The version is bumped after the save request is built, so the request carries the
            // pre-increment value: for example, 1.0 is sent and the counter then becomes 1.1.
            versionNumber += 0.1f;
        }
    }

    /**
     * Returns defaultVer unless HexinUtils.isNumerical accepts the text, so a null or non-numeric
     * version falls back to the caller's default.
     */
    private float parseVersion(String versionStr, float defaultVer){
        float version = defaultVer;
        if(HexinUtils.isNumerical(versionStr)){
            version = Float.parseFloat(versionStr);
        }
        return version;
    }

    class SyncResponseHandler implements DataChannel {

        @Override
        public void request() {
        }

        private int registerRequest() {
            int instanceId = -1;
            try {
                instanceId = InstanceIdManager.acquireInstanceId(this);
            } catch (QueueFullException e) {
                e.printStackTrace();
            }
            return instanceId;
        }

        @Override
        public void receive(ServerMessage nextMessage) {
            if (nextMessage instanceof BinaryResponse) {
                BinaryResponse response = (BinaryResponse) nextMessage;
                // Only data type 4 payloads are parsed, read as UTF-8 XML into a QueryResult whose
                // tag name picks the handler; replies without a code are ignored.
                if (response.getDataType() == 4) {
                    byte[] content = response.getData();
                    ByteArrayInputStream is = new ByteArrayInputStream(content);
                    QueryResult queryResult = new QueryResult();
                    HexinUtils.stuffXml(is, queryResult, "utf-8");
                    if (queryResult != null && queryResult.code != null) {
                        if ("cc_query_zxgth".equals(queryResult.tagName)) {
                            handleQueryResult(queryResult);
                        } else if ("cc_save_zxgth".equals(queryResult.tagName)) {
                            handleSaveResult(queryResult);
                        }
                    }
                }
            }
        }

        private void sendSaveRequest(String selfcodes) {
            // Skips when there is no user info or the encoded content is empty, which also covers
            // an encryption failure, since encryptCodes then returns an empty string.
            if (MiddlewareProxy.getUserInfo() == null || null == selfcodes || selfcodes.length() <= 0) {
                return;
            }
            StringBuilder request = new StringBuilder();
            String userid = MiddlewareProxy.getUserInfo().getUserId();
            String userName = MiddlewareProxy.getUserInfo().getUserName();

            if (userid != null && userid.length() > 0) {
                // Users with no name or a name starting with "mt_" are not synced; syncFailCount
                // is counted here per send attempt, before any reply arrives.
                if (userName != null && !userName.startsWith("mt_")) {
                    syncFailCount++;
                    // The request is three newline-separated lines: the host, a URL query carrying
                    // the encoded list and formatted version, and a post flag.
                    request.append("Host=udata").append("\n").append("Url=reqtype=")
                            .append("cc_save_zxgth").append("&userid=").append(userid.trim()).append("&content=").append(selfcodes)
                            .append("&ver=").append(decimalFormat.format(versionNumber))
                            .append("&type=").append("mobile,custom,metalselfcode")
                            .append("&encoding=utf-8").append("\n")
                            .append("flag=post");
                    MiddlewareProxy.request(4214, 1101,
                            registerRequest(), request.toString(), true, true);
                }
            }
        }

        private void sendQueryRequest() {
            if (MiddlewareProxy.getUserInfo() == null) {
                return;
            }
            StringBuilder request = new StringBuilder();
            String userid = MiddlewareProxy.getUserInfo().getUserId();
            String userName = MiddlewareProxy.getUserInfo().getUserName();

            if (userid != null && userid.length() > 0) {
                if (userName != null && !userName.startsWith("mt_")) {
                    request.append("Host=udata").append("\n").append("Url=reqtype=")
                            .append("cc_query_zxgth").append("&userid=").append(userid.trim())
                            .append("&type=").append("mobile,custom,metalselfcode")
                            .append("&encoding=utf-8")
                            .append("&app=").append("mobile").append("&ver=")
                            .append(versionNumber).append("\n")
                            .append("flag=post");
                    MiddlewareProxy.request(4215, 1101, registerRequest(), request
                            .toString(), true, true);
                }
            }
        }

        private void handleQueryResult(QueryResult result) {
            // Replies whose code is not "0" are ignored, leaving local state unchanged.
            if ("0".equals(result.code)) {
                String selfcodes = null;
                Vector<HashMap<String, String>> cbcontent = result.items;
                if (cbcontent.isEmpty()) {
                    // 后台为空时，先清空本地自选股，再同步默认自选股
                    if (!MiddlewareProxy.isUserInfoTemp()) {
                        MiddlewareProxy.clearSelfCodeList();
                        String[] defaultCodes = SelfStockManager.DEFAULT_CODES;
                        // The defaults become both the local selfCodes and the copy saved to the
                        // server, after names are looked up for them.
                        selfCodes = joinCodes(defaultCodes);
                        syncStockNames(selfCodes);
                        selfcodes = encryptCodes(selfCodes);
                        if (selfcodes != null) {
                            responseHandler.sendSaveRequest(selfcodes);
                        }
                    }
                } else {
                    HashMap<String, String> item = cbcontent.get(0);
                    if("1".equals(item.get("max_version"))){
                        // max_version 为 1 时不修改本地自选股和版本号
                        refreshSelfStock();
                        return;
                    }
                    // A missing or non-numeric server version is treated as 1.1.
                    float ver = parseVersion(item.get("version"), 1.1f);
                    // A newer local version wins: local 1.3 against server 1.2 re-sends the local
                    // list and keeps 1.3, while local 1.0 against 1.2 falls through and adopts the
                    // server list and version.
                    if(versionNumber > ver){
                        syncStockNames(selfCodes);
                        String encodeCodes = encryptCodes(selfCodes);
                        if(encodeCodes != null){
                            responseHandler.sendSaveRequest(encodeCodes);
                        }
                        refreshSelfStock();
                        return;
                    }
                    versionNumber = ver;

                    // The server list arrives encoded in the reply text and is decoded before it
                    // replaces selfCodes.
                    selfcodes = result.text;
                    selfcodes = this.decryptCodes(selfcodes);
                    selfCodes = selfcodes;
                    syncStockNames(selfcodes);
                    refreshSelfStock();
                }
            }
        }

        private void refreshSelfStock() {
            if(MiddlewareProxy.getmRuntimeDataManager() != null){
                MiddlewareProxy.getmRuntimeDataManager().refreshData(4, HexinApplication.getInstance(), 2);
            }
        }

        private void handleSaveResult(QueryResult result) {
            Vector<HashMap<String, String>> cbcontent = result.items;
            if(!cbcontent.isEmpty()){
                HashMap<String, String> item = cbcontent.get(0);

                // The server's version from the first item overwrites the local counter, falling
                // back to 1.0 when it cannot be parsed.
                versionNumber = parseVersion(item.get("version"), 1.0f);
            }
            if (!"0".equals(result.code)) {//更新失败
                // Each send has already counted toward syncFailCount, so after a first failed save
                // the count is 1 and one resend happens; if that fails too, the count is 2 and
                // nothing more is sent until a success resets it.
                if (syncFailCount < 2) {
                    String enCodes = responseHandler.encryptCodes(selfCodes);
                    responseHandler.sendSaveRequest(enCodes);
                    versionNumber = versionNumber + .1f;
                }
            } else {
                syncFailCount = 0;
            }
        }

        private String encryptCodes(String codes){
            String enCodes = "";
            // An empty list is encoded as the literal text "null", which decryptCodes maps back to
            // an empty string, so an empty list survives the round trip.
            if(TextUtils.isEmpty(codes)){
                codes = "null";
            }
            try {
                enCodes = DESCrypt.encodeBase64(codes.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return enCodes;
        }

        private String decryptCodes(String enCodes){
            String codes = null;
            if(enCodes == null){
                return codes;
            }
            try {
                byte[] bs = DESCrypt.decodeBase64NoWrap(enCodes);
                codes = new String(bs);
                if(TextUtils.equals("null", codes)){
                    codes = "";
                }
            } catch (Exception e) {
                // A decoding failure leaves the result null, so selfCodes can become null after a
                // bad reply.
                e.printStackTrace();
            }
            return codes;
        }
    }

    @Override
    public void onAppExit() {
        InstanceIdManager.releaseInstanceId(responseHandler);
    }

    /**
     * Joins with "|" and no trailing separator: ["A","B"] gives "A|B", an empty array gives null
     * and a null array gives an empty string.
     */
    public String joinCodes(String[] codes) {
        StringBuffer sb = new StringBuffer();
        if (codes != null) {
            int len = codes.length;
            if(len == 0){
                return null;
            }
            for (int i = 0; i < len; i++) {
                String code = codes[i];
                sb.append(code).append("|");
            }
            if (len > 0) {
                sb.deleteCharAt(sb.length()-1);
            }
        }

        return sb.toString();
    }
}
