/*
 * Shows one live match. On creation it fetches the first "Match" object from Parse in the
 * background, fills the scoreboard (scores, team names, period, minute and crests) and hands the
 * object to AdapterMinAMin, which feeds a four-page ViewPager. Both tab clicks and swipes restyle
 * the tab strip by calling clearButtons and then highlighting one page. Three boolean flags record
 * the active tab; the home and visitor team holders read them to decide whether to recolor the
 * team labels and which list, home or visitor, to push into the static adapters of
 * FragmentAlineacion and FragmentEstadisticasMinAMin. A non-cancelable progress dialog covers the
 * screen from query start until the callback runs.
 */
package com.brisarix.puebla.MinAMin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.MinAMin.Alineacion.AdapterAlineacion;
import com.brisarix.puebla.MinAMin.Alineacion.FragmentAlineacion;
import com.brisarix.puebla.MinAMin.Estadisticas.AdapterEstadisticasMinAMin;
import com.brisarix.puebla.MinAMin.Estadisticas.FragmentEstadisticasMinAMin;
import com.brisarix.puebla.Puebla;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.AdMobTools;
import com.brisarix.puebla.utils.CManager;
import com.brisarix.puebla.utils.IDone;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class FragmentMinAMin extends Fragment
{
    /**
     * Four pages: 0 narration, 1 lineup, 2 statistics, 3 galleries. These indices must match the
     * switch in onPageSelected and the setCurrentItem calls in each button listener.
     */
    private ViewPager viewPager;
    /**
     * Holds the score and clock header. Only the gallery page sets it to GONE, and every other tab
     * sets it back to VISIBLE.
     */
    private RelativeLayout relativeMinuto;
    /**
     * Cached once in onCreateView and used by every listener for resources, and by the dialog and
     * the toasts as their context.
     */
    private Activity activity;
    /**
     * Tab strip that scrolls fully left for narration and lineup and fully right for statistics
     * and galleries, so the chosen button stays in view.
     */
    private HorizontalScrollView botones;
    /**
     * Rebuilt on each query result, either with the match object or with null when no match is
     * found or an error is reported.
     */
    private AdapterMinAMin adapterMinAMin;
    /**
     * localEstatico and visitaEstatico show the upper-cased team names and turn navy blue to mark
     * the highlighted team. The other four buttons are the page tabs.
     */
    private Button narracion, alineacion, estadisticas, galerias, localEstatico, visitaEstatico;
    private TextView homeScore, visitorScore, period, minute;
    /**
     * bar_local and bar_visit are the bars under the team names. They are navy blue under the
     * highlighted team and white_transparency otherwise.
     */
    private ImageView imageHome, imageVisitor, bar_local, bar_visit;
    /**
     * True while the lineup page is the active tab. Its click and page handlers set it after
     * calling clearButtons, and the next clearButtons call resets it.
     */
    private boolean flagAlineacion = false;
    /**
     * Plays the same role as flagAlineacion, but for the statistics page.
     */
    private boolean flagEstadisticas = false;
    /**
     * True on the lineup and statistics pages and false on narration. The gallery tab leaves it
     * unchanged, so it keeps the value of the previous page.
     */
    private boolean flagEquipos = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Stored before the Parse call because the toast in the catch block and the progress
        // dialog need a context.
        activity = getActivity();

        // NetworkOnMainThreadException is caught, so creation continues with a toast and the query
        // below still runs if initParse touches the network on the UI thread.
        try {
            //hack para cambiar en parse
            ((Puebla) activity.getApplication()).initParse(0);
        }catch (NetworkOnMainThreadException ex){
            Toast.makeText(activity, "Error switch parse", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_min_a_min, container, false);

        // Pairs a progress dialog with the query. onStart is called just before the request is
        // sent, and onFinish runs on every branch of the callback, including when the fragment is
        // no longer added.
        IDone iDone = new IDone()
        {

            // Created together with the IDone, so onStart and onFinish act on the same single
            // dialog instance.
            ProgressDialog dialog = new ProgressDialog(activity);

            @Override
            public void onStart()
            {
                // Not cancelable, so the back key does not dismiss it while the match is loading.
                dialog.setCancelable(false);
                dialog.setMessage("Cargando Partido");
                dialog.show();
            }

            @Override
            public void onFinish()
            {
                dialog.dismiss();
            }
        };



        relativeMinuto = (RelativeLayout) view.findViewById(R.id.relativeLayoutMinuto);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        narracion = (Button) view.findViewById(R.id.buttonNarracion);
        alineacion = (Button) view.findViewById(R.id.buttonAlineacion);
        estadisticas = (Button) view.findViewById(R.id.buttonEstadisticas);
        galerias = (Button) view.findViewById(R.id.buttonGalerias);
        localEstatico = (Button) view.findViewById(R.id.buttonLocEstatico);
        visitaEstatico = (Button) view.findViewById(R.id.buttonVisEstatico);
        homeScore = (TextView) view.findViewById(R.id.textViewMarLoc);
        visitorScore = (TextView) view.findViewById(R.id.textViewMarVis);
        period = (TextView) view.findViewById(R.id.textViewTiempo);
        minute = (TextView) view.findViewById(R.id.textViewMin);
        imageHome = (ImageView) view.findViewById(R.id.imageViewEquLoc);
        imageVisitor = (ImageView) view.findViewById(R.id.imageViewEquVis);
        botones = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollViewMinuto);
        // The team holders are only needed to attach click listeners, so they stay local instead
        // of being kept as fields.
        LinearLayout holderHome = (LinearLayout) view.findViewById(R.id.holderHome);
        LinearLayout holderVisitor = (LinearLayout) view.findViewById(R.id.holderVisitor);
        bar_local = (ImageView) view.findViewById(R.id.bar_local);
        bar_visit = (ImageView) view.findViewById(R.id.bar_visit);

        // Narration is the initial page, so its tab starts selected before any data arrives. Its
        // "on" text color is applied only after a match loads.
        narracion.setSelected(true);

        // No constraints are added, so the screen shows whichever Match object the server returns
        // first.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Match");
        // NETWORK_ELSE_CACHE tries the server first and falls back to the cached result if the
        // network call fails, so a match loaded earlier can still appear offline.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Shows the dialog before the request starts. Each branch of done below dismisses it.
        iDone.onStart();

        query.getFirstInBackground(new GetCallback<ParseObject>()
        {
            @Override
            public void done(ParseObject object, ParseException ex)
            {
                // The callback can arrive after the fragment has been detached. In that case
                // getChildFragmentManager and getResources are not touched, and only the dialog is
                // dismissed.
                if (isAdded()) {
                    // getFirstInBackground reports "no match" as OBJECT_NOT_FOUND with a null
                    // object, which takes the no-match branch below.
                    if (ex == null || ex.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        if (object != null) {
                            iDone.onFinish();
                            // The adapter uses the child fragment manager because its pages are
                            // fragments nested inside this one.
                            adapterMinAMin = new AdapterMinAMin(getChildFragmentManager(), object);
                            viewPager.setAdapter(adapterMinAMin);
                            // The integers are concatenated into strings because
                            // TextView.setText(int) would read the number as a resource id instead
                            // of text.
                            homeScore.setText("" + object.getInt("homeScore"));
                            visitorScore.setText("" + object.getInt("visitorScore"));
                            localEstatico.setText(object.getString("homeName").toUpperCase());
                            visitaEstatico.setText(object.getString("visitorName").toUpperCase());
                            period.setText(object.getString("period"));
                            minute.setText("" + object.getInt("minute"));

                            // A non-empty static image name selects a drawable bundled in the app;
                            // otherwise the crest is downloaded from the file stored on the match.
                            String home = object.getString("homeStaticImage");
                            String visitor = object.getString("visitorStaticImage");

                            // A null or empty name means no bundled crest, so the URL of the
                            // homeImage file is loaded instead. If that file is absent, the
                            // NullPointerException is caught and the image is left unchanged.
                            if (home == null || home.equals("")) {
                                try {
                                    // Once loading completes, the callback sets the decoded bitmap
                                    // directly on the view that was passed in.
                                    UrlImageViewHelper.setUrlDrawable(imageHome, object.getParseFile("homeImage").getUrl(), new UrlImageViewCallback() {
                                        @Override
                                        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                                        public void onLoaded(ImageView imageView, Bitmap bitmap, String imageUrl, boolean loadedFromCache) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });
                                } catch (NullPointerException ex1) {
                                    ex1.printStackTrace();
                                }
                            } else {
                                // A name with an extension loses its last four characters, e.g.
                                // "name.png" becomes "name", which putImage then maps to a
                                // drawable id. A name without a dot leaves the image untouched.
                                if (home.contains(".")) {
                                    imageHome.setImageResource(putImage(home.substring(0, home.length() - 4)));
                                }
                            }

                            // Uses the same selection as the home crest, reading
                            // visitorStaticImage and the visitorImage file instead.
                            if (visitor == null || visitor.equals("")) {

                                try {
                                    UrlImageViewHelper.setUrlDrawable(imageVisitor, object.getParseFile("visitorImage").getUrl(), new UrlImageViewCallback() {
                                        @Override
                                        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                                        public void onLoaded(ImageView imageView, Bitmap bitmap, String imageUrl, boolean loadedFromCache) {
                                            imageView.setImageBitmap(bitmap);
                                        }
                                    });
                                } catch (NullPointerException ex1) {
                                    ex1.printStackTrace();
                                }
                            } else {
                                if (visitor.contains(".")) {
                                    imageVisitor.setImageResource(putImage(visitor.substring(0, visitor.length() - 4)));
                                }
                            }
                            // Switches narration to its "on" color now that the match is shown.
                            narracion.setTextColor(getResources().getColor(R.color.button_color_on));

                        } else {
                            // Reached when no Match exists. An adapter built with null is still
                            // set, so the pager has pages and the tab listeners keep working.
                            Toast.makeText(activity, "No se encontraron partidos", Toast.LENGTH_LONG).show();
                            iDone.onFinish();
                            adapterMinAMin = new AdapterMinAMin(getChildFragmentManager(), null);
                            viewPager.setAdapter(adapterMinAMin);
                        }
                    } else {
                        // Any other Parse error is only logged. The pager gets the same null-match
                        // adapter as in the no-match case.
                        Log.d("partidos", "Error: " + ex.getMessage());
                        iDone.onFinish();
                        adapterMinAMin = new AdapterMinAMin(getChildFragmentManager(), null);
                        viewPager.setAdapter(adapterMinAMin);
                    }
                }
                else {
                    // Only dismisses the dialog; no views or resources are used once the fragment
                    // is gone.
                    iDone.onFinish();
                }
            }
        });

        // Starts on narration, matching the tab selected above.
        viewPager.setCurrentItem(0);

        // Passing true draws the pages from last to first while the zoom-out transformer scales
        // and fades them.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // Both swipes and programmatic page changes land here. Each case first resets every tab
        // with clearButtons, then highlights its own tab and sets the header and team labels the
        // same way the matching button listener does.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                switch (position)
                {
                    // Narration case: no team is highlighted, so both labels turn white and both
                    // bars translucent.
                    case 0:
                        clearButtons();
                        flagEquipos = false;
                        narracion.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                        localEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                        visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                        bar_local.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                        bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                        botones.fullScroll(View.FOCUS_LEFT);
                        localEstatico.setVisibility(View.VISIBLE);
                        visitaEstatico.setVisibility(View.VISIBLE);
                        relativeMinuto.setVisibility(View.VISIBLE);

                        viewPager.setCurrentItem(0);
                        narracion.setSelected(true);

                        break;
                    case 1:
                        clearButtons();
                        // flagEquipos is true only while the lineup or statistics page is shown; the
                        // team holders use it to decide whether to highlight a team.
                        flagEquipos = true;

                        if (flagAlineacion)
                        {
                            CManager.setBoolean("FGALINEACIONHOME", true);
                            Log.i("entre", "alineacion");

                            ArrayList<ParseObject> newList = FragmentAlineacion.listLocal;
                            AdapterAlineacion adapterAlineacion = FragmentAlineacion.adapter;
                            if (newList != null)
                            {
                                try
                                {
                                    adapterAlineacion.update(newList);
                                } catch (NullPointerException ex)
                                {
                                    ex.printStackTrace();
                                }
                            } else
                            {
                                Log.e("list", "null");
                            }
                        }

                        // Set after clearButtons, so the team holders know the lineup page is
                        // active until the next tab change.
                        flagAlineacion = true;

                        // Entering the lineup always starts on the home side: the key is set to
                        // true, the home label and bar turn navy blue and the visitor label turns
                        // white.
                        CManager.setBoolean("FGALINEACIONHOME", true);

                        alineacion.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                        bar_local.setBackgroundColor(activity.getResources().getColor(R.color.navy_blue));
                        localEstatico.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                        visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                        botones.fullScroll(View.FOCUS_LEFT);
                        localEstatico.setVisibility(View.VISIBLE);
                        visitaEstatico.setVisibility(View.VISIBLE);
                        relativeMinuto.setVisibility(View.VISIBLE);

                        viewPager.setCurrentItem(1);
                        alineacion.setSelected(true);

                        // Pushes the home lineup into the lineup page's static adapter. Both the
                        // list and the adapter stay null until that page has loaded them, so each
                        // is checked.
                        ArrayList<ParseObject> aList = FragmentAlineacion.listLocal;
                        AdapterAlineacion adapterAlineacion = FragmentAlineacion.adapter;
                        if (aList != null)
                        {
                            if(adapterAlineacion != null) {
                                adapterAlineacion.update(aList);
                            }
                        } else
                        {
                            Log.e("list", "null");
                        }

                        break;
                    case 2:
                        clearButtons();
                        // The statistics case follows the same steps as the lineup case, using
                        // FragmentEstadisticasMinAMin and the FGESTADISTICASHOME key.
                        flagEquipos = true;

                        if (flagEstadisticas)
                        {
                            CManager.setBoolean("FGESTADISTICASHOME", true);
                            Log.i("entre", "estadisticas");

                            ArrayList<ParseObject> newList = FragmentEstadisticasMinAMin.listLocal;
                            AdapterEstadisticasMinAMin adapterEstadisticasMinAMin = FragmentEstadisticasMinAMin.adapter;
                            if (newList != null)
                            {
                                try
                                {
                                    adapterEstadisticasMinAMin.update(newList);
                                } catch (NullPointerException ex)
                                {
                                    ex.printStackTrace();
                                }
                            } else
                            {
                                Log.e("list", "null");
                            }
                        }

                        // Marks statistics as the active page for the team holders until the next
                        // clearButtons call.
                        flagEstadisticas = true;

                        CManager.setBoolean("FGESTADISTICASHOME", true);

                        estadisticas.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                        bar_local.setBackgroundColor(activity.getResources().getColor(R.color.navy_blue));
                        localEstatico.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                        visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                        botones.fullScroll(View.FOCUS_RIGHT);
                        localEstatico.setVisibility(View.VISIBLE);
                        visitaEstatico.setVisibility(View.VISIBLE);
                        relativeMinuto.setVisibility(View.VISIBLE);

                        viewPager.setCurrentItem(2);
                        estadisticas.setSelected(true);

                        // Pushes the home statistics list, with the same null checks on the list
                        // and adapter as in the lineup case.
                        ArrayList<ParseObject> eList = FragmentEstadisticasMinAMin.listLocal;
                        AdapterEstadisticasMinAMin adapterEstadisticas = FragmentEstadisticasMinAMin.adapter;
                        if (eList != null)
                        {
                            if(adapterEstadisticas != null) {
                                adapterEstadisticas.update(eList);
                            }
                        } else
                        {
                            Log.e("list", "null");
                        }

                        break;
                    // Gallery case: the header is hidden and both page flags are cleared by
                    // clearButtons. The team labels and flagEquipos keep their previous values.
                    case 3:
                        clearButtons();
                        botones.fullScroll(View.FOCUS_RIGHT);
                        galerias.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                        relativeMinuto.setVisibility(View.GONE);
                        viewPager.setCurrentItem(3);
                        galerias.setSelected(true);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // Mirrors the narration case of onPageSelected. If the page actually changes,
        // setCurrentItem(0) also triggers that case.
        narracion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearButtons();
                flagEquipos = false;
                localEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                bar_local.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                narracion.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                botones.fullScroll(View.FOCUS_LEFT);
                localEstatico.setVisibility(View.VISIBLE);
                visitaEstatico.setVisibility(View.VISIBLE);
                relativeMinuto.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(0);
                narracion.setSelected(true);
            }
        });

        // Styles the lineup tab and shows page 1 but does not push the home list itself. When the
        // page changes, the lineup case of onPageSelected runs and pushes it.
        alineacion.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearButtons();
                flagEquipos = true;

                if (flagAlineacion)
                {
                    CManager.setBoolean("FGALINEACIONHOME", true);
                    Log.i("entre", "alineacion");

                    ArrayList<ParseObject> newList = FragmentAlineacion.listLocal;
                    AdapterAlineacion adapterAlineacion = FragmentAlineacion.adapter;
                    if (newList != null)
                    {
                        try
                        {
                            adapterAlineacion.update(newList);
                        } catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                    } else
                    {
                        Log.e("list", "null");
                    }
                }
                visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                localEstatico.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                bar_local.setBackgroundColor(activity.getResources().getColor(R.color.navy_blue));
                CManager.setBoolean("FGALINEACIONHOME", true);
                alineacion.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                botones.fullScroll(View.FOCUS_LEFT);
                // Set after clearButtons has already run, so the flag survives until the next tab
                // change.
                flagAlineacion = true;
                localEstatico.setVisibility(View.VISIBLE);
                visitaEstatico.setVisibility(View.VISIBLE);
                relativeMinuto.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(1);
                alineacion.setSelected(true);

            }
        });

        // Follows the same pattern as the lineup button, for the statistics page at index 2.
        estadisticas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearButtons();
                flagEquipos = true;

                if (flagEstadisticas)
                {
                    CManager.setBoolean("FGESTADISTICASHOME", true);
                    Log.i("entre", "estadisticas");

                    ArrayList<ParseObject> newList = FragmentEstadisticasMinAMin.listLocal;
                    AdapterEstadisticasMinAMin adapterEstadisticasMinAMin = FragmentEstadisticasMinAMin.adapter;
                    if (newList != null)
                    {
                        try
                        {
                            adapterEstadisticasMinAMin.update(newList);
                        } catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                    } else
                    {
                        Log.e("list", "null");
                    }
                }
                CManager.setBoolean("FGESTADISTICASHOME", true);
                visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                localEstatico.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                bar_local.setBackgroundColor(activity.getResources().getColor(R.color.navy_blue));
                estadisticas.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                botones.fullScroll(View.FOCUS_RIGHT);
                // Set only after clearButtons, which would otherwise reset it.
                flagEstadisticas = true;
                localEstatico.setVisibility(View.VISIBLE);
                visitaEstatico.setVisibility(View.VISIBLE);
                relativeMinuto.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(2);
                estadisticas.setSelected(true);

            }
        });

        // Gallery tab: hides the header and shows page 3. The team labels and bars keep their
        // current colors apart from the bar reset in clearButtons.
        galerias.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearButtons();

                galerias.setTextColor(activity.getResources().getColor(R.color.button_color_on));
                botones.fullScroll(View.FOCUS_RIGHT);
                relativeMinuto.setVisibility(View.GONE);
                viewPager.setCurrentItem(3);
                galerias.setSelected(true);
            }
        });

        // A tap on the home team highlights the home label and bar only on the lineup or
        // statistics page, and otherwise turns both labels white. It then refreshes the active
        // page with the home list.
        holderHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // flagEquipos is false on narration, and keeps its previous value on galleries
                // because that tab never changes it.
                if (flagEquipos) {

                    localEstatico.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                    visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                    bar_local.setBackgroundColor(activity.getResources().getColor(R.color.navy_blue));
                    bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                }else{
                    localEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                    visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                    bar_local.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                    bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                }

                // At most one of flagAlineacion and flagEstadisticas is true at a time, because
                // every tab change clears both before setting its own. So this tap refreshes at
                // most one adapter.
                if (flagAlineacion)
                {
                    // true marks the home side, the same value each tab selection writes.
                    CManager.setBoolean("FGALINEACIONHOME", true);
                    Log.i("entre", "alineacion");

                    ArrayList<ParseObject> newList = FragmentAlineacion.listLocal;
                    AdapterAlineacion adapterAlineacion = FragmentAlineacion.adapter;
                    if (newList != null)
                    {
                        try
                        {
                            adapterAlineacion.update(newList);
                        } catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                    } else
                    {
                        Log.e("list", "null");
                    }
                }


                if (flagEstadisticas)
                {
                    CManager.setBoolean("FGESTADISTICASHOME", true);
                    Log.i("entre", "estadisticas");

                    ArrayList<ParseObject> newList = FragmentEstadisticasMinAMin.listLocal;
                    AdapterEstadisticasMinAMin adapterEstadisticasMinAMin = FragmentEstadisticasMinAMin.adapter;
                    if (newList != null)
                    {
                        try
                        {
                            adapterEstadisticasMinAMin.update(newList);
                        } catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                    } else
                    {
                        Log.e("list", "null");
                    }
                }

            }
        });

        // A tap on the visitor team mirrors the home handler: it highlights the visitor label and
        // bar and pushes the listVisita lists into the adapters.
        holderVisitor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                if(flagEquipos){
                    localEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                    visitaEstatico.setTextColor(activity.getResources().getColor(R.color.navy_blue));
                    bar_local.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                    bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.navy_blue));
                }else{
                    localEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                    visitaEstatico.setTextColor(activity.getResources().getColor(R.color.white));
                    bar_local.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                    bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
                }

                if (flagAlineacion)
                {
                    // false marks the visitor side, the opposite of what the home holder writes.
                    CManager.setBoolean("FGALINEACIONHOME", false);
                    Log.i("entre", "alineacion");

                    ArrayList<ParseObject> newList = FragmentAlineacion.listVisita;
                    AdapterAlineacion adapterAlineacion = FragmentAlineacion.adapter;
                    if (newList != null)
                    {
                        try
                        {
                            adapterAlineacion.update(newList);
                        } catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                    } else
                    {
                        Log.e("list", "null");
                    }
                }



                // Statistics are refreshed with the visitor list only while that page is the
                // active tab.
                if (flagEstadisticas)
                {
                    CManager.setBoolean("FGESTADISTICASHOME", false);
                    Log.i("entre", "estadisticas");

                    ArrayList<ParseObject> newList = FragmentEstadisticasMinAMin.listVisita;
                    AdapterEstadisticasMinAMin adapterEstadisticas = FragmentEstadisticasMinAMin.adapter;
                    if (newList != null)
                    {
                        try
                        {
                            adapterEstadisticas.update(newList);
                        } catch (NullPointerException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }

            }
        });

        // Attaches the ad using its view id inside the inflated layout, after all listeners are
        // wired and before the view is returned.
        AdMobTools.addAdMob(R.id.adView, view);

        return view;
    }

    /**
     * Maps a crest name, compared ignoring case, to a bundled drawable id through an if-else
     * chain. It is static because it uses no fragment state.
     */
    public static int putImage(String imageName)
    {
        // Stays 0 when no name in the chain matches, and 0 is what an unknown name returns.
        int image = 0;

        if (imageName.equalsIgnoreCase("america"))
        {
            image = R.drawable.america;
        } else if (imageName.equalsIgnoreCase("atlante"))
        {
            image = R.drawable.atlante;
        } else if (imageName.equalsIgnoreCase("atlas"))
        {
            image = R.drawable.atlas;
        } else if (imageName.equalsIgnoreCase("chivas"))
        {
            image = R.drawable.chivas;
        } else if (imageName.equalsIgnoreCase("cruz_azul"))
        {
            image = R.drawable.cruz_azul;
        } else if (imageName.equalsIgnoreCase("jaguares"))
        {
            image = R.drawable.jaguares;
        } else if (imageName.equalsIgnoreCase("leon"))
        {
            image = R.drawable.leon;
        } else if (imageName.equalsIgnoreCase("leones_negros"))
        {
            image = R.drawable.leones_negros;
        } else if (imageName.equalsIgnoreCase("monarcas"))
        {
            image = R.drawable.monarcas;
        } else if (imageName.equalsIgnoreCase("merida"))
        {
            image = R.drawable.merida;
        } else if (imageName.equalsIgnoreCase("monterrey"))
        {
            image = R.drawable.monterrey;
        } else if (imageName.equalsIgnoreCase("pachuca"))
        {
            image = R.drawable.pachuca;
        } else if (imageName.equalsIgnoreCase("puebla"))
        {
            image = R.drawable.puebla;
        } else if (imageName.equalsIgnoreCase("pumas"))
        {
            image = R.drawable.pumas;
        } else if (imageName.equalsIgnoreCase("queretaro"))
        {
            image = R.drawable.queretaro;
        } else if (imageName.equalsIgnoreCase("santos"))
        {
            image = R.drawable.santos;
        } else if (imageName.equalsIgnoreCase("tigres"))
        {
            image = R.drawable.tigres;
        } else if (imageName.equalsIgnoreCase("tijuana"))
        {
            image = R.drawable.tijuana;
        } else if (imageName.equalsIgnoreCase("toluca"))
        {
            image = R.drawable.toluca;
        } else if (imageName.equalsIgnoreCase("veracruz"))
        {
            image = R.drawable.veracruz;
        }

        return image;
    }


    @Override
    public void onDestroy()
    {
        // The superclass call comes first, then the "Minuto" timed analytics event is ended when
        // the fragment is destroyed.
        super.onDestroy();
        FlurryAgent.endTimedEvent("Minuto");
    }

    /**
     * Resets all four tabs to their "off" color and unselected state, clears both page flags with
     * their CManager keys and returns both bars to translucent. Callers highlight one tab
     * afterwards, so it has to run before they set a flag, or it would undo that flag.
     */
    public void clearButtons()
    {
        flagAlineacion = false;
        flagEstadisticas = false;
        CManager.setBoolean("FGALINEACIONHOME", false);
        CManager.setBoolean("FGESTADISTICASHOME", false);
        narracion.setTextColor(activity.getResources().getColor(R.color.button_color_off));
        alineacion.setTextColor(activity.getResources().getColor(R.color.button_color_off));
        estadisticas.setTextColor(activity.getResources().getColor(R.color.button_color_off));
        galerias.setTextColor(activity.getResources().getColor(R.color.button_color_off));
        bar_local.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
        bar_visit.setBackgroundColor(activity.getResources().getColor(R.color.white_transparency));
        narracion.setSelected(false);
        alineacion.setSelected(false);
        estadisticas.setSelected(false);
        galerias.setSelected(false);
    }

    /**
     * Zoom-out effect for page changes. Pages within one page width of center shrink to no less
     * than 85% and fade to no less than half opacity, and pages further out are made fully
     * transparent.
     */
    public class ZoomOutPageTransformer implements ViewPager.PageTransformer
    {
        /**
         * With this floor, any |position| of 0.15 or more gives a scale of 0.85 and an alpha of
         * 0.5.
         */
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void transformPage(View view, float position)
        {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            // Only alpha is changed for pages beyond one width to the left; the scale and
            // translation from earlier frames stay as they were.
            if (position < -1f)
            { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0f);

            } else if (position <= 1f)
            { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Example: a 1000x2000 page at position 0.1 gets scaleFactor 0.9, vertMargin
                // 2000*0.1/2 = 100 and horzMargin 1000*0.1/2 = 50. Its alpha becomes 0.5 +
                // (0.05/0.15)*0.5, about 0.667.
                float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                // Pages left of center shift right and pages right of center shift left, pulling
                // the shrunk page toward the middle. For the example, -50 + 100/2 gives 0.
                if (position < 0)
                {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else
                {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }

                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

                // Fade the page relative to its size.
                view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

            } else
            { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(0f);

            }
        }
    }
}
