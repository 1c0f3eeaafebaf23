/*
 * Shows one row per medical facility in the given list. Each row's single text view holds the name
 * on the first line and the street, postal code and city on the second. A null list counts as
 * empty, and a recycled row is reused when the list view supplies one.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.objects.Medik;

public class FacilitesAdapter extends BaseAdapter implements ListAdapter {

	private List<Medik> facilities;

	private LayoutInflater inflater;
	
	private Context context;
	
	public FacilitesAdapter(PPBaseActivity activity, List<Medik> facilities) {
		this.context = activity.getBaseContext();
		this.facilities = facilities;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (facilities != null) {
			return facilities.size();
		} else {
			return 0;
		}
	}

	@Override
	public Medik getItem(int position) {
		// Gives null for positions at or past the end; getView does not check for that.
		if (facilities != null && facilities.size() > position) {
			return facilities.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		// All rows share id 0.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (v == null) {
			v = inflater.inflate(R.layout.facility_item, arg2, false);
		}
		
		final Medik medik = getItem(position);
		
		// android.R.id.text1 is a platform id, so facility_item must contain a text view with that
		// id.
		TextView text = (TextView) v.findViewById(android.R.id.text1);
		// For example, name "A", street "B 1", code "00-001" and city "C" give "A\nB 1, 00-001 C".
		text.setText(medik.getName() + "\n" + medik.getUlica() + ", " + medik.getKod() + " " + medik.getMiasto());
		
		return v;
	}
	
}
