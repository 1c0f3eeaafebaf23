/*
 * Calls that the game code makes on its Android host: a toast, choice dialogs for school and age,
 * and a progress dialog.
 */
package pl.evtario.orange.pierwszapomoc.gamerunner;

import java.util.ArrayList;

import pl.evtario.orange.pierwszapomoc.gamerunner.game.SummaryScreen;

public interface AndroidInterface {

    void toast(String message);

    void schoolsDialog(SummaryScreen screen, ArrayList<String> schoolNames);

    void ageDialog(SummaryScreen screen, ArrayList<Integer> buckets);

    void progressDialog(boolean show);
}
