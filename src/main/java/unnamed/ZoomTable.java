/*
 * Maps a zoom index to two per-candle pixel values and fixes a maximum zoom index from the
 * screen's smallest width. The static block sets maxZoomIndex first and then picks the value
 * tables by window width. Windows at least 1000 wide get larger values. Lookups with an
 * out-of-range index fall back to defaultZoomIndex instead of throwing. getZoomCount always
 * reports the 20-entry table length, independent of maxZoomIndex.
 */
package unnamed;

import com.evtanix.util.HexinUtils;

public class ZoomTable {
    /**
     * Fallback index for out-of-range lookups. It is public and mutable, so it must stay within
     * 0..19.
     */
    public static int defaultZoomIndex = 2;
    
    private static final int[] zoomTable = new int[]{1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};
    private static final int[] smallScreenSpacings = new int[]{3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22};
    private static final int[] largeScreenPrimaryValues = new int[]{2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21};
    private static final int[] largeScreenSecondaryValues = new int[]{4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23};
    /** From this zoom index on, candles and columns are drawn with a body. */
    public static final int solidBodyLevel = 2;
    private static int maxZoomIndex;
    private static int[] primaryZoomValues;
    private static int[] secondaryZoomValues;
    
    static{
    	initMaxZoomIndex();    	
    	selectZoomValues();
    }
      
    /**
     * On narrow screens index 2 gives 3; on wide ones it gives 4. Both -1 and 20 fall back to
     * index 2.
     */
    public static int getPrimaryZoomValue(int position) {
        if(position < 0 || position >= primaryZoomValues.length)
            position = defaultZoomIndex;
        return primaryZoomValues[position];
    }

    /**
     * This is the spacing used to rescale cursor positions and step the cursor. Index 2 gives 5 on
     * narrow screens and 6 on wide ones.
     */
    public static int getSecondaryZoomValue(int position) {
        if(position < 0 || position >= secondaryZoomValues.length)
            position = defaultZoomIndex;
        return secondaryZoomValues[position];
    }

    public static int getZoomCount() {
        return zoomTable.length;
    }

    private static void selectZoomValues() {
        if(HexinUtils.getWindowWidth() >= 1000){
            primaryZoomValues = largeScreenPrimaryValues;
            secondaryZoomValues = largeScreenSecondaryValues;
        } else {
            primaryZoomValues = zoomTable;
            secondaryZoomValues = smallScreenSpacings;
        }
    }

    /**
     * With the 20-entry table, a smallest width of 360 to 479 gives 8. All other widths give 6.
     */
    private static void initMaxZoomIndex(){
        int minWidth = HexinUtils.getSmallestWidth();
        if(minWidth >= 480){
        	maxZoomIndex = zoomTable.length - 14;
        }else if(minWidth >= 360){
        	maxZoomIndex = zoomTable.length - 12;
        }else{
        	maxZoomIndex = zoomTable.length - 14;
        }
    }
    
    public static int getMaxZoomIndex(){
    	return maxZoomIndex;
    }
}
