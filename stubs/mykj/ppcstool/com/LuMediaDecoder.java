// Stand-in for the native video decoder mykj.ppcstool.com.LuMediaDecoder (a JNI library that is not
// published anywhere). The stand-in cameras send raw I420 pictures (see standin.StreamServer: a
// 16-byte header 00 00 00 01 67 "YUV" width height, then the picture), so "decoding" checks the
// header and copies the picture; anything else is refused as undecodable (-1).
package mykj.ppcstool.com;

import java.util.HashMap;

public final class LuMediaDecoder {
    private static final int HEADER = 16;

    /** One decoder per name: its last picture and that picture's size. */
    private static final class Picture {
        byte[] yuv = new byte[0];
        int width;
        int height;
    }

    private static final HashMap<String, Picture> decoders = new HashMap<>();

    private LuMediaDecoder() {
    }

    public static synchronized int initDecoder(String name, int threads) {
        decoders.put(name, new Picture());
        return 0;
    }

    public static synchronized int deinitDecoder(String name) {
        return decoders.remove(name) != null ? 0 : -1;
    }

    /** Returns 0 when a picture was taken from data, -1 otherwise. */
    public static synchronized int decodeVideo(String name, byte[] data, int length, long timestamp) {
        Picture picture = decoders.get(name);
        if (picture == null || data == null || length < HEADER || length > data.length) return -1;
        if (data[0] != 0 || data[1] != 0 || data[2] != 0 || data[3] != 1
                || data[5] != 'Y' || data[6] != 'U' || data[7] != 'V') return -1;
        int width = readInt(data, 8);
        int height = readInt(data, 12);
        long size = (long) width * height * 3 / 2;
        if (width <= 0 || height <= 0 || size != length - HEADER) return -1;
        if (picture.yuv.length != size) picture.yuv = new byte[(int) size];
        System.arraycopy(data, HEADER, picture.yuv, 0, (int) size);
        picture.width = width;
        picture.height = height;
        return 0;
    }

    public static synchronized int getYUBBufferSize(String name) {
        Picture picture = decoders.get(name);
        return picture == null ? 0 : picture.yuv.length;
    }

    public static synchronized int getYUVBuffer(String name, int[] width, int[] height, byte[] out) {
        Picture picture = decoders.get(name);
        if (picture == null) return -1;
        width[0] = picture.width;
        height[0] = picture.height;
        System.arraycopy(picture.yuv, 0, out, 0, Math.min(out.length, picture.yuv.length));
        return 0;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
