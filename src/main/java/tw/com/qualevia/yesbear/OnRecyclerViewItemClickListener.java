/*
 * Callback for taps and long presses on a list item, given the item's position.
 */
package tw.com.qualevia.yesbear;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
