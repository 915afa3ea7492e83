/*
 * Lists the images of a ParseObject's "Gallery" relation and opens a swipeable viewer when one is
 * tapped. The object comes from the constructor and is kept in a static field, which all instances
 * share. A fragment rebuilt through the no-argument constructor still sees the last object set.
 * onCreateView runs the query once, and the swipe-to-refresh listener runs the same query again.
 * Both callbacks rebuild lista and urlsArray together, so row i and URL i belong to the same
 * object, and then set a fresh AdapterGalerias.
 */
package com.brisarix.puebla.MinAMin.Galerias;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.MinAMin.Galerias.Gallery.IcomGalleryViewPagerFragment;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.CManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class FragmentGalerias extends Fragment {
    private Activity activity;
    private static ParseObject object;
    private SwipeRefreshLayout refreshLayout;
    private AdapterGalerias adapter;

    /**
     * Writes the static field, so it changes the gallery for every instance, not just this one.
     */
    public FragmentGalerias(ParseObject obj){
        object = obj;
    }

    public FragmentGalerias() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
		View v = inflater.inflate(R.layout.fragment_galerias, container, false);
        final ImageView cargador;
        cargador = (ImageView)v.findViewById(R.id.cargador_galerias);
        final ListView listView  = (ListView)v.findViewById(R.id.listViewGalerias);
        // lista and urlsArray are parallel: the tap handler relies on list position i matching URL
        // i.
        final ArrayList<ParseObject> lista= new ArrayList<>();
        final ArrayList<String> urlsArray= new ArrayList<>();

        try {
            refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipe_container_galerias);
            // The refresh spinner cycles through these four colours while it spins.
            refreshLayout.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_green_dark,android.R.color.holo_orange_dark,android.R.color.holo_red_dark);
        }catch (NullPointerException e){
            Log.e("refresh",e.getMessage());
        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //mandar a llamar al proceso para actualizar los datos
                if(CManager.isOnline()){
                    // Going back online hides the activity's offline indicator before loading.
                    MainActivity.offline.setVisibility(View.GONE);
                    if(object != null){
                        // The query returns the related objects, oldest first by createdAt, and is
                        // capped at 150 results.
                        ParseQuery<ParseObject> queryGaleria = object.getRelation("Gallery").getQuery();
                        queryGaleria.orderByAscending("createdAt");
                        queryGaleria.setLimit(150);
                        // With CACHE_THEN_NETWORK, done can run twice: first with cached results,
                        // then with network results. Each run clears and refills the lists, so the
                        // second replaces the first.
                        queryGaleria.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                        queryGaleria.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(List<ParseObject> list, ParseException e) {
                                if (e == null) {
                                    if (list != null && list.size() > 0) {
                                        // Both lists are cleared together so their positions stay
                                        // aligned after the refill.
                                        lista.clear();
                                        urlsArray.clear();
                                        for (ParseObject obj : list) {
                                            // Objects without "imageFile" go into neither list, so
                                            // skipping them keeps indices matched.
                                            if (obj.containsKey("imageFile")) {
                                                lista.add(obj);
                                                urlsArray.add(obj.getParseFile("imageFile").getUrl());
                                            }
                                        }
                                        adapter = new AdapterGalerias(activity, lista);
                                        listView.setAdapter(adapter);
                                        // This can stop the spinner on the cached answer, before
                                        // the network answer arrives.
                                        refreshLayout.setRefreshing(false);
                                        Log.i("galerias_size", "" + lista.size());
                                    }else{
                                        // An empty result leaves the previous rows and adapter in
                                        // place and only shows a message.
                                        Toast.makeText(activity,"No se encontraron imagenes",Toast.LENGTH_LONG).show();
                                        refreshLayout.setRefreshing(false);
                                    }
                                } else {
                                    Log.d("galerias", "Error: " + e.getMessage());
                                    // A cache miss still has the network's answer to come.
                                    if (e.getCode() != ParseException.CACHE_MISS)
                                        refreshLayout.setRefreshing(false);
                                }
                            }
                        });
                    }else{
                        // With no gallery object there is nothing to load, so the spinner is
                        // stopped at once.
                        refreshLayout.setRefreshing(false);
                    }
                }else{
                    // When CManager.isOnline() is false, no query runs. The offline indicator is
                    // shown and the spinner is stopped.
                    MainActivity.offline.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
                IcomGalleryViewPagerFragment icomGalleryFragment = new IcomGalleryViewPagerFragment();
                Bundle arguments = new Bundle();
                // The viewer gets every URL plus the tapped position, so it opens on the tapped
                // image. The list order matches the rows because both were filled in the same
                // loop.
                arguments.putStringArrayList(IcomGalleryViewPagerFragment.ARRAY_LIST_TYPE_ARGUMENT, urlsArray);
                arguments.putInt(IcomGalleryViewPagerFragment.POSITION, posicion);
                icomGalleryFragment.setArguments(arguments);
                // The transaction goes through MainActivity's manager field, so this fragment must
                // be hosted by MainActivity.
                FragmentTransaction ft = ((MainActivity) activity).manager.beginTransaction();
                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                // Adding to the back stack lets Back return from the viewer to this list.
                ft.addToBackStack(null);
                ft.replace(R.id.container, icomGalleryFragment);
                ft.commit();
            }
        });

        // The first load runs as soon as the view is created. It reports progress with the
        // cargador image, not the refresh spinner.
        if(object != null){
            ParseQuery<ParseObject> queryGaleria = object.getRelation("Gallery").getQuery();
            queryGaleria.orderByAscending("createdAt");
            queryGaleria.setLimit(150);
            queryGaleria.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            queryGaleria.findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (e == null) {
                        if(list != null && list.size() > 0){
                            lista.clear();
                            urlsArray.clear();
                            for (ParseObject obj : list) {
                                if (obj.containsKey("imageFile")) {
                                    lista.add(obj);
                                    urlsArray.add(obj.getParseFile("imageFile").getUrl());
                                }
                            }
                            adapter = new AdapterGalerias(activity, lista);
                            listView.setAdapter(adapter);
                            // Both success branches hide the loader. On errors, it is hidden only
                            // for codes other than a cache miss.
                            cargador.setVisibility(View.INVISIBLE);
                            Log.i("galerias_size", "" + lista.size());
                        }else{
                            Toast.makeText(activity,"No se encontraron imagenes",Toast.LENGTH_LONG).show();
                            cargador.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Log.d("galerias", "Error: " + e.getMessage());
                        // A cache miss still has the network's answer to come.
                        if (e.getCode() != ParseException.CACHE_MISS)
                            cargador.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
		return v;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter reference when the fragment is destroyed.
        adapter = null;
    }

}
