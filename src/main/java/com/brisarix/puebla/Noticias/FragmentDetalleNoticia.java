/*
 * Shows one news item held in a Parse object: its title, its description, a relative "Hace ..."
 * age and an optional image, plus buttons to share it through WhatsApp, Twitter or Facebook. Each
 * share button first requires both a current Parse user and an open Facebook session. Otherwise it
 * shows a login prompt whose yes button toggles the main menu. A share launch is reported to
 * GamificationFunctions and logged to Flurry. Facebook sharing uses the native share dialog when
 * it is available and the web feed dialog otherwise, and the UiLifecycleHelper receives each
 * lifecycle call and activity result so the native dialog's outcome comes back here.
 */
package com.brisarix.puebla.Noticias;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.Gamification.GamificationFunctions;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.AdMobTools;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;

public class FragmentDetalleNoticia extends Fragment {

	/**
	 * Cached in onCreate and used by every click handler and toast below.
	 */
	private FragmentActivity activity;
	private FragmentManager manager;
	/**
	 * The news item shown, read for "title", "description", "date" and the optional "image" file;
	 * its object id is passed to each gamification call.
	 */
	private ParseObject object;
	/**
	 * Created in onCreate and fed every lifecycle callback below, so it can track the pending
	 * native Facebook share dialog.
	 */
	private UiLifecycleHelper uiHelper;
	private View viewActionBar;
	/**
	 * Refreshed from ParseUser on each share click rather than read once, so a login made after
	 * the view was built still counts.
	 */
	private ParseUser currentUser;

	/**
	 * NAME is put before the title in the feed dialog; CAPTION and DESCRIPTION go into both
	 * Facebook dialogs.
	 */
	private final String NAME = "";
	private final String CAPTION = "Puebla Oficial";
	private final String DESCRIPTION = "¡Descarga tu app de Puebla Oficial y disfruta lo mismo que yo!";

	/**
	 * The news object is kept only in a field and not in the arguments Bundle, so this fragment
	 * must be built through this method, and the object is not restored if the system recreates
	 * the fragment; a fragment recreated that way goes back to the list.
	 */
	public static FragmentDetalleNoticia newInstance(ParseObject obj) {
		FragmentDetalleNoticia fragment = new FragmentDetalleNoticia();
		fragment.object = obj;
		return fragment;
	}
	
	/**
	 * Builds a Spanish relative age by subtracting the date from the current clock, picking the
	 * largest unit the difference reaches and truncating the count. For example, a difference of
	 * 12,000,000 ms is at least an hour but under a day, so 12,000,000 / 3,600,000 = 3 gives "Hace
	 * 3 hora(s)". A difference of one minute or less, including a future date with a negative
	 * difference, gives "Hace un momento". A null date throws inside the try and yields "Hace
	 * mucho".
	 */
	public static String getHace(Date date) {
		String hace = "Hace ";
		
		try {
			long parseMilis = date.getTime();
			long diferencia = System.currentTimeMillis() - parseMilis;
			
			// Month and year lengths are averages in milliseconds
			if (diferencia <= DateUtils.MINUTE_IN_MILLIS) hace += "un momento";
			else if (diferencia >= DateUtils.HOUR_IN_MILLIS) {
				if (diferencia >= DateUtils.DAY_IN_MILLIS) {
					if (diferencia >= DateUtils.WEEK_IN_MILLIS) {
						if (diferencia >= 2.62974383E09) {
							if (diferencia >= 3.1556926E10) {
								if (diferencia >= 3.1556926E10) hace += "mucho";
							} else {
								// A month count of exactly 1 gets the singular "mes"; larger
								// counts, up to the year bound, get the plural form.
								int val = (int) (diferencia / 2.62974383E09);
								if (val == 1) hace += val +" mes";
								else hace += val +" mese(s)";
							}
						} else hace += (int) (diferencia / DateUtils.WEEK_IN_MILLIS) +" semana(s)";
					} else hace += (int) (diferencia / DateUtils.DAY_IN_MILLIS) +" día(s)";
				} else hace += (int) (diferencia / DateUtils.HOUR_IN_MILLIS) +" hora(s)";
			} else hace += (int) (diferencia / DateUtils.MINUTE_IN_MILLIS) +" minuto(s)";
		} catch (Exception e) {
			hace = "Hace mucho";
		}
		return hace;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Static flag on MainActivity, cleared each time a detail fragment is created.
		MainActivity.FlagBarPrincipal = false;
		
		// No session status callback is passed, so session changes are not reported to this
		// fragment. The helper still needs onCreate with the saved state to restore a pending
		// dialog call.
		uiHelper = new UiLifecycleHelper(activity, null);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Returning null leaves this fragment without a view while the asynchronous back stack pop
		// takes effect.
		if (object == null) {
			getFragmentManager().popBackStack();
			return null;
		}
		View view = inflater.inflate(R.layout.fragment_detalle_noticia, container, false);

		final ImageView imageNew = (ImageView) view.findViewById(R.id.imageNew);
		TextView title = (TextView) view.findViewById(R.id.titleNew);
		TextView description = (TextView) view.findViewById(R.id.descriptionNew);
		TextView timeAgo = (TextView) view.findViewById(R.id.tvTimeAgoNoticeDetail);
		ImageView ivTwitter = (ImageView) view.findViewById(R.id.ivTwitterNoticeDetail);
		ImageView ivWhatsapp = (ImageView) view.findViewById(R.id.ivWhatsappNoticeDetail);
		ImageView ivFacebbok = (ImageView) view.findViewById(R.id.ivFacebookNoticeDetail);

		title.setText(object.getString("title"));
		description.setText(object.getString("description"));
		timeAgo.setText(getHace(object.getDate("date")));
		// The image is optional. When present, UrlImageViewHelper loads it from the Parse file URL
		// into the header view.
		if(object.getParseFile("image") != null)
		{
			UrlImageViewHelper.setUrlDrawable(imageNew, object.getParseFile("image").getUrl());
		}

		ivWhatsapp.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				final Session session = Session.getActiveSession();
				// Both a Parse user and an opened Facebook session are required here, even though
				// the share goes to WhatsApp and not to Facebook.
				currentUser = ParseUser.getCurrentUser();
				if(currentUser != null && session != null && session.isOpened()){

					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");

					sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 

					// Restricts the chooser to that single app. If the app is not installed,
					// ActivityNotFoundException is thrown before the chooser and caught below.
					sharingIntent.setPackage("com.whatsapp");

					// Only the image URL is shared as text, so an item without an image sends the
					// intent with no text extra.
					if(object.getParseFile("image") != null)
					{
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, object.getParseFile("image").getUrl());	
					}

					try{
						if (activity.getPackageManager().queryIntentActivities(sharingIntent, 0).size() == 0) throw new android.content.ActivityNotFoundException();
						activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));

