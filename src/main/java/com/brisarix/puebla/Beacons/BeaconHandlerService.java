/*
 * Handles one detected beacon per start command: it binds to the SDK's NCSNetworkService, asks it
 * for the app events tied to the beacon's MAC, and posts a notification whose text depends on the
 * beacon id. Binding is asynchronous, so getTriggers only reaches the network once the binding
 * exists. On the first start the connection callback repeats the request, using the MAC kept in
 * beaconMac. onDestroy unbinds the service.
 */
package com.brisarix.puebla.Beacons;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brisarix.puebla.R;
import com.mibenor.sdk.NCSNetworkService;

public class BeaconHandlerService extends Service {
	
	
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; getTriggers checks
	 * it before each use.
	 */
	private NCSNetworkService networkService;
	/**
	 * The last MAC received; the connection callback reads it, so a newer start command changes
	 * which beacon is queried when binding completes.
	 */
	private String beaconMac;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.i("STARTID",""+startId);
		beaconMac = intent.getStringExtra(NCSReceiver.EXTRA_MAC);
		
		String beaconId = intent.getStringExtra(NCSReceiver.EXTRA_UUID);
		bindService(new Intent(this, NCSNetworkService.class), mConnection, Context.BIND_AUTO_CREATE);
		getTriggers(beaconMac);
		buildNotification(beaconMac, beaconId);
		// If the process is killed, the system restarts the service with this same intent, so the
		// beacon is handled again.
		return Service.START_REDELIVER_INTENT;		
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		unbindService(mConnection);
		super.onDestroy();
	}
	
	private void getTriggers(String beacon)
	{
		if(networkService!=null)
		{
			networkService.initNetworkService("ncs-corona.herokuapp.com");
			networkService.getAppEvents(beacon);
		}
	}

	public void buildNotification(String beaconMac, String beaconId)
	{
		 NotificationCompat.Builder mBuilder=null;
		   // Only two fixed ids, compared without regard to case, get a message: the first the
		   // arrival text, the second the stand text; for any other id mBuilder stays null.
		   if(beaconId.equalsIgnoreCase("NC0000000009"))
		   {
			   mBuilder =
			     	    new NotificationCompat.Builder(this)
			     	    .setSmallIcon(R.drawable.ic_launcher_144)
			     	    .setContentTitle(getResources().getString(R.string.beaconTitle))
			     	    .setContentText(getResources().getString(R.string.beaconMessageArrive)).setAutoCancel(true);
		   }
		   else if(beaconId.equalsIgnoreCase("NC0000000014"))
		   {
			   mBuilder =
				new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher_144)
				.setContentTitle(getResources().getString(R.string.beaconTitle))
				.setContentText(getResources().getString(R.string.beaconMessageStand)).setAutoCancel(true);
		   }
		   // Unknown beacons get no notification
		   if(mBuilder==null)
		   {
			   return;
		   }
		   	// A tap starts servicioPrueba, and setAutoCancel clears the notification; request code
		   	// 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its extras.
		   	Intent resultIntent = new Intent(this, servicioPrueba.class);
			PendingIntent resultPendingIntent =
			    PendingIntent.getService(
			    this,
			    0,
			    resultIntent,
			    PendingIntent.FLAG_UPDATE_CURRENT
			);
			mBuilder.setContentIntent(resultPendingIntent);
			// The literal 001 is octal and equals 1; JSONHandlerService posts under the same id,
			// so a notification from either service replaces the current one.
			int mNotificationId = 001;
			// Gets an instance of the NotificationManager service
			NotificationManager mNotifyMgr = 
			        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotifyMgr.notify(mNotificationId, mBuilder.build());
	}
	
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder) 
		{
			// The cast assumes the binder is the SDK's MyBinder, which hands back the service
			// object directly.
			NCSNetworkService.MyBinder b = (NCSNetworkService.MyBinder) binder;
			networkService = b.getService();
			// The first beacon's triggers are asked once the service is bound
			getTriggers(beaconMac);
		}
	
		@Override
		public void onServiceDisconnected(ComponentName className) 
		{
			networkService = null;
		}
	};
}
