/*
 * Shows the alarm screen while a lullaby plays or a wakeup alarm rings, and lets the user wake up,
 * snooze or deactivate. onCreate starts and binds the foreground media player service and
 * registers a receiver for the once-a-minute time tick. refreshDisplay redraws everything from
 * AppPreferences and the bound service, and it runs at creation, on each tick, after binding,
 * after a snooze and when the service posts an UpdateHandler message. The wakeup button may first
 * flip to a quote page. finishWakeup then clears the snooze and alarm state and returns to
 * MainActivity. The receiver and the binding set up in onCreate are both released in onDestroy.
 */
package com.draderio.alarmflexcore;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.draderio.alarmflexcore.d.LogDispatcher;
import com.draderio.alarmflexcore.permission.PermissionHelper;
import com.draderio.alarmflexcore.model.Quote;
import com.draderio.alarmflexcore.service.MediaPlayerForegroundService;
import com.draderio.alarmflexcore.service.MyBroadcastReceiver;
import com.draderio.alarmflexcore.util.AlarmScheduler;
import com.draderio.alarmflexcore.util.AppPreferences;
import com.draderio.alarmflexcore.util.AppPreferences.PickerMode;
import com.draderio.alarmflexcore.analytics.ActivityTracker;
import com.draderio.audio.MediaScanStarter;
import com.draderio.audio.model.SongDetails;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

public class WakeupActivity extends CustomWindow implements View.OnClickListener
{
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, so every use in
	 * refreshDisplay checks it first.
	 */
	private MediaPlayerForegroundService playerService;
	/**
	 * Set as soon as bindService is called, so onDestroy unbinds at most once.
	 */
	private boolean isBound;
	/**
	 * Shared by all instances and filled once by the static block below with ACTION_TIME_TICK,
	 * which the system broadcasts every minute.
	 */
	private static IntentFilter timeTickFilter = new IntentFilter();
	/**
	 * Once true, refreshDisplay still sets the volume stream but returns before redrawing, so
	 * ticks leave the page behind the quote unchanged.
	 */
	private boolean quoteShown = false;

	private final PermissionHelper permissionHelper = new PermissionHelper();

    static
	{
		timeTickFilter.addAction(Intent.ACTION_TIME_TICK);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wakeup);
		
		quoteShown = false;

		// Registered here and unregistered in onDestroy, so the display refreshes each minute for
		// the whole life of the activity.
		registerReceiver(timeTickReceiver, timeTickFilter);
		
		findViewById(R.id.btnWakeup).setOnClickListener(this);
		findViewById(R.id.btnDeactivate).setOnClickListener(this);
		findViewById(R.id.btnQuoteContinue).setOnClickListener(this);

		final Button snoozeButton = (Button) findViewById(R.id.btnSnooze);
		snoozeButton.setOnClickListener(this);
		// The label is formatted with the configured snooze length, for example 10 minutes fills
		// the string's placeholder with 10.
		snoozeButton.setText(String.format(getString(R.string.wakeupActivityBtnSnooze), AppPreferences.getWakeupSnoozeMinutes(this)));

		if (!AlarmScheduler.isZenVersion(this))
		{
			final FrameLayout containerAds = (FrameLayout) findViewById(R.id.containerAdsOnLullaby);
			containerAds.setVisibility(View.VISIBLE);
			showBanner(containerAds);
		}

		// The first draw happens before the service is bound, so the song fields stay empty until
		// onServiceConnected calls refreshDisplay again.
		refreshDisplay();

		Intent foregroundIntent = new Intent("com.example.android.apis.FOREGROUND");
		foregroundIntent.setClass(this, MediaPlayerForegroundService.class);
		// The service is started as well as bound, so unbinding in onDestroy does not end playback
		// on its own; stopPlayerService stops it explicitly.
		startService(foregroundIntent);

