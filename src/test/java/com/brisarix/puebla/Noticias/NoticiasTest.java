/*
 * Runs the news feed against the Parse backend under Robolectric. The helpers save Feed rows and
 * files, open MainActivity, wait until those rows are listed after the header, and tap them by
 * position. Each test then checks the fragment placed in R.id.container or the next started
 * Intent. Static state such as AdapterNoticias.itemClicked and the default time zone outlives a
 * single test, so it is reset before each test or restored in finally. The feed is shared and can
 * hold rows from other tests, so assertions check positions, order, counts and distinct ids rather
 * than a fixed set of rows.
 */
package com.brisarix.puebla.Noticias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.Gamification.GamificationFunctionsTest;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.MinAMin.Galerias.Gallery.IcomGalleryViewPagerFragment;
import com.brisarix.puebla.Noticias.Partido.childs.FragmentItemMatch;
import com.brisarix.puebla.Noticias.Partido.childs.FragmentNextMatch;
import com.brisarix.puebla.R;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** News feed, its header of matches and the booking of the next match (job 4). */
public class NoticiasTest extends AppTest {

	/**
	 * The counts of 11 and 21 asserted below assume a first page of exactly ten rows plus the
	 * header entry.
	 */
	@Before
	public void firstPageOfTen() {
		// Kept from taps of earlier tests, it would widen the first page.
		AdapterNoticias.itemClicked = 0;
	}

	/** A new Feed row of this type, dated minutesAgo before now, with a title of its own; saved. */
	static ParseObject feedRow(String type, int minutesAgo, Object... keysAndValues) throws Exception {
		// Rows go to the Feed class. The fixed section and type make them look like any other
		// listed row.
		ParseObject row = new ParseObject("Feed");
		row.put("type", type);
		row.put("section", "Pruebas");
		// A random UUID makes each title unique, so a title assertion cannot match a row left by
		// another test or run.
		row.put("title", "t3 " + type + " " + UUID.randomUUID());
		// The row is aged by minutesAgo plus five seconds. With 180 the age is 3h 0m 5s, so it is
		// already past three whole hours when labelled.
		row.put("date", new Date(System.currentTimeMillis() - minutesAgo * 60000L - 5000));
		// Extra arguments are read as key, value pairs. An odd count throws
		// ArrayIndexOutOfBoundsException at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		// The row is saved synchronously, so it has the objectId that position compares by.
		row.save();
		return row;
	}

