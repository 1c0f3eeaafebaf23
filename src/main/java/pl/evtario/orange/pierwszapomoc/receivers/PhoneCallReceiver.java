package pl.evtario.orange.pierwszapomoc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import pl.evtario.orange.pierwszapomoc.MainActivity;

/**
 * Mutes the MainActivity media player while a call is dialled or ringing, and restores full volume
 * when the phone goes idle. It does nothing until setMainActivity has supplied an activity whose
 * player is not null.
 */
public class PhoneCallReceiver extends BroadcastReceiver
{
private static final String TAG = "PhoneCallReceiver";

//Variables to hold ingoing and outgoing call data.
private static String incoming_number;
/**
 * Static, so the value set on RINGING is still seen by a later OFFHOOK broadcast, even if that
 * broadcast reaches another receiver instance.
 */
private static boolean incomingFlag;
MainActivity mainActivity;


    //3 defined states of the telephone. Idle, failed or accepted a call.
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (mainActivity != null)
        {
            final MediaPlayer mediaPlayer = mainActivity.getMediaPlayer();
            if (mediaPlayer != null)
            {

                //Detect if is an outgoing call
                if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
                {
                    // This is an outgoing call, so the flag is cleared and the following OFFHOOK
                    // is not logged as an accepted incoming call.
                    incomingFlag = false;
                    if (mainActivity.getMediaPlayer() != null)
                    {
                        mediaPlayer.setVolume(0, 0);
                    }

                    Log.i(TAG, "dialing");
                }
                else
                {
                    /**
                     * Receiver is triggered and detects if the phone state changed.
                     * Android states of the telephone can be Idle, offhook and ringing.
                     * Idle - The call ended in some way.
                     * Offhook - Is when the call is accepted in someway.
                     * Ringing - The ringtone(default) is activated for the incoming call.
                     */

                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The state is read from TelephonyManager, not from the intent, so it is the
                    // state at the moment the broadcast is handled.
                    int state = tm.getCallState();
                    switch (state)
                    {
                        //Incoming call
                        case TelephonyManager.CALL_STATE_RINGING:
                            incomingFlag = true;

                            // May be null. It is used only for logging.
                            incoming_number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                            if (mediaPlayer != null)
                            {
                                mediaPlayer.setVolume(0, 0);
                            }
                            Log.i(TAG, "RINGING :" + incoming_number);

                            break;

                        // Volume is not changed here, so a player muted by RINGING or dialling
                        // stays muted until IDLE.
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            /**
                             * State offhook can be triggered for outgoing and ingoing calls.
                             * Final state changes to inform that the call is active.
                             */
                            if (incomingFlag)
                            {
                                Log.i(TAG, "incoming ACCEPT :" + incoming_number);
                            }

                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            /**
                             * Request for cases that the call ended in some way.
                             * This calls are depend on state CALL_STATE_OFFHOOK or CALL_STATE_RINGING
                             */
                            if (mediaPlayer != null)
                            {
                                // Full volume on both channels is restored on every IDLE
                                // broadcast, whichever path muted the player, and even if none
                                // did.
                                mediaPlayer.setVolume(1f, 1f);
                            }
                            Log.i(TAG, "incoming IDLE");

                            break;
                    }
                }

            }
        }

    }

    /**
     * Must be called before broadcasts arrive, otherwise onReceive ignores them.
     */
    public void setMainActivity(MainActivity mainActivity)
    {
        this.mainActivity = mainActivity;
    }
}
