package unnamed;

import android.view.View;

/**
 * Tab bar callbacks: every click, then a change when the selection moved.
 */
public interface TabClickListener {

    public void onTabClick(View view, int index);

    public void onTabChange(View view, int oldIndex, int index);
}
