// Stand-in for the native GPS track extractor (a JNI library, not available here). It scans the
// video's bytes for NMEA $GPRMC sentences and writes one line per valid fix to the track file that
// playback reads: time,lat,N|S,lng,E|W,speed,date (lat/lng as in NMEA, ddmm.mmmm / dddmm.mmmm).
package com.jni.gps;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class GPSAnalysis {
    private static final byte[] TAG = "$GPRMC,".getBytes(StandardCharsets.US_ASCII);

    /**
     * format: 0 MOV, 1 MP4, 2 other (the sentences are found the same way in each). Returns the
     * number of points written, or -1 when a file cannot be read or written.
     */
    public int StartVideoAnalysis(byte[] sourcePath, byte[] targetPath, int format) {
        String source = new String(sourcePath, StandardCharsets.UTF_8);
        String target = new String(targetPath, StandardCharsets.UTF_8);
        int points = 0;
        try (InputStream in = new BufferedInputStream(new FileInputStream(source));
             OutputStream out = new FileOutputStream(target)) {
            int matched = 0;
            int b;
            while ((b = in.read()) != -1) {
                if (b == TAG[matched]) {
                    matched++;
                    if (matched < TAG.length) {
                        continue;
                    }
                    matched = 0;
                    String line = toTrackLine(readSentence(in));
                    if (line != null) {
                        out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
                        points++;
                    }
                } else {
                    matched = b == TAG[0] ? 1 : 0;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return points;
    }

    /** The sentence's fields after "$GPRMC,", up to the checksum, line end or a non-text byte. */
    private static String readSentence(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while (sb.length() < 120 && (b = in.read()) != -1) {
            if (b == '*' || b < 0x20 || b > 0x7e) {
                break;
            }
            sb.append((char) b);
        }
        return sb.toString();
    }

    /** time,status,lat,N|S,lng,E|W,speed,course,date -> time,lat,N|S,lng,E|W,speed,date; null if void. */
    private static String toTrackLine(String fields) {
        String[] f = fields.split(",", -1);
        if (f.length < 9 || !"A".equals(f[1]) || f[2].isEmpty() || f[4].isEmpty()) {
            return null;
        }
        try {
            Double.parseDouble(f[2]);
            Double.parseDouble(f[4]);
        } catch (NumberFormatException e) {
            return null;
        }
        return f[0] + "," + f[2] + "," + f[3] + "," + f[4] + "," + f[5] + "," + f[6] + "," + f[8];
    }
}
