/*
 * Scanner contract: set up once with a context, then start or stop scanning.
 */
package com.mibenor.sdk;

import android.content.Context;

public interface NCSBeaconInterface {
	
	public void initScanner(Context appcontext);
	
	public void startScan(int secondsToScan);
	
	public void stopScan();
	
}
