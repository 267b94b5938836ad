/*
 * Builds a config request that lists the registered group tags, sends it through the middleware,
 * and passes the server's reply to the registered group handlers. A single lazily created instance
 * owns one receiver. requestConfig registers that receiver to get an id, then sends the text from
 * buildConfigString. When a binary reply arrives, the receiver decodes it and calls
 * dispatchGroupData. That method pulls out the groupdata object and hands the same string to each
 * handler, and each handler picks out its own tag. The handler maps are static and filled once at
 * class load.
 */
package unnamed;

import android.text.TextUtils;

import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ConfigGroupManager {

    /**
     * 广告的广告位
     */
    public static final String channelAdTag = "channel_ad_" + MiddlewareProxy.getSourceId();

    /**
     * 配置项分组字典，字典的key为tag分组名，字典的value为相应的回调（可能为null）
     */
    private static final HashMap<String, ConfigGroupHandler> groupHandlers;

    /**
     * 全量配置项分组字典，字典的key为tag分组名，字典的value为相应的回调（可能为null）
     */
    private static final HashMap<String, ConfigGroupHandler> allGroupHandlers;

    /**
     * 设置接收器
     */
    private ConfigReceiver receiver;

    /**
     * 当前的配置项目管理器的单例对象的实例
     */
    private static ConfigGroupManager instance;

    /**
     * 更新字典
     */
    static {
        // Each key is both the tag sent in the request and the JSON key its handler reads in the
        // reply. Adding a group means putting its tag and handler here.
        groupHandlers = new HashMap<>();
        groupHandlers.put("liejin_tag_adapp", new AdAppConfigHandler());
        groupHandlers.put("liejin_tag_home", new HomeConfigGroupHandler());
        groupHandlers.put("liejin_tag_server", new ServerConfigHandler());

        // Left empty here. With no entries, the request carries ctrlallcount=0 and no ctrlid_all_
        // lines.
        allGroupHandlers = new HashMap<>();
    }

    /**
     * 当前的设置管理器的实例
     */
    private ConfigGroupManager() {
        receiver = new ConfigReceiver();
    }

    /**
     * 获取到当前设置项信息管理器的返回值
     * @return 单例对象
     */
    public static synchronized ConfigGroupManager getInstance() {
        // Synchronized so that concurrent first calls create only one instance.
        if (instance == null) {
            instance = new ConfigGroupManager();
        }
        return instance;
    }

    /**
     * 设置请求配置项的信息
     */
    public void requestConfig() {
        // registerReceiver is evaluated before the body is built, so each request acquires a
        // receiver id for the shared receiver first.
        MiddlewareProxy.request(6000, 1001,
                registerReceiver(), 262144, buildConfigString());
    }

    /**
     * 添加接收的事件响应函数到接收池
     * @return 接收处理器的id
     */
    private int registerReceiver() {
        // Stays 0 when the id pool is full, and the request is still sent with that id.
        int receiverId = 0;
        try {
            receiverId = InstanceIdManager.acquireInstanceId(receiver);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return receiverId;
    }

    /**
     * 用于请求分组信息的文本字符串
     *
     * @return 构造的字符串,发送给服务器请求信息
     */
    public String buildConfigString() {
        int index = 0;
        StringBuffer sb = new StringBuffer();
        // HashMap iteration order is unspecified, so which tag gets which ctrlid_ index can vary;
        // only the count and the set of tags are fixed. With the three tags above, the output is
        // ctrlcount=3, then ctrlid_0 through ctrlid_2, each on its own CRLF-separated line.
        Iterator<Entry<String, ConfigGroupHandler>> iter = groupHandlers.entrySet().iterator();
        sb.append("ctrlcount=" + groupHandlers.keySet().size());
        while (iter.hasNext()) {
            sb.append("\r\n");
            Entry<String, ConfigGroupHandler> entry = iter.next();
            String key = entry.getKey();
            sb.append("ctrlid_").append(index).append("=").append(key);
            index++;
        }

        // Indices restart at 0 for the full-set section, which uses the ctrlid_all_ prefix.
        index = 0;
        Iterator<Entry<String, ConfigGroupHandler>> iterAll = allGroupHandlers.entrySet().iterator();
        sb.append("\r\n");
        sb.append("ctrlallcount=" + allGroupHandlers.keySet().size());
        while (iterAll.hasNext()) {
            sb.append("\r\n");
            Entry<String, ConfigGroupHandler> entry = iterAll.next();
            String key = entry.getKey();
            sb.append("ctrlid_all_").append(index).append("=").append(key);
            index++;
        }
        // Names the same groupdata key that dispatchGroupData extracts from the reply.
        sb.append("\r\n").append("ctrlreturn=groupdata");
        return sb.toString();
    }

    /**
     * 将配置信息数据,分派到各个不同的模块中
     * @param dataString 服务器返回的数据
     */
    public void dispatchGroupData(String dataString) {
        if (TextUtils.isEmpty(dataString)) {
            return;
        }
        // Trimmed so that surrounding whitespace or line breaks in the decoded reply do not make
        // the JSON parse fail.
        dataString = dataString.trim();
        String groupDataString = dataString;
        try {
            JSONObject obj = new JSONObject(dataString);
            JSONObject innerObj = obj.optJSONObject("groupdata");
            // If the text parses but has no groupdata object, the string becomes empty and nothing
            // is dispatched.
            groupDataString = innerObj == null ? "" : innerObj.toString();
        } catch (Exception e) {
            // 解析失败时按原文分发
        }
        if (!TextUtils.isEmpty(groupDataString)) {
            // 将信息提取到不同的handler中进行执行
            for (String groupName : groupHandlers.keySet()) {
                // Each handler gets the whole group object, not just its own slice. A handler
                // whose tag is missing from the reply does nothing.
                ConfigGroupHandler groupHandler = groupHandlers.get(groupName);
                if (groupHandler != null) {
                    groupHandler.onReceiveGroup(groupDataString);
                }
            }
            for (String groupName : allGroupHandlers.keySet()) {
                ConfigGroupHandler groupHandler = allGroupHandlers.get(groupName);
                if (groupHandler != null) {
                    groupHandler.onReceiveGroup(groupDataString);
                }
            }
        }
    }

    /**
     * Non-static inner class, so receive dispatches on the manager instance that created it.
     * request has no body because sending is done by requestConfig.
     */
    class ConfigReceiver implements DataChannel {

        @Override
        public void request() {

        }

        @Override
        public void receive(ServerMessage message) {
            // Messages that are not a BinaryResponse, and responses with null data, are ignored.
            if (message instanceof BinaryResponse) {
                BinaryResponse response = (BinaryResponse)message;
                if (response.getData() != null) {
                    try {
                        // The reply bytes are decoded as GBK before JSON parsing. A different
                        // charset would garble non-ASCII values.
                        String dataString = new String(response.getData(), "GBK");
                        if (!TextUtils.isEmpty(dataString)) {
                            dispatchGroupData(dataString);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

}
