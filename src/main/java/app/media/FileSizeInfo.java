/*
 * Holds one local file entry's names, paths and selection flags, and builds its size label in
 * binary units with one decimal.
 */
package app.media;

public final class FileSizeInfo {
    public String name;
    public String path;
    public String localName;
    public String thumbnailPath;
    public String sizeText;
    public boolean selected;
    public boolean selectable;

    /**
     * For example 1536 bytes gives "1.5 KB"; every size from 1048576 up uses MB.
     */
    public final void formatSize(long bytes) {
        if (bytes < 1024L) {
            this.sizeText = String.format("%.1f B", (double) bytes);
        } else if (bytes < 1048576L) {
            this.sizeText = String.format("%.1f KB", (float) bytes / 1024.0f);
        } else {
            this.sizeText = String.format("%.1f MB", (float) bytes / 1048576.0f);
        }
    }
}
