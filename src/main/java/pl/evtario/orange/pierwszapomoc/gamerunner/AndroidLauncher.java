/*
 * Starts the libGDX game PPGame and passes itself in as the AndroidInterface, so game code can ask
 * for Android UI. Each method posts its work to the application's handler, so toasts and dialogs
 * are built on that handler's thread rather than the caller's. Choices in the school and age
 * dialogs go back to the given SummaryScreen as list positions. The progress dialog is one shared
 * instance, kept in a field between calls.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import java.util.ArrayList;

import pl.evtario.orange.pierwszapomoc.gamerunner.game.PPGame;
import pl.evtario.orange.pierwszapomoc.gamerunner.game.SummaryScreen;

public class AndroidLauncher extends AndroidApplication implements AndroidInterface {

    private ProgressDialog progressDialog;
    private View decorView;
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A default configuration; the backend keeps its own defaults.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // PPGame receives this activity, and that is how it reaches the dialog and toast methods
        // below.
        initialize(new PPGame(this), config);
    }

    public void toast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // message is final so the posted Runnable can read it after this method has
                // returned.
                Toast.makeText(AndroidLauncher.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void schoolsDialog(final SummaryScreen screen, final ArrayList<String> schools) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
                builder.setTitle("Wybierz szkołę");
                final ListAdapter adapter = new ArrayAdapter<>(AndroidLauncher.this, android.R.layout.select_dialog_item, schools);
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped row, so it indexes the schools list
                        // passed in, not a school id.
                        screen.checkSchool(which);
                    }
                };
                builder.setAdapter(adapter, onClick);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    public void ageDialog(final SummaryScreen screen, final ArrayList<Integer> buckets) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(AndroidLauncher.this);
                builder.setTitle("Wybierz wiek");
                // ArrayAdapter shows each Integer through toString, one row per bucket.
                final ListAdapter adapter = new ArrayAdapter<>(AndroidLauncher.this, android.R.layout.select_dialog_item, buckets);
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reports the position, not the value: with buckets [10, 12, 14], tapping
                        // the second row passes 1.
                        screen.checkAge(which);
                    }
                };
                builder.setAdapter(adapter, onClick);

                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    public void progressDialog(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // One dialog is created lazily and reused: dismiss takes its window away until the
                // next show. Posted calls run in order, so show and dismiss keep their sequence.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AndroidLauncher.this);
                }
                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
