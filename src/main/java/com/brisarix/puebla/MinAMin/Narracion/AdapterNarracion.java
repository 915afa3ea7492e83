/*
 * Renders each play-by-play entry from a list of Parse objects as a list row: the action text, its
 * minute with an apostrophe, and an icon picked from the entry's "imageStatic" value. Rows whose
 * value is "video" also show a preview container whose image is loaded from a URL and scaled to
 * the screen width. Tapping that container launches a viewer intent for a YouTube id or an
 * uploaded MP4 file. Row views are recycled through a ViewHolder tag, while the video container is
 * looked up afresh on each getView call and kept in a field.
 */
package com.brisarix.puebla.MinAMin.Narracion;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseObject;

import java.util.ArrayList;

public class AdapterNarracion extends BaseAdapter {

    /**
     * Backing entries, held by reference: FragmentNarracion clears and refills this same list, and
     * getCount and getItem read it live.
     */
    private ArrayList<ParseObject> lista;
    private Activity activity;


    /**
     * Video container of the row currently being bound; getView overwrites it on every call, so it
     * only ever refers to that row.
     */
    private RelativeLayout videoHolder;



    public AdapterNarracion(Activity act, ArrayList<ParseObject> l) {
        activity = act;
        lista = l;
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
        // The position doubles as the id, so ids do not stay attached to an entry if the list is
        // reordered or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


            ImageView imagenNarracion;
            TextView narracion;
            TextView minNarracion;
            ImageView videoImage;
            ImageView videoPlay;

            // Final so the click listener below can capture this row's entry.
            final ParseObject objecto = getItem(position);

            // A null convertView means no recycled row is available, so one is inflated and its
            // child views are stored in a ViewHolder tag; later reuses then skip the findViewById
            // lookups.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_narracion, null);
                imagenNarracion = (ImageView) convertView.findViewById(R.id.imageViewNarracion);
                narracion = (TextView) convertView.findViewById(R.id.textViewNarracion);
                minNarracion = (TextView) convertView.findViewById(R.id.textViewMinNarracion);

                videoHolder =  (RelativeLayout) convertView.findViewById(R.id.videoHolder);
                videoImage =  (ImageView) convertView.findViewById(R.id.videoImage);
                videoPlay =  (ImageView) convertView.findViewById(R.id.videoPlay);

                convertView.setTag(new ViewHolder(imagenNarracion, narracion, minNarracion, videoImage, videoPlay));
            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                imagenNarracion = viewHolder.imagenNarracion;
                narracion = viewHolder.narracion;
                minNarracion = viewHolder.minNarracion;
                videoImage = viewHolder.videoImage;
                videoPlay = viewHolder.videoPlay;
                // The container is not in the ViewHolder, so it is found again here; without this
                // the field would still point at the previously bound row, and the visibility and
                // click changes below would land on the wrong row.
                videoHolder = (RelativeLayout) convertView.findViewById(R.id.videoHolder);
            }


                narracion.setText(objecto.getString("action"));
                // The minute gets a trailing apostrophe, e.g. 45 is shown as 45'.
                minNarracion.setText(objecto.getNumber("minute") + "'");




