package unnamed;

import android.util.SparseArray;
import android.view.ViewGroup;


import java.util.List;

/** Finds the components and scroll listeners of a fenshi tab's content and passes tab events to them. */
public interface TabEventDispatcher {
    void findTabComponents(ViewGroup rootView, int position, SparseArray<List<PageComponent>> tabComponentsArray);

    void dispatchTabEvent(int event, List<PageComponent> components);

    void findScrollListeners(ViewGroup rootView, int position, SparseArray<TabScrollListener> scrollListeners);
}
