package com.brisarix.puebla.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brisarix.puebla.AppTest;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CManagerTest extends AppTest {

	@Test
	public void valuesAreKeptAcrossANewInitAndKeysNeverSetGiveNullAndFalse() {
		Application app = RuntimeEnvironment.getApplication();
		String id = UUID.randomUUID().toString();
		CManager.init(app);
		CManager.setCache("facebook_" + id, "shared");
		CManager.setBoolean("RANK_" + id, true);
		CManager.init(app);
		assertEquals("shared", CManager.getCache("facebook_" + id));
		assertTrue(CManager.getBoolean("RANK_" + id));
		assertNull(CManager.getCache("twitter_" + id));
		assertFalse(CManager.getBoolean("TAB_" + id));
	}

	@Test
	public void isOnlineOnlyWithAConnectedNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		CManager.init(app);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(CManager.isOnline());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(CManager.isOnline());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(CManager.isOnline());
	}
}
