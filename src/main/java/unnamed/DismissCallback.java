/*
 * Receives rows removed by a swipe; SwipeTouchListener always passes exactly one position.
 */
package unnamed;

import android.widget.ListView;

/**
 * Positions are ListView positions, header rows included.
 */
public interface DismissCallback {
    void deleteItems(ListView listView, int[] positions);
}
