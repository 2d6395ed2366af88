/*
 * Shows the radio player screen and drives playback through a bound PlayStreamingService. On
 * creation it closes at once if there is no network; otherwise it loads ads, wires the play/pause
 * and exit buttons, and either binds a new service or restores the button state from
 * ServiceObjectContainer. The service instance and connection are kept in that container, so a
 * later instance of this screen and OutgoingCallReceiver reach the same service. The play button
 * toggles pause and start and mirrors each change into the container; exit unbinds, stops and
 * clears the shared state.
 */
package com.calteto.qqutami;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.appbrain.AppBrain;
import com.belrorix.qShatri.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.plus.PlusOneButton;

/**
 * The class that is responsible for loading the live streaming Activity and
 * making the connection with the live streaming service.
 */
public class LiveStreamingActivity extends Activity
{
	PlusOneButton mPlusOneButton;

	private boolean boundToSvc;

	private ImageView playButton;

	private ImageView backButton;

	private ImageView exitButton;

	private SharedPreferences prefs;

	InterstitialAd interstitial;

	String listeningMessage = "You are listening to Radio PLAY 99.6";

	private PlayStreamingService streamingService;

	private boolean isPlaying = true;

	private boolean wasPlaying = false;

	/**
	 * Local copy of the container's paused flag; it decides whether the next play tap pauses or
	 * resumes.
	 */
	private boolean paused = false;

	private PlayStreamingServiceConnection svcConnection;

	private Intent svcIntent = null;

	// URL to share
	String URL = "https://play.google.com/store/apps/details?id=com.belrorix.qShatri";

	// Request code Google+ button
	private static final int PLUS_ONE_REQUEST_CODE = 0;

	public void onBackPressed()
	{
		super.onBackPressed();
		// The default super.onBackPressed finishes the activity, so isFinishing is checked
		// afterwards; the AppBrain interstitial appears only when the back press actually closes
		// this screen.
		if (this.isFinishing())
		{
			// show a interstitial
			AppBrain.getAds().showInterstitial(this);
		}
	}

	// Google Analytics
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize AppBrain
		setContentView(R.layout.livestreaming);
		AppBrain.init(getApplicationContext());
		onStart();

