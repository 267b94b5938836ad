/*
 * Base class for a tab page built from a PageNode config and a view container. Every property
 * getter reads from that config and falls back to 0, false, an empty title or null when no config
 * is set. onBackground, onForeground, onRecycle and onFinish each record a state code in the
 * TabState created at construction, then pass a separate code to the subclass through
 * onStateChange.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.evtanix.util.HexinUtils;

public abstract class AbstractTab {
    
    protected PageNode config;
    protected ViewGroup container;
    protected TabState tabState;
    
    public AbstractTab(PageNode config, ViewGroup container) {
        this.config = config;
        this.container = container;
        tabState = new TabState();
    }

    public int getId() {
        return config != null ? config.getId() : 0;
    }

    abstract public void onEvent(RuntimeParam param);

    abstract public void onStateChange(int newState);

    public int getSubId() {
        return config != null ? config.getSubId() : 0;
    }

    public String getTitle() {
        return config != null ? config.getTitle() : "";
    }

    /**
     * The stored state code and the value passed to onStateChange differ. For example, onBackground
     * stores 2 but passes 1.
     */
    public void onBackground() {
        // Dismisses any on-screen keyboard before the state is recorded and the subclass is
        // notified.
        HexinUtils.hideSystemSoftInput();
        tabState.state = 2;
        onStateChange(1);
    }

    public void onForeground() {
        tabState.state = 3;
        onStateChange(2);
    }

    public void onRecycle() {
        tabState.state = 4;
        onStateChange(3);
    }
    
    public void onFinish() {
        tabState.state = 5;
        onStateChange(9);
    }

    public boolean isLoginRequired() {
        return config != null ? config.isLoginRequired() : false;
    }

    public View getContainer() {
        return container;
    }
    
    public int getStyle() {
        return config != null ? config.getStyle() : 0;
    }

    public int getOrder() {
        return config != null ? config.getOrder() : 0;
    }
    
    public boolean isFixed() {
        return config != null ? config.isFixed() : false;
    }

    public String getCbasPrefix() {
        // The other getters fall back to a default without a config, but this one returns null.
        return config != null ? config.getCbasId() : null;
    }

    public PageNode getConfig() {
        return config;
    }
}
