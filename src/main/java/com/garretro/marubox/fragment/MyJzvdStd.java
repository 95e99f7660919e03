package com.garretro.marubox.fragment;

import player.BackCallbackRegistry;
import player.DialogHelper;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import media.TrackList;

import task.PlayerRunnable;

import com.garretro.marubox.activity.PlayBackActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.LinkedList;

import util.MapFactory;

import widget.StandardVideoView;

/**
 * Video view that tracks playback through numeric state codes: -1 unset, 0 normal, 1 preparing, 3
 * buffering, 5 playing, 6 paused, 7 completed, 8 error. Controls are redrawn only when screenType
 * is 0 or 1, and 0 passed to setAllControlsVisibility equals View.VISIBLE.
 */
public class MyJzvdStd extends StandardVideoView {
    public PlayBackActivity playBackActivity;

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        state = -1;
        screenType = -1;
        exitTime = 0L;
        enterTime = 0L;
        positionInList = -1;
        seekToPosition = 0L;
        // The layout must be inflated before the findViewById calls below, or they return null and
        // the listener calls throw.
        View.inflate(context, getLayoutId(), this);
        startButton = (ImageView) findViewById(2131231233);
        fullscreenButton = (ImageView) findViewById(2131230972);
        seekBar = (SeekBar) findViewById(2131230822);
        currentTimeText = (TextView) findViewById(2131230867);
        totalTimeText = (TextView) findViewById(2131231302);
        bottomLayout = (ViewGroup) findViewById(2131231027);
        surfaceContainer = (ViewGroup) findViewById(2131231246);
        topLayout = (ViewGroup) findViewById(2131231028);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        bottomLayout.setOnClickListener(this);
        surfaceContainer.setOnClickListener(this);
        surfaceContainer.setOnTouchListener(this);
        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        state = -1;
        statusLayout = (LinearLayout) findViewById(2131230817);
        bottomProgressBar = (ProgressBar) findViewById(2131230821);
        titleText = (TextView) findViewById(2131231288);
        backButton = (ImageView) findViewById(2131230810);
        thumbImage = (ImageView) findViewById(2131231286);
        loadingProgress = (ProgressBar) findViewById(2131231042);
        smallBackButton = (ImageView) findViewById(2131230811);
        batteryIcon = (ImageView) findViewById(2131230816);
        timeText = (TextView) findViewById(2131231333);
        replayText = (TextView) findViewById(2131231162);
        clarityText = (TextView) findViewById(2131230851);
        retryButton = (TextView) findViewById(2131231165);
        retryLayout = (LinearLayout) findViewById(2131231166);
        thumbImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        smallBackButton.setOnClickListener(this);
        clarityText.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        lastClickTime = 0L;
        clickInterval = 200L;
        pendingTasks = new ArrayDeque<>();
        playerTask = new PlayerRunnable(5, this);
        // Stays null until set from outside; onStateAutoComplete checks it before notifying the
        // activity.
        playBackActivity = null;
    }

    @Override
    public int getLayoutId() {
        return 2131427402;
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d("JZVD", "onInfo what - " + what + " extra - " + extra);
        if (what == 3) {
            Log.d("JZVD", "MEDIA_INFO_VIDEO_RENDERING_START");
            // Render start moves to playing only from state 4 or 2, so a paused or errored view
            // keeps its state.
            if (state == 4 || state == 2) {
                onStatePlaying();
            }
        } else if (what == 701) {
            Log.d("JZVD", "MEDIA_INFO_BUFFERING_START");
            // The pre-buffering state lives in a static field on DialogHelper, so all instances
            // share one slot.
            DialogHelper.stateBeforeBuffering = state;
            setState(3);
        } else if (what == 702) {
            Log.d("JZVD", "MEDIA_INFO_BUFFERING_END");
            // -1 means nothing was saved. Resetting it after the restore makes a second buffering
            // end without a start do nothing.
            if (DialogHelper.stateBeforeBuffering != -1) {
                setState(DialogHelper.stateBeforeBuffering);
                DialogHelper.stateBeforeBuffering = -1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        if (v.getId() == 2131231246) {
            event.getAction();
        }
        return false;
    }

    @Override
    public void exitFullscreen() {
        exitTime = System.currentTimeMillis();
        ((ViewGroup) MapFactory.getActivity(hostContext).getWindow().getDecorView()).removeView(this);

        LinkedList<ViewGroup> jzvdList = DialogHelper.jzvdStack;
        // Clearing the container first leaves this view as its only child, filling it with
        // MATCH_PARENT.
        jzvdList.getLast().removeAllViews();
        ((ViewGroup) jzvdList.getLast()).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        jzvdList.pop();
        setScreenNormal();

        Context context = hostContext;
        if (DialogHelper.isFullscreen) {
            MapFactory.getWindow(context).clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        context = hostContext;
        // The saved orientation is read first and applied after restoreOrientation, so the saved
        // value is the one that stays.
        int screen = DialogHelper.originalOrientation;
        MapFactory.restoreOrientation(context);
        MapFactory.getActivity(context).setRequestedOrientation(screen);

        MapFactory.getWindow(hostContext).getDecorView().setSystemUiVisibility(MapFactory.systemUiFlags);

    }

    @Override
    public void startVideo() {
        Log.d("JZVD", "startVideo [" + this.hashCode() + "] ");
        DialogHelper.setCurrentJzvd(this);

        // The registry is built by reflection through a constructor that takes a DialogHelper.
        // Failures are only printed and startVideo carries on, so registry may stay null or keep
        // an older instance.
        try {
            Constructor<? extends BackCallbackRegistry> con = registryClass.getConstructor(DialogHelper.class);
            registry = con.newInstance((DialogHelper) this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        addTextureView();
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests transient audio focus on STREAM_MUSIC with the listener shared through
        // DialogHelper.
        audioManager.requestAudioFocus(DialogHelper.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Keeps the screen on from the start of preparation.
        MapFactory.getActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        onStatePreparing();
    }

    @Override
    public void onStatePreparing() {
        Log.i("JZVD", "onStatePreparing  [" + this.hashCode() + "] ");
        state = 1;
        // Progress and times reset to zero so values from a previous video are not shown while
        // preparing.
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTimeText.setText(MapFactory.formatTime(0L));
        totalTimeText.setText(MapFactory.formatTime(0L));
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
        changeUiToPreparing();
    }

    @Override
    public void onStatePlaying() {
        Log.i("JZVD", "onStatePlaying  [" + this.hashCode() + "] ");
        if (state == 4) {
            // A pending seek applies once when leaving state 4, then clears so later plays do not
            // jump back.
            if (seekToPosition != 0) {
                registry.seekTo(seekToPosition);
                seekToPosition = 0;
            } else {
                getContext();
                trackList.getCurrentUrl();
            }
        }
        state = 5;
        startProgressTimer();
        changeUiToPlayingClear();
    }

    @Override
    public void onStatePause() {
        Log.i("JZVD", "onStatePause  [" + this.hashCode() + "] ");
        state = 6;
        // The progress timer is started, not cancelled, when pausing.
        startProgressTimer();
        int i = screenType;
        if (i == 0 || i == 1) {
            setAllControlsVisibility(0, 0, 0, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        }
        cancelDismissTimer();
    }

    @Override
    public void onStateAutoComplete() {
        Log.i("JZVD", "onStateAutoComplete  [" + this.hashCode() + "] ");
        state = 7;
        cancelProgressTimer();
        // Forces the display to the end: 100 percent and the current time copied from the total,
        // even if the last progress tick was missed.
        seekBar.setProgress(100);
        currentTimeText.setText(totalTimeText.getText());
        int i = screenType;
        if (i == 0 || i == 1) {
            setAllControlsVisibility(0, INVISIBLE, 0, INVISIBLE, 0, INVISIBLE);
            updateStartImage();
        }
        cancelDismissTimer();
        bottomProgressBar.setProgress(100);
        if (playBackActivity != null) {
            playBackActivity.player.onVideoCompleted();
        }
    }


    @Override
    public void onStateError() {
        Log.i("JZVD", "onStateError  [" + this.hashCode() + "] ");
        state = 8;
        cancelProgressTimer();
        int i = screenType;
        if (i == 0) {
            // The error layout hides the first control in screenType 0 but shows it in screenType
            // 1.
            setAllControlsVisibility(INVISIBLE, INVISIBLE, 0, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        } else if (i == 1) {
            setAllControlsVisibility(0, INVISIBLE, 0, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        }
    }

    @Override
    public void onStateNormal() {
        Log.i("JZVD", "onStateNormal  [" + this.hashCode() + "] ");
        state = 0;
        cancelProgressTimer();
        // registry is null if startVideo never ran or its reflective creation failed.
        if (registry != null) {
            registry.release();
        }
        int i = screenType;
        if (i == 0 || i == 1) {
            setAllControlsVisibility(0, INVISIBLE, 0, INVISIBLE, 0, INVISIBLE);
            updateStartImage();
        }
    }

    @Override
    public void onClickUiToggle() {
        // The status info and clarity label refresh only when the bottom controls are about to
        // appear.
        if (bottomLayout.getVisibility() != VISIBLE) {
            refreshStatusInfo();
            clarityText.setText(trackList.getKey(trackList.currentUrlIndex).toString());
        }
        int i = state;
        if (i == 1) {
            changeUiToPreparing();
            if (bottomLayout.getVisibility() != VISIBLE) {
                refreshStatusInfo();
            }
        } else if (i == 5) {
            if (bottomLayout.getVisibility() == VISIBLE) {
                changeUiToPlayingClear();
            } else {
                int i2 = screenType;
                if (i2 == 0 || i2 == 1) {
                    setAllControlsVisibility(0,0, 0, INVISIBLE, INVISIBLE, INVISIBLE);
                    updateStartImage();
                }
            }
        } else if (i == 6) {
            if (bottomLayout.getVisibility() == VISIBLE) {
                int i2 = screenType;
                if (i2 == 0 || i2 == 1) {
                    setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, 0);
                }
            } else {
                int i2 = screenType;
                if (i2 == 0 || i2 == 1) {
                    setAllControlsVisibility(0, 0, 0,INVISIBLE, INVISIBLE, INVISIBLE);
                    updateStartImage();
                }
            }
        }
    }

    @Override
    public void onError(int what, int extra) {
        Log.e("JZVD", "onError " + what + " - " + extra + " [" + this.hashCode() + "] ");
        // Codes 38/-38 and extra -19 are not treated as fatal
        if (what != 38 && extra != -38 && what != -38 && extra != 38 && extra != -19) {
            onStateError();
            registry.release();
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        int i = screenType;
        if (i == 0 || i == 1) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, 0);
        }

    }


    @Override
    public void changeUiToPreparing() {
        int i = screenType;
        if (i == 0 || i == 1) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, 0, 0, INVISIBLE);
            updateStartImage();
        }
    }


}
