/*
 * Shows the current Parse user's rank badges and opens a badge's detail fragment when one of the
 * user's badges is tapped. onCreate binds the ten badge views and nine rank labels before calling
 * badgesUser, because badgesUser reaches them through putBadge, setListeners and clearTexts. For a
 * user linked to Facebook, it then runs an async Graph "me" request whose callback redraws the
 * badges and passes the stored score to GamificationFunctions.checkRank. The user's "idRank"
 * string decides how many badges light up, and the last putBadge call in each case decides which
 * badges keep click listeners. onResume repeats the badge pass, and Flurry sessions open in
 * onStart and close in onStop.
 */
package com.brisarix.puebla.Login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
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
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.Badges.BadgeInfo;
import com.brisarix.puebla.Gamification.GamificationFunctions;
import com.brisarix.puebla.Puebla;
import com.brisarix.puebla.R;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;

/**
 * Extends ActionBarActivity so getSupportFragmentManager is available for the fragment swaps into
 * Menu_container.
 */
public class ActivityLogin extends ActionBarActivity {

    /**
     * Static handle to an instance of this activity; onDestroy sets it back to null only when it
     * still points at the instance being destroyed.
     */
    public static Activity activity;
    /**
     * goFragment and every badge listener commit transactions through this field and read it at
     * call time, so it must be set before a badge is tapped.
     */
    public FragmentManager manager;
    private Button login, logout;
    private TextView userName;
    /**
     * Read in onCreate and again in every onResume; the Graph callback reads this field rather
     * than a local, so it sees whatever value the field holds when the response arrives.
     */
    private ParseUser currentUser;
    /**
     * badge1 to badge9 form the rank row and badge10 is the view with id PrincipalBadge; rank N is
     * drawn in badgeN.
     */
    private ImageView profileImage, badgeUser,badge1,badge2,badge3, badge4, badge5,
            badge6, badge7, badge8, badge9,badge10, contorno;
    private ProgressBar progressBar;
    private LinearLayout holderInfo, holderUserBadge;
    /**
     * rank1 to rank9 are the labels clearTexts resets to white; no label is paired with badge10.
     */
    private TextView rank1, rank2, rank3, rank4, rank5, rank6, rank7, rank8, rank9, userLegend, userScore;
    private static final String RANK = "RANK";

    /**
     * Non-cancelable loading dialog shown only while the Graph request for a linked user is in
     * flight; both callback branches dismiss it, and onDestroy dismisses it again in case the
     * activity goes away first.
     */
    private ProgressDialog dialog;
    private Bundle bundle;

    /**
     * Re-reads the current user on every resume, so the badges reflect a login or logout done
     * while the activity was hidden. With no user, this shows the registration toast again; a
     * user not linked to Facebook keeps every badge off.
     */
    public void onResume(){
        currentUser = ParseUser.getCurrentUser();
        // A linked user gets the badges redrawn from the cached idRank with no new Graph request;
        // a null user goes through badgesUser only to get the toast.
        if(currentUser==null || ParseFacebookUtils.isLinked(currentUser)) badgesUser(currentUser);
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.fragment_login);
        // Holds the most recently created instance of this activity, until it is destroyed.
        activity = this;

        // Logged on every creation; onDestroy calls endTimedEvent with the same event name.
        FlurryAgent.logEvent("Menu");

