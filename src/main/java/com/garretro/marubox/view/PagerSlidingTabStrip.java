/*
 * Keeps a row of tab views inside a horizontal scroll view. tabsContainer is its single child and
 * holds one view per pager page. updateTabStyles marks only the tab at selectedPosition as
 * selected, and scrollToChild moves the strip to a given tab.
 */
package com.garretro.marubox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip over a ViewPager: one child per page in {@link #tabsContainer}; the selected tab is
 * marked selected and kept in view while the pager scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    public final LinearLayout tabsContainer;
    public ViewPager pager;
    public ViewPager.OnPageChangeListener delegatePageListener;
    public int currentPosition;
    public float currentPositionOffset;
    public int selectedPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer);
    }

    public static void scrollToChild(PagerSlidingTabStrip strip, int position, int offset) {
        if (strip.tabsContainer.getChildCount() == 0) {
            return;
        }
        // position must be a valid child index whenever tabs exist. The strip scrolls to the tab's
        // left edge plus offset: a tab at left 240 with offset -40 scrolls to x 200.
        strip.scrollTo(strip.tabsContainer.getChildAt(position).getLeft() + offset, 0);
    }

    public void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // If selectedPosition is outside the child range, no tab ends up selected.
            tab.setSelected(i == selectedPosition);
        }
    }
}
