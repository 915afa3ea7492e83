/*
 * Shows the details of one badge rank. The rank string is stored in the fragment arguments.
 * onCreateView queries the Parse "Badges" class for the row whose idRank matches it, and an
 * asynchronous callback fills three text views and loads the large image into the badge view.
 * Without a rank argument, nothing is fetched and the layout defaults stay.
 */
package com.brisarix.puebla.Badges;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class BadgeInfo extends Fragment{

    /**
     * Argument key for the rank. The other four constants are column names that are both tested
     * with containsKey and read from the fetched row.
     */
    public static final String BADGERANK = "BADGERANK";
    public static final String IMAGE_BIG = "imageBig";
    public static final String DESCRIPTION = "description";
    public static final String CONGRATULATION = "congratulations";
    public static final String RANK = "rank";

    /**
     * The rank is compared with idRank, for example "Rank3" as BadgesFragment passes it.
     * setRetainInstance(true) keeps this instance and its arguments across configuration changes
     * such as rotation.
     */
    public static BadgeInfo NewInstance(String rank){
        BadgeInfo fragment = new BadgeInfo();
        Bundle args = new Bundle();
        args.putString(BADGERANK, rank);
        fragment.setArguments(args);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity();

        View v = inflate.inflate(R.layout.badge_info, container, false);
        RelativeLayout backLayout = (RelativeLayout) v.findViewById(R.id.rlBadgeInfoBack);

        // setOnClickListener marks the view clickable even when given null, so taps on this
        // background are consumed here instead of reaching views behind the fragment.
        backLayout.setOnClickListener(null);

        Bundle args = getArguments();

        // These are final because the query callback captures them and writes to them after
        // onCreateView has returned.
        final TextView textViewLegend = (TextView)v.findViewById(R.id.badgeLegend);
        final TextView textViewCongratulation = (TextView)v.findViewById(R.id.badgeCongratulation);
        final TextView textViewDescription = (TextView)v.findViewById(R.id.badgedescription);
        final ImageView currentBadge = (ImageView)v.findViewById(R.id.currentBadge);

        if(args!= null && args.containsKey(BADGERANK)){
            String rank = args.getString(BADGERANK);

            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Badges");
            // With CACHE_THEN_NETWORK, Parse may call done twice, first with a cached row and then
            // with the network result, so the setters below can run twice.
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            // When several rows share one idRank, getFirst returns the one with the lowest
            // orderRank.
            query.orderByAscending("orderRank");
            query.whereEqualTo("idRank",rank);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if(e==null){
                        if(parseObject != null){
                            // Each field is set only when its key exists, so a missing column
                            // leaves the layout text in place.
                            if(parseObject.containsKey(RANK)){
                                textViewLegend.setText(parseObject.getString(RANK));
                            }
                            if(parseObject.containsKey(CONGRATULATION)){
                                textViewCongratulation.setText(parseObject.getString(CONGRATULATION));
                            }
                            if(parseObject.containsKey(DESCRIPTION)){
                                textViewDescription.setText(parseObject.getString(DESCRIPTION));
                            }
                            if(parseObject.containsKey(IMAGE_BIG)){
                                try {
                                    UrlImageViewHelper.setUrlDrawable(currentBadge,
                                            parseObject.getParseFile(IMAGE_BIG).getUrl(),
                                            new UrlImageViewCallback() {
                                                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                                                @Override
                                                public void onLoaded(ImageView imageView, Bitmap bitmap, String s, boolean b) {
                                                    imageView.setImageBitmap(bitmap);
                                                }
                                            });
                                } catch(NullPointerException e1){
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            Log.i("BADGE","No se encontró badge");
                        }
                    } else {
                        Log.d("Badge Info", "New Instance Error: "+ e.getMessage());
                    }
                }
            });
        }


        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
