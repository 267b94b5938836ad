/*
 * Keeps the process-wide set of home-page node configs, loaded from a cached JSON file or, failing
 * that, a bundled asset, and refreshed from a remote URL through the thread pool. Every source
 * goes through parseNodes, which also records the top-level time and downloadurl values, and then
 * through setNodes, which swaps the shared set under the instance lock while getNodes hands out
 * copies. Entry-list icons of tid 2 nodes are checked, preloaded or downloaded through the bitmap
 * manager, and a cached config is accepted only when all of them are on disk. Without a callback,
 * a fetched config only reaches the cache file.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.android.component.firstpage.EntryList;
import com.evtanix.android.component.firstpage.FirstpageBitmapManager;
import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  首页节点配置管理器
 */
public class FirstpageNodeManager
{
    /**
     * Lazily created singleton; getInstance is synchronized on the class, so concurrent first
     * calls still create one instance.
     */
    private static FirstpageNodeManager instance;
    /**
     * Current node set, replaced by setNodes and read through getNodes, which both lock the
     * instance; it is created as a HashSet on first use, so order is not kept.
     */
    public Collection<FirstpageNodeConfig> nodes;
    private NodeDataCallback listener;
    /**
     * Set from the top-level time value whenever a parse sees it, even if that parse later returns
     * null.
     */
    private long configTime = 0;  // 配置文件的更新时间
    /**
     * Last downloadurl seen by parseNodes from any source; it stays null until some parsed text
     * has the key.
     */
    private String downloadUrl = null;  // 下载地址

    private FirstpageNodeManager()
    {

    }

