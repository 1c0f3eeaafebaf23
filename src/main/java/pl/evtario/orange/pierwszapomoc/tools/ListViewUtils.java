/*
 * Sizes a ListView to fit every row by summing the measured row heights and the dividers, so the
 * whole list can sit fully expanded inside another scrolling view.
 */
package pl.evtario.orange.pierwszapomoc.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both axes, so each row reports its natural
            // height.
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 40 px with 2 px dividers give 120 + 2 × 2 = 124. Math.max keeps an empty
        // adapter at 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
