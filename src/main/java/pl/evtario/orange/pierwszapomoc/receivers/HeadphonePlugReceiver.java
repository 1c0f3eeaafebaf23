package pl.evtario.orange.pierwszapomoc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import pl.evtario.orange.pierwszapomoc.MainActivity;

/**
 * Plays the metronome on the music stream while a headset is plugged in, and on the ring stream
 * otherwise. Does nothing until setMainActivity has been called.
 */
public class HeadphonePlugReceiver extends BroadcastReceiver
{
    MainActivity mainActivity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (mainActivity != null && Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
        {
            // state is 1 when plugged in, 0 when unplugged.
            if (intent.getIntExtra("state", 0) == 1)
                mainActivity.changeMetronomStream(AudioManager.STREAM_MUSIC);
            else
                mainActivity.changeMetronomStream(AudioManager.STREAM_RING);
        }
    }

    public void setMainActivity(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }
}
