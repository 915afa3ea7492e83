/*
 * Runs the app's main screen: a left sliding menu whose section entries swap fragments into one
 * container, and a header that shows the Parse user linked to Facebook. onCreate builds the menu
 * and binds its views. If a linked user is stored, it restores the header from that user. It also
 * loads Settings rows into the static tournamentsList and clubUrl, opens the section named by the
 * launch intent (or news), and starts the beacon service. Login and logout flip the header between
 * two looks. The back key closes the menu, steps back in the club web view, pops fragments, or
 * needs a second press within three seconds to exit.
 */
package com.brisarix.puebla;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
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
import com.brisarix.puebla.ElClub.FragmentElClub;
import com.brisarix.puebla.Estadisticas.FragmentEstadisticas;
import com.brisarix.puebla.Gamification.GamificationFunctions;
import com.brisarix.puebla.Login.ActivityLogin;
import com.brisarix.puebla.MinAMin.FragmentMinAMin;
import com.brisarix.puebla.Noticias.AdapterNoticias;
import com.brisarix.puebla.Noticias.FragmentNoticias;
import com.brisarix.puebla.utils.CManager;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.mibenor.sdk.NCSBeaconService;
import com.parse.FindCallback;
import com.parse.LogInCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.sileria.android.Timer;
import com.sileria.android.event.ActionListener;
import com.slidingmenu.lib.SlidingMenu;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * Holds the menu, header views and fragment manager that the click listeners, login callbacks and
 * section methods all work on, so every UI call here runs on the activity's views set up in
 * onCreate.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Static so other classes can open or close the menu without a reference to this activity; it
	 * is replaced on every onCreate.
	 */
	public static SlidingMenu menu;
	public static ActionBar actionBar;
	public static final String ID_MENU = "IDENTIFICADOR";

	/**
	 * Filled from the tournamentsArray of each Settings row whose type is "Tournaments"; being
	 * static, it keeps its contents across activity instances until the next query refills it.
	 */
	public static ArrayList<String> tournamentsList = new ArrayList<String>();

	/**
	 * Set from the url of a Settings row of type "webPrincipal"; it stays null until that
	 * background query has run.
	 */
	public static String clubUrl;

	/**
	 * Values of a Settings row's type field, compared without regard to case.
	 */
	private final String TOURNAMENTS = "Tournaments";
	private final String HISTORY = "webPrincipal";

	/**
	 * SETTINGS is the Parse class queried in onCreate.
	 */
	public static final String FEED = "Feed";
	public static final String LINEUP = "LineUp";
	public static final String ACTIONS = "Actions";
	public static final String MATCH = "Match";
	public static final String STATS = "Stats";
	public static final String GALLERY = "Gallery";
	public static final String SETTINGS = "Settings";

	/**
	 * Pixels per 160 dpi unit, rounded to a whole number, and used to size the menu. For example,
	 * xdpi 320 gives 2 and a 640 px menu, while xdpi 240 gives 1.5, which rounds to 2.
	 */
	public static int dp;
	/**
	 * This class only logs this flag, in onCreate.
	 */
	public static boolean FlagBarPrincipal = true;

	private LinearLayout Menu_Noticias;
	private LinearLayout Menu_Perfil;
	private LinearLayout Menu_MinaMin;
	private LinearLayout Menu_Estadisticas;
	private LinearLayout Menu_FanPuma;

	private LinearLayout holderInfo;
	private LinearLayout holderUserBadge;

	/**
	 * Blocks input while the stored user's Facebook profile is fetched at startup; onDestroy
	 * dismisses it as well.
	 */
	private ProgressDialog dialog;

	private ParseUser currentUser;
	private ImageView profileImage;
	private ImageView badgeUser;
	/**
	 * Static so code outside this activity can update the score label; it is reassigned on every
	 * onCreate.
	 */
	public static TextView userScore;
	private Button login;
	private Button logout;


	private TextView position_noticias;
	private TextView position_estadisticas;
	private TextView position_minamin;
	private TextView userName;
	private TextView userLegend;
	private TextView position_fanpuma;

	private Button Menu_MisLogros;

	private ImageView imageNoticias;
	private ImageView imageEstadisticas;
	private ImageView imageMinAMin;
	private ImageView imageClub;

	/**
	 * The toolbar view that opens the menu; openMenu and closeMenu slide it sideways.
	 */
	public static View bars;

	private FragmentActivity activity;

	public FragmentManager manager;

	/**
	 * The offline banner; goSeccion shows it whenever CManager.isOnline() returns false.
	 */
	public static View offline;

	private static Animation slideIn;
	private static Animation slideOut;
	private static AlphaAnimation fadeIn;

	/**
	 * Together with flagBack, makes exiting take two back presses. The first press sets flagBack
	 * and starts this 3000 ms timer, and when the timer fires it clears the flag again.
	 */
	private Timer timer;
	private boolean flagBack = false;


	/**
	 * Order matters here: the menu must be attached before its views are looked up, resetButtons
	 * needs activity and those views, and manager must be assigned before the final goSeccion or
	 * goFragment call commits a fragment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		CManager.init(this);

		activity = this;

		// Logs a Base64 SHA digest of each signing certificate under "KeyHash:". Lookup or digest
		// failures are swallowed, so startup goes on.
		try {

			PackageInfo info = getPackageManager().getPackageInfo(
					"com.brisarix.puebla", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		Log.d("BanderaBar", "" + FlagBarPrincipal);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// xdpi is the horizontal physical density, so this scale comes from the screen's real
		// width density, not its density bucket.
		dp = Math.round(metrics.xdpi / 160);

		menu = new SlidingMenu(this);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setMode(SlidingMenu.LEFT);
		// The menu is 320 units wide, e.g. 960 px when dp is 3.
		menu.setBehindWidth(dp * 320);
		menu.setFadeEnabled(false);
		menu.setMenu(R.layout.menu_left);

		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		View menuView = menu.getMenu();

		Menu_Noticias = (LinearLayout) menuView
				.findViewById(R.id.Option_Noticias);
		Menu_Perfil = (LinearLayout) menuView.findViewById(R.id.Option_Perfil);
		Menu_Estadisticas = (LinearLayout) menuView
				.findViewById(R.id.Option_Estadisticas);
		Menu_MinaMin = (LinearLayout) menuView.findViewById(R.id.Option_MinaMin);
		Menu_FanPuma = (LinearLayout) menuView.findViewById(R.id.Option_FanPuma);

		ProgressBar login_progress = (ProgressBar) findViewById(R.id.progressBarLogIn);

		profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);

		holderInfo = (LinearLayout) findViewById(R.id.holderInfo);
		holderUserBadge = (LinearLayout) findViewById(R.id.holderUserBadge);

		login = (Button) findViewById(R.id.button_login);
		logout = (Button) findViewById(R.id.button_logout);

		userName = (TextView) findViewById(R.id.tvUserName);
		userLegend = (TextView) findViewById(R.id.textViewLegend);
		userScore = (TextView) findViewById(R.id.textViewPuntos);
		badgeUser = (ImageView) findViewById(R.id.badge);


		Menu_MisLogros = (Button) findViewById(R.id.button_logros);

		position_noticias = (TextView) menuView
				.findViewById(R.id.tvMenuNoticias);
		position_estadisticas = (TextView) menuView
				.findViewById(R.id.tvMenuEstadisticas);
		position_minamin = (TextView) menuView.findViewById(R.id.tvMenuMinAMin);
		position_fanpuma = (TextView) menuView.findViewById(R.id.tvMenuTuzos);

		imageNoticias = (ImageView) menuView.findViewById(R.id.ImageNoticias);
		imageEstadisticas = (ImageView) menuView.findViewById(R.id.ImageEstadisticas);
		imageMinAMin = (ImageView) menuView.findViewById(R.id.ImageMinAMin);
		imageClub = (ImageView) menuView.findViewById(R.id.ImageClub);


		// Clears every entry's highlight and then marks news as the starting section. The
		// menu.toggle inside resetButtons is undone by the toggle made further down in this
		// method.
		resetButtons();

		position_noticias.setTextColor(activity.getResources().getColor(R.color.navy_blue));

		imageNoticias.setImageResource(R.drawable.noticias_on);
		position_noticias.setVisibility(View.VISIBLE);

		dialog = new ProgressDialog(this);
		dialog.setMessage("Cargando Perfil");
		dialog.setCancelable(false);

		// Only a stored user who is linked to Facebook gets the blocking profile fetch; without
		// one, the header keeps its logged-out look.
		currentUser = ParseUser.getCurrentUser();

		if (currentUser != null && ParseFacebookUtils.isLinked(currentUser)) {

			dialog.show();

			// On a Graph user, the header is filled from the stored Parse fields. Retry or
			// reopen-session errors log the Parse user out, and any other error is only logged.
			// The dialog is dismissed in both cases.
			Request request = Request.newMeRequest(ParseFacebookUtils.getSession(),  new Request.GraphUserCallback() {


				@Override
				public void onCompleted(GraphUser user, Response response) {

					if (user != null) {

						dialog.dismiss();

						Log.i("grahpUser", "true");

						// Reads the score field as a number; a user without one counts as 0.
						GamificationFunctions.checkRank(
								activity, currentUser
										.getInt("score"),2);

						// Name and rank come from the stored Parse user, not the Graph response.
						userName.setText(currentUser.getString("name"));
						userLegend.setText(currentUser.getString("rank"));

						Menu_MisLogros.setVisibility(View.VISIBLE);


						userScore.setText(currentUser
								.getNumber("score") + " puntos");

						// Builds the public picture URL from the stored userId, not from the Graph
						// user.
						final String urlFacebook = "http://graph.facebook.com/"
								+ currentUser.getString("userId")
								+ "/picture?type=large";


						UrlImageViewHelper.setUrlDrawable(profileImage, urlFacebook,
								new UrlImageViewCallback() {


									@Override
									public void onLoaded(ImageView imageView,
														 Bitmap loadedBitmap, String url,
														 boolean loadedFromCache) {
										// Crops the loaded picture into the circular avatar; a
										// null bitmap gives null.
										imageView.setImageBitmap(getRoundedShape(loadedBitmap));
									}

								});



						login.setVisibility(View.GONE);
						logout.setVisibility(View.VISIBLE);
						userName.setVisibility(View.VISIBLE);

						holderInfo.setVisibility(View.VISIBLE);

						holderUserBadge.setVisibility(View.VISIBLE);

					} else {
						dialog.dismiss();
						if (response.getError() != null) {
							if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
									|| (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
								ParseUser.logOut();
							} else {
								Log.d("Login",
										"Some other error: "
												+ response.getError()
												.getErrorMessage());
							}
						}
					}

				}

			});

			request.executeAsync();

		} else {
			Log.i("currentUser", "null");

		}

		actionBar = activity.getActionBar();

		// Opens ActivityLogin with request code 0; what it returns is handled in onActivityResult.
		Menu_MisLogros.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent menuIntent = new Intent(MainActivity.this,
						ActivityLogin.class);
				startActivityForResult(menuIntent, 0);
				overridePendingTransition(R.anim.slidein, R.anim.slideout);
			}
		});

		login.setOnClickListener(new LoginClickListener());

		// Asks for confirmation first. "No" only closes the dialog. "Si" closes the Facebook
		// session with its token, logs out of Parse, and puts the header back to its logged-out
		// state.
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

				builder.setCancelable(false);
				builder.setTitle(R.string.cerrarSesion);

				builder.setMessage(R.string.confirmLogout);

				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
												int which) {

							}
						});

				builder.setPositiveButton("Si",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
												int which) {

								Session session = ParseFacebookUtils
										.getSession();

								session.closeAndClearTokenInformation();

								ParseUser.logOut();

								Menu_MisLogros.setVisibility(View.GONE);

								userName.setVisibility(View.GONE);
								holderInfo.setVisibility(View.INVISIBLE);
								holderUserBadge.setVisibility(View.GONE);

								profileImage
										.setImageResource(R.drawable.perfil_login);

								badgeUser.setImageResource(R.drawable.badge_off);

								logout.setVisibility(View.GONE);
								login.setVisibility(View.VISIBLE);

							}
						});

				builder.show();
			}
		});

		// Each section entry follows the same order: empty the back stack, reset every highlight
		// (which also toggles the open menu shut), highlight itself, then show its fragment.
		Menu_Noticias.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearBackStack();
				resetButtons();
				position_noticias.setTextColor(activity.getResources().getColor(R.color.navy_blue));
				imageNoticias.setImageResource(R.drawable.noticias_on);
				Menu_Noticias.setSelected(true);

				goFragment(new FragmentNoticias());

			}
		});
		// The profile entry opens ActivityLogin instead of a fragment, so the current fragment
		// stays on screen.
		Menu_Perfil.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearBackStack();
				resetButtons();

				Menu_Perfil.setSelected(true);


				startMenuActivity();
			}
		});

		Menu_Estadisticas.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearBackStack();
				resetButtons();

				position_estadisticas.setTextColor(activity.getResources().getColor(R.color.navy_blue));
				imageEstadisticas.setImageResource(R.drawable.estadisticas_on);

				Menu_Estadisticas.setSelected(true);
				goFragment(new FragmentEstadisticas());
			}
		});

		Menu_MinaMin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearBackStack();
				resetButtons();
				position_minamin.setTextColor(activity
						.getResources().getColor(R.color.navy_blue));
				imageMinAMin.setImageResource(R.drawable.minamin_on);
				Menu_MinaMin.setSelected(true);

				goFragment(new FragmentMinAMin());


			}
		});
		Menu_FanPuma.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				clearBackStack();
				resetButtons();
				position_fanpuma.setTextColor(activity.getResources().getColor(R.color.navy_blue));
				imageClub.setImageResource(R.drawable.club_on);

				Menu_FanPuma.setSelected(true);

				goFragment(new FragmentElClub());


			}
		});
		ParseAnalytics.trackAppOpened(getIntent());

		offline = findViewById(R.id.offline);

		// Has to be set before the goSeccion or goFragment call at the end of onCreate, because
		// both use manager.
		manager = getSupportFragmentManager();

		Toolbar toolbar = (Toolbar) findViewById(R.id.tb_main_main);
		setSupportActionBar(toolbar);

		bars = findViewById(R.id.menubars);
		// Tapping the bars opens or closes the menu with animation.
		bars.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("MenuPumas", "Abre");
				menu.toggle(true);
			}
		});

		// Fires 3000 ms after the first back press, so a second press after that starts the cycle
		// again.
		timer = new Timer(3000, new ActionListener() {
			@Override
			public void onAction() {
				flagBack = false;
				timer.stop();
			}
		});

		// Open and close slide the bars view, so it tracks the menu's state.
		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				openMenu();
			}
		});

		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				closeMenu();
			}
		});

		// Undoes the toggle made inside resetButtons earlier in this method, so the activity
		// starts on the content.
		menu.toggle();

		// fadeIn and the two slide animations are stored in static fields.
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.2f);
		fadeOut.setDuration(500);
		fadeIn = new AlphaAnimation(0.2f, 1.0f);
		fadeIn.setDuration(500);
		slideIn = AnimationUtils.loadAnimation(this, R.anim.slidein);
		slideOut = AnimationUtils.loadAnimation(this, R.anim.slideout);

		// Reads every Settings row. A "Tournaments" row fills tournamentsList and a "webPrincipal"
		// row sets clubUrl. Other types are ignored, an empty result shows a toast, and a query
		// error is only logged.
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(SETTINGS);
		query.findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				if ( e== null ){
					if(list != null && list.size() > 0){
						// The static list is refilled, so a recreated activity does not repeat
						// the tournaments already there.
						tournamentsList.clear();
						for (ParseObject object : list){

							if(object.getString("type").equalsIgnoreCase(TOURNAMENTS)){
								JSONArray array = object.getJSONArray("tournamentsArray");
								Log.i("array size",""+array.length());
								// Copies each string of the JSON array. An element that throws is
								// logged and skipped, and the loop moves on to the next one.
								for(int i = 0; i!=array.length(); i++){
									try {
										tournamentsList.add(array.getString(i));
										Log.i("tournamentsList",tournamentsList.get(i));
									} catch (Exception ex){
										Log.e("torneo","no hay datos");
									}
								}
							} else if(object.getString("type").equalsIgnoreCase(HISTORY)){
								clubUrl = object.getString("url");
								Log.i("clubUrl",clubUrl);
							}

						}
						Log.i("tournamentsList size", "" + tournamentsList.size());


					}else{
						// An empty or null result shows this toast. A query error goes to the log
						// instead.
						Toast.makeText(MainActivity.this, "No se encontraron torneos", Toast.LENGTH_LONG).show();
					}

				}else{
					Log.i("torneos","Error "+e.getMessage());

				}
			}
		});
		// An intent with extras selects the section from its ID_MENU value. Bundle.getInt returns
		// 0 for a missing key, which matches no section, so goSeccion then commits nothing.
		Bundle extras = getIntent().getExtras();
		if(extras != null)
			goSeccion(extras.getInt(ID_MENU));
		else
			goFragment(new FragmentNoticias());

		// Starts the beacon scan service every time the activity is created.
		startBeaconDiscovery();
	}



	/**
	 * Returns a fixed 178 x 208 bitmap, or null for null input. The clip is a circle centred at
	 * (88.5, 103.5) with radius 89, half the smaller side. The whole source is scaled into the
	 * full rectangle, ignoring its aspect ratio, so only the circle is drawn and the ARGB_8888
	 * pixels outside it stay transparent, including about 14 px above and below.
	 */
	public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
		if (scaleBitmapImage == null) return null;
		int targetWidth = 178;
		int targetHeight = 208;
		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
				targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min(((float) targetWidth),
						((float) targetHeight)) / 2),
				Path.Direction.CCW);
		canvas.clipPath(path);
		Bitmap sourceBitmap = scaleBitmapImage;
		canvas.drawBitmap(sourceBitmap, new Rect(0, 0, sourceBitmap.getWidth(),
						sourceBitmap.getHeight()),
				new Rect(0, 0, targetWidth,
						targetHeight), null);
		return targetBitmap;
	}

	/**
	 * Returns true for every key release, so no key-up reaches the default handling. With the menu
	 * open, any key just closes it. Otherwise only back is handled, trying the club web view's
	 * history first, then the fragment back stack, then the double-press exit.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {


		if (menu.isMenuShowing()) {
			menu.showContent(true);
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A static web view from the club fragment; while it has history, back steps through
			// pages instead of leaving the section.
			WebView webView = FragmentElClub.webView;
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				// Back stack entries come from transactions added to it, such as the badge screen
				// pushed after a new user's login.
				if (manager.getBackStackEntryCount() > 0) {
					manager.popBackStackImmediate();
				} else {
					// A second back press within the timer's 3000 ms closes the activity.
					// Otherwise the hint toast shows and the timer starts.
					if (flagBack) {
						finish();
					} else {
						Toast.makeText(this, getString(R.string.back), Toast.LENGTH_LONG).show();
						flagBack = true;
						timer.start();
					}
				}
			}
		}
		return true;
	}

	/**
	 * Hides the text labels of the four section entries.
	 */
	public void resetPosition() {
		position_noticias.setVisibility(View.INVISIBLE);
		position_estadisticas.setVisibility(View.INVISIBLE);
		position_minamin.setVisibility(View.INVISIBLE);
		position_fanpuma.setVisibility(View.INVISIBLE);
	}

	/**
	 * Sets every entry to white text, its plain icon and not selected, then toggles the menu. When
	 * a menu entry calls this, the menu is open, so the toggle closes it.
	 */
	private void resetButtons() {

		position_noticias.setTextColor(activity.getResources().getColor(R.color.white));
		position_estadisticas.setTextColor(activity.getResources().getColor(R.color.white));
		position_minamin.setTextColor(activity.getResources().getColor(R.color.white));
		position_fanpuma.setTextColor(activity.getResources().getColor(R.color.white));

		imageNoticias.setImageResource(R.drawable.noticias);
		imageEstadisticas.setImageResource(R.drawable.estadisticas);
		imageMinAMin.setImageResource(R.drawable.minuto);
		imageClub.setImageResource(R.drawable.club);

		Menu_Noticias.setSelected(false);
		Menu_Estadisticas.setSelected(false);
		Menu_MinaMin.setSelected(false);
		Menu_FanPuma.setSelected(false);

		menu.toggle();


	}


	/**
	 * For each known entry, and only when there is no parent activity, this logs an analytics
	 * event and sets RESULT_OK with the entry's id under "IDENTIFICADOR". That is the same key as
	 * ID_MENU, so a caller's onActivityResult can route to that section. All entries except news
	 * also reset AdapterNoticias.itemClicked to 0, and profile opens ActivityLogin too. Every
	 * path, unknown ids included, ends with finish().
	 */
	public void goSeccionMenu(View v) {
		switch (v.getId()) {
			case R.id.Option_Noticias:
				if (getParent() != null) {

				} else {
					FlurryAgent.logEvent("Feed");
					Intent data = new Intent();
					data.putExtra("IDENTIFICADOR", R.id.Option_Noticias);
					setResult(RESULT_OK, data);
				}
				break;
			case R.id.Option_Perfil:
				if (getParent() != null) {

				} else {
					AdapterNoticias.itemClicked = 0;
					FlurryAgent.logEvent("Login");
					Intent data = new Intent();
					data.putExtra("IDENTIFICADOR", R.id.Option_Perfil);
					setResult(RESULT_OK, data);

					startMenuActivity();
				}
				break;
			case R.id.Option_Estadisticas:
				if (getParent() != null) {



				} else {
					AdapterNoticias.itemClicked = 0;
					FlurryAgent.logEvent("Estadisticas");
					Intent data = new Intent();
					data.putExtra("IDENTIFICADOR",
							R.id.Option_Estadisticas);
					setResult(RESULT_OK, data);
				}
				break;
			case R.id.Option_MinaMin:
				if (getParent() != null) {



				} else {
					AdapterNoticias.itemClicked = 0;
					FlurryAgent.logEvent("Minuto");
					Intent data = new Intent();
					data.putExtra("IDENTIFICADOR", R.id.Option_MinaMin);
					setResult(RESULT_OK, data);
				}
				break;
			case R.id.Option_FanPuma:
				if (getParent() != null) {


				} else {
					AdapterNoticias.itemClicked = 0;
					FlurryAgent.logEvent("Club");
					Intent data = new Intent();
					data.putExtra("IDENTIFICADOR",
							R.id.Option_FanPuma);
					setResult(RESULT_OK, data);
				}
				break;

		}
		finish();
	}

	/**
	 * Updates the offline banner before switching. Profile opens ActivityLogin and leaves the
	 * fragment null, as an unknown id also does, so goFragment changes nothing in those cases.
	 */
	public void goSeccion(int id) {
		Fragment newFragment = null;

		if (CManager.isOnline())
			offline.setVisibility(View.GONE);
		else
			offline.setVisibility(View.VISIBLE);



		switch (id) {
			case R.id.Option_Noticias:
				newFragment = new FragmentNoticias();

				break;
			case R.id.Option_Perfil:


				startMenuActivity();

				break;
			case R.id.Option_Estadisticas:
				newFragment = new FragmentEstadisticas();

				break;
			case R.id.Option_MinaMin:
				newFragment = new FragmentMinAMin();

				break;
			case R.id.Option_FanPuma:
				newFragment = new FragmentElClub();
				break;
		}

		goFragment(newFragment);

	}

	/**
	 * A null fragment is ignored. The replace is not added to the back stack, so back from a
	 * section goes to the double-press exit rather than to the previous section.
	 */
	public void goFragment(Fragment newFragment) {
		if (newFragment != null) {
			FragmentTransaction transaction = manager.beginTransaction();

			// With a null name, POP_BACK_STACK_INCLUSIVE pops every back stack entry. The pop is
			// queued before this transaction is committed, so the new fragment always replaces the
			// container on an emptied stack.
			manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			// Uses the same fade for enter, exit, pop-enter and pop-exit.
			transaction.setCustomAnimations(android.R.anim.fade_in,
					android.R.anim.fade_out, android.R.anim.fade_in,
					android.R.anim.fade_out);

			transaction.replace(R.id.container, newFragment);


			transaction.commit();

		}
	}

	/**
	 * Shows a progress dialog and runs the Facebook login through Parse. The callback splits four
	 * ways: an error is logged, a null user (cancelled) is logged, a new user gets profile
	 * defaults saved, and a returning user's stored fields are shown.
	 */
	private class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final ProgressDialog pd = new ProgressDialog(
					MainActivity.this);
			pd.setMessage("Iniciando sesi\u00f3n en Facebook");
			pd.show();

			// Permissions asked for at login; email can still come back missing if the user
			// declines it.
			List<String> permissions = Arrays.asList("email", "public_profile",
					"user_friends");

			ParseFacebookUtils.logIn(permissions, MainActivity.this, new LogInCallback() {

				@Override
				public void done(final ParseUser user, ParseException err) {
					Log.d("Login", "done");
					pd.dismiss();
					if (err != null) {
						Log.e("Login", err.getMessage());
					} else if (user == null) {
						Log.d("Login",
								"El usuario cancel\u00f3 el inicio de sesi\u00f3n con Facebook");
					} else if (user.isNew()) {


						Log.d("Login",
								"Usuario registrado e identificado a trav\u00e9s de Facebook");

						// A new user is set up only with an open session. The Graph profile is
						// fetched, the defaults are saved, and only after the save succeeds does
						// the header update.
						if (ParseFacebookUtils.getSession() != null
								&& ParseFacebookUtils.getSession().isOpened()) {

							Log.d("LoginPumas", "Entra nuevo usuario");


							Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
								@Override
								public void onCompleted(final GraphUser graphUser, Response response) {

									Log.d("LoginPumas", "OnCompleted");

									if (graphUser != null) {

										currentUser = ParseUser.getCurrentUser();


										// The email is copied only when the key is present and not
										// null, so a user who declined email keeps the Parse
										// default.
										if (graphUser.asMap().containsKey("email") && graphUser.asMap().get("email") != null) {
											String emailParse = graphUser.asMap().get("email").toString();
											currentUser.setEmail(emailParse);
										}
										currentUser.put("userId", graphUser.getId());
										// Starting values for every new user: 10 points, rank
										// "Novato", and idRank "Rank1", which picks the badge
										// screen shown below.
										currentUser.put("score", 10);
										currentUser.put("name", graphUser.getName());
										currentUser.put("rank", "Novato");
										currentUser.put("idRank", "Rank1");
										currentUser.saveInBackground(new SaveCallback() {
											@Override
											public void done(ParseException e) {
												if (e == null) {

													final String urlFacebook = "http://graph.facebook.com/"
															+ graphUser.getId()
															+ "/picture?type=large";

													userName.setText(graphUser.getName());
													userLegend.setText(currentUser.getString("rank"));
													userScore.setText(currentUser.getNumber("score") + " puntos");

													UrlImageViewHelper.setUrlDrawable(profileImage, urlFacebook,
															new UrlImageViewCallback() {

																@Override
																public void onLoaded(ImageView imageView,
																					 Bitmap loadedBitmap, String url,
																					 boolean loadedFromCache) {
																	imageView.setImageBitmap(getRoundedShape(loadedBitmap));
																}

															});

													Menu_MisLogros.setVisibility(View.VISIBLE);

													login.setVisibility(View.GONE);
													logout.setVisibility(View.VISIBLE);
													userName.setVisibility(View.VISIBLE);
													holderInfo.setVisibility(View.VISIBLE);
													holderUserBadge.setVisibility(View.VISIBLE);

													FragmentTransaction transaction = manager.beginTransaction();

													transaction.setCustomAnimations(android.R.anim.fade_in,
															android.R.anim.fade_out, android.R.anim.fade_in,
															android.R.anim.fade_out);
													// Added to the back stack so that back leaves the
													// badge screen and returns to the section under it.
													transaction.addToBackStack(null);
													transaction.replace(R.id.container, BadgeInfo.NewInstance(currentUser.getString("idRank")));
													transaction.commit();

													menu.showContent(true);

													Log.i("Login", "usuario registrado");
												} else {
													// A failed save leaves the header logged out and
													// shows the networkFail message.
													Log.e("login", "CODE = " + e.getCode());
													Log.e("login", e.getMessage());
													Toast.makeText(MainActivity.this, getString(R.string.networkFail), Toast.LENGTH_LONG).show();
												}
											}
										});

									} else if (response.getError() != null) {
										Log.i("Login", "no hay usuario");
										if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
												|| (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
											ParseUser.logOut();
										} else {
											Log.d("Login",
													"Some other error: "
															+ response.getError()
															.getErrorMessage());
										}
									}

								}
							});

							request.executeAsync();
						} else {
							Log.e("Login","new user session closed");
						}
					} else {
						// A returning user with an open session gets the header filled from stored
						// Parse fields without a Graph request, then the menu closes.
						Log.d("Login",
								"Usuario identificado a trav\u00e9s de Facebook");

						if (ParseFacebookUtils.getSession() != null
								&& ParseFacebookUtils.getSession().isOpened()) {
							Log.i("Login", "sesion");

							FlurryAgent.logEvent("IniciaSesion");


							currentUser = ParseUser.getCurrentUser();
							Log.d("ParseUser", "" + currentUser.getString("rank"));
							Log.d("LoginPumas", "" + currentUser.getNumber("score"));

							userName.setText(currentUser.getString("name"));
							userLegend.setText(currentUser.getString("rank"));
							userScore.setText(currentUser.getNumber("score")
									+ " puntos");

							final String urlFacebook = "http://graph.facebook.com/"
									+ currentUser.getString("userId")
									+ "/picture?type=large";

							UrlImageViewHelper.setUrlDrawable(profileImage, urlFacebook,
									new UrlImageViewCallback() {

										@Override
										public void onLoaded(ImageView imageView,
															 Bitmap loadedBitmap, String url,
															 boolean loadedFromCache) {
											imageView.setImageBitmap(getRoundedShape(loadedBitmap));
										}

									});

							login.setVisibility(View.GONE);
							logout.setVisibility(View.VISIBLE);
							userName.setVisibility(View.VISIBLE);
							holderInfo.setVisibility(View.VISIBLE);
							holderUserBadge.setVisibility(View.VISIBLE);
							Menu_MisLogros.setVisibility(View.VISIBLE);

							menu.showContent(true);

						} else {
							Log.e("login","not new user session closed");
						}

					}
				}
			});
		}
	}

	/**
	 * Requests a garbage collection, then queues removal of every back stack entry; the pop runs
	 * asynchronously, not right away.
	 */
	private void clearBackStack() {
		System.gc();
		manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * The result goes to ParseFacebookUtils first, so a Facebook login started by logIn can
	 * complete; a NullPointerException from that call is ignored. Then RESULT_OK with extras
	 * routes to the section in ID_MENU, a cancel does nothing, and any other code shows a generic
	 * error toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			ParseFacebookUtils.finishAuthentication(requestCode, resultCode,
					data);
		} catch (NullPointerException e) {

		}
		switch (resultCode) {
			case RESULT_OK:
				Bundle res = data.getExtras();
				if (res != null) {
					try {
						goSeccion(res.getInt(ID_MENU));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
				break;
			case RESULT_CANCELED:
				break;
			default:
				Toast.makeText(this, "Ocurri\u00f3 un error inesperado",
						Toast.LENGTH_LONG).show();
				break;

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i("pachuca", "onStart");


		// Opens the analytics session that onStop closes, keyed by the analytics_id string.
		FlurryAgent.onStartSession(this, getString(R.string.analytics_id));
	}

	@Override
	protected void onPause()

	{
		super.onPause();
		Log.i("pachuca", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		Log.i("pachuca", "onStop");
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the progress dialog does not outlive the activity's
		// window.
		dialog.dismiss();
		super.onDestroy();
		Log.i("pachuca", "onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("pachuca", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("pachuca", "onResume");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	/**
	 * Passes the scan frequency as the "scanfreq" extra set to 10; the service reads how it is
	 * used.
	 */
	public void startBeaconDiscovery() {

		Intent serviceScan = new Intent(this, NCSBeaconService.class);
		serviceScan.putExtra("scanfreq", 10);
		startService(serviceScan);
	}

	/**
	 * Slides the bars left by 17% of their own width over 250 ms, and fillAfter keeps them in that
	 * spot after the animation ends.
	 */
	private void openMenu(){

		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.17f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(250);
		ta.setFillAfter(true);
		bars.startAnimation(ta);

		final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	private void closeMenu(){

		// The reverse of openMenu, moving the bars from -17% back to their resting place.
		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.17f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		ta.setDuration(250);
		ta.setFillAfter(true);
		bars.startAnimation(ta);

		final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Opens ActivityLogin with request code 0 and the slide transition; onActivityResult routes by
	 * the section id it returns.
	 */
	private void startMenuActivity() {

		Intent menuIntent = new Intent(this, ActivityLogin.class);
		startActivityForResult(menuIntent, 0);
		overridePendingTransition(R.anim.slidein, R.anim.slideout);
	}
}
