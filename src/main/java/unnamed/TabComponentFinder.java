/*
 * Walks a view tree to register the page components and the scroll listener for one tab position,
 * and delivers numbered lifecycle events to a tab's components. Components found are added to one
 * list per position, created on first use and shared by every level of the recursion.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TabComponentFinder implements TabEventDispatcher {

	@Override
	public void findTabComponents(ViewGroup rootView, int position,
			SparseArray<List<PageComponent>> tabComponentsArray) {

		if (rootView == null || tabComponentsArray == null) {
			Logger.e("TabManagerImp",
					"findTabComponents():rootview=" + rootView
							+ ", tabComponentsArray=" + tabComponentsArray);
			return;
		}

		List<PageComponent> children = getOrCreateComponentList(
				tabComponentsArray, position);

		// A PageComponent is collected as a whole, and its own children are not searched.
		if (rootView instanceof PageComponent) {
			children.add((PageComponent) rootView);
		} else {
			int childCount = rootView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childView = rootView.getChildAt(i);
				if (childView instanceof PageComponent) {
					children.add((PageComponent) childView);
				} else if (childView instanceof ViewGroup) {
					findTabComponents((ViewGroup) childView, position,
							tabComponentsArray);
				}
			}
		}
	}

	/**
	 * Event 1 calls onBackground and, for data receivers, onRequestRemove after it. Events 2, 3
	 * and 9 call onForeground, onRemove and onActivity. Event 6 only calls request on data
	 * receivers, and any other value does nothing.
	 */
	@Override
	public void dispatchTabEvent(int event, List<PageComponent> components) {
		if (components == null) {
			return;
		}
		int size = components.size();
		for (int i = 0; i < size; i++) {
			PageComponent component = components.get(i);
			switch (event) {

			case 1: {
				component.onBackground();
				break;
			}
			case 2: {
				component.onForeground();
				break;
			}
			case 3: {
				component.onRemove();
				break;
			}
			case 9: {
				component.onActivity();
				break;
			}
			}

			if (event == 6 && component instanceof DataReceiver) {

				DataReceiver dataReceiver = (DataReceiver) component;
				dataReceiver.request();
			} else if (event == 1 && component instanceof DataReceiver) {
				DataReceiver dataReceiver = (DataReceiver) component;
				dataReceiver.onRequestRemove();
			}
		}
	}

	private List<PageComponent> getOrCreateComponentList(
			SparseArray<List<PageComponent>> tabComponentsArray, int position) {
		// Creating and storing the list here lets recursive calls for the same position add to one
		// shared list instead of replacing it.
		List<PageComponent> children = tabComponentsArray.get(position);
		if (children == null) {
			children = new ArrayList<PageComponent>();
			tabComponentsArray.put(position, children);
		}
		return children;
	}

	@Override
	public void findScrollListeners(ViewGroup rootView, int position,
			SparseArray<TabScrollListener> scrollListeners) {

		if (position < 0 || scrollListeners == null) {
			return;
		}

		// put replaces any entry at this position, so a listener found later in the walk
		// overwrites one found earlier. A direct child that is a listener ends the loop at its own
		// level.
		if (rootView instanceof TabScrollListener) {
			scrollListeners.put(position, (TabScrollListener) rootView);
		} else if (rootView == null) {
			return;
		} else {
			int childCount = rootView.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View childView = rootView.getChildAt(i);
				if (childView instanceof TabScrollListener) {
					scrollListeners.put(position, (TabScrollListener) childView);
					return;
				} else if (childView instanceof ViewGroup) {
					findScrollListeners((ViewGroup) childView, position,
							scrollListeners);
				}
			}
		}
	}
}
