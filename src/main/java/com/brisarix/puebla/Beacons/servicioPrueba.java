/*
 * Runs when the beacon notification is tapped and brings up MainActivity. IntentService handles it
 * on a worker thread, and FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
 * application context.
 */
package com.brisarix.puebla.Beacons;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.brisarix.puebla.MainActivity;

public class servicioPrueba extends IntentService {

	public servicioPrueba() {
		super("servicioPrueba");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i("ServicioPrueba", "prueba");
		Intent intent2 = new Intent(getBaseContext(), MainActivity.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getApplication().startActivity(intent2);
	}

}
