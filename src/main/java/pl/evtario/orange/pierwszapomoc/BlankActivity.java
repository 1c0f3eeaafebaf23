/*
 * Shows the torch layout in an activity that has no other behavior.
 */
package pl.evtario.orange.pierwszapomoc;

import android.app.Activity;
import android.os.Bundle;

public class BlankActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.torch_layout);
    }
}
