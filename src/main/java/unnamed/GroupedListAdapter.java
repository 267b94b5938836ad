/*
 * Flattens groups and their children into one list for an adapter-backed view: each group takes
 * one header row followed by its children's rows. Subclasses supply the counts, views, items and
 * ids. This class maps a flat position back to a group index and a child index, and caches group
 * counts, child counts, the total and those mappings. The caches stay valid only until
 * notifyDataSetChanged or notifyDataSetInvalidated clears them, so subclasses must call one of
 * these after changing their data.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class GroupedListAdapter extends BaseAdapter {

    /**
     * Maps a flat position to a child index within its group. It is filled lazily by
     * getChildPosition, and groupPositionCache is filled the same way by getGroupPosition.
     */
    private SparseArray<Integer> childPositionCache = null;
    private SparseArray<Integer> groupPositionCache = null;
    private SparseArray<Integer> childCountCache = null;
    /**
     * -1 means the value has not been computed yet. The same marker holds for groupCountCache.
     */
    private int totalCountCache = -1;
    private int groupCountCache = -1;

    public GroupedListAdapter() {
        childPositionCache = new SparseArray<Integer>();
        groupPositionCache = new SparseArray<Integer>();
        childCountCache = new SparseArray<Integer>();
    }

    public abstract Object getChild(int groupPosition, int childPosition);

    public int getGroupTypeCount() {
        return 1;
    }

    public int getChildTypeCount() {
        return 1;
    }

    public int getChildType(int groupPosition, int childPosition) {
        return 0;
    }

    public int getGroupType(int groupPosition) {
        return 0;
    }

    public abstract int getChildrenCount(int groupPosition);

    public abstract long getChildId(int groupPosition, int childPosition);

    public abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    public abstract int getGroupCount();

    public abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        // The caches are cleared before the superclass notifies observers, so views that rebuild
        // during the notification read fresh counts.
        childPositionCache.clear();
        groupPositionCache.clear();
        childCountCache.clear();
        totalCountCache = -1;
        groupCountCache = -1;
        super.notifyDataSetChanged();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetInvalidated()
     */
    @Override
    public void notifyDataSetInvalidated() {
        childPositionCache.clear();
        groupPositionCache.clear();
        childCountCache.clear();
        totalCountCache = -1;
        groupCountCache = -1;
        super.notifyDataSetInvalidated();
    }

    /**
     * Steps from one header position to the next. With child counts 2 and 3, the headers sit at 0
     * and 3, so position 3 gives true and position 4 gives false.
     */
    public boolean isGroupPosition(int position) {
        boolean ret = false;
        int groupCount = getGroupCountCached();
        int index = 0;
        for (int i = 0; i < groupCount; i++) {
            if (position == index) {
                ret = true;
                break;
            }
            else if (position < index) {
                break;
            }
            index += getChildrenCountCached(i) + 1;
        }
        return ret;
    }

    /**
     * Finds the group whose block, from index up to but not including index+1+children, contains
     * the position; otherwise returns -1. With counts 2 and 3, group 1 spans 3 to 6, so position 4
     * gives 1. Each found result is cached per position.
     */
    public int getGroupPosition(int position) {
        int result = -1;
        int index = 0;
        if (groupPositionCache == null) {
            groupPositionCache = new SparseArray<Integer>();
        }
        Integer result_cache = groupPositionCache.get(position);
        if (result_cache == null) {
            int groupCount = getGroupCountCached();
            int next = 0;
            for (int i = 0; i < groupCount; i++) {
                index = next;
                next = index + 1 + getChildrenCountCached(i);
                if (position >= index && position < next) {
                    result = i;
                    groupPositionCache.put(position, result);
                    break;
                }
            }
        }
        else {
            result = result_cache;
        }
        return result;
    }

    /**
     * For a header the result is -1, because position - index - 1 is -1 there. With counts 2 and
     * 3, position 5 gives 5-3-1 = 1, child 1 of group 1.
     */
    public int getChildPosition(int position) {
        // -100 when the position lies in no group
        int result = -100;
        int index = 0;
        if (childPositionCache == null) {
            childPositionCache = new SparseArray<Integer>();
        }
        Integer childPosition = childPositionCache.get(position);
        if (childPosition == null) {
            int groupCount = getGroupCountCached();
            int next = 0;
            for (int i = 0; i < groupCount; i++) {
                index = next;
                next = index + 1 + getChildrenCountCached(i);
                if (position >= index && position < next) {
                    result = position - index - 1;
                    childPositionCache.put(position, result);
                    break;
                }
            }
        }
        else {
            result = childPosition;
        }
        return result;
    }

    /**
     * Inverse of the mapping, counting one header per group. For group 1, child 0, when group 0
     * holds 2 children: (1+1)+2+0 = 4. Returns -1 for an out-of-range group or child. Counts are
     * read uncached here.
     */
    public int getFlatPosition(int groupPosition, int childPosition) {
        int flatPos = -1;

        int index = 0;
        if (groupPosition >= 0 && groupPosition <= getGroupCount() - 1) {
            for (int i = 0; i < groupPosition; i++) {
                index += getChildrenCount(i);
            }

            if (childPosition >= 0 && childPosition <= getChildrenCount(groupPosition) - 1) {
                flatPos = (groupPosition + 1) + index + childPosition;
            }
        }
        return flatPos;
    }

    /**
     * Adds one header plus its children for each group, so child counts 2 and 3 give 7. Only a
     * positive total is cached, so an empty adapter recounts on every call.
     */
    @Override
    public final int getCount() {
        if (totalCountCache > 0) {
            return totalCountCache;
        }
        else {
            int count = 0;
            int groupCount = getGroupCountCached();
            for (int i = 0; i < groupCount; i++) {
                count += 1;
                count += getChildrenCountCached(i);
            }
            totalCountCache = count;
            return count;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        if (isGroupPosition(position)) {// 如果是grouptype，那就存放在grouptype，从1开始。
            // Group types are offset by the child type count so they never collide with child
            // types. With the defaults, a child row is type 0 and a header is type 1.
            return getGroupType(getGroupPosition(position)) + getChildTypeCount();
        }
        else {
            return getChildType(getGroupPosition(position), getChildPosition(position));
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // The view type count must exceed the highest value getItemViewType returns, which is why
        // the group and child type counts are added together.
        return getGroupTypeCount() + getChildTypeCount();
    }

    @Override
    public long getItemId(int position) {
        // For a header row, getChildPosition gives -1, so -1 is passed as the child position;
        // getItem does the same.
        int groupPosition = getGroupPosition(position);
        int childPosition = getChildPosition(position);
        return getChildId(groupPosition, childPosition);
    }

    @Override
    public Object getItem(int position) {
        int groupPosition = getGroupPosition(position);
        int childPosition = getChildPosition(position);
        return getChild(groupPosition, childPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int groupPosition = getGroupPosition(position);
        if (isGroupPosition(position)) {
            return getGroupView(groupPosition, convertView, parent);
        }
        else {
            return getChildView(groupPosition, getChildPosition(position), convertView, parent);
        }
    }

    /**
     * Returns 0 for an index outside 0..getGroupCount()-1 without caching it. getGroupCount is
     * called uncached on every lookup.
     */
    private int getChildrenCountCached(int index) {
        int result = 0;
        int groupCount = getGroupCount() - 1;
        if (index < 0 || index > groupCount) {
            return result;
        }

        if (childCountCache == null) {
            childCountCache = new SparseArray<Integer>();
        }
        Integer childCount = childCountCache.get(index);
        if (childCount != null) {
            result = childCount;
        }
        else {
            result = getChildrenCount(index);
            childCountCache.put(index, result);
        }
        return result;
    }

    /**
     * As with getCount, a zero group count is not cached and is asked for again on each call.
     */
    private int getGroupCountCached() {
        if (groupCountCache > 0) {
            return groupCountCache;
        }
        else {
            groupCountCache = getGroupCount();
            return groupCountCache;
        }
    }
}
