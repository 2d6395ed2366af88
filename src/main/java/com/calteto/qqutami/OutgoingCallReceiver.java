package com.calteto.qqutami;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The class that is responsible of stopping the music streaming of outgoing
 * calls.
 */
public class OutgoingCallReceiver extends BroadcastReceiver
{

	private PlayStreamingService streamingService;

	public OutgoingCallReceiver()
	{
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		streamingService = ServiceObjectContainer.getStreamingObject();
		// Only a bound service that is playing is stopped. Otherwise the broadcast is ignored.
		if (streamingService != null && streamingService.isPlaying() == true)
		{
			streamingService.stopLiveStreaming();
		}
	}
}
