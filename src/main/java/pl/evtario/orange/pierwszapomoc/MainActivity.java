/*
 * Runs the main screen. On first launch it copies bundled assets to private storage, imports old
 * users and shows a StatutDialog; accepting the dialog clears the first-launch flag, and declining
 * it closes the activity. It then picks a start fragment from intent extras: a notification, a
 * calendar item, a new reminder or a profile. It also drives a metronome: a prepared MediaPlayer
 * with a tick sound, restarted on the UI thread by a Timer every milisecondsToRunTask ms while
 * state is Playing. Phone-state and headset-plug receivers get a reference to this activity, and
 * onDestroy cancels the timer, releases the player and unregisters both receivers.
 */
package pl.evtario.orange.pierwszapomoc;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentTransaction;

import com.slidingmenu.lib.SlidingMenu;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.fragments.AddProfileFragment;
import pl.evtario.orange.pierwszapomoc.fragments.AddReminderFragment;
import pl.evtario.orange.pierwszapomoc.fragments.CalendarFragment;
import pl.evtario.orange.pierwszapomoc.fragments.ReminderPreviewFragment;
import pl.evtario.orange.pierwszapomoc.fragments.StartFragment;
import pl.evtario.orange.pierwszapomoc.objects.UserData;
import pl.evtario.orange.pierwszapomoc.receivers.HeadphonePlugReceiver;
import pl.evtario.orange.pierwszapomoc.receivers.PhoneCallReceiver;
import pl.evtario.orange.pierwszapomoc.tools.ConvertData;
import pl.evtario.orange.pierwszapomoc.tools.TopBarButtonsManager;
import pl.evtario.orange.pierwszapomoc.widget.StatutDialog;

public class MainActivity extends PPBaseActivity {
	/*	Metronom	*/
	enum State {Playing, Paused};
	private MediaPlayer mediaPlayer;
	private State state;
	/**
	 * Created lazily by playMetronom and kept across pauses; only changeMetronomStream and
	 * onDestroy cancel it.
	 */
	private Timer timer;
	private long mStartTime;
	Uri metronomMediaUri;

	private Handler mHandler = new Handler();
	private long actualTime = 0;
	private long privTime = 0;
	PhoneCallReceiver phoneCallReceiver;
	HeadphonePlugReceiver headphonePlugReceiver;

	private boolean isListeningForHeadsetStateChanged = false;

	/**
	 * When the boolean extra is true, startup opens the reminder whose id is stored in Settings,
	 * not an id taken from the intent.
	 */
	public static final String FLAG_LAUNCHED_FROM_NOTIFICATION = "fromNotification";
	public static final String FLAG_LAUNCHED_FROM_NOTIFICATION_ID = "fromNotificationId";

	public final int STATUT_CODE = 1;
	
