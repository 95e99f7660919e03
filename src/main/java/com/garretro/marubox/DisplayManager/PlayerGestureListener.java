/*
 * One gesture listener class serves three targets, chosen by mode: 0 is the multi-cell display
 * view, 1 the player activity and 2 a zoomable image view. In mode 0 it claims down, tap and
 * double-tap events and turns scrolling into dragging the active cell across the grid. In mode 1
 * near-vertical swipes step the window brightness, and single taps toggle the top bar and control
 * panel with a ten-second auto-hide. In mode 2 double taps start a stepped zoom animation. Every
 * other case falls back to SimpleOnGestureListener's default responses.
 */
package com.garretro.marubox.DisplayManager;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.http.MediaUtils;
import task.HideControlsTask;
import com.garretro.marubox.activity.PlayerActivity;
import com.garretro.marubox.activity.ZoomAnimator;
import com.garretro.marubox.activity.ZoomImageView;

import java.util.Timer;
import java.util.TimerTask;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Must be 0, 1 or 2 as described. The target is cast to the matching type, so a mismatch
     * throws ClassCastException in the first handler that casts.
     */
    public final int mode;
    public final KeyEvent.Callback target;

    /**
     * Display-view constructor: it always uses mode 0 and installs a new Handler on the view, so
     * it must run on a thread that has a Looper.
     */
    public PlayerGestureListener(DisplayManagerView view) {
        super();
        this.mode = 0;
        this.target = view;
        view.handler = new Handler();
    }

    public PlayerGestureListener(KeyEvent.Callback target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        switch(this.mode) {
            case 0:
                // In mode 0 a double tap is consumed with no action.
                return true;

            case 1:
                return super.onDoubleTap(ev);

            case 2:
                // Mode 2 requires the target to be a ZoomImageView.
                ZoomImageView castView = (ZoomImageView) target;

                // isZoomAnimating is set below. While it is true, further double taps are consumed
                // without starting another animation.
                if (!castView.isZoomAnimating)
                {
                    final float pivotX = ev.getX();
                    final float pivotY = ev.getY();
                    final float newScale;
                    float scale = castView.getScale();
                    // Zoom cycles in steps. Below 2 goes to 2, 2 up to 4 goes to 4, and 4 or more
                    // returns to minScale. For example, 1.0 goes to 2, then 4, then minScale.
                    if (castView.getScale() < 2.0f) {
                        newScale = 2.0f;
                    } else if (castView.getScale() >= 2.0f && castView.getScale() < 4.0f) {
                        newScale = 4.0f;
                    } else {
                        newScale = castView.minScale;
                    }
                    // The animation is posted to the view's thread with a 16 ms delay, about one
                    // frame at 60 Hz.
                    castView.postDelayed(
                            new ZoomAnimator(castView, newScale, pivotX, pivotY),
                            16);
                    castView.isZoomAnimating = true;
                }

                return true;
        }

        return super.onDoubleTap(ev);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent ev) {
        switch(this.mode) {
            case 0:
                return true;

            case 1:
                return super.onDoubleTapEvent(ev);
        }

        return super.onDoubleTapEvent(ev);
    }


    @Override
    public boolean onDown(MotionEvent ev) {
        // Returning true from onDown in mode 0 claims the gesture, so the detector goes on to
        // deliver the scroll and tap callbacks that follow.
        switch(this.mode) {
            case 0:
                return true;

            case 1:
                return super.onDown(ev);
        }

        return super.onDown(ev);
    }

    @Override
    public boolean onFling(MotionEvent ev, MotionEvent ev2, float velocityX, float velocityY) {
        switch(this.mode) {
            case 0:
                DisplayManagerView castView = (DisplayManagerView) target;
                if (castView.dragLocked && 1.0f == castView.scale && castView.callback != null) {
                    velocityX = Math.abs(velocityX);
                    velocityY = Math.abs(velocityY);
                }

                return true;

            case 1:
                return super.onFling(ev, ev2, velocityX, velocityY);
        }

        return super.onFling(ev, ev2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent ev, MotionEvent ev2, float distanceX, float distanceY) {
        switch(this.mode) {
            case 0: {
                Rect rect;
                DisplayManagerView castView = (DisplayManagerView) target;

                // Recorded on every scroll, even when dragging is locked.
                castView.scrolled = true;

                // dragging moves the active cell and swaps it with the cell under its centre
                if (!castView.dragLocked) {
                    castView.cellMoved = true;
                    rect = castView.activeCell.logicalRect;
                    Rect localRect = new Rect(rect);
                    // The distances are the previous position minus the current one, so they are
                    // negated to move the rect with the finger. A finger moving 12 px right gives
                    // distanceX of -12 and shifts the rect by +12. The int cast drops any
                    // sub-pixel part.
                    localRect.offset((int)-distanceX, (int)-distanceY);
                    castView.activeCell.updateRect(localRect);

                    int i = DisplayManagerView.findCellAt(
                        castView,
                        new Point(localRect.centerX(), localRect.centerY()),
                        castView.draggedIndex);
                    // A result at or above gridCount is treated as no swap target, and the dragged
                    // cell keeps its slot.
                    if (i < castView.gridCount)
                    {
                        ((DisplayCell) castView.cells[i].first).updateRect((Rect) castView.cells[castView.draggedIndex].second);
                        castView.cells[castView.draggedIndex].first = castView.cells[i].first;
                        castView.draggedIndex = i;
                    }
                }

                return true;
            }

            case 1:
                // Only near-vertical swipes change brightness: horizontal movement must be under 1
                // px per event and vertical movement over 1 px. A positive distanceY means the
                // finger moved up, which brightens the screen.
                if (distanceX > -1f && distanceX < 1f) {
                    PlayerActivity player = (PlayerActivity) target;
                    if (distanceY > 1) {
                        WindowManager.LayoutParams lp = player.getWindow().getAttributes();
                        if (lp.screenBrightness == -1) {
                            // when system default, use 0.5 as default
                            lp.screenBrightness = 0.5f;
                        } else {

                            // Values above 0.98 are set back to 0.98. Otherwise each event adds
                            // 0.04, so 0.5 becomes 0.54.
                            if (lp.screenBrightness > 0.98) {
                                lp.screenBrightness = 0.98f;
                            } else {
                                lp.screenBrightness = (float) (lp.screenBrightness + 0.04);
                            }
                        }
                        player.getWindow().setAttributes(lp);
                        // Saved as a string under playerScreenBrightness after every step, so a
                        // swipe writes the preference many times.
                        MediaUtils.putPreference(player.activity,
                                "playerScreenBrightness",
                                "" + lp.screenBrightness);
                    } else if (distanceY < -1) {
                        WindowManager.LayoutParams lp = player.getWindow().getAttributes();
                        if (lp.screenBrightness == -1) {
                            // when system default, use 0.5 as default
                            lp.screenBrightness = 0.5f;
                        } else {

                            // The floor is 0.02. For example, 0.05 minus 0.04 gives 0.01, which is
                            // below 0.02, so the level becomes 0.02.
                            if (lp.screenBrightness - 0.04 < 0.02) {
                                lp.screenBrightness = 0.02f;
                            } else {
                                lp.screenBrightness = (float) (lp.screenBrightness - 0.04);
                            }
                        }
                        player.getWindow().setAttributes(lp);
                        MediaUtils.putPreference(player.activity,
                                "playerScreenBrightness",
                                "" + lp.screenBrightness);
                    }
                }

                return super.onScroll(ev, ev2, distanceX, distanceY);
        }

        return super.onScroll(ev, ev2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        switch(this.mode) {
            case 0:
                return super.onSingleTapConfirmed(ev);

            case 1:
                PlayerActivity player = (PlayerActivity) target;
                // When closing is false, a tap shows the controls; when it is true, the next tap
                // hides them.
                if (!player.closing)
                {
                    player.topBar.setVisibility(View.VISIBLE);
                    if (player.playing)
                        player.loadingLayout
								.setVisibility(View.VISIBLE);
                    player.closing = true;
                    // The control panel (switch camera, settings, resolutions) shows with the top
                    // bar, and every hide path closes it again.
                    player.controlPanel.setVisibility(View.VISIBLE);
                    player.panelVisible = true;
                    // Each show creates a new daemon Timer, because a cancelled Timer cannot
                    // schedule again. HideControlsTask with argument 1 runs after 10 seconds
                    // unless the hide branch cancels it first.
                    player.timer = new Timer(true);
                    TimerTask task = new HideControlsTask(player, 1);
                    player.timer.schedule(task, 10 * 1000); // 10s后
                }
                else
                {
                    player.topBar.setVisibility(View.GONE);
                    if (player.playing)
                        player.loadingLayout.setVisibility(View.VISIBLE);
                    player.closing = false;
                    try {
                        // Cancelling stops the pending auto-hide. Any exception from cancel, for
                        // example when no timer exists yet, is swallowed.
                        player.timer.cancel();
                    } catch (Exception x) {
                    }
                    // panelVisible guards the hide, so a panel that is already closed is not
                    // touched again.
                    if (player.panelVisible) {
                        player.controlPanel.setVisibility(View.GONE);
                        player.panelVisible = false;
                    }
                }
                return super.onSingleTapConfirmed(ev);
        }

        return super.onSingleTapConfirmed(ev);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent ev) {
        switch(this.mode) {
            case 0:
                // In mode 0 single taps are claimed on release; onSingleTapConfirmed then falls
                // back to the default response.
                return true;

            case 1:
                return super.onSingleTapUp(ev);
        }

        return super.onSingleTapUp(ev);
    }
}
