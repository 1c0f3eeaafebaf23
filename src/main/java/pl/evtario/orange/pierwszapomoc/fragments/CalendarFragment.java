/*
 * Shows a three-tab calendar (month, week, day) under a spinner of user profiles. onCreateView
 * loads the users, adds a placeholder entry when there are none, preselects the activity's current
 * user and builds the tabs. onActivityCreated then opens the month tab. Every tab switch goes
 * through updateTab: it creates the tab's child fragment on the first visit, tagged with the
 * enum's numeric value, and on later visits only asks it to refresh. Picking a user stores the id
 * in the activity and passes it to the child shown now. Each tab label is set to one third of the
 * root's measured width, measured after a short delay and cached per orientation.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.User;

@SuppressWarnings("ResourceType")
public class CalendarFragment extends PPFragment implements TabHost.OnTabChangeListener, AdapterView.OnItemSelectedListener {

    private TabHost mTabHost;
    private View mRoot;
    /**
     * Cached tab-label width for portrait, and below for landscape; -1 means not measured yet. The
     * delayed runnables in setupTabs and onConfigurationChanged fill them in.
     */
    private int portiatWidth = -1;
	private int landscapeWidth = -1;
	/**
	 * Backs the spinner adapter, so a spinner position indexes this list directly in
	 * onItemSelected.
	 */
	private List<User> users;
	private Spinner userSelector;

    /**
     * Tag of the child fragment last passed to updateTab; onItemSelected looks the child up by it.
     */
    private String currentFragmentId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static CalendarFragment getInstance(){
        return new CalendarFragment();
    }

    public CalendarFragment() {
        super();
    }

    @Override
    void setTitle() {
        setTitle(R.string.calendar_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.calendar_layout, container, false);
        mTabHost = (TabHost)mRoot.findViewById(android.R.id.tabhost);
        userSelector = (Spinner) mRoot.findViewById(R.id.s_calendar_user_selector);
        users = DataBaseContentManager.getUsers(ppBaseActivity.getContentResolver());
        // An empty result gets one entry from User.createNoUser, so the spinner and the touch
        // check below always have an element at index 0.
        if(users.isEmpty()) users.add(User.createNoUser(ppBaseActivity));
        ArrayAdapter<User> spinnerAdapter = new ArrayAdapter<User>(
                ppBaseActivity, android.R.layout.simple_spinner_item, users);
        // Keeps the last index whose id matches the activity's selected user, or -1 if none does,
        // in which case the spinner stays on its default first item. Example: ids [3, 7] with
        // selected 7 give position 1.
        int selectedUserPosition = -1;
        for(int i = 0; i < users.size(); ++i){
            if(users.get(i).getId() == ppBaseActivity.getSelectedUserId())
                selectedUserPosition = i;
        }
        // The adapter is set before setSelection, because a selection needs items to point at.
        userSelector.setAdapter(spinnerAdapter);
        if(selectedUserPosition != -1)
            userSelector.setSelection(selectedUserPosition, false);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        userSelector.setOnItemSelectedListener(this);
        userSelector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go through to the spinner normally unless the list is empty or its first
                // entry has id -1.
                if(!users.isEmpty() && users.get(0).getId() != -1)
                    return false;
                // no real profile yet: swallow touches and offer to create one
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // The dialog is raised only on ACTION_UP, so one tap shows it once. The method
                    // returns true for every event, so the dropdown never opens in this mode.
                    ppBaseActivity.yesNoQuestion(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the accept button has a handler; cancel gets null.
                            ppBaseActivity.replaceFragment(AddProfileFragment.getInstance());
                        }
                    }, null, R.string.popup_calendar_message, R.string.popup_calendar_accept, R.string.misc_cancel);
                }
                return true;
            }
        });


        setupTabs();

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, including the cached widths and users, across
        // configuration changes.
        setRetainInstance(true);

        mTabHost.setOnTabChangedListener(this);
        // Tab 0 is already current after the first addTab, so setCurrentTab does not report a
        // change here. updateTab is therefore called directly to load the month child.
        mTabHost.setCurrentTab(CalendarItemType.MONTH.getValue());
        updateTab(CalendarItemType.MONTH);
    }

    private void setupTabs() {
        mTabHost.setup(); // you must call this before adding your tabs!
        mTabHost.addTab(newTab(CalendarItemType.MONTH, R.string.calendar_label_month));
        mTabHost.addTab(newTab(CalendarItemType.WEEK, R.string.calendar_label_week));
        mTabHost.addTab(newTab(CalendarItemType.DAY, R.string.calendar_label_day));

        // The 50 ms delay gives the root time to be measured; the width is the root width split
        // over the three tab types, e.g. 1080 px gives 360. Any exception in the runnable is
        // ignored.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                try {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        landscapeWidth = mRoot.getMeasuredWidth() / CalendarItemType.values().length;
                    } else {
                        portiatWidth = mRoot.getMeasuredWidth() / CalendarItemType.values().length;
                    }
                } catch (Exception e) {
                }
            }

        }, 50);
    }

    /**
     * Builds a tab whose tag is the enum's numeric string ("0", "1", "2"), which onTabChanged
     * parses back. Its content is the enum's container id, the same id updateTab places the child
     * fragment into.
     */
    private TabHost.TabSpec newTab(final CalendarItemType tag,  int labelId){
        View tabIndicator = LayoutInflater.from(getActivity()).
                inflate(R.layout.tab_layout, (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        final TextView label = (TextView) tabIndicator.findViewById(R.id.tv_tab_title);
        // The label width is set after 50 ms, when mRoot has a measured width, to one third of
        // that width.
        label.postDelayed(new Runnable() {
            public void run() {
                int width = mRoot.getMeasuredWidth() / CalendarItemType.values().length;
                ViewGroup.LayoutParams parmas = label.getLayoutParams();
                parmas.width = width;
                label.setLayoutParams(parmas);
            }
        }, 50);
        label.setText(labelId);
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag.toString());
        tabSpec.setIndicator(tabIndicator);
        tabSpec.setContent(tag.getTabId());
        return tabSpec;
    }

    /**
     * value is both the tab index passed to setCurrentTab and the string used as tab and fragment
     * tag; tabId is the container view for that tab's child fragment.
     */
    public enum CalendarItemType {
        MONTH(0, R.id.tab_1),
        WEEK(1, R.id.tab_2),
        DAY(2, R.id.tab_3);

        private final int value;
        private final int tabId;

        CalendarItemType(int value, int tabId) {
            this.value = value;
            this.tabId = tabId;
        }

        public int getValue() {
            return value;
        }

        public static CalendarItemType getType(int value){
            for(CalendarItemType item : CalendarItemType.values()){
                if(item.getValue() == value)
                    return item;
            }
            // Any unknown value falls back to MONTH.
            return MONTH;
        }

        public String toString(){
            // Returns the numeric value, not the constant name; tags and parsing across this class
            // depend on that.
            return String.valueOf(value);
        }

        public int getTabId() {
            return tabId;
        }
    }


    @Override
    public void onTabChanged(String tabId) {
        // The tab id is the tag set in newTab, e.g. "2" parses to DAY.
        updateTab(CalendarItemType.getType(Integer.parseInt(tabId)));
        getPpBaseActivity().closeKeyboard();
    }

    private void updateTab(CalendarItemType itemType){
        currentFragmentId = itemType.toString();
        FragmentManager fm = getChildFragmentManager();
        Fragment fragment = fm.findFragmentByTag(itemType.toString());
        // First visit: the switch covers all three constants, so newFragment is set before it is
        // used.
        if(fragment == null){
            CaledarFragmentBase newFragment = null;

            switch (itemType) {
                case DAY:
                    newFragment = DayCalendarFragment.getInstance();
                    break;

                case MONTH:
                    newFragment = MonthCalendarFragment.getInstance();
                    break;

                case WEEK:
                    newFragment = WeekCalendarFragment.getInstance();
                    break;
            }

            newFragment.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to DAY fires onTabChanged, which runs updateTab(DAY) and so
                    // creates or refreshes the day child.
                    mTabHost.setCurrentTab(CalendarItemType.DAY.getValue());
                }
            });

            FragmentTransaction ft = fm.beginTransaction();
            // The tag lets later visits find this child with findFragmentByTag and go to the
            // refresh branch instead.
            ft.replace(itemType.getTabId(), newFragment, itemType.toString());
            ft.commit();

        }else{
            CaledarFragmentBase refreshFragment =  (CaledarFragmentBase) fragment;
            refreshFragment.refreshItems();
        }
    }

    /**
	 * Set the width of tabs.
	 * 
	 * @param width
	 */
	private void refreshTabs(int width){
		// Applies the same width to the title view of each tab indicator, then invalidates so the
		// new sizes are redrawn.
		for(int i=0;i <  mTabHost.getTabWidget().getTabCount();i++){
			View tv = mTabHost.getTabWidget().getChildAt(i).findViewById(R.id.tv_tab_title);
			ViewGroup.LayoutParams parmas = tv.getLayoutParams();
			parmas.width = width;
			tv.setLayoutParams(parmas);
		}
		mTabHost.getTabWidget().invalidate();
		mTabHost.invalidate();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Handler handler = new Handler();

		 // Waits 500 ms for the relayout in the new orientation. Each orientation's width is
		 // measured only the first time and reused afterwards, e.g. landscape 1920 px gives 640
		 // for all later rotations.
		 handler.postDelayed(new Runnable() {

				public void run () {
					boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

                    if(isLandscape && landscapeWidth == -1){
                    	landscapeWidth = mRoot.getMeasuredWidth() / CalendarItemType.values().length;
                    }else if(!isLandscape && portiatWidth == -1){
                    	portiatWidth = mRoot.getMeasuredWidth() / CalendarItemType.values().length;
                    }
                    
                    refreshTabs(isLandscape ? landscapeWidth : portiatWidth);
				}
			}, 500);
    }

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// The spinner position indexes users. The child may not exist yet for currentFragmentId,
		// hence the null check.
		ppBaseActivity.setSelectedUser(users.get(position).getId());
        CaledarFragmentBase fragment =  (CaledarFragmentBase) getChildFragmentManager().findFragmentByTag(currentFragmentId);
        if(fragment != null)
            fragment.updateCalendar(users.get(position).getId());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

    @Override
    public String getTagName() {
        return "CalendarFragment";
    }
}
