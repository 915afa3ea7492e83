/*
 * Tests the Estadisticas section. The first test saves rows tagged with a random mark to the Parse
 * server and finds them again through the calendar and table pages of the live screen. The other
 * tests build CalendarioAdapter and TablaAdapter on hand-made rows to check month headers, date
 * texts, recycled rows, tournament headers and logo lookup. match, table and date build these rows
 * and dates. find returns the index of the first row whose field equals the value, or -1.
 */
package com.brisarix.puebla.Estadisticas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.Estadisticas.childs.CalendarioAdapter;
import com.brisarix.puebla.Estadisticas.childs.TablaAdapter;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EstadisticasTest extends AppTest {

	private static final String[] MESES = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio",
			"Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};

	@Test
	public void theMenuShowsPueblasMatchesUnderTheirMonthAndTheTableUnderItsTournament() throws Exception {
		// The list is static and filled at start. Clearing it lets the wait below see it filled
		// again by this activity.
		MainActivity.tournamentsList.clear(); // as in a new process
		String mark = "t4-" + UUID.randomUUID();
		// a minute before the first match held, so that it is among the first 300 the screen asks for
		Calendar when = Calendar.getInstance();
		// getFirst queries the server synchronously, so the server must already hold at least one
		// match.
		when.setTime(new ParseQuery<ParseObject>("Calendar").orderByAscending("dateMatch").getFirst().getDate("dateMatch"));
		when.add(Calendar.MINUTE, -1);
		ParseObject ours = match(mark, "Puebla", "Tigres", when.getTime());
		ours.put("localLogo", "puebla.png");
		ours.put("visitLogo", "tigres.png");
		ours.save();
		// This second match is not a Puebla match, so the calendar must leave it out.
		match(mark + "-otro", "Atlas", "Santos", when.getTime()).save();

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> !MainActivity.tournamentsList.isEmpty());
		String tournament = MainActivity.tournamentsList.get(MainActivity.tournamentsList.size() - 1);
		// first in position order, whatever rows the server holds
		int position = -(int) (System.currentTimeMillis() / 1000);
		ParseObject ranked = table(tournament, position, mark);
		ranked.put("localLogo", "pachuca.png");
		ranked.save();
		// This row's tournament is not in tournamentsList, so the table must not list it.
		table("Liga " + mark, position, mark).save();

		main.findViewById(R.id.Option_Estadisticas).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final StickyListHeadersListView calendar = (StickyListHeadersListView) main.findViewById(R.id.ListaCalendario);
		// The adapter exists only after the server answers, and the marked row must be in it, so
		// the wait covers both.
		waitUntil(() -> calendar.getAdapter() != null && find(calendar.getAdapter(), "description", mark) >= 0);
		StickyListHeadersAdapter rows = calendar.getAdapter();
		assertEquals(-1, find(rows, "description", mark + "-otro"));
		int i = find(rows, "description", mark);
		String month = MESES[when.get(Calendar.MONTH)];
		// The header shows the upper-case month and year of the match, e.g. MARZO 2015 for a March
		// 2015 date.
		assertEquals(month.toUpperCase() + " " + when.get(Calendar.YEAR), text(rows.getHeaderView(i, null, null), R.id.TituloCalendario));
		View row = rows.getView(i, null, null);
		assertEquals("PUEBLA", text(row, R.id.TextoNombreLocal));
		// The round text joins the description, the day as two digits and the month name, e.g.
		// "mark - 07/Marzo" for 7 March.
		assertEquals(String.format("%s - %02d/%s", mark, when.get(Calendar.DAY_OF_MONTH), month), text(row, R.id.Jornada));
		// drawable gives the resource entry name, so the visitLogo tigres.png must end up as the
		// drawable named tigres.
		assertEquals("tigres", drawable(row.findViewById(R.id.Visitante)));

		main.findViewById(R.id.buttonTabla).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tap moves the pager, and only the selected page's button may stay selected.
		assertTrue(main.findViewById(R.id.buttonTabla).isSelected());
		assertFalse(main.findViewById(R.id.buttonCalendario).isSelected());
		final StickyListHeadersListView table = (StickyListHeadersListView) main.findViewById(R.id.ListTabla);
		waitUntil(() -> table.getAdapter() != null && find(table.getAdapter(), "points", mark) >= 0);
		rows = table.getAdapter();
		i = find(rows, "points", mark);
		assertEquals(tournament, text(rows.getHeaderView(i, null, null), R.id.TituloTabla));
		assertEquals(String.valueOf(position), text(rows.getView(i, null, null), R.id.posi));
		assertEquals("pachuca", drawable(rows.getView(i, null, null).findViewById(R.id.equipo)));
		// Every shown row must belong to a listed tournament.
		for (int j = 0; j < rows.getCount(); j++) {
			assertTrue(MainActivity.tournamentsList.contains(((ParseObject) rows.getItem(j)).getString("tournament")));
		}
	}

	@Test
	public void calendarHeadersAndDatesNameTheMonthOfTheMatch() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<ParseObject> list = new ArrayList<ParseObject>();
		// Rows 0 to 11 fall on the 15th of each month of 2015, one header each. Rows 12 and 13
		// share December 2014, and row 14 is March 2016, so the year is part of the header id.
		for (int month = 0; month < 12; month++) {
			list.add(match("Jornada " + month, "Puebla", "Toluca", date(2015, month, 15)));
		}
		list.add(match("Jornada 17", "Puebla", "Toluca", date(2014, Calendar.DECEMBER, 3)));
		list.add(match("Jornada 18", "Puebla", "Toluca", date(2014, Calendar.DECEMBER, 20)));
		list.add(match("Jornada 5", "Puebla", "Toluca", date(2016, Calendar.MARCH, 5)));
		CalendarioAdapter adapter = new CalendarioAdapter(activity, list);
		for (int month = 0; month < 12; month++) {
			assertEquals(MESES[month].toUpperCase() + " 2015", text(adapter.getHeaderView(month, null, null), R.id.TituloCalendario));
			assertEquals("Jornada " + month + " - 15/" + MESES[month], text(adapter.getView(month, null, null), R.id.Jornada));
			// With no tournament set, this field shows the day and the month name separated by two
			// spaces. Once a tournament is put, it shows the tournament instead.
			assertEquals("15  " + MESES[month], text(adapter.getView(month, null, null), R.id.apertura));
			if (month > 0) {
				assertNotEquals(adapter.getHeaderId(month - 1), adapter.getHeaderId(month));
			}
		}
		assertEquals("DICIEMBRE 2014", text(adapter.getHeaderView(12, null, null), R.id.TituloCalendario));
		assertEquals(adapter.getHeaderId(12), adapter.getHeaderId(13));
		assertEquals("MARZO 2016", text(adapter.getHeaderView(14, null, null), R.id.TituloCalendario));
		assertNotEquals(adapter.getHeaderId(13), adapter.getHeaderId(14));

		list.get(0).put("tournament", "Clausura 2015");
		assertEquals("Clausura 2015", text(adapter.getView(0, null, null), R.id.apertura));
	}

	@Test
	public void aRecycledRowShowsNoScoreForAMatchNotYetPlayed() {
		ParseObject played = match("Jornada 1", "Puebla", "Toluca", date(2015, Calendar.MARCH, 7));
		played.put("localGoals", "2");
		played.put("visitorGoals", "1");
		CalendarioAdapter adapter = new CalendarioAdapter(Robolectric.buildActivity(Activity.class).setup().get(), new ArrayList<ParseObject>(
				Arrays.asList(played, match("Jornada 2", "Puebla", "Atlas", date(2015, Calendar.MARCH, 14)))));
		// Row 0, played 2-1, is passed as the recycled view for row 1, so its goals must be
		// blanked for the unplayed match.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("", text(row, R.id.GolesLocal) + text(row, R.id.GolesVisita));
	}

	@Test
	public void tableHeadersNameTheListedTournamentOfTheRow() {
		ArrayList<String> kept = new ArrayList<String>(MainActivity.tournamentsList);
		try {
			MainActivity.tournamentsList.clear();
			MainActivity.tournamentsList.addAll(Arrays.asList("Clausura 2015", "Copa MX"));
			ArrayList<ParseObject> list = new ArrayList<ParseObject>(Arrays.asList(
					table("Clausura 2015", 1, "20"), table("COPA MX", 1, "10")));
			TablaAdapter adapter = new TablaAdapter(Robolectric.buildActivity(Activity.class).setup().get(), list);
			// Header ids follow the index in tournamentsList. "COPA MX" still gets id 1 and the
			// listed spelling "Copa MX", so the lookup ignores case.
			assertEquals(0, adapter.getHeaderId(0));
			assertEquals(1, adapter.getHeaderId(1));
			assertEquals("Copa MX", text(adapter.getHeaderView(1, null, null), R.id.TituloTabla));
			assertEquals("10", text(adapter.getView(1, null, null), R.id.punt));
		} finally {
			MainActivity.tournamentsList.clear();
			MainActivity.tournamentsList.addAll(kept);
		}
	}

	@Test
	public void teamLogosMapEveryClubNameToItsDrawable() {
		String[] clubs = {"america", "atlante", "atlas", "chivas", "cruz_azul", "jaguares", "leon", "leones_negros",
				"monarcas", "monterrey", "pachuca", "puebla", "pumas", "queretaro", "santos", "tigres", "tijuana",
				"toluca", "veracruz"};
		for (String club : clubs) {
			// CalendarioAdapter takes the lower-case club name and TablaAdapter the upper-case
			// one. An unknown club gives 0.
			assertEquals(club, name(CalendarioAdapter.putImage(club)));
			assertEquals(club, name(TablaAdapter.putImage(club.toUpperCase())));
		}
		assertEquals(0, CalendarioAdapter.putImage("Barcelona"));
		assertEquals(0, TablaAdapter.putImage("Barcelona"));
	}

	private static ParseObject match(String description, String local, String visitor, Date when) {
		ParseObject match = new ParseObject("Calendar");
		match.put("description", description);
		match.put("local", local);
		match.put("visitor", visitor);
		match.put("dateMatch", when);
		return match;
	}

	private static ParseObject table(String tournament, int position, String points) {
		ParseObject row = new ParseObject("GeneralTable");
		row.put("tournament", tournament);
		row.put("position", position);
		row.put("points", points);
		return row;
	}

	private static Date date(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// clear zeroes the seconds and milliseconds, so each date is exactly noon local time. The
		// month is zero-based, as in Calendar.
		calendar.set(year, month, day, 12, 0);
		return calendar.getTime();
	}

	private static int find(StickyListHeadersAdapter rows, String key, String value) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (value.equals(((ParseObject) rows.getItem(i)).getString(key))) {
				return i;
			}
		}
		return -1;
	}
}
