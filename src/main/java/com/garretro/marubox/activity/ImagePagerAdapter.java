package com.garretro.marubox.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.garretro.marubox.R;

/**
 * Adapter with one page per entry of imageUrls. The array is held as given.
 */
public final class ImagePagerAdapter extends Q.a_2 {
    public final LayoutInflater inflater;
    public final ImagePagerActivity activity;
    public final String[] imageUrls;
    public ImagePagerAdapter(ImagePagerActivity activity, String[] imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        inflater = activity.getLayoutInflater();
    }
    @Override
    public void a(ViewGroup container, Object object) {
        ((Q.h_2) container).removeView((View) object);
    }
    @Override
    public int c() {
        // Page count is the array length, so an empty array gives no pages.
        return imageUrls.length;
    }
    @Override
    public Object e(ViewGroup view, int position) {
        // The layout is inflated unattached. It is added to the container at index 0 below and
        // returned as the page's key object.
        View imageLayout = inflater.inflate(2131427396, view, false);
        final ZoomImageView imageView = (ZoomImageView) imageLayout.findViewById(R.id.image);
        u1.b_2.j(activity,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        // position must lie within imageUrls.
        final String url = imageUrls[position];
        Glide.b(activity).f.b(activity).l(url).a(new n0.c_2().h(2131558516)).s(imageView);
        ((Q.h_2) view).addView(imageLayout, 0);
        return imageLayout;
    }
    @Override
    public boolean f(View view, Object object) {
        // A page matches its key only when the view equals the object returned from e.
        return view.equals(object);
    }
}
