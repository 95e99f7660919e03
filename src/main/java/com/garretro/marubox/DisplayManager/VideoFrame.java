/*
 * An immutable copy of one frame's bytes plus its size, codec, key-frame flag and arrival time,
 * passed from a stream reader to the decode thread.
 */
package com.garretro.marubox.DisplayManager;

/**
 * One compressed (or raw) video frame on its way from a stream reader to VideoDecodeTask. The
 * bytes are copied, since the readers reuse their buffers for the next frame.
 */
public final class VideoFrame {
    public final byte[] data;
    public final int length;
    public final int size;
    public final int width;
    public final int height;
    public final String codec;
    /**
     * 1 for a key frame, where decoding may start, else 0.
     */
    public final int frameType;
    public final long timestamp;
    /**
     * The frame's number in its stream, where the reader gives one (else 0); a gap above one
     * tells VideoDecodeTask that frames were lost.
     */
    public long sequence;

    public VideoFrame(byte[] buffer, int length, int width, int height, String codec, boolean keyFrame) {
        this.data = new byte[length];
        // length must not exceed buffer.length or arraycopy throws; only the first length bytes
        // are kept.
        System.arraycopy(buffer, 0, this.data, 0, length);
        this.length = length;
        // size always equals length here.
        this.size = length;
        this.width = width;
        this.height = height;
        this.codec = codec;
        this.frameType = keyFrame ? 1 : 0;
        // Wall-clock time when the frame was built, not a time taken from the stream.
        this.timestamp = System.currentTimeMillis();
    }
}