    public static synchronized FirstpageNodeManager getInstance()
    {
        if (instance == null)
        {
            instance = new FirstpageNodeManager();
        }
        return instance;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    /**
     * 加载节点配置，缓存不可用时使用本地配置
     */
    public void loadConfig()
    {
        // The cache wins only when it parses to a non-empty set and every entry-list icon it names
        // is already stored; otherwise the asset copy is tried. If both fail, the previous nodes
        // stay.
        if (!loadFromCache())
        {
            loadFromAssets();
        }
        // Runs after either source, and also when both failed, using whatever nodes are set at
        // that point.
        loadEntryListIcons();
    }

    /**
     * 从本地配置加载
     *
     * @return 是否加载成功
     */
    private boolean loadFromAssets()
    {
        boolean isSuccess = false;
        // A null, empty or unparsable asset text, or an empty node list, leaves the nodes
        // untouched and returns false.
        String content = HexinUtils.readStringFromAssets(HexinApplication.getInstance().getAssets(),
                "firstpage" + File.separator + "firstpage_nodes.txt");
        if (content != null && !"".equals(content))
        {
            Collection<FirstpageNodeConfig> temp = parseNodes(content);
            if (temp != null && !temp.isEmpty())
            {
                setNodes(temp);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 从缓存加载
     *
     * @return 是否加载成功
     */
    private boolean loadFromCache()
    {
        boolean isSuccess = false;
        //检查是否存在此目录，如果不存在将创建
        if (!HexinApplication.getInstance().getCacheDir().exists()) {
            HexinApplication.getInstance().getCacheDir().mkdirs();
        }
        // Same path that fetchConfig writes to, so a fetched config saved without a callback is
        // read here on the next load.
        String content = HexinUtils.readStringCache(
                new File(HexinApplication.getInstance().getCacheDir().getAbsoluteFile()+File.separator + "firstpage" + File.separator + "firstpage_nodes.txt"));

        if (content != null && !"".equals(content))
        {
            Collection<FirstpageNodeConfig> temp = parseNodes(content);
            // Cached nodes are set only when every entry-list icon they name already exists
            // locally.
            if (temp != null && !temp.isEmpty()&&isAllIconsCached(temp))
            {
                setNodes(temp);
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 预加载entrylist类型图标
     */
    private void loadEntryListIcons()
    {
        // Works on a copy from getNodes, so a concurrent setNodes does not change the set while it
        // is iterated.
        Collection<FirstpageNodeConfig> nodeConfigs = getNodes();
        if (nodeConfigs != null && !nodeConfigs.isEmpty())
        {
            for (FirstpageNodeConfig nodeConfig : nodeConfigs)
            {
                // tid为2的节点数据按entrylist解析
                if (nodeConfig.tid == 2)
                {
                    ArrayList<EntryList.EntryItem> list = EntryList.parseAndFilterItems(nodeConfig.data);
                    if (list != null && list.size() != 0)
                    {
                        FirstpageBitmapManager.getInstance().loadEntryListIcon(list);
                    }
                }
            }
        }
    }

    /**
     * 判断entrylist节点的图标是否都已在本地
     */
    public boolean isAllIconsCached(Collection<FirstpageNodeConfig> nodeConfigs){
        // Starts true, so an empty collection or one without tid 2 nodes counts as cached, while a
        // tid 2 node whose data yields no items counts as not cached. Example: nodes {tid 1, tid 2
        // with icons a and b} with b missing on disk give false.
        boolean isCached=true;
        for (FirstpageNodeConfig nodeConfig : nodeConfigs) {// 遍历页节点配置文件

            if (nodeConfig.tid == 2) {
                ArrayList<EntryList.EntryItem> list = EntryList.parseAndFilterItems(nodeConfig.data);// 解析节点数据

                if (list != null && list.size() != 0) {
                    for (EntryList.EntryItem item : list) {
                        if (!FirstpageBitmapManager.getInstance().checkLocalBitmapExist(
                            HexinApplication.getInstance(), item.imageUrl)) {
                            isCached=false;
                            // Leaves only the item loop; later nodes are still parsed, though the
                            // result can no longer become true.
                            break;
                        }
                    }

                } else {
                    isCached=false;
                }

            }

        }
        return isCached;
    }

    /**
     * 拉取页面配置文件http请求
     *
     * @param callBack
     *            回调接口，用于返回配置文件是否有更新,如果为null，则执行自动更新
     */
    public void fetchConfig(final NodeDataCallback callBack)
    {
        ThreadPool.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                String content = HexinUtils.requestJsonString(getConfigUrl()); // 获取页配置文件
                if (content != null && !"".equals(content))
                {
                    Collection<FirstpageNodeConfig> temp = parseNodes(content); // 解析页节点配置文件
                    if (temp != null && !temp.isEmpty())
                    {
                        // Unchanged content ends with false for a callback and no cache write. An
                        // empty current set never counts as the same, so the first fetch after an
                        // empty load goes on to download.
                        if (!isSameNodes(temp, getNodes())) // 对比新数据与老数据
                        {
                            try
                            {
                                if (callBack != null)
                                {
                                    // The new nodes become live only after every entry-list icon
                                    // download succeeds; one failure keeps the old nodes and
                                    // reports false.
                                    if (downloadIcons(temp, true))
                                    {
                                        setNodes(temp);
                                        // The listener is notified before the cache write, with
                                        // the in-memory nodes already replaced.
                                        callBack.notifyNodeConfigDataArrive(true);
                                        HexinUtils.writeStringCache(
                                                new File(HexinApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator
                                                        + "firstpage" + File.separator + "firstpage_nodes.txt"),
                                                content);
                                    }
                                    else
                                    {
                                        callBack.notifyNodeConfigDataArrive(false);
                                    }
                                }
                                else
                                {
                                    // 没有回调接口时只下载图标并写入缓存，下次加载时读取
                                    if (downloadIcons(temp, false))
                                    {
                                        HexinUtils.writeStringCache(
                                                new File(HexinApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator
                                                        + "firstpage" + File.separator + "firstpage_nodes.txt"),
                                                content);
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                if (callBack != null)
                                {
                                    callBack.notifyNodeConfigDataArrive(false);
                                }
                            }
                        }
                        else
                        {
                            if (callBack != null)
                            {
                                callBack.notifyNodeConfigDataArrive(false);
                            }
                        }
                    }
                    else
                    {
                        if (callBack != null)
                        {
                            callBack.notifyNodeConfigDataArrive(false);
                        }
                    }
                }
                else
                {
                    if (callBack != null)
                    {
                        callBack.notifyNodeConfigDataArrive(false);
                    }
                }
            }
        });
    }

    /**
     * 刷新页面配置
     */
    public void refreshConfig()
    {
        // No-op until setListener has been called; the refresh reports through that stored
        // listener.
        if (listener != null)
        {
            fetchConfig(listener);
        }
    }

    private String getConfigUrl()
    {
        return StringResourceManager.getString(R.string.firstpage_config_url_guijinshu);
    }

    /**
     * 下载各entrylist节点的图标
     *
     * @param nodes
     *            节点配置集合
     * @param isNeedPreLoad
     *            是否需要首次加载
     * @return 集合为空时返回false，没有entrylist图标时返回true
     */
    public boolean downloadIcons(Collection<FirstpageNodeConfig> nodes, boolean isNeedPreLoad)
    {
        // Stops at the first entry-list node whose download fails, leaving later nodes unfetched.
        // Example: nodes {tid 2 ok, tid 2 failing, tid 2} return false after the second, and a set
        // with no tid 2 nodes returns true. isNeedPreLoad is passed straight to the bitmap
        // manager; fetchConfig passes true with a callback and false without.
        if (nodes != null && !nodes.isEmpty())
        {
            for (FirstpageNodeConfig node : nodes)
            {
                if (node.tid == 2)
                {
                    ArrayList<EntryList.EntryItem> list = EntryList.parseAndFilterItems(node.data);
                    if (list != null && list.size() != 0
                            && !FirstpageBitmapManager.getInstance().downloadEntryListIcon(list, isNeedPreLoad))
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 判断是否为相同节点数据
     *
     * @param temp
     *            ,old
     */
    private boolean isSameNodes(Collection<FirstpageNodeConfig> temp, Collection<FirstpageNodeConfig> old)
    {
        // Compares by toString only, ignoring order: both sets must be non-empty and equal in
        // size, and every old entry must match some new entry's string. Example: new {A, B} and
        // old {A, C} have equal sizes, but C finds no match, so the result is false.
        boolean isSame = false;
        if (temp != null && !temp.isEmpty() && old != null && !old.isEmpty())
        {
            if (temp.size() == old.size())
            {
                for (FirstpageNodeConfig oldConfig : old)
                {
                    boolean isContained = false;
                    for (FirstpageNodeConfig tempConfig : temp)
                    {
                        if (TextUtils.equals(oldConfig.toString(), tempConfig.toString()))
                        {
                            isContained = true;
                            break;
                        }
                    }
                    if (!isContained)
                    {
                        return false;
                    }
                }
                isSame = true;
                return isSame;
            }
            else
            {
                return isSame;
            }
        }
        else
        {
            return isSame;
        }
    }

    /**
     * 解析节点配置
     *
     * @param json
     * @return 解析失败或没有content时返回null
     */
    private Collection<FirstpageNodeConfig> parseNodes(String json)
    {
        // Returns null for null or empty text, any JSON error, or a missing content key; an empty
        // content array gives an empty set, which every caller treats as failure.
        if (json != null && !"".equals(json))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                // The time and downloadurl fields are stored as a side effect before content is
                // read, so they change even when this parse then returns null.
                if (jsonObject.has("time"))
                {
                    configTime = jsonObject.optLong(("time"));
                }
                if (jsonObject.has("downloadurl"))
                {
                    downloadUrl = jsonObject.getString("downloadurl");
                }
                if (jsonObject.has("content"))
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    // A HashSet, so entries equal under the config's equals and hashCode collapse
                    // into one and array order is lost.
                    Collection<FirstpageNodeConfig> temp = new HashSet<FirstpageNodeConfig>();
                    for (int i = 0, j = jsonArray.length(); i < j; i++)
                    {
                        JSONObject element = jsonArray.getJSONObject(i);
                        FirstpageNodeConfig config = new FirstpageNodeConfig();
                        // Each key is optional; a missing key leaves that field at the config's
                        // default.
                        if (element.has("iconurl"))
                        {
                            config.iconUrl = element.getString("iconurl");
                        }
                        if (element.has("position"))
                        {
                            config.position = element.optInt("position");
                        }
                        if (element.has("data"))
                        {
                            config.data = element.getString("data");
                        }
                        if (element.has("op"))
                        {
                            config.op = element.getString(("op"));
                        }
                        if (element.has("sid"))
                        {
                            config.sid = element.getString(("sid"));
                        }
                        if (element.has("tid"))
                        {
                            config.tid = element.optInt(("tid"));
                        }
                        if (element.has("title"))
                        {
                            config.title = element.getString("title");
                        }
                        if (element.has("subtitle"))
                        {
                            config.subtitle = element.getString("subtitle");
                        }
                        if (element.has("url"))
                        {
                            config.url = element.getString("url");
                        }
                        if (element.has("version"))
                        {
                            config.version = element.optInt("version");
                        }
                        if (element.has("titleurl"))
                        {
                            config.titleUrl = element.optString("titleurl");
                        }
                        if (element.has("startversion"))
                        {
                            config.startVersion = element.optInt("startversion");
                        }
                        if (element.has("endversion"))
                        {
                            config.endVersion = element.optInt("endversion");
                        }
                        if (element.has("runtype"))
                        {
                            config.runType = element.optInt("runtype");
                        }
                        // Unlike the guarded keys above, these two are read even when absent,
                        // taking optString's default.
                        config.tjid = element.optString("tjid");// 点击统计
                        config.webrsid = element.optString("webrsid");// 点击统计

                        temp.add(config);
                    }
                    return temp;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 获取节点配置数据集合
     *
     * @return 节点配置集合的副本
     */
    public synchronized Collection<FirstpageNodeConfig> getNodes()
    {
        // Each call returns a fresh copy, so callers may iterate or change it without touching the
        // shared set; the first call also creates the empty shared set.
        Collection<FirstpageNodeConfig> temp = new HashSet<FirstpageNodeConfig>();
        if (nodes == null)
        {
            nodes = new HashSet<FirstpageNodeConfig>();
        }
        else
        {
            temp.addAll(nodes);
        }
        return temp;
    }

    /**
     * 设置节点配置数据集合
     *
     * @param list
     *            需设置的新数据集合
     */
    public synchronized void setNodes(Collection<FirstpageNodeConfig> list)
    {
        // Clears and refills under the instance lock, so getNodes, also synchronized, cannot run
        // between the clear and the last add.
        clearNodes();
        for (FirstpageNodeConfig nodeConfig : list)
        {
            addNode(nodeConfig);
        }
    }

    /**
     * 向节点数据集合中添加一个新的节点
     *
     * @param nodeConfig
     *            待添加节点
     */
    private void addNode(FirstpageNodeConfig nodeConfig)
    {
        // Null entries are skipped and entries already present under equals are added once.
        if (nodeConfig == null)
        {
            return;
        }
        if (nodes == null)
        {
            nodes = new HashSet<FirstpageNodeConfig>();
        }
        if (!nodes.contains(nodeConfig))
        {
            nodes.add(nodeConfig);
        }
    }

    /**
     * 清除节点数据
     */
    public void clearNodes()
    {
        // Empties the shared set in place; a set that was never created stays null.
        if (nodes != null)
        {
            nodes.clear();
        }
    }

    /**
     * 设置节点更新监听器
     *
     * @param listener
     *            监听器
     */
    public void setListener(NodeDataCallback listener)
    {
        // Only this stored listener is used by refreshConfig; direct fetchConfig calls pass their
        // own callback.
        this.listener = listener;
    }

}
