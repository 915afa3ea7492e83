package com.brisarix.puebla.Beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibenor.sdk.NCSBeaconService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent notusedIntent) 
	{
		// At boot time, start the NCS Beacon Service
		Intent intent = new Intent(context, NCSBeaconService.class );
		// Scan frequency passed to the beacon service
		intent.putExtra("scanfreq", 10);
		context.startService(intent);
	}
}
