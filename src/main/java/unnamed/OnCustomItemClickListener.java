package unnamed;

import android.view.View;

/**
 * Row click of HXCustomListView.
 */
public interface OnCustomItemClickListener {

    void onItemClick(View view, int position);
}
