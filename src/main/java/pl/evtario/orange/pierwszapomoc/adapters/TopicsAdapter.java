/*
 * Shows topics as rows, each with a title in the language from the settings and an icon that the
 * activity loads by the topic's icon name. Unlike the steps list, every element gets a row and
 * each position maps straight to its list index.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evtario.lib.Settings;
import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

public class TopicsAdapter extends BaseAdapter implements ListAdapter
{

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case the list shows as empty.
     */
    private List<Topics> topics;
    private Settings settings;
    private PPBaseActivity activity;

    public TopicsAdapter(PPBaseActivity activity, List<Topics> topics)
    {
        this.context = activity.getBaseContext();
        this.topics = topics;
        inflater = LayoutInflater.from(context);
        this.activity = activity;
        settings = activity.getPPApplication().getSettings();
    }

    @Override
    public int getCount()
    {
        return topics != null ? topics.size() : 0;
    }

    @Override
    public Topics getItem(int position)
    {
        return topics != null && getCount() > position ? topics.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) convertView = inflater.inflate(R.layout.topic_item, parent, false);

        Topics topic = getItem(position);

        TextView title = (TextView) convertView.findViewById(R.id.tv_topic_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_topic_ico);
        // A topic with no icon name leaves the ImageView untouched, whether the view was just
        // inflated or recycled.
        if (!TextUtils.isEmpty(topic.getIcon())) icon.setImageBitmap(activity.getImage(topic.getIcon()));
        title.setText(topic.getName(settings.getLanguage()));

        return convertView;
    }
}
