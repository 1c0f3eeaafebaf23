/*
 * Builds a themed dialog from dialog_layout that holds a message, an optional title and up to two
 * buttons. The constructor chooses by API level which of the layout's two button slots holds the
 * positive action. setPositiveButton and setNegativeButton then fill that slot and show it
 * together with the shared buttons panel. Every view lookup goes through the inflated content.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.evtario.orange.pierwszapomoc.R;

public class CustomDialog extends Dialog implements DialogInterface {

    private LayoutInflater inflater;
    private ViewGroup content;
    private Context context;

    private int positiveButtonPanelId;
    private int negativeButtonPanelId;
    private int positiveButtonId;
    private int negativeButtonId;

    public CustomDialog(Context context) {
        super(context, R.style.PPTheme_Dialog);

        this.context = context;

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.dialog_layout, null);
        setContentView(content);

        /**
         * Swap the positions of the positive and negative buttons on API 14+.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            positiveButtonId = R.id.positive_button;
            positiveButtonPanelId = R.id.positive_button_panel;

            negativeButtonId = R.id.negative_button;
            negativeButtonPanelId = R.id.negative_button_panel;
        } else {
            // From API 14 on, the negative action uses the positive_button views and the positive
            // action uses the negative_button views, so the two sides trade places on screen.
            negativeButtonId = R.id.positive_button;
            negativeButtonPanelId = R.id.positive_button_panel;

            positiveButtonId = R.id.negative_button;
            positiveButtonPanelId = R.id.negative_button_panel;
        }
    }

    public void setMessage(int appMessageId) {
        // Resolves the string through the context given to the constructor.
        setMessage(context.getString(appMessageId));
    }

    public void setMessage(String appMessage) {
        TextView tw = ((TextView) findViewById(R.id.dialog_content));
        // A scrolling movement method lets a message longer than the view be scrolled inside it.
        tw.setMovementMethod(new ScrollingMovementMethod());
        tw.setText(appMessage);
    }

    @Override
    public View findViewById(int id) {
        return content.findViewById(id);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleTv = ((TextView) findViewById(R.id.dialog_title));
        // The title is made visible only when set, so a dialog without setTitle shows it only if
        // the layout already does.
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText(title);
    }

    public void setPositiveButton(int resId, View.OnClickListener clickListener) {
        // Shows both the shared panel and this button's own panel; if only one setter is called,
        // just that button's panel appears.
        findViewById(R.id.buttons_panel).setVisibility(View.VISIBLE);

        findViewById(positiveButtonPanelId).setVisibility(View.VISIBLE);
        // Text comes from a string resource id and the listener is attached as given; nothing here
        // dismisses the dialog on click, so a listener that should close it must call dismiss.
        Button button = (Button) findViewById(positiveButtonId);
        button.setText(resId);
        button.setOnClickListener(clickListener);
    }

    public void setNegativeButton(int resId, View.OnClickListener clickListener) {
        findViewById(R.id.buttons_panel).setVisibility(View.VISIBLE);

        findViewById(negativeButtonPanelId).setVisibility(View.VISIBLE);
        Button button = (Button) findViewById(negativeButtonId);
        button.setText(resId);
        button.setOnClickListener(clickListener);
    }

}
