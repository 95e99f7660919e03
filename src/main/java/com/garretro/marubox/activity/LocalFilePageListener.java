package com.garretro.marubox.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.garretro.marubox.R;

public final class LocalFilePageListener implements ViewPager.OnPageChangeListener, OnApplyWindowInsetsListener {
    public final LocalFileActivity activity;
    public LocalFilePageListener(LocalFileActivity localFileActivity) {
        this.activity = localFileActivity;
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Only the bottom inset is used, as the tab bar's bottom padding. The results of the
        // other three calls are discarded.
        int paddingBottom = windowInsets.getSystemWindowInsetBottom();
        windowInsets.getSystemWindowInsetLeft();
        windowInsets.getSystemWindowInsetTop();
        windowInsets.getSystemWindowInsetRight();

        // keep the tab bar above the bottom system inset
        LinearLayout linearLayout = activity.findViewById(R.id.layout_tab);
        linearLayout.setPadding(0, 0, 0, paddingBottom);
        // The same insets object is returned unchanged.
        return windowInsets;
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
    @Override
    public void onPageSelected(int position) {
        // Page 0 selects the downloaded tab and page 1 the local tab. Any other position leaves
        // both unselected.
        activity.downloadedTab.setSelected(position == 0);
        activity.localTab.setSelected(position == 1);
    }

}
