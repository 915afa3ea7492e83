/*
 * Acts on a JSON trigger answer for a beacon. It parses the first trigger in the array and, by its
 * type, either posts a notification with the trigger argument as text or opens the argument as a
 * web address. Like BeaconHandlerService it binds to NCSNetworkService and calls getTriggers. Its
 * connection callback only stores the service, though, so the request goes out only on a start
 * command that arrives after the binding exists. onDestroy unbinds the service.
 */
package com.brisarix.puebla.Beacons;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.mibenor.sdk.NCSNetworkService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandlerService extends Service {
	private static final String TAG = "JSONHandler";

	/**
	 * Keys of each trigger object in the array; processJSON reads all six except the application
	 * id with getString, so each of those five must be present.
	 */
	private static final String TAG_ID = "id";
	private static final String TAG_APPLICATIONID = "application_id";
	private static final String TAG_TYPE = "triggertype";
	private static final String TAG_ARGUMENT = "argument";
	private static final String TAG_SENSOR = "sensor_id";
	private static final String TAG_TIMESTAMP = "updated_at";

	/**
	 * Set by mConnection and null until binding completes, so getTriggers does nothing before
	 * then.
	 */
	private NCSNetworkService networkService;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String json_response = intent.getStringExtra(NCSReceiver.EXTRA_JSON);
		String beaconMac = intent.getStringExtra(NCSReceiver.EXTRA_MAC);
		bindService(new Intent(this, NCSNetworkService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		getTriggers(beaconMac);

		processJSON(json_response);
		// A killed service is restarted with this same intent, so the JSON is processed again.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		unbindService(mConnection);
		super.onDestroy();
	}

	public void launchURL(String URL) {
		Uri uriUrl = Uri.parse(URL);
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing the component and selector leaves the choice of app to the system's resolution
		// of the VIEW action. FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity
		// task to launch into.
		launchBrowser.setComponent(null);
		launchBrowser.setSelector(null);
		launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(launchBrowser);
	}

	/**
	 * The text comes straight from the trigger argument; without setAutoCancel the notification
	 * stays after a tap, and the tap opens MainActivity.
	 */
	public void buildNotification(String json_response) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.ic_launcher_144)
				.setContentTitle(getResources().getString(R.string.beaconTitle))
				.setContentText(json_response);
		Intent resultIntent = new Intent(this, MainActivity.class);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		// Id 1 (001 is octal), shared with BeaconHandlerService, so a new notification from either
		// service replaces the current one.
		int mNotificationId = 001;
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Builds the notification and issues it.
		mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}

	public void processJSON(String jsonStr) {
		// A null extra is skipped with nothing logged.
		if (jsonStr != null) {
			Log.i("jsonStr", jsonStr);
			try {

				Log.i(TAG, "NCSReceiver: JSON:" + jsonStr);

				JSONArray jsonArray = new JSONArray(jsonStr);
				// Only the first element is used. An empty array, or any missing key below, makes
				// getJSONObject or getString throw JSONException, which is printed, and the
				// trigger is dropped.
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				String id = jsonObj.getString(TAG_ID);
				String triggertype = jsonObj.getString(TAG_TYPE);
				String argument = jsonObj.getString(TAG_ARGUMENT);
				String sensor = jsonObj.getString(TAG_SENSOR);
				String timestamp = jsonObj.getString(TAG_TIMESTAMP);

				// Type "3" posts the argument as notification text; for example, an argument of
				// Welcome shows Welcome. Type "2" opens the argument as a URL, and any other type
				// does nothing.
				if (triggertype.contentEquals("3")) {

					buildNotification(argument);

				} else if (triggertype.contentEquals("2")) {

					launchURL(argument);

				}

			} catch (JSONException e) {

				e.printStackTrace();

			}
		}
	}

	private void getTriggers(String beacon) {
		if (networkService != null) {
			networkService.initNetworkService("ncs-corona.herokuapp.com");
			networkService.getAppEvents(beacon);
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) {
			NCSNetworkService.MyBinder b = (NCSNetworkService.MyBinder) binder;
			networkService = b.getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			networkService = null;
		}
	};
}
