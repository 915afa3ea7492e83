/*
 * Checks the news detail screen and the buttons on feed rows: what they show, sharing through a
 * Facebook web dialog or WhatsApp and Twitter intents, likes and votes in an MVP poll. The score
 * is checked after each action. Feed rows are created and opened with helpers from NoticiasTest,
 * and users are signed in with helpers from GamificationFunctionsTest. The local score is asserted
 * straight after each action, and waitForServer confirms the final total on the server. install
 * and press let a test choose which share apps are present and how a dialog is answered.
 */
package com.brisarix.puebla.Noticias;

import static com.brisarix.puebla.Gamification.GamificationFunctionsTest.signIn;
import static com.brisarix.puebla.Gamification.GamificationFunctionsTest.waitForServer;
import static com.brisarix.puebla.Noticias.NoticiasTest.feed;
import static com.brisarix.puebla.Noticias.NoticiasTest.feedRow;
import static com.brisarix.puebla.Noticias.NoticiasTest.position;
import static com.brisarix.puebla.Noticias.NoticiasTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brisarix.puebla.AppTest;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.facebook.widget.WebDialog;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** News detail, sharing and likes (job 5). */
public class DetalleNoticiaTest extends AppTest {

	/** The shared intent behind the chooser the tap opened. */
	static Intent shared(MainActivity main) {
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Each share is wrapped in a chooser, and the real ACTION_SEND intent is carried in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Puts on the device an app of that package that takes shared text. */
	static void install(MainActivity main, String pkg) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = pkg;
		app.activityInfo.name = pkg + ".Share";
		// The app is registered for a text/plain ACTION_SEND aimed at that package, so a
		// package-manager lookup for it finds an app. Without this, a share to that network only
		// shows a toast, as the Twitter case in rowButtonsLikeOnceAndShare shows.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg), app);
	}

