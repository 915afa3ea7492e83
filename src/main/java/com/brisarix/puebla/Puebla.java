package com.brisarix.puebla;

import android.app.Application;
import android.content.Context;

import com.brisarix.puebla.utils.CManager;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;

/**
 * Sets up Parse, push handling and Facebook once per process.
 */
public class Puebla extends Application{

	private static Context context;

	public static Context getContext(){
		return context;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		context = getApplicationContext();
		CManager.init(this);


		// Parse must be initialized before the installation and ParseFacebookUtils calls below.
		// The server comes from the parseServer setting.
		Parse.initialize(new Parse.Configuration.Builder(getApplicationContext())
				.applicationId(getString(R.string.parseAppId))
				.clientKey(getString(R.string.parseCliKey))
				.server(getString(R.string.parseServer))
				.build());

		// Opening a push notification goes through ParsePushBroadcastReceiver (manifest) to the
		// launcher, which opens MainActivity.

		ParseInstallation.getCurrentInstallation().saveInBackground();

		ParseFacebookUtils.initialize(getString(R.string.faceAppId));
	}

	// 0 selects the main Parse app, 1 the info Parse app
	public void initParse(final int parseKind){
		// Returns before the switch finishes; any parseKind other than 0 or 1 does nothing.
		Thread initParse = new Thread(new Runnable() {

			@Override
			public void run() {
				// Parse is set up once per process in onCreate: a second initialize throws, and the
				// app stays on the main Parse app.
				try {
				switch(parseKind){

				case 0:				
					Parse.initialize(getApplicationContext(), getString(R.string.parseAppId), getString(R.string.parseCliKey));

					break;
				case 1:
					Parse.initialize(getApplicationContext(), getString(R.string.parseInfoAppId), getString(R.string.parseInfoCliKey));

					break;
				}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		});
		initParse.start();	
	}
}
