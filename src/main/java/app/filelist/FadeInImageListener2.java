/*
 * Fades a loaded image in over 500 ms the first time its URI is shown, and shows later loads of
 * the same URI at once; the record of seen URIs is static, so it spans all instances and lists.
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

public final class FadeInImageListener2 extends SimpleImageLoadingListener {
    public static final List fadedUris = Collections.synchronizedList(new LinkedList());

    @Override
    public void onLoadingComplete(final String uri, final View view, final Bitmap loadedImage) {
        // A null bitmap is skipped, so its URI stays unrecorded and can still fade on a later
        // load.
        if (loadedImage != null) {
            final ImageView imageView = (ImageView) view;
            final boolean firstDisplay = !FadeInImageListener2.fadedUris.contains(uri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 500);
                FadeInImageListener2.fadedUris.add(uri);
            }
        }
    }
}
