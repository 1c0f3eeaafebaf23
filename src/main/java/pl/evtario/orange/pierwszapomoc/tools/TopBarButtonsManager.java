/*
 * Applies a stored Status to the top bar buttons of a PPBaseActivity. Each Icons constant keeps
 * its own Status, and because enum constants are single instances, this state is shared by every
 * activity in the process. setIcons only applies the stored value, so callers set it with setValue
 * first. restetIcons puts every icon back to Hide.
 */
package pl.evtario.orange.pierwszapomoc.tools;

import android.view.View;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;

public class TopBarButtonsManager {

    public static void setIcons(PPBaseActivity activity, Icons... icons) {
        for (Icons icon : icons) {
            setIconStatus(activity, icon);
        }
    }

    private static void setIconStatus(PPBaseActivity activity, Icons icon) {
        View button = activity.findViewById(icon.getButtonId());

        // Icons whose view is absent from the current layout are skipped.
        if (button != null) {
            switch (icon.getValue()) {
                case Show:
                    button.setEnabled(true);
                    button.setVisibility(View.VISIBLE);
                    break;

                // Hide changes only visibility and Disable only the enabled flag, so a button that
                // was hidden and is then set to Show comes back both enabled and visible.
                case Hide:
                    button.setVisibility(View.GONE);
                    break;

                case Disable:
                    button.setEnabled(false);
                    break;
            }
        }
    }

    public static void restetIcons(PPBaseActivity activity) {
        for (Icons icon : Icons.values()) {
            icon.setValue(Status.Hide);
            setIconStatus(activity, icon);
        }
    }

    /**
     * Obslugiwany stan przycisku (ikony)
     */
    public enum Status {
        /**
         * widoczny
         */
        Show,
        /**
         * niewidoczny
         */
        Hide,
        /**
         * niedostepny
         */
        Disable
    }

    /**
     * Lista ikon do zarządzania
     */
    public enum Icons {
        Search(R.id.abb_search),
        Back(R.id.abb_back),
        Add(R.id.abb_add);

        /**
         * Every icon starts hidden until a caller sets another Status.
         */
        private Status value = Status.Hide;
        private int buttonId;

        Icons(int buttonId) {
            this.buttonId = buttonId;
        }

        public Status getValue() {
            return value;
        }

        public void setValue(Status status) {
            this.value = status;
        }

        public int getButtonId() {
            return buttonId;
        }
    }

}
