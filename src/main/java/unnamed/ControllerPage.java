/*
 * Hosts a tab page whose button bar chooses which child controller is shown in the container.
 * Child controllers are grouped into ControllerStack entries keyed by each controller's style
 * value, and the last entry in the list is the top whose selected controller is the visible one. A
 * bar selection goes through onSelectedIdChange, switchToTab and updateStack: stacks with a higher
 * style are recycled and removed, a stack with an equal style gains the controller, and a lower
 * style gets a new stack pushed above it. Lifecycle and event calls are forwarded to the top
 * stack's selected controller. A pending RuntimeParam is handed to the next tab switched to.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.ButtonBar;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

public class ControllerPage extends AbstractTab implements ThemeChangeListener,
        SelectionListener {
	/**
	 * Holds the controllers that share one style value (stackId) plus one selected index;
	 * selectedIndex starts at -1, so setSelectedIndex must succeed before getSelectedController,
	 * because ArrayList.get(-1) throws.
	 */
	class ControllerStack {
		int stackId;
		private ArrayList<AbstractTab> controllers;
		private int selectedIndex = -1;

		public ControllerStack(int stackId) {
			this.stackId = stackId;
			controllers = new ArrayList<AbstractTab>(3);
		}

		public int getControllerCount() {
			return controllers.size();
		}

		public ArrayList<AbstractTab> getControllers() {
			return controllers;
		}

		public int getStackId() {
			return stackId;
		}

		public void addController(AbstractTab controller) {
			controllers.add(controller);
		}

		/**
		 * Out-of-range indices are ignored silently, keeping the previous selection.
		 */
		public void setSelectedIndex(int index) {
			if (index >= 0 && index < controllers.size()) {
				selectedIndex = index;
			}
		}

		public AbstractTab getSelectedController() {
			return controllers.get(selectedIndex);
		}

		public AbstractTab getControllerAt(int index) {
			if (index >= 0 && index < controllers.size()) {
				return controllers.get(index);
			}
			return null;
		}

		/**
		 * Linear search by page id; returns the first matching index, or -1 when no controller has
		 * that id.
		 */
		public int indexOfController(int pageId) {
			int count = controllers.size();
			for (int i = 0; i < count; i++) {
				AbstractTab c = controllers.get(i);
				if (c.getId() == pageId) {
					return i;
				}
			}
			return -1;
		}

	}

	private ButtonBar buttonBar;
	private RuntimeParam runtimeParam;
	/**
	 * Ordered bottom to top; the last element is the top stack, and its selected controller
	 * supplies the view added to the container.
	 */
	protected ArrayList<ControllerStack> controllerStack;

	public ControllerPage(PageNode config, ViewGroup container, int initPageId) {
		super(config, container);
		initButtonBar(initPageId);
		ThemeManager.addThemeChangeListener(this);
	}

	/**
	 * The bar is given initId first, then its current index and the data id at that index are read
	 * back, so the page pushed is whatever the bar settled on; the listener is set before the
	 * push.
	 */
	private void initButtonBar(int initId) {
		controllerStack = new ArrayList<ControllerStack>(3);
		buttonBar = (ButtonBar) container.findViewById(R.id.navi_buttonbar);
		buttonBar.initSelectedIndex(initId);
		buttonBar.setSelectedChangeListener(this);

		int defaultIndex = buttonBar.getCurrentSelectedIndex();
		int initPageId = buttonBar.getDataId(defaultIndex);
		pushController(initPageId);
	}

	/**
	 * Returns null when there are no stacks; callers other than getStockPageController dereference
	 * the result directly.
	 */
	private AbstractTab getCurrentController() {
		AbstractTab selectedController = null;
		if (controllerStack != null && controllerStack.size() > 0) {
			ControllerStack cs = controllerStack.get(controllerStack.size() - 1);
			selectedController = cs.getSelectedController();
		}
		return selectedController;
	}

	public StockPageController getStockPageController() {
		AbstractTab tab = getCurrentController();
		if (tab instanceof StockPageController) {
			return (StockPageController) tab;
		}
		return null;
	}

	/**
	 * The controller comes from the middleware and gets its own stack keyed by its style, selected
	 * at index 0; its view is appended without removing any existing child.
	 */
	public void pushController(int pageId) {
		AbstractTab c = MiddlewareProxy.createController(pageId, -1);
		ControllerStack stack = new ControllerStack(c.getStyle());
		stack.addController(c);
		stack.setSelectedIndex(0);

		controllerStack.add(stack);
		updateContainerView(true);
	}

	/**
	 * With true the view is appended; with false the last child is removed first, which assumes
	 * the last child is the previously shown controller's view. Requires at least one stack, since
	 * getCurrentController is dereferenced.
	 */
	private void updateContainerView(boolean isNeedAddView) {
		View selectedView = getCurrentController().getContainer();
		if (selectedView != null && container != null) {
			if (!isNeedAddView) {
				int index = container.getChildCount() - 1;
				container.removeViewAt(index);
			}
			container.addView(selectedView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * An existing controller with this id in any stack is reused, otherwise a new one is created;
	 * nothing happens when the top stack's selected tab already has this id.
	 */
	public void switchToTab(int tabId) {
		AbstractTab tabController = findControllerById(tabId);
		if (tabController == null) {
			tabController = MiddlewareProxy.createController(tabId, -1);
		}
		int size = controllerStack.size() - 1;
		ControllerStack stack = controllerStack.get(size);
		AbstractTab selectedTab = stack.getSelectedController();
		if (selectedTab.getId() != tabId) {
			int selectedIndex = updateStack(tabController);
			if (selectedIndex != -1) {
				// updateStack may have removed stacks or pushed a new one, so the top stack is
				// read again instead of reusing the one fetched above.
				int stackIndex = controllerStack.size() - 1;
				ControllerStack topStack = controllerStack.get(stackIndex);
				topStack.setSelectedIndex(selectedIndex);
				buttonBar.initSelectedIndex(tabId);

				if (runtimeParam != null) {
					// 此处不直接新建页面，而是直接发送参数
					tabController.onEvent(runtimeParam);
					if (!buttonBar.isParamForAll()) {
						runtimeParam = null;
					}
				}

				// When the switch is not a user action (selectButtonById clears the flag), only
				// the selection changes, and the tab is neither foregrounded nor given the
				// container.
				if (buttonBar.isUserAction()) {
					tabController.onForeground();
					updateContainerView(false);
				}
			}
		}
	}

	private void stopStackControllers(ControllerStack stack) {
		ArrayList<AbstractTab> controllers = stack.getControllers();
		for (AbstractTab tabController : controllers) {
			tabController.onRecycle();
		}
	}

	/**
	 * Walks from the top down, using the style value as the stack key. Example with stack styles
	 * [1,3,5]: a controller of style 3 removes and recycles 5, backgrounds stack 3's selection,
	 * then returns its index there and appends it if missing. Style 4 removes 5, backgrounds stack
	 * 3's selection and pushes a new stack, giving [1,3,4] and returning 0. Style 0 removes every
	 * stack and pushes one at i == 0. With no stacks the loop does not run and -1 is returned.
	 */
	private int updateStack(AbstractTab c) {
		int stackId = c.getStyle();
		boolean isPushNedded = false;
		int pageIndex = -1;
		for (int i = controllerStack.size() - 1; i >= 0; i--) {
			ControllerStack cs = controllerStack.get(i);
			int stackType = cs.getStackId();
			if (stackType > stackId) {
				cs = controllerStack.remove(i);
				stopStackControllers(cs);
				if (i == 0) {
					isPushNedded = true;
					break;
				}
			} else {
				cs.getSelectedController().onBackground();
				if (stackType < stackId) {
					isPushNedded = true;
					break;
				} else if (stackType == stackId) {
					pageIndex = cs.indexOfController(c.getId());
					if (pageIndex == -1) {
						cs.addController(c);
						pageIndex = cs.getControllerCount() - 1;
					}
					break;
				}

			}
		}

		if (isPushNedded) {
			pageIndex = 0;
			ControllerStack stack = new ControllerStack(c.getStyle());
			stack.addController(c);
			controllerStack.add(stack);
		}

		return pageIndex;
	}

	/**
	 * Searches from the top stack down, and the first match wins.
	 */
	public AbstractTab findControllerById(int id) {
		AbstractTab tab = null;
		for (int i = controllerStack.size() - 1; i >= 0; i--) {
			ControllerStack cs = controllerStack.get(i);
			int index = cs.indexOfController(id);
			if (index != -1) {
				tab = cs.getControllerAt(index);
				break;
			}
		}
		return tab;
	}

	@Override
	public void onBackground() {
		super.onBackground();
		if (buttonBar instanceof PageComponent) {
			buttonBar.onBackground();
		}
		AbstractTab topTab = getCurrentController();
		topTab.onBackground();
	}

	@Override
	public void onRecycle() {
		super.onRecycle();
		if (buttonBar instanceof PageComponent) {
			buttonBar.onRemove();
		}
		ThemeManager.removeThemeChangeListener(this);
		// Recycles every controller, going from the top stack to the bottom.
		int count = controllerStack.size();
		for (int i = count - 1; i >= 0; i--) {
			stopStackControllers(controllerStack.get(i));
		}
	}

	@Override
	public void onForeground() {
		super.onForeground();
		refreshButtonBar();
		AbstractTab tabController = getCurrentController();
		tabController.onForeground();
		// Replaces the container's last child with the current controller's view.
		updateContainerView(false);
	}

	public void refreshButtonBar() {
		if (buttonBar != null) {
			buttonBar.initThemeAndView();
		}
	}

	@Override
	public void onStateChange(int state) {
	}

	// 在标签内部切换页面
	public void selectButtonById(int pageId) {
		if (buttonBar != null) {
			buttonBar.initThemeAndView();
		}
		// A pageId of -1 only refreshes the bar's theme; an id the bar does not hold gives an
		// index of -1 and is ignored.
		if (pageId != -1) {
			int selectedIndex = buttonBar.getSelectedIndex(pageId);
			if (selectedIndex > -1) {
				// User action is off during focus so the resulting switch skips onForeground and the
				// view swap, then it is restored.
				buttonBar.setIsUserAction(false);
				buttonBar.setButtonFocus(selectedIndex);
				buttonBar.setIsUserAction(true);
			}
		}
	}

	@Override
	public void onEvent(RuntimeParam runtimeParam) {
		// The param is kept so that switchToTab can pass it to the next tab; there it is cleared
		// after one hand-off unless the bar reports isParamForAll.
		this.runtimeParam = runtimeParam;
		if (buttonBar instanceof PageComponent) {
			buttonBar.parseRuntimeParam(runtimeParam);
		}
		AbstractTab selectedController = getCurrentController();
		selectedController.onEvent(runtimeParam);
	}

	@Override
	public void onSelectedChange(int dataId, int visualIndex) {
	}

	// 切换到选中的tab
	@Override
	public void onSelectedIdChange(int selectedDataId) {
		switchToTab(selectedDataId);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		refreshButtonBar();
		// Finishes every controller in each stack whose selected controller is non-null, not only
		// the selected ones.
		for (ControllerStack cs : controllerStack) {
			if (cs.getSelectedController() != null) {
				ArrayList<AbstractTab> controllers = cs.getControllers();
				for (AbstractTab c : controllers) {
					c.onFinish();
				}
			}
		}

	}

	@Override
	public void notifyThemeChanged() {
		refreshButtonBar();
	}
}