		// Find the Google+ Button
		mPlusOneButton = findViewById(R.id.plus_one_button);
		// Set URL to share
		mPlusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);

		// Google Analytics
		analytics = GoogleAnalytics.getInstance(this);
		// Analytics hits are batched and sent every 1800 seconds, that is every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker("UA-XXXXXXXX-X");
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		// If no internet connection, display a toast
		if (!(InternetConnectionDetector.isInternetConnectionAvailable(getApplicationContext())))
		{
			Toast.makeText(getApplicationContext(), "No internet connection detected", Toast.LENGTH_SHORT).show();
			// Without a network the screen closes right after the toast, and the else branch is
			// skipped. No buttons, ads or service binding are set up.
			finish();
		}
		else
		{
			// Create an interstitial.
			interstitial = new InterstitialAd(LiveStreamingActivity.this);
			interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

			// Load ads into Interstitial Ads
			AdRequest interstitialRequest = new AdRequest.Builder().build();
			interstitial.loadAd(interstitialRequest);

			// Look up the AdView as a resource and load a request.
			AdView adView = this.findViewById(R.id.adButtom);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// Look for the play button and set listening for it
			playButton = findViewById(R.id.playButton);
			playButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The button does nothing until the service connection has arrived.
					if (streamingService == null)
					{
						return;
					}
					// The listener is replaced on each tap. The interstitial is shown only when an
					// ad load completes after the listener is set.
					interstitial.setAdListener(new AdListener()
					{
						public void onAdLoaded()
						{
							interstitial.show();
						}
					});
					// While audio plays, paused is false, so a tap pauses the service, records
					// paused=true and playing=false, and swaps in the play icon. The next tap
					// reverses each step.
					if (paused == false)
					{
						pauseLiveStreaming();
						ServiceObjectContainer.setPaused(true);
						ServiceObjectContainer.setPlaying(false);
						playButton.setImageResource(R.drawable.lplay);
						paused = true;
					}
					else
					{
						startLiveStreaming();
						ServiceObjectContainer.setPaused(false);
						ServiceObjectContainer.setPlaying(true);
						playButton.setImageResource(R.drawable.lpause);
						paused = false;
					}
				}
			});

			// Exit button
			exitButton = findViewById(R.id.exitButton);
			exitButton.setOnClickListener(new ExitButtonListener());

			// Get streaming service
			streamingService = ServiceObjectContainer.getStreamingObject();

			// No stored service means the service was never bound or was cleared by exit or
			// disconnect. Binding creates it, and its onCreate starts playback by itself, so the
			// flags are set to playing without calling start.
			if (streamingService == null)
			{
				initiateLiveStreaming();
				ServiceObjectContainer.setPlaying(true);
				ServiceObjectContainer.setPaused(false);
				isPlaying = true;
				wasPlaying = true;
				paused = false;
			}
			else if (ServiceObjectContainer.isPlaying() == true)
			{
				// A service from an earlier instance of this screen is reused, and only the icon
				// and local flags are restored from the container.
				playButton.setImageResource(R.drawable.lpause);
				isPlaying = true;
				wasPlaying = true;
				paused = false;
			}
			else
			{
				playButton.setImageResource(R.drawable.lplay);
				isPlaying = false;
				wasPlaying = false;
				paused = true;
			}
		}
	}

	/**
	 * The binding is made on the application context, so it is not tied to this activity instance.
	 * The service itself arrives later through PlayStreamingServiceConnection.onServiceConnected.
	 */
	private void initiateLiveStreaming()
	{
		// Initialize worker thread
		Thread svcThread = new Thread()
		{
			public void run()
			{
				svcConnection = new PlayStreamingServiceConnection();
				svcIntent = new Intent(LiveStreamingActivity.this, PlayStreamingService.class);
				getApplicationContext().bindService(svcIntent, svcConnection, Context.BIND_AUTO_CREATE);
				// The connection is stored so that the exit button of any later instance of this
				// screen can unbind it.
				ServiceObjectContainer.putStreamingServiceConnection(svcConnection);
			}
		};
		svcThread.start();
	}

	private void startLiveStreaming()
	{
		streamingService.startLiveStreaming();
	}

	private void pauseLiveStreaming()
	{
		streamingService.pauseLiveStreaming();
	}

	private void stopLiveStreaming()
	{
		// Before the service connection arrives there is nothing to stop; unbinding ends it.
		if (streamingService != null)
		{
			streamingService.stopLiveStreaming();
		}
	}

	/**
	 * Inner class that represents the exit button.
	 */
	private class ExitButtonListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			interstitial.setAdListener(new AdListener()
			{
				public void onAdLoaded()
				{
					interstitial.show();
				}
			});
			// Unbinds with the connection stored in the container, which may come from an earlier
			// instance of this screen rather than this one.
			getApplicationContext().unbindService(ServiceObjectContainer.getStreamingServiceConnection());
			stopLiveStreaming();
			// Clearing the shared service and connection makes the next onCreate bind a fresh
			// service.
			ServiceObjectContainer.putStreamingObject(null);
			ServiceObjectContainer.putStreamingServiceConnection(null);
			ServiceObjectContainer.setPlaying(false);
			finish();
		}
	}

	/**
	 * Inner class that represents the Service Connection.
	 */
	public class PlayStreamingServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast holds because PlayStreamingService.onBind returns its LocalBinder.
			PlayStreamingService.LocalBinder binder = (PlayStreamingService.LocalBinder) service;
			streamingService = binder.getServerInstance();
			// Publishing the instance lets OutgoingCallReceiver and later instances of this screen
			// control the same service.
			ServiceObjectContainer.putStreamingObject(streamingService);
			boundToSvc = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			boundToSvc = false;
			// With the shared instance gone, the next onCreate binds again.
			ServiceObjectContainer.putStreamingObject(null);
		}
	}
}
