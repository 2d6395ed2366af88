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

import java.io.IOException;

/**
 * The music streaming service class that is responsible for streaming the
 * application live music stream.
 */
public class PlayStreamingService extends Service
{
	private TelephonyManager telephonyManager;

	private PhoneStateListener phoneStateListener;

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
		phoneStateListener = new LiveStreamingPhoneStateListener();
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Playback begins once the stream is ready after the service is created, which happens on
		// the first bind with BIND_AUTO_CREATE.
		initiateLiveStreaming();
		isPlaying = true;
	}

	private void initiateLiveStreaming()
	{
		// The stream is prepared in the background, so a slow server does not hold the main thread.
		// Playback starts once it is ready, unless it was paused or stopped meanwhile.
		liveStreamingPlayer = new MediaPlayer();
		liveStreamingPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		liveStreamingPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer player)
			{
				if (isPlaying == true)
				{
					player.start();
				}
			}
		});
		try
		{
			liveStreamingPlayer.setDataSource(this, Uri.parse(LIVESTREAMINGURL));
			liveStreamingPlayer.prepareAsync();
		}
		catch (IOException e)
		{
			// A stream that cannot be opened leaves the player idle, and start and pause do nothing.
		}
	}

	public void startLiveStreaming()
	{
		liveStreamingPlayer.start();
		isPlaying = true;
	}

	public void pauseLiveStreaming()
	{
		liveStreamingPlayer.pause();
		isPlaying = false;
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
		// The player is released when the last client unbinds, and dropped so that the call-state
		// listener no longer uses it. Returning true asks for onRebind when clients bind again.
		liveStreamingPlayer.release();
		liveStreamingPlayer = null;
		return true;
	}

	@Override
	public void onDestroy()
	{
		// The call-state listener goes with the service, so it does not keep the service alive.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	// Inner class that is responsible for stopping the music streaming in case
	// an incoming call arrives and resume it when the call is over.
	private class LiveStreamingPhoneStateListener extends PhoneStateListener
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);

			// A ringing call pauses only a player that is actually playing, and the flag is
			// remembered so playback resumes once at idle.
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
					wasPlaying = false;
				}
			}
		}
	}
}
