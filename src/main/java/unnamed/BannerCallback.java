/*
 * Callback that receives one banner's index, text, style and action to display.
 */
package unnamed;

public interface BannerCallback {
    void displayBanner(int bannerIndex, String text, String style, String action);
}
