package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.component.ZiXunPageQueueNavBar;
import com.evtanix.android.view.ViewScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A page (node type 9) made of the pages its node lists as children, a page queue. With a
 * ViewScroller in its container the children are its screens: only the focused one takes the
 * page's states, the container's navigation bar is given their titles, and its
 * PageQueueFocusListener hears each focus change. Without one they are shown one below the other
 * in its container and all take the states. Params go to every child.
 */
public class ScrollablePage extends AbstractTab implements ViewScroller.ScreenChangeListener {
    private final ArrayList<AbstractTab> children = new ArrayList<AbstractTab>();
    private int originId;
    private ViewScroller scroller;
    private PageQueueFocusListener focusListener;
    private int focus;

    public ScrollablePage(PageNode config, ViewGroup container) {
        super(config, container);
    }

    public void initChildren(AbstractTab[] tabs, int originId) {
        this.originId = originId;
        if (tabs == null) {
            return;
        }
        scroller = find(container, ViewScroller.class);
        ViewGroup host = scroller != null ? scroller : container;
        for (AbstractTab tab : tabs) {
            if (tab == null) {
                continue;
            }
            children.add(tab);
            View child = tab.getContainer();
            if (host != null && child != null && child.getParent() == null) {
                host.addView(child);
            }
        }
        if (scroller != null) {
            scroller.setScreenChangeListener(this);
            focusListener = find(container, PageQueueFocusListener.class);
            if (focusListener instanceof ZiXunPageQueueNavBar) {
                String[] titles = new String[children.size()];
                String[] tags = new String[children.size()];
                for (int i = 0; i < titles.length; i++) {
                    titles[i] = children.get(i).getConfig().getTitle();
                    tags[i] = String.valueOf(children.get(i).getId());
                }
                ((ZiXunPageQueueNavBar) focusListener).initToolBarModel(titles, tags);
                ((ZiXunPageQueueNavBar) focusListener).setViewScroller(scroller);
            }
        }
    }

    /** The first view of this type in the tree under view. */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public ArrayList<AbstractTab> getChildren() {
        return children;
    }

    public ArrayList<AbstractTab> getTabs() {
        return children;
    }

    /** The children that take the page's states: the focused one in a queue, else all. */
    private List<AbstractTab> shown() {
        return scroller == null || children.isEmpty() ? children : children.subList(focus, focus + 1);
    }

    @Override
    public void onScreenChange(int oldScreen, int newScreen) {
        focus = newScreen;
        // State 3 (set by onForeground) is the page in the foreground: the old screen goes to the
        // background and the new one to the foreground, as their own onBackground and onForeground do.
        if (tabState.state == 3) {
            children.get(oldScreen).onBackground();
            children.get(newScreen).onForeground();
        }
        if (focusListener != null) {
            focusListener.pageQueueFocusPageChange(oldScreen, newScreen, newScreen);
        }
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
        for (AbstractTab child : shown()) {
            child.onStateChange(newState);
        }
    }

    @Override
    public void onBackground() {
        tabState.state = 2;
        for (AbstractTab child : shown()) {
            child.onBackground();
        }
    }

    @Override
    public void onForeground() {
        tabState.state = 3;
        for (AbstractTab child : shown()) {
            child.onForeground();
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
