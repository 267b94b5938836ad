/*
 * Holds the current tab type in process-wide static state, with 0 meaning no tab. It finds the
 * matching index in a tab list and tells whether the type is outside the standard set.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public class TabStateHolder {

    /**
     * Sorted at class load because isNonStandardTab uses binary search, which needs ascending
     * order; the literal order is not ascending.
     */
    public static final int[] standardTabTypes = { 3, 13, 14, 15, 6, 7, 9, 24, 27 };
	private static int currentTabType=0;
    
    static {
        Arrays.sort(standardTabTypes);
    }
    
	public static void setCurrentTab(TabItem item) {
	    if(item!=null){
	        currentTabType=item.getTabType();
	    }else{
	        currentTabType=0;
	    }
	}
	
	public static int getCurrentTabType() {
		return currentTabType;
	}
    
    /**
     * Returns the first index whose type matches. When none matches, the stored type becomes the
     * first tab's type and 0 is returned; a null list returns 0 without changing state.
     */
    public static int findTabIndex(List<TabItem> tabs){
        int result=0;
        if (tabs != null) {
            for (int i = 0; i < tabs.size(); i++) {
                TabItem item = tabs.get(i);
                int tabType = item.getTabType();
                if (currentTabType == tabType) {
                    return i;
                }
            }
            // 未找到当前tab时回到第一个tab
            currentTabType=tabs.get(0).getTabType();
        }
        return result;
    }
    
    public static void resetTabType(){
        currentTabType=0;
    }
    
    public static void setCurrentTabType(int index){
        currentTabType=index;
    }
    
    
    /**
     * Example: 13 is in the set, so false; 1 is not, so true; 0 is always false.
     */
    public static boolean isNonStandardTab() {
        if (currentTabType == 0 || Arrays.binarySearch(standardTabTypes, currentTabType) >= 0) {
            return false;
        } else {
            return true;
        }
    }
}
