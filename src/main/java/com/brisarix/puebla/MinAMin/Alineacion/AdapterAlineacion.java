/*
 * Lists one team's lineup rows from ParseObjects, showing each player's number, name and position.
 * getView inflates item_alineacion once per row view and stores its three TextViews in a
 * ViewHolder tag, so recycled views skip findViewById. update swaps in a new list and redraws.
 */
package com.brisarix.puebla.MinAMin.Alineacion;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brisarix.puebla.R;
import com.parse.ParseObject;

import java.util.ArrayList;

public class AdapterAlineacion extends BaseAdapter
{

    /**
     * Held by reference. FragmentAlineacion passes in its static list and later clears and refills
     * that same list.
     */
    private ArrayList<ParseObject> list;
    private Activity activity;

    public AdapterAlineacion(Activity act, ArrayList<ParseObject> l)
    {
        activity = act;
        list = l;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id names a slot and not a player.
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup viewGroup) {
        ViewHolder holder;
        ParseObject objeto = getItem(position);
        TextView numJug;
        TextView nomJug;
        TextView posicion;

        // A null convertView means there is no view to recycle, so a new one is inflated and
        // tagged. Otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.item_alineacion, null);

            numJug = (TextView) convertView.findViewById(R.id.textViewNumJugador);
            nomJug = (TextView) convertView.findViewById(R.id.textViewNombreJugador);
            posicion = (TextView) convertView.findViewById(R.id.textViewPosicion);

            convertView.setTag(new ViewHolder(numJug, nomJug, posicion));
        } else {
            holder = (ViewHolder) convertView.getTag();
            numJug = holder.numJug;
            nomJug = holder.nomJug;
            posicion = holder.posicion;
        }

        // Concatenating with "" turns the Number into text, so 10 gives "10" and a missing
        // playerNumber prints as "null".
        numJug.setText(""+objeto.getNumber("playerNumber"));
        nomJug.setText(objeto.getString("playerName"));
        posicion.setText(objeto.getString("position"));

        return convertView;
    }

    public void update(ArrayList<ParseObject> newList)
    {
        // After the reference is replaced, notifyDataSetChanged makes the list view call getCount
        // and getView again over the new rows.
        list = newList;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        public final TextView numJug;
        public final TextView nomJug;
        public final TextView posicion;

        private ViewHolder(TextView numJug, TextView nomJug, TextView posicion)
        {
            this.numJug = numJug;
            this.nomJug = nomJug;
            this.posicion = posicion;
        }
    }
}
