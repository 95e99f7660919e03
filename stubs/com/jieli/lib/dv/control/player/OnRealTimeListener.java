// Stand-in for the Jieli DV SDK (not served by any registry): what a RealtimeStream hands on.
package com.jieli.lib.dv.control.player;

public abstract class OnRealTimeListener {
    /** 1 = receiving, 0 = closed. */
    public abstract void onStateChanged(int state);

    public abstract void onError(int code, String message);

    /**
     * One frame: mediaType 3 is video; channel is the stream type the device sends (0 front, 1 rear);
     * sequence counts the frames of this stream from 0; timestamp is the device's (or, when
     * useDeviceTimestamp is off, this host's) time in ms.
     */
    public abstract void onVideo(int mediaType, int channel, byte[] frame, long sequence, long timestamp);
}
