/*
 * Lets the user pick weekly repeat days, either every day or selected days from seven toggle
 * buttons. Two flag arrays are kept: days is the working copy that the toggles and radio buttons
 * edit, and savedDays is the last committed choice. Callers pass the current days through setDays
 * before show(). Save copies days into savedDays, passes them to the listener and remembers the
 * radio choice. Any dismiss, including a cancel, resets days from savedDays, so unsaved edits are
 * dropped.
 */
package pl.evtario.orange.pierwszapomoc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.interfaces.OnDaysSelectedListener;

public class RepeatDialog extends Dialog implements DialogInterface, RadioGroup.OnCheckedChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private OnDaysSelectedListener onDaysSelectedListener;

    private ToggleButton tbDays[];
    private RadioGroup choice;
    private ViewGroup content;
    private LayoutInflater inflater;
    /**
     * Working flags, one per weekday toggle by index 0 to 6; all start true to match daily mode.
     */
    private boolean days[] = new boolean[7];


    private boolean savedDays[] = new boolean[7];


    /**
     * Radio button id that is restored on each show(); it is first read from the layout's default
     * checked button.
     */
    private int checkedId;

    public RepeatDialog(Context context) {
        super(context, R.style.PPTheme_Dialog_ChooseDialog);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        tbDays = new ToggleButton[7];

        inflater = getLayoutInflater();
        content = (ViewGroup) inflater.inflate(R.layout.repeat_dialog_layout, null);
        setContentView(content);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        choice = (RadioGroup) content.findViewById(R.id.rg_repeat_select_contener);

        checkedId = choice.getCheckedRadioButtonId();

        Button saveButton = (Button) content.findViewById(R.id.b_repeat_save_options);
        saveButton.setOnClickListener(this);

        for (int i = 0; i < days.length; i++) {
            days[i] = true;
            // Toggles are found by the resource names tb_repeat_day_0 to tb_repeat_day_6. They
            // start disabled because daily mode allows no edits.
            tbDays[i] = (ToggleButton) content.findViewById(context.getResources().getIdentifier("tb_repeat_day_" + i, "id", context.getPackageName()));
            tbDays[i].setEnabled(false);

            tbDays[i].setOnCheckedChangeListener(this);
        }
        // Registered last, so the radio listener never runs before every toggle exists.
        choice.setOnCheckedChangeListener(this);
    }

    public View findViewById(int id) {
        return content.findViewById(id);
    }

    /**
     * Titles are ignored by this dialog.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    public void setTitle(int resId) {
    }


    /**
     * Both fields are copies, so the caller's array changes only through a save. Any false entry
     * selects "selected days" mode.
     */
    public void setDays(boolean[] days) {
        // Expects seven flags, since show() reads days at each of the seven toggle indexes.
        // Example: all true selects daily; {true, false, true, true, true, true, true} selects
        // selected days.
        this.days = days.clone();
        savedDays = days.clone();

        checkedId = R.id.rb_repeat_daily;
        for (int i = 0; i < days.length; i++) {
            if (!days[i]) {
                checkedId = R.id.rb_repeat_selected_days;
                break;
            }
        }
    }


    public void show() {
        // In daily mode the flags are forced all true before the toggles show them, so a stale
        // partial selection never appears.
        boolean daily = checkedId == R.id.rb_repeat_daily;

        if (daily) {
            for (int i = 0; i < days.length; i++) {
                days[i] = true;
                savedDays[i] = true;
            }
        }

        // Any setChecked that changes a toggle runs the toggle listener, which writes the same
        // value back into days.
        for (int i = 0; i < tbDays.length; i++) {
            tbDays[i].setChecked(days[i]);
        }

        choice.check(checkedId);

        super.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioContener, int checkedId) {
        RadioButton check = (RadioButton) radioContener.findViewById(checkedId);
        // Only a button that is now checked changes the toggles.
        if (!check.isChecked())
            return;
        switch (checkedId) {
            case R.id.rb_repeat_daily:
                // Daily mode sets all flags true and locks the toggles; selected-days mode only
                // unlocks them and keeps the current flags.
                for (int i = 0; i < days.length; i++) {
                    days[i] = true;
                    tbDays[i].setEnabled(false);
                    tbDays[i].setChecked(true);
                }
                break;
            case R.id.rb_repeat_selected_days:

                for (int i = 0; i < days.length; i++) {
                    tbDays[i].setEnabled(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_repeat_save_options:
                // This committed copy is what the listener receives and what dismiss() later
                // restores days from.
                this.savedDays = days.clone();
                if (onDaysSelectedListener != null) {
                    onDaysSelectedListener.onDaysSelected(savedDays);
                }
                checkedId = choice.getCheckedRadioButtonId();
                this.dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        // Runs on save and on cancel alike. After a save, savedDays already equals days; otherwise
        // the working edits are dropped here.
        days = savedDays.clone();
        super.dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Maps the changed toggle back to its index by view id and records its state in days.
        for (int i = 0; i < tbDays.length; i++) {
            if (tbDays[i].getId() == compoundButton.getId()) {
                days[i] = b;
            }
        }
    }

    public void setOnDaysSelectedListener(OnDaysSelectedListener onDaysSelectedListener) {
        this.onDaysSelectedListener = onDaysSelectedListener;
    }
}
