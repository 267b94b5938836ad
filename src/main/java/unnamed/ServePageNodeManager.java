/*
 * Singleton that holds the current set of service-page node configurations and keeps it in step
 * with a cached JSON file, the bundled assets and a remote config URL. refreshNodes loads on the
 * calling thread: it uses the cached JSON only when every entry image it needs is already on disk,
 * otherwise the asset copy, and then pulls entry images into memory. requestNodes fetches the
 * remote JSON on a pool thread. When that JSON differs from the current nodes, it downloads the
 * images, swaps the nodes in and writes the JSON to the cache file. getNodes and replaceNodes
 * synchronize on this instance, and getNodes hands out a copy.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.firstpage.EntryList;
import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServePageNodeManager {

    /** 节点列表 **/
    public Collection<FirstpageNodeConfig> nodes;
    /**
     * Callback used only by reloadNodes, set through setListener.
     */
    private NodeDataCallback listener;
    /**
     * Overwritten by every parseNodes call that finds a "time" key, whether or not those nodes are
     * then used.
     */
    private long updateTime = 0;
    /**
     * Like updateTime, overwritten by each parsed JSON that has a "downloadurl" key.
     */
    private String downloadUrl = null;
    private static ServePageNodeManager instance;

    private ServePageNodeManager() {

    }

    /**
     * Lazily creates the single instance under the class lock.
     */
    public static synchronized ServePageNodeManager getInstance() {
        if (instance == null) {
            instance = new ServePageNodeManager();
        }
        return instance;
    }

    /**
     * 刷新服务页数据
     */
    public void refreshNodes() {
        // Runs file and asset reads on the calling thread. If the cache yields no usable nodes,
        // the assets are tried. If both fail, the previous nodes stay in place. Images are then
        // cached from whatever nodes are current.
        boolean isNotNeedReload = loadNodesFromCache();
        if (!isNotNeedReload) {
            loadNodesFromAssets();
        }
        cacheNodeImages();
    }

    /**
     * Reads servepage/servepage_nodes.txt from the assets. Returns true only when it parses to at
     * least one node, and those nodes then replace the current set. Unlike the cache path, this
     * path makes no image check.
     */
    private boolean loadNodesFromAssets() {
        boolean isOK = false;
        String configJson = HexinUtils.readStringFromAssets(HexinApplication.getInstance().getAssets(),
                    "servepage" + File.separator + "servepage_nodes.txt");
        if (configJson != null && !"".equals(configJson)) {
            // 解析节点
            Collection<FirstpageNodeConfig> list = parseNodes(configJson);
            if (list != null && !list.isEmpty()) {
                replaceNodes(list);
                isOK = true;
            }
        }
        return isOK;
    }

    /**
     * Reads the same relative path under the app cache directory, which is the file requestNodes
     * writes. Parsed nodes are accepted only if hasAllCachedImages finds their entry images on
     * disk, so nodes with missing pictures are never installed from the cache.
     */
    private boolean loadNodesFromCache() {
        boolean isOK = false;

        if (!HexinApplication.getInstance().getCacheDir().exists()) {
            HexinApplication.getInstance().getCacheDir().mkdirs();
        }

        String configJson = HexinUtils.readStringCache(new File(HexinApplication.getInstance().getCacheDir()
                .getAbsoluteFile()
                + File.separator
                + "servepage" + File.separator + "servepage_nodes.txt"));

        if (configJson != null && !"".equals(configJson)) {
            // 解析节点
            Collection<FirstpageNodeConfig> list = parseNodes(configJson);
            if (list != null && !list.isEmpty()) {
                if (hasAllCachedImages(list)) {
                    replaceNodes(list);
                    isOK = true;
                }
            }
        }
        return isOK;
    }

    /**
     * 获取页面节点，并缓存图片
     */
    private void cacheNodeImages() {
        // Works on the copy returned by getNodes, so a concurrent replaceNodes cannot disturb the
        // loop. Only the data strings of those nodes are parsed into items whose images are loaded
        // into memory.
        Collection<FirstpageNodeConfig> list = getNodes();
        if (list == null || list.isEmpty()) {
            return;
        }
        for (FirstpageNodeConfig node : list) {
            // tid 为 2 的节点数据是入口列表
            if (node.tid == 2) {
                ArrayList<EntryList.EntryItem> items = EntryList.parseAndFilterItems(node.data);
                // 缓存图片
                if (items != null && items.size() != 0) {
                    ServePageImageCache.getInstance().cacheImages(items);
                }
            }
        }
    }

    /**
     * 判断所需图片是已经缓存
     */
    protected boolean hasAllCachedImages(Collection<FirstpageNodeConfig> nodes) {
        // Returns true when no node has tid 2. For a tid-2 node, a null or empty item list gives
        // false, and so does any item whose normal image is not on disk; hot images are not
        // checked. Example: with two tid-2 nodes, where the second has one item lacking a local
        // image, the result is false.
        boolean isOK = true;

        for (FirstpageNodeConfig node : nodes) {
            if (node.tid == 2) {
                ArrayList<EntryList.EntryItem> items = EntryList.parseAndFilterItems(node.data);
                if (items != null && items.size() != 0) {
                    isOK = true;
                    for (EntryList.EntryItem item : items) {
                        if (!ServePageImageCache.getInstance().hasLocalImage(HexinApplication.getInstance(),
                                item.imageUrl)) {
                            return false;
                        }
                    }
                } else {
                    return false;
                }
            }
        }
        return isOK;
    }

    /**
     * 刷新节点数据
     */
    public void requestNodes(final NodeDataCallback callback) {
        // The network call and everything after it run on a ThreadPool thread, so the callback is
        // invoked off the caller's thread. With a callback, every outcome except a successful swap
        // reports false: an empty response, no nodes, nodes equal to the current ones, an image
        // failure or an exception.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String configJson = HexinUtils.requestJsonString(getConfigUrl());
                if (configJson == null || "".equals(configJson)) {
                    if (callback != null) {
                        callback.notifyNodeConfigDataArrive(false);
                    }
                } else {
                    // 解析节点
                    Collection<FirstpageNodeConfig> list = parseNodes(configJson);
                    if (list == null || list.isEmpty()) {
                        if (callback != null) {
                            callback.notifyNodeConfigDataArrive(false);
                        }
                    } else {// 节点数据不同
                        // isSameNodes returns false when the current set is empty, so the first
                        // successful fetch always counts as new.
                        if (!isSameNodes(list, getNodes())) {
                            try {
                                if (callback != null) {
                                    // The nodes are swapped in and the callback told true before
                                    // the JSON is written. The cache file therefore only ever
                                    // holds configurations whose images were all fetched.
                                    if (prepareImages(list, true)) {
                                        replaceNodes(list);
                                        callback.notifyNodeConfigDataArrive(true);
                                        // 缓存
                                        HexinUtils.writeStringCache(new File(HexinApplication.getInstance()
                                                .getCacheDir().getAbsolutePath()
                                                + File.separator
                                                + "servepage"
                                                + File.separator + "servepage_nodes.txt"), configJson);
                                    } else {
                                        callback.notifyNodeConfigDataArrive(false);
                                    }
                                } else {
                                    // Without a callback, the new nodes are not installed in
                                    // memory. Images are downloaded without memory caching and the
                                    // JSON is saved, so a later refreshNodes can load it from the
                                    // cache.
                                    if (prepareImages(list, false)) {
                                        // 缓存
                                        HexinUtils.writeStringCache(new File(HexinApplication.getInstance()
                                                .getCacheDir()
                                                .getAbsolutePath()
                                                + File.separator
                                                + "servepage"
                                                + File.separator + "servepage_nodes.txt"), configJson);
                                    }
                                }
                            } catch (Exception e) {
                                // Catches failures from the downloads, the replacement, the
                                // callback or the cache write, and reports them as false to any
                                // callback.
                                e.printStackTrace();
                                if (callback != null) {
                                    callback.notifyNodeConfigDataArrive(false);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.notifyNodeConfigDataArrive(false);
                            }
                        }

                    }

                }
            }
        });

    }

    /**
     * 重新拉取节点数据
     */
    public void reloadNodes() {
        // Does nothing until setListener has supplied a callback.
        if (listener != null) {
            requestNodes(this.listener);
        }
    }

    /**
     * 获取配置接口地址
     */
    private String getConfigUrl() {
        // The URL comes from a string resource looked up through StringResourceManager.
        return StringResourceManager.getString(R.string.servepage_config_url);
    }

    /**
     * 下载图片
     */
    protected boolean prepareImages(Collection<FirstpageNodeConfig> nodes, boolean isCache) {
        // Null or empty input gives false. The loop stops at the first tid-2 node whose
        // downloadImages returns false. A tid-2 node with no items is passed over, so a set with
        // no tid-2 nodes yields true.
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }
        for (FirstpageNodeConfig node : nodes) {
            if (node.tid == 2) {
                ArrayList<EntryList.EntryItem> items = EntryList.parseAndFilterItems(node.data);
                if (items != null && items.size() != 0) {
                    if (!ServePageImageCache.getInstance().downloadImages(items, isCache)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 比较节点数据是否相同
     */
    private boolean isSameNodes(Collection<FirstpageNodeConfig> newNodes, Collection<FirstpageNodeConfig> oldNodes) {
        // Compares nodes by toString, not equals, and checks that every old node's string appears
        // among the new ones; with equal sizes, that counts as the same. Example: old {A,B} and
        // new {B,A} give true, while old {A,B} and new {A,C} give false. An empty or null set on
        // either side gives false.
        boolean isSame = true;
        if (newNodes == null || newNodes.isEmpty()) {
            return false;
        }

        if (oldNodes == null || oldNodes.isEmpty()) {
            return false;
        }

        // 节点数有差异
        if (newNodes.size() != oldNodes.size()) {
            isSame = false;
        } else {
            for (FirstpageNodeConfig node : oldNodes) {
                boolean isContainNode = false;
                for (FirstpageNodeConfig newNode : newNodes) {
                    if (TextUtils.equals(node.toString(), newNode.toString())) {
                        isContainNode = true;
                        break;
                    }
                }
                if (!isContainNode) {
                    isSame = false;
                    break;
                }
            }
        }
        return isSame;
    }

    /**
     * 解析节点数据
     */
    private Collection<FirstpageNodeConfig> parseNodes(String jsonstr) {
        // Returns null for empty input, for JSON without a "content" key, and on any
        // JSONException. Nodes go into a HashSet, so the order in the JSON is not kept; only each
        // node's position field carries it.
        if (jsonstr == null || "".equals(jsonstr)) {
            return null;
        }

        Collection<FirstpageNodeConfig> nodes = null;
        try {
            JSONObject json = new JSONObject(jsonstr);
            if (json.has("time")) {
                updateTime = json.optLong("time");
            }
            if (json.has("downloadurl")) {
                downloadUrl = json.getString("downloadurl");
            }

            if (json.has("content")) {
                JSONArray contentJson = json.getJSONArray("content");
                nodes = new HashSet<FirstpageNodeConfig>();

                // Each key is copied only when present, so an absent key leaves the field as
                // FirstpageNodeConfig sets it. An array element that is not an object throws and
                // discards the whole list.
                for (int i = 0; i < contentJson.length(); i++) {
                    JSONObject nodejson = contentJson.getJSONObject(i);
                    FirstpageNodeConfig node = new FirstpageNodeConfig();
                    if (nodejson.has("iconurl")) {
                        node.iconUrl = nodejson.getString("iconurl");
                    }

                    if (nodejson.has("position")) {
                        node.position = nodejson.optInt("position");
                    }

                    if (nodejson.has("data")) {
                        node.data = nodejson.getString("data");
                    }

                    if (nodejson.has("op")) {
                        node.op = nodejson.getString("op");
                    }

                    if (nodejson.has("sid")) {
                        node.sid = nodejson.getString("sid");
                    }

                    if (nodejson.has("tid")) {
                        node.tid = nodejson.optInt("tid");
                    }

                    if (nodejson.has("title")) {
                        node.title = nodejson.getString("title");
                    }

                    if (nodejson.has("subtitle")) {
                        node.subtitle = nodejson.getString("subtitle");
                    }

                    if (nodejson.has("url")) {
                        node.url = nodejson.getString("url");
                    }

                    if (nodejson.has("version")) {
                        node.version = nodejson.optInt("version");
                    }

                    if (nodejson.has("titleurl")) {
                        node.titleUrl = nodejson.optString("titleurl");
                    }

                    if (nodejson.has("startversion")) {
                        node.startVersion = nodejson.optInt("startversion");
                    }

                    if (nodejson.has("endversion")) {
                        node.endVersion = nodejson.optInt("endversion");
                    }

                    if (nodejson.has("runtype")) {
                        node.runType = nodejson.optInt("runtype");
                    }

                    // tjid and webrsid are always assigned, and optString supplies the empty
                    // string when the key is absent.
                    node.tjid = nodejson.optString("tjid");

                    node.webrsid = nodejson.optString("webrsid");

                    nodes.add(node);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            nodes = null;
        }
        return nodes;
    }

    /**
     * 获取所有节点数据,并返回
     */
    public synchronized Collection<FirstpageNodeConfig> getNodes() {
        // Returns a new HashSet copy, so callers can iterate it without holding the lock. The
        // first call also creates the field, and the copy it returns is empty.
        Collection<FirstpageNodeConfig> list = new HashSet<FirstpageNodeConfig>();
        if (nodes == null) {
            nodes = new HashSet<FirstpageNodeConfig>();
        } else {
            list.addAll(nodes);
        }
        return list;
    }

    /**
     * 用新节点替换原有节点
     */
    public synchronized void replaceNodes(Collection<FirstpageNodeConfig> newNodes) {
        // Clears and refills the existing set in place under the instance lock, so getNodes never
        // sees a half-filled set. addNode skips null entries.
        clearNodes();
        for (FirstpageNodeConfig entry : newNodes) {
            addNode(entry);
        }
    }

    /**
     * 添加节点
     */
    private void addNode(FirstpageNodeConfig node) {
        // Ignores null nodes and creates the set lazily if clearNodes found none.
        if (node == null) {
            return;
        }

        if (nodes == null) {
            nodes = new HashSet<FirstpageNodeConfig>();
        }
        if (!nodes.contains(node)) {
            nodes.add(node);
        }
    }

    /**
     * Not synchronized itself; replaceNodes calls it while holding the instance lock.
     */
    public void clearNodes() {
        if (nodes != null) {
            nodes.clear();
        }
    }

    /**
     * Stores the callback that reloadNodes will use. requestNodes only uses the callback passed to
     * it directly.
     */
    public void setListener(NodeDataCallback callback) {
        this.listener = callback;
    }

}
