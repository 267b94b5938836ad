/*
 * Builds an id-to-node map from a text asset read at init, with one node per line. parseLine takes
 * the node kind (page, list or group) from the first token and the id from the second. For pages
 * the remaining tokens are key=value pairs; for list items and group tabs they are comma-separated
 * fields. The first group parsed becomes the current node. Later lookups are plain map reads, and
 * a later line with the same id replaces the earlier node.
 */
package unnamed;

import com.evtanix.plat.android.HexinApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the node configuration (assets/nodes.txt): pages, button lists and the bottom-tab group,
 * one per line. The first group is the current node, the frame Hexin shows.
 */
public class NodeManager {
    static final String NODE_FILE = "nodes.txt";
    private final Map<Integer, MiddlewareNode> nodes = new HashMap<Integer, MiddlewareNode>();
    private MiddlewareNode currentNode;

    public void init() {
        // Clearing first means a second init rebuilds the map from the file instead of merging
        // into it.
        nodes.clear();
        currentNode = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    HexinApplication.getInstance().getAssets().open(NODE_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    parseLine(line.trim());
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Logger.log("NodeManager", "node file not read: " + e);
        }
    }

    void parseLine(String line) {
        // Blank lines and lines starting with # are skipped; every other line needs a kind token
        // and a numeric id.
        if (line.length() == 0 || line.startsWith("#")) {
            return;
        }
        String[] parts = line.split("\\s+");
        int id = Integer.parseInt(parts[1]);
        if ("page".equals(parts[0])) {
            nodes.put(id, parsePage(id, parts));
        } else if ("list".equals(parts[0])) {
            // Example: "list 7 default=1 Buy,100,3,c1,ic_buy" gives list 7 with defaultIndex 1 and
            // one item named Buy, with data id 100, button id 3, cbas id c1 and icon ic_buy.
            NodeList list = new NodeList(id);
            for (int i = 2; i < parts.length; i++) {
                if (parts[i].startsWith("default=")) {
                    // substring(8) skips the eight characters of "default=".
                    list.defaultIndex = Integer.parseInt(parts[i].substring(8));
                    continue;
                }
                // A limit of -1 keeps trailing empty fields, so an item with an empty icon name
                // still yields five fields.
                String[] f = parts[i].split(",", -1);
                list.addItem(new NodeItem(f[0].replace('_', ' '), Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]));
            }
            nodes.put(id, list);
        } else if ("group".equals(parts[0])) {
            FrameGroup group = new FrameGroup(id);
            for (int i = 2; i < parts.length; i++) {
                String[] f = parts[i].split(",", -1);
                // In names, underscores become spaces; an empty fourth field becomes an empty id
                // array through toIds.
                group.addChild(new TabItemNode(f[0].replace('_', ' '), f[1], Integer.parseInt(f[2]), toIds(f[3], "/")));
            }
            nodes.put(id, group);
            // Only the first group sets currentNode; later groups are stored but never made
            // current here.
            if (currentNode == null) {
                currentNode = group;
            }
        }
    }

    private PageNode parsePage(int id, String[] parts) {
        PageNode page = new PageNode(id);
        for (int i = 2; i < parts.length; i++) {
            // Keys other than those listed below are ignored; a token with no "=" makes indexOf
            // return -1, so substring throws.
            int eq = parts[i].indexOf('=');
            String key = parts[i].substring(0, eq);
            String value = parts[i].substring(eq + 1);
            if ("layout".equals(key)) {
                page.layoutKey = Integer.parseInt(value);
            } else if ("type".equals(key)) {
                page.nodeType = Integer.parseInt(value);
            } else if ("title".equals(key)) {
                page.title = value.replace('_', ' ');
            } else if ("title2".equals(key)) {
                page.title2 = value;
            } else if ("style".equals(key)) {
                page.style = Integer.parseInt(value);
            } else if ("redirect".equals(key)) {
                page.redirectId = Integer.parseInt(value);
            } else if ("sub".equals(key)) {
                page.subId = Integer.parseInt(value);
            } else if ("node".equals(key)) {
                page.nodeId = Integer.parseInt(value);
            } else if ("cbas".equals(key)) {
                page.cbasId = value;
            } else if ("children".equals(key)) {
                // Example: children=3,4 adds NodeReference 3, then 4, in that order.
                for (int child : toIds(value, ",")) {
                    page.children.add(new NodeReference(child));
                }
            } else if ("flags".equals(key)) {
                // Flags are matched as substrings, so flags=login,home sets loginRequired and
                // homePage and leaves the rest false.
                page.fixed = value.contains("fixed");
                page.loginRequired = value.contains("login");
                page.homePage = value.contains("home");
                page.encrypt = value.contains("encrypt");
                page.pageList = value.contains("pagelist");
            }
        }
        return page;
    }

    private static int[] toIds(String value, String separator) {
        // An empty value returns an empty array instead of calling parseInt on "".
        if (value.length() == 0) {
            return new int[0];
        }
        String[] items = value.split(separator);
        int[] ids = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            ids[i] = Integer.parseInt(items[i]);
        }
        return ids;
    }

    public MiddlewareNode getNode(int id) {
        return nodes.get(id);
    }

    public MiddlewareNode getCurrentNode() {
        return currentNode;
    }

    public boolean containsNode(int id) {
        return nodes.containsKey(id);
    }

    /**
     * Returns false both for unknown ids and for nodes that are not pages.
     */
    public boolean isEncryptFrame(int id) {
        MiddlewareNode node = nodes.get(id);
        return node instanceof PageNode && ((PageNode) node).encrypt;
    }

    public boolean isPageListFrame(int id) {
        MiddlewareNode node = nodes.get(id);
        return node instanceof PageNode && ((PageNode) node).pageList;
    }
}
