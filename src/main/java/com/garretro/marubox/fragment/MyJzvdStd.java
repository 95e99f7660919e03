/*
 * Extends the JzvdStd video player with its own layout and sends each playback event to a state
 * handler that stores the new state and sets the controls' visibility. The constructor binds views
 * and listeners; startVideo then creates the media interface by reflection, takes audio focus,
 * keeps the screen on and enters preparing. Media callbacks move the view between states, and
 * onClickUiToggle shows or hides controls by state. Buffering state and the fullscreen container
 * stack sit in static Jzvd fields shared by all instances. Completion is forwarded to an attached
 * PlayBackActivity.
 */
package com.garretro.marubox.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZUtils;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.PlayBackActivity;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.List;

/**
 * Video view that tracks playback through numeric state codes: -1 unset, 0 normal, 1 preparing, 3
 * buffering, 4 prepared, 5 playing, 6 paused, 7 completed, 8 error. Controls are redrawn only when
 * screen is 0 or 1, and 0 passed to setAllControlsVisibility equals View.VISIBLE.
 */
public class MyJzvdStd extends JzvdStd {
    /**
     * Null until a caller attaches an activity; while set, completion is forwarded to its player,
     * and onVideoCompleted reads its marker and route.
     */
    public PlayBackActivity playBackActivity;
    public long lastClickTime;
    public long clickInterval;