	/** A new file on the server holding a 1x1 PNG. */
	static ParseFile file(String name) throws Exception {
		ParseFile file = new ParseFile(name, Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		// The file is uploaded first so that getUrl holds the server URL the media intents are
		// compared with.
		file.save();
		return file;
	}

	/** The list position (the header is 0) of the row, -1 when not listed. */
	static int position(ListView list, ParseObject row) {
		// The loop starts at 1 to skip the header. The null check covers polls made before the
		// adapter is set, and the cast assumes every later entry is a ParseObject.
		for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// The ids are compared, not the objects, because the list holds its own fetched
			// instances.
			if (((ParseObject) list.getAdapter().getItem(i)).getObjectId().equals(row.getObjectId())) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the app on the news feed and waits for the rows to be listed. */
	static ListView feed(MainActivity main, ParseObject... rows) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.listView_noticias);
		// With no rows passed, allMatch is true, so the wait only needs the list to hold at least
		// one row after the header.
		waitUntil(() -> Arrays.stream(rows).allMatch(row -> position(list, row) > 0)
				&& list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// A cached answer is followed by the network's, which builds the list again.
		waitForParse();
		return list;
	}

	static Fragment tap(MainActivity main, ListView list, ParseObject row) {
		int i = position(list, row);
		// performItemClick needs a row view, so one is built from the adapter. The position also
		// serves as the item id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// Idling the main looper lets the click's fragment transaction commit before the container
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void theFeedListsTheNewestRowsAndOpensNewsAndWebPages() throws Exception {
		ParseObject web = feedRow("web", 90, "urlWeb", "http://www.clubpuebla.com/" + UUID.randomUUID());
		ParseObject news = feedRow("news", 180, "description", "Texto de la noticia");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = feed(main, news, web);

		// The header plus one page of ten rows. This holds only because itemClicked was reset to
		// 0.
		assertEquals(11, list.getAdapter().getCount());
		List<String> types = Arrays.asList(FragmentNoticias.names);
		for (int i = 1; i < 11; i++) {
			ParseObject row = (ParseObject) list.getAdapter().getItem(i);
			// Only types named in FragmentNoticias.names may be listed.
			assertTrue(types.contains(row.getString("type")));
			// createdAt never rises down the list, so the newest rows come first.
			assertFalse(i > 1 && row.getCreatedAt().after(((ParseObject) list.getAdapter().getItem(i - 1)).getCreatedAt()));
		}
		View row = list.getAdapter().getView(position(list, news), null, list);
		assertEquals(news.getString("title"), ((TextView) row.findViewById(R.id.textViewTitleFeed)).getText().toString());
		// Three hours and five seconds old, so hours are the largest whole unit shown.
		assertEquals("Hace 3 hora(s)", ((TextView) row.findViewById(R.id.textViewTimeAgoFeed)).getText().toString());
		assertEquals("ad requested, none served", ShadowLog.getLogsForTag("AdView").get(0).msg);

		// A news row opens its detail fragment, and a web row opens a page whose WebView loads
		// urlWeb.
		assertTrue(tap(main, list, news) instanceof FragmentDetalleNoticia);
		Fragment page = tap(main, list, web);
		WebView webView = (WebView) page.getView().findViewById(R.id.webViewWeb);
		assertEquals(web.getString("urlWeb"), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void mediaRowsOpenTheirPlayersAndGalleriesTheirImages() throws Exception {
		ParseFile file = file("t3.png");
		// The gallery and media rows are one to four minutes old, so they are among the newest and
		// fall in the first page that is tapped.
		ParseObject gallery = feedRow("galleries", 1);
		for (int i = 0; i < 3; i++) {
			// The third image has no file, and the gallery leaves it out.
			ParseObject image = new ParseObject("ImagesGallery");
			if (i < 2) {
				image.put("image", file);
			}
			image.save();
			// The relation is filled before gallery.save, so the links reach the server with the
			// row.
			gallery.getRelation("imagesGallery").add(image);
		}
		gallery.save();
		ParseObject youtube = feedRow("videos", 2, "typeVideo", "youtube", "videoYoutube", "abc123");
		ParseObject video = feedRow("videos", 3, "typeVideo", "file", "video", file);
		ParseObject audio = feedRow("audios", 4, "typeAudio", "file", "audio", file);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = feed(main, gallery, youtube, video, audio);

		tap(main, list, youtube);
		// getNextStartedActivity takes the intent off the shadow's queue, so each tap's intent is
		// read before the next tap.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.youtube.com/watch?v=abc123", intent.getDataString());
		tap(main, list, video);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(file.getUrl(), intent.getDataString());
		assertEquals("video/*", intent.getType());
		tap(main, list, audio);
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(file.getUrl(), intent.getDataString());
		assertEquals("audio/*", intent.getType());

		tap(main, list, gallery);
		// The gallery fragment is not in place right after the tap, so the test polls until it is.
		waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof IcomGalleryViewPagerFragment);
		Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.container);
		// The order and count follow the two images that hold the file.
		assertEquals(Arrays.asList(file.getUrl(), file.getUrl()),
				pager.getArguments().getStringArrayList(IcomGalleryViewPagerFragment.ARRAY_LIST_TYPE_ARGUMENT));
	}

	/** The objectIds listed from position from on. */
	static List<String> ids(ListView list, int from) {
		List<String> ids = new ArrayList<String>();
		for (int i = from; i < list.getAdapter().getCount(); i++) {
			ids.add(((ParseObject) list.getAdapter().getItem(i)).getObjectId());
		}
		return ids;
	}

	@Test
	public void scrollingLoadsTheNextTenAndRefreshStartsAgainFromTheNewest() throws Exception {
		// At least 21 rows, so that the second page is full and a third one is not asked.
		for (int i = 0; i < 9; i++) {
			feedRow("note", 1);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = feed(main);
		// This is the ids at positions 1 to 10, the first page.
		List<String> firstPage = ids(list, 1);
		// Selecting the last row of the first page scrolls the list to its end, which asks for the
		// next ten: 11 entries become 21.
		list.setSelection(10);
		waitUntil(() -> list.getAdapter().getCount() == 21);
		List<String> secondPage = ids(list, 11);
		Set<String> all = new HashSet<String>(firstPage);
		all.addAll(secondPage);
		// 20 distinct ids mean the second page repeats no row of the first.
		assertEquals(20, all.size());
		// to the end of the feed, where paging stops until a refresh
		for (int n = 0; n < list.getAdapter().getCount(); ) {
			n = list.getAdapter().getCount();
			list.setSelection(n - 1);
			shadowOf(Looper.getMainLooper()).idle();
			waitUntil(() -> main.findViewById(R.id.progressBar_noticias).getVisibility() != View.VISIBLE);
		}

		SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container_noticias);
		// The refresh listener sits in SwipeRefreshLayout's private mListener field, which is read
		// by reflection. If the field is renamed, this throws NoSuchFieldException.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// The refresh drops the loaded pages back to the header plus ten rows.
		waitUntil(() -> list.getAdapter().getCount() == 11);
		waitForParse();
		// The same two pages come back in the same order, so paging restarted from the newest row.
		assertEquals(firstPage, ids(list, 1));
		list.setSelection(10);
		waitUntil(() -> list.getAdapter().getCount() == 21);
		assertEquals(secondPage, ids(list, 11));
	}

	@Test
	public void pagingAfterAFirstPageWidenedToTheLastTappedRowListsNoRowTwice() throws Exception {
		List<ParseObject> rows = new ArrayList<ParseObject>();
		for (int i = 0; i < 25; i++) {
			rows.add(feedRow("note", 1));
		}
		// This marks row 14 as tapped before the feed opens, so the first page is widened to reach
		// it.
		AdapterNoticias.itemClicked = 14;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = feed(main);
		// Position 15 lies past the widened first page, so selecting it asks for the next page.
		list.setSelection(15);
		waitUntil(() -> list.getAdapter().getCount() > 16);
		waitForParse();
		// A set as large as the list shows that no objectId is listed twice.
		assertEquals(ids(list, 1).size(), new HashSet<String>(ids(list, 1)).size());
		// The 25 rows are deleted so that they do not shift the pages other tests read. This only
		// runs when the assertion passes.
		for (ParseObject row : rows) {
			row.delete();
		}
	}

	@Test
	public void theHeaderShowsTheMatchesAndBookingTheNextOneOpensTheCalendarWithPoints() throws Exception {
		// The header is compared with the newest Feed row of each match type.
		ParseObject last = ParseQuery.getQuery("Feed").whereEqualTo("type", "lastMatch").orderByDescending("createdAt").getFirst();
		ParseObject next = ParseQuery.getQuery("Feed").whereEqualTo("type", "nextMatch").orderByDescending("createdAt").getFirst();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The score of 20 asserted at the end is read from this signed-in user.
		ParseUser user = GamificationFunctionsTest.signIn(main, 10);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerPartido);
		// The header is laid out once the list has its rows.
		waitUntil(() -> pager.getChildCount() > 0);
		// The first page of the header pager shows the last match as title, " - ", description.
		final TextView lastTitle = (TextView) pager.getChildAt(0).findViewById(R.id.textViewMatch);
		waitUntil(() -> lastTitle.getText().toString().equals(last.getString("title") + " - " + last.getString("description")));

		// Item 2 is the next match. After idling, it is taken as the pager's last child view.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		final View page = pager.getChildAt(pager.getChildCount() - 1);
		// holderBooked shows once the card has its data, and only then is bookedMatch clicked.
		waitUntil(() -> page.findViewById(R.id.holderBooked).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.bookedMatch).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals(next.getString("title") + " - " + next.getString("description"), intent.getStringExtra("title"));
		// The calendar's beginTime is the match date in milliseconds.
		assertEquals(next.getDate("dateMatch").getTime(), intent.getLongExtra("beginTime", 0));
		assertEquals(next.getString("placeMatch"), intent.getStringExtra("eventLocation"));
		assertEquals(20, user.getInt("score"));
	}

	@Test
	public void theNextMatchCardBooksTheMatchItShows() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The card is added on its own. commitNow makes its view available at once.
		main.getSupportFragmentManager().beginTransaction().add(R.id.container, new FragmentNextMatch()).commitNow();
		final View card = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		final TextView title = (TextView) card.findViewById(R.id.textViewTitleNextMatch);
		// A non-empty title means the card has loaded its match.
		waitUntil(() -> title.getText().length() > 0);
		// This time the holder itself is clicked, and the calendar title must equal what the card
		// shows.
		card.findViewById(R.id.holderBooked).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals(title.getText().toString(), intent.getStringExtra("title"));
	}

