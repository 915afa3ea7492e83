/*
 * Lists match statistics rows from ParseObjects in a sticky-header list, each row with an icon,
 * the player's name and the minute. getHeaderId maps each row's "description" to a group id from 0
 * to 4, and getHeaderView turns that id into a section title. The list widget draws a header where
 * the id changes, so rows of one group must be adjacent. getView draws a row through a ViewHolder
 * and picks its icon with putImage from the "card" field.
 */
package com.brisarix.puebla.MinAMin.Estadisticas;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisarix.puebla.R;
import com.parse.ParseObject;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterEstadisticasMinAMin extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Held by reference. The fragment passes in its static list, and update replaces it.
     */
    private ArrayList<ParseObject> list;
    private Activity activity;
    private Typeface typeface;

    public AdapterEstadisticasMinAMin(Activity act, ArrayList<ParseObject> l)
    {
        activity = act;
        list = l;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    @Override
    public ParseObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the row at position from the current list, which must be below getCount. It inflates
     * and tags a new row only when none is recycled; a recycled view brings its ViewHolder in the
     * tag.
     */
    @Override
    public View getView(int position, View convertView,
                        ViewGroup viewGroup)
    {
        ViewHolder holder;
        ParseObject object = getItem(position);
        ImageView imagenEstadistica;
        TextView estadistica;
        TextView minutoEstadistica;


        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.item_estadisticas, null);

            imagenEstadistica = (ImageView) convertView.findViewById(R.id.imageViewEstadisticas);
            estadistica = (TextView) convertView.findViewById(R.id.textViewEstadisticasJugador);
            minutoEstadistica = (TextView) convertView.findViewById(R.id.textViewMinEstadistica);

            convertView.setTag(new ViewHolder(imagenEstadistica, estadistica, minutoEstadistica));
        } else {

            holder = (ViewHolder) convertView.getTag();
            imagenEstadistica = holder.imagenEstadistica;
            estadistica = holder.estadistica;
            minutoEstadistica = holder.minutoEstadistica;

        }

        estadistica.setTypeface(typeface);
        minutoEstadistica.setTypeface(typeface);

        estadistica.setText(object.getString("player"));
        // The Number is followed by an apostrophe, so minute 45 gives "45'".
        minutoEstadistica.setText(object.getNumber("minute")+"'");

        // putImage throws NullPointerException when "card" is absent. Catching it clears the
        // image, so a recycled view shows no earlier row's card.
        try {
            imagenEstadistica.setImageResource(putImage(object.getString("card")));
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            imagenEstadistica.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Maps a "card" name to a drawable id, ignoring case, so "Doble_Amarilla" gives
     * R.drawable.doble_amarilla. Each name is compared whole, so "penal" and "penal_fallado" never
     * match each other. A name that matches none returns 0.
     */
    private int putImage(String imageName)
    {

        int id = 0;

        if (imageName.equalsIgnoreCase("amarilla")) {
            id = R.drawable.amarilla;
        } else if (imageName.equalsIgnoreCase("autogol")) {
            id = R.drawable.autogol;
        } else if (imageName.equalsIgnoreCase("cambio")) {
            id = R.drawable.cambio;
        } else if (imageName.equalsIgnoreCase("doble_amarilla")) {
            id = R.drawable.doble_amarilla;
        } else if (imageName.equalsIgnoreCase("falta")) {
            id = R.drawable.falta;
        } else if (imageName.equalsIgnoreCase("fuera")) {
            id = R.drawable.fuera;
        } else if (imageName.equalsIgnoreCase("galeria")) {
            id = R.drawable.galeria;
        } else if (imageName.equalsIgnoreCase("gol")) {
            id = R.drawable.gol;
        } else if (imageName.equalsIgnoreCase("microfono")) {
            id = R.drawable.microfono;
        } else if (imageName.equalsIgnoreCase("penal_fallado")) {
            id = R.drawable.penal_fallado;
        } else if (imageName.equalsIgnoreCase("penal")) {
            id = R.drawable.penal;
        } else if (imageName.equalsIgnoreCase("roja")) {
            id = R.drawable.roja;
        } else if (imageName.equalsIgnoreCase("tiro_esquina")) {
            id = R.drawable.tiro_esquina;
        } else if (imageName.equalsIgnoreCase("video")) {
            id = R.drawable.video;
        }

        return id;
    }

    /**
     * Swaps the list, then notifyDataSetChanged makes the list view rebuild its rows and headers
     * from the new list.
     */
    public void update(ArrayList<ParseObject> newList)
    {
        list = newList;
        notifyDataSetChanged();
    }

    /**
     * Caches the three row views in the view's tag, so getView skips findViewById on recycled
     * rows.
     */
    private static class ViewHolder
    {
        public final ImageView imagenEstadistica;
        public final TextView estadistica;
        public final TextView minutoEstadistica;

        private ViewHolder(ImageView imagenEstadistica, TextView estadistica, TextView minutoEstadistica)
        {
            this.imagenEstadistica = imagenEstadistica;
            this.estadistica = estadistica;
            this.minutoEstadistica=minutoEstadistica;

        }
    }

    //headers
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        // The header title comes from getHeaderId. Id 0 matches no case and gets the layout's
        // empty text.
        HeaderHolder holder;
        TextView tituloEstadistica;
        if (convertView == null)
        {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.header_estadisticas, null);

            // The header layout's title view has the id TituloCalendario. The holder keeps it for
            // reuse.
            tituloEstadistica = (TextView) convertView.findViewById(R.id.TituloCalendario);

            convertView.setTag(new HeaderHolder(tituloEstadistica));
        } else {

            holder = (HeaderHolder) convertView.getTag();
            tituloEstadistica = holder.text;

        }

        tituloEstadistica.setTypeface(typeface);
        // getHeaderId returns only 0 to 4, so the int cast loses nothing. For example, a
        // description of "yellowCard" gives 3 and the title "Tarjetas Amarillas".
        switch ((int)getHeaderId(position))
        {
            case 1:
                tituloEstadistica.setText("Goles");
                break;
            case 2:
                tituloEstadistica.setText("Cambios");
                break;
            case 3:
                tituloEstadistica.setText("Tarjetas Amarillas");
                break;
            case 4:
                tituloEstadistica.setText("Tarjetas Rojas");
                break;
            default:
                tituloEstadistica.setText("");
        }

        return convertView;
    }

    /**
     * Gives a group id from "description", compared ignoring case: goal is 1, substitution 2,
     * yellowCard 3 and redCard 4. A missing key or any other text gives 0, so "GOAL" gives 1 and
     * "corner" gives 0.
     */
    @Override
    public long getHeaderId(int position) {
        ParseObject object = list.get(position);

        int i = 0;

        if (object.containsKey("description"))
        {
            if (object.getString("description").equalsIgnoreCase("goal"))
                i = 1;
            else if (object.getString("description").equalsIgnoreCase("substitution"))
                i = 2;
            else if (object.getString("description").equalsIgnoreCase("yellowCard"))
                i = 3;
            else if (object.getString("description").equalsIgnoreCase("redCard"))
                i = 4;

        }

        return i;
    }

    /**
     * Holds a header's title view and is stored as that header view's tag.
     */
    private static class HeaderHolder
    {
        public final TextView text;

        public HeaderHolder(TextView text)
        {
            this.text = text;
            Log.d("Header", "HeaderHolder");
        }
    }
}
