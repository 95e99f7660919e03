/*
 * Copies stream data for file exports and leaves both streams open for the caller to close.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for file exports.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Copies everything from in to out and returns the byte count. Neither stream is closed.
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks. total is a long, so copies larger than 2 GB are still counted
        // correctly.
        byte[] buffer = new byte[8192];
        long total = 0;
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            total += read;
        }
        // Flushed so that buffered data reaches out before the count is returned.
        out.flush();
        return total;
    }
}
