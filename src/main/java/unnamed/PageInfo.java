package unnamed;

import android.view.ViewGroup;

import com.evtanix.android.view.TitleBar;
import com.evtanix.middleware.MiddlewareProxy;

/**
 * The plain page that TabViewFactory builds for a node: a StockPageController that also holds
 * its title struct and the back listener a browser page sets while it is on top.
 */
public class PageInfo extends StockPageController {
    private TitleBar.BackActionListener backListener;

    public PageInfo(PageNode node, ViewGroup container) {
        super(node, container);
    }

    public int getPageId() {
        return getId();
    }

    public int getFrameId() {
        return getId();
    }

    public int getThemeKey() {
        return getId();
    }

    public void setOnBackActionOnTopListener(TitleBar.BackActionListener listener) {
        backListener = listener;
        TitleBar titleBar = titleBar();
        if (titleBar != null) {
            titleBar.setBackActionListener(listener);
        }
    }

    public void removeOnBackActionOnTopListener() {
        setOnBackActionOnTopListener(null);
    }

    public TitleBar.BackActionListener getOnBackActionOnTopListener() {
        return backListener;
    }

    public void setTitleBarStruct(TitleStruct struct, String title) {
        TitleBar titleBar = titleBar();
        if (titleBar != null) {
            titleBar.setTitleBarStruct(struct, title);
        }
    }

    private static TitleBar titleBar() {
        UiManager uiManager = MiddlewareProxy.getUiManager();
        return uiManager != null ? uiManager.getTitleBar() : null;
    }
}
