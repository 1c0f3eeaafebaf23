/*
 * Shows the ordered steps of one topic as an expandable list. onCreate reads the topic and
 * category ids and the settings. onCreateView then looks the topic up through the activity and
 * builds the list. The list has an optional image header taken from the first step, rows that
 * slide open through a wrapped adapter, and a footer with a link image. Step texts and the title
 * use the language from the settings.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.tjerkw.slideexpandable.library.SlideExpandableListAdapter;

import java.util.List;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.StepsAdapter;
import pl.evtario.orange.pierwszapomoc.objects.Steps;
import pl.evtario.orange.pierwszapomoc.objects.Topics;
import pl.evtario.orange.pierwszapomoc.widget.StepContener;

public class StepsFragment extends PPFragment implements View.OnClickListener {

    /**
     * Stays -1 when the arguments lack the key; both ids go to getTopicFromCategory.
     */
    private int topicId = -1;
    private Topics topic;
    private int catId = -1;
    private StepsAdapter adapter;
    /**
     * Read in onCreate, before onCreateView and setTitle use it.
     */
    private Settings settings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static StepsFragment getInstance(int topicId, int catID) {
        StepsFragment fragment = new StepsFragment();

        Bundle args = new Bundle();
        args.putInt("topicId", topicId);
        args.putInt("catId", catID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void setTitle() {
        // The title is empty when the topic was not found.
        setTitle(topic != null ? topic.getName(settings.getLanguage()) : "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.steps_layout, container, false);
        topic = ppBaseActivity.getTopicFromCategory(topicId, catId);
        if (topic != null && topic.getSteps() != null) {
            // No topic, no steps or an empty step list leave the bare layout with no rows.
            if (topic.getSteps() != null && topic.getSteps().isEmpty())
                return view;

            final ListView listView = ((ListView) view.findViewById(R.id.sc_steps_items));
            List<Steps> steps = topic.getSteps();
            Steps firstStep = steps.get(0);

            ImageView imageView = new ImageView(ppBaseActivity);
            final float scale = getResources().getDisplayMetrics().density;
            // At a density of 0.75 or less, the header gets a fixed height of 100 pixels instead
            // of wrap content. Tablets align the image to the start instead.
            boolean small = scale <= 0.75f;
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, small ? 100 : AbsListView.LayoutParams.WRAP_CONTENT));
            int padding = ppBaseActivity.getResources().getDimensionPixelSize(R.dimen.step_ico_padding);
            if (ppBaseActivity.isThisDeviceTablet()) {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            } else if (small) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setBackgroundResource(R.color.white);
            // The header appears only when the first step's text contains the image tag. The tag
            // is stripped and the rest is passed to getImage. The first step still goes to the
            // adapter with the others.
            if (!TextUtils.isEmpty(firstStep.getText(settings.getLanguage()))
                    && firstStep.getText(settings.getLanguage()).contains(StepContener.TAG_IMG)) {
                imageView.setImageBitmap(ppBaseActivity.getImage(firstStep.getText(settings.getLanguage()).replaceAll(StepContener.TAG_IMG, "")));
                listView.addHeaderView(imageView);
            }
            adapter = new StepsAdapter(ppBaseActivity, steps);
            // Header and footer are added before setAdapter; older ListView versions reject
            // headers added after an adapter is set.
            final View footerView = inflater.inflate(R.layout.steps_footer, null, false);
            // Reads the toolbar's measured height 100 ms later and uses it as the footer's bottom
            // padding.
            footerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    footerView.setPadding(0, 0, 0, ppBaseActivity.getToolbarMeasureHeight());
                }
            }, 100);
            footerView.findViewById(R.id.iv_luxmed).setOnClickListener(this);
            listView.addFooterView(footerView);
            // The wrapper makes ll_step_contener the toggle and ll_step_content_contener the part
            // that slides open in each row.
            listView.setAdapter(new SlideExpandableListAdapter(
                    adapter,
                    R.id.ll_step_contener,
                    R.id.ll_step_content_contener
            ));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the footer image has a case; it opens a web address from string resources through a
        // view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        switch (v.getId()) {
            case R.id.iv_luxmed:
                intent.setData(Uri.parse(getString(R.string.luxmed_url)));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("topicId")) {
            topicId = bundle.getInt("topicId");
        }
        if (bundle.containsKey("catId")) {
            catId = bundle.getInt("catId");
        }

        settings = ppBaseActivity.getPPApplication().getSettings();
    }

    @Override
    public String getTagName() {
        return "StepsFragment";
    }

    @Override
    public int getToolbarVisibility() {
        return View.VISIBLE;
    }
}