	/** Presses the latest dialog's button (its click arrives through the main looper). */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the looper delivers the click and anything the dialog posts before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitForToast(String text) throws Exception {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	@Test
	public void theDetailShowsTheNewsAndEachShareEarnsTenPoints() throws Exception {
		ParseFile image = NoticiasTest.file("t3.png");
		ParseObject news = feedRow("news", 180, "description", "Texto de la noticia", "image", image);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ParseUser user = signIn(main, 10);
		View detail = tap(main, feed(main, news), news).getView();
		assertEquals(news.getString("title"), text(detail, R.id.titleNew));
		assertEquals("Texto de la noticia", text(detail, R.id.descriptionNew));
		assertEquals("Hace 3 hora(s)", text(detail, R.id.tvTimeAgoNoticeDetail));
		waitUntil(() -> ((ImageView) detail.findViewById(R.id.imageNew)).getDrawable() != null);
		assertEquals(2, ShadowLog.getLogsForTag("AdView").size());

		detail.findViewById(R.id.ivFacebookNoticeDetail).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof WebDialog);
		// Confirming the web dialog counts as a Facebook post: the tenPoints toast appears and the
		// score goes from 10 to 20.
		press(DialogInterface.BUTTON_POSITIVE);
		waitForToast(main.getString(R.string.tenPoints));
		assertEquals(20, user.getInt("score"));

		install(main, "com.whatsapp");
		install(main, "com.twitter.android");
		detail.findViewById(R.id.ivWhatsappNoticeDetail).performClick();
		Intent whatsapp = shared(main);
		assertEquals("com.whatsapp", whatsapp.getPackage());
		// What is shared to WhatsApp is the news image's URL, not the title.
		assertEquals(image.getUrl(), whatsapp.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(30, user.getInt("score"));
		detail.findViewById(R.id.ivTwitterNoticeDetail).performClick();
		assertEquals("com.twitter.android", shared(main).getPackage());
		// Each network adds ten points: 20, then 30 after WhatsApp, then 40 after Twitter.
		assertEquals(40, user.getInt("score"));
		waitForServer(user, 40, null);
	}

	@Test
	public void aDetailRecreatedByTheSystemGoesBackToTheFeed() throws Exception {
		ParseObject news = feedRow("news", 1);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		tap(controller.get(), feed(controller.get(), news), news);
		// After the system recreates the activity, the container shows the feed again, not the
		// detail.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentNoticias);
		news.delete();
	}

	@Test
	public void sharingWithoutSigningInOffersTheMenu() throws Exception {
		ParseObject news = feedRow("news", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View detail = tap(main, feed(main, news), news).getView();
		detail.findViewById(R.id.ivFacebookNoticeDetail).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With no user signed in, tapping the Facebook share shows a sign-in prompt and nothing is
		// shared.
		assertEquals("No has iniciado sesión", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(main.getString(R.string.logFace)));
		press(DialogInterface.BUTTON_NEGATIVE);
		detail.findViewById(R.id.ivWhatsappNoticeDetail).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(main.getString(R.string.logIn)));
		// Confirming the prompt opens the side menu, and no activity is started.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(MainActivity.menu.isMenuShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aCancelledFacebookPostOfARowWithoutImageCountsNothing() throws Exception {
		ParseObject news = feedRow("news", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ParseUser user = signIn(main, 10);
		View detail = tap(main, feed(main, news), news).getView();
		detail.findViewById(R.id.ivFacebookNoticeDetail).performClick();
		// Cancelling the dialog shows "Publish cancelled" and leaves the score at 10.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(10, user.getInt("score"));
	}

	@Test
	public void rowButtonsLikeOnceAndShare() throws Exception {
		ParseObject news = feedRow("news", 1, "like", 3);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ParseUser user = signIn(main, 10);
		ListView list = feed(main, news);
		final View row = list.getAdapter().getView(position(list, news), null, list);
		row.findViewById(R.id.holderLike).performClick();
		// The row's like count goes from 3 to 4 and the user earns five points.
		waitUntil(() -> text(row, R.id.textViewLikeFeed).equals("4"));
		waitForToast(main.getString(R.string.fivePoints));
		assertEquals(4, ParseQuery.getQuery("Feed").get(news.getObjectId()).getInt("like"));
		row.findViewById(R.id.holderLike).performClick();
		// A second like on the same row is refused with the iLike toast and adds nothing: the
		// score stays at 15.
		assertEquals(main.getString(R.string.iLike), ShadowToast.getTextOfLatestToast());
		assertEquals(15, user.getInt("score"));

		row.findViewById(R.id.imageViewImageFace).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The row's own share buttons add ten points each: 15 to 25 for Facebook, then 35 for
		// WhatsApp.
		assertEquals(25, user.getInt("score"));
		install(main, "com.whatsapp");
		row.findViewById(R.id.imageViewImageWhats).performClick();
		assertEquals("com.whatsapp", shared(main).getPackage());
		assertEquals(35, user.getInt("score"));
		// No Twitter app on the device: only a toast, nothing counted.
		row.findViewById(R.id.imageViewImageTwitt).performClick();
		assertEquals("Necesitas instalar twitter para poder compartir", ShadowToast.getTextOfLatestToast());
		assertEquals(35, user.getInt("score"));
		waitForServer(user, 35, null);
	}

	@Test
	public void aPollTakesOneVotePerDevice() throws Exception {
		// The first player's image is no picture: it doesn't load.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ParseFile broken = new ParseFile("broken.png", new byte[] {1, 2, 3});
		broken.save();
		ParseObject poll = feedRow("mvp", 1, "likesPlayer1", 0, "likesPlayer2", 0, "likesPlayer3", 0, "imagePlayer1", broken);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = feed(main, poll);
		final View row = list.getAdapter().getView(position(list, poll), null, list);
		// Waiting for downloads to end lets the failed image load finish before the vote taps.
		waitUntil(() -> UrlImageViewHelper.getPendingDownloads() == 0);
		row.findViewById(R.id.holderPlayer2).performClick();
		waitForToast(main.getString(R.string.voto));
		assertEquals("1", text(row, R.id.textViewScorePlayer2));
		// A second vote from the same device, even for another player, is refused with the
		// playerLike toast.
		row.findViewById(R.id.holderPlayer1).performClick();
		assertEquals(main.getString(R.string.playerLike), ShadowToast.getTextOfLatestToast());
		ParseObject saved = ParseQuery.getQuery("Feed").get(poll.getObjectId());
		// The server keeps only the first vote: player 1 at 0 and player 2 at 1.
		assertEquals(0, saved.getInt("likesPlayer1"));
		assertEquals(1, saved.getInt("likesPlayer2"));
	}
}