		Intent bindingIntent = new Intent(this, MediaPlayerForegroundService.class);
		bindService(bindingIntent, serviceConnection, BIND_AUTO_CREATE);
		isBound = true;
		findViewById(R.id.overlay_permission_grant_button).setOnClickListener(this);
		PermissionHelper.checkStoragePermission(this);
	}


	@Override
	protected void onRestart() {
		LogDispatcher.debug("AlarmFlex - WakeupActivity onRestart()");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
		final boolean isWakeupActive = AppPreferences.isWakeupActive(this);
		// Schedules the alarm again when the shared static pending intent is null while wakeup is
		// still enabled, as happens after the process has been recreated.
		if (AlarmScheduler.pendingAlarmIntent == null && isWakeupActive) {
			AlarmScheduler.scheduleAlarm(this, true);
		}

		try {
			final boolean lullabyActive = AppPreferences.isLullabyActive(this);
			final boolean wakeupActive = AppPreferences.isWakeupActive(this);
			final boolean snoozeActive = AppPreferences.getSnoozeMinute(this) > 0;
			// The screen suffix is chosen in priority order: snooze, then lullaby with wakeup,
			// then wakeup alone, then lullaby alone. When nothing is active, nothing is sent.
			if (snoozeActive) {
				ActivityTracker.sendScreenViewWithSuffix(this, "snooze");
			} else if (lullabyActive && wakeupActive) {
				ActivityTracker.sendScreenViewWithSuffix(this, "wakeup_lullaby");
			} else if (wakeupActive) {
				ActivityTracker.sendScreenViewWithSuffix(this, "wakeup");
			} else if (lullabyActive) {
				ActivityTracker.sendScreenViewWithSuffix(this, "lullaby");
			}

		} catch (Exception e) {
			LogDispatcher.errorThrowable(e, "Could not get lullaby/wakeup/snooze info OR track wakeup activity");
		}
	}

	@Override
	protected void onResume() {
		LogDispatcher.debug("AlarmFlex - WakeupActivity onResume()");
		super.onResume();

		// The permission is checked again on each resume, so a grant made in system settings takes
		// effect on return.
		final boolean hasPermission = PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		setLullabyInfoVisible(hasPermission);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		boolean permissionGranted = PermissionHelper.isPermissionGranted(requestCode, grantResults);
		setLullabyInfoVisible(permissionGranted);
	}

	/**
	 * True hides the grant overlay and its filler, shows album and title, and starts a media scan;
	 * false does the reverse. The artist view is not touched here.
	 */
	private void setLullabyInfoVisible(boolean visible) {
		View grantView = findViewById(R.id.overlay_permission_grant);
		View grantViewFiller = findViewById(R.id.overlay_permission_grant_filler);
		View lullabyAlbumView = findViewById(R.id.txtLullabyAlbum);
		View lullabyTitleView = findViewById(R.id.txtLullabyTitle);
		if (visible) {
			grantView.setVisibility(View.GONE);
			grantViewFiller.setVisibility(View.GONE);
			lullabyAlbumView.setVisibility(View.VISIBLE);
			lullabyTitleView.setVisibility(View.VISIBLE);
			MediaScanStarter.startScan(this);
		} else {
			grantView.setVisibility(View.VISIBLE);
			grantViewFiller.setVisibility(View.VISIBLE);
			lullabyAlbumView.setVisibility(View.GONE);
			lullabyTitleView.setVisibility(View.GONE);
		}
	}




	@Override
	protected void onPause() {
		LogDispatcher.debug("AlarmFlex - WakeupActivity onPause()");
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		LogDispatcher.debug("AlarmFlex - WakeupActivity onDestroy()");
		super.onDestroy();
		if (isBound) {
			unbindService(serviceConnection);
			isBound = false;
		}
		unregisterReceiver(timeTickReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
		return true;
    }
	
	private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(final Context context, final Intent intent)
		{
			// The action is checked again even though the filter only admits time ticks.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK))
			{
				refreshDisplay();
			}
		}
	};
	
	/**
	 * Clears the snooze, cancels the alarm, marks the alarm inactive, resets the picker to AUTO,
	 * stops playback and returns to MainActivity. The context is cast to Activity, so callers must
	 * pass an activity, as every call here does with this.
	 */
	private void finishWakeup(Context context)
	{
		AppPreferences.setSnoozeMinute(context, 0);
		AlarmScheduler.cancelAlarm((AlarmManager) getSystemService(ALARM_SERVICE));
		AppPreferences.setAlarmActive(context, false);
		AppPreferences.setPickerMode(PickerMode.AUTO);
		stopPlayerService();
		startActivity(new Intent(context, MainActivity.class));
		((Activity) context).finish();
	}
	
	private void refreshDisplay()
	{
		// Volume keys control the music stream in lullaby mode and the alarm stream in wakeup
		// mode; other modes leave the stream unchanged.
		int pickerMode = AppPreferences.getPickerMode();
		if (pickerMode == PickerMode.LULLABY)
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		else if (pickerMode == PickerMode.WAKEUP)
			setVolumeControlStream(AudioManager.STREAM_ALARM);
		
		if (quoteShown)
			return;
		
		Date wakeupAlarm = null;
		Integer snoozeMinutes = AppPreferences.getSnoozeMinute(this);
		// While snoozed, the stored wakeup time minus the accumulated snooze gives back the
		// original alarm time. For example, a stored 7:20 with 20 minutes accumulated shows 7:00,
		// with "+20min" beside it.
		if (snoozeMinutes > 0)
			wakeupAlarm = new Date(AppPreferences.getWakeupMillis(this) - snoozeMinutes * 60 * 1000);
		else
			wakeupAlarm = new Date(AppPreferences.getWakeupMillis(this));

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(wakeupAlarm);
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		
		((TextView) findViewById(R.id.txtLullabyInfoWakeupAlarmTime)).setText(AlarmScheduler.formatTime(hour, minute));
		
		TextView txtSnooze = (TextView) findViewById(R.id.txtLullabyInfoWakeupSnoozeTime);
		Integer snooze = AppPreferences.getSnoozeMinute(this);
		if (snooze > 0)
			txtSnooze.setText("+" + snooze.toString() + "min");
		else
			txtSnooze.setText("");
		
		int mode = AppPreferences.getPickerMode();
		
		View lullabyMode = findViewById(R.id.containerLullaby);
		View wakeupMode = findViewById(R.id.containerWakeup);
		
		// In wakeup mode the big clock shows the current time. The window flags show the screen
		// over the lock screen, turn it on, dismiss the keyguard, keep it on and make it
		// fullscreen.
		if (mode == PickerMode.WAKEUP)
		{
			lullabyMode.setVisibility(View.GONE);
			wakeupMode.setVisibility(View.VISIBLE);
			
			TextView wakeupTime = (TextView) findViewById(R.id.txtWakeupAlarmTime);
			Calendar now = Calendar.getInstance();
			wakeupTime.setText(AlarmScheduler.formatTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
			
			try
			{
				this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			catch (Exception e)
			{
				LogDispatcher.errorThrowable(e, "Could not add flags to window");
			}
		}
		else
		{
			lullabyMode.setVisibility(View.VISIBLE);
			wakeupMode.setVisibility(View.GONE);
			
			// Song details appear only once the service is bound; before that the fields keep
			// whatever they held.
			if (playerService != null)
			{
				SongDetails currentSong = playerService.getSongDetails();
				TextView txtLullabyArtist = (TextView) findViewById(R.id.txtLullabyArtist);
				TextView txtLullabyAlbum = (TextView) findViewById(R.id.txtLullabyAlbum);
				TextView txtLullabyTitle = (TextView) findViewById(R.id.txtLullabyTitle);
				txtLullabyArtist.setText(currentSong.artist);
				txtLullabyAlbum.setText(currentSong.album);
				txtLullabyTitle.setText(currentSong.title);
			}
		}
		
		TextView txtLullabyLabel = (TextView) findViewById(R.id.txtLullabyInfoLullabyLabel);
		if (AppPreferences.isLullabyActive(this))
		{
			// With lullaby active but the service not yet bound, the label keeps its previous
			// text.
			if (playerService != null)
			{
				if (playerService.playing)
					txtLullabyLabel.setText(getString(R.string.wakeupActivityLullabyPlaying));
				else
					txtLullabyLabel.setText(getString(R.string.wakeupActivityLullabySleepPhase));
			}
		}
		else
		{
			txtLullabyLabel.setText(getString(R.string.wakeupActivityLullabyInactive));
			TextView txtLullabyArtist = (TextView) findViewById(R.id.txtLullabyArtist);
			TextView txtLullabyAlbum = (TextView) findViewById(R.id.txtLullabyAlbum);
			TextView txtLullabyTitle = (TextView) findViewById(R.id.txtLullabyTitle);
			// INVISIBLE rather than GONE keeps the layout space of the song fields.
			txtLullabyArtist.setVisibility(View.INVISIBLE);
			txtLullabyAlbum.setVisibility(View.INVISIBLE);
			txtLullabyTitle.setVisibility(View.INVISIBLE);
		}
		
		TextView txtWakeupLabel = (TextView) findViewById(R.id.txtLullabyInfoWakeupLabel);
		TextView txtWakeupAlarm = (TextView) findViewById(R.id.txtLullabyInfoWakeupAlarmTime);
		TextView txtWakeupSnooze = (TextView) findViewById(R.id.txtLullabyInfoWakeupSnoozeTime);
		
		if (AppPreferences.isWakeupActive(this))
		{
			txtWakeupLabel.setText(getString(R.string.wakeupActivityWakeupActive));
			txtWakeupAlarm.setVisibility(View.VISIBLE);
			txtWakeupSnooze.setVisibility(View.VISIBLE);
		}
		else
		{
			txtWakeupLabel.setText(getString(R.string.wakeupActivityWakeupInactive));
			txtWakeupAlarm.setVisibility(View.INVISIBLE);
			txtWakeupSnooze.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Stops the started service; this activity's binding stays until onDestroy unbinds it.
	 */
	private void stopPlayerService()
	{
		Intent stopPlayerServiceIntent = new Intent(this, MediaPlayerForegroundService.class);
		stopService(stopPlayerServiceIntent);
	}
	
	/**
	 * Held by the service as its UI handler. The weak reference keeps a destroyed activity from
	 * being held alive, and only messages whose data has updateUI set to true trigger a redraw on
	 * the handler's thread.
	 */
	static final class UpdateHandler extends Handler {
		private final WeakReference<WakeupActivity> activityRef;
		UpdateHandler(WakeupActivity activity) { activityRef = new WeakReference<WakeupActivity>(activity); }
		@Override
		public final void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle.getBoolean("updateUI")) {
				if (activityRef != null &&
						activityRef.get() != null) {
					WakeupActivity parentActivity = activityRef.get();
					parentActivity.refreshDisplay();
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.btnWakeup)
		{
			// If no quote can be loaded, waking up finishes at once instead of showing an empty
			// quote page.
			if (AppPreferences.isWakeupShowQuote(this))
			{
				Quote q = Quote.randomQuote(this);
				if (q == null)
				{
					LogDispatcher.warn("AlarmFlex Quote - Could not get a quote. Waking up.");
					finishWakeup(this);
					return;
				}
				TextView txtQuote = (TextView) findViewById(R.id.txtQuoteText);
				TextView txtAuthor = (TextView) findViewById(R.id.txtQuoteAuthor);
				txtQuote.setText(q.text);
				txtAuthor.setText(q.author);
				// the longer the quote, the smaller its font
				final float FONT_SIZE_SCALE = 400f;
				// The size shrinks linearly with quote length. On phones it is 30 - length * 15 /
				// 400, so 100 characters give 26.25 dip; on tablets it is 50 - length * 34 / 400,
				// so 100 characters give 41.5 dip.
				float FONT_SIZE_SMALL = 30;//PHONES
				float FONT_SIZE_BIG = 50;//TABLETS
				if (getResources().getBoolean(R.bool.isTablet))
					txtQuote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_BIG - q.text.length() * 34f / FONT_SIZE_SCALE);
				else
					txtQuote.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_SMALL - q.text.length() * (FONT_SIZE_SMALL - FONT_SIZE_SMALL / 2) / FONT_SIZE_SCALE);
				ViewFlipper vf = (ViewFlipper) findViewById(R.id.containerWakeupViewFlip);
				vf.setInAnimation(this, android.R.anim.fade_in);
				vf.setOutAnimation(this, android.R.anim.fade_out);
				// Child 1 is the quote page. From there btnQuoteContinue calls finishWakeup.
				vf.setDisplayedChild(1);
				quoteShown = true;
			}
			else
				finishWakeup(this);
		}
		else if (view.getId() == R.id.btnSnooze)
		{
			int snoozeMinutes = AppPreferences.getWakeupSnoozeMinutes(this);
			// The accumulated snooze grows by the configured length, but the next alarm is set
			// only that length from now. For example, two 10-minute snoozes give 20 accumulated
			// minutes and an alarm 10 minutes after the second press.
			int minutes = AppPreferences.getSnoozeMinute(this) + snoozeMinutes;
			AppPreferences.setSnoozeMinute(this, minutes);
			AppPreferences.setAlarmActive(this, true);
			AppPreferences.setPickerMode(PickerMode.AUTO);
			
			AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);
			Calendar cal = Calendar.getInstance();
			
			// Any earlier pending alarm is cancelled before the shared intent is replaced, so only
			// one alarm stays scheduled.
			if (AlarmScheduler.pendingAlarmIntent != null)
				alarm.cancel(AlarmScheduler.pendingAlarmIntent);
			
			Intent broadCastIntent = new Intent(this, MyBroadcastReceiver.class);
			// Request code 0 with no flags targets MyBroadcastReceiver, which fires when the
			// snooze ends.
			AlarmScheduler.pendingAlarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, broadCastIntent, 0);

			long wakeupMillis = cal.getTimeInMillis() + 1000 * 60 * snoozeMinutes;

			AlarmScheduler.setExactAlarm(alarm, AlarmScheduler.pendingAlarmIntent, wakeupMillis);
			// The stored time is what refreshDisplay later subtracts the accumulated snooze from.
			AppPreferences.setWakeupMillis(this, wakeupMillis);
			refreshDisplay();

			// Sends the start intent again, so the service receives it through onStartCommand,
			// starting it if it had stopped.
			Intent foregroundIntent = new Intent("com.example.android.apis.FOREGROUND");
			foregroundIntent.setClass(this, MediaPlayerForegroundService.class);
			startService(foregroundIntent);
		}
		else if (view.getId() == R.id.btnDeactivate)
		{
			// Like finishWakeup, except that the picker mode is left as it is.
			AppPreferences.setSnoozeMinute(this, 0);
			AlarmScheduler.cancelAlarm((AlarmManager) getSystemService(ALARM_SERVICE));
			AppPreferences.setAlarmActive(this, false);
			stopPlayerService();
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
		else if (view.getId() == R.id.btnQuoteContinue)
		{
			finishWakeup(this);
		}
		else if (view.getId() == R.id.overlay_permission_grant_button) {
			// The outcome arrives in onRequestPermissionsResult, which toggles the lullaby info.
			PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		}
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			final MediaPlayerForegroundService.LocalBinder binder = (MediaPlayerForegroundService.LocalBinder) service;
			playerService = binder.getService();
			// Gives the service a handler back into this activity, then redraws so the song
			// details appear.
			playerService.uiHandler = new UpdateHandler(WakeupActivity.this);
			refreshDisplay();
		}

		public void onServiceDisconnected(ComponentName name) {
			// Android calls this only when the connection is lost unexpectedly, not on
			// unbindService, so both references are cleared here.
			playerService.uiHandler = null;
			playerService = null;
		}
	};
}
