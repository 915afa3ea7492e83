/*
 * Runs Conector against the Parse server and checks what its IDone listener records: "start", then
 * "finish", then the JSON that getJSON gives once the request is done. One test saves two rows to
 * a class of its own and expects both back, in saving order, in the "results" array. The other
 * asks for a class name that cannot be requested and expects a null JSON.
 */
package com.brisarix.puebla.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brisarix.puebla.AppTest;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ConectorTest extends AppTest {

	/** Runs a Conector for the class and gives what IDone saw, then the JSON. */
	private static List<String> fetch(String className) throws Exception {
		final List<String> seen = new ArrayList<String>();
		final Conector conector = new Conector(className);
		conector.setiDone(new IDone() {
			@Override
			public void onStart() {
				seen.add("start");
			}

			@Override
			public void onFinish() {
				seen.add("finish");
				// Read inside onFinish, so this is the JSON the finished request left, or null
				// when it failed.
				seen.add(conector.getJSON());
			}
		});
		conector.execute();
		// The test stays here until onFinish has run, so by then seen holds three entries.
		waitUntil(() -> seen.contains("finish"));
		return seen;
	}

	@Test
	public void getsAllRowsOfAClassFromTheServer() throws Exception {
		// A class of this test only, so that all its rows are known.
		String className = "Conector" + UUID.randomUUID().toString().replace("-", "");
		for (String title : new String[] {"uno", "dos"}) {
			ParseObject row = new ParseObject(className);
			row.put("title", title);
			// save() blocks until the server has stored the row, so both rows exist before the
			// fetch.
			row.save();
		}
		List<String> seen = fetch(className);
		assertEquals("start", seen.get(0));
		assertEquals("finish", seen.get(1));
		JSONArray results = new JSONObject(seen.get(2)).getJSONArray("results");
		assertEquals(2, results.length());
		assertEquals("uno", results.getJSONObject(0).getString("title"));
		assertEquals("dos", results.getJSONObject(1).getString("title"));
	}

	@Test
	public void aRequestThatCannotBeMadeLeavesTheJsonNull() throws Exception {
		List<String> seen = fetch("no such class");
		assertEquals("finish", seen.get(1));
		assertNull(seen.get(2));
	}
}
