/*
 * Supplies a list's item count and the view for each position.
 */
package unnamed;

import android.view.View;

public interface CustomListAdapter {
    int getCount();

    View getView(int position, View convertView);
}
