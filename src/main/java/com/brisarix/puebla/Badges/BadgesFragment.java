/*
 * Shows a ladder of ten badge images for a rank string and decides which badges respond to taps.
 * onCreateView binds ten ImageViews and nine TextViews into fields, then for rank RankN sets the
 * images of badges 1 through N, calling putBadge once per badge in ascending order. Each putBadge
 * call first reinstalls listeners on all ten badges and resets the nine labels to black, then
 * highlights its own label and removes the listeners of every higher badge. Only the state left by
 * the last call, the user's rank, therefore persists. Tapping an enabled badge replaces the
 * activity's container with a BadgeInfo for that rank and pushes the change onto the back stack.
 */
package com.brisarix.puebla.Badges;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisarix.puebla.MenuActivity;
import com.brisarix.puebla.R;

public class BadgesFragment extends Fragment {

    private final static String TAG = "BadgesFragment";
    /**
     * Captured in onCreateView and cast to MenuActivity inside the click listeners, so taps only
     * work when a MenuActivity hosts this fragment.
     */
    private Activity activity;


    /**
     * badge1 to badge9 hold the per-rank badge views; badge10 is bound to the PrincipalBadge view
     * and stands for Rank10.
     */
    private ImageView badge1,badge2,badge3,badge4,badge5,badge6,badge7,badge8,badge9,badge10;
    /**
     * rank1 to rank9 are the labels recolored by putBadge and clearTexts. Rank10 has no label, so
     * no text is highlighted for it.
     */
    private TextView logros,rank1,rank2,rank3,rank4,rank5,rank6,rank7,rank8,rank9;


    /**
     * Argument key for the rank. Its value is matched case-insensitively against Rank1 through
     * Rank10.
     */
    private static final String RANK = "RANK";


    /**
     * Stores the rank in the argument Bundle. setRetainInstance(true) keeps this instance and its
     * arguments across configuration changes such as rotation.
     */
    public static BadgesFragment NewInstance(String rank){

        BadgesFragment fragment = new BadgesFragment();
        Bundle args = new Bundle();
        args.putString(RANK, rank);

        fragment.setArguments(args);
        fragment.setRetainInstance(true);

        return fragment;
    }


    /**
     * All views are looked up and stored in fields before any putBadge call. putBadge,
     * setListeners and clearTexts all dereference those fields and would fail if run before this
     * point.
     */
    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: Badges view created");
        // The listeners read this field only when tapped, so refreshing it on every view creation
        // keeps it pointing at the current host.
        activity = getActivity();

        View v = inflate.inflate(R.layout.badge_info,container,false);
        Bundle args = getArguments();

        badge1=(ImageView)v.findViewById(R.id.badge1_login);
        badge2=(ImageView)v.findViewById(R.id.badge2_login);
        badge3=(ImageView)v.findViewById(R.id.badge3_login);
        badge4=(ImageView)v.findViewById(R.id.badge4_login);
        badge5=(ImageView)v.findViewById(R.id.badge5_login);
        badge6=(ImageView)v.findViewById(R.id.badge6_login);
        badge7=(ImageView)v.findViewById(R.id.badge7_login);
        badge8=(ImageView)v.findViewById(R.id.badge8_login);
        badge9=(ImageView)v.findViewById(R.id.badge9_login);
        // PrincipalBadge serves as the tenth badge; its image is set only when the rank is Rank10.
        badge10 =(ImageView)v.findViewById(R.id.PrincipalBadge);

        logros=(TextView)v.findViewById(R.id.logros);
        rank1=(TextView)v.findViewById(R.id.rank1);
        rank2=(TextView)v.findViewById(R.id.rank2);
        rank3=(TextView)v.findViewById(R.id.rank3);
        rank4=(TextView)v.findViewById(R.id.rank4);
        rank5=(TextView)v.findViewById(R.id.rank5);
        rank6=(TextView)v.findViewById(R.id.rank6);
        rank7=(TextView)v.findViewById(R.id.rank7);
        rank8=(TextView)v.findViewById(R.id.rank8);
        rank9=(TextView)v.findViewById(R.id.rank9);

