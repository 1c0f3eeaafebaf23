/*
 * Receives a broadcast and only logs it; it schedules nothing.
 */
package pl.evtario.orange.pierwszapomoc.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmSetter extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.e("AlarmSetter", "onRecive");
    }
}
