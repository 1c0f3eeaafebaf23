/*
 * Lists calendar entries under sticky day headers and offers a name filter for autocomplete. Each
 * row finds its reminder first in a per-adapter SparseArray cache and then in the database. It
 * shows the entry's hour, a dose text picked by the reminder's count, and a checkbox whose changes
 * are saved to the database and passed to the activity's alarm update. getHeaderId gives an entry
 * the midnight timestamp of its day, so entries of the same day must sit next to each other to
 * share one header. itemsAll is the unfiltered snapshot that filtering searches, and refreshData
 * reloads it from the database starting today for the selected user.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.TextView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.Calendar;
import pl.evtario.orange.pierwszapomoc.db.objects.Reminder;
import pl.evtario.orange.pierwszapomoc.fragments.CaledarFragmentBase;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class NewCalendarDaysAdapter extends ArrayAdapter<Calendar> implements	StickyListHeadersAdapter{

	/**
	 * Caches reminders by id across binds. The code here never removes an entry, so a reminder
	 * changed in the database keeps its cached copy until the adapter is rebuilt.
	 */
	protected SparseArray<Reminder> dayReminderMap = new SparseArray<Reminder>();

	/**
	 * Indexed by java.util.Calendar.MONTH, which runs 0 to 11, so the array resource needs twelve
	 * names with January first.
	 */
	private String[] months;

	private CaledarFragmentBase calendarFragment;

	private LayoutInflater inflater;

	private Context context;
	
	
	private ArrayList<Calendar> items;
	private ArrayList<Calendar> itemsAll;
	private ArrayList<Calendar> suggestions;

	private PPBaseActivity ppBaseActivity;

	/**
	 * This form sets neither the activity nor the fragment; both stay null. getView's click and
	 * checkbox handlers and refreshData use them.
	 */
	public NewCalendarDaysAdapter(Context context, int resource, int textViewResourceId, ArrayList<Calendar> objects) {
		super(context, resource, textViewResourceId, objects);
		
		this.context = context;
		inflater = LayoutInflater.from(context);
		months = context.getResources().getStringArray(R.array.month_names);
		
		this.items = objects;
	    // A shallow copy: only the list is new and the Calendar objects are shared, so a checkbox
	    // change on a row is also seen in the filter's source.
	    itemsAll =  (ArrayList<Calendar>) items.clone();
	    suggestions = new ArrayList<Calendar>();

	}
	
	
	public NewCalendarDaysAdapter(Context context, int textViewResourceId, ArrayList<Calendar> objects, PPBaseActivity ppBaseActivity, CaledarFragmentBase calendarFragment) {
			super(context, textViewResourceId, objects);
	
			this.context = context;
			inflater = LayoutInflater.from(context);
			months = context.getResources().getStringArray(R.array.month_names);			
			this.items = objects;
		    itemsAll =  (ArrayList<Calendar>) items.clone();
		    suggestions = new ArrayList<Calendar>();
		    this.ppBaseActivity = ppBaseActivity;
		    this.calendarFragment = calendarFragment;
	}


	@Override
    public Filter getFilter() {
        return nameFilter;
    }
    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread.
     * suggestions is therefore replaced with a new list on each run and never cleared in place.
     */
    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // The autocomplete text for a chosen entry is its name.
            return ((Calendar)(resultValue)).getName();
        }
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if(constraint != null) {
                suggestions = new ArrayList<Calendar>();
                for (Calendar calendar : itemsAll) {
                    // Case-insensitive substring match using the default locale's lower-casing.
                    // For example, the constraint "Vit" matches a name "vitamin C".
                    if(calendar.getName().toLowerCase().contains(constraint.toString().toLowerCase())){
                        suggestions.add(calendar);
                    }
                }
                FilterResults filterResults = new FilterResults();
                // Each filtering run hands over a new list, so a later run cannot change the one
                // being published.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint returns results with null values and count 0, so
                // publishResults only clears the list.
                return new FilterResults();
            }
        }
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
        	// The list is cleared before the count check, so a run with no matches leaves it
        	// empty. In that case the only notification is the one clear sends while
        	// notify-on-change is on, which is its default.
        	clear();
        	
        	try {
        		
        	    // results is never null here, because performFiltering always returns an object.
        	    ArrayList<Calendar> filteredList = (ArrayList<Calendar>) results.values;
        	    
        	    if(results != null && results.count > 0) {
        	       
        	    	addAll(filteredList);
                    notifyDataSetChanged();
        	    }
        	    
        	} catch (ConcurrentModificationException e) {
        	    
        		e.printStackTrace();
        	    clear();
        	} catch (NoSuchMethodError e) {
        		// for API < 11
        		
        		e.printStackTrace();
        		
        		// Reached when addAll is missing on the device; the items are then added one by
        		// one.
        		ArrayList<Calendar> filteredList = (ArrayList<Calendar>) results.values;
        		
        		clear();
        		for(Calendar item : filteredList) {
        			add(item);
        		}
        		
        		notifyDataSetChanged();
        	}
        }
    };
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.calendar_item_layout,	parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.tv_calendar_item_name);
			holder.hour = (TextView) convertView.findViewById(R.id.tv_calendar_item_hour);
			holder.dose = (TextView) convertView.findViewById(R.id.tv_calendar_item_dose);
			holder.checked = (CheckBox) convertView.findViewById(R.id.cb_calendar_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Calendar item = getItem(position);
		Reminder reminder = dayReminderMap.get(item.getReminderId());
		if(reminder == null) {
			// When the cache misses, the reminder is read through the content resolver on the UI
			// thread during binding.
			reminder = DataBaseContentManager.getReminderById(context.getContentResolver(), item.getReminderId());
		}
		if(reminder == null) {
			// The view is returned as it stands, so a reused row keeps the texts and listeners
			// from its previous item.
			return convertView;
		}
		dayReminderMap.put(reminder.getId(), reminder);

		final int reminderId = reminder.getId();
		
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarFragment.showPrivReminder(reminderId);
			}
		});

		String date = item.getDate();
		// The stored date must be "date time" separated by a space; the part after the first space
		// is shown as the hour unchanged.
		String[] dateTime = date.split(" ");

		holder.hour.setText(dateTime[1]);

		// The count is stored as text; a value that is not a number makes parseInt throw
		// NumberFormatException.
		int count = Integer.parseInt(reminder.getCount());
		int doseRes = R.string.calendar_multiple_dose;
		// For example, a count of 1 (or 0 or less) picks the single-dose text, 3 picks the
		// few-dose text, and 5 keeps the multiple-dose text. The raw count string fills the format
		// argument.
		if (count <= 1) {
			doseRes = R.string.calendar_single_dose;
		} else if (count > 1 && count <= 4) {
			doseRes = R.string.calendar_few_dose;
		}
		
		holder.dose.setText(context.getString(doseRes, reminder.getCount()));
		// The old listener is removed before setChecked, so binding a reused row does not fire the
		// previous item's listener and write that item to the database.
		holder.checked.setOnCheckedChangeListener(null);
		holder.checked.setChecked(item.isChecked());
		holder.checked.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton checkbox, boolean arg1) {
				item.setChecked(arg1);
				// A checked entry is saved with showedNotification false and an unchecked one with
				// true, before the alarm is updated from the same item.
				item.setShowedNotification(!arg1);
				DataBaseContentManager.updateCalendarItem(item, context.getContentResolver());
				ppBaseActivity.updateAlarm(item);
			}
		});
		holder.name.setText(getItem(position).getName());

		return convertView;
	}
	
	
	
	@Override
	public View getHeaderView(int position, View headerView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (headerView == null) {
			
			holder = new HeaderViewHolder();
			
			headerView = inflater.inflate(R.layout.calendar_day_item_header, parent, false);			
			holder.text = (TextView) headerView.findViewById(R.id.tv_calendar_item_header_name);
			
			headerView.setTag(holder);
			
		} else {
			holder = (HeaderViewHolder) headerView.getTag();
		}

		// When parsing fails, the header keeps whatever text the reused view held before.
		Calendar item = getItem(position);
		String date = item.getDate();
		
		java.util.Calendar time = java.util.Calendar.getInstance();
		
		try {
			time.setTime(getDateBasedOnString(date));
			// For example, a stored date part "2024-04-07" gives the header "7 " + months[4] + "
			// 2024".
			String monthName = months[time.get(java.util.Calendar.MONTH)];			
			
			String headerText = time.get(java.util.Calendar.DAY_OF_MONTH) + " " 
					+ monthName + " "
					+ time.get(java.util.Calendar.YEAR);
			
			holder.text.setText(headerText);			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		
		return headerView;
	}

	@Override
	public long getHeaderId(int position) {		
		// Entries of the same day share this id, the day's midnight in milliseconds, and so share
		// one header.
		return convertDateToId(getItem(position).getDate());	
	}
	
	/**
	 * Stored in the row's tag so the four findViewById lookups happen only when a row is first
	 * inflated.
	 */
	class ViewHolder {
		private TextView name, hour, dose;
		private CheckBox checked;
	}
	
	class HeaderViewHolder {
		TextView text;
		
	}

	private long convertDateToId(String date) {
		try {
			return getDateBasedOnString(date).getTime();			
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		// Any unparseable date gives 0, so all such entries fall under one header.
		return 0;		
	}

	private Date getDateBasedOnString(String date) throws ParseException {
		String[] dateTime = date.split(" ");		
		// Only the text before the first space is read, so "yyyy-MM-dd hh:mm" becomes midnight
		// of that day in the default time zone. The month is 0-based, so the fields are taken as
		// stored: a date format would read "2027-02-31" (31 March) as 31 February, i.e. 3 March.
		String[] dateParts = dateTime[0].split("-");
		return new GregorianCalendar(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]), Integer.parseInt(dateParts[2])).getTime();
	}

	public void refreshData() {
		// Clearing first empties the list that the adapter displays. items is then pointed at the
		// fresh query result, and addAll or add copies it into the displayed list.
		clear();

		items = DataBaseContentManager.getCalendarListFromToday(context.getContentResolver(), ppBaseActivity.getSelectedUserId());
		
		// Replaces the filter's source, so filtering after a refresh searches the reloaded
		// entries.
		itemsAll = (ArrayList<Calendar>) items.clone();		
		
		try {

			if (items != null && items.size() > 0) {
				addAll(items);
			}

		} catch (ConcurrentModificationException e) {

			e.printStackTrace();
		} catch (NoSuchMethodError e) {
			// for API < 11

			e.printStackTrace();

			for (Calendar item : items) {
				add(item);
			}

		}

		// Called on both paths, including the per-item fallback.
		notifyDataSetChanged();
	}
}
