// Stand-in for SlideExpandableListAdapter of the SlideExpandableListView library
// (com.tjerkw.slideexpandable.library), written from this app's calls: wraps a ListAdapter; a tap
// on a row's toggle view shows or hides that row's expandable view, which starts hidden.
package com.tjerkw.slideexpandable.library;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.BitSet;

public class SlideExpandableListAdapter implements ListAdapter {

    private final ListAdapter wrapped;
    private final int toggleButtonId;
    private final int expandableViewId;
    /** Positions whose expandable view is open, so that a recycled row shows its own state. */
    private final BitSet expanded = new BitSet();

    public SlideExpandableListAdapter(ListAdapter wrapped, int toggleButtonId, int expandableViewId) {
        this.wrapped = wrapped;
        this.toggleButtonId = toggleButtonId;
        this.expandableViewId = expandableViewId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = wrapped.getView(position, convertView, parent);
        final View expandable = row.findViewById(expandableViewId);
        expandable.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
        row.findViewById(toggleButtonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle shows or hides the view at once, with no slide animation, and other
                // open rows stay open; the library's adapter animates the change and closes the
                // row that was opened before.
                expanded.flip(position);
                expandable.setVisibility(expanded.get(position) ? View.VISIBLE : View.GONE);
            }
        });
        return row;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return wrapped.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        wrapped.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        wrapped.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return wrapped.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return wrapped.isEmpty();
    }
}
