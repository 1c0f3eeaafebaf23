/*
 * Builds spinner rows for choosing a font size, drawing each entry in the size it names so the
 * effect is visible before it is picked. The row position is compared with the font constants of
 * SettingsFragment, so the order of the array must follow those constants. The closed spinner and
 * its drop-down both go through getCustomView, which differs between them only in the base layout
 * it inflates.
 */
package pl.evtario.orange.pierwszapomoc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.fragments.SettingsFragment;

public class SettingSpinnerAdapter extends ArrayAdapter<String>
{

    /**
     * This is the same array the superclass holds, and each row's text is read from it by
     * position.
     */
    private String[] objects;
    private Context context;

    public SettingSpinnerAdapter(Context context, int textViewResourceId, String[] objects)
    {
        super(context, textViewResourceId, objects);
        this.objects = objects;
        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent, false);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent, boolean asDropDown)
    {
        // A fresh view is inflated on every call and convertView is never reused, so no text style
        // from an earlier row can carry over.
        LayoutInflater inflater = LayoutInflater.from(context);

        int layout = asDropDown ? android.R.layout.simple_spinner_dropdown_item : android.R.layout.simple_spinner_item;
        View customView = inflater.inflate(layout, parent, false);

        TextView text = (TextView) customView.findViewById(android.R.id.text1);
        // A position that matches none of the font constants keeps the layout's default text
        // appearance.
        switch(position)
        {
            case SettingsFragment.SMALL_FONT:
                text.setTextAppearance(context, R.style.TextAppearance_Small);
                break;
            case SettingsFragment.MEDIUM_FONT:
                text.setTextAppearance(context, R.style.TextAppearance);
                break;
            case SettingsFragment.LARGE_FONT:
                text.setTextAppearance(context, R.style.TextAppearance_Big);
                break;
        }
        text.setText(objects[position]);
        return customView;
    }
}
