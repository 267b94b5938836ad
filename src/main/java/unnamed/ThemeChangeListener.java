/*
 * Declares a one-method callback for learning that the interface theme has changed.
 */
package unnamed;

/**
 * 界面主题监听
 */
public interface ThemeChangeListener {

	void notifyThemeChanged();
}
