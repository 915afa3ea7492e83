/*
 * Shows a feed of Parse "Feed" rows whose type is in names, newest first, beneath a header pager
 * of match pages. onCreateView fetches the first page into the list field and builds an
 * AdapterNoticias over it. Scrolling to the bottom calls loadMore for ten more rows at a time, and
 * a swipe refresh reloads the first ten. The updating and flag fields gate paging, so one page
 * request runs at a time and paging stops after an empty page. Tapping a row opens a detail, web
 * or gallery fragment through MainActivity's manager, or hands video and audio to an outside app.
 */
package com.brisarix.puebla.Noticias;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.flurry.android.FlurryAgent;
import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.MinAMin.Galerias.Gallery.IcomGalleryViewPagerFragment;
import com.brisarix.puebla.Noticias.Partido.AdapterPartido;
import com.brisarix.puebla.Noticias.Web.FragmentWeb;
import com.brisarix.puebla.Puebla;
import com.brisarix.puebla.R;
import com.brisarix.puebla.utils.AdMobTools;
import com.brisarix.puebla.utils.CManager;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentNoticias extends Fragment
{
	public static final String NOTICIAS="news";
	public static final String FILE="file";
	public static final String YOUTUBE="youtube";
	public static final String GALERIAS="galleries";
	public static final String MVP="mvp";
	public static final String AUDIO="audios";
	public static final String VIDEO = "videos";
	public static final String WEB= "web";
	public static final String NOTA = "note";
	public static final String MINAMIN = "min";
	public static final String ULTIMOPARTIDO = "lastMatch";
	public static final String PROXIMOPARTIDO = "nextMatch";
	/**
	 * Every feed query filters "type" against these seven values, so rows of any other type, such
	 * as min, lastMatch or vine, never reach the list.
	 */
	public static final String[] names = {NOTICIAS, VIDEO, WEB, NOTA, AUDIO, MVP, GALERIAS};
	public static final String VINE = "vine";

    /**
     * True while a loadMore request is in flight; onScroll sets it and loadMore's callback clears
     * it, so one bottom reach starts at most one page request.
     */
    private boolean updating = false;
    /**
     * Paging switch that onScroll reads: loadMore clears it on an empty page, and loadMore or a
     * refresh sets it again when rows arrive.
     */
    private boolean flag = true;
    /**
     * Backing rows for the adapter; its size is also the skip offset for the next page, so it must
     * only hold rows in feed order.
     */
    private ArrayList<ParseObject> list = new ArrayList<ParseObject>();
	private ProgressBar load;
    private View top;
    private AdapterNoticias adapterNoticias;
    private SwipeRefreshLayout refreshLayout;
    private UiLifecycleHelper uiHelper;
    private AppCompatActivity activity;
    /**
     * Image URLs for the gallery being opened, shared by every gallery tap and cleared before each
     * result is collected.
     */
    private ArrayList<String> urlsArray = new ArrayList<String>();
    /**
     * Set once a gallery fragment has been added for the current tap, so the second
     * CACHE_THEN_NETWORK callback does not add another.
     */
    private Boolean FlagGallery=false;
    private static final String TAG="FragmentNoticias";



    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Held for the fragment's life and used by the callbacks for toasts, intents and
		// MainActivity's manager, so the host must be an AppCompatActivity and, for taps, a
		// MainActivity.
		activity = (AppCompatActivity) getActivity();
        // If Parse setup throws NetworkOnMainThreadException, the user gets a toast and the
        // fragment carries on creating its view.
        try
        {
            ((Puebla) activity.getApplication()).initParse(0);
        }catch (NetworkOnMainThreadException e)
        {
            Toast.makeText(activity,"Error switch parse",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }

		// The helper is built with no session callback; every lifecycle method below forwards to
		// it after calling super, and the adapter receives it too.
		uiHelper = new UiLifecycleHelper(activity, null);
		uiHelper.onCreate(savedInstanceState);

		Log.d(TAG,"onCreate: Created succesfully");
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{
        Log.d(TAG,"onCreateView: Creating view again");
		final View v = inflater.inflate(R.layout.fragment_noticias, container, false);
        // Inflated with no parent because the ListView adopts it as a header in addHeaderView.
        final View head = inflater.inflate(R.layout.header_noticias, null);

        // A missing swipe container is only logged here, but the refresh listener set later still
        // expects refreshLayout to be non-null.
        try
        {
            refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container_noticias);
            refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark , android.R.color.holo_green_dark ,
                    android.R.color.holo_orange_dark , android.R.color.holo_red_dark);
        }catch (NullPointerException npe)
        {
            Log.e("refresh", npe.getMessage());
        }


        top = v.findViewById(R.id.top_noticias);
        load = (ProgressBar) v.findViewById(R.id.progressBar_noticias);

        final ListView listView = (ListView) v.findViewById(R.id.listView_noticias);
        ((ViewPager) head.findViewById(R.id.viewPagerPartido)).setAdapter(new AdapterPartido(getChildFragmentManager()));
        listView.addHeaderView(head);
        // A newly inflated ListView has no adapter yet, so this branch runs on every view creation
        // and replaces whatever the list field held from an earlier view.
        if(listView.getAdapter()==null||list==null||list.size()==0){
            Log.d(TAG,"onCreateView: Getting data and filling listView wit values: ");
            Log.d(TAG,String.format("onCreateView: listView.getAdapter == null? R: %s",(listView.getAdapter()==null)));
            Log.d(TAG,String.format("onCreateView: list== null? R: %s",(list==null)));
            Log.d(TAG,String.format("onCreateView: list.size()? R: %s",(list.size())));
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Feed");
            // With CACHE_THEN_NETWORK, done can run twice, first with cached rows and then with
            // network rows.
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            query.whereContainedIn("type", Arrays.asList(names));
            // The first page must reach the row tapped last, so the page size grows with it:
            // itemClicked 14 gives max(10, 15) = 15 rows, while itemClicked 3 keeps the limit at
            // 10.
            query.setLimit(Math.max(10,AdapterNoticias.itemClicked + 1));
            query.orderByDescending("createdAt");
            query.findInBackground(new FindCallback<ParseObject>()
            {
                @Override
                public void done(List<ParseObject> objects, ParseException e)
                {
                    if (e == null)
                    {
                        if(objects!= null && objects.size() > 0){
                            // Clearing before copying means the second callback replaces the
                            // cached rows rather than duplicating them.
                            list.clear();
                            for (ParseObject ob : objects)
                            {
                                list.add(ob);
                            }

                            adapterNoticias = new AdapterNoticias(activity, list, uiHelper);
                            listView.setAdapter(adapterNoticias);
                            // Scrolls back to the row tapped last, so returning from a detail
                            // screen lands where the user left off.
                            listView.setSelection(adapterNoticias.itemClicked);

                            Log.i("FragmentNoticias", "noticias_size: " + list.size());
                        }else {

                            // Only a successful query with zero rows gets this toast; errors,
                            // including a cache miss before the network answer, are just logged.
                            Toast.makeText(activity, "No se encontraron noticias", Toast.LENGTH_LONG).show();
                        }
                    }else
                    {
                        Log.d("noticias", "Error: " + e.getMessage());
                    }
                }
            });
        }

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // itemClicked is static on AdapterNoticias, so the tapped position outlives
                    // this view and sizes and positions the next first page.
                    adapterNoticias.itemClicked = i;
                    // Position 0 is the header view
                    ParseObject object = FragmentNoticias.this.adapterNoticias.getItem(i-1);
                    // Rows of type note or mvp match no branch below, so tapping them does nothing
                    // in this listener.
                    if (object != null && object.containsKey("type"))
                    {
                        if (object.getString("type").equalsIgnoreCase(NOTICIAS))
                        {

                            // The detail fragment is added on top of the feed, not swapped in for
                            // it, and goes on the back stack so Back removes it and shows the feed
                            // again.
                            FragmentTransaction ft = ((MainActivity) activity).manager.beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.addToBackStack(null);
                            ft.add(R.id.container, FragmentDetalleNoticia.newInstance(object));
                            ft.commit();

                        } else if (object.getString("type").equalsIgnoreCase(VIDEO))
                        {
                            // YouTube rows need the "videoYoutube" id; the watch URL is opened
                            // with ACTION_VIEW, letting the system pick an app or browser.
                            if (object.containsKey("typeVideo") && object.getString("typeVideo").equalsIgnoreCase(YOUTUBE))
                            {
                                if (object.getString("videoYoutube") != null)
                                {
                                    String url = "https://www.youtube.com/watch?v="+ object.getString("videoYoutube");
                                    Uri uri = Uri.parse(url);

                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(intent);

                                }
                            }
                            else if (object.containsKey("typeVideo") && object.getString("typeVideo").equalsIgnoreCase(FILE))
                            {
                                // File videos are opened by their Parse file URL with a video MIME
                                // type, so a player app can take the intent.
                                if (object.getParseFile("video") != null) {
                                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                                    i2.setDataAndType(Uri.parse(object.getParseFile("video").getUrl()), "video/*");
                                    activity.startActivity(i2);
                                }
                            }

                        } else if (object.getString("type").equalsIgnoreCase(WEB))
                        {
                            FragmentTransaction ft = ((MainActivity) activity).manager.beginTransaction();
                            ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                            ft.addToBackStack(null);
                            // The web fragment gets the row's "urlWeb" string as it is.
                            ft.add(R.id.container, FragmentWeb.newInstance(object.getString("urlWeb")));
                            ft.commit();

                        } else if (object.getString("type").equalsIgnoreCase(AUDIO))
                        {
                            // Audio rows are handled only when "typeAudio" is file and an "audio"
                            // file is attached.
                            if (object.containsKey("typeAudio") && object.getString("typeAudio").equalsIgnoreCase(FILE))
                            {
                                if (object.getParseFile("audio") != null)
                                {
                                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                                    i2.setDataAndType(Uri.parse(object.getParseFile("audio").getUrl()), "audio/*");
                                    activity.startActivity(i2);
                                }
                            }
                        } else if (object.getString("type").equalsIgnoreCase(GALERIAS))
                        {
                            // Cleared on each gallery tap so every new tap can open its own
                            // gallery once.
                            FlagGallery=false;

                            // Gallery images come from a second query over the row's
                            // "imagesGallery" relation.
                            ParseQuery<ParseObject> query = object.getRelation("imagesGallery").getQuery();
                            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                            query.findInBackground(new FindCallback<ParseObject>()
                            {
                                @Override
                                public void done(List<ParseObject> objects, ParseException e)
                                {
                                    if (e == null)
                                    {
                                        if(objects!= null && objects.size() > 0){
                                            urlsArray.clear();

                                            for (ParseObject ob : objects)
                                            {
                                                // Images with no file are skipped, so the URL count
                                                // can be smaller than the number of related rows.
                                                if (ob.getParseFile("image") != null)
                                                {
                                                    urlsArray.add(ob.getParseFile("image").getUrl());
                                                }

                                             }
                                            Log.i("urlSize",""+urlsArray.size());
                                            IcomGalleryViewPagerFragment icomGalleryFragment = new IcomGalleryViewPagerFragment();
                                            Bundle args = new Bundle();
                                            args.putStringArrayList("ARRAY_LIST_TYPE_ARGUMENT", urlsArray);
                                            // The gallery pager opens on the first image.
                                            args.putInt("VIEW_PAGER_POSITION", 0);

                                            icomGalleryFragment.setArguments(args);

                                            // Cached and network results both arrive here; open the gallery only once
                                            if(FlagGallery==false) {

                                                Log.d("FragmentGallery", "Entra");
                                                FragmentTransaction ft = ((MainActivity) activity).manager.beginTransaction();
                                                ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                                                ft.addToBackStack(null);
                                                ft.add(R.id.container, icomGalleryFragment);
                                                ft.commit();

                                                FlagGallery=true;
                                            }
                                        }else {

                                            Toast.makeText(activity, "No se encontrarón imágenes", Toast.LENGTH_LONG).show();
                                        }
                                    }else
                                    {
                                        Log.i("galerias" ,"Error: " + e.getMessage());
                                    }
                                }

                            });
                        }
                    }
                }
            });


        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {


                // Paging is tried only while enabled, at the bottom, after the first page has
                // built an adapter, and when no page request is running.
                if (FragmentNoticias.this.flag)
                {
                    // The header counts as an item: with a header and 10 rows, total is 11, so
                    // first visible 5 plus 6 visible reaches the bottom.
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount)
                    {
                        if (FragmentNoticias.this.adapterNoticias!= null)
                        {
                            if (!FragmentNoticias.this.updating)
                            {
                                // Set before the request starts, because onScroll keeps firing
                                // while the list sits at the bottom.
                                FragmentNoticias.this.updating = true;
                                FragmentNoticias.this.load.setVisibility(View.VISIBLE);
                                FragmentNoticias.this.loadMore();
                            }
                        }
                    }
                }
            }


        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // When offline, no query runs; MainActivity's offline view is shown and the
                // spinner stops at once.
                if(CManager.isOnline()) {
                    MainActivity.offline.setVisibility(View.GONE);
                    ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Feed");
                    query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
                    query.whereContainedIn("type", Arrays.asList(names));
                    // Refresh reloads only the newest 10 rows, dropping pages loaded by scrolling;
                    // paging then starts again after this first page.
                    query.setLimit(10);
                    query.orderByDescending("createdAt");
                    query.findInBackground(new FindCallback<ParseObject>() {
                        @Override
                        public void done(List<ParseObject> objects, ParseException e) {
                            if (e == null) {
                                if (objects != null && objects.size() > 0) {
                                    list.clear();
                                    for (ParseObject ob : objects){
                                        list.add(ob);
                                    }
                                    // A fresh first page turns paging back on, even if an empty
                                    // page had turned it off.
                                    flag = true;
                                    adapterNoticias = new AdapterNoticias(activity, list, uiHelper);
                                    // A new adapter over the cleared list drops any appended pages
                                    // and resets the list to the top.
                                    listView.setAdapter(adapterNoticias);
                                    refreshLayout.setRefreshing(false);
                                    Log.i("FragmentNoticias", "noticias_size: " + list.size());
                                }else {
                                    Toast.makeText(activity, "No se encontraron noticias", Toast.LENGTH_LONG).show();
                                    refreshLayout.setRefreshing(false);
                                }
                            }else
                            {
                                // Errors other than a cache miss end the refresh spinner; a cache
                                // miss leaves it spinning until the network callback.
                                Log.d("noticias", "Error: " + e.getMessage());
                                // A cache miss still has the network's answer to come.
                                if (e.getCode() != ParseException.CACHE_MISS)
                                    refreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }else {
                    MainActivity.offline.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listView.getFirstVisiblePosition() > 10) {
                    listView.setSelectionAfterHeaderView();
                } else {
                    listView.setSelectionAfterHeaderView();
                }

                // Hides the jump-to-top control once the list is back at the first feed row.
                top.setVisibility(View.INVISIBLE);

            }
        });
        // Adds the banner ad to the fragment's adView before the view is returned.
        AdMobTools.addAdMob(R.id.adView, v);


        return v;
	}
	
	public void loadMore()
	{

		// Uses the same type filter and newest-first order as the first page, so the skip offset
		// lines up with the rows already shown.
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("Feed");
		// Pages skip the cache, since CACHE_THEN_NETWORK can call done twice and would append one
		// page twice.
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		query.orderByDescending("createdAt");
		query.whereContainedIn("type", Arrays.asList(names));
		query.setLimit(10);
		// Skips the rows already listed: the first page (10 rows, or more to reach the last tapped
		// row) and the pages appended since.
		query.setSkip(list.size());
		query.findInBackground(new FindCallback<ParseObject>()
		{

			@Override
			public void done(List<ParseObject> l, ParseException ex) {
				// Cleared before the error check so a failed request still lets the next scroll to
				// the bottom try again.
				updating = false;
				load.setVisibility(View.INVISIBLE);
				if (ex==null)
				{

					if (l.size()==0)
					{
						Log.i("Se acabo_noticias", "Se acabo");
						// An empty page ends paging until a refresh, because onScroll stops
						// calling loadMore once flag is false and only a refresh or loadMore sets
						// it back.
						flag = false;
					}
					else
					{
						Log.i("Entre_noticias", "Entre");
						// A non-empty page keeps paging on, so the next bottom reach requests the
						// following ten rows.
						flag=true;
						ArrayList<ParseObject> listUpdate=new ArrayList<ParseObject>();
						for(ParseObject ob : l){
							listUpdate.add(ob);
						}
						// The new rows go to the adapter's update; list.size() then sets the skip
						// for the next request.
						adapterNoticias.update(listUpdate);
					}
				}
			}

		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results of Facebook dialogs started from this fragment come back through the helper,
		// which reports them here as a toast.
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
		{
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
			{
				Log.e("Activity", String.format("Error: %s", error.toString()));
				Toast.makeText(activity, String.format("Error: %s", error.toString()), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
			{
				Log.i("Activity", "Success!");
				Toast.makeText(activity, "Success", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Forwarding these lifecycle calls keeps the helper's state in step with the fragment.
		uiHelper.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
		// Closes the Flurry timed event named "Feed" when the fragment is destroyed.
		FlurryAgent.endTimedEvent("Feed");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Lets the helper save its pending dialog state into the same bundle the fragment saves.
		uiHelper.onSaveInstanceState(outState);
	}

}
