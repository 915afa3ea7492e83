/*
 * Started service that triggers Wi-Fi scans on a timer and reports nearby beacon networks as
 * broadcasts. onStartCommand turns Wi-Fi on if needed, registers a receiver for scan results, and
 * schedules a timer that calls startScan every scanfreq seconds. The receiver looks for the first
 * SSID with a beacon marker and a signal above -90 dBm, then broadcasts its MAC, SSID tail and
 * level under action BEACON_FOUND. onDestroy cancels the timer and unregisters the receiver.
 */
package com.mibenor.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NCSBeaconService extends Service implements NCSBeaconInterface{

	public static final String uuidstr = "05676c60-e649-11e0-9572-0800200c9a66";
	
	public static final String APPID = "1";
	
	private static final String TAG = "NCSBeaconService";
	
	//WiFi manager
	public WifiManager myWiFiAdapter;
	private List<ScanResult> apList;
	private ScanResult apScan;
	
	//Settings
	private int scanfrequency = 10;
	
	//Internal datastructures
	private String[] remoteMAC;
	private ArrayList<String> mArray;
	
	private BroadcastReceiver mReceiver;
	private TimerTask myTask;
	private Timer timer;


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) timer.cancel();
		if (mReceiver != null) unregisterReceiver(mReceiver);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	@Override
	public IBinder onBind(Intent arg0){
		//We are using non-bound service.
		return null;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId){

		initScanner(this.getApplicationContext());
		// Defaults to 10 seconds and must be positive, since Timer.schedule rejects a zero or
		// negative period.
		scanfrequency = intent.getIntExtra("scanfreq", 10);
		
		Log.i(TAG,"called onStartCommand");
		
		// A fresh task on each start, because a TimerTask cannot be scheduled again once a timer
		// has used it.
		myTask = new TimerTask() {
			
			@Override
			public void run() {
				startScan(scanfrequency);				
			}
		};
		
	
		scheduleTimer(scanfrequency);
		
		// Asks the system to restart the service with the last intent if its process is killed, so
		// the scan period survives.
		return START_REDELIVER_INTENT;
	
	}

	@Override
	public void initScanner(Context context) {
		Log.i(TAG,"initScanner");
		

		myWiFiAdapter = (WifiManager)  context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (myWiFiAdapter == null) {

			Toast.makeText(this, "WiFi is not supported on this device", 1000).show();
		}else{
			if (!myWiFiAdapter.isWifiEnabled()) {
				myWiFiAdapter.setWifiEnabled(true);

			}
		}
		initBroadcastReceiver();

		
	}
	
	private void initBroadcastReceiver(){
		// A new start replaces the receiver of the previous one.
		if (mReceiver != null) unregisterReceiver(mReceiver);
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
				{
					// Here, the ArrayList is given the networks found by wifi
					apList = myWiFiAdapter.getScanResults();
					
					// Drop non-beacon networks until the first beacon strong enough, which is reported
					for (Iterator<ScanResult> iter = apList.iterator(); iter.hasNext();) {
						apScan = iter.next();
						Log.i(TAG,"ScanResult found:" + apScan.SSID + "mac:" + apScan.BSSID + ":level:" + apScan.level);
						if (apScan.SSID.contains("CLEARANCESYSTEMSINC") || apScan.SSID.contains("CLEARANCESYTEMSINC") ){
							// Signals at or below -90 dBm are ignored; the loop stops at the first
							// beacon above them.
							if (apScan.level > -90){
								broadcastActivity(apScan.SSID, apScan.BSSID, apScan.level);	
								break;
							}
						}else{
							// Removal changes apList itself, so after a break it still holds the
							// entries after the reported beacon unfiltered.
							iter.remove();
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void startScan(int freq) {
		Log.i(TAG,"startBeaconScanner");
		myWiFiAdapter.startScan();
		
	}

	@Override
	public void stopScan() {
		
	}
	
	public void scheduleTimer(int period){
		// A new start replaces the timer of the previous one.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// First scan after one second, then every period seconds; with the default of 10 that is
		// every 10000 ms.
		timer.schedule(myTask, 1000, period * 1000);
	}

	private void broadcastActivity(String SSID, String BSSID, int level){
		if (BSSID != null){
			Intent i = new Intent();
			
			i.putExtra("BeaconMAC",BSSID.replace(":",""));
			// Drops the first 20 characters of the SSID: a 26-character SSID yields its last 6,
			// and one of 20 or fewer yields an empty string.
			i.putExtra("BeaconUUID",SSID.subSequence(Math.min(20, SSID.length()), SSID.length()));
			i.putExtra("RSSI",level);
			
			i.setAction("com.mibenor.sdk.action.BEACON_FOUND");
			sendBroadcast(i);
			
		}
		
	}
}
