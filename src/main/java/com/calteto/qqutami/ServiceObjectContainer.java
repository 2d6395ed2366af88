/*
 * Holds static state shared by every instance of LiveStreamingActivity and by
 * OutgoingCallReceiver: the bound service, its connection, playing and paused flags, and a picture
 * number. The activity writes these from its connection callbacks and buttons, and reads them in
 * onCreate to restore the screen.
 */
package com.calteto.qqutami;

import com.calteto.qqutami.LiveStreamingActivity.PlayStreamingServiceConnection;

/**
 * The class that manages storing and retrieving the live streaming service
 * objects.
 */
public class ServiceObjectContainer
{
	/**
	 * Null until the service connects, and reset to null on exit or disconnect. Null tells
	 * LiveStreamingActivity to bind a new service.
	 */
	private static PlayStreamingService streamingService;

	private static PlayStreamingServiceConnection connection;

	/**
	 * These flags only record state; setting them does not start or pause playback.
	 */
	private static boolean isStreamingPlaying = false;

	private static boolean isStreamingPaused = false;

	private static int streamingPicture = 1;

	public ServiceObjectContainer()
	{
	}

	public static void putStreamingObject(PlayStreamingService streamingSvc)
	{
		streamingService = streamingSvc;
	}

	public static PlayStreamingService getStreamingObject()
	{
		return streamingService;
	}

	public static void putStreamingServiceConnection(PlayStreamingServiceConnection connection)
	{
		ServiceObjectContainer.connection = connection;
	}

	public static PlayStreamingServiceConnection getStreamingServiceConnection()
	{
		return connection;
	}

	public static boolean isPlaying()
	{
		return isStreamingPlaying;
	}

	public static void setPlaying(boolean isPlaying)
	{
		isStreamingPlaying = isPlaying;
	}

	public static int getStreamingPicture()
	{
		return streamingPicture;
	}

	public static void setStreamingPicture(int streamingPicture)
	{
		ServiceObjectContainer.streamingPicture = streamingPicture;
	}

	public static void setPaused(boolean isPaused)
	{
		isStreamingPaused = isPaused;
	}

	public static boolean isPaused()
	{
		return isStreamingPaused;
	}
}