    public MyJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resets the base class fields to unset values before any view is bound; seekToInAdvance 0
        // means no seek is pending.
        state = -1;
        screen = -1;
        gobakFullscreenTime = 0L;
        gotoFullscreenTime = 0L;
        positionInList = -1;
        seekToInAdvance = 0L;
        // The layout is inflated by the JzvdStd constructor (init), so the findViewById calls
        // below find its views.
        startButton = (ImageView) findViewById(R.id.start);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);
        progressBar = (SeekBar) findViewById(R.id.bottom_seek_progress);
        currentTimeTextView = (TextView) findViewById(R.id.current);
        totalTimeTextView = (TextView) findViewById(R.id.total);
        bottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        textureViewContainer = (ViewGroup) findViewById(R.id.surface_container);
        topContainer = (ViewGroup) findViewById(R.id.layout_top);
        startButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);
        // Screen width and height in pixels, read once from the display metrics when the view is
        // built.
        mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        state = -1;
        batteryTimeLayout = (LinearLayout) findViewById(R.id.battery_time_layout);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progress);
        titleTextView = (TextView) findViewById(R.id.title);
        backButton = (ImageView) findViewById(R.id.back);
        posterImageView = (ImageView) findViewById(R.id.poster);
        loadingProgressBar = (ProgressBar) findViewById(R.id.loading);
        tinyBackImageView = (ImageView) findViewById(R.id.back_tiny);
        batteryLevel = (ImageView) findViewById(R.id.battery_level);
        videoCurrentTime = (TextView) findViewById(R.id.video_current_time);
        replayTextView = (TextView) findViewById(R.id.replay_text);
        clarity = (TextView) findViewById(R.id.clarity);
        mRetryBtn = (TextView) findViewById(R.id.retry_btn);
        mRetryLayout = (LinearLayout) findViewById(R.id.retry_layout);
        posterImageView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        tinyBackImageView.setOnClickListener(this);
        clarity.setOnClickListener(this);
        mRetryBtn.setOnClickListener(this);
        // Click timing starts at 0 with a 200 ms interval.
        lastClickTime = 0L;
        clickInterval = 200L;
        // Each instance gets its own empty delayed-task queue.
        delayTask = new ArrayDeque<>();
        playBackActivity = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_my_std;
    }

    @Override
    public void onInfo(int what, int extra) {
        Log.d("JZVD", "onInfo what - " + what + " extra - " + extra);
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            Log.d("JZVD", "MEDIA_INFO_VIDEO_RENDERING_START");
            // Render start moves to playing only from these two states, so a paused or errored
            // view keeps its state.
            if (state == STATE_PREPARED || state == STATE_PREPARING_CHANGE_URL) {
                onStatePlaying();
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Log.d("JZVD", "MEDIA_INFO_BUFFERING_START");
            // The pre-buffering state lives in a static field on Jzvd, so all instances share one
            // slot.
            Jzvd.backUpBufferState = state;
            setState(STATE_PREPARING_PLAYING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            Log.d("JZVD", "MEDIA_INFO_BUFFERING_END");
            // -1 marks the slot as empty, so a buffering end with no start before it changes
            // nothing; for example playing 5 is saved at buffering start, state becomes 3, and the
            // end restores 5 and empties the slot.
            if (Jzvd.backUpBufferState != -1) {
                setState(Jzvd.backUpBufferState);
                Jzvd.backUpBufferState = -1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the texture container's click listener
        // still runs after the base gesture handling.
        super.onTouch(v, event);
        return false;
    }

    @Override
    public void gotoNormalScreen() {
        // Records when fullscreen was left, then detaches this view from the activity's decor view
        // before re-attaching it below.
        gobakFullscreenTime = System.currentTimeMillis();
        ((ViewGroup) JZUtils.scanForActivity(jzvdContext).getWindow().getDecorView()).removeView(this);

        LinkedList<ViewGroup> jzvdList = Jzvd.CONTAINER_LIST;
        // The target container is emptied first so this view becomes its only child, filling it
        // through MATCH_PARENT in both directions.
        jzvdList.getLast().removeAllViews();
        ((ViewGroup) jzvdList.getLast()).addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        jzvdList.pop();
        setScreenNormal();

        Context context = jzvdContext;
        // The fullscreen window flag is cleared only when TOOL_BAR_EXIST is set.
        if (Jzvd.TOOL_BAR_EXIST) {
            JZUtils.getWindow(context).clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        context = jzvdContext;
        // The normal-screen orientation is read first and then applied to the activity.
        int screen = Jzvd.NORMAL_ORIENTATION;
        JZUtils.setRequestedOrientation(context, screen);
        JZUtils.scanForActivity(context).setRequestedOrientation(screen);

        // System UI visibility is restored from JZUtils.SYSTEM_UI as the last step.
        JZUtils.getWindow(jzvdContext).getDecorView().setSystemUiVisibility(JZUtils.SYSTEM_UI);

    }

    @Override
    public void startVideo() {
        Log.d("JZVD", "startVideo [" + this.hashCode() + "] ");
        // Registers this view as the current player before the media interface is built.
        Jzvd.setCurrentJzvd(this);

        // The media interface is built by reflection through a constructor that takes a Jzvd.
        // Failures are only printed and startVideo carries on, so mediaInterface may stay null or
        // keep an older instance.
        try {
            Constructor<? extends JZMediaInterface> con = ((Class<? extends JZMediaInterface>) mediaInterfaceClass).getConstructor(Jzvd.class);
            mediaInterface = con.newInstance((Jzvd) this);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // The texture view is added after the media interface has been created above.
        addTextureView();
        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Requests transient audio focus on STREAM_MUSIC with the listener shared through Jzvd.
        mAudioManager.requestAudioFocus(Jzvd.onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // The activity window is kept on while the video loads and plays.
        JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Ends by entering STATE_PREPARING, which clears progress and shows the loading layout.
        onStatePreparing();
    }

    @Override
    public void onStatePreparing() {
        // Zeroes primary and secondary progress on both bars and both time labels, so a previous
        // video's position is not shown while the new one loads.
        Log.i("JZVD", "onStatePreparing  [" + this.hashCode() + "] ");
        state = STATE_PREPARING;
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(JZUtils.stringForTime(0L));
        totalTimeTextView.setText(JZUtils.stringForTime(0L));
        bottomProgressBar.setProgress(0);
        bottomProgressBar.setSecondaryProgress(0);
        changeUiToPreparing();
    }

    @Override
    public void onStatePlaying() {
        Log.i("JZVD", "onStatePlaying  [" + this.hashCode() + "] ");
        // The seek check reads the old state, so it must come before state is overwritten below.
        if (state == STATE_PREPARED) {
            // A pending seek applies once when leaving STATE_PREPARED, then clears so later plays
            // do not jump back.
            if (seekToInAdvance != 0) {
                mediaInterface.seekTo(seekToInAdvance);
                seekToInAdvance = 0;
            } else {
                getContext();
                jzDataSource.getCurrentUrl();
            }
        }
        state = STATE_PLAYING;
        // The progress timer starts here; changeUiToPlayingClear then leaves only the bottom
        // progress bar visible.
        startProgressTimer();
        changeUiToPlayingClear();
    }

    @Override
    public void onStatePause() {
        Log.i("JZVD", "onStatePause  [" + this.hashCode() + "] ");
        state = STATE_PAUSE;
        // Pause keeps the progress timer running rather than cancelling it.
        startProgressTimer();
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        }
        // The dismiss timer is cancelled so it does not hide the bars shown above during the
        // pause.
        cancelDismissControlViewTimer();
    }

    @Override
    public void onStateAutoComplete() {
        Log.i("JZVD", "onStateAutoComplete  [" + this.hashCode() + "] ");
        state = STATE_AUTO_COMPLETE;
        cancelProgressTimer();
        // Both bars are forced to 100 and the current time is copied from the total, so the end
        // shows the full length even when the last timer tick came earlier.
        progressBar.setProgress(100);
        currentTimeTextView.setText(totalTimeTextView.getText());
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            updateStartImage();
        }
        cancelDismissControlViewTimer();
        bottomProgressBar.setProgress(100);
        // Completion goes to the attached activity's player field, and only when an activity is
        // attached.
        if (playBackActivity != null) {
            playBackActivity.player.onVideoCompleted();
        }
    }


    @Override
    public void onStateError() {
        Log.i("JZVD", "onStateError  [" + this.hashCode() + "] ");
        state = STATE_ERROR;
        // Cancelling the timer leaves the shown position where the error happened.
        cancelProgressTimer();
        if (screen == SCREEN_NORMAL) {
            // The error layout hides the first control in the normal screen but shows it in
            // fullscreen.
            setAllControlsVisibility(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        } else if (screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
            updateStartImage();
        }
    }

    @Override
    public void onStateNormal() {
        Log.i("JZVD", "onStateNormal  [" + this.hashCode() + "] ");
        state = STATE_NORMAL;
        // The progress timer stops before the media interface is released.
        cancelProgressTimer();
        // mediaInterface is null if startVideo never ran or its reflective creation failed.
        if (mediaInterface != null) {
            mediaInterface.release();
        }
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE);
            updateStartImage();
        }
    }

    @Override
    public void onClickUiToggle() {
        // The clock, battery and clarity label are refreshed whenever the bottom bar is hidden;
        // clarity shows the key at the data source's current url index.
        if (bottomContainer.getVisibility() != VISIBLE) {
            setSystemTimeAndBattery();
            clarity.setText(jzDataSource.getKeyFromDataSource(jzDataSource.currentUrlIndex).toString());
        }
        if (state == STATE_PREPARING) {
            changeUiToPreparing();
            if (bottomContainer.getVisibility() != VISIBLE) {
                setSystemTimeAndBattery();
            }
        } else if (state == STATE_PLAYING) {
            // While playing a tap toggles: visible bars switch to the clear layout, hidden bars
            // show top, bottom and start.
            if (bottomContainer.getVisibility() == VISIBLE) {
                changeUiToPlayingClear();
            } else {
                if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
                    setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
                    updateStartImage();
                }
            }
        } else if (state == STATE_PAUSE) {
            // While paused, a tap on visible bars hides all but the bottom progress bar;
            // completed, error and other states ignore the tap.
            if (bottomContainer.getVisibility() == VISIBLE) {
                if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
                    setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
                }
            } else {
                if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
                    setAllControlsVisibility(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE);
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
            // The error layout is shown before the media interface is released.
            onStateError();
            mediaInterface.release();
        }
    }

    @Override
    public void changeUiToPlayingClear() {
        // Playing with hidden controls keeps only the bottom progress bar visible, and only in
        // screen 0 or 1.
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE);
        }

    }


    @Override
    public void changeUiToPreparing() {
        // The loading spinner and poster show over hidden bars and a hidden start button.
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisibility(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE);
            updateStartImage();
        }
    }

    /**
     * Sets the top bar, bottom bar, start button, loading spinner, poster and bottom progress bar;
     * the retry layout stays hidden.
     */
    public void setAllControlsVisibility(int top, int bottom, int start, int loading, int poster, int bottomProgress) {
        // The base method takes a seventh slot, passed here as INVISIBLE.
        setAllControlsVisiblity(top, bottom, start, loading, poster, bottomProgress, INVISIBLE);
    }

    /**
     * Sets the player up for one local video, played through the given media class.
     */
    public void setUp(String url, Class mediaClass) {
        // Passes an empty title and SCREEN_NORMAL to the base setUp.
        setUp(url, "", SCREEN_NORMAL, mediaClass);
    }

    /**
     * The video has played to its end: the map's position marker moves to the route's finish.
     */
    public void onVideoCompleted() {
        PlayBackActivity activity = playBackActivity;
        // Returns without change unless the activity, its marker and its route data are all set.
        if (activity == null || activity.positionMarker == null || activity.routeData == null) {
            return;
        }
        List<LatLng> points = activity.routeData.getPoints();
        // An empty route leaves the marker where it is; with 3 points it moves to the point at
        // index 2.
        if (points.size() > 0) {
            activity.positionMarker.setPosition(points.get(points.size() - 1));
        }
    }


}