        // With no arguments, a missing key or a null value, no image is set and no listener is
        // attached, so every badge keeps its layout image and none responds to taps.
        if(args!=null && args.containsKey(RANK)) {
            if (args.getString(RANK) != null) {
                // Logged as received, before matching, so a value in another case such as "rank3"
                // shows up unchanged.
                Log.i("rank", args.getString(RANK));


                // Each branch fills badges 1 through N and ends with the user's rank. For Rank3:
                // putBadge("Rank1") disables badges 2-10; putBadge("Rank2") re-enables all and
                // disables 3-10; putBadge("Rank3") re-enables all, colors only rank3 and disables
                // 4-10. Net result: three images, badges 1-3 tappable, only rank3 highlighted, and
                // badges 4-10 untouched apart from losing their listeners.
                if (args.getString(RANK).equalsIgnoreCase("Rank1")) {
                    badge1.setImageResource(putBadge(args.getString(RANK)));
                } else {
                    if (args.getString(RANK).equalsIgnoreCase("Rank2")) {
                        badge1.setImageResource(putBadge("Rank1"));
                        badge2.setImageResource(putBadge(args.getString(RANK)));
                    } else {
                        if (args.getString(RANK).equalsIgnoreCase("Rank3")) {
                            badge1.setImageResource(putBadge("Rank1"));
                            badge2.setImageResource(putBadge("Rank2"));
                            badge3.setImageResource(putBadge(args.getString(RANK)));
                        } else {
                            if (args.getString(RANK).equalsIgnoreCase("Rank4")) {
                                badge1.setImageResource(putBadge("Rank1"));
                                badge2.setImageResource(putBadge("Rank2"));
                                badge3.setImageResource(putBadge("Rank3"));
                                badge4.setImageResource(putBadge(args.getString(RANK)));
                            } else {
                                if (args.getString(RANK).equalsIgnoreCase("Rank5")) {
                                    badge1.setImageResource(putBadge("Rank1"));
                                    badge2.setImageResource(putBadge("Rank2"));
                                    badge3.setImageResource(putBadge("Rank3"));
                                    badge4.setImageResource(putBadge("Rank4"));
                                    badge5.setImageResource(putBadge(args.getString(RANK)));
                                } else {
                                    if (args.getString(RANK).equalsIgnoreCase("Rank6")) {
                                        badge1.setImageResource(putBadge("Rank1"));
                                        badge2.setImageResource(putBadge("Rank2"));
                                        badge3.setImageResource(putBadge("Rank3"));
                                        badge4.setImageResource(putBadge("Rank4"));
                                        badge5.setImageResource(putBadge("Rank5"));
                                        badge6.setImageResource(putBadge(args.getString(RANK)));
                                    } else {
                                        if (args.getString(RANK).equalsIgnoreCase("Rank7")) {
                                            badge1.setImageResource(putBadge("Rank1"));
                                            badge2.setImageResource(putBadge("Rank2"));
                                            badge3.setImageResource(putBadge("Rank3"));
                                            badge4.setImageResource(putBadge("Rank4"));
                                            badge5.setImageResource(putBadge("Rank5"));
                                            badge6.setImageResource(putBadge("Rank6"));
                                            badge7.setImageResource(putBadge(args.getString(RANK)));
                                        } else {
                                            if (args.getString(RANK).equalsIgnoreCase("Rank8")) {
                                                badge1.setImageResource(putBadge("Rank1"));
                                                badge2.setImageResource(putBadge("Rank2"));
                                                badge3.setImageResource(putBadge("Rank3"));
                                                badge4.setImageResource(putBadge("Rank4"));
                                                badge5.setImageResource(putBadge("Rank5"));
                                                badge6.setImageResource(putBadge("Rank6"));
                                                badge7.setImageResource(putBadge("Rank7"));
                                                badge8.setImageResource(putBadge(args.getString(RANK)));
                                            } else {
                                                if (args.getString(RANK).equalsIgnoreCase("Rank9")) {
                                                    badge1.setImageResource(putBadge("Rank1"));
                                                    badge2.setImageResource(putBadge("Rank2"));
                                                    badge3.setImageResource(putBadge("Rank3"));
                                                    badge4.setImageResource(putBadge("Rank4"));
                                                    badge5.setImageResource(putBadge("Rank5"));
                                                    badge6.setImageResource(putBadge("Rank6"));
                                                    badge7.setImageResource(putBadge("Rank7"));
                                                    badge8.setImageResource(putBadge("Rank8"));
                                                    badge9.setImageResource(putBadge(args.getString(RANK)));
                                                } else {
                                                    // A value that matches none of Rank1 to Rank10, such
                                                    // as "Rank11", falls through every branch. putBadge
                                                    // is then never called and no listener is attached.
                                                    if (args.getString(RANK).equalsIgnoreCase("Rank10")) {
                                                        badge1.setImageResource(putBadge("Rank1"));
                                                        badge2.setImageResource(putBadge("Rank2"));
                                                        badge3.setImageResource(putBadge("Rank3"));
                                                        badge4.setImageResource(putBadge("Rank4"));
                                                        badge5.setImageResource(putBadge("Rank5"));
                                                        badge6.setImageResource(putBadge("Rank6"));
                                                        badge7.setImageResource(putBadge("Rank7"));
                                                        badge8.setImageResource(putBadge("Rank8"));
                                                        badge9.setImageResource(putBadge("Rank9"));
                                                        // For Rank10 the last putBadge call disables nothing
                                                        // and colors no label, so all ten badges stay
                                                        // tappable and all nine labels end up black.
                                                        badge10.setImageResource(putBadge(args.getString(RANK)));
                                                    }
                                                }
                                            }

                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return v;
    }


    /**
     * Returns the drawable id for one rank and, as a side effect, rebuilds the whole click and
     * color state for that rank. Matching ignores case. An unknown rank returns 0 after the reset,
     * leaving all ten badges tappable and every label black. Because of these side effects, a
     * caller that sets several badges must call it in ascending order so that the highest rank's
     * state is the one that remains.
     */
    public int putBadge(String rank){

        int r=0;
        // Listeners are reinstalled and labels reset first, so the rank-specific nulling and
        // coloring below start from the same state whatever earlier calls did.
        setListeners();
        clearTexts();

        if(rank.equalsIgnoreCase("Rank1")){
            r=R.drawable.novato;
            // Highlights only this rank's label, then removes the listeners of every higher badge
            // so that ranks not yet reached cannot open BadgeInfo.
            rank1.setTextColor(getResources().getColor(R.color.text_color_logros));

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
        else{
            // For Rank2, rank2 is highlighted and badges 3-10 lose their listeners, leaving badges
            // 1 and 2 tappable.
            if(rank.equalsIgnoreCase("Rank2")){
                r=R.drawable.canchero;
                rank2.setTextColor(getResources().getColor(R.color.text_color_logros));

                badge3.setOnClickListener(null);
                badge4.setOnClickListener(null);
                badge5.setOnClickListener(null);
                badge6.setOnClickListener(null);
                badge7.setOnClickListener(null);
                badge8.setOnClickListener(null);
                badge9.setOnClickListener(null);
                badge10.setOnClickListener(null);
            }
            else
            {
                if(rank.equalsIgnoreCase("Rank3")){
                    r=R.drawable.fuerzas_basicas;
                    rank3.setTextColor(getResources().getColor(R.color.text_color_logros));

                    badge4.setOnClickListener(null);
                    badge5.setOnClickListener(null);
                    badge6.setOnClickListener(null);
                    badge7.setOnClickListener(null);
                    badge8.setOnClickListener(null);
                    badge9.setOnClickListener(null);
                    badge10.setOnClickListener(null);

                }
                else {
                    if(rank.equalsIgnoreCase("Rank4")){
                        r=R.drawable.canterano;
                        rank4.setTextColor(getResources().getColor(R.color.text_color_logros));

                        badge5.setOnClickListener(null);
                        badge6.setOnClickListener(null);
                        badge7.setOnClickListener(null);
                        badge8.setOnClickListener(null);
                        badge9.setOnClickListener(null);
                        badge10.setOnClickListener(null);

                    }
                    else {
                        if(rank.equalsIgnoreCase("Rank5")){
                            r=R.drawable.debutante;
                            rank5.setTextColor(getResources().getColor(R.color.text_color_logros));

                            badge6.setOnClickListener(null);
                            badge7.setOnClickListener(null);
                            badge8.setOnClickListener(null);
                            badge9.setOnClickListener(null);
                            badge10.setOnClickListener(null);

                        }
                        else {
                            if(rank.equalsIgnoreCase("Rank6")){
                                r=R.drawable.titular;
                                rank6.setTextColor(getResources().getColor(R.color.text_color_logros));

                                badge7.setOnClickListener(null);
                                badge8.setOnClickListener(null);
                                badge9.setOnClickListener(null);
                                badge10.setOnClickListener(null);

                            }
                            else {
                                if(rank.equalsIgnoreCase("Rank7")){
                                    r=R.drawable.estrella;
                                    rank7.setTextColor(getResources().getColor(R.color.text_color_logros));

                                    badge8.setOnClickListener(null);
                                    badge9.setOnClickListener(null);
                                    badge10.setOnClickListener(null);

                                }
                                else {
                                    if(rank.equalsIgnoreCase("Rank8")){
                                        r=R.drawable.capitan;
                                        rank8.setTextColor(getResources().getColor(R.color.text_color_logros));

                                        badge9.setOnClickListener(null);
                                        badge10.setOnClickListener(null);

                                    }
                                    else {
                                        // Rank9 leaves only badge10, the principal badge, without
                                        // a listener.
                                        if(rank.equalsIgnoreCase("Rank9")){
                                            r=R.drawable.leyenda;
                                            rank9.setTextColor(getResources().getColor(R.color.text_color_logros));

                                            badge10.setOnClickListener(null);

                                        }
                                        else {
                                            // Rank10 has no label and no higher badge, so only the
                                            // image id is chosen.
                                            if(rank.equalsIgnoreCase("Rank10")){
                                                r=R.drawable.guerrero;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // onCreateView passes this value straight to setImageResource.
        return r;
    }

    /**
     * Attaches one listener per badge, each opening BadgeInfo for a fixed rank: badgeN maps to
     * RankN and badge10 to Rank10. New listeners are created on every call and replace any earlier
     * ones, which is how the next putBadge call undoes the nulling of the previous one.
     */
    private void setListeners(){

        badge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // manager is read from the host at tap time; a host that is not a MenuActivity
                // would throw ClassCastException here.
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                // The four fade animations cover enter, exit, pop-enter and pop-exit, so going
                // back from BadgeInfo also fades.
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                // Adding to the back stack lets the back button return from the detail screen to
                // this ladder.
                ft.addToBackStack(null);
                // replace removes whatever fragment occupies the container, this one included,
                // before showing the detail fragment for Rank1.
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank1"));
                ft.commit();

            }
        });

        badge2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                // Same transaction as for badge1, opening the Rank2 details.
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank2"));
                ft.commit();

            }
        });

        badge3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank3"));
                ft.commit();

            }
        });

        badge4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank4"));
                ft.commit();

            }
        });

        badge5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank5"));
                ft.commit();

            }
        });

        badge6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank6"));
                ft.commit();

            }
        });

        badge7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank7"));
                ft.commit();

            }
        });

        badge8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank8"));
                ft.commit();

            }
        });

        badge9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank9"));
                ft.commit();

            }
        });

        // badge10, bound to PrincipalBadge, opens the Rank10 details with the same transaction.
        badge10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = ((MenuActivity)activity).manager.beginTransaction();
                ft.setCustomAnimations( android.R.anim.fade_in,
                        android.R.anim.fade_out,
                        android.R.anim.fade_in,
                        android.R.anim.fade_out );
                ft.addToBackStack(null);
                ft.replace(R.id.container, BadgeInfo.NewInstance("Rank10"));
                ft.commit();

            }
        });

    }



    /**
     * Resets all nine labels to black. putBadge calls it first so that, after each call, at most
     * one label carries the highlight color.
     */
    public void clearTexts(){
        rank1.setTextColor(getResources().getColor(R.color.black));
        rank2.setTextColor(getResources().getColor(R.color.black));
        rank3.setTextColor(getResources().getColor(R.color.black));
        rank4.setTextColor(getResources().getColor(R.color.black));
        rank5.setTextColor(getResources().getColor(R.color.black));
        rank6.setTextColor(getResources().getColor(R.color.black));
        rank7.setTextColor(getResources().getColor(R.color.black));
        rank8.setTextColor(getResources().getColor(R.color.black));
        rank9.setTextColor(getResources().getColor(R.color.black));
    }

}
