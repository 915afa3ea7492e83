package com.brisarix.puebla.Gamification;

import android.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.brisarix.puebla.Badges.BadgeInfo;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.CManager;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public class GamificationFunctions {
	/**
	 * The current user, read again at the start of each action so a login or logout is seen.
	 */
	private static ParseUser user = ParseUser.getCurrentUser();
	private static FragmentTransaction fragmentTransaction;

	/** Query to execute calls LIKE */
	public static void like(final FragmentActivity activity) {
		user = ParseUser.getCurrentUser();
		// Points are only granted to a user linked to Facebook; anyone else only sees the login
		// prompt.
		if (user != null && ParseFacebookUtils.isLinked(user)) {
			// Si es un LIKE SUMAMOS 5 PUNTOS
			int points = user.getInt("score");
			// A user without a score field counts from 0. The new total is put locally
			// before the save, so the callback reads it back. Example: 195 becomes 200, which
			// reaches the first rank.
			user.put("score", points + 5);
			// If the save fails, the toast reports it, but the local score keeps the added points.
			user.saveInBackground(new SaveCallback() {
				@Override
				public void done(ParseException e) {
					if (e == null) {
						// Called only after a successful save, with the updated score. The venue
						// argument is always 1.
						checkRank(activity, user.getNumber("score").intValue(),
								1);
						Toast.makeText(activity, R.string.fivePoints,
								Toast.LENGTH_LONG).show();
						// Refreshes the score label on the main screen with the saved total.
						MainActivity.userScore.setText(user.getNumber("score")
								+ " puntos");
					} else {
						Toast.makeText(activity, R.string.cantSavePonits,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Toast.makeText(activity, R.string.mustLogIn, Toast.LENGTH_LONG)
					.show();
		}
	}

	/** Query to execute calls shareFacebook */
	public static void shareFacebook(final FragmentActivity activity,
			String idShare) {
		user = ParseUser.getCurrentUser();
		if (user != null && ParseFacebookUtils.isLinked(user)) {
			Log.i("facebook", "at GamificationFunctions.shareFacebook: "
					+ "SESSION OPENED");
			// Checamos en el caché antes, para ver si la noticia ya ha sido
			// compartida o no
			if (CManager.getCache("facebook_" + idShare) == null) {
				// Si no ha sido compartida antes la guardamos en el caché
				CManager.setCache("facebook_" + idShare, "shared");
				// The share key is written to the cache before the save, so each idShare earns
				// points at most once per network. This holds even when the save fails.
				Log.i("facebook",
						"at GamificationFunctions.shareFacebook: "
								+ "shareFacebook[" + idShare + "]");
				// Obtenemos sus puntos para sumarle 10
				int points = user.getInt("score");
				// Ten points for a share, against five for a like.
				user.put("score", points + 10);
				user.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							// The rank check sees the score including these ten points.
							checkRank(activity, user.getNumber("score")
									.intValue(), 1);
							Toast.makeText(activity, R.string.tenPoints,
									Toast.LENGTH_LONG).show();
							MainActivity.userScore.setText(user
									.getNumber("score") + " puntos");

						} else {
							Toast.makeText(activity, R.string.cantSavePonits,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {
				Log.i("facebook",
						"at GamificationFunctions.shareFacebook: "
								+ "the notice has already been shared["
								+ idShare + "]");
			}
		} else {
			Log.i("facebook", "at GamificationFunctions.shareFacebook: "
					+ "SESSION CLOSED");
			Toast.makeText(activity, R.string.mustLogIn, Toast.LENGTH_LONG)
					.show();
		}
	}

	/** Query to execute calls shareTwitter */
	public static void shareTwitter(final FragmentActivity activity,
			String idShare) {
		user = ParseUser.getCurrentUser();
		if (user != null && ParseFacebookUtils.isLinked(user)) {
			Log.i("twitter", "at GamificationFunctions.shareTwitter: "
					+ "SESSION OPENED");
			// Checamos en el caché antes, para ver si la noticia ya ha sido
			// compartida o no
			if (CManager.getCache("twitter_" + idShare) == null) {
				// Si no ha sido compartida antes la guardamos en el caché
				CManager.setCache("twitter_" + idShare, "shared");
				// Same flow as shareFacebook, keyed by "twitter_" plus the share id so each
				// network counts separately.
				Log.i("twitter",
						"at GamificationFunctions.shareTwitter: "
								+ "shareTwitter[" + idShare + "]");
				// Obtenemos sus puntos para sumarle 10
				int points = user.getInt("score");
				user.put("score", points + 10);
				user.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							checkRank(activity, user.getNumber("score")
									.intValue(), 1);
							Toast.makeText(activity, R.string.tenPoints,
									Toast.LENGTH_LONG).show();
							MainActivity.userScore.setText(user
									.getNumber("score") + " puntos");

						} else {
							Toast.makeText(activity, R.string.cantSavePonits,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {
				Log.i("twitter",
						"at GamificationFunctions.shareTwitter: "
								+ "the notice has already been shared["
								+ idShare + "]");
			}
		} else {
			Log.i("twitter", "at GamificationFunctions.shareTwitter: "
					+ "SESSION CLOSED");
			Toast.makeText(activity, R.string.mustLogIn, Toast.LENGTH_LONG)
					.show();
		}
	}

	/** Query to execute calls shareWhats */
	public static void shareWhats(final FragmentActivity activity, String idShare) {
		user = ParseUser.getCurrentUser();
		if (user != null && ParseFacebookUtils.isLinked(user)) {
			Log.i("whatsapp", "at GamificationFunctions.shareWhats: "
					+ "SESSION OPENED");
			// Checamos en el caché antes, para ver si la noticia ya ha sido
			// compartida o no
			if (CManager.getCache("whatsapp_" + idShare) == null) {
				// Si no ha sido compartida antes la guardamos en el caché
				CManager.setCache("whatsapp_" + idShare, "shared");
				// Same flow as shareFacebook, keyed by "whatsapp_" plus the share id.
				Log.i("whatsapp",
						"at GamificationFunctions.shareWhats: " + "shareWhats["
								+ idShare + "]");
				// Obtenemos sus puntos para sumarle 10
				int points = user.getInt("score");
				user.put("score", points + 10);
				user.saveInBackground(new SaveCallback() {

					@Override
					public void done(ParseException e) {
						if (e == null) {
							checkRank(activity, user.getNumber("score")
									.intValue(), 1);
							Toast.makeText(activity, R.string.tenPoints,
									Toast.LENGTH_LONG).show();
							MainActivity.userScore.setText(user
									.getNumber("score") + " puntos");

						} else {
							Toast.makeText(activity, R.string.cantSavePonits,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			} else {
				Log.i("whatsapp",
						"at GamificationFunctions.shareWhats: "
								+ "the notice has already been shared["
								+ idShare + "]");
			}
		} else {
			Log.i("whatsapp", "at GamificationFunctions.shareWhats: "
					+ "SESSION CLOSED");
			Toast.makeText(activity, R.string.mustLogIn, Toast.LENGTH_LONG)
					.show();
		}
	}

	/** Query to execute calls book */
	public static void booked(final FragmentActivity activity) {
		user = ParseUser.getCurrentUser();
		// Si la sesión está iniciada y el usuario está vinculado a Facebook
		if (user != null && ParseFacebookUtils.isLinked(user)) {
			// Obtenemos sus puntos para sumarle 10
			int points = user.getInt("score");
			// This overload has no duplicate check; every call adds ten points. Use the overload
			// with idBook to count a match only once.
			user.put("score", points + 10);
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						checkRank(activity, user.getNumber("score").intValue(),
								1);
						Toast.makeText(activity, R.string.tenPoints,
								Toast.LENGTH_LONG).show();
						MainActivity.userScore.setText(user
								.getNumber("score") + " puntos");

					} else {
						Toast.makeText(activity, R.string.cantSavePonits,
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else {
			Toast.makeText(activity, R.string.mustLogIn, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/** Query to execute calls book once per match */
	public static void booked(final FragmentActivity activity, String idBook) {
		user = ParseUser.getCurrentUser();
		// Si la sesión está iniciada y el usuario está vinculado a Facebook
		if (user != null && ParseFacebookUtils.isLinked(user)) {
			// The session check is repeated inside booked(activity). Here it only decides whether
			// the cache is consulted.
			Log.i("book", "at GamificationFunctions.book[2]: "+ "SESSION OPENED");
			// Checamos en el caché antes, para ver si el partido ya ha sido
			// reservado o no
			if (CManager.getCache("booked_" + idBook) == null) {
				// Si no ha sido reservado antes lo guardamos en el caché
				booked(activity);
				// booked(activity) only starts a background save and returns, so the match is
				// marked booked whether or not that save later succeeds.
				CManager.setCache("booked_" + idBook, "booked");
				Log.i("book", "at GamificationFunctions.book[2]: "
								+ "booking match["
								+ idBook + "]");
			} else {
				// A match already in the cache adds no points and shows no message.
				Log.i("book", "at GamificationFunctions.book[2]: "
								+ "MATCH already booked["
								+ idBook + "]");
			}
		} else {
			Log.i("book",
					"at GamificationFunctions.book[2]: " + "SESSION CLOSED");
			Toast.makeText(activity, R.string.mustLogIn, Toast.LENGTH_LONG)
					.show();
		}
	}

	/** Updates the user's rank from the score and shows the new badge */
	public static void checkRank(final FragmentActivity activity, int puntos,
			int idVenue) {
		user = ParseUser.getCurrentUser();
		// Logs the stored rank flags as they stand before this call changes any of them.
		Log.i("rank2", CManager.getBoolean("RANK2") + "");
		Log.i("rank3", CManager.getBoolean("RANK3") + "");
		Log.i("rank4", CManager.getBoolean("RANK4") + "");
		Log.i("rank5", CManager.getBoolean("RANK5") + "");
		Log.i("rank6", CManager.getBoolean("RANK6") + "");
		Log.i("rank7", CManager.getBoolean("RANK7") + "");
		Log.i("rank8", CManager.getBoolean("RANK8") + "");
		Log.i("rank9", CManager.getBoolean("RANK9") + "");
		Log.i("rank10", CManager.getBoolean("RANK10") + "");

		// Each call begins its own transaction, which its save callback commits.
		final android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		// The user's own rank number ("Rank4" gives 4); none or another value counts as 1.
		String current = user != null ? user.getString("idRank") : null;
		int level = current != null && current.matches("Rank\\d+") ? Integer.parseInt(current.substring(4)) : 1;

		// Only one rank is granted per call, and the lowest rank above the user's always wins.
		// Thresholds are 200, 400, 800, 1600, 3200, 6400, 10000, 15000 and 25000. Example: a score
		// of 450 for a user at Rank1 grants Rank2 now, and Rank3 only on a later call.
		if (puntos >= 200 && level < 2) {
			// The flag and the user's idRank are set before the save completes, so a failed save
			// still marks this rank as granted, and it is not offered again.
			CManager.setBoolean("RANK2", true);
			// rank holds the display name and idRank the key passed to BadgeInfo. Change both
			// together.
			user.put("rank", "Canchero");
			user.put("idRank", "Rank2");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							// The badge replaces the whole content view, so the action bar is
							// hidden first.
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							// Added to the back stack so Back returns from the badge to the
							// previous screen.
							ft.addToBackStack(null);
							// BadgeInfo gets the idRank value that was put just before the save,
							// for example "Rank2".
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							// commit throws IllegalStateException once the activity has saved its
							// state. The badge is then not shown, but the rank is already saved.
							exception.printStackTrace();
						}
					} else {
						// The rank flag stays set even though this save failed.
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 400 && level < 3) {
			CManager.setBoolean("RANK3", true);
			user.put("rank", "F. Básicas");
			user.put("idRank", "Rank3");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 800 && level < 4) {
			CManager.setBoolean("RANK4", true);
			user.put("rank", "Canterano");
			user.put("idRank", "Rank4");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 1600 && level < 5) {
			CManager.setBoolean("RANK5", true);
			user.put("rank", "Debutante");
			user.put("idRank", "Rank5");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 3200 && level < 6) {
			CManager.setBoolean("RANK6", true);
			user.put("rank", "Titular");
			user.put("idRank", "Rank6");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 6400 && level < 7) {
			CManager.setBoolean("RANK7", true);
			user.put("rank", "Estrella");
			user.put("idRank", "Rank7");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 10000 && level < 8) {
			CManager.setBoolean("RANK8", true);
			user.put("rank", "Capitan");
			user.put("idRank", "Rank8");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 15000 && level < 9) {
			CManager.setBoolean("RANK9", true);
			user.put("rank", "Leyenda");
			user.put("idRank", "Rank9");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} else if (puntos >= 25000 && level < 10) {
			CManager.setBoolean("RANK10", true);
			user.put("rank", "Fiera");
			user.put("idRank", "Rank10");
			user.saveInBackground(new SaveCallback() {

				@Override
				public void done(ParseException e) {
					if (e == null) {
						try {
							((AppCompatActivity) activity).getSupportActionBar().hide();
							ft.setCustomAnimations(
									android.R.anim.fade_in,
									android.R.anim.fade_out,
									android.R.anim.fade_in,
									android.R.anim.fade_out);
							ft.addToBackStack(null);
							ft.replace(
									android.R.id.content,
									BadgeInfo.NewInstance(user
											.getString("idRank")));
							ft.commit();
						} catch (IllegalStateException exception) {
							exception.printStackTrace();
						}
					} else {
						Toast.makeText(activity, "Error checkRank",
								Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}
}
