/*
 * Checks that CManager's string and boolean values outlast a second init on the same Application,
 * and that keys never set read back as null and false.
 */
package com.brisarix.puebla.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brisarix.puebla.AppTest;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CManagerTest extends AppTest {

	@Test
	public void valuesAreKeptAcrossANewInitAndKeysNeverSetGiveNullAndFalse() {
		Application app = RuntimeEnvironment.getApplication();
		// A random suffix keeps these keys apart from any value another test or run may have
		// stored.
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
}
