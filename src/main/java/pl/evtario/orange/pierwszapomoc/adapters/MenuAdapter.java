/*
 * Builds the menu list. Each row shows a topic's icon, fetched through the hosting activity, and
 * its name in the language from the settings. Tapping a row makes the activity replace the current
 * fragment with a steps fragment for that topic's id and category id. The activity serves as both
 * the image source and the fragment host, and a null topic list counts as empty.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.fragments.StepsFragment;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

public class MenuAdapter extends BaseAdapter implements ListAdapter {

	private List<Topics> topics;

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Kept both to fetch icons and to swap fragments when a row is tapped.
	 */
	private PPBaseActivity activity;
	
	private Settings settings;
	
	public MenuAdapter(PPBaseActivity activity, List<Topics> topics) {
		this.context = activity.getBaseContext();
		this.topics = topics;
		inflater = LayoutInflater.from(context);
		
		this.activity = activity;
		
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
		// Positions at or past the end give null, which getView then dereferences without a check.
		if (topics != null && topics.size() > position) {
			return topics.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (v == null) {
			v = inflater.inflate(R.layout.menu_item, arg2, false);
		}
		
		final Topics topic = getItem(position);
		
		TextView caption = (TextView) v.findViewById(R.id.tv_menu_item_caption);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_menu_item_icon);
		
		// The bitmap is requested on every bind, whether the row is new or reused.
		Bitmap image = activity.getImage(topic.getIcon());
		
		icon.setImageBitmap(image);
		caption.setText(topic.getName(settings.getLanguage()));
		
		// A new listener is set on every bind, so a reused row opens the topic it shows now and
		// not the one it showed before.
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.replaceFragment(StepsFragment.getInstance(topic.getId(), topic.getCategory_id()));
			}
		});
		
		return v;
	}
}
