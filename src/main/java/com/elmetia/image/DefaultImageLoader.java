/*
 * Concrete ImageLoader whose hooks cast the given View to ImageView, so any other view type throws
 * ClassCastException; the placeholder drawable is read from the current activity's resources via
 * ActivityHolder.
 */
package com.elmetia.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapLoader;
import com.elmetia.core.ActivityHolder;
import com.elmetia.core.ListItem;

public class DefaultImageLoader extends ImageLoader{
    public DefaultImageLoader(ImageView imageView, BitmapLoader bitmapLoader) {
        super(imageView, bitmapLoader);
    }

    public DefaultImageLoader(ListItem listItem, BitmapLoader bitmapLoader) {
        super(listItem, bitmapLoader);
    }

    @Override
    protected void showPlaceholder(View imageView) {
        ImageView view = (ImageView) imageView;
        view.setImageDrawable(ActivityHolder.getActivity().getResources().getDrawable(getPlaceholder()));
    }

    @Override
    protected void showBitmap(View imageView, Bitmap bmp) {
        ImageView view = (ImageView) imageView;
        view.setImageBitmap(bmp);
    }

    @Override
    protected void onCacheChecked(View imageView, boolean isCacheHit) {
        // On a miss the placeholder is shown here, and loadImage's miss branch shows it again; on
        // a hit nothing is drawn until loadImage decides whether the cached bitmap may be used.
        if (!isCacheHit) {
            showPlaceholder(imageView);
        }
    }

    @Override
    protected ImageView getImageView(View imageView) {
        return (ImageView) imageView;
    }
}
