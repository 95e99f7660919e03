/*
 * Runs one of several player tasks on a PlayerActivity, chosen by taskType. Cases 0 to 3 change
 * views, so they must run on the main thread. Case 5 and the default make network calls or loop
 * until the stream closes, so they belong on a worker thread. Case 5 settles the stream address
 * and opens the stream, and the default case is the read loop that pulls frames from LuRtspPlayer
 * into the activity's displayManager until rtspOpen turns false.
 */
package com.garretro.marubox.activity;

import android.view.View;

import com.garretro.marubox.R;
import com.garretro.marubox.DisplayManager.VideoFrame;

import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.http.XmlReplyParser;
import app.config.BundleUtil;

import java.util.HashMap;

import mykj.ppcstool.com.LuRtspPlayer;

public final class PlayerTaskRunnable implements Runnable {
    public final PlayerActivity playerActivity;
    public final int taskType;

    public PlayerTaskRunnable(PlayerActivity playerActivity, int taskType) {
        this.taskType = taskType;
        this.playerActivity = playerActivity;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                this.playerActivity.backIcon.setImageResource(R.mipmap.ic_playback_active);
                // Case 0 marks playback as started and shows the loading layout. Case 1 reverses
                // this, hides it and resets both time labels.
                this.playerActivity.playing = true;
                this.playerActivity.loadingLayout.setVisibility(View.VISIBLE);
                return;
            case 1:
                this.playerActivity.backIcon.setImageResource(R.drawable.player_back_icon);
                this.playerActivity.playing = false;
                this.playerActivity.titleText.setText("00:00:00");
                this.playerActivity.statusText.setText("00:00:00");
                this.playerActivity.recordIcon.setImageResource(R.mipmap.ic_record_off);
                this.playerActivity.loadingLayout.setVisibility(View.GONE);
                return;
            case 2:
                this.playerActivity.audioOn = true;
                this.playerActivity.muteIcon.setImageResource(R.mipmap.ic_mic_on);
                return;
            case 3:
                this.playerActivity.audioOn = false;
                this.playerActivity.muteIcon.setImageResource(R.mipmap.ic_mic_off);
                return;
            case 4:
                boolean isMainCamera = DeviceCommandClient.isMainCamera();
                // Stores in the activity whether the device reports its main camera as the current
                // one.
                this.playerActivity.mainCamera = isMainCamera;
                return;
            case 5:
                PlayerActivity activity = this.playerActivity;
                if (MediaUtils.sourceType == 1) {
                    if (MediaUtils.sourceType == 1) {
                        try {
                            // For source type 1 the live view links come from the camera as XML,
                            // and MovieLiveViewLink, when present, becomes the RTSP address. Any
                            // failure while fetching or parsing falls back to an address built
                            // from the camera host.
                            HashMap liveViewLinks = XmlReplyParser.parseLeafTexts(HttpHelper.fetchText(HttpHelper.urlLiveViewLinks));
                            if (liveViewLinks.get("MovieLiveViewLink") != null) {
                                BundleUtil.rtspUrl = ((String) liveViewLinks.get("MovieLiveViewLink")).toString();
                            }
                            if (liveViewLinks.get("PhotoLiveViewLink") != null) {
                                ((String) liveViewLinks.get("PhotoLiveViewLink")).toString();
                            }
                        } catch (Exception e) {
                            BundleUtil.rtspUrl = "rtsp://" + HttpHelper.host() + "/xxx.mov";
                        }
                    }
                    // This command goes out after the address is settled and before openStream is
                    // called.
                    HttpHelper.fetchText(HttpHelper.urlCmd3001Par1);
                }
                activity.openStream();
                return;
            case 6:
                if (this.playerActivity.displayManager != null) {
                    this.playerActivity.displayManager.clearQueue(true);
                    return;
                }
                return;
            default:
                // A 10 MiB buffer receives each frame. The one-element arrays are out-parameters
                // that getMediaData fills with width, height, codec and time stamp.
                byte[] buffer = new byte[10485760];
                int[] width = new int[1];
                int[] height = new int[1];
                int[] codec = new int[1];
                int[] stamp = new int[1];
                // rtspOpen is set before the loop starts, and clearing it anywhere stops the loop
                // at its next check.
                this.playerActivity.rtspOpen = true;
                do {
                    if (!this.playerActivity.rtspOpen) {
                        return;
                    }
                    synchronized (this.playerActivity.streamLock) {
                        // The flag is checked again inside streamLock, so once code holding the
                        // same lock clears rtspOpen, no further read starts.
                        if (this.playerActivity.rtspOpen) {
                            int mediaData = LuRtspPlayer.getMediaData(width, height, codec, stamp, buffer);
                            if (mediaData > 0) {
                                // Only a positive byte count yields a frame. Codec 13 is labelled
                                // MJPEG and every other codec H264, and the last argument is true
                                // for codecs 13 and 10.
                                VideoFrame videoFrame = new VideoFrame(buffer, mediaData, width[0], height[0], codec[0] == 13 ? "MJPEG" : "H264", codec[0] == 13 || codec[0] == 10);
                                this.playerActivity.displayManager.queueFrame(videoFrame);
                            }
                        }
                    }
                } while (this.playerActivity.rtspOpen);
                return;
        }
    }
}
