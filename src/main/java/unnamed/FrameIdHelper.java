package unnamed;

/**
 * Pairs each page that has a landscape form with its landscape frame, and remembers the page
 * last shown, so turning the device can open the landscape form and come back.
 */
public class FrameIdHelper {
    /** {portrait page, landscape frame}. */
    private static final int[][] FRAME_PAIRS = {{2205, 2354}, {2351, 2354}};
    private int currentFrameId;

    /**
     * The portrait page of a landscape frame, 0 when it has none. The landscape curve's other
     * pages (K-line, five-day, two-day, other markets) return to the stock page.
     */
    public static int getPortraitFrameId(int landscapeFrameId, int type) {
        for (int[] pair : FRAME_PAIRS) {
            if (pair[1] == landscapeFrameId) {
                return pair[0];
            }
        }
        return LandScapeCurveLayouts.layoutIdMap.indexOfKey(landscapeFrameId) >= 0 ? 2205 : 0;
    }

    /** The landscape frame of a portrait page, 0 when it has none. */
    public static int getLandscapeFrameId(int portraitFrameId) {
        for (int[] pair : FRAME_PAIRS) {
            if (pair[0] == portraitFrameId) {
                return pair[1];
            }
        }
        return 0;
    }

    public boolean isSupportedFrame(int frameId) {
        return getPortraitFrameId(frameId, 1) != 0;
    }

    public void onPageJump(int pageId) {
        currentFrameId = pageId;
    }

    public int getCurrentFrameId() {
        return currentFrameId;
    }

    public void release() {
        currentFrameId = 0;
    }
}
