package unnamed;

/**
 * Told whether the fenshi page has scrolled past its head line, to switch the title bar's text.
 */
public interface TitleBarTextListener {

    void notifyScrollStatusChanged(boolean reached);
}
