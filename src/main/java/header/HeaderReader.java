/*
 * getUInt8 returns a short and getUInt16 an int, so unsigned values up to 255 and 65535 keep their
 * sign bit clear.
 */
package header;

import java.io.IOException;

/** Library remnant: reads the header bytes of an image stream. */
public interface HeaderReader {
    short getUInt8() throws IOException;

    int getUInt16() throws IOException;

    long skip(long count) throws IOException;
}
