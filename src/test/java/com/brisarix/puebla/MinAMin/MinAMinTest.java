/*
 * Checks the live match screen: a ViewPager of four pages (narration, lineup, stats, galleries)
 * kept in step with its four buttons. It also checks the adapters for each list and the club logo
 * lookup. The screen test reads the first Match row from the Parse server and compares the screen
 * with it. Two tests use startEmptyParseServer, one of them answering every request with an error,
 * so the empty and failing cases can be driven on purpose. Adapter tests build ParseObjects
 * locally with row(), so they never touch the server. Throughout, tests idle the main looper and
 * wait for adapters, toasts or pending downloads before asserting.
 */
package com.brisarix.puebla.MinAMin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.MinAMin.Alineacion.FragmentAlineacion;
import com.brisarix.puebla.MinAMin.Estadisticas.AdapterEstadisticasMinAMin;
import com.brisarix.puebla.MinAMin.Estadisticas.FragmentEstadisticasMinAMin;
import com.brisarix.puebla.MinAMin.Galerias.AdapterGalerias;
import com.brisarix.puebla.MinAMin.Galerias.Gallery.IcomGalleryItemImagePageFragment;
import com.brisarix.puebla.MinAMin.Galerias.Gallery.IcomGalleryViewPagerFragment;
import com.brisarix.puebla.MinAMin.Narracion.AdapterNarracion;
import com.brisarix.puebla.MinAMin.Narracion.FragmentNarracion;
import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MinAMinTest extends AppTest {

	@Test
	public void theMenuShowsTheMatchAndFourPagesInStepWithTheirButtons() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clearing the log first means the AdView check below only sees entries written while this
		// screen opened.
		ShadowLog.clear();
		main.findViewById(R.id.Option_MinaMin).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		waitUntil(() -> pager.getAdapter() != null);
		assertFalse(ShadowLog.getLogsForTag("AdView").isEmpty());

		// the match the server gives first, as the screen asks for it
		ParseObject match = ParseQuery.getQuery("Match").getFirst();
		assertEquals("" + match.getInt("homeScore"), text(main, R.id.textViewMarLoc));
		assertEquals("" + match.getInt("visitorScore"), text(main, R.id.textViewMarVis));
		assertEquals(match.getString("homeName").toUpperCase(), text(main, R.id.buttonLocEstatico));
		assertEquals(match.getString("visitorName").toUpperCase(), text(main, R.id.buttonVisEstatico));
		assertEquals(match.getString("period"), text(main, R.id.textViewTiempo));
		assertEquals("" + match.getInt("minute"), text(main, R.id.textViewMin));
		// The image view's drawable name plus ".png" must equal the file name stored on the match,
		// for example "puebla" + ".png" = "puebla.png".
		assertEquals(match.getString("homeStaticImage"), drawable(main.findViewById(R.id.imageViewEquLoc)) + ".png");
		assertEquals(match.getString("visitorStaticImage"), drawable(main.findViewById(R.id.imageViewEquVis)) + ".png");
		final ListView narration = (ListView) main.findViewById(R.id.listViewNarracion);
		waitUntil(() -> narration.getAdapter() != null);
		// The narration lists exactly as many rows as the match's Actions relation holds.
		assertEquals(match.getRelation("Actions").getQuery().count(), narration.getAdapter().getCount());

		main.findViewById(R.id.buttonAlineacion).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(main, pager, 1, R.id.buttonAlineacion);
		final ListView lineup = (ListView) main.findViewById(R.id.listViewAlineacion);
		waitUntil(() -> lineup.getAdapter() != null);
		// The lineup opens on the home side; tapping holderVisitor switches the same list to
		// visitor players.
		assertSide(lineup.getAdapter(), "local");
		main.findViewById(R.id.holderVisitor).performClick();
		assertSide(lineup.getAdapter(), "visitor");

		pager.setCurrentItem(2); // a swipe
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(main, pager, 2, R.id.buttonEstadisticas);

		main.findViewById(R.id.buttonGalerias).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertPage(main, pager, 3, R.id.buttonGalerias);
		final ListView gallery = (ListView) main.findViewById(R.id.listViewGalerias);
		waitUntil(() -> gallery.getAdapter() != null);
		int last = gallery.getAdapter().getCount() - 1;
		assertEquals(match.getRelation("Gallery").getQuery().count(), last + 1);
		// The last row is tapped so the test can show the gallery pager opens at the tapped index,
		// not at 0. For example, with 5 rows the pager must open at item 4.
		shadowOf(gallery).performItemClick(last);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.manager.findFragmentById(R.id.container) instanceof IcomGalleryViewPagerFragment);
		assertEquals(last, ((ViewPager) main.findViewById(R.id.vpGalleryPager)).getCurrentItem());
	}

	@Test
	public void theGalleryOfAnArrayKeepsItsPagesToItself() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bundle arguments = new Bundle();
		// A single address on port 1 of the loopback host, so the page's image never loads and
		// only the fragment structure is tested.
		arguments.putStringArray(IcomGalleryViewPagerFragment.ARRAY_TYPE_ARGUMENT, new String[] {"http://127.0.0.1:1/a.png"});
		IcomGalleryViewPagerFragment gallery = new IcomGalleryViewPagerFragment();
		gallery.setArguments(arguments);
		main.manager.beginTransaction().replace(R.id.container, gallery).addToBackStack(null).commit();
		waitUntil(() -> main.findViewById(R.id.ivGalleryCurrentImage) != null);
		// After the gallery is popped, no image page fragment may be left in the activity's own
		// fragment manager.
		main.manager.popBackStackImmediate();
		for (Fragment fragment : main.manager.getFragments()) {
			assertFalse(fragment instanceof IcomGalleryItemImagePageFragment);
		}
	}

	@Test
	public void noMatchOnTheServerShowsAToast() throws Exception {
		// The empty server makes the match query find nothing, and it is stopped in finally
		// whatever happens.
		HttpServer server = startEmptyParseServer();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.Option_MinaMin).performClick();
			waitUntil(() -> ShadowToast.showedToast("No se encontraron partidos"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aFailingQueryEndsTheWaitOfEachPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForParse();
		HttpServer server = startEmptyParseServer();
		// Every path now gets HTTP 400 with a JSON error body, so each query the pages run fails.
		server.removeContext("/");
		server.createContext("/", exchange -> {
			byte[] error = "{\"code\":100,\"error\":\"i/o failure\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(400, error.length);
			exchange.getResponseBody().write(error);
			exchange.close();
		});
		try {
			ParseObject match = ParseObject.createWithoutData("Match", "aFailingMatch");
			Fragment[] pages = {new FragmentNarracion(match), new FragmentAlineacion(match), new FragmentEstadisticasMinAMin(match)};
			int[] swipes = {R.id.swipe_container_narracion, R.id.swipe_container_alineacion, R.id.swipe_container_estadisticas};
			// mListener is a private field of SwipeRefreshLayout, so reflection is the only way to
			// start a refresh here the way a pull gesture would.
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
			listener.setAccessible(true);
			for (int i = 0; i < pages.length; i++) {
				main.manager.beginTransaction().replace(R.id.container, pages[i]).commitNow();
				// Only the narration page has the cargador_narracion loader; the test waits for it
				// to hide after the first failing load before starting a refresh.
				if (i == 0) {
					waitUntil(() -> main.findViewById(R.id.cargador_narracion).getVisibility() == View.INVISIBLE);
				}
				final SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(swipes[i]);
				// Refreshing is switched on by hand before onRefresh, so the wait below only ends
				// if the failed query switches it off again.
				refresh.setRefreshing(true);
				((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
				waitUntil(() -> !refresh.isRefreshing());
			}
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void narrationRowsShowTheIconOfTheirKindAndOpenTheirVideo() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] kinds = {"amarilla", "autogol", "cambio", "doble_amarilla", "falta", "fuera", "galeria", "gol",
				"microfono", "penal_fallado", "penal", "roja", "tiro_esquina", "video"};
		ArrayList<ParseObject> actions = new ArrayList<ParseObject>();
		for (String kind : kinds) {
			// The kind is stored in upper case, while the icon drawable is named in lower case,
			// for example "TIRO_ESQUINA" shows tiro_esquina.
			actions.add(row("Actions", "imageStatic", kind.toUpperCase()));
		}
		actions.get(kinds.length - 1).put("typeVideo", "youtube");
		actions.get(kinds.length - 1).put("videoYoutube", "abc123");
		ParseFile clip = new ParseFile("clip.mp4", new byte[] {0, 0, 0, 24});
		clip.save();
		// This extra row sits at index kinds.length (14), after the 14 kinds, and plays its video
		// from a saved ParseFile instead of from a YouTube id.
		ParseObject file = row("Actions", "imageStatic", "video");
		file.put("typeVideo", "file");
		file.put("video", clip);
		actions.add(file);
		AdapterNarracion adapter = new AdapterNarracion(activity, actions);
		for (int i = 0; i < kinds.length; i++) {
			View view = adapter.getView(i, null, null);
			assertEquals(kinds[i], drawable(view.findViewById(R.id.imageViewNarracion)));
			// Of the 14 kinds, only "video" shows the video holder.
			assertEquals(kinds[i].equals("video"), view.findViewById(R.id.videoHolder).getVisibility() == View.VISIBLE);
		}

		adapter.getView(kinds.length - 1, null, null).findViewById(R.id.videoHolder).performClick();
		Intent youtube = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, youtube.getAction());
		assertEquals("https://www.youtube.com/watch?v=abc123", youtube.getDataString());
		adapter.getView(kinds.length, null, null).findViewById(R.id.videoHolder).performClick();
		Intent video = shadowOf(activity).getNextStartedActivity();
		// A file video opens the ParseFile's URL with the type video/mp4.
		assertEquals(clip.getUrl(), video.getDataString());
		assertEquals("video/mp4", video.getType());
	}

	@Test
	public void aRecycledVideoRowShowsNoVideoForAnotherKind() {
		ArrayList<ParseObject> actions = new ArrayList<ParseObject>();
		actions.add(row("Actions", "imageStatic", "VIDEO"));
		actions.add(row("Actions", "imageStatic", "GOL"));
		AdapterNarracion adapter = new AdapterNarracion(Robolectric.buildActivity(Activity.class).setup().get(), actions);
		// The VIDEO row's view is passed back as convertView for the GOL row, so the holder that
		// VIDEO made visible must be hidden again.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.GONE, row.findViewById(R.id.videoHolder).getVisibility());
	}

	@Test
	public void galleryAndVideoRowsBearAnImageThatDoesNotLoad() throws Exception {
		// With invalid data refused, the three bytes saved below fail to decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ParseObject video = row("Actions", "imageStatic", "VIDEO");
		// Both keys get the broken file, so each adapter gets an image that cannot load, whichever
		// of the two keys it uses.
		for (String key : new String[] {"image", "imageFile"}) {
			ParseFile broken = new ParseFile("broken.png", new byte[] {1, 2, 3});
			broken.save();
			video.put(key, broken);
		}
		ArrayList<ParseObject> rows = new ArrayList<ParseObject>();
		rows.add(video);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new AdapterNarracion(activity, rows).getView(0, null, null);
		new AdapterGalerias(activity, rows).getView(0, null, null);
		// The test passes once every download has ended, so a failed image load has to end rather
		// than stay pending.
		waitUntil(() -> UrlImageViewHelper.getPendingDownloads() == 0);
	}

	@Test
	public void statsRowsFallUnderTheSectionOfTheirKindWithTheCardIcon() {
		// Each entry is the description stored on the row, the section header text, and the card
		// icon. For example, "goal" falls under "Goles" with the gol icon.
		String[][] kinds = {{"goal", "Goles", "gol"}, {"substitution", "Cambios", "cambio"},
				{"yellowCard", "Tarjetas Amarillas", "amarilla"}, {"redCard", "Tarjetas Rojas", "roja"}};
		ArrayList<ParseObject> stats = new ArrayList<ParseObject>();
		for (String[] kind : kinds) {
			ParseObject stat = row("Stats", "description", kind[0]);
			stat.put("card", kind[2]);
			stat.put("player", "Ramírez");
			stat.put("minute", 23);
			stats.add(stat);
		}
		AdapterEstadisticasMinAMin adapter = new AdapterEstadisticasMinAMin(
				Robolectric.buildActivity(Activity.class).setup().get(), stats);
		for (int i = 0; i < kinds.length; i++) {
			// Header ids follow the order of the kinds: goal 1, substitution 2, yellowCard 3,
			// redCard 4.
			assertEquals(i + 1, adapter.getHeaderId(i));
			assertEquals(kinds[i][1], ((TextView) adapter.getHeaderView(i, null, null)).getText().toString());
			View view = adapter.getView(i, null, null);
			assertEquals(kinds[i][2], drawable(view.findViewById(R.id.imageViewEstadisticas)));
			// Minute 23 is shown as "23'".
			assertEquals("23'", ((TextView) view.findViewById(R.id.textViewMinEstadistica)).getText().toString());
		}
	}

	@Test
	public void teamLogosMapEveryClubNameToItsDrawable() {
		String[] clubs = {"america", "atlante", "atlas", "chivas", "cruz_azul", "jaguares", "leon", "leones_negros",
				"monarcas", "merida", "monterrey", "pachuca", "puebla", "pumas", "queretaro", "santos", "tigres",
				"tijuana", "toluca", "veracruz"};
		for (String club : clubs) {
			assertEquals(club, name(FragmentMinAMin.putImage(club.toUpperCase())));
		}
		// A club name that is not mapped gets 0 instead of a drawable id.
		assertEquals(0, FragmentMinAMin.putImage("Barcelona"));
	}

	private static void assertPage(MainActivity main, ViewPager pager, int page, int button) {
		assertEquals(page, pager.getCurrentItem());
		int[] buttons = {R.id.buttonNarracion, R.id.buttonAlineacion, R.id.buttonEstadisticas, R.id.buttonGalerias};
		for (int id : buttons) {
			// Exactly one button, the current page's, may be selected.
			assertEquals(id == button, main.findViewById(id).isSelected());
		}
	}

	private static void assertSide(ListAdapter players, String type) {
		assertTrue(players.getCount() > 0);
		for (int i = 0; i < players.getCount(); i++) {
			// The type is compared ignoring case, so "LOCAL" and "local" both count as the home
			// side.
			assertTrue(type.equalsIgnoreCase(((ParseObject) players.getItem(i)).getString("type")));
		}
	}

	private static ParseObject row(String kind, String key, String value) {
		ParseObject row = new ParseObject(kind);
		row.put(key, value);
		// The value is put under both the given key and "action", and minute is fixed at 10, so
		// each adapter finds a value whichever key it reads.
		row.put("action", value);
		row.put("minute", 10);
		return row;
	}
}
