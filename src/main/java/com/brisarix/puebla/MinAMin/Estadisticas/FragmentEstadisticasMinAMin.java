/*
 * Shows the home or visiting statistics of the match ParseObject in a sticky-header list with
 * pull-to-refresh. onCreateView queries the object's "Stats" relation once with
 * network-else-cache, and each swipe reruns the query with cache-then-network when CManager
 * reports online. At most 150 rows come back sorted by "description". They are split by "type"
 * into the static listLocal and listVisita, and an AdapterEstadisticasMinAMin over one list is set
 * on the view. The match object, both lists and the adapter are static, so every instance shares
 * them.
 */
package com.brisarix.puebla.MinAMin.Estadisticas;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FragmentEstadisticasMinAMin extends Fragment
{

    /**
     * Cleared and refilled on each non-empty result with rows whose type is "local", ignoring
     * case. It keeps the description order that the adapter's headers rely on.
     */
    public static ArrayList<ParseObject> listLocal = new ArrayList<ParseObject>();
    /**
     * Filled with rows whose type is "visitor". A row with a null or any other type joins neither
     * list.
     */
    public static ArrayList<ParseObject> listVisita = new ArrayList<ParseObject>();
    public static AdapterEstadisticasMinAMin adapter;


    /**
     * Key read through CManager.getBoolean on refresh: true shows listLocal, false shows
     * listVisita.
     */
    public static final String FGHOME = "FGESTADISTICASHOME";
    /**
     * Static, so the last constructor given a match sets it for every instance. The no-argument
     * constructor leaves it as it is.
     */
    private static ParseObject object;
    private Activity activity;

    private SwipeRefreshLayout refreshLayout;

    public FragmentEstadisticasMinAMin(){}

    public FragmentEstadisticasMinAMin(ParseObject obj)
    {
        object = obj;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Captured for the callbacks, which use it for the adapter and the empty-result toast.
        activity = getActivity();

        View view = inflater.inflate(
                R.layout.fragment_estadisticas, container, false);

        final ImageView cargador = (ImageView) view.findViewById(R.id.cargador_estadisticas);
        final StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.listViewEstadisticas);


        try
        {
            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_estadisticas);
            refreshLayout.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark, android.R.color.holo_red_dark);

        } catch (NullPointerException e) {
            Log.e("refresh", e.getMessage());
        }

        // Each path below that finishes calls setRefreshing(false) to stop the spinner. The one
        // exception is a cache miss, which waits for the network call.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {

                // When offline, the shared offline banner is shown and nothing is queried. When
                // online, the banner is hidden first.
                if (CManager.isOnline())
                {
                    MainActivity.offline.setVisibility(View.GONE);

                    if (object != null)
                    {
                        ParseQuery<ParseObject> query = object.getRelation("Stats").getQuery();
                        // Sorting by description puts rows with the same description, and so the
                        // same header id, next to each other. Each section's rows then sit under
                        // one header.
                        query.orderByAscending("description");
                        // Caps the result at 150 rows; any rows beyond that are not fetched.
                        query.setLimit(150);
                        // With CACHE_THEN_NETWORK, done can run twice, first on cached rows and
                        // then on the network's. The lists and the adapter are rebuilt each time.
                        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> list, ParseException e)
                            {
                                if (e == null)
                                {
                                    if (list != null && list.size() > 0)
                                    {
                                        listLocal.clear();
                                        listVisita.clear();
                                        for (ParseObject obj : list)
                                        {
                                            Log.d("EstadisticasPumas", "Elemento descargado");
                                            if (obj.getString("type") != null) {
                                                if (obj.getString("type").equalsIgnoreCase("local"))
                                                {
                                                    listLocal.add(obj);
                                                } else if (obj.getString("type").equalsIgnoreCase("visitor")) {
                                                    Log.d("EstadisticasPumas", "elemento visitor");
                                                    listVisita.add(obj);
                                                }
                                            }
                                        }

                                        // A refresh picks the shown team by the FGHOME flag.
                                        if (CManager.getBoolean(FGHOME))
                                            adapter = new AdapterEstadisticasMinAMin(activity, listLocal);
                                        else
                                            adapter = new AdapterEstadisticasMinAMin(activity, listVisita);

                                        listView.setAdapter(adapter);

                                        refreshLayout.setRefreshing(false);

                                        Log.i("estadisticas_local_size",listLocal.size()+"");
                                        Log.i("estadisticas_visita_size",listVisita.size()+"");
                                    } else
                                    {
                                        Toast.makeText(activity, "No se encontraron estadisticas", Toast.LENGTH_LONG).show();
                                        refreshLayout.setRefreshing(false);
                                    }
                                } else {

                                    Log.d("estadisticas", "Error: " + e.getMessage());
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
            ParseQuery<ParseObject> query = object.getRelation("Stats").getQuery();
            query.orderByAscending("description");
            query.setLimit(150);
            // NETWORK_ELSE_CACHE reads from the server and uses cached rows only if that fails, so
            // done runs once.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> list, ParseException e)
                {

                    if (e == null) {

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
                            adapter = new AdapterEstadisticasMinAMin(activity, listLocal);
                            listView.setAdapter(adapter);

                            // The loader image is hidden after a result, the empty toast or a
                            // query error.
                            cargador.setVisibility(View.INVISIBLE);
                            Log.i("estadisticas_local_size",listLocal.size()+"");
                            Log.i("estadisticas_visita_size",listVisita.size()+"");
                        } else {
                            Toast.makeText(activity, "No se encontraron estadisticas", Toast.LENGTH_LONG).show();
                            cargador.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Log.d("estadisticas", "Error: " + e.getMessage());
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
