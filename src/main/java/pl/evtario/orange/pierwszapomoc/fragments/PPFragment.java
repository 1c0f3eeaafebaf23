/*
 * Base for the app's fragments. On attach it keeps the host as a PPBaseActivity. Once the activity
 * is created it clears the title, lets the subclass set its own title and top-bar icons, and
 * prepares a wait dialog. On each resume it applies the subclass's toolbar visibility, which is
 * GONE unless overridden, and subclasses must implement setTitle().
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.tools.TopBarButtonsManager;

/**
 * Base fragment that initializes action bar title and top bar icons
 *
 */
public abstract class PPFragment extends Fragment {

    private ProgressDialog dialog;
    protected PPBaseActivity ppBaseActivity;
    private Boolean isShown = false;

    @Override
    public void onAttach(Activity activity) {
        // This is set before super.onAttach, and later callbacks such as subclass onCreate methods
        // read it.
        ppBaseActivity = (PPBaseActivity) getActivity();
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        ppBaseActivity.setToolbarVisibility(getToolbarVisibility());
    }

    public PPBaseActivity getPpBaseActivity() {
        return ppBaseActivity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The title is cleared first so that a setTitle() which sets nothing does not leave the
        // previous fragment's title showing.
        getPpBaseActivity().setTitle("");
        setTitle();
        setupIcons();

        dialog = new ProgressDialog(ppBaseActivity);
        dialog.setMessage(getString(R.string.progress_dialog_wait));
        // Cancelling the wait dialog is handled like a back press.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onBackPressed();
            }
        });

    }

    /**
     * Get tag name of fragment
     *
     * @return tag
     */
    public String getTagName() {
        return "PPFragment";
    }

    abstract void setTitle();

    /**
     * The base version only resets isShown and returns false, and subclasses may override it.
     */
    public boolean onBackPressed() {
        isShown = false;
        return false;
    }

    public void setTitle(int resTitle) {
        ppBaseActivity.setTitle(resTitle);
    }

    public void setTitle(String title) {
        ppBaseActivity.setTitle(title.toUpperCase());
    }

    public void showInfo(int resInfo) {
        // The resource text is upper-cased here, while the String overload passes the text on
        // unchanged.
        showInfo(getString(resInfo).toUpperCase());
    }

    public void showInfo(String info) {
        ppBaseActivity.showInfo(info);
    }

    public String getABTitle() {
        return ppBaseActivity.getABTitle();
    }

    public void setupIcons() {
        TopBarButtonsManager.restetIcons(ppBaseActivity);
    }

    public int getToolbarVisibility() {
        return View.GONE;
    }

    public boolean isMenuSlidingLocked(){
        return false;
    }

}