						// The gamification call and the Flurry event follow a chooser launch, so
						// they count launches, not confirmed shares; the user can still back out
						// of WhatsApp.
						GamificationFunctions.shareWhats(activity, object.getObjectId());
						
						FlurryAgent.logEvent("WhatsApp");
					}catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(activity,activity.getString(R.string.cantShare), Toast.LENGTH_LONG).show();
					}
				}else{
					// Tapping outside cannot dismiss this prompt; "NO" only closes it and "Si"
					// calls goSesion.
					AlertDialog.Builder mensaje = new AlertDialog.Builder(activity);
					mensaje.setCancelable(false);
					mensaje.setTitle("No has iniciado sesión");
					mensaje.setMessage(activity.getResources().getString(R.string.logIn)+"\n "+
							"¿Deseas iniciar sesión?");
					mensaje.setNegativeButton("NO", null);
					mensaje.setPositiveButton("Si", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goSesion();
						}
					});
					mensaje.show();
				}
			}
		});

		ivFacebbok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final Session session = Session.getActiveSession();
				currentUser = ParseUser.getCurrentUser();
				if(currentUser != null && session != null && session.isOpened()){
					// The native share dialog needs an installed Facebook app that supports it;
					// without one, control falls to the web feed dialog.
					if (FacebookDialog.canPresentShareDialog(activity.getApplicationContext(), 
							FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {

						// Publish the post using the Share Dialog
						@SuppressWarnings("deprecation")
						FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
						.setName(""+object.getString("title"))
						.setCaption(CAPTION)
						.setDescription(DESCRIPTION)
						.setLink(object.getParseFile("image") != null ? object.getParseFile("image").getUrl() : null)
						.setApplicationName(activity.getResources().getString(R.string.app_name))
						.build();
						if(uiHelper == null || shareDialog == null){

						}else{
							// Tracking the pending call lets uiHelper match the result that later
							// arrives in onActivityResult. The gamification share is recorded when
							// the dialog is shown, before the user posts.
							uiHelper.trackPendingDialogCall(shareDialog.present());
							GamificationFunctions.shareFacebook(activity, object.getObjectId());
						}

					} else {
						// Fallback. For example, publish the post using the Feed Dialog
						publishFeedDialog(object, activity);
					}
					// Logged after either dialog path, whatever the user then does in the dialog.
					FlurryAgent.logEvent("Facebook");
				}else{

					AlertDialog.Builder mensaje = new AlertDialog.Builder(activity);
					mensaje.setCancelable(false);
					mensaje.setTitle("No has iniciado sesión");
					// Uses the Facebook login string rather than the general one shown by the
					// other two buttons.
					mensaje.setMessage(activity.getResources().getString(R.string.logFace)+"\n "+
							"¿Deseas iniciar sesión?");
					mensaje.setNegativeButton("NO", null);
					mensaje.setPositiveButton("Si", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goSesion();
						}
					});
					mensaje.show();

				}

			}
		});

		ivTwitter.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				final Session session = Session.getActiveSession();
				currentUser = ParseUser.getCurrentUser();
				if(currentUser != null && session != null && session.isOpened()){

					Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
					sharingIntent.setType("text/plain");

					sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					sharingIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 

					// You can name whichever app you want to share through, like line or wechat
					sharingIntent.setPackage("com.twitter.android");
					if(object.getParseFile("image") != null)
					{
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, object.getParseFile("image").getUrl());	
					}else
					{
						// Unlike WhatsApp, Twitter always gets some text: the image URL or a fixed
						// placeholder phrase.
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Algún texto por aquí");
					}

					try{
						if (activity.getPackageManager().queryIntentActivities(sharingIntent, 0).size() == 0) throw new android.content.ActivityNotFoundException();
						activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));
						// Recorded only once the chooser has started, as with WhatsApp.
						GamificationFunctions.shareTwitter(activity, object.getObjectId());
						FlurryAgent.logEvent("Twitter");
					}catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(activity,activity.getString(R.string.cantShare), Toast.LENGTH_LONG).show();
					}
				}else{
					AlertDialog.Builder mensaje = new AlertDialog.Builder(activity);
					mensaje.setCancelable(false);
					mensaje.setTitle("No has iniciado sesión");
					mensaje.setMessage(activity.getResources().getString(R.string.logIn)+"\n "+
							"¿Deseas iniciar sesión?");
					mensaje.setNegativeButton("NO", null);
					mensaje.setPositiveButton("Si", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							goSesion();
						}
					});
					mensaje.show();

				}

			}
		});
		
		// Loads the banner ad into the adView inside this layout before the view is returned.
		AdMobTools.addAdMob(R.id.adView, view);

		return view;
	}

	/**
	 * Toggles the static sliding menu held by MainActivity; the three login prompts call it from
	 * their "Si" button.
	 */
	public void goSesion(){
		MainActivity.menu.toggle();
	}

	/**
	 * Builds feed parameters from the item, opens a web feed dialog on the active Facebook session
	 * and reports the outcome with toasts. The gamification share is recorded only when Facebook
	 * returns a post id.
	 */
	private void publishFeedDialog(final ParseObject object, final FragmentActivity act) {
		Bundle params = new Bundle();
		params.putString("name", NAME+object.getString("title"));
		params.putString("caption", CAPTION);
		params.putString("description", DESCRIPTION);
		// Without an image the "link" key is left out entirely.
		if(object.getParseFile("image") != null)
			params.putString("link", object.getParseFile("image").getUrl());

		WebDialog feedDialog = (
				new WebDialog.FeedDialogBuilder(activity,
						Session.getActiveSession(),
						params))
						.setOnCompleteListener(new OnCompleteListener() {

							@Override
							public void onComplete(Bundle values,
									FacebookException error) {
								// There are four outcomes. No error with a post id means posted,
								// and no error without a post id means cancelled in the dialog. A
								// FacebookOperationCanceledException means the dialog was closed,
								// and any other exception is reported as a failure.
								if (error == null) {
									// When the story is posted, echo the success
									// and the post Id.
									final String postId = values.getString("post_id");
									if (postId != null) {
										Toast.makeText(act,
												"Posted story, id: "+postId,
												Toast.LENGTH_SHORT).show();
										GamificationFunctions.shareFacebook(act, object.getObjectId());
									} else {
										// User clicked the Cancel button
										Toast.makeText(act.getApplicationContext(), 
												"Publish cancelled", 
												Toast.LENGTH_SHORT).show();
									}
								} else if (error instanceof FacebookOperationCanceledException) {
									// User clicked the "x" button
									Toast.makeText(act.getApplicationContext(), 
											"Publish cancelled", 
											Toast.LENGTH_SHORT).show();
								} else {
									// Generic, ex: network error
									Toast.makeText(act.getApplicationContext(), 
											"Error posting story", 
											Toast.LENGTH_SHORT).show();
								}
							}

						})
						.build();
		feedDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the result so uiHelper can resolve the share dialog call tracked above. These
		// callbacks only log and toast; no gamification is recorded here.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
				Toast.makeText(activity, String.format("Error: %s", error.toString()), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
				Toast.makeText(activity, "Success", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * uiHelper must get onResume, onPause, onDestroy and onSaveInstanceState in step with the
	 * fragment so the tracked dialog call survives pauses and recreation.
	 */
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
}
