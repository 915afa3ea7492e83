/*
 * Shows the next match as a standalone card. onCreateView inflates it, starts a Parse query for
 * one Feed row whose type is exactly "nextMatch", and attaches the booking listener at once. The
 * query callback stores the row in the object field and fills the title, venue, team names, time
 * and calendar day. It also sets each logo from a bundled drawable or a downloaded file. The
 * booking listener reads that shared field, so it can only act after the callback has stored a
 * row.
 */
package com.brisarix.puebla.Noticias.Partido.childs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brisarix.puebla.MinAMin.FragmentMinAMin;
import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.Date;

public class FragmentNextMatch extends Fragment {

	/**
	 * Written by the query callback and read by the booking listener. It is null until a row
	 * arrives and stays null when the query fails.
	 */
	private ParseObject object;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final Activity activity = getActivity();
		// Inflated against the container without attaching it, so the container's layout params
		// apply and the caller adds the view.
		View view = inflater.inflate(R.layout.item_prox_partido, container, false);
		final TextView title = (TextView) view.findViewById(R.id.textViewTitleNextMatch);
		final TextView place = (TextView) view.findViewById(R.id.textViewPlaceMatch);
		final TextView timeMatch = (TextView) view.findViewById(R.id.textViewTimeMatch);
		final ImageView homeImage = (ImageView) view.findViewById(R.id.imageViewHomeTeamImageNM);
		final TextView homeName = (TextView) view.findViewById(R.id.textViewHomeTeamNameNM);
		final ImageView visitorImage = (ImageView) view.findViewById(R.id.imageViewVisitorTeamImageNM);
		final TextView visitorName = (TextView) view.findViewById(R.id.textViewVisitorTeamNameNM);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar_nextMatch);
		final TextView month = (TextView) view.findViewById(R.id.textViewMonth);
		final TextView day = (TextView) view.findViewById(R.id.textViewDay);
		LinearLayout booked = (LinearLayout) view.findViewById(R.id.holderBooked);
		
		ParseQuery<ParseObject> queryNextMatch = ParseQuery.getQuery("Feed");
		// This is an exact match on "nextMatch" with no sort order or cache policy, so the row
		// used is whichever one Parse returns first.
		queryNextMatch.whereEqualTo("type", "nextMatch");
		queryNextMatch.getFirstInBackground(new GetCallback<ParseObject>() {
			@Override
			public void done(ParseObject objectM, ParseException e) {
				if (e == null) {
					// Stored before the null check, so the booking listener sees the same row this
					// card displays.
					object = objectM;
					if (object != null){
						Date date = object.getDate("dateMatch");
						Log.i("date", "" + date);
						progressBar.setVisibility(View.GONE);
						title.setText(object.getString("title") + " - " + object.getString("description"));
						place.setText(object.getString("placeMatch"));
						// These are the same Date.toString positions, in the device time zone.
						// "Sat Mar 14 19:00:00 CST 2015" gives "19:00 HRS", month "Mar" and day
						// "14". A row without dateMatch leaves them as laid out.
						if (date != null) timeMatch.setText(date.toString().substring(11, 16) + " HRS");
						homeName.setText(object.getString("localTeam"));
						visitorName.setText(object.getString("visitTeam"));
						if (date != null) month.setText(date.toString().substring(4, 7));
						if (date != null) day.setText(date.toString().substring(8, 10));
						String home = object.getString("localLogo");
						String visitor = object.getString("visitLogo");
						// Only a null logo name switches to the uploaded localImage file. An empty
						// name has no dot, so it leaves the image as laid out.
						if(home == null){
							UrlImageViewHelper.setUrlDrawable(homeImage,
									object.getParseFile("localImage").getUrl(),
									new UrlImageViewCallback() {

								@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
								@Override
								public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
									imageView.setImageBitmap(bitmap);
								}
							});
						}else if(home.contains(".")){
							// strip the 4-character file extension
							homeImage.setImageResource(FragmentMinAMin.putImage(home.substring(0, home.length()-4)));
						}
						// Same rule for the visitor: null downloads visitImage, while a dotted
						// name such as "team.png" maps through putImage as "team".
						if(visitor == null){
							UrlImageViewHelper.setUrlDrawable(visitorImage,
									object.getParseFile("visitImage").getUrl(),
									new UrlImageViewCallback() {

								@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
								@Override
								public void onLoaded(ImageView imageView, Bitmap bitmap,String url, boolean loadedFromCache) {
									imageView.setImageBitmap(bitmap);
								}
							});
						}else if(visitor.contains(".")){
							visitorImage.setImageResource(FragmentMinAMin.putImage(visitor.substring(0, visitor.length()-4)));
						}
					}else
						Toast.makeText(activity, "No se encontró último partido", Toast.LENGTH_LONG).show();
				} else {
					// Failures log under the "Last Match" tag, hide the spinner and show the same
					// not-found toast as the null-row case.
					Log.d("Last Match", "Error: " + e.getMessage());
					progressBar.setVisibility(View.GONE);
					Toast.makeText(activity, "No se encontró último partido", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		booked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nothing to book until the match has been loaded
				if (object == null)
					return;
				// Builds the same prefilled calendar event request as the booking button in
				// FragmentItemMatch, without the GamificationFunctions call.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				// The start time is sent only when dateMatch is present, as epoch milliseconds.
				if (object.getDate("dateMatch") != null)
					intent.putExtra("beginTime", object.getDate("dateMatch").getTime());
				intent.putExtra("title", object.getString("title") + " - " + object.getString("description"));
				intent.putExtra("description", object.getString("description"));
				intent.putExtra("hasAlarm", 1);
				intent.putExtra("eventLocation", object.getString("placeMatch"));
				
				activity.startActivity(intent);
				
			}
		});
		
		return view;
	}
}
