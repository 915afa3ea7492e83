/*
 * Shows a match's play-by-play in a ListView, fetched from the "Actions" relation of the
 * ParseObject passed to the constructor, latest minute first and at most 300 entries. The first
 * load reads the cache and then the network, hiding a loader image once an answer arrives. Pulling
 * to refresh queries the network with a cache fallback when CManager reports a connection, and
 * otherwise shows the offline view held by MainActivity. Both paths refill the same list and
 * attach a new AdapterNarracion to it.
 */
package com.brisarix.puebla.MinAMin.Narracion;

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

public class FragmentNarracion extends Fragment{

    /**
     * Single list reused by both loads; each non-empty result clears and refills it, while an
     * empty result leaves the previous entries on screen.
     */
    private ArrayList<ParseObject> lista;
    /**
     * The match whose actions are listed; null with the no-argument constructor, in which case no
     * query runs and a refresh only stops the spinner.
     */
    private ParseObject object;
    private AdapterNarracion adapter;
    private Activity activity;


    private SwipeRefreshLayout refreshLayout;


    public FragmentNarracion(){
        // Required empty public constructor
        lista = new ArrayList<>();


    }

    public FragmentNarracion(ParseObject obj){
        lista = new ArrayList<>();
        object= obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in a field so the asynchronous callbacks can build adapters and show toasts after
        // this method returns.
        activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_narracion, container, false);

        final ImageView cargador    = (ImageView)view.findViewById(R.id.cargador_narracion);
        final ListView listView     = (ListView)view.findViewById(R.id.listViewNarracion);



        try {

            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_narracion);
            refreshLayout.setColorScheme(
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_green_dark,
                    android.R.color.holo_orange_dark,
                    android.R.color.holo_red_dark);

        } catch (NullPointerException e) {
            Log.e("refresh", e.getMessage());
        }

        // Reloads the narration when the user pulls to refresh.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // si tenemos coneccion en vez de jalar del caché jalamos de DB
                if (CManager.isOnline()) {

                    // offline is a static view on MainActivity, read through the class rather than
                    // through this fragment's activity.
                    MainActivity.offline.setVisibility(View.GONE);
                    // cargamos las narraciones del partido
                    if(object!=null) {
                        ParseQuery<ParseObject> query = object.getRelation("Actions").getQuery();
                        query.orderByDescending("minute");
                        // Caps the result at 300 rows; with the descending order the latest
                        // actions are the ones kept.
                        query.setLimit(300);
                        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE); // cargamos de red y si no tenemos red del cache

                        query.findInBackground(new FindCallback<ParseObject>() {
                            public void done(List<ParseObject> objects, ParseException e) {
                                if (e == null) {
                                    if (objects != null && objects.size() > 0) {


                                        lista.clear();
                                        for (ParseObject obj : objects) {
                                            lista.add(obj);
                                        }

                                        // A new adapter is attached on each result instead of
                                        // notifying the existing one.
                                        adapter = new AdapterNarracion(activity, lista);
                                        listView.setAdapter(adapter);


                                        // Each branch of this callback stops the spinner; a branch
                                        // that skipped it would leave it spinning after the load
                                        // ends.
                                        refreshLayout.setRefreshing(false);
                                        Log.i("narraciones_size", "" + lista.size());
                                    } else {

                                        Toast.makeText(activity, "No se encontraron narraciones", Toast.LENGTH_LONG).show();

                                        refreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    Log.d("narraciones", "Error: " + e.getMessage());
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


        Log.i("bug", "onCreateView");
        // cargamos la info del server
        if(object!=null) {


            ParseQuery<ParseObject> query = object.getRelation("Actions").getQuery();
            query.orderByDescending("minute");
            query.setLimit(300);
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK); // cargamos del cache y luego de la red

            // With CACHE_THEN_NETWORK this callback can run twice, first with cached rows and then
            // with network rows, so the second run replaces what the first one showed.
            query.findInBackground(new FindCallback<ParseObject>() {
                public void done(List<ParseObject> objects, ParseException e) {
                    if (e == null) {
                        if (objects != null && objects.size() > 0) {


                            lista.clear();
                            for (ParseObject obj : objects) {
                                lista.add(obj);
                            }

                            adapter = new AdapterNarracion(activity, lista);
                            listView.setAdapter(adapter);

                            // INVISIBLE rather than GONE, so the loader keeps its space in the
                            // layout.
                            cargador.setVisibility(View.INVISIBLE);

                            Log.i("narraciones_size", "" + lista.size());
                        } else {

                            // An empty result shows a toast and keeps whatever the list already
                            // shows.
                            Toast.makeText(activity, "No se encontraron narraciones", Toast.LENGTH_LONG).show();

                            cargador.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Log.d("narraciones", "Error: " + e.getMessage());
                        // A cache miss still has the network's answer to come.
                        if (e.getCode() != ParseException.CACHE_MISS)
                            cargador.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Apart from onDestroy, the lifecycle overrides only log under the "bug" tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("bug", "onCreate");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("bug", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("bug", "onResume");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter reference when the fragment is destroyed; the list and ListView are
        // left as they are.
        adapter=null;
        Log.i("bug", "onDestroy");
    }


}
