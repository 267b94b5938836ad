package unnamed;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A page (node type 9) made of the pages its node lists as children, shown one below the other
 * in its container; states and params go to every child.
 */
public class ScrollablePage extends AbstractTab {
    private final ArrayList<AbstractTab> children = new ArrayList<AbstractTab>();
    private int originId;

    public ScrollablePage(PageNode config, ViewGroup container) {
        super(config, container);
    }

    public void initChildren(AbstractTab[] tabs, int originId) {
        this.originId = originId;
        if (tabs == null) {
            return;
        }
        for (AbstractTab tab : tabs) {
            if (tab == null) {
                continue;
            }
            children.add(tab);
            View child = tab.getContainer();
            if (container != null && child != null && child.getParent() == null) {
                container.addView(child);
            }
        }
    }

    public ArrayList<AbstractTab> getChildren() {
        return children;
    }

    public ArrayList<AbstractTab> getTabs() {
        return children;
    }

    @Override
    public int getId() {
        return originId != 0 ? originId : super.getId();
    }

    @Override
    public void onEvent(RuntimeParam param) {
        for (AbstractTab child : children) {
            child.onEvent(param);
        }
    }

    @Override
    public void onStateChange(int newState) {
        for (AbstractTab child : children) {
            child.onStateChange(newState);
        }
    }

    @Override
    public void onShow() {
        tabState.state = 2;
        for (AbstractTab child : children) {
            child.onShow();
        }
    }

    @Override
    public void onHide() {
        tabState.state = 3;
        for (AbstractTab child : children) {
            child.onHide();
        }
    }

    @Override
    public void onRecycle() {
        tabState.state = 4;
        for (AbstractTab child : children) {
            child.onRecycle();
        }
    }
}
