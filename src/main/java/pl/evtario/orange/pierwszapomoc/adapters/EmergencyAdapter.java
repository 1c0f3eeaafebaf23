/*
 * Supplies a list view with one row per topic, each row showing the topic's name in the language
 * read from the application settings. The topic list is kept by reference, so changes to it appear
 * once the list view redraws, and a null list behaves as an empty one. Rows come from one layout,
 * and a row passed back by the list view is reused.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

public class EmergencyAdapter extends BaseAdapter implements ListAdapter {

	private List<Topics> topics;

	private Context context;
	private LayoutInflater inflater;

	private Settings settings;
	
	public EmergencyAdapter(PPBaseActivity activity, List<Topics> topics) {
		this.context = activity.getBaseContext();
		this.topics = topics;
		inflater = LayoutInflater.from(context);
		// Only the settings object is kept here; the language is read again on every getView call,
		// so a language change shows once the rows are redrawn.
		settings = activity.getPPApplication().getSettings();
	}

	@Override
	public int getCount() {
		if (topics != null) {
			return topics.size();
		} else {
			return 0;
		}
	}

	@Override
	public Topics getItem(int position) {
		// Only the upper bound is checked, so any position at or past the end gives null.
		if (topics != null && getCount() > position) {
			return topics.get(position);
		} else {			
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so the ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (v == null) {
			v = inflater.inflate(R.layout.emergency_item, arg2, false);
		}
		
		final Topics topic = getItem(position);
		
		TextView text = (TextView) v.findViewById(R.id.tv_topic_title);
		// getItem gives null past the end and getName is called on the result without a check, so
		// the position must be below getCount.
		text.setText(topic.getName(settings.getLanguage()));
		
		// Before Honeycomb (API 11), the title is stretched to the full screen width in pixels by
		// editing its layout params in place.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			text.getLayoutParams().width = context.getResources().getDisplayMetrics().widthPixels;
		}
		return v;
	}
	
}
