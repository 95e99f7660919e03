/*
 * Reads camera XML replies with dom4j into plain Java values. Every public parser goes through
 * root, which returns null for empty or malformed text. Each parser then picks its own failure
 * value: -1, an empty map, an empty string, or an exception in parseLeafTexts. parseFileList also
 * builds each file's thumbnail URL from DeviceCommandClient.deviceAddress.
 */
package app.http;

import app.command.DeviceCommandClient;
import app.media.MediaFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Parsers of the cameras' XML replies. A command reply of the numbered-command cameras looks like
 * &lt;Function&gt;&lt;Cmd&gt;2001&lt;/Cmd&gt;&lt;Status&gt;0&lt;/Status&gt;[&lt;Value&gt;..&lt;/Value&gt;|&lt;String&gt;..&lt;/String&gt;]&lt;/Function&gt;;
 * the settings reply (3014) repeats Cmd/Status pairs; the notification socket sends the same
 * shape. The family 4 file list is &lt;DCIM&gt;&lt;file&gt;&lt;name/&gt;&lt;size/&gt;&lt;time/&gt;&lt;/file&gt;...&lt;/DCIM&gt;.
 */
public final class XmlReplyParser {

    private XmlReplyParser() {
    }

    private static Element root(String xml) {
        // Whitespace-only text counts as empty and is never handed to the parser.
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            // Trimmed first because whitespace before an XML declaration makes the parse fail.
            Document document = DocumentHelper.parseText(xml.trim());
            return document.getRootElement();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The status of a command reply as an int: 0 is success. When the status is 0 and the reply
     * carries a Value, that value is returned instead (a queried number). -1 when the reply is
     * empty, malformed or holds no number.
     */
    public static int parseStatus(String xml) {
        Element root = root(xml);
        if (root == null) {
            return -1;
        }
        try {
            String status = root.elementTextTrim("Status");
            String value = root.elementTextTrim("Value");
            // Without a Status element the Value alone decides the result. For example,
            // <Function><Value>5</Value></Function> gives 5.
            if (status == null) {
                return value == null ? -1 : Integer.parseInt(value);
            }
            int code = Integer.parseInt(status);
            // With status 0 and <Value>3</Value> the result is 3. A nonzero status takes
            // precedence over any Value.
            if (code == 0 && value != null) {
                return Integer.parseInt(value);
            }
            return code;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Command number to value, from the Cmd/Status pairs of a settings reply. Pairs that are not
     * numbers are skipped. Never null: empty when the reply can't be read.
     */
    public static HashMap parseSettings(String xml) {
        HashMap<Integer, Integer> values = new HashMap<>();
        Element root = root(xml);
        if (root == null) {
            return values;
        }
        // Holds the last Cmd until its Status arrives. A Status with no pending Cmd is skipped.
        Integer cmd = null;
        Iterator it = root.elementIterator();
        while (it.hasNext()) {
            Element element = (Element) it.next();
            try {
                if ("Cmd".equals(element.getName())) {
                    // A later Cmd replaces a pending one, so a Cmd that has no Status is dropped.
                    // A repeated command number keeps the last Status.
                    cmd = Integer.valueOf(element.getTextTrim());
                } else if ("Status".equals(element.getName()) && cmd != null) {
                    values.put(cmd, Integer.valueOf(element.getTextTrim()));
                    // Cleared after use so each Cmd pairs with at most one Status. For example,
                    // Cmd 2002, Status 1, Status 2 records only 2002 to 1.
                    cmd = null;
                }
            } catch (NumberFormatException e) {
                // A bad number on either side discards the pending Cmd, and pairing starts again
                // with the next Cmd.
                cmd = null;
            }
        }
        return values;
    }

    /**
     * The Value of a reply as a long (sizes in bytes), -1 when there is none.
     */
    public static long parseLongValue(String xml) {
        Element root = root(xml);
        if (root == null) {
            return -1L;
        }
        // Only a direct child of the root is read.
        String value = root.elementTextTrim("Value");
        if (value == null) {
            return -1L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The String of a reply (e.g. the firmware version), "" on failure.
     */
    public static String parseString(String xml) {
        Element root = root(xml);
        if (root == null) {
            return "";
        }
        String text = root.elementTextTrim("String");
        return text == null ? "" : text;
    }

    /**
     * Element name to text for every element without children (e.g. MovieLiveViewLink). Throws
     * IllegalArgumentException when the reply can't be read, so the caller falls back to its
     * default.
     */
    public static HashMap parseLeafTexts(String xml) {
        HashMap<String, String> values = new HashMap<>();
        Element root = root(xml);
        if (root == null) {
            // Unlike the other parsers this one throws, so callers must catch it.
            throw new IllegalArgumentException("unreadable reply");
        }
        collect(root, values);
        return values;
    }

    private static void collect(Element element, HashMap<String, String> values) {
        List children = element.elements();
        if (children.isEmpty()) {
            // Leaves with the same name overwrite each other, so of two MovieLiveViewLink elements
            // only the last in document order is kept. A root with no children is stored itself.
            values.put(element.getName(), element.getTextTrim());
            return;
        }
        // Depth-first in document order, and that order decides which duplicate wins.
        for (Object child : children) {
            collect((Element) child, values);
        }
    }

    /**
     * A family 4 file list page: {"videoList": the files}. Each file's path is its name on the
     * card, its thumbnailUrl the thumbnail address the list shows. The list is empty when the reply
     * can't be read.
     */
    public static HashMap parseFileList(String xml) {
        HashMap<String, List<MediaFile>> result = new HashMap<>();
        List<MediaFile> videoList = new ArrayList<>();
        // The list is put in the map before parsing, so even an unreadable reply returns a map
        // holding an empty videoList.
        result.put("videoList", videoList);
        Element root = root(xml);
        if (root == null) {
            return result;
        }
        // Only direct file children of the root count. A file without a name is skipped.
        for (Object item : root.elements("file")) {
            Element element = (Element) item;
            String path = element.elementTextTrim("name");
            if (path == null || path.isEmpty()) {
                continue;
            }
            MediaFile file = new MediaFile();
            file.path = path;
            // The name is the part after the last slash, so "/SD/DCIM/a.mp4" gives "a.mp4". A path
            // with no slash is kept whole.
            file.name = path.substring(path.lastIndexOf('/') + 1);
            file.size = element.elementTextTrim("size");
            file.createTime = element.elementTextTrim("time");
            // null when the file element has no attr child.
            file.type = element.elementTextTrim("attr");
            // Image files get tag "1"; every other file gets "2".
            file.tag = MediaFile.isImageFile(file.name) ? "1" : "2";
            // Every "/SD/" is removed from the path, so "/SD/DCIM/a.mp4" gives a URL ending in
            // /thumb/DCIM/a.mp4.
            file.thumbnailUrl = "http://" + DeviceCommandClient.deviceAddress + "/thumb/" + path.replace("/SD/", "");
            videoList.add(file);
        }
        return result;
    }
}
