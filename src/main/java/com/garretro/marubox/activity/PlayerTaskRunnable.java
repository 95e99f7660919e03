package com.garretro.marubox.activity;

import app.http.XmlReplyParser;

import com.garretro.marubox.R;
import com.garretro.marubox.DisplayManager.VideoFrame;

import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.config.BundleUtil;

import java.util.HashMap;

import mykj.ppcstool.com.LuRtspPlayer;

/**
 * All tasks except the default touch views and need the UI thread. The default is a blocking RTSP
 * read loop and needs its own thread.
 */
public final class PlayerTaskRunnable implements Runnable {
    public final PlayerActivity playerActivity;
    public final int taskType;

    public PlayerTaskRunnable(PlayerActivity playerActivity, int i) {
        this.taskType = i;
        this.playerActivity = playerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.taskType) {
            case 0:
                this.playerActivity.backIcon.setImageResource(2131558527);
                // Case 0 marks playback as started and shows the loading layout (0 is VISIBLE).
                // Case 1 reverses this, hides it (8 is GONE) and resets both time labels.
                this.playerActivity.playing = true;
                this.playerActivity.loadingLayout.setVisibility(0);
                return;
            case 1:
                this.playerActivity.backIcon.setImageResource(R.drawable.player_back_icon);
                this.playerActivity.playing = false;
                this.playerActivity.titleText.setText("00:00:00");
                this.playerActivity.statusText.setText("00:00:00");
                this.playerActivity.recordIcon.setImageResource(2131558556);
                this.playerActivity.loadingLayout.setVisibility(8);
                return;
            case 2:
                this.playerActivity.audioOn = true;
                this.playerActivity.muteIcon.setImageResource(2131558518);
                return;
            case 3:
                this.playerActivity.audioOn = false;
                this.playerActivity.muteIcon.setImageResource(2131558517);
                return;
            case 4:
                PlayerActivity playerActivity = this.playerActivity;
                boolean isMainCamera = DeviceCommandClient.isMainCamera();
                playerActivity.mainCamera = isMainCamera;
                return;
            case 5:
                PlayerActivity activity = this.playerActivity;
                // Source 1 fetches its live-view links first. If the fetch or parse throws, a
                // fixed default RTSP address is used.
                if (MediaUtils.sourceType == 1) {
                    PlayerActivity current = PlayerActivity.instance;
                    if (MediaUtils.sourceType == 1) {
                        try {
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
                    // Sent after the URL is resolved and before openStream.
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
                // A single 10,485,760-byte (10 MiB) buffer is allocated once and reused for every
                // read.
                byte[] bArr = new byte[10485760];
                int[] iArr = new int[1];
                int[] iArr2 = new int[1];
                int[] iArr3 = new int[1];
                int[] iArr4 = new int[1];
                // Set before the loop starts. Clearing it from another thread ends the loop.
                this.playerActivity.rtspOpen = true;
                do {
                    PlayerActivity playerActivity2 = this.playerActivity;
                    if (!playerActivity2.rtspOpen) {
                        return;
                    }
                    // rtspOpen is checked again while streamLock is held, so a read starts only if
                    // the stream is still open under the lock.
                    synchronized (playerActivity2.streamLock) {
                        if (this.playerActivity.rtspOpen) {
                            int mediaData = LuRtspPlayer.getMediaData(iArr, iArr2, iArr3, iArr4, bArr);
                            if (mediaData > 0) {
                                // Codec id 13 is labelled MJPEG and anything else H264. The
                                // boolean argument is true only for ids 13 and 10.
                                VideoFrame videoFrame = new VideoFrame(bArr, mediaData, iArr[0], iArr2[0], iArr3[0] == 13 ? "MJPEG" : "H264", iArr3[0] == 13 || iArr3[0] == 10);
                                this.playerActivity.displayManager.queueFrame(videoFrame);
                            }
                        }
                    }
                } while (this.playerActivity.rtspOpen);
                return;
        }
    }
}