        // initParse(0) runs on the main thread; if it throws NetworkOnMainThreadException the
        // error is shown as a toast and creation continues.
        try {
            ((Puebla) this.getApplication()).initParse(0);
        }catch (NetworkOnMainThreadException e){
            Toast.makeText(this, "Error switch parse", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

        // Each badge listener attached later reads this field when tapped, so it has to be
        // assigned before the user can interact.
        manager = getSupportFragmentManager();
        badge1=(ImageView)findViewById(R.id.badge1_login);
        badge2=(ImageView)findViewById(R.id.badge2_login);
        badge3=(ImageView)findViewById(R.id.badge3_login);
        badge4=(ImageView)findViewById(R.id.badge4_login);
        badge5=(ImageView)findViewById(R.id.badge5_login);
        badge6=(ImageView)findViewById(R.id.badge6_login);
        badge7=(ImageView)findViewById(R.id.badge7_login);
        badge8=(ImageView)findViewById(R.id.badge8_login);
        badge9=(ImageView)findViewById(R.id.badge9_login);
        // badge10 is filled only when idRank is Rank10.
        badge10=(ImageView)findViewById(R.id.PrincipalBadge);
        rank1=(TextView)findViewById(R.id.rank1);
        rank2=(TextView)findViewById(R.id.rank2);
        rank3=(TextView)findViewById(R.id.rank3);
        rank4=(TextView)findViewById(R.id.rank4);
        rank5=(TextView)findViewById(R.id.rank5);
        rank6=(TextView)findViewById(R.id.rank6);
        rank7=(TextView)findViewById(R.id.rank7);
        rank8=(TextView)findViewById(R.id.rank8);
        rank9=(TextView)findViewById(R.id.rank9);

        currentUser = ParseUser.getCurrentUser();
        // Called as soon as the badge and rank views exist, since badgesUser touches them through
        // putBadge; the views found after this line are not used by it. With no user this already
        // shows the registration toast.
        badgesUser(currentUser);

        //Panels
        progressBar = (ProgressBar) findViewById(R.id.progressBarLogIn);
        profileImage = (ImageView) findViewById(R.id.imageViewProfileImage);
        holderInfo = (LinearLayout)findViewById(R.id.holderInfo);
        holderUserBadge = (LinearLayout)findViewById(R.id.holderUserBadge);

        //Buttons
        login = (Button) findViewById(R.id.button_login);
        logout = (Button)findViewById(R.id.button_logout);

        //image stuff
        contorno = (ImageView)findViewById(R.id.imageViewContorno);

        //Info from user
        userName = (TextView) findViewById(R.id.tvUserName);
        userLegend = (TextView)findViewById(R.id.textViewLegend);
        userScore = (TextView)findViewById(R.id.textViewPuntos);
        badgeUser = (ImageView)findViewById(R.id.badge);

        //Dialog
        dialog = new ProgressDialog(this);
        dialog.setMessage("Cargando Perfil");
        dialog.setCancelable(false);

        currentUser = ParseUser.getCurrentUser();

        // Only a user who is both present and linked to Facebook gets the profile request; any
        // other case falls to the else branch, which leaves the badges off and not clickable.
        if(currentUser!=null && ParseFacebookUtils.isLinked(currentUser)){
            dialog.show();
            // newMeRequest uses the Facebook session Parse holds for the linked user; the badges
            // drawn earlier in onCreate stay on screen under the dialog until this callback runs.
            Request request = Request.newMeRequest(ParseFacebookUtils.getSession(), new Request.GraphUserCallback() {
                @Override
                public void onCompleted(final GraphUser user, Response response) {
                    if (user != null) {

                        dialog.dismiss();
                        Log.i("grahpUser", "true");
                        // Redraws the badges once the Graph request returns a user, then passes
                        // the user's score as an int to checkRank (0 when it has none).
                        badgesUser(currentUser);
                        GamificationFunctions.checkRank(ActivityLogin.this, currentUser.getInt("score"), 2);

                    } else {

                        dialog.dismiss();

                        // A null user with no error object only dismisses the dialog.
                        if (response.getError() != null) {
                            // Both authentication categories mean the session can't be used as is,
                            // so the Parse user is logged out; this callback does not redraw the
                            // badges afterwards.
                            if ((response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_RETRY)
                                    || (response.getError().getCategory() == FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION)) {
                                // The facebook session was invalidated.
                                ParseUser.logOut();

                            } else {
                                Log.d("Login", "Some other error: " + response.getError().getErrorMessage());
                            }
                        }
                    }
                }
            });
            // Returns at once, so onCreate finishes with the dialog still showing.
            request.executeAsync();

        }else{
            Log.i("currentUser", "null");

            // Listeners are removed and images reset, so a user who is absent or not linked ends
            // with all ten badges showing badge_off and none opening BadgeInfo, even if badgesUser
            // set them moments before.
            removeListeners();
            badgesOff();

        }


    }

    /**
     * Returns a new 178x208 ARGB_8888 bitmap with the source stretched over the whole area and
     * everything outside a centred circle left transparent. The source is scaled to fill both
     * sides independently, so its aspect ratio is not kept, and the input bitmap is only read.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
        int targetWidth = 178;
        int targetHeight = 208;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight,Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        // Centre is (88.5, 103.5) and the radius is min(178, 208)/2 = 89, so the circle spans x
        // from -0.5 to 177.5 and y from 14.5 to 192.5; bands of about 14.5 pixels at top and
        // bottom stay transparent.
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth), 
                        ((float) targetHeight)) / 2),
                        Path.Direction.CCW);

        // Clipping must come before drawBitmap, since only drawing done after clipPath is limited
        // to the circle.
        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;

        // A null Paint draws with default settings; the source Rect covers the whole input and the
        // destination Rect the whole target.
        canvas.drawBitmap(sourceBitmap, 
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()), 
                        new Rect(0, 0, targetWidth,
                                targetHeight), null);

    return targetBitmap;
	}


	/**
	 * Swaps the fragment in Menu_container with fades for both entering and popping, and adds the
	 * transaction to the back stack so Back restores the previous fragment; a null argument does
	 * nothing.
	 */
	public void goFragment(Fragment secondFragment) {
        if(secondFragment != null)
        {
            FragmentTransaction ft = manager.beginTransaction();
            ft.setCustomAnimations(android.R.anim.fade_in,
                    android.R.anim.fade_out,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
            );
            ft.addToBackStack(null);
            ft.replace(R.id.Menu_container, secondFragment);
            ft.commit();
        }
	}
	
	
	/**
	 * Lights badges 1 through N for an idRank of RankN, compared ignoring case, by calling
	 * putBadge once per badge in ascending order. Badges above N keep their current image, an
	 * idRank that is null or outside Rank1 to Rank10 changes nothing, and a null user only gets
	 * the registration toast. The parameter hides the field of the same name.
	 */
	public void badgesUser(ParseUser currentUser){
        if(currentUser!=null){
            if(currentUser.getString("idRank")!=null) {
                Log.d("currrentUser", ""+ currentUser.getString("idRank"));
                // Example: idRank "rank3" matches at Rank3, so putBadge runs for Rank1, Rank2 and
                // Rank3; the Rank3 call runs last, leaving badges 1 to 3 with listeners and 4 to
                // 10 without.
                if(currentUser.getString("idRank").equalsIgnoreCase("Rank1")) {
                    badge1.setImageResource(putBadge("Rank1"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank2")){
                    // Ascending order matters because each putBadge call first re-attaches all ten
                    // listeners; only the removals of the last call survive.
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank3")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank4")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank5")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                    badge5.setImageResource(putBadge("Rank5"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank6")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                    badge5.setImageResource(putBadge("Rank5"));
                    badge6.setImageResource(putBadge("Rank6"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank7")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                    badge5.setImageResource(putBadge("Rank5"));
                    badge6.setImageResource(putBadge("Rank6"));
                    badge7.setImageResource(putBadge("Rank7"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank8")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                    badge5.setImageResource(putBadge("Rank5"));
                    badge6.setImageResource(putBadge("Rank6"));
                    badge7.setImageResource(putBadge("Rank7"));
                    badge8.setImageResource(putBadge("Rank8"));

                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank9")){
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                    badge5.setImageResource(putBadge("Rank5"));
                    badge6.setImageResource(putBadge("Rank6"));
                    badge7.setImageResource(putBadge("Rank7"));
                    badge8.setImageResource(putBadge("Rank8"));
                    badge9.setImageResource(putBadge("Rank9"));
                }else if(currentUser.getString("idRank").equalsIgnoreCase("Rank10")) {
                    badge1.setImageResource(putBadge("Rank1"));
                    badge2.setImageResource(putBadge("Rank2"));
                    badge3.setImageResource(putBadge("Rank3"));
                    badge4.setImageResource(putBadge("Rank4"));
                    badge5.setImageResource(putBadge("Rank5"));
                    badge6.setImageResource(putBadge("Rank6"));
                    badge7.setImageResource(putBadge("Rank7"));
                    badge8.setImageResource(putBadge("Rank8"));
                    badge9.setImageResource(putBadge("Rank9"));
                    badge10.setImageResource(putBadge("Rank10"));
                }
            }

        }else{
            // With no user no badge image or listener is touched here; onCreate calls badgesOff
            // and removeListeners itself when it needs the badges off.
            Toast.makeText(this, "Debes registrarte en facebook", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the drawable id for a rank name, compared ignoring case, or 0 for any other name. As
     * a side effect it re-attaches listeners to all ten badges, turns the nine rank labels white,
     * then removes the listeners from every badge above the given rank, so the call made last
     * decides which badges can be opened.
     */
    public int putBadge(String badge){
        int badgeID = 0;

        // Listeners are set before the removals below; swapping these steps would leave all ten
        // badges clickable whatever the rank.
        setListeners();
        clearTexts();
        // Example: Rank4 returns canterano and clears the listeners of badge5 to badge10, leaving
        // badge1 to badge4 clickable.
        if(badge.equalsIgnoreCase("Rank1")) {
            badgeID=R.drawable.novato;
            badge2.setOnClickListener(null);
            badge3.setOnClickListener(null);
            badge4.setOnClickListener(null);
            badge5.setOnClickListener(null);
            badge6.setOnClickListener(null);
            badge7.setOnClickListener(null);
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank2")){
            badgeID=R.drawable.canchero;
            badge3.setOnClickListener(null);
            badge4.setOnClickListener(null);
            badge5.setOnClickListener(null);
            badge6.setOnClickListener(null);
            badge7.setOnClickListener(null);
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank3")){
            badgeID=R.drawable.fuerzas_basicas;
            badge4.setOnClickListener(null);
            badge5.setOnClickListener(null);
            badge6.setOnClickListener(null);
            badge7.setOnClickListener(null);
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank4")){
            badgeID=R.drawable.canterano;
            badge5.setOnClickListener(null);
            badge6.setOnClickListener(null);
            badge7.setOnClickListener(null);
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank5")){
            badgeID=R.drawable.debutante;
            badge6.setOnClickListener(null);
            badge7.setOnClickListener(null);
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank6")){
            badgeID=R.drawable.titular;
            badge7.setOnClickListener(null);
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank7")){
            badgeID=R.drawable.estrella;
            badge8.setOnClickListener(null);
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank8")){
            badgeID=R.drawable.capitan;
            badge9.setOnClickListener(null);
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank9")) {
            badgeID = R.drawable.leyenda;
            badge10.setOnClickListener(null);
        }else if(badge.equalsIgnoreCase("Rank10")) {
            badgeID = R.drawable.poblano;
            }


        // An unknown name falls through every branch, returning 0 with all ten listeners still
        // attached.
        return  badgeID;
    }
    /**
     * Gives each badgeN a new listener that shows BadgeInfo.NewInstance("RankN") in
     * Menu_container, with the same fades and back-stack entry as goFragment; each call replaces
     * any earlier listener on these views.
     */
    private void setListeners(){
        badge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank1"));
                ft.commit();
            }
        });
        badge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank2"));
                ft.commit();
            }
        });
        badge3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank3"));
                ft.commit();
            }
        });
        badge4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank4"));
                ft.commit();
            }
        });
        badge5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank5"));
                ft.commit();
            }
        });
        badge6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank6"));
                ft.commit();
            }
        });
        badge7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank7"));
                ft.commit();
            }
        });
        badge8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank8"));
                ft.commit();
            }
        });
        badge9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank9"));
                ft.commit();
            }
        });
        badge10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
                ft.addToBackStack(null);
                ft.replace(R.id.Menu_container, BadgeInfo.NewInstance("Rank10"));
                ft.commit();
            }
        });
    }

    /**
     * putBadge runs this on each call, so after any badge pass all nine labels are white.
     */
    public void clearTexts(){
        rank1.setTextColor(getResources().getColor(R.color.white));
        rank2.setTextColor(getResources().getColor(R.color.white));
        rank3.setTextColor(getResources().getColor(R.color.white));
        rank4.setTextColor(getResources().getColor(R.color.white));
        rank5.setTextColor(getResources().getColor(R.color.white));
        rank6.setTextColor(getResources().getColor(R.color.white));
        rank7.setTextColor(getResources().getColor(R.color.white));
        rank8.setTextColor(getResources().getColor(R.color.white));
        rank9.setTextColor(getResources().getColor(R.color.white));
    }


    /**
     * Clears the listener on all ten badges, so none opens BadgeInfo until putBadge runs again.
     */
    public void removeListeners(){
        badge1.setOnClickListener(null);
        badge2.setOnClickListener(null);
        badge3.setOnClickListener(null);
        badge4.setOnClickListener(null);
        badge5.setOnClickListener(null);
        badge6.setOnClickListener(null);
        badge7.setOnClickListener(null);
        badge8.setOnClickListener(null);
        badge9.setOnClickListener(null);
        badge10.setOnClickListener(null);
    }

    /**
     * Shows badge_off in all ten badge views but leaves their listeners alone, so onCreate pairs
     * it with removeListeners.
     */
    public void badgesOff(){
        badge1.setImageResource(R.drawable.badge_off);
        badge2.setImageResource(R.drawable.badge_off);
        badge3.setImageResource(R.drawable.badge_off);
        badge4.setImageResource(R.drawable.badge_off);
        badge5.setImageResource(R.drawable.badge_off);
        badge6.setImageResource(R.drawable.badge_off);
        badge7.setImageResource(R.drawable.badge_off);
        badge8.setImageResource(R.drawable.badge_off);
        badge9.setImageResource(R.drawable.badge_off);
        badge10.setImageResource(R.drawable.badge_off);
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Starts a Flurry session keyed by the analytics_id string resource; onStop ends it, so
        // each start pairs with one stop.
        FlurryAgent.onStartSession(this, getString(R.string.analytics_id));

    }

    @Override
    protected void onStop(){
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    @Override
    protected void onDestroy(){
        // Dismissed before super.onDestroy so the dialog window is not left attached to an
        // activity that is going away.
        dialog.dismiss();
        // Clears the static handle only if no newer instance has replaced it, so destroying an old
        // instance does not wipe a live one.
        if(activity == this) activity = null;
        super.onDestroy();
        // Runs after super.onDestroy and ends the Flurry event named Menu that onCreate logged.
        FlurryAgent.endTimedEvent("Menu");
    }

}
