/*
 * Fades in each image the first time its URI loads successfully. loadedUris is a static
 * synchronized list shared by every instance, so a later load of the same URI appears without the
 * 500 ms animation.
 */
package app.filelist;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class FadeInImageListener extends SimpleImageLoadingListener {
    public static final List loadedUris = Collections.synchronizedList(new LinkedList());

    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap leaves both the view and loadedUris untouched, so that URI can still fade
        // in later.
        if (loadedImage != null) {
            ImageView imageView = (ImageView) view;
            if (!loadedUris.contains(imageUri)) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                loadedUris.add(imageUri);
            }
        }
    }
}
