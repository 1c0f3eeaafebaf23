/*
 * Shows a text in a scrollable field with accept and decline buttons, using its own layout without
 * a window title. Callers set the message and the button listeners. Each button wrapper dismisses
 * the dialog first and then calls the caller's listener. A back press cancels the dialog and, if a
 * decline listener is set, runs it as if decline were pressed.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import pl.evtario.orange.pierwszapomoc.R;

public class StatutDialog extends Dialog implements
        DialogInterface {

    private ViewGroup content;

    private LayoutInflater inflater;

    private Context context;

    private int positiveButtonId;
    private int negativeButtonId;

    /**
     * Kept so a back press can run the same action as the decline button; it stays null until
     * setNegativeButton is called.
     */
    private View.OnClickListener negativeOnClickListener = null;


    public StatutDialog(Context context) {
        super(context, R.style.PPTheme_FacebookDialog);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.intro_layout, null);
        setContentView(content);
        positiveButtonId = R.id.b_statut_accept;
        negativeButtonId = R.id.b_statut_not_accept;

    }

    public void setMessage(int stringId) {
        setMessage(context.getString(stringId));
    }

    public void setMessage(String msg) {
        TextView tv = (TextView) findViewById(R.id.dialog_content);
        // The scrolling movement method lets a long message scroll inside the text view.
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setText(msg);
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    public void setTitle(CharSequence title) {
        TextView titleV = (TextView) findViewById(R.id.dialog_title);
        // The title view is made visible whenever a title is set.
        titleV.setVisibility(View.VISIBLE);
        titleV.setText(title);
    }

    public void setPositiveButton(
            final View.OnClickListener onClick) {
        ((Button) findViewById(positiveButtonId))
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // Dismisses first, so the dialog is already closed when the caller's
                        // listener runs.
                        dismiss();
                        onClick.onClick(view);
                    }
                });
    }

    public void setNegativeButton(
            final View.OnClickListener onClick) {
        Button b = (Button) findViewById(negativeButtonId);
        negativeOnClickListener = onClick;
        b.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dismiss();
                onClick.onClick(view);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (negativeOnClickListener != null) {
            // Passes a null view, so a decline listener must not rely on its view argument.
            negativeOnClickListener.onClick(null);
        }

    }


}
