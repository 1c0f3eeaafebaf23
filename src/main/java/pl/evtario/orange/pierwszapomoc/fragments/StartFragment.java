/*
 * Home screen whose buttons lead to the main parts of the app. These are an emergency topic
 * picker, the preparation topic list, the calendar, a quiz activity, a direct call to 112 and a
 * web page. All clicks go through one onClick switch on the view id. Two listeners are
 * conditional: the image link is wired only on tablets, and the quiz button only when the language
 * setting is Polish.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.gamerunner.AndroidLauncher;
import pl.evtario.orange.pierwszapomoc.objects.base.LocalizedModel;
import pl.evtario.orange.pierwszapomoc.tools.TopBarButtonsManager;
import pl.evtario.orange.pierwszapomoc.widget.SelectDialog;

public class StartFragment extends PPFragment implements View.OnClickListener {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public static StartFragment getInstance() {
        return new StartFragment();
    }

    @Override
    void setTitle() {
        setTitle(R.string.app_display_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_layout, container, false);
        view.findViewById(R.id.b_start_screen_emergency).setOnClickListener(this);
        view.findViewById(R.id.b_start_screen_calendar).setOnClickListener(this);
        view.findViewById(R.id.b_start_screen_call_112).setOnClickListener(this);
        view.findViewById(R.id.b_start_screen_get_ready).setOnClickListener(this);
        if (ppBaseActivity.isThisDeviceTablet())
            view.findViewById(R.id.iv_start_luxmed).setOnClickListener(this);

        // The layout may lack this button, hence the null check. When the language is not Polish
        // the button gets no listener and taps do nothing.
        View koledgeButton = view.findViewById(R.id.b_start_screen_knowlage);

        if (koledgeButton != null) {
            if (getPpBaseActivity().getPPApplication().getSettings().getLanguage().equals(LocalizedModel.POLISH_LANGUAGE_CODE)) {
                koledgeButton.setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.b_start_screen_call_112:
                ppBaseActivity.callPhoneNumber("112");
                break;
            case R.id.b_start_screen_emergency:
                // The dialog lists the topics of the emergency category and closes on a touch
                // outside it.
                SelectDialog dialog = new SelectDialog(ppBaseActivity, ppBaseActivity, ppBaseActivity.getTopicListFromCategory(ppBaseActivity.getEmergencyId()));
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();

                break;
            case R.id.b_start_screen_get_ready:
                ppBaseActivity.replaceFragment(ListFragment.getInstance(ppBaseActivity.getInformationId()));
                break;
            case R.id.iv_start_luxmed:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.luxmed_url)));
                startActivity(intent);
                break;
            case R.id.b_start_screen_calendar:
                // The calendar opens for the default user; with none stored the selected user is
                // set to -1 before the calendar fragment is created.
                User user = DataBaseContentManager.getDefaultUser(ppBaseActivity.getContentResolver());

                ppBaseActivity.setSelectedUser(user != null ? user.getId() : -1);

                ppBaseActivity.replaceFragment(CalendarFragment.getInstance());
                break;
            case R.id.b_start_screen_knowlage:
                // The quiz runs as a separate activity, not as a fragment of this one.
                Intent quizIntent = new Intent(getContext(), AndroidLauncher.class);
                startActivity(quizIntent);

                break;
            default:
                break;
        }
    }

    @Override
    public void setupIcons() {
        // Restores the default top bar icons for the start screen.
        TopBarButtonsManager.restetIcons(ppBaseActivity);
    }

    @Override
    public String getTagName() {
        return "StartFragment";
    }
}
