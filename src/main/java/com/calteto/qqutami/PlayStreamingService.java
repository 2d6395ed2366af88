package com.calteto.qqutami;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The music streaming service class that is responsible for streaming the
 * application live music stream.
 */
public class PlayStreamingService extends Service
{
	private TelephonyManager telephonyManager;

	private static final String LIVESTREAMINGURL = "http://radio.example:9892/";

	private MediaPlayer liveStreamingPlayer;

	private boolean wasPlaying = false;

	private boolean isPlaying = false;

	private IBinder svcBinder = new LocalBinder();

	public PlayStreamingService()
	{
	}

	/*
	 * This method is called when the service connection is bound to the
	 * activity
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return svcBinder;
	}

	/**
	 * Inner class responsible for returning the service object.
	 */
	public class LocalBinder extends Binder
	{
		public PlayStreamingService getServerInstance()
		{
			return PlayStreamingService.this;
		}
	}

	public boolean isPlaying()
	{
		return isPlaying;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}

	@Override
	public void onCreate()
	{
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(new LiveStreamingPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
		// Playback begins as soon as the service is created, which happens on the first bind with
		// BIND_AUTO_CREATE.
		initiateLiveStreaming();
		isPlaying = true;
	}

	private void initiateLiveStreaming()
	{
		// MediaPlayer.create prepares the stream before it returns, so start can follow at once.
		liveStreamingPlayer = MediaPlayer.create(this, Uri.parse(LIVESTREAMINGURL));
		liveStreamingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		liveStreamingPlayer.start();
	}

	public void startLiveStreaming()
	{
		liveStreamingPlayer.start();
		isPlaying = true;
	}

	public void pauseLiveStreaming()
	{
		// Pausing leaves isPlaying unchanged, and only stopLiveStreaming clears it.
		liveStreamingPlayer.pause();
	}

	public void stopLiveStreaming()
	{
		liveStreamingPlayer.pause();
		isPlaying = false;
		// A stop is not resumed when the phone returns to idle; only a ringing call sets wasPlaying.
		wasPlaying = false;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// The player is released when the last client unbinds. Returning true asks for onRebind
		// when clients bind again.
		liveStreamingPlayer.release();
		return true;
	}

	// Inner class that is responsible for stopping the music streaming in case
	// an incoming call arrives and resume it when the call is over.
	private class LiveStreamingPhoneStateListener extends PhoneStateListener
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);

			// A ringing call pauses only a player that is actually playing, and the flag is
			// remembered so playback resumes at idle.
			if (state == TelephonyManager.CALL_STATE_RINGING)
			{
				if (liveStreamingPlayer != null && liveStreamingPlayer.isPlaying() == true)
				{
					stopLiveStreaming();
					wasPlaying = true;
				}
			}
			else if (state == TelephonyManager.CALL_STATE_IDLE)
			{
				if (wasPlaying == true && liveStreamingPlayer != null)
				{
					startLiveStreaming();
				}
			}
		}
	}
}
