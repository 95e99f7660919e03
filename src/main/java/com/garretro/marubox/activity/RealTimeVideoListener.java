/*
 * Receives live video from the jieli real-time player and queues each media type 3 packet on the
 * activity's displayManager as a 1280×720 H264 frame stamped with its sequence number. State
 * changes, errors and other media types are ignored.
 */
package com.garretro.marubox.activity;

import com.garretro.marubox.DisplayManager.VideoFrame;

import com.jieli.lib.dv.control.player.OnRealTimeListener;

public final class RealTimeVideoListener extends OnRealTimeListener {
    public final PlayerActivity playerActivity;

    public RealTimeVideoListener(PlayerActivity playerActivity) {
        this.playerActivity = playerActivity;
    }

    @Override
    public final void onStateChanged(int state) {
    }

    @Override
    public final void onError(int code, String message) {
    }

    @Override
    public final void onVideo(int mediaType, int channel, byte[] frame, long sequence, long timestamp) {
        VideoFrame videoFrame;
        if (mediaType == 3) {
            // The low five bits of byte 4 are read as the H.264 NAL unit type. Type 7, a sequence
            // parameter set, sets the frame's last argument to true.
            int nalType = frame[4] & 31;
            if (nalType == 7) {
                videoFrame = new VideoFrame(frame, frame.length, 1280, 720, "H264", true);
            } else {
                videoFrame = new VideoFrame(frame, frame.length, 1280, 720, "H264", false);
            }
            videoFrame.sequence = sequence;
            this.playerActivity.displayManager.queueFrame(videoFrame);
        }
    }
}
