package unnamed;

/**
 * Theme attributes of the input method window: fullscreen background, extract enter and exit animations.
 */
final class InternalR {

    static final class styleable {
        static final int[] InputMethodService = {
                android.R.attr.imeFullscreenBackground,
                android.R.attr.imeExtractEnterAnimation,
                android.R.attr.imeExtractExitAnimation };
    }
}
