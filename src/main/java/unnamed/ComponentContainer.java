/*
 * Declares the callbacks a page container gets when it is removed or moves to the foreground or
 * background, plus its title, bottom visibility and menu handling.
 */
package unnamed;

import android.view.MenuItem;

public interface ComponentContainer {
	void onComponentContainerRemove();
	void onComponentContainerForeground();
	void onComponentContainerBackground();
	boolean getBottomVisiable();
	TitleStruct getTitleStruct();
	boolean onMenuItemSelected(MenuItem menuItem);
}
