/*
 * Receives the beacon SDK's broadcasts and hands each to a service. A beacon-found action starts
 * BeaconHandlerService with the beacon's id and MAC. A JSON-response action starts
 * JSONHandlerService with the JSON text and MAC. The outgoing intents use the EXTRA_ constants,
 * which both services read back.
 */
package com.brisarix.puebla.Beacons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NCSReceiver extends BroadcastReceiver 
{
	private static final String TAG = "NCSReceiver";
	/**
	 * Namespaced keys put on the intents this receiver sends; the handler services read them
	 * through these same constants.
	 */
	public static final String EXTRA_UUID = "com.mibenor.NCSNotify.BeaconUUID";
	public static final String EXTRA_MAC = "com.mibenor.NCSNotify.BeaconMAC";
	public static final String EXTRA_RSSI = "com.mibenor.NCSNotify.RSSI";
	public static final String EXTRA_JSON = "com.mibenor.NCSNotify.JSON";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Incoming extras use the SDK's plain key names, not the EXTRA_ constants.
		String beaconId = intent.getStringExtra("BeaconUUID");
		String beaconMAC = intent.getStringExtra("BeaconMAC");
		int rssi = intent.getIntExtra("RSSI", -127);
		Log.i(TAG, "NCSReceiver Action: " + action);
		if (action.equalsIgnoreCase("com.mibenor.sdk.action.BEACON_FOUND"))
		{
			Log.i(TAG, "NCSReceiver: Beacon Found:" + intent.getStringExtra("BeaconUUID")); 
			Log.i(TAG, "NCSReceiver: Beacon MAC:" + intent.getStringExtra("BeaconMAC"));
			Log.i(TAG, "NCSReceiver: RSSI:" + intent.getIntExtra("RSSI",0));
			startBeaconHandlerService(beaconMAC, beaconId, context);
		}
		// The two checks are separate, but an action can match at most one of the two strings.
		if(action.equalsIgnoreCase("com.mibenor.sdk.action.JSON_RESPONSE"))
		{
			String json = intent.getStringExtra("JSONResponse");
			Log.i(TAG, "NCSReceiver: JSON:" + json);
			startJSONHandlerService(json, beaconMAC, context);
		}
	}
	
	private void startBeaconHandlerService(String beaconMac, String beaconId, Context context)
	{
		Intent intent = new Intent(context, BeaconHandlerService.class);
		intent.putExtra(EXTRA_UUID, beaconId);
		intent.putExtra(EXTRA_MAC, beaconMac);
		context.startService(intent);
	}
	
	private void startJSONHandlerService(String json_response, String beaconMac, Context context)
	{
		Intent intent = new Intent(context, JSONHandlerService.class);
		intent.putExtra(EXTRA_JSON, json_response);
		intent.putExtra(EXTRA_MAC, beaconMac);
		context.startService(intent);
	}
}
