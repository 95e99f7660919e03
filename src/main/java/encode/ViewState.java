package encode;

import java.io.File;

/** Library remnant: writes data into a file. */
public interface ViewState {
    boolean encode(Object data, File file, Options options);
}
