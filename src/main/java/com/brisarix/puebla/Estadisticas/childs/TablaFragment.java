/*
 * Shows the general standings table: on view creation it runs a background Parse query on
 * "GeneralTable" ordered by ascending position and binds the results to a sticky-header list
 * through TablaAdapter. With CACHE_THEN_NETWORK the callback can run twice, once for cached and
 * once for network results. Each run clears and refills the same list and sets a new adapter. Rows
 * are grouped in tournamentsList order, which matches the header ids TablaAdapter computes from
 * that list.
 */
package com.brisarix.puebla.Estadisticas.childs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TablaFragment extends Fragment {

	public TextView Titulo;
	private StickyListHeadersListView Lista;

	private TablaAdapter adapter;
	/**
	 * Kept for the fragment's life and handed to each new adapter, so it is cleared before every
	 * refill.
	 */
	private ArrayList<ParseObject> lista = new ArrayList<ParseObject>();

	private Activity activity;

	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tabla_fragment, container,
				false);

		activity = getActivity();

		Titulo = (TextView) rootView.findViewById(R.id.TituloPrincipal);

		Lista = (StickyListHeadersListView) rootView.findViewById(R.id.ListTabla);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_tabla);
		progressBar.setVisibility(View.VISIBLE);
		
		
		ParseQuery<ParseObject> tablaFechQuery = new ParseQuery<ParseObject>(
				"GeneralTable");

		tablaFechQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
		tablaFechQuery.orderByAscending("position");

		tablaFechQuery.findInBackground(new FindCallback<ParseObject>() {

			@Override
			public void done(List<ParseObject> list, ParseException e) {
				
				// Hidden on every callback, whether results or an error arrived.
				progressBar.setVisibility(View.INVISIBLE);
				if (e == null) {

					// A null or empty result leaves the previous rows and adapter in place.
					if (list != null && list.size() > 0) {

						int i;
						lista.clear();

						// group the rows in the order of the tournaments list
						for (i = 0; i != MainActivity.tournamentsList.size(); i++) {

							// Rows without a tournament key, or with one matching no list entry,
							// are dropped; within a tournament the query's position order is kept.
							// With tournaments [A,B] and rows (B,1),(A,2),(A,3), the list becomes
							// A2, A3, B1.
							for (ParseObject objeto : list) {

								if (objeto.containsKey("tournament")) {

									if (objeto
											.getString("tournament")
											.equalsIgnoreCase(
													MainActivity.tournamentsList
															.get(i))) {
										lista.add(objeto);
									}
								}
							}
						}
						
						Log.i("Tabla size", ""+lista.size());
						adapter = new TablaAdapter(activity, lista);
						Lista.setAdapter(adapter);
					}
				} else {
					// Query errors are only logged; the list keeps whatever it showed before.
					Log.i("tabla", e.getMessage());
				}
			}
		});

		return rootView;
	}

	/**
	 * Returns a new instance of this fragment with the given message as argument.
	 */
	public static TablaFragment newInstance(String text) {
		TablaFragment f = new TablaFragment();
		Bundle b = new Bundle();
		b.putString("msg", text);

		f.setArguments(b);
		return f;
	}
}
