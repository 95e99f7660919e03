package com.garretro.marubox.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.garretro.marubox.R;

import insets.InsetState;
import insets.InsetsListener;
import pager.PageChangeListener;

/**
 * Keeps the two tab buttons in step with the pager and pads the bottom container for system
 * insets.
 */
public final class DownLoadPageListener implements PageChangeListener, InsetsListener {
    public final DownLoadFileActivity activity;

    public DownLoadPageListener(DownLoadFileActivity downLoadFileActivity) {
        this.activity = downLoadFileActivity;
    }

    @Override
    public void onPageScrolled(int i, float offset, int offsetPixels) {
    }

    @Override
    public InsetState onApplyWindowInsets(View view, InsetState insets) {
        int bottom = insets.getBottom();
        insets.getLeft();
        insets.getTop();
        insets.getRight();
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
        // Page 0 selects the left button and page 1 the right one. Any other page deselects both.
        downLoadFileActivity.leftButton.setSelected(i == 0);
        downLoadFileActivity.rightButton.setSelected(i == 1);
    }
}
