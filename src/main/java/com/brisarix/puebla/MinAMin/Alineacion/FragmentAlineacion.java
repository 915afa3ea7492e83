/*
 * Shows the home or visiting lineup of the match ParseObject in a list with pull-to-refresh.
 * onCreateView queries the object's "LineUp" relation once with network-else-cache, and each swipe
 * reruns the query with cache-then-network when CManager reports online. Either result is split by
 * each row's "type" into the static listLocal and listVisita, and a new AdapterAlineacion over one
 * of them is set on the list view. The match object, both lists and the adapter are static, so
 * every instance of this fragment shares them.
 */
package com.brisarix.puebla.MinAMin.Alineacion;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.CManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class FragmentAlineacion extends Fragment
{

    /**
     * Refilled in place by each successful non-empty result. It is cleared, then rows whose type
     * equals "local" ignoring case are appended in playerNumber order.
     */
    public static ArrayList<ParseObject> listLocal = new ArrayList<ParseObject>();
    /**
     * Filled like listLocal, but with rows whose type is "visitor". A row with a null or any other
     * type goes into neither list.
     */
    public static ArrayList<ParseObject> listVisita = new ArrayList<ParseObject>();
    public static AdapterAlineacion adapter;

    /**
     * Key passed to CManager.getBoolean when a refresh picks its list: true shows listLocal, false
     * shows listVisita.
     */
    public static final String FGHOME = "FGALINEACIONHOME";
    /**
     * Static, so each constructor call with a match replaces it for every instance.
     */
    private static ParseObject object;
    private Activity activity;

    private SwipeRefreshLayout refreshLayout;

    public FragmentAlineacion(ParseObject obj)
    {
        object=obj;
    }

    /**
     * Leaves object untouched, so a fragment built this way shows the match set last, or runs no
     * query if none was set.
     */
    public FragmentAlineacion()
    {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept for the callbacks, which run later and need it for the adapter and the toasts.
        activity = getActivity();

        View view = inflater.inflate(
                R.layout.fragment_alineacion, container, false);

        final ImageView cargador = (ImageView) view.findViewById(R.id.cargador_alineacion);
        final ListView listView = (ListView) view.findViewById(R.id.listViewAlineacion);

        try
        {
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_alineacion);
            refreshLayout.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark, android.R.color.holo_red_dark);

        } catch (NullPointerException e) {
            Log.e("refresh", e.getMessage());
        }

        // Each path below that finishes calls setRefreshing(false) to stop the spinner. The one
        // exception is a cache miss, which still waits for the network call.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {

                // When offline, the shared offline banner is shown and nothing is queried. When
                // online, the banner is hidden before the query.
                if (CManager.isOnline())
                {
                    MainActivity.offline.setVisibility(View.GONE);

                    if (object != null)
                    {
                        ParseQuery<ParseObject> query = object.getRelation("LineUp").getQuery();
                        query.orderByAscending("playerNumber");
                        // With CACHE_THEN_NETWORK, done can run twice, first with cached rows and
                        // then with the network's. The lists and the adapter are rebuilt on each
                        // call.
                        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> list, ParseException e) {

                                if (e == null) {

                                    if (list != null && list.size() > 0) {
                                        listLocal.clear();
                                        listVisita.clear();
                                        for (ParseObject obj : list) {
                                            if (obj.getString("type") != null) {
                                                if (obj.getString("type").equalsIgnoreCase("local")) {
                                                    listLocal.add(obj);
                                                } else if (obj.getString("type").equalsIgnoreCase("visitor")) {
                                                    listVisita.add(obj);
                                                }
                                            }
                                        }

                                        // A refresh picks the shown team by the FGHOME flag.
                                        if (CManager.getBoolean(FGHOME))
                                            adapter = new AdapterAlineacion(activity, listLocal);
                                        else
                                            adapter = new AdapterAlineacion(activity, listVisita);

                                        listView.setAdapter(adapter);

                                        refreshLayout.setRefreshing(false);

                                        Log.i("alineaciones_local_size",listLocal.size()+"");
                                        Log.i("alineaciones_visita_size",listVisita.size()+"");
                                    } else
                                    {
                                        Toast.makeText(activity, "No se encontraron alineaciones", Toast.LENGTH_LONG).show();
                                        refreshLayout.setRefreshing(false);

                                    }
                                } else {

                                    Log.d("alineaciones", "Error: " + e.getMessage());
                                    // A cache miss still has the network's answer to come.
                                    if (e.getCode() != ParseException.CACHE_MISS)
                                        refreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }else{
                        refreshLayout.setRefreshing(false);
                    }
                }else{

                    MainActivity.offline.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });


        // Without a match object no query runs, and the loader image stays visible.
        if (object != null)
        {
            ParseQuery<ParseObject> query = object.getRelation("LineUp").getQuery();
            query.orderByAscending("playerNumber");
            // NETWORK_ELSE_CACHE asks the server first and uses cached rows only if that fails, so
            // done runs once.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> list, ParseException e) {

                    if (e == null)
                    {

                        if (list != null && list.size() > 0)
                        {
                            listLocal.clear();
                            listVisita.clear();
                            for (ParseObject obj : list)
                            {
                                if (obj.getString("type") != null) {
                                    if (obj.getString("type").equalsIgnoreCase("local"))
                                    {
                                        listLocal.add(obj);
                                    }else if (obj.getString("type").equalsIgnoreCase("visitor")) {
                                        listVisita.add(obj);
                                    }
                                }
                            }

                            // The first load shows listLocal whatever FGHOME holds.
                            adapter = new AdapterAlineacion(activity, listLocal);
                            listView.setAdapter(adapter);

                            // The loader image is hidden after a result, the empty toast or a
                            // query error.
                            cargador.setVisibility(View.INVISIBLE);
                            Log.i("alineaciones_local_size",listLocal.size()+"");
                            Log.i("alineaciones_visita_size",listVisita.size()+"");
                        } else {
                            Toast.makeText(activity, "No se encontraron alineaciones", Toast.LENGTH_LONG).show();
                            cargador.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Log.d("alineaciones", "Error: " + e.getMessage());
                        cargador.setVisibility(View.INVISIBLE);
                    }
                }
            });

        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static adapter reference when this fragment is destroyed.
        adapter = null;
    }
}