            // Rows without "imageStatic" get no icon; only video rows show the video container.
            if (objecto.containsKey("imageStatic")) {
                final String type = objecto.getString("imageStatic");
                if(type.equalsIgnoreCase("video") ){
                    // Here type is "video", so putImage returns R.drawable.video.
                    imagenNarracion.setImageResource( this.putImage(type));

                    videoHolder.setVisibility(View.VISIBLE);
                    // Setting a new listener replaces any one left by an earlier binding of this
                    // recycled row, so a tap opens this row's video.
                    videoHolder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(objecto.containsKey("typeVideo") && objecto.getString("typeVideo").equalsIgnoreCase("youtube")){
                                if(objecto.getString("videoYoutube") != null){
                                    String url = "https://www.youtube.com/watch?v="+ objecto.getString("videoYoutube");
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    activity.startActivity(intent);
                                }
                            }else{
                                if(objecto.containsKey("typeVideo") && objecto.getString("typeVideo").equalsIgnoreCase("file")){
                                    if(objecto.getParseFile("video") != null) {
                                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.parse(objecto.getParseFile("video").getUrl()), "video/mp4");
                                        activity.startActivity(intent);
                                    }
                                }
                            }

                        }
                    });


                    if (objecto.containsKey("image")) {
                        if(objecto.getParseFile("image") != null) {


                            // Loads the preview asynchronously into videoImage; onLoaded then
                            // replaces it with a copy scaled to the screen width.
                            UrlImageViewHelper.setUrlDrawable(videoImage, objecto.getParseFile("image").getUrl(), new UrlImageViewCallback() {
                                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                                @Override
                                public void onLoaded(ImageView imageView, Bitmap bitmap, String s, boolean b) {

                                    // A failed load leaves the view unchanged.
                                    if (bitmap == null) return;
                                    int heightOriginalBitmap = bitmap.getHeight();
                                    int widthOriginalBitmap = bitmap.getWidth();


                                    Display display = activity.getWindowManager().getDefaultDisplay();


                                    Point size = new Point();
                                    display.getSize(size);
                                    int width = size.x;

                                    // keep the aspect ratio at the full screen width
                                    int newHeigth = (width * heightOriginalBitmap) / widthOriginalBitmap;

                                    // Multiplying before dividing keeps integer precision: a
                                    // 640x360 bitmap on a 1080-pixel-wide screen gives
                                    // 1080*360/640 = 607, whereas dividing 360/640 first would
                                    // yield 0.
                                    imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, newHeigth, false));


                                }
                            });

                        }
                    }

                }else{
                    // Any other type gets its matching icon and no video container.
                    imagenNarracion.setImageResource(this.putImage(type));
                    videoHolder.setVisibility(View.GONE);
                }
        }else{
            // Clearing the icon stops a recycled row from keeping the previous entry's icon.
            imagenNarracion.setImageDrawable(null);
            videoHolder.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Maps a case-insensitive icon name to its drawable resource id and returns 0 when no name
     * matches. Each branch compares the whole string, so "penal" and "penal_fallado" cannot match
     * each other.
     */
    private int putImage(String imageName){

        int id = 0;
        if(imageName.equalsIgnoreCase("amarilla")){
            id = R.drawable.amarilla;
        }else if(imageName.equalsIgnoreCase("autogol")){
            id = R.drawable.autogol;
        }else if(imageName.equalsIgnoreCase("cambio")){
            id = R.drawable.cambio;
        }
        else if(imageName.equalsIgnoreCase("doble_amarilla")){
            id = R.drawable.doble_amarilla;
        }
        else if(imageName.equalsIgnoreCase("falta")){
            id = R.drawable.falta;
        }
        else if(imageName.equalsIgnoreCase("fuera")){
            id = R.drawable.fuera;
        }
        else if(imageName.equalsIgnoreCase("galeria")){
            id = R.drawable.galeria;
        }else
        if(imageName.equalsIgnoreCase("gol")){
            id = R.drawable.gol;
        }else
        if(imageName.equalsIgnoreCase("microfono")){
            id = R.drawable.microfono;
        }
        else if(imageName.equalsIgnoreCase("penal_fallado")){
            id = R.drawable.penal_fallado;
        }
         else if(imageName.equalsIgnoreCase("penal")){
            id = R.drawable.penal;
        }
        else if(imageName.equalsIgnoreCase("roja")){
            id = R.drawable.roja;
        }
        else if(imageName.equalsIgnoreCase("tiro_esquina")){
            id = R.drawable.tiro_esquina;
        }else if(imageName.equalsIgnoreCase("video")){
            id = R.drawable.video;
        }

        return id;
    }



    /**
     * Caches a row's child views in its tag; the video container is not included and is looked up
     * in getView each time.
     */
    private static class ViewHolder {
        public final ImageView imagenNarracion;
        public final TextView narracion;
        public final TextView minNarracion;
        public final ImageView videoImage;
        public final ImageView videoPlay;


        private ViewHolder(ImageView imagenNarracion, TextView narracion, TextView minNarracion,ImageView videoImage,ImageView videoPlay) {
            this.imagenNarracion = imagenNarracion;
            this.narracion = narracion;
            this.minNarracion = minNarracion;
            this.videoImage = videoImage;
            this.videoPlay = videoPlay;

        }
    }
}