	@Test
	public void theNextMatchCardShowsItsTimeInAZoneNamedByItsOffsetAndNoneWithoutDate() throws Exception {
		// The JVM default zone is shared by all tests, so it is saved here and restored in
		// finally.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		// A new nextMatch row with no age is the newest one, so the card shows it.
		ParseObject next = feedRow("nextMatch", 0, "localLogo", "puebla.png", "visitLogo", "tigres.png", "dateMatch", new Date(1426381200000L));
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The expected hour is the instant shown in the +05:30 default zone.
			assertEquals("06:30 hrs - 15/Mar/2015", text(nextMatchCard(main), R.id.textViewHorario));
			// With dateMatch removed and saved, the reloaded card shows an empty time label.
			next.remove("dateMatch");
			next.save();
			assertEquals("", text(nextMatchCard(main), R.id.textViewHorario));
		} finally {
			TimeZone.setDefault(zone);
			// The row is deleted so that other tests again read their own newest nextMatch row.
			next.delete();
		}
	}

	static View nextMatchCard(MainActivity main) throws Exception {
		// replace swaps out any earlier card, so a second call builds a fresh one that reloads the
		// edited row.
		main.getSupportFragmentManager().beginTransaction().replace(R.id.container, FragmentItemMatch.newInstanse(3)).commitNow();
		final View card = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		// The progress bar being GONE marks the end of the card's load.
		waitUntil(() -> card.findViewById(R.id.progressBar_partido).getVisibility() == View.GONE);
		return card;
	}

	@Test
	public void timeLabelsCountTheLargestWholeUnit() {
		long minute = 60000, day = 24 * 60 * minute;
		// Both getHace methods must give the same labels, so every case runs for each.
		for (Function<Date, String> hace : Arrays.<Function<Date, String>>asList(AdapterNoticias::getHace, FragmentDetalleNoticia::getHace)) {
			Function<Long, String> ago = millis -> hace.apply(new Date(System.currentTimeMillis() - millis));
			assertEquals("Hace un momento", ago.apply(30000L));
			// A date a day in the future also reads as a moment.
			assertEquals("Hace un momento", ago.apply(-day));
			assertEquals("Hace 5 minuto(s)", ago.apply(5 * minute + 1000));
			// Ninety minutes gives 1 hour, because partial units are dropped.
			assertEquals("Hace 1 hora(s)", ago.apply(90 * minute));
			// 23h 59m is still counted in hours, not as a day.
			assertEquals("Hace 23 hora(s)", ago.apply(day - minute));
			assertEquals("Hace 3 día(s)", ago.apply(3 * day + minute));
			// Fifteen days reads as 2 weeks.
			assertEquals("Hace 2 semana(s)", ago.apply(15 * day));
			// Forty-five days uses the singular "mes"; seventy days gives the plural form below.
			assertEquals("Hace 1 mes", ago.apply(45 * day));
			assertEquals("Hace 2 mese(s)", ago.apply(70 * day));
			// Four hundred days only has to end in " mucho".
			assertTrue(ago.apply(400 * day).endsWith(" mucho"));
			// A null date reads as long ago rather than failing.
			assertEquals("Hace mucho", hace.apply(null));
		}
	}
}
