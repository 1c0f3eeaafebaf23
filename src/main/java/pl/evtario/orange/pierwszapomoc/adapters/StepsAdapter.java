/*
 * Lists the steps of a guide as numbered rows. Each row's caption and number are sized by the font
 * setting, and the caption and content text are taken in the language from the settings. The first
 * element of the list is left out: the count is one less than the list size and position n shows
 * element n+1, so numbering starts at 1 with the second element. StepContener fills each row's
 * content area from the step's text.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.fragments.SettingsFragment;
import pl.evtario.orange.pierwszapomoc.objects.Steps;
import pl.evtario.orange.pierwszapomoc.widget.StepContener;

public class StepsAdapter extends BaseAdapter implements ListAdapter
{

    private Context context;
    private PPBaseActivity activity;
    private LayoutInflater inflater;
    private List<Steps> steps;
    /**
     * Taken from the application once, in the constructor, and used for the language of each row.
     */
    private Settings settings;

    public StepsAdapter(PPBaseActivity activity, List<Steps> steps)
    {
        this.context = activity.getBaseContext();
        this.steps = steps;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        settings = activity.getPPApplication().getSettings();
    }

    @Override
    public int getCount()
    {
        // For example a list of 4 steps gives 3 rows, and a list that is null or holds zero or one
        // step gives none.
        return steps != null && steps.size() > 0 ? steps.size() - 1 : 0;
    }

    @Override
    public Steps getItem(int position)
    {
        // The position is shifted by one to skip the first step, and any position at or past
        // getCount() gives null.
        return steps != null && getCount() > position ? steps.get(position + 1) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) convertView = inflater.inflate(R.layout.step_item, parent, false);

        // If the font type matches none of the three constants, both styles stay 0.
        int captionStyle = 0;
        int numberStyle = 0;
        // font type: 0 = small, 1 = normal, 2 = big
        switch (activity.getPPApplication().getSettings().getFontType())
        {
            case SettingsFragment.SMALL_FONT:
                captionStyle = R.style.TextAppearance_Small;
                numberStyle = R.style.TextAppearance_Small_White;
                break;
            case SettingsFragment.MEDIUM_FONT:
                captionStyle = R.style.TextAppearance;
                numberStyle = R.style.TextAppearance_White;
                break;
            case SettingsFragment.LARGE_FONT:
                captionStyle = R.style.TextAppearance_Big;
                numberStyle = R.style.TextAppearance_Big_White;
                break;
        }

        Steps step = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_step_caption);
        TextView numberView = (TextView) convertView.findViewById(R.id.tv_step_count);
        // Styles are applied on every call because a recycled row still carries the appearance of
        // the row it showed last.
        name.setTextAppearance(activity, captionStyle);
        numberView.setTextAppearance(activity, numberStyle);
        name.setText(step.getName(settings.getLanguage()));
        // The shown number is position + 1, so the list's second element is labelled 1.
        numberView.setText(Integer.toString(position + 1));

        LinearLayout contener = (LinearLayout) convertView.findViewById(R.id.ll_step_content);
        StepContener.prepareView(contener, activity, step.getText(settings.getLanguage()));

        return convertView;
    }
}
