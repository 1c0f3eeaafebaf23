/*
 * Shows a list of strings as uppercase rows. A leading "0" marks a row that is drawn with white
 * text on the darker gray background, and that marker is dropped from the shown text. The list is
 * held as given, so rows follow any changes the caller makes to it once the list view is
 * refreshed.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;

public class RegionAdapter extends BaseAdapter implements ListAdapter
{

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null, in which case counts and lookups treat the list as empty.
     */
    private List<String> items;

    public RegionAdapter(PPBaseActivity activity, List<String> items)
    {
        this.context = activity.getBaseContext();
        this.items = items;
        inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items!=null ? items.size() : 0;
    }

    @Override
    public String getItem(int position)
    {
        // Positions past the end give null instead of throwing.
        return items!=null && items.size()>position ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Recycled views are reused as they come, so text color and background are set on every
        // call to replace whatever an earlier row left behind.
        if(convertView==null) convertView = inflater.inflate(R.layout.facility_item, parent, false);
        String item = getItem(position);

        TextView text = (TextView) convertView.findViewById(android.R.id.text1);
        boolean isGray = checkString(item);

        int white = context.getResources().getColor(R.color.white);
        int black = context.getResources().getColor(R.color.black);
        text.setTextColor(isGray ? white : black);
        convertView.setBackgroundResource(isGray ? R.color.gray_c2c2c2 : R.color.gray_e5e5e5);

        // For example "0North" is shown as "NORTH" on the gray row, and "South" is shown as
        // "SOUTH" on the light row.
        text.setText((isGray ? item.substring(1) : item).toUpperCase());

        return convertView;
    }

    private boolean checkString(String str)
    {
        // The pattern must match the whole string, so ".*" lets any text follow the leading 0.
        return str.matches("0.*");
    }
}
