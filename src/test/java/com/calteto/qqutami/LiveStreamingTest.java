/*
 * Checks the radio screen and PlayStreamingService end to end. Each test drives the activity or
 * the service, then reads three things: the MediaPlayer state from its shadow, the play button's
 * icon and the flags in ServiceObjectContainer. That container is static and outlives a test, so
 * it is reset after each one, while setUp builds a fresh service before each. Tests that need the
 * screen go through open(), which waits for a background bind, while call tests drive only the
 * service through the shadow TelephonyManager. The player is read from the service's private field
 * by reflection, so renaming that field breaks every state check.
 */
package com.calteto.qqutami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.belrorix.qShatri.R;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs the radio screen, its service and its call handling with Robolectric as the
 * host. The service is created as Android would create it for the activity's binding, and
 * ShadowMediaPlayer answers for the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingTest
{
	/**
	 * Its shadow records bound and unbound connections and holds the service handed to
	 * bindService.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Kept so tests can drive unbind and destroy on the same service.
	 */
	private ServiceController<PlayStreamingService> controller;

	/**
	 * This is the instance the activity receives when it binds, because setUp registers its
	 * binder; slowOrFailingStreamLeavesTheMainThreadFree replaces it.
	 */
	private PlayStreamingService service;

	@Before
	public void setUp()
	{
		// Registers media info for every data source, so ShadowMediaPlayer accepts the stream URL;
		// the no-argument MediaInfo adds no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo());
		// Creating the service alone already starts the stream, which the call-state tests rely on
		// without opening any screen.
		controller = Robolectric.buildService(PlayStreamingService.class).create();
		service = controller.get();
		// Makes the activity's bindService connect to this instance rather than a new one, so
		// assertions on service and player() see what the screen controls.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayStreamingService.class),
				service.onBind(new Intent(app, PlayStreamingService.class)));
	}

	@After
	public void clearContainer()
	{
		// Clears what a test's activity stored, so a later test's screen does not find an old
		// connection, service or flag.
		ServiceObjectContainer.putStreamingObject(null);
		ServiceObjectContainer.putStreamingServiceConnection(null);
		ServiceObjectContainer.setPlaying(false);
		ServiceObjectContainer.setPaused(false);
	}

	@Test
	public void opensAndPlaysWithNetwork() throws Exception
	{
		LiveStreamingActivity activity = open();
		// The connection the activity stored must be one the shadow recorded as bound.
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(ServiceObjectContainer.getStreamingServiceConnection()));
		assertSame(service, ServiceObjectContainer.getStreamingObject());
		assertEquals(DataSource.toDataSource("http://radio.example:9892/"), shadowOf(player()).getDataSource());
		// STARTED together with the pause icon means playback began and the button shows it.
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertIcon(activity, R.drawable.lpause);
	}

	@Test
	public void slowOrFailingStreamLeavesTheMainThreadFree()
	{
		// Duration 1000 ms and a preparation delay of 5000 ms, so preparation only finishes once
		// the looper advances five seconds.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 5000));
		long start = SystemClock.uptimeMillis();
		service = Robolectric.buildService(PlayStreamingService.class).create().get();
		// An unchanged uptime shows onCreate returned without waiting out that delay.
		assertEquals(start, SystemClock.uptimeMillis());
		// Pausing before preparation ends must keep the player from starting: after five seconds
		// it is only PREPARED.
		service.pauseLiveStreaming();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(State.PREPARED, shadowOf(player()).getState());
		// setDataSource will now throw IOException for the URL; the test passes if this create()
		// returns without throwing.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://radio.example:9892/"), new IOException());
		Robolectric.buildService(PlayStreamingService.class).create();
	}

	@Test
	public void finishesWithoutNetwork()
	{
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A network that exists but is DISCONNECTED must count as no connection.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(InternetConnectionDetector.isInternetConnectionAvailable(app));
		// With no active network at all, the screen must toast, finish and never bind.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		LiveStreamingActivity activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();
		assertEquals("No internet connection detected", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void playButtonPausesThenResumes() throws Exception
	{
		LiveStreamingActivity activity = open();
		activity.findViewById(R.id.playButton).performClick();
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		assertIcon(activity, R.drawable.lplay);
		// The container flags follow the button, and a reopened screen depends on them.
		assertTrue(ServiceObjectContainer.isPaused());
		assertFalse(ServiceObjectContainer.isPlaying());
		activity.findViewById(R.id.playButton).performClick();
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertIcon(activity, R.drawable.lpause);
		assertFalse(ServiceObjectContainer.isPaused());
		assertTrue(ServiceObjectContainer.isPlaying());
	}

	@Test
	public void buttonsWaitForTheServiceConnection() throws Exception
	{
		// Binding now fails, so open() may poll the full 500 × 10 ms = 5 s; play must then leave
		// the icon unchanged while exit still finishes.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayStreamingService.class));
		LiveStreamingActivity activity = open();
		activity.findViewById(R.id.playButton).performClick();
		assertIcon(activity, R.drawable.lpause);
		activity.findViewById(R.id.exitButton).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reopenKeepsTheBindingAndShowsItsState() throws Exception
	{
		// Back leaves the service bound and playing, so the second open must reuse that one
		// binding rather than add another.
		open().onBackPressed();
		LiveStreamingActivity playing = open();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertIcon(playing, R.drawable.lpause);
		playing.findViewById(R.id.playButton).performClick();
		playing.onBackPressed();
		// The pause made before back must survive the reopen and show as the play icon.
		LiveStreamingActivity paused = open();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertIcon(paused, R.drawable.lplay);
		paused.findViewById(R.id.playButton).performClick();
		assertEquals(State.STARTED, shadowOf(player()).getState());
	}

	@Test
	public void exitUnbindsStopsAndClears() throws Exception
	{
		LiveStreamingActivity activity = open();
		ServiceConnection connection = ServiceObjectContainer.getStreamingServiceConnection();
		activity.findViewById(R.id.exitButton).performClick();
		// The connection was read before the click because exit clears it from the container.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		assertFalse(service.isPlaying());
		assertNull(ServiceObjectContainer.getStreamingObject());
		assertNull(ServiceObjectContainer.getStreamingServiceConnection());
		assertFalse(ServiceObjectContainer.isPlaying());
		assertTrue(activity.isFinishing());
		// A call ending must not restart a stream that exit stopped.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, shadowOf(player()).getState());
	}

	@Test
	public void backFinishesAndAsksForAnInterstitial() throws Exception
	{
		LiveStreamingActivity activity = open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// The AppBrain class logs one line per interstitial request, so one entry under that tag
		// means back asked exactly once.
		assertEquals(1, ShadowLog.getLogsForTag("AppBrain").size());
		// Back finishes the screen but must leave the stream playing.
		assertEquals(State.STARTED, shadowOf(player()).getState());
	}

	@Test
	public void outgoingCallStopsOnlyABoundService() throws Exception
	{
		// Before any screen has bound the service, this broadcast must not stop it; idle()
		// delivers the broadcast.
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		shadowOf(Looper.getMainLooper()).idle();
		open();
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isPlaying());
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		// After an outgoing call has stopped the stream, the call ending must not resume it.
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, shadowOf(player()).getState());
	}

	@Test
	public void ringingStopsTheStreamAndIdleResumesIt()
	{
		// The service from setUp is already playing with no activity open.
		callState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(State.PAUSED, shadowOf(player()).getState());
		assertFalse(service.isPlaying());
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.STARTED, shadowOf(player()).getState());
		assertTrue(service.isPlaying());
		// After a user pause, ringing and then idle must leave it paused, because idle resumes
		// only what ringing stopped.
		service.pauseLiveStreaming();
		callState(TelephonyManager.CALL_STATE_RINGING);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(State.PAUSED, shadowOf(player()).getState());
	}

	@Test
	public void bindingHandsTheServiceAndUnbindingReleasesThePlayer()
	{
		MediaPlayer player = player();
		shadowOf(player).setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		assertSame(service, ((PlayStreamingService.LocalBinder) service.onBind(new Intent())).getServerInstance());
		// Unbinding the only client must release the player, leaving it in END; the ringing call
		// after that must not fail.
		controller.unbind();
		assertEquals(State.END, shadowOf(player).getState());
		callState(TelephonyManager.CALL_STATE_RINGING);
		controller.destroy();
		// After destroy, the shadow must hold no LISTEN_CALL_STATE listener; getListenersForFlags
		// is called by reflection.
		Iterable<?> listeners = ReflectionHelpers.callInstanceMethod(shadowOf(telephony()), "getListenersForFlags",
				ClassParameter.from(int.class, PhoneStateListener.LISTEN_CALL_STATE));
		assertFalse(listeners.iterator().hasNext());
	}

	/**
	 * Launches the screen and, once its worker thread has bound the service, lets the connection
	 * arrive on the main looper.
	 */
	private LiveStreamingActivity open() throws InterruptedException
	{
		LiveStreamingActivity activity = Robolectric.buildActivity(LiveStreamingActivity.class).setup().get();
		// The activity binds from a worker thread, so this polls the container up to 500 times at
		// 10 ms, about 5 s, and goes on even if no connection arrives.
		for (int i = 0; i < 500 && ServiceObjectContainer.getStreamingServiceConnection() == null; i++)
		{
			Thread.sleep(10);
		}
		// Runs the queued connection callback and any UI updates it posts.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void callState(int state)
	{
		// The shadow notifies registered PhoneStateListeners, which is how the service learns of
		// calls.
		shadowOf(telephony()).setCallState(state);
	}

	private TelephonyManager telephony()
	{
		return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private MediaPlayer player()
	{
		// Read on each call, so checks see whatever player the field holds at that moment.
		return ReflectionHelpers.getField(service, "liveStreamingPlayer");
	}

	private static void assertIcon(LiveStreamingActivity activity, int drawable)
	{
		ImageView playButton = activity.findViewById(R.id.playButton);
		// Compares the resource id the drawable was created from, because two drawables cannot be
		// compared by value.
		assertEquals(drawable, shadowOf(playButton.getDrawable()).getCreatedFromResId());
	}
}
