package app.media;

import java.util.List;

/**
 * One group of the local file list: its name (the day its files were written), its files, and
 * whether its checkbox shows (selectable) and is ticked (selected).
 */
public final class DirectoryListing {

    public String name;
    public List files;
    public boolean selected;
    public boolean selectable;
}
