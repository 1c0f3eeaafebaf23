// Stand-in for GDXTextPrompt of gdx-dialogs (de.tomgrill.gdxdialogs), written from this app's
// calls: show() opens an AlertDialog with an editable field on the activity that runs the game
// (the libGDX Android backend stand-in) and answers the listener on the game thread.
package de.tomgrill.gdxdialogs.core.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import de.tomgrill.gdxdialogs.core.listener.TextPromptListener;

public class GDXTextPrompt {

    private CharSequence title;
    private CharSequence cancelLabel;
    private CharSequence confirmLabel;
    private CharSequence value = "";
    private TextPromptListener listener;

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setCancelButtonLabel(CharSequence label) {
        cancelLabel = label;
    }

    public void setConfirmButtonLabel(CharSequence label) {
        confirmLabel = label;
    }

    public void setValue(CharSequence value) {
        this.value = value;
    }

    public void setTextPromptListener(TextPromptListener listener) {
        this.listener = listener;
    }

    public GDXTextPrompt build() {
        return this;
    }

    /**
     * Called on the game thread; the dialog is made on the UI thread.
     */
    public void show() {
        final Application app = Gdx.app;
        final Activity activity = ((AndroidApplication.Host) app).getActivity();
        // Copied, so the game can change the field while the dialog is open.
        final String text = value.toString();
        activity.runOnUiThread(() -> {
            final EditText input = new EditText(activity);
            input.setText(text);
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setView(input)
                    .setPositiveButton(confirmLabel, (dialog, which) -> {
                        String typed = input.getText().toString();
                        app.postRunnable(() -> listener.confirm(typed));
                    })
                    .setNegativeButton(cancelLabel, (dialog, which) -> app.postRunnable(listener::cancel))
                    .setOnCancelListener(dialog -> app.postRunnable(listener::cancel))
                    .show();
        });
    }
}