	/**
	 * The period between ticks: 60000 / 545 gives about 110 beats per minute.
	 */
	protected int milisecondsToRunTask = 545;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {


		// This runs before super.onCreate and the layout. The flag stays true until the dialog is
		// accepted, so assets are copied again on every launch until then.
		if (getPPApplication().getSettings().isAppLoadForFirstTime()){
			copyAssets();
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_main_layout);

		initLayoutConnections();
		initStartView();

		// If player setup throws, the receivers are not registered and state stays null, so
		// isPlaying returns false.
		initMetronome();
		// -2 marks an absent extra. A calendarItemId of -1 opens a new reminder form, and a value of 0
		// or more is a calendar item id.
		int calendarItemId = getIntent().getIntExtra(UpdateWidgetService.CALENDAR, -2);
		int profileId = getIntent().getIntExtra(UpdateWidgetService.USER, -2);


		// The routing below still runs while this dialog is open. The -1 new-reminder branch is
		// skipped because the flag is still true.
		if (getPPApplication().getSettings().isAppLoadForFirstTime()){
			ConvertData convert = new ConvertData(this);
			convert.importOldUsers();
			refreshUser();

			StatutDialog dialog = new StatutDialog(MainActivity.this);
			dialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getPPApplication().getSettings().setApplicationLoadingState(false);
					showInfo(R.string.popup_info);
				}
			});
			dialog.setNegativeButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.this.finish();
				}
			});
			dialog.show();
		}

		Intent intent = getIntent();
		// A notification launch takes precedence over the calendar and profile extras.
		if(intent != null && intent.getBooleanExtra(FLAG_LAUNCHED_FROM_NOTIFICATION, false)){
			onLaunchedFromNotification(getPPApplication().getSettings().getActiveReminderId());
			return;
		}else if(calendarItemId == -1 && !getPPApplication().getSettings().isAppLoadForFirstTime()) {
			pushFragment(AddReminderFragment.getInstance(Calendar.getInstance(), profileId));
		} else if(calendarItemId >= 0){
			pl.evtario.orange.pierwszapomoc.db.objects.Calendar calendar = DataBaseContentManager.getCalendarItemById(getContentResolver(), calendarItemId);
			if(calendar != null)
				pushFragment(ReminderPreviewFragment.getInstanceLaunchedFromNotification(calendar.getReminderId(), calendarItemId));
		} else if(profileId >= 0){
			selectedUserId = profileId;
			replaceFragment(CalendarFragment.getInstance());
		}


		getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {

				// hide keyboard when slide menu
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

	}

	/**
	 * Receives the active reminder id from Settings and looks it up as a calendar item id. -1, the
	 * Settings default, ends here with nothing shown.
	 */
	private void onLaunchedFromNotification(int calendarItemId){
		if(calendarItemId == -1) return;
		pl.evtario.orange.pierwszapomoc.db.objects.Calendar calendar = DataBaseContentManager.getCalendarItemById(getContentResolver(), calendarItemId);
		if(calendar != null) {
			ReminderPreviewFragment fragment = ReminderPreviewFragment.getInstanceLaunchedFromNotification(calendar.getReminderId(), calendarItemId);
			setCurrentFragment(fragment, PPBaseActivity.FragmentAnimation.FROM_RIGHT, false, false);
		}
	}

	public static enum FragmentAnimation{
		FROM_DOWN,
		FROM_LEFT,
		FROM_RIGHT,
		NONE
	}

	private void initMetronome() {
		// Metronom
		actualTime = 0;
		privTime = 0;
		try {
			initMediaPlayer();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses a fragment already added under the start tag, otherwise a new one.
	 * executePendingTransactions applies the replace right away, so fragments that onCreate pushes
	 * afterwards land on top of the start view.
	 */
	private void initStartView() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		StartFragment fragment = StartFragment.getInstance();

		if (getSupportFragmentManager().findFragmentByTag(fragment.getTagName()) != null && getSupportFragmentManager().findFragmentByTag(fragment.getTagName()).isAdded()) {
			ft.replace(R.id.main_view, getSupportFragmentManager().findFragmentByTag(fragment.getTagName()), fragment.getTagName());
		} else {
			ft.replace(R.id.main_view, fragment, fragment.getTagName());
		}

		ft.commit();
		try {
			getSupportFragmentManager().executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This activity listens for clicks on the top bar and toolbar and for toggle changes on the
	 * torch and metronome buttons; those fields are inherited.
	 */
	private void initLayoutConnections() {
		setTitle(R.string.app_display_name);
		findViewById(R.id.abb_back).setOnClickListener(this);
		findViewById(R.id.abb_add).setOnClickListener(this);
		findViewById(R.id.abb_menu).setOnClickListener(this);
		findViewById(R.id.b_toolbar_emergency).setOnClickListener(this);
		findViewById(R.id.b_toolbar_my_localization).setOnClickListener(this);

		torchToolbar = (ToggleButton)findViewById(R.id.tb_toolbar_torch);
		metronomeToolbar = (ToggleButton) findViewById(R.id.tb_toolbar_metronome);

		toolbar = (LinearLayout) findViewById(R.id.ll_toolbar);

		toolbar.setOnClickListener(this);

		torchToolbar.setOnCheckedChangeListener(this);
		metronomeToolbar.setOnCheckedChangeListener(this);

	}

	@Override
	public TopBarButtonsManager.Icons setupIcon(TopBarButtonsManager.Icons arg, TopBarButtonsManager.Status state) {
		arg.setValue(state);
		return arg;
	}

	public UserData getUserData() {
		// Casts the Application to PPApp and forwards the call; PPApp's version returns null.
		return ((PPApp) getApplication()).getUserData();
	}
	/*
	 *  ACTIONS
	 */
	@Override
	public void onClick(View v) {
		// Base-class handling runs first; only the menu, back and add ids are handled here. The
		// menu toggles only when it is not permanently shown.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.abb_menu:
				if (!isMenuAlwaysVisible()) {
					getSlidingMenu().toggle();
				}
				break;
			case R.id.abb_back:
				onBackPressed();
				break;
			case R.id.abb_add:
				pushFragment(AddProfileFragment.getInstance());
				break;
			default:
				break;
		}
	}

	/*
	 *  METRONOM
	 */

	@Override
	protected void onDestroy() {
		// Set first so any tick already queued on the UI thread returns before it reaches the
		// released player.
		state = State.Paused;

		if(timer != null)
			timer.cancel();
		if(mediaPlayer != null)
			mediaPlayer.release();
		if(phoneCallReceiver != null)
			unregisterReceiver(phoneCallReceiver);
		if(headphonePlugReceiver != null)
			unregisterReceiver(headphonePlugReceiver);
		super.onDestroy();
	}

	private void initMediaPlayer() throws IllegalArgumentException, IllegalStateException, IOException
	{
		metronomMediaUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.metronome);

		mediaPlayer = new MediaPlayer();
		// Playback starts on the ring stream; changeMetronomStream can move it to the music
		// stream.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		mediaPlayer.setDataSource(this, metronomMediaUri);
		mediaPlayer.prepare();

		// Receivers are registered only after the player has been prepared, because any exception
		// above skips this part.
		phoneCallReceiver = new PhoneCallReceiver();
		phoneCallReceiver.setMainActivity(this);
		IntentFilter mCallFilter = new IntentFilter();
		mCallFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		mCallFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(phoneCallReceiver, mCallFilter);

		headphonePlugReceiver = new HeadphonePlugReceiver();
		headphonePlugReceiver.setMainActivity(this);
		registerReceiver(headphonePlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		state = State.Paused;
	}

	/**
	 * Only STREAM_MUSIC and STREAM_RING are accepted; other values are ignored. The stream type
	 * must be set before prepare, so the player is rebuilt. If it was playing, the timer is
	 * cancelled and set to null so playMetronom starts a fresh one, and playback resumes
	 * afterwards.
	 */
	public void changeMetronomStream(int streamType) {
		if(mediaPlayer == null) return;
		if(streamType != AudioManager.STREAM_MUSIC
				&& streamType != AudioManager.STREAM_RING) return;
		boolean playing = false;
		if(isPlaying()){
			playing = true;
			pauseMetronom();
			timer.cancel();
			timer = null;
		}

		mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(streamType);
		try {
			mediaPlayer.setDataSource(this, metronomMediaUri);
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if(playing){
			playMetronom();
		}
	}
	
	/**
	 * A timer is created only when none exists, so repeated calls never stack timers. The first
	 * tick fires at once, then every 545 ms, and each tick is posted from the timer thread to the
	 * UI thread.
	 */
	public void playMetronom() {
		actualTime = SystemClock.uptimeMillis();
		mStartTime = actualTime;
		if(timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					TimerMethod();
				}
			}, 0, milisecondsToRunTask);
		}
		state = State.Playing;
	}
	
    private void TimerMethod()
    {
        this.runOnUiThread(Timer_Tick);
    }
	
	private Runnable Timer_Tick = new Runnable() {
		public void run() {			
			// The timer keeps firing after a pause, so paused ticks end here.
			if (!isPlaying()) {
				return;
			}
			
			// restart the tick sound from the beginning
			if(mediaPlayer.isPlaying())
			{
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
			}

            mediaPlayer.start();
		}
	};

	/**
	 * Only the player and state change; the timer keeps running.
	 */
	public void pauseMetronom() {
		mediaPlayer.pause();
		state = State.Paused;
	}
	
	public boolean isPlaying() {
		return state == State.Playing;
	}
	
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Copies each entry at the asset root into the app's private files directory under the same
	 * name. MODE_PRIVATE replaces any existing file. Entries that cannot be opened as files go to
	 * the inner catch.
	 */
	private void copyAssets() {
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
			for(String filename : files) {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = assetManager.open(filename);
					out = openFileOutput(filename, MODE_PRIVATE);
					copyFile(in, out);
					in.close();
					out.flush();
					out.close();
				} catch(Exception e) {
					// One failed file is logged and the loop moves on to the rest, also when
					// openFileOutput rejects a name with a path separator.
					Log.e("tag", "Failed to copy asset file: " + filename, e);
				}
			}
		} catch (Exception e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte asset is written
	 * as 1024, 1024 and 452 bytes. The caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}
}
