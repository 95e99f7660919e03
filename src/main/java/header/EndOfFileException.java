/*
 * An IOException subclass with one fixed message, so callers can catch this case apart from other
 * I/O failures.
 */
package header;

import java.io.IOException;

/** Library remnant: the stream ended before the bytes asked for. */
public final class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
