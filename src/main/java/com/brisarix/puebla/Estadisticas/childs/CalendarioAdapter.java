/*
 * Turns a list of Parse match records into rows of a sticky-header list, with one row per match
 * showing team names, goals, a date label, the tournament and the team crests. getView fills a new
 * or recycled row through ViewHolder. getHeaderId groups each row by the calendar month of its
 * dateMatch, and getHeaderView writes that month's Spanish name and the row's year into the
 * header. The sticky list starts a new header wherever neighbouring rows have different header
 * ids, so rows are expected to arrive sorted by dateMatch. Crests come either from a bundled
 * drawable chosen by putImage from a logo file name, or from a Parse file URL loaded through
 * UrlImageViewHelper.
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
import android.widget.TextView;

import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CalendarioAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Activity activity;
    /**
     * Rows in display order. Every position passed to getView, getHeaderId and getHeaderView
     * indexes into this list, which is the caller's list held by reference.
     */
    private ArrayList<ParseObject> lista;
    /**
     * Applied to each text view of both rows and headers on every bind.
     */
    private Typeface typeface;

    /**
     * Keeps the caller's list itself, so later changes to it show once notifyDataSetChanged is
     * called.
     */
    public CalendarioAdapter(Activity act, ArrayList<ParseObject> l) {
        this.lista = l;
        this.activity = act;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public ParseObject getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay meaningful only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder;
        TextView nombreLocal, nombreVisita, jornada, apertura, golesLocal, golesVisita, divider;
        ImageView imgLocal, imgVisita, divider_month;
        // A new row inflates item_cal once and stores its views in a ViewHolder tag. A recycled
        // row reads the same views back from the tag instead of searching its view tree again.
        if (convertView == null) {
            Log.d("HeaderPumas", "convertview null getView");
            convertView = activity.getLayoutInflater().inflate(R.layout.item_cal, null);
            divider_month = (ImageView) convertView.findViewById(R.id.divider_table);
            nombreLocal = (TextView) convertView.findViewById(R.id.TextoNombreLocal);
            nombreVisita = (TextView) convertView.findViewById(R.id.TextoVisitaNombre);
            jornada = (TextView) convertView.findViewById(R.id.Jornada);
            apertura = (TextView) convertView.findViewById(R.id.apertura);
            golesLocal = (TextView) convertView.findViewById(R.id.GolesLocal);
            golesVisita = (TextView) convertView.findViewById(R.id.GolesVisita);
            divider = (TextView) convertView.findViewById(R.id.textView_div);
            imgLocal = (ImageView) convertView.findViewById(R.id.Local);
            imgVisita = (ImageView) convertView.findViewById(R.id.Visitante);
            holder = new ViewHolder(nombreLocal, nombreVisita, jornada, apertura, golesLocal, golesVisita, divider,
                    imgLocal, imgVisita, divider_month);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            nombreLocal = holder.nombreLocal;
            nombreVisita = holder.nombreVisita;
            jornada = holder.jornada;
            apertura = holder.apertura;
            golesLocal = holder.golesLocal;
            golesVisita = holder.golesVisita;
            divider = holder.divider;
            imgLocal = holder.imgLocal;
            imgVisita = holder.imgVisita;
            divider_month = holder.divider_month;

        }
        nombreLocal.setTypeface(typeface);
        nombreVisita.setTypeface(typeface);
        jornada.setTypeface(typeface);
        apertura.setTypeface(typeface);
        golesLocal.setTypeface(typeface);
        golesVisita.setTypeface(typeface);
        divider.setTypeface(typeface);

        //PINTA DE GRIS LOS ITEMS IMPARES
        if (position % 2 == 0) {
            convertView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
        }

        ParseObject object = getItem(position);
        // Each field is written when its key exists and blanked when it is missing, so a recycled
        // row does not keep the names or score of the match it showed before.
        if (object.containsKey("local")) {
            nombreLocal.setText(object.getString("local").toUpperCase());
        } else {
            nombreLocal.setText("");
        }
        if (object.containsKey("localGoals")) {
            golesLocal.setText(object.getString("localGoals"));
        } else {
            golesLocal.setText("");
        }
        if (object.containsKey("visitor")) {
            nombreVisita.setText(object.getString("visitor").toUpperCase());
        } else {
            nombreVisita.setText("");
        }
        if (object.containsKey("visitorGoals")) {
            golesVisita.setText(object.getString("visitorGoals"));
        } else {
            golesVisita.setText("");
        }
        // Date.toString puts the English month abbreviation at characters 4 to 6 and the two-digit
        // day at 8 to 9. Day 7 of March therefore shows as "07  Marzo" in apertura and
        // "<description> - 07/Marzo" in jornada. Both keys are required before either label is
        // touched.
        if (object.containsKey("description") && object.containsKey("dateMatch")) {
            String fecha = object.getDate("dateMatch").toString();
            String dia = fecha.substring(8, 10);
            String mes = fecha.substring(4, 7);
            mes = setMonth(mes);
            String fechaStr = dia + "/" + mes;
            apertura.setText(dia + "  " + mes);
            jornada.setText(object.getString("description") + " - " + fechaStr);
        }
        // Runs after the date block, so when both are present the tournament name replaces the day
        // and month in apertura.
        if (object.containsKey("tournament")) {
            String tournament = object.getString("tournament");
            apertura.setText(tournament);
        }

        // The home crest is looked up only if one of the two keys exists. A non-empty localLogo
        // wins; otherwise the crest is loaded from the localImage file.
        if (object.containsKey("localLogo") || object.containsKey("localImage")) {
            // An empty or missing localLogo falls back to the URL of the localImage file. That
            // image loads asynchronously, and the callback sets the bitmap on the view it is
            // handed.
            if (object.getString("localLogo") == null || object.getString("localLogo").equals("")) {
                // If localImage is absent, getParseFile gives null and getUrl throws. The
                // exception is caught and the image view is cleared.
                try {
                    UrlImageViewHelper.setUrlDrawable(imgLocal, object.getParseFile("localImage").getUrl(),
                            new UrlImageViewCallback() {
                                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                                @Override
                                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                                    imageView.setImageBitmap(loadedBitmap);
                                }
                            });
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    imgLocal.setImageDrawable(null);
                }
            } else {
                // Drops the last four characters, which assumes a three-letter extension. For
                // example, "puebla.png" becomes "puebla" and maps to R.drawable.puebla. A
                // non-empty logo name without a dot leaves the image view as it was.
                if (object.getString("localLogo").contains(".")) {
                    String url = object.getString("localLogo").substring(0, object.getString("localLogo").length() - 4);
                    imgLocal.setImageResource(putImage(url));
                }
            }
        } else {
            Log.e("Calendar Image", "There is no home image");
        }
        // Same rules as for the home crest, using visitLogo and visitImage.
        if (object.containsKey("visitLogo") || object.containsKey("visitImage")) {
            if (object.getString("visitLogo") == null || object.getString("visitLogo").equals("")) {
                try {
                    UrlImageViewHelper.setUrlDrawable(imgVisita, object.getParseFile("visitImage").getUrl(),
                            new UrlImageViewCallback() {
                                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                                @Override
                                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                                    imageView.setImageBitmap(loadedBitmap);
                                }
                            });
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                    imgVisita.setImageDrawable(null);
                }
            } else {
                if (object.getString("visitLogo").contains(".")) {
                    String url = object.getString("visitLogo").substring(0, object.getString("visitLogo").length() - 4);
                    imgVisita.setImageResource(putImage(url));
                }
            }
        } else {
            Log.e("Calendar Image", "There is no visit image");
        }
        return convertView;
    }

    /**
     * Builds the header for the group that position belongs to. The text depends only on that
     * row's month id and year.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup group) {
        HeaderHolder holder;
        TextView tituloCalendario;
        Log.d("HeaderPumasHeader", "getHeaderView");

        // Same recycling scheme as getView: inflate header_calendario once and keep the title view
        // in a HeaderHolder tag.
        if (convertView == null) {
            Log.d("HeaderPumasHeader", "convertview null");
            convertView = activity.getLayoutInflater().inflate(R.layout.header_calendario, null);
            tituloCalendario = (TextView) convertView.findViewById(R.id.TituloCalendario);
            holder = new HeaderHolder(tituloCalendario);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
            tituloCalendario = holder.text;
        }
        tituloCalendario.setTypeface(typeface);
        // Each row must carry dateMatch, because both the year below and getHeaderId hand it to
        // Calendar.setTime.
        ParseObject object = lista.get(position);
        //SET TEXT
        Date fecha;
        Calendar cal = Calendar.getInstance();
        fecha = object.getDate("dateMatch");
        cal.setTime(fecha);
        int anio = cal.get(Calendar.YEAR);
        // The id encodes only the month, for example 110 for October. The year in the title comes
        // from this row's own date.
        int headerId = (int) getHeaderId(position);
        switch (headerId) {

            // Ids 11 to 19 stand for months one to nine, and 110 to 112 for October to December.
            // Each case writes the upper-cased Spanish month name followed by the year.
            case 11:
                tituloCalendario.setText("Enero ".toUpperCase() + anio);
                break;
            case 12:
                tituloCalendario.setText("Febrero ".toUpperCase() + anio);
                break;
            case 13:
                tituloCalendario.setText("Marzo ".toUpperCase() + anio);
                break;
            case 14:
                tituloCalendario.setText("Abril ".toUpperCase() + anio);
                break;
            case 15:
                tituloCalendario.setText("Mayo ".toUpperCase() + anio);
                break;
            case 16:
                tituloCalendario.setText("Junio ".toUpperCase() + anio);
                break;
            case 17:
                tituloCalendario.setText("Julio ".toUpperCase() + anio);
                break;
            case 18:
                tituloCalendario.setText("Agosto ".toUpperCase() + anio);
                break;
            case 19:
                tituloCalendario.setText("Septiembre ".toUpperCase() + anio);
                break;
            case 110:
                tituloCalendario.setText("Octubre ".toUpperCase() + anio);
                break;
            case 111:
                tituloCalendario.setText("Noviembre ".toUpperCase() + anio);
                break;
            case 112:
                tituloCalendario.setText("Diciembre ".toUpperCase() + anio);
                break;


            case 21:
                tituloCalendario.setText("Enero ".toUpperCase() + anio);
                break;
            case 22:
                tituloCalendario.setText("Febrero ".toUpperCase() + anio);
                break;
            case 23:
                tituloCalendario.setText("Marzo ".toUpperCase() + anio);
                break;
            case 24:
                tituloCalendario.setText("Abril ".toUpperCase() + anio);
                break;
            case 25:
                tituloCalendario.setText("Mayo ".toUpperCase() + anio);
                break;
            case 26:
                tituloCalendario.setText("Junio ".toUpperCase() + anio);
                break;
            case 27:
                tituloCalendario.setText("Julio ".toUpperCase() + anio);
                break;
            case 28:
                tituloCalendario.setText("Agosto ".toUpperCase() + anio);
                break;
            case 29:
                tituloCalendario.setText("Septiembre ".toUpperCase() + anio);
                break;
            case 210:
                tituloCalendario.setText("Octubre ".toUpperCase() + anio);
                break;
            case 211:
                tituloCalendario.setText("Noviembre ".toUpperCase() + anio);
                break;
            case 212:
                tituloCalendario.setText("Diciembre ".toUpperCase() + anio);
                break;
        }
        return convertView;
    }

    /**
     * Gives rows in the same month the same id, so the sticky list shows one header per run of
     * rows from that month.
     */
    @Override
    public long getHeaderId(int position) {
        long id = 0;
        ParseObject object = lista.get(position);
        Date dateParse = object.getDate("dateMatch");
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateParse);
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; shift so January is 1
        int month = cal.get(Calendar.MONTH) + 1;
        cal.get(Calendar.DAY_OF_MONTH);
        // Every year gets the same month ids, so the header title takes its year from the row.
        switch (year) {
            case 2014:
                // Puts a 1 in front of the month number: month 3 gives 13 and month 10 gives 110.
                // This keeps January (11) apart from November (111). Any month that fails all
                // earlier tests, which can only be 12, falls through to 112.
                id = month == 1 ? 11 : month == 2 ? 12
                        : month == 3 ? 13 : month == 4 ? 14
                        : month == 5 ? 15 : month == 6 ? 16
                        : month == 7 ? 17 : month == 8 ? 18
                        : month == 9 ? 19 : month == 10 ? 110
                        : month == 11 ? 111 : 112;
                break;
            default:
                id = month == 1 ? 11 : month == 2 ? 12
                        : month == 3 ? 13 : month == 4 ? 14
                        : month == 5 ? 15 : month == 6 ? 16
                        : month == 7 ? 17 : month == 8 ? 18
                        : month == 9 ? 19 : month == 10 ? 110
                        : month == 11 ? 111 : 112;
                break;
        }
        return id;

    }

    /**
     * Maps a crest name, compared without regard to case, to a bundled drawable id. A name that
     * matches none of the entries returns 0.
     */
    public static int putImage(String imageName) {
        int id = 0;

        if (imageName.equalsIgnoreCase("america")) {
            id = R.drawable.america;
        } else if (imageName.equalsIgnoreCase("atlante")) {
            id = R.drawable.atlante;
        } else if (imageName.equalsIgnoreCase("atlas")) {
            id = R.drawable.atlas;
        } else if (imageName.equalsIgnoreCase("chivas")) {
            id = R.drawable.chivas;
        } else if (imageName.equalsIgnoreCase("cruz_azul")) {
            id = R.drawable.cruz_azul;
        } else if (imageName.equalsIgnoreCase("jaguares")) {
            id = R.drawable.jaguares;
        } else if (imageName.equalsIgnoreCase("leon")) {
            id = R.drawable.leon;
        } else if (imageName.equalsIgnoreCase("leones_negros")) {
            id = R.drawable.leones_negros;
        } else if (imageName.equalsIgnoreCase("monarcas")) {
            id = R.drawable.monarcas;
        } else if (imageName.equalsIgnoreCase("monterrey")) {
            id = R.drawable.monterrey;
        } else if (imageName.equalsIgnoreCase("pachuca")) {
            id = R.drawable.pachuca;
        } else if (imageName.equalsIgnoreCase("puebla")) {
            id = R.drawable.puebla;
        } else if (imageName.equalsIgnoreCase("pumas")) {
            id = R.drawable.pumas;
        } else if (imageName.equalsIgnoreCase("queretaro")) {
            id = R.drawable.queretaro;
        } else if (imageName.equalsIgnoreCase("santos")) {
            id = R.drawable.santos;
        } else if (imageName.equalsIgnoreCase("tigres")) {
            id = R.drawable.tigres;
        } else if (imageName.equalsIgnoreCase("tijuana")) {
            id = R.drawable.tijuana;
        } else if (imageName.equalsIgnoreCase("toluca")) {
            id = R.drawable.toluca;
        } else if (imageName.equalsIgnoreCase("veracruz")) {
            id = R.drawable.veracruz;
        }
        return id;
    }

    /**
     * Turns the English three-letter month abbreviation from Date.toString into its Spanish name.
     * Any text that does not match January to November, including unexpected input, returns
     * Diciembre.
     */
    public String setMonth(String month) {
        String mMonth;
        if (month.equalsIgnoreCase("Jan")) {
            mMonth = "Enero";
        } else if (month.equalsIgnoreCase("Feb")) {
            mMonth = "Febrero";
        } else if (month.equalsIgnoreCase("Mar")) {
            mMonth = "Marzo";
        } else if (month.equalsIgnoreCase("Apr")) {
            mMonth = "Abril";
        } else if (month.equalsIgnoreCase("May")) {
            mMonth = "Mayo";
        } else if (month.equalsIgnoreCase("Jun")) {
            mMonth = "Junio";
        } else if (month.equalsIgnoreCase("Jul")) {
            mMonth = "Julio";
        } else if (month.equalsIgnoreCase("Aug")) {
            mMonth = "Agosto";
        } else if (month.equalsIgnoreCase("Sep")) {
            mMonth = "Septiembre";
        } else if (month.equalsIgnoreCase("Oct")) {
            mMonth = "Octubre";
        } else if (month.equalsIgnoreCase("Nov")) {
            mMonth = "Noviembre";
        } else {
            mMonth = "Diciembre";
        }

        return mMonth;
    }

    /**
     * Holds the header's title view in the header's tag, just as ViewHolder does for rows.
     */
    private static class HeaderHolder {
        public final TextView text;

        public HeaderHolder(TextView text) {
            this.text = text;
            Log.d("Header", "HeaderHolder");
        }
    }

    /**
     * Caches row views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public final TextView nombreLocal;
        public final TextView nombreVisita;
        public final TextView jornada;
        public final TextView apertura;
        public final TextView golesLocal;
        public final TextView golesVisita;
        public final TextView divider;
        public final ImageView imgLocal;
        public final ImageView imgVisita;
        public final ImageView divider_month;

        public ViewHolder(TextView nombreLocal, TextView nombreVisita, TextView jornada,
                          TextView apertura, TextView golesLocal, TextView golesVisita,
                          TextView divider, ImageView imgLocal, ImageView imgVisita, ImageView divider_month) {
            this.nombreLocal = nombreLocal;
            this.nombreVisita = nombreVisita;
            this.jornada = jornada;
            this.apertura = apertura;
            this.golesLocal = golesLocal;
            this.golesVisita = golesVisita;
            this.divider = divider;
            this.imgLocal = imgLocal;
            this.imgVisita = imgVisita;
            this.divider_month = divider_month;
        }
    }
}
