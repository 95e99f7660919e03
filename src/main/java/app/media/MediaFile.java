/*
 * Describes one media file reported by the camera, built either from a JSON entry or from a path
 * plus a metadata map, and carries download progress and list-selection flags. Size and creation
 * time are kept as strings. compareTo sorts newest first by creation time and falls back to file
 * names, while the static helpers classify names by extension.
 */
package app.media;

import app.callback.DisplayCellSlot;

import app.camera.net.CameraApi;
import app.http.MediaUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediaFile implements Comparable {

    public String path;
    public String name;
    public String type;
    public String size;
    public String createTime;

    public String tag = null;
    public String thumbnailUrl = null;
    public String timestamp;
    public String localName;

    public DisplayCellSlot metadata;

    public boolean selected = false;
    public boolean selectable = false;

    public int progress = 0;
    public int downloadStatus = 0;
    public int infoRequested = 0;

    /**
     * Parses the size string as bytes, so 1572864 gives 1.5 and then "1.5Mb"; a size that is not a
     * number throws NumberFormatException.
     */
    public final String formatSizeInMb() {
        float sizeMb = Float.valueOf(getSize()).floatValue() / 1048576.0f;
        // Round to two decimal places
        float rounded = (float) Math.round(sizeMb * 100.0f) / 100.0f;
        return String.valueOf(rounded) + "Mb";
    }

    public final String buildFullPath() {
        return MediaUtils.thumbDir + name;
    }

    /**
     * A missing size reads as "0", so formatting and toString never see null here.
     */
    public final String getSize() {
        String currentSize = this.size;
        if (currentSize != null) {
            return currentSize;
        }
        return "0";
    }

    /**
     * The comparison is reversed so newer files sort first; the "yyyy-MM-dd HH:mm:ss" form makes
     * string order match time order.
     */
    @Override
    public final int compareTo(Object other) {
        MediaFile otherFile = (MediaFile) other;

        String otherCreate = otherFile.createTime;
        String thisCreate = this.createTime;

        if (otherCreate != null && thisCreate != null) {
            return otherCreate.compareTo(thisCreate);
        }

        // If either time is missing, the first 17 characters of the names decide, again reversed;
        // a null name or one shorter than 17 characters leaves the result at 0.
        int result = 0;
        try {
            String otherName = otherFile.name;
            String thisName = this.name;
            result = otherName.substring(0, 17).compareTo(thisName.substring(0, 17));
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    public MediaFile() {
    }

    /**
     * Keeps the last slash-separated segment as the name and derives the thumbnail URL from the
     * full path.
     */
    public final void setPath(String path) {
        String[] parts = path.split("/");
        this.name = parts[parts.length - 1];
        this.path = path;
        this.thumbnailUrl = CameraApi.getThumbnailUrl(path);
    }

    /**
     * A missing "size" or "create" key leaves that field null; a null create time sends compareTo
     * to its name fallback.
     */
    public final void applyMetadata(TreeMap metadata) {
        this.size = (String) metadata.get("size");
        this.createTime = (String) metadata.get("create");
    }

    /**
     * Matching is by suffix and only in all-upper or all-lower case, so "photo.Jpg" is not an
     * image.
     */
    public static boolean isImageFile(String name) {
        return name.endsWith("JPG")
                || name.endsWith("jpg")
                || name.endsWith("PNG")
                || name.endsWith("png")
                || name.endsWith("JPEG")
                || name.endsWith("jpeg");
    }

    public static boolean isVideoFile(String name) {
        return name.endsWith("MOV")
                || name.endsWith("mov")
                || name.endsWith("MP4")
                || name.endsWith("mp4")
                || name.endsWith("avi")
                || name.endsWith("AVI")
                || name.endsWith("TS")
                || name.endsWith("ts");
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(name).append("-");
        sb.append(type).append("-");
        sb.append(path).append("-");
        sb.append(getSize()).append("-");
        sb.append(tag);

        return sb.toString();
    }

    /**
     * Reads "f" as the full path, "t" as a yyyyMMddHHmmss stamp, "s" as the size and an optional
     * "y" as the type, which defaults to "1"; a missing "f", "t" or "s" throws JSONException.
     */
    public MediaFile(JSONObject json) throws JSONException {
        String f = json.getString("f");

        path = f;

        int lastSlash = f.lastIndexOf("/");
        name = f.substring(lastSlash + 1);

        String t = json.getString("t");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        // A stamp that fails to parse is only printed, which leaves createTime and timestamp null.
        try {
            Date parsed = dateFormat.parse(t);
            createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(parsed);
            timestamp = Long.valueOf(parsed.getTime()).toString();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        size = json.getString("s");

        if (json.has("y")) {
            type = json.getString("y");
        } else {
            type = "1";
        }
    }
}
