/*
 * Shows one match card whose content depends on the integer argument set by newInstanse: 1 loads
 * the newest Feed row typed lastMatch, 2 the newest typed min, and 3 the newest typed nextMatch.
 * onCreateView inflates the card, looks its views up into final locals and starts a background
 * Parse query, then returns the view before any data has arrived. The query callback later fills
 * the texts, sets each team logo from either a bundled drawable name or an uploaded file, and
 * chooses between the score block and the booking block. Only the min card gets a click listener
 * on rlMatch, which opens FragmentMinAMin. Only the nextMatch card wires its booking button to the
 * device calendar.
 */
package com.brisarix.puebla.Noticias.Partido.childs;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brisarix.puebla.Gamification.GamificationFunctions;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.MinAMin.FragmentMinAMin;
import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class FragmentItemMatch extends Fragment{
	
	/**
	 * Bundle key for the 1-to-3 selector, read back through getArguments in onCreateView.
	 */
	private static final String POSITION = "MATCH POSITION";
	/**
	 * The card root is kept as a field so the min callback can attach its click listener after the
	 * query returns.
	 */
	private RelativeLayout rlMatch;
	
	/**
	 * The selector lives in the arguments Bundle, which the framework keeps and hands back when it
	 * recreates the fragment. Values outside 1 to 3 reach the default case and leave the card
	 * unfilled.
	 */
	public static FragmentItemMatch newInstanse(int position){
		FragmentItemMatch itemMatch = new FragmentItemMatch();
		Bundle bundle = new Bundle();
		bundle.putInt(POSITION, position);
		
		itemMatch.setArguments(bundle);
		// Keeps this instance across activity recreation after configuration changes, so the
		// adapter's fragment objects are not rebuilt.
		itemMatch.setRetainInstance(true);
		
		return itemMatch;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Captured once for the callbacks, which use it for toasts, colors and screen changes
		// after onCreateView has returned.
		final FragmentActivity activity = getActivity();
		View view = inflater.inflate(R.layout.item_partido, null);
		rlMatch = (RelativeLayout) view.findViewById(R.id.rlMatch);
		Bundle args = getArguments();
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_partido);
		final LinearLayout holderBooked = (LinearLayout) view.findViewById(R.id.holderBooked);
		final LinearLayout holderScores = (LinearLayout) view.findViewById(R.id.holderScores);
		final TextView match = (TextView) view.findViewById(R.id.textViewMatch);
		final TextView status = (TextView) view.findViewById(R.id.textViewStatus);
		final TextView homeName = (TextView) view.findViewById(R.id.textViewHomeTeamName);
		final TextView homeScore = (TextView) view.findViewById(R.id.textViewHomeTeamScore);
		final ImageView homeImage = (ImageView) view.findViewById(R.id.imageViewHomeTeamImage);
		final TextView visitorName = (TextView) view.findViewById(R.id.textViewVisitorTeamName);
		final TextView visitorScore = (TextView) view.findViewById(R.id.textViewVisitorTeamScore);
		final ImageView visitorImage = (ImageView) view.findViewById(R.id.imageViewVisitorTeamImage);
		final Button booked = (Button) view.findViewById(R.id.bookedMatch);
		final TextView horario = (TextView) view.findViewById(R.id.textViewHorario);
		
		// Each case only starts a query and breaks, so the view returned below is still unfilled
		// when it reaches the pager.
		switch (args.getInt(POSITION)) {
		case 1:
			
			// All three cases read the same Feed class and differ only in the type values and in
			// how the row is shown.
			ParseQuery<ParseObject> queryLastMatch = ParseQuery.getQuery("Feed");
			// The list holds "lastMatch" and its lower-case form "lastmatch", so rows typed with
			// either casing match.
			queryLastMatch.whereContainedIn("type", Arrays.asList("lastMatch" ,"lastMatch".toLowerCase()));
			// Sorting newest first makes getFirstInBackground yield the most recent row. With
			// NETWORK_ELSE_CACHE, a network failure falls back to the cached result of this same
			// query.
			queryLastMatch.orderByDescending("createdAt");
			queryLastMatch.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			// Parse runs this callback on the main thread, so it can touch the captured views
			// directly.
			queryLastMatch.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(final ParseObject object, ParseException e) {
					if (e == null) {
						if (object != null){
							// The spinner is hidden and the score block shown once a row arrives.
							// On an error, including no row, the spinner is hidden too.
							progressBar.setVisibility(View.GONE);
							holderScores.setVisibility(View.VISIBLE);
							holderBooked.setVisibility(View.GONE);
							// Each field is written only when the row has its key, and a missing
							// key leaves the layout's text. The title line needs both keys, so
							// title "Jornada 5" and description "Local vs Visita" give "Jornada 5
							// - Local vs Visita".
							if(object.containsKey("title") && object.containsKey("description"))
								match.setText(object.getString("title") + " - " + object.getString("description"));
							if(object.containsKey("statusMatch"))
								status.setText(object.getString("statusMatch"));
							if(object.containsKey("localTeam"))
								homeName.setText(object.getString("localTeam"));
							if(object.containsKey("localScore"))
								homeScore.setText(object.getString("localScore"));
							if(object.containsKey("visitTeam"))
								visitorName.setText(object.getString("visitTeam"));
							if(object.containsKey("visitScore"))
								visitorScore.setText(object.getString("visitScore"));
							// Logos are handled only when both logo keys exist, so a row with just
							// one of them leaves both images as laid out. A null or empty logo
							// name means the image comes from the uploaded localImage or
							// visitImage file instead of a bundled drawable.
							if(object.containsKey("localLogo") && object.containsKey("visitLogo")){
								final String home = object.getString("localLogo");
								final String visitor = object.getString("visitLogo");
								if(home == null || home.equals("")){
									try {
										// UrlImageViewHelper fetches the file's URL away from this
										// call. The callback then places the resulting bitmap on
										// the view.
										UrlImageViewHelper.setUrlDrawable(homeImage,
												object.getParseFile("localImage").getUrl(),
												new UrlImageViewCallback() {

											@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
											@Override
											public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
												imageView.setImageBitmap(bitmap);
											}
										});
									} catch (NullPointerException ex) {
										// A row without the image file makes getParseFile return
										// null and getUrl throw. The exception is printed and the
										// default image stays.
										ex.printStackTrace();
									}
								}else if(home.contains(".")){
									// strip the 4-character file extension
									homeImage.setImageResource(FragmentMinAMin.putImage(home.substring(0, home.length()-4)));
								}
								// The visitor side follows the same rules on its own, so one team
								// can use a drawable while the other uses a download.
								if(visitor == null || visitor.equals("")){
									try {
										UrlImageViewHelper.setUrlDrawable(visitorImage,
												object.getParseFile("visitImage").getUrl(),
												new UrlImageViewCallback() {

											@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
											@Override
											public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
												imageView.setImageBitmap(bitmap);
											}
										});
									} catch (NullPointerException ex) {
										ex.printStackTrace();
									}
								}else if(visitor.contains(".")){
									// A name such as "team.png" becomes "team", and
									// FragmentMinAMin.putImage turns that into a resource id. A
									// non-empty name without a dot leaves the image unchanged.
									visitorImage.setImageResource(FragmentMinAMin.putImage(visitor.substring(0, visitor.length()-4)));
								}
							}
						}else
							Toast.makeText(activity, "No se encontró último partido", Toast.LENGTH_LONG).show();
					} else {
						// Failures are logged and the spinner hidden.
						Log.d("Last Match", "Error: " + e.getMessage());
						progressBar.setVisibility(View.GONE);
					}
				}
			});

			break;
		case 2:
			
			ParseQuery<ParseObject> queryMinAMin = ParseQuery.getQuery("Feed");
			// Both list entries are "min", so only rows with exactly that type match. Apart from
			// that, this is the same newest-first, network-then-cache fetch as the first case.
			queryMinAMin.whereContainedIn("type", Arrays.asList("min" ,"min".toLowerCase()));
			queryMinAMin.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			queryMinAMin.orderByDescending("createdAt");
			queryMinAMin.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(final ParseObject object, ParseException e) {
					if (e == null) {
						if (object != null){
							progressBar.setVisibility(View.GONE);
							holderScores.setVisibility(View.VISIBLE);
							holderBooked.setVisibility(View.GONE);
							if(object.containsKey("title") && object.containsKey("description"))
								match.setText(object.getString("title") + " - " + object.getString("description"));
							if(object.containsKey("statusMatch")){
								// A status equal to "Finalizado" in any letter case is shown in
								// red. Other statuses keep the layout's text color.
								if(object.getString("statusMatch").equalsIgnoreCase("Finalizado")){
									status.setText(object.getString("statusMatch"));		
									status.setTextColor(activity.getResources().getColor(R.color.red));
								}else
									status.setText(object.getString("statusMatch"));		
							}
							if(object.containsKey("localTeam"))
								homeName.setText(object.getString("localTeam"));
							if(object.containsKey("localScore"))
								homeScore.setText(object.getString("localScore"));
							if(object.containsKey("visitTeam"))
								visitorName.setText(object.getString("visitTeam"));
							if(object.containsKey("visitScore"))
								visitorScore.setText(object.getString("visitScore"));
							// Same logo rules as the first case: a null or empty name downloads
							// the uploaded file, and a dotted name maps to a bundled drawable.
							if(object.containsKey("localLogo") && object.containsKey("visitLogo")){
								String home = object.getString("localLogo");
								String visitor = object.getString("visitLogo");
								if(home == null || home.equals("")){
									try {
										UrlImageViewHelper.setUrlDrawable(homeImage,
												object.getParseFile("localImage").getUrl(),
												new UrlImageViewCallback() {

											@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
											@Override
											public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
												imageView.setImageBitmap(bitmap);
											}
										});
									} catch (NullPointerException ex) {
										ex.printStackTrace();
									}
								}else if(home.contains(".")){
									homeImage.setImageResource(FragmentMinAMin.putImage(home.substring(0, home.length()-4)));
								}
								if(visitor == null || visitor.equals("")){
									try {
										UrlImageViewHelper.setUrlDrawable(visitorImage,
												object.getParseFile("visitImage").getUrl(),
												new UrlImageViewCallback() {

											@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
											@Override
											public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
												imageView.setImageBitmap(bitmap);
											}
										});
									} catch (NullPointerException ex) {
										ex.printStackTrace();
									}
								}else if(visitor.contains(".")){
									visitorImage.setImageResource(FragmentMinAMin.putImage(visitor.substring(0, visitor.length()-4)));
								}
							}
							// The listener is attached only after a min row has loaded, so taps
							// before that, or after an error, do nothing.
							rlMatch.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Relies on the host being MainActivity and uses its manager
									// field to swap the whole R.id.container content, not just
									// this pager page.
									FragmentTransaction ft = ((MainActivity) activity).manager.beginTransaction();
									// The four fades cover entering, exiting, and both directions
									// when the back stack pops.
									ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
									// The back-stack entry lets the Back key return from
									// FragmentMinAMin to the screen holding the pager.
									ft.addToBackStack(null);
									ft.replace(R.id.container, new FragmentMinAMin());
									ft.commit();
								}
							});
						}else
							Toast.makeText(activity, "No se encontró partido actual", Toast.LENGTH_LONG).show();
					} else {
						Log.d("Min a Min", "Error: " + e.getMessage());
						progressBar.setVisibility(View.GONE);
					}
				}
			});
			
			break;
		case 3:
			
			ParseQuery<ParseObject> queryNextMatch = ParseQuery.getQuery("Feed");
			// Same newest-first, network-then-cache fetch as above, for rows typed "nextMatch" or
			// "nextmatch".
			queryNextMatch.whereContainedIn("type", Arrays.asList("nextMatch" ,"nextMatch".toLowerCase()));
			queryNextMatch.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
			queryNextMatch.orderByDescending("createdAt");
			queryNextMatch.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(final ParseObject object, ParseException e) {
					if (e == null) {
						if (object != null){
							Date date = object.getDate("dateMatch");
							// In the device time zone, for example "19:00 hrs - 14/Mar/2015"; a row
							// without dateMatch gives no schedule text.
							String horarioString = date == null ? "" : new SimpleDateFormat("HH:mm 'hrs - 'dd/MMM/yyyy", Locale.ENGLISH).format(date);
							progressBar.setVisibility(View.GONE);
							// For the upcoming match, the score block is hidden and the booking
							// block shown instead, the reverse of the other two cases.
							holderScores.setVisibility(View.GONE);
							holderBooked.setVisibility(View.VISIBLE);
							if(object.containsKey("title") && object.containsKey("description"))
								match.setText(object.getString("title") + " - " + object.getString("description"));
							// On this card, the status line carries the venue in upper case, so
							// "Estadio Central" is shown as "ESTADIO CENTRAL".
							if(object.containsKey("placeMatch"))
								status.setText(object.getString("placeMatch").toUpperCase());
							if(object.containsKey("localTeam"))
								homeName.setText(object.getString("localTeam"));
							if(object.containsKey("localScore"))
								homeScore.setText(object.getString("localScore"));
							if(object.containsKey("visitTeam"))
								visitorName.setText(object.getString("visitTeam"));
							if(object.containsKey("visitScore"))
								visitorScore.setText(object.getString("visitScore"));
							if(object.containsKey("localLogo") && object.containsKey("visitLogo")){
								String home = object.getString("localLogo");
								String visitor = object.getString("visitLogo");
								// The schedule text is written only inside this block, so a row
								// lacking either logo key shows no time even when dateMatch is
								// set.
								horario.setText(horarioString);
								if(home == null || home.equals("")){
									try {
										UrlImageViewHelper.setUrlDrawable(homeImage,
												object.getParseFile("localImage").getUrl(),
												new UrlImageViewCallback() {

											@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
											@Override
											public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
												imageView.setImageBitmap(bitmap);
											}
										});
									} catch (NullPointerException ex) {
										ex.printStackTrace();
									}
								}else if(home.contains(".")){
									homeImage.setImageResource(FragmentMinAMin.putImage(home.substring(0, home.length()-4)));
								}
								if(visitor == null || visitor.equals("")){
									try {
										UrlImageViewHelper.setUrlDrawable(visitorImage,
												object.getParseFile("visitImage").getUrl(),
												new UrlImageViewCallback() {

											@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
											@Override
											public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
												imageView.setImageBitmap(bitmap);
											}
										});
									} catch (NullPointerException ex) {
										ex.printStackTrace();
									}
								}else if(visitor.contains(".")){
									visitorImage.setImageResource(FragmentMinAMin.putImage(visitor.substring(0, visitor.length()-4)));
								}
							}
							// The booking button is wired only once a nextMatch row exists, and it
							// captures the callback's final object, so every tap books that same
							// row.
							booked.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// ACTION_EDIT with the calendar event item type asks a
									// calendar app to open its event editor, prefilled from the
									// extras below.
									Intent intent = new Intent(Intent.ACTION_EDIT);
									intent.setType("vnd.android.cursor.item/event");
									// beginTime goes out as epoch milliseconds and is left out
									// entirely when the row has no dateMatch.
									if (object.getDate("dateMatch") != null)
										intent.putExtra("beginTime", object.getDate("dateMatch").getTime());
									intent.putExtra("title", object.getString("title") + " - " + object.getString("description"));
									intent.putExtra("description", object.getString("description"));
									// hasAlarm 1 requests a reminder on the event, and the venue
									// string is sent as eventLocation.
									intent.putExtra("hasAlarm", 1);
									intent.putExtra("eventLocation", object.getString("placeMatch"));
									
									// The row's object id is passed to
									// GamificationFunctions.booked before the calendar starts, so
									// this call happens on every tap, whatever the user then does
									// in the editor.
									GamificationFunctions.booked(activity, object.getObjectId());
									
									activity.startActivity(intent);
								}
							});
						}else
							Toast.makeText(activity, "No se encontró último partido", Toast.LENGTH_LONG).show();
					} else {
						Log.d("Next Match", "Error: " + e.getMessage());
						progressBar.setVisibility(View.GONE);
					}
				}
			});
			
			break;
		// Any other selector returns the inflated card with no query, so nothing ever replaces its
		// initial state.
		default:
			break;
		}
		
		return view;
	}
}
