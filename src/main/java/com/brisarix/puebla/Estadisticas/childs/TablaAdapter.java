/*
 * Shows standings rows from Parse in a list with sticky section headers: one row per team with its
 * position, game and goal columns, and a logo. getView fills each row from the row's ParseObject
 * fields. The logo comes from a bundled drawable picked by name through putImage, or else from the
 * URL of a Parse file. getHeaderId maps each row to the index of its "tournament" string in the
 * static MainActivity.tournamentsList, and getHeaderView shows that entry as the section title.
 * Rows and headers reuse inflated layouts through holder objects kept in each view's tag.
 */
package com.brisarix.puebla.Estadisticas.childs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisarix.puebla.MainActivity;
import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseObject;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TablaAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	/**
	 * Supplies the layout inflater for both row and header views.
	 */
	private Activity activity;
	/**
	 * Backing rows, held by reference rather than copied; positions given to every method index
	 * into it.
	 */
	private ArrayList<ParseObject> lista;

	/**
	 * Applied to every text view of rows and headers each time one is bound.
	 */
	private Typeface typeface;

	public TablaAdapter(Activity act, ArrayList<ParseObject> l) {

		lista = l;
		activity = act;
	}

	@Override
	public int getCount() {
		// Item ids are simply positions, so ids change whenever the list order changes.
		return lista.size();
	}

	@Override
	public ParseObject getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		ViewHolder holder;

		TextView posicion;
		ImageView equipo;
		TextView jj;
		TextView jg;
		TextView je;
		TextView jp;
		TextView gf;
		TextView gc;
		TextView dif;
		TextView puntos;

		// With no recycled view, the row layout is inflated and its children are cached in a
		// ViewHolder set as the tag; otherwise they are read back from the tag, so convertView
		// must be a row this adapter inflated.
		if (convertView == null) {

			vi = activity.getLayoutInflater().inflate(R.layout.tabla_item, null);
			posicion = (TextView) vi.findViewById(R.id.posi);
			equipo = (ImageView) vi.findViewById(R.id.equipo);
			jj = (TextView) vi.findViewById(R.id.j_j);
			jg = (TextView) vi.findViewById(R.id.j_g);
			je = (TextView) vi.findViewById(R.id.j_e);
			jp = (TextView) vi.findViewById(R.id.j_p);
			gf = (TextView) vi.findViewById(R.id.gf);
			gc = (TextView) vi.findViewById(R.id.gc);
			dif = (TextView) vi.findViewById(R.id.dif);
			puntos = (TextView) vi.findViewById(R.id.punt);

			holder = new ViewHolder(posicion, equipo, jj, jg, je, jp, gf, gc, dif, puntos);
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();

			equipo = holder.equipo;
			posicion = holder.posicion;

			jj = holder.jj;
			jg = holder.jg;
			je = holder.je;
			jp = holder.jp;

			gf = holder.gf;
			gc = holder.gc;
			dif = holder.dif;
			puntos = holder.puntos;
		}

		posicion.setTypeface(typeface);
		jj.setTypeface(typeface);
		jg.setTypeface(typeface);
		je.setTypeface(typeface);
		jp.setTypeface(typeface);
		gf.setTypeface(typeface);
		gc.setTypeface(typeface);
		dif.setTypeface(typeface);
		puntos.setTypeface(typeface);

		if (position % 2 == 0) {
			vi.setBackgroundColor(Color.parseColor("#FFFFFF"));
		} else {
			vi.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		ParseObject item = getItem(position);

		Log.i("Adapter", ""+position);
		// Each column is written only when its key exists, so a recycled row keeps the previous
		// row's text for any missing key; position is read as a number and turned into text, the
		// other columns are read as strings.
		if (item.containsKey("position"))
			posicion.setText("" + item.getNumber("position"));
		if (item.containsKey("jj"))
			jj.setText(item.getString("jj"));
		if (item.containsKey("jg"))
			jg.setText(item.getString("jg"));
		if (item.containsKey("je"))
			je.setText(item.getString("je"));
		if (item.containsKey("jp"))
			jp.setText(item.getString("jp"));
		if (item.containsKey("gf"))
			gf.setText(item.getString("gf"));
		if (item.containsKey("gc"))
			gc.setText(item.getString("gc"));
		if (item.containsKey("dif"))
			dif.setText(item.getString("dif"));
		if (item.containsKey("points"))
			puntos.setText(item.getString("points"));

		// With neither key present the image view is left unchanged; otherwise a non-empty
		// localLogo wins over localImage.
		if (!(item.containsKey("localLogo") || item.containsKey("localImage")))
			Log.e("Table Image", "There is no team image");
		else {
			if (item.getString("localLogo") == null
					|| item.getString("localLogo").equals("")) {
				// The NullPointerException catch covers a row whose localImage holds no file. The
				// image view is then cleared.
				try {
					// The image loads asynchronously from the Parse file's URL and the callback
					// puts the decoded bitmap on the view it was bound to.
					UrlImageViewHelper.setUrlDrawable(
							equipo,
							item.getParseFile("localImage").getUrl(),
							new UrlImageViewCallback() {

								@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
								@Override
								public void onLoaded(ImageView imageView,
										Bitmap loadedBitmap, String url,
										boolean loadedFromCache) {
									imageView.setImageBitmap(loadedBitmap);
								}
							});
				} catch (NullPointerException e) {
					e.printStackTrace();
					equipo.setImageDrawable(null);
				}
			} else {

				String name = null;

				// A logo name with no dot leaves the image view unchanged; for "puebla.png" the
				// last four characters are dropped, giving "puebla", which putImage maps to its
				// drawable.
				if (item.getString("localLogo").contains(".")){
					
					// strip the file extension to get the drawable name
					name = item.getString("localLogo").substring(0, item.getString("localLogo").length()-4);
					equipo.setImageResource(putImage(name));
				}
			}
		}

		return vi;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {

		Log.d("Header", "getHeaderView");

		TextView tituloTabla;
		TextView posicion;
		TextView equipo;
		TextView jj;
		TextView jg;
		TextView je;
		TextView jp;
		TextView gf;
		TextView gc;
		TextView dif;
		TextView puntos;

		HeaderHolder holder;
		// Same holder reuse as getView, with a HeaderHolder tagged on the header layout.
		if (convertView == null) {

			Log.d("Header", "convertview null");
			convertView = activity.getLayoutInflater().inflate(R.layout.header_tabla, null);

			tituloTabla = (TextView) convertView.findViewById(R.id.TituloTabla);

			LinearLayout headerSpace = (LinearLayout) convertView.findViewById(R.id.headerSpace);

			posicion = (TextView) convertView.findViewById(R.id.PosText);
			equipo = (TextView) convertView.findViewById(R.id.PosText);
			jj = (TextView) convertView.findViewById(R.id.PosText);

			jg = (TextView) convertView.findViewById(R.id.JJText);
			je = (TextView) convertView.findViewById(R.id.JGText);
			jp = (TextView) convertView.findViewById(R.id.JPText);

			gf = (TextView) convertView.findViewById(R.id.GFText);
			gc = (TextView) convertView.findViewById(R.id.GCText);
			dif = (TextView) convertView.findViewById(R.id.DIFText);

			puntos = (TextView) convertView.findViewById(R.id.PTSText);

			holder = new HeaderHolder(tituloTabla, 
					headerSpace, posicion, equipo, jj, jg, je, jp, gf, gc, dif, puntos);
			convertView.setTag(holder);

		} else {
			holder = (HeaderHolder) convertView.getTag();

			tituloTabla = holder.text;

			LinearLayout headerSpace = holder.headerSpace;

			posicion = holder.posicion;
			equipo = holder.equipo;

			jj = holder.jj;
			jg = holder.jg;
			je = holder.je;

			jp = holder.jp;
			gf = holder.gf;
			gc = holder.gc;

			dif = holder.dif;
			puntos = holder.puntos;
		}

		tituloTabla.setTypeface(typeface);
		posicion.setTypeface(typeface);
		equipo.setTypeface(typeface);
		jj.setTypeface(typeface);
		jg.setTypeface(typeface);
		je.setTypeface(typeface);
		jp.setTypeface(typeface);
		gf.setTypeface(typeface);
		gc.setTypeface(typeface);
		dif.setTypeface(typeface);
		puntos.setTypeface(typeface);

		// The title is the tournamentsList entry whose index getHeaderId returns for this
		// position.
		int headerId = (int) getHeaderId(position);
		tituloTabla.setText(MainActivity.tournamentsList.get(headerId));

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// the header id is the index of the row's tournament in the tournaments list

		String torneo = lista.get(position).getString("tournament");
		// Comparison ignores case; if no entry matches, j stays 0, so the row is counted under the
		// first tournament. For tournamentsList ["A","B"] a row with tournament "b" gets id 1.
		int i;
		int j = 0;
		for (i = 0; i != MainActivity.tournamentsList.size(); i++) {
			if (torneo.equalsIgnoreCase(MainActivity.tournamentsList.get(i))) {
				j = i;
				break;
			}
		}
		return j;

	}

	/**
	 * Matches the name, ignoring case, against 19 fixed names of bundled team drawables and
	 * returns that resource id; any other name returns 0.
	 */
	public static int putImage(String imageName) {
		
		int imageId = 0;
		
		if (imageName.equalsIgnoreCase("america")) {
			imageId = R.drawable.america;
		} else if (imageName.equalsIgnoreCase("atlante")) {
			imageId = R.drawable.atlante;
		} else if (imageName.equalsIgnoreCase("atlas")) {
			imageId = R.drawable.atlas;
		} else if (imageName.equalsIgnoreCase("chivas")) {
			imageId = R.drawable.chivas;
		} else if (imageName.equalsIgnoreCase("cruz_azul")) {
			imageId = R.drawable.cruz_azul;
		} else if (imageName.equalsIgnoreCase("jaguares")) {
			imageId = R.drawable.jaguares;
		} else if (imageName.equalsIgnoreCase("leon")) {
			imageId = R.drawable.leon;
		} else if (imageName.equalsIgnoreCase("leones_negros")) {
			imageId = R.drawable.leones_negros;
		} else if (imageName.equalsIgnoreCase("monarcas")) {
			imageId = R.drawable.monarcas;
		} else if (imageName.equalsIgnoreCase("monterrey")) {
			imageId = R.drawable.monterrey;
		} else if (imageName.equalsIgnoreCase("pachuca")) {
			imageId = R.drawable.pachuca;
		} else if (imageName.equalsIgnoreCase("puebla")) {
			imageId = R.drawable.puebla;
		} else if (imageName.equalsIgnoreCase("pumas")) {
			imageId = R.drawable.pumas;
		} else if (imageName.equalsIgnoreCase("queretaro")) {
			imageId = R.drawable.queretaro;
		} else if (imageName.equalsIgnoreCase("santos")) {
			imageId = R.drawable.santos;
		} else if (imageName.equalsIgnoreCase("tigres")) {
			imageId = R.drawable.tigres;
		} else if (imageName.equalsIgnoreCase("tijuana")) {
			imageId = R.drawable.tijuana;
		} else if (imageName.equalsIgnoreCase("toluca")) {
			imageId = R.drawable.toluca;
		} else if (imageName.equalsIgnoreCase("veracruz")) {
			imageId = R.drawable.veracruz;
		}

		return imageId;
	}

	/**
	 * Caches the header's title, its column label views and the headerSpace layout, found once per
	 * inflated header.
	 */
	private static class HeaderHolder {
		public final TextView text;
		public final TextView posicion;
		public final TextView equipo;
		public final TextView jj;
		public final TextView jg;
		public final TextView je;
		public final TextView jp;
		public final TextView gf;
		public final TextView gc;
		public final TextView dif;
		public final TextView puntos;
		public final LinearLayout headerSpace;

		public HeaderHolder(TextView text, 
				LinearLayout padding, TextView posicion, TextView equipo, TextView jj, TextView jg, TextView je,
				TextView jp, TextView gf, TextView gc, TextView dif, TextView puntos) {

			this.text = text;

			this.posicion = posicion;
			this.equipo = equipo;

			this.jj = jj;
			this.jg = jg;
			this.je = je;

			this.jp = jp;
			this.gf = gf;
			this.gc = gc;

			this.dif = dif;
			this.puntos = puntos;

			this.headerSpace = padding;

		}
	}

	/**
	 * Caches a row's child views; the constructor takes posicion before equipo, unlike the field
	 * order.
	 */
	private static class ViewHolder {

		public final ImageView equipo;
		public final TextView posicion;
		public final TextView jj;
		public final TextView jg;
		public final TextView je;
		public final TextView jp;
		public final TextView gf;
		public final TextView gc;
		public final TextView dif;
		public final TextView puntos;

		public ViewHolder(TextView posicion, ImageView equipo, TextView jj, TextView jg,
				TextView je, TextView jp, TextView gf, TextView gc,
				TextView dif, TextView puntos) {

			this.posicion = posicion;
			this.equipo = equipo;

			this.jj = jj;
			this.jg = jg;
			this.je = je;
			this.jp = jp;
			this.gf = gf;
			this.gc = gc;
			this.dif = dif;
			this.puntos = puntos;
		}
	}
}
