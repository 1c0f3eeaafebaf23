/*
 * Shows a list of topics in a dialog and opens the steps of the tapped topic. Tapping an item
 * dismisses the dialog, then pushes onto the activity a StepsFragment built from that topic's id
 * and category id.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.EmergencyAdapter;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.fragments.StepsFragment;
import pl.evtario.orange.pierwszapomoc.objects.Topics;

public class SelectDialog extends Dialog implements DialogInterface {
    private ViewGroup content;
    private LayoutInflater inflater;
    private Context context;

    public SelectDialog(final Context context, final PPBaseActivity ppBaseActivity, final List<Topics> topics) {
        super(context, R.style.PPTheme_Dialog);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.topics_layout, null);
        // Works before setContentView because findViewById is overridden to search the inflated
        // layout directly.
        ListView contener = (ListView) findViewById(R.id.sc_topics_items);
        contener.setBackgroundResource(R.color.gray_ededed);
        contener.setAdapter(new EmergencyAdapter(ppBaseActivity, topics));
        contener.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismisses before the null check, so a tap with no topic list just closes the
                // dialog.
                dismiss();
                if (topics == null) {
                    return;
                }
                ppBaseActivity.pushFragment(StepsFragment
                        .getInstance(topics.get(i).getId(), topics.get(i).getCategory_id()));

            }
        });
        setContentView(content);
    }

    /**
     * Searches only the inflated layout, which is what lets the constructor find the list before
     * the content view is set.
     */
    public View findViewById(int id) {
        return content.findViewById(id);
    }
}
