/*
 * Lists the selected user's calendar entries in a sticky-header list, with a search field that
 * filters the same adapter. The adapter is loaded from DataBaseContentManager.getCalendarList for
 * the activity's selected user and set on both the search field and the list, so typing narrows
 * the list itself. A dropdown height of 0 keeps any suggestion popup at zero height. Filter
 * results return through onFilteringCompleted, which switches between the list and the not-found
 * label. CalendarFragment calls refreshItems when this tab is shown again.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.NewCalendarDaysAdapter;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.interfaces.OnFilterComplete;
import pl.evtario.orange.pierwszapomoc.widget.InstantAutoCompleteTextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DayCalendarFragment extends CaledarFragmentBase implements OnFilterComplete, TextWatcher, View.OnClickListener{

    StickyListHeadersListView stickyList;
    private View itemsNotFoundLabel;
    private InstantAutoCompleteTextView searchItem;
    private View buttonClearSearch;

    private View rootView;

    private NewCalendarDaysAdapter adapter;

    public static DayCalendarFragment getInstance(){
        return new DayCalendarFragment();
    }

	public DayCalendarFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.calendar_day_layout, container, false);
        // userId is inherited from the base class; it is read here before the adapter query that
        // uses it.
        userId = ((PPBaseActivity) getActivity()).getSelectedUserId();
        stickyList = (StickyListHeadersListView)rootView.findViewById(R.id.lv_calendar_day);


        View footerView = inflater.inflate(R.layout.reminder_list_footer, null, false);
        setupButtonAddReminder(footerView);
        // The footer carries the add-reminder button and is attached before the adapter is set.
        stickyList.addFooterView(footerView);


        adapter = new NewCalendarDaysAdapter(getActivity(), 0,
                DataBaseContentManager.getCalendarList(getActivity().getContentResolver(), userId),
                (PPBaseActivity) getActivity(), this);

        itemsNotFoundLabel = rootView.findViewById(R.id.tv_vaccines_items_not_found);
        buttonClearSearch = rootView.findViewById(R.id.b_vaccine_clear_search);
        buttonClearSearch.setOnClickListener(this);
        searchItem = (InstantAutoCompleteTextView) rootView.
                findViewById(R.id.et_calendar_day_search);
        searchItem.setOnFilterComplete(this);
        searchItem.addTextChangedListener(this);
        searchItem.setDropDownHeight(0);
        searchItem.setAdapter(adapter);
        stickyList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        return rootView;
    }

    public void refreshItems(){
        // The user id is reread first because the user may have changed in the spinner since
        // creation. adapter is null until onCreateView has run.
        userId = ((PPBaseActivity) getActivity()).getSelectedUserId();
        if(adapter != null)
            adapter.refreshData();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Filters with the whole current text; clearing the field filters with an empty sequence.
        adapter.getFilter().filter(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while the field holds text.
        buttonClearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFilteringCompleted(int count) {
            stickyList.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // The label is shown only when the filter matched nothing while the user has items.
            // The adapter already holds the filtered result here, so the stored list is asked.
            itemsNotFoundLabel.setVisibility(count > 0 || DataBaseContentManager.getCalendarList(getActivity().getContentResolver(), userId).isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.b_vaccine_clear_search){
            // Setting empty text fires onTextChanged, which hides this button, and
            // afterTextChanged, which refilters with nothing.
            searchItem.setText("");
            ((PPBaseActivity) getActivity()).closeKeyboard();
        }
    }
}
