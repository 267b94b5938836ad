/*
 * Builds the home page as a pull-to-refresh scroll view. On inflation it reads node configs from
 * the shared FirstpageNodeManager and drops those outside this build's version range or without
 * content. It sorts the rest by position, inflates one layout per type into a vertical
 * LinearLayout, and ends with a help-and-feedback button. The container's views keep the display
 * order, while the nodes set holds the same node objects for content requests, theme changes and
 * foreground, background and remove events. When new configs arrive, work moves to the main thread
 * and, on success, everything is cleared and rebuilt before content is requested again.
 */
package com.evtanix.android.component.firstpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evtanix.android.component.CommonBrowserLayout;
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

import unnamed.StringResourceManager;
import unnamed.ComponentContainer;
import unnamed.TitleStruct;
import unnamed.UiManager;
import unnamed.ActionRequest;
import unnamed.ActionParam;
import unnamed.ThreadPool;
import unnamed.CbasJumpPageModel;
import unnamed.StatHelper;
import unnamed.NodeDataCallback;
import unnamed.FirstpageNodeConfig;
import unnamed.FirstpageNodeManager;

/**
 * 节点管理类。
 * 该View负责创建对应的节点。
 */
public class FirstpageNodeCreator extends PullToRefreshScrollView implements
		ComponentContainer , NodeDataCallback {

	/**
	 * 下面的key，对应于FirstpageNodeConfig中的type字段。
	 */
	public static final int KEY_BANNER = 0;
	public static final int KEY_HANGQING_TABLE = 1;
	public static final int KEY_ENTRY_LIST = 2;
	public static final int KEY_TZCK = 3;
	public static final int KEY_LIVE = 4;
	public static final int KEY_LINE = 5;
	public static final int KEY_TWO_LINE = 6;
	public static final int KEY_SILIAN = 7;

	/**
	 * key为节点类型，value对应为该节点的layout文件id。 
	 * 如果需要添加新的节点，需要在该map里面添加对应的节点。
	 */
	private final static HashMap<Integer, Integer> layoutIds = new HashMap<Integer, Integer>();
	static {
		// Only types with an entry here survive filterNodeConfigs, so createAllNodes can unbox
		// layoutIds.get(tid) without meeting a null.
		layoutIds.put(KEY_BANNER, R.layout.firstpage_node_adsyunying);
		layoutIds.put(KEY_HANGQING_TABLE, R.layout.firstpage_node_hangqing_table);
		layoutIds.put(KEY_ENTRY_LIST, R.layout.firstpage_node_entrylist);
		layoutIds.put(KEY_TZCK, R.layout.firstpage_node_news);
		layoutIds.put(KEY_LIVE, R.layout.firstpage_node_live);
		layoutIds.put(KEY_LINE, R.layout.firstpage_node_line);
		layoutIds.put(KEY_TWO_LINE, R.layout.firstpage_node_twoline);
		layoutIds.put(KEY_SILIAN, R.layout.firstpage_node_silian);
	}

	/**
	 * 存储 所有的节点显示
	 */
	private Collection<AbsFirstpageNode> nodes;

	/**
	 * 当前是否是前台运行
	 */
	protected boolean isForeground = false;

	/**
	 * 节点配置对象，负责管理和配置请求节点内容的信息。
	 */
	private FirstpageNodeManager nodeConfigManager;

	public FirstpageNodeCreator(Context context) {
		super(context);
	}

	public FirstpageNodeCreator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * 第一个广告位管理对象
	 */
	private AdsYunYing adsYunYingView;
	
	/**
	 * Build number set in initViews and compared with each config's startVersion and endVersion;
	 * it is 0 until then.
	 */
	private int version = 0;
	
	/**
	 * 初始化 各种控件布局
	 */
	private void initViews(){
		// Drops the first two characters and every dot, then parses the rest: "GJ037.08.212"
		// becomes "03708212", which parses to 3708212.
		version = Integer.valueOf("GJ037.08.212".substring(2).replace(".", ""));
		
		container = new LinearLayout(getContext());
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container fills the width and grows
		// with its nodes.
		getRefreshableView().addView(container, -1, -2);		
		getRefreshableView().setTag("1");
		getRefreshableView().setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
		// The set must exist before createAllNodes, which adds every created node to it.
		nodes = new HashSet<AbsFirstpageNode>();
		
		inflater = LayoutInflater.from(getContext());
		nodeConfigManager = FirstpageNodeManager.getInstance();
		clearNodes();
		createAllNodes(false);
		// Passing false means no foreground event is sent during this first build, while every
		// node is asked for a forced refresh of its content.
		requestNodeContents(true);	
	}
	
	/**
	 * 切换主题 背景动态绑定
	 */
	public void changeBackground() {
		container.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
		getRefreshableView().setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
	}
	
	/**
	 * 布局加载器
	 */
	private LayoutInflater inflater = null;
	
	/**
	 * 一个 线性布局：实现所有子 加载到 此布局中的数据
	 */
	private LinearLayout container = null;


	/**
	 * 清理所有的节点
	 */
	private void clearNodes() {

		if (nodes != null) {
			// Removing the views first also detaches the reused banner and the help button, so
			// createAllNodes can add them again without their still having a parent.
			container.removeAllViews();
			for (AbsFirstpageNode node : nodes) {
				// Each node is sent to background before it is removed, the same order as
				// dispatchEvent(1) followed by dispatchEvent(3).
				node.onBackground();
				node.onRemove();
			}
		}
		if (nodes != null) {
			nodes.clear();
		}
	}

	/**
	 * 节点显示顺序的比较起对象
	 */
	private Comparator<FirstpageNodeConfig> nodeComparator = new Comparator() {
		@Override
		public int compare(Object object1, Object object2) {
			return compareConfigs((FirstpageNodeConfig) object1, (FirstpageNodeConfig) object2);
		}

		// Orders by ascending position only; equal positions return 0, and Collections.sort is
		// stable, so such configs keep the order filterNodeConfigs produced.
		public int compareConfigs(FirstpageNodeConfig config1, FirstpageNodeConfig config2) {
			int ret = 0;
			if (config1.position < config2.position) {
				ret = -1;
			} else if (config1.position > config2.position) {
				ret = 1;
			}
			return ret;
		}
	};

	/**
	 * 创建所有的节点
	 * 一个LinearLayout做为所有节点的容器，每个节点就是一个子View
	 * 节点的加入，按照优先级、
	 */
	private void createAllNodes(boolean foreground) {
		// filterNodeConfigs returns null for a null or empty input and an empty list when nothing
		// passes, so both are checked; in either case no nodes and no help button are added.
		ArrayList<FirstpageNodeConfig> nodeConfigs = filterNodeConfigs(nodeConfigManager.getNodes());
		if (nodeConfigs == null || nodeConfigs.size() == 0) {
			Log.e("View", "nodeconfigs is null or size == 0 when createAllNode()");
			return;
		}

		Collections.sort(nodeConfigs, nodeComparator);
		
		for (FirstpageNodeConfig nodeConfig : nodeConfigs) {
			int nodeConfigType = nodeConfig.tid;
			// Safe to unbox, because filterNodeConfigs kept only configs whose tid is a key of
			// layoutIds.
			int layoutId = layoutIds.get(nodeConfigType);
			if (layoutId > 0) {
				View viewNode = null;
				// 广告位节点只创建一次，之后重复使用
				if (layoutId == R.layout.firstpage_node_adsyunying) {
					if (null == adsYunYingView) {
						// Inflated with a null parent, so the view has no layout params until
						// addView supplies them below.
						adsYunYingView = (AdsYunYing) inflater.inflate(layoutId, null);
						adsYunYingView.setId(R.id.ads_yunying);
					}
					viewNode = adsYunYingView;
				}else{
					viewNode = inflater.inflate(layoutId, null);
				}
				
				// A layout whose root is not an AbsFirstpageNode is inflated but is neither
				// tracked nor shown.
				if (viewNode instanceof AbsFirstpageNode) {
					AbsFirstpageNode fullNode = (AbsFirstpageNode) viewNode;
					fullNode.setEntity(nodeConfig);
					nodes.add(fullNode);

					if (null != viewNode && viewNode == adsYunYingView ) {
						// 容器中还没有广告位时才加入
						if (null == container.findViewById(R.id.ads_yunying)){
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							container.addView(fullNode, params);
						}
					} else {
						// 相邻的Line节点隐藏上边距
						if (null != fullNode && fullNode instanceof Line) {
							int count = container.getChildCount();
							// On an empty container count - 1 is -1, getChildAt returns null and
							// the check fails, so the first node always keeps its margin.
							if (container.getChildAt(count - 1) instanceof Line) {
								fullNode.findViewById(R.id.rl_marginTop).setVisibility(View.GONE);
							}
						}

						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						container.addView(fullNode, params);
					}
				}
			}
		}
		// The foreground event goes out only for rebuilds that ask for it, and only while
		// onComponentContainerForeground has set the flag.
		if (foreground) {
			if (isForeground) {
				dispatchEvent(2);
			}
		}
		//帮助与反馈按钮
		initHelpAndFeedback();
	}
	/**
	 * 帮助与反馈按钮
	 */
	private TextView helpView;
	/**
	 * Creates the button once, then adds it on every call after all nodes; this relies on
	 * clearNodes having removed it before each rebuild, because addView throws for a view that
	 * already has a parent.
	 */
	public void initHelpAndFeedback(){
		if(null == helpView){
			 helpView = new TextView(getContext());
			 int resIDBg = ThemeManager.getDrawableRes(getContext(), R.drawable.firstpage_feedback_button_bg);
			 helpView.setBackgroundResource(resIDBg);
			 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.dimen_44dp));
			 // These margins are raw pixels, not dp.
			 params.setMargins(20, 40, 20, 50);
			 helpView.setLayoutParams(params);
			 helpView.setText(getResources().getString(R.string.feedback_and_help));
			 helpView.setGravity(Gravity.CENTER);
			 helpView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_dp_small_plus));
			 helpView.setTextColor(ThemeManager.getColor(getContext(), R.color.weituo_firstpage_font_light_color));
			getResources().getDrawable(ThemeManager.getDrawableRes(getContext(), R.drawable.help_feedback));
			helpView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click records a page statistic, then sends a jump action whose param
					// carries the title and URL for the common browser.
					StatHelper.recordPage("fankui", new CbasJumpPageModel(String.valueOf(2804)));
					ActionRequest action = new ActionRequest(1, 2804, false);
					String title = getContext().getResources().getString(R.string.feedback_and_help_title);
					String url = StringResourceManager.getString(R.string.feedback_and_help_page_url);
					ActionParam param = new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(title, url, "no"));
					action.setParam(param);
					action.setFlag(true);
					// 执行跳转
					MiddlewareProxy.executorAction(action);
				}
			});
		}
		container.addView(helpView);
	}

	/**
	 * 过滤掉不符合要求的节点。
	 * 类型为2的节点只保留遇到的第一个。
	 * @param  configs 要过滤的节点
	 * @return 过滤后的节点
	 */
	private ArrayList<FirstpageNodeConfig> filterNodeConfigs(Collection<FirstpageNodeConfig> configs) {
		if (configs == null || configs.size() == 0) {
			return null;
		}
		ArrayList<FirstpageNodeConfig> filteredConfigs = new ArrayList<FirstpageNodeConfig>();
		// Set once the first entry-list config is kept; later ones are skipped, so which one
		// survives depends on the iteration order of configs, not on position.
		boolean notFirstEntryList = false;
		// 用于过滤掉不需要的节点
		synchronized (configs) {
			for (FirstpageNodeConfig config : configs) {
				if (config == null || !layoutIds.containsKey(config.tid)) {
					continue;
				}
				boolean tooEarly = version < config.startVersion;
				boolean tooLate = version > config.endVersion;
				// A config needs inline data or a URL; either one is enough.
				boolean lackContent = (config.data == null && config.url == null);

				// An endVersion of 0 means no upper bound, so only startVersion is checked.
				// Example: with version 3708212 and startVersion 3700000, endVersion 0 keeps the
				// config, while endVersion 3708000 drops it as too late.
				if (config.endVersion == 0) {
					if ((!tooEarly) && (!lackContent)) {
						if (config.tid == KEY_ENTRY_LIST && notFirstEntryList) {
							continue;
						}
						if (config.tid == KEY_ENTRY_LIST) {
							notFirstEntryList = true;
						}
						filteredConfigs.add(config);
					}
				} else {
					if ((!tooEarly) && (!tooLate) && (!lackContent)) {
						if (config.tid == KEY_ENTRY_LIST && notFirstEntryList) {
							continue;
						}
						if (config.tid == KEY_ENTRY_LIST) {
							notFirstEntryList = true;
						}
						filteredConfigs.add(config);
					}
				}
			}
		}
		return filteredConfigs;
	}


	/**
	 * 请求所有节点的内容。
	 * 会对每个节点都调用一次节点内容请求。
	 */
	private void requestNodeContents(final boolean forceRefresh) {
		// Each request runs on a ThreadPool thread; the set is a HashSet, so the order of requests
		// is unspecified.
		Collection<AbsFirstpageNode> nodes = getAbsFirstpageNode();
		for (final AbsFirstpageNode node : nodes) {
				ThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						node.requestContent(forceRefresh);
					}
				});
		}
		
		// Called right after the requests are queued, without waiting for any of them, so the
		// refresh indicator closes at once.
		onRefreshComplete();
		invalidate();
	}

	/**
	 * 获取所有的首页节点
	 * @return 所有的首页节点
	 */
	public Collection<AbsFirstpageNode> getAbsFirstpageNode() {
		// Returns the live set, so changes a caller makes here change what dispatchEvent and
		// changeTheme reach.
		if (nodes == null) {
			nodes = new HashSet<AbsFirstpageNode>();
		}
		return nodes;
	}

	/**
	 * 获取所有的首页节点，返回Iterator对象。
	 * 
	 * @return 所有的首页节点
	 */
	public Iterator<AbsFirstpageNode> getIteratorAbsFirstpageNode() {
		if (nodes == null) {
			nodes = new HashSet<AbsFirstpageNode>();
		}
		return nodes.iterator();
	}

	/**
	 * 设置首页节点列表，替换掉原有的节点。
	 * 
	 * @param nodes 首页节点列表
	 */
	public void setAbsFirstpageNode(Collection<AbsFirstpageNode> nodes) {
		// Only the tracked set is replaced; the views in the container stay as they are.
		this.removeAllAbsFirstpageNode();
		for (AbsFirstpageNode node : nodes) {
			this.addAbsFirstpageNode(node);
		}
	}

	/**
	 * 添加单个节点。
	 * @param node 首页节点
	 */
	public void addAbsFirstpageNode(AbsFirstpageNode node) {
		if (node != null) {
			if (nodes == null) {
				nodes = new HashSet<AbsFirstpageNode>();
			}
			if (!nodes.contains(node)) {
				nodes.add(node);
			}
		}
	}

	/**
	 * 移除单个节点。
	 * @param node 要移除的节点
	 */
	public void removeAbsFirstpageNode(AbsFirstpageNode node) {
		if (node != null && nodes != null && nodes.contains(node)) {
			nodes.remove(node);
		}
	}

	/**
	 * 一次性移除所有节点。
	 */
	public void removeAllAbsFirstpageNode() {
		if (nodes != null) {
			nodes.clear();
		}
	}

	/**
	 * 通知新节点数据到达。
	 * 当应用更新节点配置信息后，会调到此处。
	 */
	@Override
	public void notifyNodeConfigDataArrive(final boolean result) {
		// May be called off the main thread, so all view work is posted to the UI manager's
		// handler, or to a new main-looper handler if it has none; without a UI manager the
		// notification is dropped.
		UiManager uiManager = MiddlewareProxy.getUiManager();
		if (uiManager != null) {
			Handler mainHandler = uiManager.getHandler();
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only a successful config update rebuilds the nodes; in both cases the
					// current nodes request content again, forced only when result is true.
					if (result) {
						// 创建所有节点
						clearNodes();
						createAllNodes(true);
					}
					requestNodeContents(result);
				}
			});
			// Posted 500 ms later on the same handler, so the scroll to the top comes after the
			// rebuild posted just above.
			if (result) {
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getRefreshableView().smoothScrollTo(0, 0);
					}
				}, 500);
			}
		}
	}

	/**
	 * 改变主题的时候调用，以修改节点的主题。
	 */
	public void changeTheme() {
		for (AbsFirstpageNode node : nodes) {
			node.notifyThemeChanged();
		}
	}

	/**
	 * 通知节点事件。
	 * 1 进入后台，2 进入前台，3 移除。
	 * 
	 * @param what 事件类型
	 */
	public void dispatchEvent(int what) {
		if (nodes != null) {
			for (AbsFirstpageNode node : nodes) {
				// Codes other than 1, 2 and 3 are ignored.
				switch (what) {
				case 1:
					node.onBackground();
					break;

				case 2:
					node.onForeground();
					break;
				case 3:
					node.onRemove();
					break;
				}
			}
		}
	}

	@Override
	public void onComponentContainerForeground() {
		// Read only by createAllNodes(true) to decide whether rebuilt nodes get the foreground
		// event; no node event is sent here.
		isForeground = true;
	}

	@Override
	public void onComponentContainerBackground() {
		isForeground = false;
	}

	@Override
	public void onComponentContainerRemove() {
	}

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

}
