/*
 * Builds AbstractTab pages from page configs looked up in the node manager. createTab first
 * follows a config's redirect id. It then inflates the layout resolved from the layout key and
 * picks the class by node type: 9 builds a ScrollablePage with sub-pages created from its
 * NodeReference children, 10 a DialogComponent, 12 a ControllerPage, and any other type a
 * PageInfo. null is returned when no config or layout resource is found.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

public class TabViewFactory extends TabFactoryBase {

    @Override
    public AbstractTab createTab(int tabId, int mappingId) {
        AbstractTab view = null;

        PageNode config = getPageConfig(tabId);
        int redirectId = 0;
        if (config != null) {
            redirectId = config.getRedirectId();
            // Example: tab 100 with redirect id 200 is built from config 200, and 100 is passed to
            // initChildren. A redirect to a missing config leaves config null, and createTab
            // returns null.
            if (redirectId != 0) {
                // 默认布局和非默认布局的配置ID
                int originId = config.getId();
                config = getPageConfig(redirectId);
                redirectId = originId;
            }
        }

        if (config != null) {
            int layoutKey = config.getLayoutKey();
            int layoutId = getLayoutResId(layoutKey);

            // createTab returns null when the layout key maps to no resource, whereas
            // createTabView still builds a page with a null container.
            if (layoutId != 0) {
                ViewGroup container = (ViewGroup) inflateView(layoutId, layoutKey);

                switch (config.getNodeType()) {
                    case 9:
                        ScrollablePage tabItem = new ScrollablePage(config, container);
                        // Sub-pages are built with mapping id -1, whatever mappingId was passed to
                        // createTab.
                        AbstractTab[] tabParts = createSubTabs(config, -1);
                        tabItem.initChildren(tabParts, redirectId);
                        view = tabItem;
                        break;
                    case 10:
                        view = new DialogComponent(config, container);
                        break;
                    case 12:
                        view = new ControllerPage(config, container, mappingId);
                        break;
                    default:
                        view = new PageInfo(config, container);
                }
            }
        }

        return view;
    }

    private AbstractTab[] createSubTabs(PageNode tabConfig, int mappingId) {
        AbstractTab[] subTabs = null;

        int subNodeCount = tabConfig.getSubNodeCount();
        if (subNodeCount > 0) {
            subTabs = new AbstractTab[subNodeCount];
            for (int i = 0; i < subNodeCount; i++) {
                NodeConfig subConfig = tabConfig.getChildConfig(i);
                // Slots for children that are not NodeReference stay null, keeping array positions
                // aligned with child positions.
                if (subConfig instanceof NodeReference) {
                    int refId = ((NodeReference) subConfig).getReferencedId();
                    subTabs[i] = createTabView(refId, mappingId);
                }
            }
        }

        return subTabs;
    }

    private AbstractTab createTabView(int pageId, int mappingId) {
        AbstractTab tabItem = null;

        PageNode config = getPageConfig(pageId);
        if (config != null) {
            ViewGroup container = null;
            int layoutKey = config.getLayoutKey();
            int layoutId = getLayoutResId(layoutKey);
            if (layoutId != 0) {
                container = (ViewGroup) inflateView(layoutId, layoutKey);
            }
            switch (config.getNodeType()) {
                case 12:
                    tabItem = new ControllerPage(config, container, mappingId);
                    break;
                default:
                    tabItem = new PageInfo(config, container);
            }
        }

        return tabItem;
    }

    private PageNode getPageConfig(int pageId) {
        PageNode config = null;

        // Returns null when the node is missing or is not a PageNode.
        MiddlewareNode node = nodeManager.getNode(pageId);
        if (node instanceof PageNode) {
            config = (PageNode) node;
        }

        return config;
    }

    private int getLayoutResId(int layoutKey) {
        return PageLayouts.getLayoutId(layoutKey);
    }

    public View inflateView(int layoutId, int mappinglayoutId) {
        View view = null;

        UiManager mgr = MiddlewareProxy.getUiManager();
        // Without a UiManager, nothing is inflated and null is returned.
        if (mgr != null) {
            Activity activity = mgr.getActivity();
            LayoutInflater inflater = activity.getLayoutInflater();
            try {
                // Inflated without a parent, so the view is not attached anywhere yet.
                view = inflater.inflate(layoutId, null);
            } catch (RuntimeException e) {
                // Inflation failures are rethrown with the values_home string, the mapping layout
                // id and the current page id appended to the original exception's text.
                throw new RuntimeException(e.toString() + "valuse-home"
                        + HexinApplication.getInstance().getResources().getString(R.string.values_home)
                        + " mapingLayoutId:" + mappinglayoutId
                        + "lastpageid:" + MiddlewareProxy.getCurrentPageId());
            }
        }

        return view;
    }
}
