/*
 * Builds a scrollable page from node configs held by ServePageNodeManager. filterNodeConfigs keeps
 * configs whose type has a layout and whose version range fits the built-in version;
 * createAllNodes sorts them by position and inflates one view per config into a vertical
 * container. requestAllNodeData then asks every node to load its content on ThreadPool. The nodes
 * set is the shared state that lifecycle events, theme changes and rebuilds all walk, while the
 * ads node is kept and reused across rebuilds. New configs arrive through
 * notifyNodeConfigDataArrive, which posts the rebuild to the UI thread.
 */
package com.evtanix.android.component.servepage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtanix.android.component.firstpage.AbsFirstpageNode;
import com.evtanix.android.component.firstpage.AdsYunYing;
import com.evtanix.android.component.firstpage.Line;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import unnamed.ComponentContainer;
import unnamed.FirstpageNodeConfig;
import unnamed.NodeDataCallback;
import unnamed.ServePageNodeManager;
import unnamed.ThreadPool;
import unnamed.TitleStruct;
import unnamed.UiManager;

public class ServePageNodeCreator extends PullToRefreshScrollView implements
        ComponentContainer, NodeDataCallback {

    /**
     * Node type ids matched against FirstpageNodeConfig.tid; LAYOUT_BY_KEY maps every id to its
     * layout and doubles as the whitelist in filterNodeConfigs.
     */
    public static final int KEY_BANNER = 0;
    public static final int KEY_HANGQING_TABLE = 1;
    public static final int KEY_ENTRY_LIST = 2;
    public static final int KEY_NEWS = 3;
    public static final int KEY_LIVE = 4;
    public static final int KEY_LINE = 5;
    public static final int KEY_TWO_LINE = 6;
    private LayoutInflater inflater = null;
    private static final HashMap<Integer, Integer> LAYOUT_BY_KEY;
    /**
     * Numeric form of the built-in version string, set in initView and compared with each config's
     * version, startVersion and endVersion.
     */
    private int serverVersion = 0;
    private LinearLayout container = null;

    /**
     * Set and cleared by the container lifecycle callbacks; createAllNodes uses it to decide
     * whether freshly built nodes get the foreground event.
     */
    protected boolean inForeground = false;
    private ServePageNodeManager nodeConfigManager;
    private AdsYunYing adsNode;

    static {
        LAYOUT_BY_KEY = new HashMap<Integer, Integer>();
        LAYOUT_BY_KEY.put(KEY_BANNER, R.layout.servepage_node_adsyunying);
        LAYOUT_BY_KEY.put(KEY_HANGQING_TABLE, R.layout.firstpage_node_hangqing_table);
        LAYOUT_BY_KEY.put(KEY_ENTRY_LIST, R.layout.firstpage_node_entrylist);
        LAYOUT_BY_KEY.put(KEY_NEWS, R.layout.firstpage_node_news);
        LAYOUT_BY_KEY.put(KEY_LINE, R.layout.firstpage_node_line);
        LAYOUT_BY_KEY.put(KEY_LIVE, R.layout.firstpage_node_live);
        LAYOUT_BY_KEY.put(KEY_TWO_LINE, R.layout.firstpage_node_twoline);
    }

    public ServePageNodeCreator(Context context) {
        super(context);
    }

    public ServePageNodeCreator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

    }

    private void initView() {
        String SERVER_VERSION = "GJ037.08.212";
        // Drops the first two characters and every dot, then parses the rest: "GJ037.08.212"
        // becomes "03708212", which parses to 3708212.
        serverVersion = Integer.valueOf(SERVER_VERSION.substring(2).replace(".", ""));
        container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        getRefreshableView().addView(container, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        getRefreshableView().setTag("1");
        getRefreshableView().setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.guijinshu_global_bg));
        // 创建collection
        nodes = new HashSet<AbsFirstpageNode>();
        inflater = LayoutInflater.from(getContext());

        nodeConfigManager = ServePageNodeManager.getInstance();
        // Builds the first page from whatever configs the manager already holds and starts loading
        // with needJing true; with no configs only an error is logged and the container stays
        // empty.
        removeAllNodeViews();
        createAllNodes(false);
        requestAllNodeData(true);
    }

    public void changeBackground() {
        // 更新背景色
        container.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        getRefreshableView().setBackgroundColor(ThemeManager.getColor(getContext(),
                R.color.guijinshu_global_bg));
    }

    /**
     * Every node gets onBackground then onRemove before the set is cleared; the ads node object is
     * still held in adsNode and reused by the next build.
     */
    private void removeAllNodeViews() {
        if (nodes != null) {
            container.removeAllViews();

            for (AbsFirstpageNode node : nodes) {
                node.onBackground();
                node.onRemove();
            }

            if (nodes != null) {
                nodes.clear();
            }
        }
    }

    private void createAllNodes(boolean needDispatchEveent) {
        // filterNodeConfigs returns null for a missing or empty source and an empty list when
        // nothing matches; both end in the log branch.
        ArrayList<FirstpageNodeConfig> nodeConfigs = filterNodeConfigs(nodeConfigManager.getNodes());
        if (nodeConfigs != null && nodeConfigs.size() != 0) {
            // Ascending by position; Collections.sort is stable, so configs with equal positions
            // keep the order filterNodeConfigs added them in.
            Collections.sort(nodeConfigs, nodeComparator);
            for (FirstpageNodeConfig nodeConfig : nodeConfigs) {
                // get cannot return null here because filterNodeConfigs only keeps tids present in
                // LAYOUT_BY_KEY.
                final int layoutId = LAYOUT_BY_KEY.get(nodeConfig.tid);
                if (layoutId > 0) {
                    View tmpNode;
                    if (layoutId == R.layout.servepage_node_adsyunying) {
                        // Inflated once and given a fixed id so the findViewById check below can
                        // tell whether it is already in the container.
                        if (adsNode == null) {
                            adsNode = (AdsYunYing) inflater.inflate(layoutId, null);
                            adsNode.setId(R.id.ads_yunying_sever);
                        }
                        tmpNode = adsNode;
                    } else {
                        tmpNode = inflater.inflate(layoutId, null);
                    }

                    if (tmpNode instanceof AbsFirstpageNode) {
                        AbsFirstpageNode instance = (AbsFirstpageNode) tmpNode;
                        instance.setEntity(nodeConfig);
                        nodes.add(instance);
                        if (tmpNode == adsNode) {
                            // A config list with two banner entries reuses the same ads node, so
                            // the second finds it already present and no duplicate view is added.
                            if (container.findViewById(R.id.ads_yunying_sever) == null) {
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                                container.addView(instance, lp);
                            }
                        } else {
                            // When the previous child is also a Line, the new line's top margin
                            // view is hidden; on an empty container getChildAt(-1) returns null
                            // and the check fails.
                            if (instance instanceof Line) {
                                int childCount = container.getChildCount();
                                if (container.getChildAt(childCount - 1) instanceof Line) {
                                    instance.findViewById(R.id.rl_marginTop)
                                            .setVisibility(View.GONE);
                                }
                            }
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.WRAP_CONTENT);
                            container.addView(instance, lp);
                        }
                    }
                }
            }
            // Nodes rebuilt while the page is already in the foreground get the foreground event
            // at once; the initial build from initView passes false.
            if (needDispatchEveent && inForeground) {
                dispatchEvent(2);
            }
        } else {
            Log.e("View", "nodeconfigs is null or size == 0" + " when createAllNode()");
        }
    }

    private Comparator<FirstpageNodeConfig> nodeComparator = new Comparator<FirstpageNodeConfig>() {
        @Override
        public int compare(FirstpageNodeConfig lhs, FirstpageNodeConfig rhs) {
            return compareConfigs(lhs, rhs);
        }

        // Orders by position ascending: positions 3, 1, 2 sort to 1, 2, 3.
        public int compareConfigs(
                FirstpageNodeConfig lhs, FirstpageNodeConfig rhs) {
            int ret = 0;
            if (lhs.position < rhs.position) {
                ret = -1;
            } else if (lhs.position == rhs.position) {
                ret = 0;
            } else if (lhs.position > rhs.position) {
                ret = 1;
            }
            return ret;
        }
    };

    /**
     * 过滤节点数据
     */
    private ArrayList<FirstpageNodeConfig> filterNodeConfigs(Collection<FirstpageNodeConfig> nodeConfigs2) {
        // A config is kept when its tid has a layout, neither version nor startVersion exceeds
        // serverVersion, endVersion is 0 or not below serverVersion, and it has a title or a url.
        // With serverVersion 3708212, endVersion 3708000 drops it as older, while endVersion 0
        // sets no upper limit.
        ArrayList<FirstpageNodeConfig> retNodeConfigs = null;
        if (nodeConfigs2 == null || nodeConfigs2.size() == 0) {
            return retNodeConfigs;
        } else {
            retNodeConfigs = new ArrayList<FirstpageNodeConfig>();
            boolean binOnce = false;
            // Locks on the collection itself while iterating, which only excludes writers that
            // lock the same object.
            synchronized (nodeConfigs2) {
                for (FirstpageNodeConfig nodeConfig : nodeConfigs2) {
                    if (nodeConfig != null) {
                        boolean dataArrive = LAYOUT_BY_KEY.containsKey(nodeConfig.tid);
                        boolean newer = nodeConfig.version > serverVersion;
                        boolean other = nodeConfig.startVersion > serverVersion;
                        boolean older = nodeConfig.endVersion < serverVersion;
                        boolean titleIsNull = nodeConfig.title == null;
                        boolean urlIsNull = nodeConfig.url == null;
                        int maxVersion = nodeConfig.endVersion;
                        boolean matched = false;
                        if (maxVersion == 0) {
                            matched = dataArrive && !newer && !other && (!titleIsNull || !urlIsNull);
                        } else {
                            matched = dataArrive && !newer && !other && !older && (!titleIsNull || !urlIsNull);
                        }
                        if (matched) {
                            // 入口列表只保留一个
                            if (nodeConfig.tid == KEY_ENTRY_LIST && binOnce) {
                                continue;
                            }
                            if (nodeConfig.tid == KEY_ENTRY_LIST) {
                                binOnce = true;
                            }
                            retNodeConfigs.add(nodeConfig);
                        }
                    }
                }
            }
        }
        return retNodeConfigs;
    }


    /**
     * Each request runs on ThreadPool. onRefreshComplete fires right after the tasks are
     * submitted, not after they finish.
     */
    private void requestAllNodeData(final boolean needJing) {
        // Each task captures its node, so a node removed after submission can still get its
        // requestContent call.
        for (final AbsFirstpageNode node : getAbsFirstpageNode()) {
            ThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    node.requestContent(needJing);
                }
            });
        }
        onRefreshComplete();
        this.invalidate();
    }

    /**
     * Live node set filled by createAllNodes and emptied by removeAllNodeViews; as a HashSet it
     * has no position order, so events reach nodes in no defined sequence.
     */
    private Collection<AbsFirstpageNode> nodes;

    /**
     * Creates the set lazily and returns the field itself, so callers see and change the live set.
     */
    public Collection<AbsFirstpageNode> getAbsFirstpageNode() {
        if (nodes == null) {
            nodes = new HashSet<AbsFirstpageNode>();
        }
        return nodes;
    }

    public Iterator<AbsFirstpageNode> getIteratorAbsFirstpageNode() {
        if (nodes == null) {
            nodes = new HashSet<AbsFirstpageNode>();
        }
        return nodes.iterator();
    }

    /**
     * Clears the set and re-adds each non-null node, skipping duplicates; container views are left
     * as they are.
     */
    public void setAbsFirstpageNode(Collection<AbsFirstpageNode> nodes) {
        removeAllAbsFirstpageNode();
        for (AbsFirstpageNode instance : nodes) {
            addAbsFirstpageNode(instance);
        }
    }

    public void addAbsFirstpageNode(AbsFirstpageNode node) {
        if (null == node) {
            return;
        }
        if (nodes == null) {
            nodes = new HashSet<AbsFirstpageNode>();
        }
        if (nodes.contains(node)) {
            return;
        }
        nodes.add(node);
    }

    public void removeAbsFirstpageNode(AbsFirstpageNode node) {
        if (null == node || nodes == null) {
            return;
        }
        if (nodes.contains(node)) {
            nodes.remove(node);
        } else {
            return;
        }
    }

    public void removeAllAbsFirstpageNode() {
        if (null == nodes) {
            return;
        }
        nodes.clear();
    }


    @Override
    public void notifyNodeConfigDataArrive(final boolean hasData) {
        // Does nothing without a UI manager. Work is posted to its handler, or the main looper if
        // it has none; with data, nodes are rebuilt and reloaded with needJing true, otherwise
        // existing nodes reload with false. The scroll to the top follows 500 ms later.
        UiManager uiManager = MiddlewareProxy.getUiManager();
        if (uiManager == null) {
            return;
        }
        Handler handler = uiManager.getHandler();
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasData) {
                    removeAllNodeViews();
                    createAllNodes(true);
                }
                requestAllNodeData(hasData);
            }
        });

        if (hasData) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getRefreshableView().smoothScrollTo(0, 0);
                }
            }, 500);
        }
    }

    public void changeTheme() {
        for (AbsFirstpageNode node : nodes) {
            node.notifyThemeChanged();
        }
    }

    /**
     * Event codes: 2 foreground, 1 background, 3 remove; any other code is ignored.
     */
    public void dispatchEvent(int eventType) {
        if (nodes == null) {
            return;
        }
        for (AbsFirstpageNode node : nodes) {
            switch (eventType) {
                case 2:
                    node.onForeground();
                    break;
                case 1:
                    node.onBackground();
                    break;
                case 3:
                    node.onRemove();
                    break;
            }
        }
    }

    /**
     * Defaults for the container: no title struct, hidden bottom bar and menu not handled;
     * ServePage overrides all three.
     */
    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /**
     * 组件进入前台时的生命周期回调
     */
    @Override
    public void onComponentContainerForeground() {
        inForeground = true;
    }

    @Override
    public void onComponentContainerBackground() {
        inForeground = false;
    }

    @Override
    public void onComponentContainerRemove() {

    }
}
