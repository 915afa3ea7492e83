package com.brisarix.puebla;

import android.app.Application;

import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.PushService;

/**
 * Sets up Parse, push handling and Facebook once per process.
 */
public class Puebla extends Application{

	@Override
	public void onCreate() {

		super.onCreate();


		// Parse must be initialized before the installation and ParseFacebookUtils calls below.
		Parse.initialize(getApplicationContext(), getString(R.string.parseAppId), getString(R.string.parseCliKey));


		// Push notifications open MainActivity by default.
		PushService.setDefaultPushCallback(getApplicationContext(), MainActivity.class);

		ParseInstallation.getCurrentInstallation().saveInBackground();

		ParseFacebookUtils.initialize(getString(R.string.faceAppId));
	}

	// 0 selects the main Parse app, 1 the info Parse app
	public void initParse(final int parseKind){
		// Returns before the switch finishes; any parseKind other than 0 or 1 does nothing.
		Thread initParse = new Thread(new Runnable() {

			@Override
			public void run() {
				
				switch(parseKind){

				case 0:				
					Parse.initialize(getApplicationContext(), getString(R.string.parseAppId), getString(R.string.parseCliKey));

					break;
				case 1:
					Parse.initialize(getApplicationContext(), getString(R.string.parseInfoAppId), getString(R.string.parseInfoCliKey));

					break;
				}
			}
		});
		initParse.start();	
	}
}
