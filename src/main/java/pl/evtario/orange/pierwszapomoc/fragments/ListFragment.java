/*
 * Lists the first-aid topics and opens the steps for the one tapped. onCreate reads an optional
 * category id from the arguments. onCreateView loads the topic list from the activity and binds it
 * to a TopicsAdapter. onItemClick pushes a StepsFragment with the tapped topic's id and category
 * id.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.TopicsAdapter;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

public class ListFragment extends PPFragment implements AdapterView.OnItemClickListener {

    /**
     * Stays -1 unless onCreate finds "catId" in the arguments.
     */
    private int catId = -1;

    private ListView topicsList;

    private TopicsAdapter topicsAdapter;

    /**
     * Shared by onCreateView and onItemClick, so a tapped position indexes the same list the
     * adapter shows. It is null when the activity returns no topics.
     */
    private List<Topics> topics;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    public static ListFragment getInstance(int catId){
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt("catId", catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments to be set, as getInstance does.
        Bundle bundle=getArguments();
        if (bundle.containsKey("catId")) {
            catId = bundle.getInt("catId");
        }
    }

    @Override
    void setTitle() {
        setTitle(R.string.get_ready_label);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.topics_layout, container, false);
        // The list comes from the category given by getInformationWithAccidentsId(). catId is not
        // used here.
        topics = ppBaseActivity.getTopicListFromCategory(ppBaseActivity.getInformationWithAccidentsId());

        // With no topics, the bare layout is returned and no click listener is attached, so
        // onItemClick never runs for this view.
        if (topics == null) {
            return rootView;
        }

        topicsList = (ListView) rootView.findViewById(R.id.sc_topics_items);
        topicsAdapter = new TopicsAdapter(ppBaseActivity, topics);
        topicsList.setAdapter(topicsAdapter);
        topicsList.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (topics == null) {
            return;
        }
        // The list has no header rows, so the position indexes topics directly.
        ppBaseActivity.pushFragment(StepsFragment.getInstance(topics.get(position).getId(), topics.get(position).getCategory_id()));
    }

    @Override
    public String getTagName() {
        return "ListFragment";
    }
}
