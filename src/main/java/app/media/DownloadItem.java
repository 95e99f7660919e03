/*
 * A plain mutable record: every field is public, unchecked and unsynchronized, so the listeners,
 * DownloadTask and the row code all share one instance with no guard. A size above
 * Integer.MAX_VALUE bytes cannot be held, and status values other than those listed mean nothing
 * here.
 */
package app.media;

/**
 * One queued download of a camera file. The list's click and confirm listeners fill it, DownloadTask
 * moves it through the states and MessageHandler modes 9 and 10 show it in the row.
 */
public final class DownloadItem {
    /** row position in the list, also the key in DownloadManager.tasks */
    public int id;
    /** file name on the camera */
    public String name;
    /** file path on the camera */
    public String path;
    public String timestamp;
    /** size in bytes */
    public int size;
    /** 0 idle, 2 running, 3 done, 4 queued, 5 stopping */
    public int status;
    /** percent downloaded */
    public int progress;
    public int position;
    /** file name in the local folder, set once the download starts */
    public String localName;
}
