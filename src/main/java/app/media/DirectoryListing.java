package app.media;

import java.util.List;

/**
 * Plain holder for a directory's name, file list and listing options.
 */
public final class DirectoryListing {

    public String name;
    public List files;
    public boolean selected;
    public boolean selectable;
}
