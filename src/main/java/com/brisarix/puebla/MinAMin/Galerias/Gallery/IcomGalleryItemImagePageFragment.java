/*
 * Shows one pager page: a single image loaded from a URL, with zooming. The URL is read from the
 * arguments under IcomGalleryStatePagerAdapter.ARGUMENT_KEY. UrlImageViewHelper loads it, and
 * PhotoViewAttacher is attached only once the bitmap has been set.
 */
package com.brisarix.puebla.MinAMin.Galerias.Gallery;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brisarix.puebla.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import uk.co.senab.photoview.PhotoViewAttacher;

public class IcomGalleryItemImagePageFragment extends Fragment {
    private static final String TAG = "Gallery";

    private String mURL;
    private ImageView mImage;

    private PhotoViewAttacher mAttacher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = null;

        // Without a container, no view is inflated and null is returned.
        if (container == null) {
            return v;
        }

        Bundle extras = getArguments();
        // Missing arguments leave mURL null. The layout is still inflated, but no image is
        // requested.
        mURL = (extras != null) ? extras.getString(IcomGalleryStatePagerAdapter.ARGUMENT_KEY) : null;

        v = inflater.inflate(R.layout.item_gallery, container, false);

        mImage = (ImageView) v.findViewById(R.id.ivGalleryCurrentImage);

        if (mImage != null && mURL != null) {
            UrlImageViewHelper.setUrlDrawable(mImage, mURL, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    imageView.setImageBitmap(loadedBitmap);
                    // The attacher is created after the bitmap is in place. The field keeps it
                    // referenced while the fragment lives.
                    mAttacher = new PhotoViewAttacher(imageView);
                }
            });
        }

        return v;
    }
}
