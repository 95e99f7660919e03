/*
 * Keeps DownLoadFileActivity's layout in step with its pager and the window insets. The two tab
 * buttons follow the selected page, and the bottom system inset becomes padding on the ll_cons
 * layout. Scroll callbacks are left empty.
 */
package com.garretro.marubox.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.garretro.marubox.R;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

public final class DownLoadPageListener implements ViewPager.OnPageChangeListener, OnApplyWindowInsetsListener {
    public final DownLoadFileActivity activity;

    public DownLoadPageListener(DownLoadFileActivity downLoadFileActivity) {
        this.activity = downLoadFileActivity;
    }

    @Override
    public void onPageScrolled(int i, float offset, int offsetPixels) {
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // Only the bottom inset is used. The insets are returned as received, so they are not
        // marked consumed.
        int bottom = insets.getSystemWindowInsetBottom();
        insets.getSystemWindowInsetLeft();
        insets.getSystemWindowInsetTop();
        insets.getSystemWindowInsetRight();
        DownLoadFileActivity downLoadFileActivity = this.activity;
        ((LinearLayout) downLoadFileActivity.findViewById(R.id.ll_cons)).setPadding(0, 0, 0, bottom);
        return insets;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
        DownLoadFileActivity downLoadFileActivity = this.activity;
        // Page 0 selects only the left button and page 1 only the right. Any other index clears
        // both.
        downLoadFileActivity.leftButton.setSelected(i == 0);
        downLoadFileActivity.rightButton.setSelected(i == 1);
    }
}
