package com.brisarix.puebla.Badges;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.R;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.Robolectric;

/** BadgeInfo: a badge's texts from the Badges class. */
public class BadgeInfoTest extends AppTest {

	@Test
	public void showsTheColumnsOfTheFirstRowOfItsRankByOrder() throws Exception {
		String rank = "RankT2" + System.nanoTime();
		ParseObject second = new ParseObject("Badges");
		second.put("idRank", rank);
		second.put("orderRank", 2);
		second.put("rank", "Segunda");
		second.put("description", "Segunda descripcion");
		ParseObject first = new ParseObject("Badges");
		first.put("idRank", rank);
		first.put("orderRank", 1);
		first.put("rank", "Primera");
		first.put("congratulations", "Bravo");
		second.save();
		first.save();

		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BadgeInfo.NewInstance(rank))
				.commitNow();
		final View info = host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		waitUntil(() -> text(info, R.id.badgeLegend).equals("Primera"));
		assertEquals("Bravo", text(info, R.id.badgeCongratulation));
		assertEquals("", text(info, R.id.badgedescription));
	}
}
