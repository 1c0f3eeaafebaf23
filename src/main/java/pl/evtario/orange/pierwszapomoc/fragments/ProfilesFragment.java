/*
 * Lists the stored users and opens a ProfileFragment for the one tapped, with an Add icon shown in
 * the top bar. When the database has no users, the hint text is shown and no adapter is created,
 * so onResume has nothing to refresh. Otherwise the adapter's empty-list callback shows the same
 * hint later.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.ProfilesAdapter;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.interfaces.OnItemClickListener;
import pl.evtario.orange.pierwszapomoc.tools.TopBarButtonsManager;

public class ProfilesFragment extends PPFragment {


    private ListView usersList;
    private ProfilesAdapter adapter;
    /**
     * This starts empty so it is never null, and the loaded list is used only to decide whether
     * the empty hint replaces the list.
     */
    private List<User> users = new ArrayList<User>();
    private TextView tvPressPlusButtonToAddProfile;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    public static ProfilesFragment getInstance() {
        return new ProfilesFragment();
    }


    @Override
    void setTitle() {
        setTitle(R.string.profiles_label);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contener = inflater.inflate(R.layout.facilities_layout, container, false);
        usersList = (ListView) contener.findViewById(R.id.sc_facilities_items);
        tvPressPlusButtonToAddProfile = (TextView) contener.findViewById(R.id.tv_press_plus_button_to_add_profile);

        users = DataBaseContentManager.getUsers(ppBaseActivity.getContentResolver());

        // The method returns early here and leaves adapter null.
        if (users.isEmpty()) {
            tvPressPlusButtonToAddProfile.setVisibility(View.VISIBLE);
            return contener;
        }

        adapter = new ProfilesAdapter(ppBaseActivity);
        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClicked(User user) {
                ppBaseActivity.pushFragment(ProfileFragment.getInstance(user));
            }
        });

        // This shows the hint if the adapter's list becomes empty after it was set up.
        adapter.setOnEmptyListListener(new ProfilesAdapter.OnEmptyListListener() {
            @Override
            public void onEmptyList() {
                tvPressPlusButtonToAddProfile.setVisibility(View.VISIBLE);
            }
        });

        usersList.setAdapter(adapter);

        return contener;
    }

    @Override
    public void onResume() {
        // The adapter is asked to redraw its rows each time the screen resumes; this is skipped
        // when the empty-database path left adapter null.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    public void setupIcons() {
        super.setupIcons();
        // The icons are first reset by the base class, and then the Add icon is shown.
        TopBarButtonsManager.setIcons(ppBaseActivity,
                ppBaseActivity.setupIcon(TopBarButtonsManager.Icons.Add, TopBarButtonsManager.Status.Show));
    }

    @Override
    public String getTagName() {
        return "ProfilesFragment";
    }
}
