/*
 * Drives the menu's profile panel: it shows the signed-in user's name, rank, score, round photo
 * and rank badge, and swaps the login and logout buttons. On create, if a cached Parse user is
 * linked to Facebook, it sends a Graph API me request and fills the panel from the Parse user's
 * fields when the reply arrives. The login button runs the Parse–Facebook login: a new user gets
 * default score and rank saved before the panel is filled, while a returning user is shown at
 * once. Logout closes the Facebook session, logs out of Parse and resets the panel.
 */
package com.brisarix.puebla;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.Badges.BadgeInfo;
import com.brisarix.puebla.Badges.BadgesFragment;
import com.brisarix.puebla.Gamification.GamificationFunctions;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.List;

public class MenuActivity extends ActionBarActivity {

	/**
	 * Set in onCreate; goFragment and the new-user path use it to swap fragments in
	 * R.id.container.
	 */
	public FragmentManager manager;
	private Button login , logout;
	private LinearLayout holderInfo , holderUserBadge;
	private ImageView contorno, profileImage , badgeUser;
	private TextView userName, userLegend  , userScore;
	/**
	 * Loading dialog for the cached-user profile request; it is built in onCreate and dismissed
	 * again in onDestroy.
	 */
	private ProgressDialog dialog;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_left);
		// onDestroy calls endTimedEvent with this same "Menu" name.
		FlurryAgent.logEvent("Menu");

		// initParse(0) starts its Parse.initialize on a new thread and returns at once, so only an
		// exception thrown while starting that thread can reach this catch.
		try {
			((Puebla) getApplication()).initParse(0);
		} catch(NetworkOnMainThreadException e){
			Toast.makeText(this, "Error switch parse", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}		

		manager = getSupportFragmentManager();
		progressBar = (ProgressBar)findViewById(R.id.progressBarLogIn);
		
		profileImage = (ImageView)findViewById(R.id.imageViewProfileImage);
		holderInfo = (LinearLayout) findViewById(R.id.holderInfo);
		holderUserBadge = (LinearLayout) findViewById(R.id.holderUserBadge);
		login = (Button) findViewById(R.id.button_login);
		logout = (Button) findViewById(R.id.button_logout);
		contorno = (ImageView) findViewById(R.id.imageViewContorno);
		userName = (TextView) findViewById(R.id.tvUserName);
		userLegend = (TextView) findViewById(R.id.textViewLegend);
		userScore = (TextView) findViewById(R.id.textViewPuntos);
		badgeUser = (ImageView) findViewById(R.id.badge);

		// The font path comes from a string resource and is loaded from assets; it is applied only
		// to the three profile text views.
		Typeface tipografia = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.tipografia));
		userName.setTypeface(tipografia);
		userLegend.setTypeface(tipografia);
		userScore.setTypeface(tipografia);

		dialog = new ProgressDialog(this);
		dialog.setMessage("Cargando Perfil");
		// Not cancelable, so the user waits until the Graph API reply dismisses it in either
		// branch of the callback.
		dialog.setCancelable(false);

		// Final so the listeners below can capture it; this is the user cached at creation, while
		// the login callbacks fetch a fresh one.
		final ParseUser currentUser = ParseUser.getCurrentUser();		

		// Only a cached Parse user linked to Facebook gets the profile request; otherwise the
		// panel is left as the layout defines it.
		if (currentUser != null && ParseFacebookUtils.isLinked(currentUser)) {

			dialog.show();

			// Make a Graph API request to get user data.
			Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser userGraph, Response response) {

					// A null graph user means the request failed; the panel is left unfilled and
					// the error branch decides whether to log out.
					if (userGraph != null) {
						dialog.dismiss();
						Log.i("grahpUser", "true");
						
						// Check rank
						GamificationFunctions.checkRank(MenuActivity.this, currentUser.getInt("score"), 2);
						
						// Fill values
						userName.setText(currentUser.getString("name"));
						userLegend.setText(currentUser.getString("rank"));
						// getNumber gives the stored Number, so a score of 10 shows as "10
						// puntos".
						userScore.setText(currentUser.getNumber("score")+ " puntos");

						String url = "http://graph.facebook.com/"+currentUser.getString("userId")+"/picture?type=large";
						// The image loads asynchronously; the callback swaps in the clipped bitmap
						// from getRoundedShape, which returns null when no bitmap was loaded.
						UrlImageViewHelper.setUrlDrawable(profileImage, url, new UrlImageViewCallback() {

							@Override
							public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
								imageView.setImageBitmap(getRoundedShape(loadedBitmap));
							}

						});
						// putBadge maps an idRank such as "Rank3" to its badge drawable.
						badgeUser.setImageResource(putBadge(currentUser.getString("idRank")));
						login.setVisibility(View.GONE);
						logout.setVisibility(View.VISIBLE);
						/*
						 * inicio login parse+fb
						 * 
						 */

						userName.setVisibility(View.VISIBLE);
						holderInfo.setVisibility(View.VISIBLE);
						holderUserBadge.setVisibility(View.VISIBLE);
						/*
						 * fin login parse +fb
						 */

					} else {
						dialog.dismiss();
						if (response.getError() != null) {
							// Only these two authentication categories mean the Facebook session
							// is unusable, so only they log the Parse user out; other errors are
							// just logged.
							if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
									|| (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {

								ParseUser.logOut();

							} else {
								Log.d("Login", "Some other error: " + response.getError().getErrorMessage());
							}
						}
					}
				}
			});
			// executeAsync returns at once, so the listeners below are set before the reply can
			// fill the panel.
			request.executeAsync();

		} else {
			Log.i("currentUser", "null");
		}


		// Bound to the user cached at creation; a login from this screen replaces this listener
		// with one bound to the freshly fetched user.
		badgeUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				if(currentUser != null)goFragment(BadgesFragment.NewInstance(currentUser.getString("idRank")));				
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ProgressDialog progressDialog = new ProgressDialog(MenuActivity.this);
				progressDialog.setMessage("Iniciando sesión en Facebook");
				progressDialog.show();
				// Permissions asked of Facebook; email feeds the address copied into a new Parse
				// user below.
				List<String> permissions = Arrays.asList("email", "public_profile" , "user_friends");
				// Passing the activity lets the Facebook flow report back through
				// onActivityResult, which hands the result to finishAuthentication before this
				// callback runs.
				ParseFacebookUtils.logIn(permissions, MenuActivity.this, new LogInCallback() {
					@Override
					public void done(ParseUser facebookUser, ParseException err) {
						progressDialog.dismiss();
						// Cases are checked in order: error, cancel (null user with no error),
						// first sign-up, then returning user.
						if (err != null) {
							Log.e("Login", err.getMessage());
						} else if (facebookUser == null) {
							Log.d("Login", "El usuario canceló el inicio de sesión con Facebook");
						} else if (facebookUser.isNew()) {
							Log.d("Login", "Usuario registrado e identificacdo a través de Facebook");
							Session session = ParseFacebookUtils.getSession();
							// The Graph request needs an open session; a new user with a closed
							// session is only logged and the panel stays unchanged.
							if (session != null && session.isOpened()) {
								// Make a Graph API request to get user data.
								Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
									@Override
									public void onCompleted(final GraphUser graphUser, Response response) {
										if (graphUser != null) {
											// Fetched again here because the user captured in
											// onCreate may be null or stale by now.
											final ParseUser currentUser = ParseUser.getCurrentUser();
											// Email is only present if Facebook returned it, so a
											// missing value leaves the Parse email unset instead
											// of storing a null.
											Object emailParse = graphUser.asMap().get("email");	
											currentUser.put("userId", graphUser.getId());
											if(emailParse != null)currentUser.setEmail(emailParse.toString());											
											// Defaults for every new account: 10 points, the first
											// rank name and id Rank1, which putBadge maps to the
											// novato badge.
											currentUser.put("score",10);
											currentUser.put("name", graphUser.getName());
											currentUser.put("rank", "Novato");
											currentUser.put("idRank", "Rank1");
											// The panel is filled only after the save succeeds, so
											// it shows what the server stored; on failure the user
											// gets the network toast and the panel is unchanged.
											currentUser.saveInBackground(new SaveCallback() {
												@Override
												public void done(ParseException err) {
													if (err == null) {
														// The id is taken from the graph user, matching the
														// userId just written to the Parse user.
														String url = "http://graph.facebook.com/"+graphUser.getId()+"/picture?type=large";

														userName.setText(graphUser.getName());
														userLegend.setText(currentUser.getString("rank"));
														userScore.setText(currentUser.getNumber("score")+" puntos");

														UrlImageViewHelper.setUrlDrawable(profileImage, url, new UrlImageViewCallback() {

															@Override
															public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
																imageView.setImageBitmap(getRoundedShape(loadedBitmap));
															}

														});

														badgeUser.setImageResource(putBadge(currentUser.getString("idRank")));
														// Rebinds the badge click to this user, so it no
														// longer depends on the user captured in onCreate.
														badgeUser.setOnClickListener(new View.OnClickListener() {

															@Override
															public void onClick(View v) {															
																goFragment(BadgesFragment.NewInstance(currentUser.getString("idRank")));				
															}
														});

														login.setVisibility(View.GONE);
														logout.setVisibility(View.VISIBLE);
														/*
														 * inicio login parse+fb
														 * 
														 */											
														userName.setVisibility(View.VISIBLE);
														holderInfo.setVisibility(View.VISIBLE);
														holderUserBadge.setVisibility(View.VISIBLE);

														/*
														 * fin login parse + fb
														 * 
														 */
														FragmentTransaction ft = manager.beginTransaction();												
														ft.setCustomAnimations(android.R.anim.fade_in,  android.R.anim.fade_out,  android.R.anim.fade_in,  android.R.anim.fade_out);
														ft.addToBackStack(null);
														ft.replace(R.id.container, BadgeInfo.NewInstance(currentUser.getString("idRank")));									
														ft.commit();														


														Log.i("Login", "usuario registrado");
													} else {
														Log.e("login", "CODE = "+ err.getCode());
														Log.e("login", err.getMessage());
														Toast.makeText(MenuActivity.this, getString(R.string.networkFail) , Toast.LENGTH_LONG).show();
													}
												}
											});
										} else if (response.getError() != null) {

											Log.i("Login", "no hay usuario");
											// As in the cached-user path, only authentication
											// errors log the Parse user out.
											if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY) ||
													(response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
												// The current user's Facebook session is no longer valid.

												ParseUser.logOut();

											} else {
												// An unexpected error occurred while querying the Graph API.

												Log.d("Login", "Some other error: " + response.getError().getErrorMessage());

											}

										}
									}
								});
								request.executeAsync();
							} else {
								Log.e("Login", "new user session closed");
							}
						} else {
							Log.d("Login", "Usuario identificacdo a través de Facebook");
							Session session = ParseFacebookUtils.getSession();
							// Returning users are shown from the stored Parse fields without a
							// Graph request; the session check only stops a closed session from
							// filling the panel.
							if (session != null && session.isOpened()) {
								Log.i("Login", "sesion");
								FlurryAgent.logEvent("IniciaSesion");
								final ParseUser currentUser = ParseUser.getCurrentUser();
								
								// Same rank check as the cached-user path, run before the stored
								// fields are displayed.
								GamificationFunctions.checkRank(MenuActivity.this, currentUser.getInt("score"), 2);

								userName.setText(currentUser.getString("name"));
								userLegend.setText(currentUser.getString("rank"));
								userScore.setText(currentUser.getNumber("score")+ " puntos");

								String url = "http://graph.facebook.com/"+currentUser.getString("userId")+"/picture?type=large";
								UrlImageViewHelper.setUrlDrawable(profileImage, url, new UrlImageViewCallback() {

									@Override
									public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
										imageView.setImageBitmap(getRoundedShape(loadedBitmap));
									}

								});

								badgeUser.setImageResource(putBadge(currentUser.getString("idRank")));
								badgeUser.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {			
										goFragment(BadgesFragment.NewInstance(currentUser.getString("idRank")));				
									}
								});

								login.setVisibility(View.GONE);
								logout.setVisibility(View.VISIBLE);
								/*
								 * inicio login parse + fb
								 * 
								 */
								userName.setVisibility(View.VISIBLE);
								holderInfo.setVisibility(View.VISIBLE);
								holderUserBadge.setVisibility(View.VISIBLE);
								/*
								 * fin login parse+fb
								 * 
								 */

							} else {
								Log.e("login", "not new user session closed");
							}
						}
					}
				});
			}
		});

		// Logout needs confirmation; the dialog is not cancelable, so one of its two buttons must
		// be chosen.
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
				builder.setCancelable(false);
				builder.setTitle(R.string.cerrarSesion);
				builder.setMessage(R.string.confirmLogout);
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

					// No does nothing here; the dialog's buttons close it on their own.
					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
				});
				builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// Closes the Facebook session, then logs out of Parse, then restores the
						// logged-out panel: hidden info, default photo, off badge and the login
						// button back.
						Session session = ParseFacebookUtils.getSession();
						session.close();
						ParseUser.logOut();

						// INVISIBLE keeps the space these views take, unlike the GONE used for the
						// buttons.
						userName.setVisibility(ImageView.INVISIBLE);
						holderInfo.setVisibility(ImageView.INVISIBLE);
						holderUserBadge.setVisibility(ImageView.INVISIBLE);
						profileImage.setImageResource(R.drawable.perfil_login);
						badgeUser.setImageResource(R.drawable.badge_off);
						logout.setVisibility(View.GONE);
						login.setVisibility(View.VISIBLE);
					}
				});
				builder.show();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login started from the login button finishes through finishAuthentication, so every
		// activity result is handed to it.
		super.onActivityResult(requestCode, resultCode, data);
		ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
	}

	/**
	 * A null fragment is ignored. Each call replaces the container's fragment and pushes a
	 * back-stack entry, so Back returns to the previous one; the four fades cover enter, exit, pop
	 * enter and pop exit.
	 */
	public void goFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out , android.R.anim.fade_in, android.R.anim.fade_out);
			ft.addToBackStack(null);
			ft.replace(R.id.container, fragment);
			ft.commit();
		}
	}

	/**
	 * Stretches the photo onto a 100 by 130 bitmap clipped to a circle. The centre is (49.5, 64.5)
	 * and the radius is min(100, 130) / 2 = 50, so the circle spans the full width but only rows
	 * 14.5 to 114.5, leaving the top and bottom strips transparent. The whole source rect maps
	 * onto the target, so the aspect ratio is not kept. Null input returns null.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		if (scaleBitmapImage == null) return null;
		int targetWidth = 100;
		int targetHeight = 130;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2, ((float) targetHeight - 1) / 2, (Math.min(((float) targetWidth), ((float) targetHeight)) / 2), Path.Direction.CCW);

		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
		return targetBitmap;
	}
	/**
	 * Matches ignoring case, so "rank3" and "Rank3" both give fuerzas_basicas; an id other than
	 * Rank1 to Rank10 returns 0.
	 */
	public int putBadge(String idRank){
		int result = 0;
		if(idRank.equalsIgnoreCase("Rank1"))result = R.drawable.novato;
		else if(idRank.equalsIgnoreCase("Rank2"))result = R.drawable.canchero;
		else if(idRank.equalsIgnoreCase("Rank3"))result = R.drawable.fuerzas_basicas;
		else if(idRank.equalsIgnoreCase("Rank4"))result = R.drawable.canterano;
		else if(idRank.equalsIgnoreCase("Rank5"))result = R.drawable.debutante;
		else if(idRank.equalsIgnoreCase("Rank6"))result = R.drawable.titular;
		else if(idRank.equalsIgnoreCase("Rank7"))result = R.drawable.estrella;
		else if(idRank.equalsIgnoreCase("Rank8"))result = R.drawable.capitan;
		else if(idRank.equalsIgnoreCase("Rank9"))result = R.drawable.leyenda;
		else if(idRank.equalsIgnoreCase("Rank10"))result = R.drawable.guerrero;
		return result;
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Flurry sessions come in pairs: started here with the analytics_id key and ended in
		// onStop.
		FlurryAgent.onStartSession(this, getString(R.string.analytics_id));
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy(){
		// Dismissed before the activity goes away so the progress window is not left attached to a
		// destroyed activity.
		dialog.dismiss();
		super.onDestroy();
		FlurryAgent.endTimedEvent("Menu");
	}
}
