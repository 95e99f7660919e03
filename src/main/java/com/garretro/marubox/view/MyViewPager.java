/*
 * A ViewPager whose paging can be switched off with the scrollable flag or setScrollble. While it
 * is off, the pager neither takes touches from its children nor changes page.
 */
package com.garretro.marubox.view;

import androidx.viewpager.widget.ViewPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    public boolean scrollable = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent v) {
        if (!scrollable) {
            // Returning false leaves the gesture to the child views instead of letting the pager
            // start a swipe.
            return false;
        }
        return super.onInterceptTouchEvent(v);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollable) {
            // Returning true consumes the event, so ViewPager's paging logic never sees it.
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
