/*
 * Shows every user from the database as a numbered profile row with a delete button and a toggle
 * that marks the default user. notifyDataSetChanged reloads the users from the database, refreshes
 * the activity's user and reports an empty list to its listener, and every click handler writes to
 * the database before calling it. Deleting asks for confirmation first. It then hands the default
 * role to the first remaining user when the default was deleted, and starts the widget update
 * service. Taps on a name go to the optional item click listener.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.UpdateWidgetService;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.interfaces.OnItemClickListener;

public class ProfilesAdapter extends BaseAdapter {
	
	private List<User> users;
	
	private Context context;
	
	private PPBaseActivity ppBaseActivity;
	
	private OnEmptyListListener mOnEmptyListListener;
	
	private OnItemClickListener onItemClickListener;
	
	public ProfilesAdapter(PPBaseActivity ppBaseActivity) {
		context = ppBaseActivity.getApplicationContext();
		this.ppBaseActivity = ppBaseActivity;
		// The users are read from the database here, not passed in.
		users = DataBaseContentManager.getUsers(context.getContentResolver());
	}
	
	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.profiles_item, arg2, false);
		}
		
		final User user = getItem(position);
		
		TextView name = (TextView) v.findViewById(R.id.tv_profiles_name);
		ImageButton delete = (ImageButton) v.findViewById(R.id.ib_profiles_delete);
		ToggleButton selection = (ToggleButton) v.findViewById(R.id.tb_profiles_default);
		
		// For example, position 0 with name "A" and second name "B" shows "PROFIL 1.\nA B".
		name.setText("PROFIL " + (position + 1) + ".\n" + user.getName() + " " + user.getSecName());
		
		delete.setVisibility(View.VISIBLE);
		selection.setVisibility(View.VISIBLE);
		
		if (user.isDefaultUser()) {		
			// The default user's toggle is disabled, so the role can move only by checking another
			// user's toggle.
			selection.setEnabled(false);
		} else {
			selection.setEnabled(true);
		}
		selection.setChecked(user.isDefaultUser());
		
		// obsluga przycisk usuwania uzytkownika
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ppBaseActivity.yesNoQuestion(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						DataBaseContentManager.deleteUser(user, context.getContentResolver());
						
						// user is the object captured at bind time, so this checks its default
						// flag as read then.
						if (user.isDefaultUser()) {
							List<User> users = DataBaseContentManager.getUsers(ppBaseActivity.getContentResolver());
							
							if (!users.isEmpty()) {
								// The first user returned by getUsers becomes the new default, so
								// the query's order decides who it is.
								User newDefaultUser = users.get(0);
								newDefaultUser.setDefaultUser(true);
								DataBaseContentManager.updateUser(newDefaultUser,
										ppBaseActivity.getContentResolver(), false);
								ProfilesAdapter.this.notifyDataSetChanged();
							}
						}
						
						Intent dataUpdate = new Intent(ppBaseActivity, UpdateWidgetService.class);
						dataUpdate.setAction(UpdateWidgetService.UPDATE);
						ppBaseActivity.startService(dataUpdate);
						
						// Reloads the list and refreshes the activity's user. If the last user was
						// removed, this also fires onEmptyList.
						ProfilesAdapter.this.notifyDataSetChanged();
					}
				}, R.string.question_delete_user);
				
				
			}
		});		

		// obsluga przycisku wlaczenia profilu
		selection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current default is cleared before the tapped user is set; if there is no
				// current default, only the tapped user is written.
				User defaultUser = DataBaseContentManager.getDefaultUser(context.getContentResolver());
				if (defaultUser != null) {
					defaultUser.setDefaultUser(false);
					DataBaseContentManager.updateUser(defaultUser, context.getContentResolver(), false);	
				}
				user.setDefaultUser(true);
				DataBaseContentManager.updateUser(user, context.getContentResolver(), false);
				
				notifyDataSetChanged();
			}
		});
		
		// obsluga kliku na uzytkownika
		name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClicked(user);
				}
			}
		});
		
		return v;
	}
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	@Override
	public int getCount() {
		// getUsers' result is used without a null check.
		return users.size();
	}

	@Override
	public User getItem(int position) {
		if (users.size() > position) {
			return users.get(position);			
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if (users.size() > position) {
			// Unlike the other adapters, this one gives the user's database id.
			return users.get(position).getId();
		} else {
			return 0;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Every notification reloads from the database, so callers never pass new data in.
		users = DataBaseContentManager.getUsers(context.getContentResolver());
		ppBaseActivity.refreshUser();
		
		// The listener fires on every notification while the list is empty, not only when it first
		// becomes empty.
		if (users.isEmpty() && mOnEmptyListListener != null) {
			mOnEmptyListListener.onEmptyList();
		}
		super.notifyDataSetChanged();
	}
	
	public void setOnEmptyListListener(OnEmptyListListener mOnEmptyListListener) {
		this.mOnEmptyListListener = mOnEmptyListListener;
	}
	
	/**
	 * Lets the screen react when no profiles remain.
	 */
	public static interface OnEmptyListListener {
		void onEmptyList();
	}
}
