/*
 * Callback that draws a warning condition with separate name, change and percent colors.
 */
package unnamed;

import com.evtanix.android.component.PrewarningAddCondition;

public interface WarningDisplay {
    void display(PrewarningAddCondition.WarningCondition condition, int nameColor, int changeColor, int percentColor);
}
