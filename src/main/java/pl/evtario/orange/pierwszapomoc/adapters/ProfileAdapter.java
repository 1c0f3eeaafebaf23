/*
 * Lists profile objects by name. When the delete button is enabled, the user can remove rows: each
 * removal moves the object from the shown list into itemsToDelete, which the caller collects later
 * with getItemsToDelete. After a removal or a list update, the hosting ListView's height is
 * recomputed through ListViewUtils. Removals change the list that was passed in directly.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.tools.ListViewUtils;

public class ProfileAdapter extends BaseAdapter implements ListAdapter {

	private List<ProfileObject> items;

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * The list view this adapter fills; it is resized after removals and updates.
	 */
	private ListView contener;
	
	/**
	 * Collects removed objects in removal order. It is never cleared here, so it keeps growing
	 * across updateAdapter calls.
	 */
	private List<ProfileObject> itemsToDelete = new ArrayList<ProfileObject>();
	
	private boolean isDeleteButtonVisible;
	
	public ProfileAdapter(PPBaseActivity activity, List<ProfileObject> items, ListView contener, boolean isDeleteButtonVisible) {
		this.context = activity.getBaseContext();
		this.items = items;
		inflater = LayoutInflater.from(context);
		
		this.contener = contener;
		this.isDeleteButtonVisible = isDeleteButtonVisible;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		} else {
			return 0;
		}
	}

	@Override
	public ProfileObject getItem(int position) {
		if (items != null && items.size() > position) {
			return items.get(position);
		} else {			
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		if (v == null) {
			v = inflater.inflate(R.layout.profiles_item, arg2, false);
		}
		
		final ProfileObject object = getItem(position);
		
		TextView name = (TextView) v.findViewById(R.id.tv_profiles_name);
		name.setText(object.getName());
		
		// When the flag is false nothing is changed, so the delete button keeps the visibility set
		// in profiles_item.
		if(isDeleteButtonVisible) {
			v.findViewById(R.id.ib_profiles_delete).setVisibility(View.VISIBLE);
			
			v.findViewById(R.id.ib_profiles_delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is captured when the row is bound; notifyDataSetChanged rebinds
					// the rows, so each listener gets its new position. For example, removing
					// position 1 from [A, B, C] moves B to itemsToDelete and leaves [A, C], where
					// C is rebound at position 1.
					itemsToDelete.add(items.get(position));
					items.remove(position);
					notifyDataSetChanged();
					
					ListViewUtils.setListViewHeightBasedOnChildren(contener);
				}
			});
		}
		
		return v;
	}
	
	public void updateAdapter(List<ProfileObject> items) {
		// Only the shown list is swapped; objects already in itemsToDelete stay there.
		this.items = items;
		notifyDataSetChanged();
		
		ListViewUtils.setListViewHeightBasedOnChildren(contener);
	}
	
	/**
	 * Never returns null: a null list gives a new empty list, and otherwise the live list is
	 * returned, so the caller's changes reach the adapter.
	 */
	public List<ProfileObject> getItems() {
		if(items == null) {
			return new ArrayList<ProfileObject>();
		} else {
			return items;
		}
	}
	
	public List<ProfileObject> getItemsToDelete() {
		return itemsToDelete;
	}
	
}
