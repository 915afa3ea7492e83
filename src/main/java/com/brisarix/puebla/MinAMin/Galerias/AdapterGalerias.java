/*
 * Gives a ListView one image row per ParseObject in a list. getView reuses a recycled row through
 * the ViewHolder stored in its tag, or inflates a new one. It then asks UrlImageViewHelper to load
 * the object's "imageFile" URL. When the bitmap arrives, the callback scales it to the display
 * width, keeping its aspect ratio. The constructor keeps the given list by reference, so its size
 * and order are what getCount and getItem report.
 */
package com.brisarix.puebla.MinAMin.Galerias;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.parse.ParseObject;

import java.util.ArrayList;

public class AdapterGalerias extends BaseAdapter {
    private ArrayList<ParseObject> lista;
    private Activity activity;

    public AdapterGalerias(Activity act, ArrayList<ParseObject> l) {
        this.activity = act;
        this.lista = l;
    }

    @Override
    public int getCount() {
        return this.lista.size();
    }

    @Override
    public ParseObject getItem(int index) {
        // index must be within 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
        return this.lista.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row position, so it names a different object whenever the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        ParseObject elemento = getItem(position);

        // A new row is inflated only when the ListView has no view to recycle. A recycled view
        // already carries its ViewHolder.
        if(convertView == null){
            vi=activity.getLayoutInflater().inflate(R.layout.item_galerias, null);
            ImageView image = (ImageView)vi.findViewById(R.id.imageViewGalerias);
            // The holder saves repeating findViewById each time the row is reused.
            vi.setTag(new ViewHolder(image));
        }
        holder = (ViewHolder)vi.getTag();

        // When an object has no "imageFile", no load is started and the ImageView is left as it
        // is.
        if(elemento.getParseFile("imageFile") != null){
            UrlImageViewHelper.setUrlDrawable(holder.imagenGaleria, elemento.getParseFile("imageFile").getUrl(), new UrlImageViewCallback() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // A null bitmap means the load gave no image, so the view is not resized.
                    if (loadedBitmap == null) return;
                    int heightOriginalBitmap = loadedBitmap.getHeight(); //alto del bitmap obtenido
                    int widthOriginalBitmap = loadedBitmap.getWidth(); //Ancho del bitmap obtenido

                    Display display = activity.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    // The height keeps the image's proportions at full screen width. For example,
                    // an 800x600 bitmap on a 1080-pixel-wide display gives 1080*600/800 = 810.
                    // Multiplying before dividing keeps integer division from dropping precision
                    // early.
                    int newHeigth = width * heightOriginalBitmap / widthOriginalBitmap; //Alto, ajustado al nuevo tamaño

                    // The filter flag is false, so scaling picks nearest pixels instead of
                    // smoothing them.
                    imageView.setImageBitmap(Bitmap.createScaledBitmap(loadedBitmap, width, newHeigth, false));
                }
            });
        }
        return vi;
    }
    private static class ViewHolder{
        public final ImageView imagenGaleria;

        private ViewHolder(ImageView imagenGaleria) {
            this.imagenGaleria = imagenGaleria;

        }
    }
}
