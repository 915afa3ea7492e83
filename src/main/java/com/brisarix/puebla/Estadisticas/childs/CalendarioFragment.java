/*
 * Loads match records from the Parse Calendar class and keeps only the matches where Puebla is the
 * home or visiting team. These are shown in a sticky-header list through CalendarioAdapter. The
 * query runs in the background while a progress bar is visible. Its callback hides the bar and, on
 * success with results, refills the list and sets a new adapter.
 */
package com.brisarix.puebla.Estadisticas.childs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brisarix.puebla.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CalendarioFragment extends Fragment {
    private StickyListHeadersListView lista;
    private ProgressBar progressBar;
    private Activity activity;
    /**
     * Reused across callbacks and cleared before each refill, so results delivered more than once
     * do not pile up.
     */
    private ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
    private CalendarioAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendario_fragment, container, false);
        activity = getActivity();
        lista = (StickyListHeadersListView) view.findViewById(R.id.ListaCalendario);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_calendario);
        progressBar.setVisibility(View.VISIBLE);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Calendar");
        // With CACHE_THEN_NETWORK, done can run twice: first with cached results, then with
        // network results. Each run rebuilds the list and the adapter.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.setLimit(300);
        // Ascending date order keeps each month's matches next to each other, which the adapter's
        // month headers depend on.
        query.orderByAscending("dateMatch");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                progressBar.setVisibility(View.INVISIBLE);
                if (e == null) {
                    // An error or an empty result leaves whatever list was already on screen.
                    if (parseObjects != null && parseObjects.size() > 0) {
                        arrayList.clear();
                        for (ParseObject object : parseObjects) {
                            // Rows missing either team name are dropped, and the "puebla" match
                            // ignores case.
                            if (object.containsKey("local") && object.containsKey("visitor")) {
                                if (object.getString("local").equalsIgnoreCase("puebla") || object.getString("visitor").equalsIgnoreCase("puebla")) {
                                    arrayList.add(object);
                                }
                            }
                        }
                        adapter = new CalendarioAdapter(activity, arrayList);
                        lista.setAdapter(adapter);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Creates the fragment with the given text stored in its arguments under "msg".
     */
    public static CalendarioFragment newInstance(String text) {
        CalendarioFragment f = new CalendarioFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);
        f.setArguments(b);
        return f;
    }

}
