/*
 * Supplies ViewPager pages, one per entry in imageUrls. instantiateItem inflates a page holding a
 * ZoomImageView, starts a Glide load of that position's URL with a default thumbnail placeholder,
 * adds the page to the pager and returns the page itself as its key. destroyItem removes that
 * view, and isViewFromObject matches a view to its key.
 */
package com.garretro.marubox.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;
import com.garretro.marubox.R;

public final class ImagePagerAdapter extends PagerAdapter {
    public final LayoutInflater inflater;
    public final ImagePagerActivity activity;
    public final String[] imageUrls;
    public ImagePagerAdapter(ImagePagerActivity activity, String[] imageUrls) {
        this.activity = activity;
        this.imageUrls = imageUrls;
        inflater = activity.getLayoutInflater();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
    @Override
    public int getCount() {
        return imageUrls.length;
    }
    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        // Inflated with attachToRoot false, so the page is attached only by the explicit addView
        // below.
        View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
        final ZoomImageView imageView = imageLayout.findViewById(R.id.image);
        // Glide's check throws with this message when activity is null, stopping before a load
        // starts.
        Preconditions.checkNotNull(activity,
                "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
        final String url = imageUrls[position];
        // Glide.with(activity) ties the load to the activity's lifecycle; the placeholder shows
        // until the image arrives.
        Glide.with(activity).load(url).apply(new RequestOptions().placeholder(R.mipmap.ic_thumb_default)).into(imageView);
        ((ViewPager) view).addView(imageLayout, 0);
        // The page view doubles as the key that destroyItem and isViewFromObject receive.
        return imageLayout;
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key only when the view equals the object returned from
        // instantiateItem.
        return view.equals(object);
    }
}
