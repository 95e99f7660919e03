/*
 * Drives the camera through its CGI endpoints: each method builds a URL from the shared static
 * cameraIp and a fixed cgi-bin path, then hands it to the one shared httpClient. Query calls pass
 * a TreeMap for httpClient.query to fill with the reply's key/value pairs. Several getters then
 * turn that map into a status object, a count or a flag, falling back to null, 0 or false when the
 * query signals failure. Because cameraIp, cameraPort and clientIp are static, assigning them
 * redirects every later call.
 */
package app.camera.net;

import app.http.HttpClient;
import app.util.OptionBuilder;

import java.util.ArrayList;
import java.util.TreeMap;

public abstract class CameraApi {
    public static final HttpClient httpClient = new HttpClient(1);
    public static String cameraIp = "192.168.0.1";
    /** The camera's HTTP port; URLs on cameraIp without a port go there. */
    public static int cameraPort = 80;
    /**
     * Sent as the -ip argument by unregister.
     */
    public static String clientIp = "";
    /**
     * Read by getDirFileList after httpClient.request; no method in this class assigns it or
     * responseBody, so both must already hold that request's outcome.
     */
    public static int responseCode;
    public static String responseBody;

    public static int deleteFile(String name) {
        return httpClient.execute("http://" + cameraIp +
                "/cgi-bin/hisnet/deletefile.cgi?-name=" + name);
    }

    public static CameraStatus getBatteryStatus() {
        TreeMap values = new TreeMap();
        // Only a result of -1 counts as failure here and yields null.
        if (-1 == httpClient.query(OptionBuilder.concat("http://", cameraIp,
                "/cgi-bin/hisnet/getbatterycapacity.cgi?"), values)) {
            return null;
        } else {
            CameraStatus status = new CameraStatus();
            String capacity = (String) values.get("capacity");
            String charge = (String) values.get("charge");
            // Only the exact string "1" means charging; a missing or different value gives false.
            if (charge != null && charge.equals("1")) {
                status.charging = true;
            } else {
                status.charging = false;
            }

            if (capacity != null) {
                status.capacity = Integer.parseInt(capacity);
                // Readings outside 0–100 become 0, e.g. "150" → 0. A missing capacity also stays
                // 0, while a non-numeric one makes parseInt throw.
                if (status.capacity > 100 || status.capacity < 0) {
                    status.capacity = 0;
                }
            }

            return status;
        }
    }

    public static DeviceInfo getDeviceInfo() {
        TreeMap values = new TreeMap();
        if (-1 == httpClient.query(OptionBuilder.concat("http://", cameraIp, "/cgi-bin/hisnet/getdeviceattr.cgi?"), values)) {
            return null;
        } else {
            DeviceInfo info = new DeviceInfo();
            info.softVersion = (String) values.get("softversion");
            return info;
        }
    }

    public static String buildUrl(String path) {
        return withPort("http://" + cameraIp + "/" + path);
    }

    /**
     * Adds cameraPort to a URL on cameraIp that names no port.
     */
    public static String withPort(String url) {
        String base = "http://" + cameraIp;
        // URLs are returned unchanged when the port is 80 or when they do not start with the
        // camera host.
        if (cameraPort == 80 || !url.startsWith(base)) {
            return url;
        }
        // The host must either end the URL or be followed by '/' or '?', so a host that merely
        // begins with cameraIp, e.g. followed by another digit, is left alone. With cameraPort
        // 8080, base + "/x.cgi" becomes base + ":8080/x.cgi", and base alone becomes base +
        // ":8080".
        if (url.length() > base.length() && "/?".indexOf(url.charAt(base.length())) < 0) {
            return url;
        }
        return base + ":" + cameraPort + url.substring(base.length());
    }

    public static int getFileInfo(String name, TreeMap values) {
        return httpClient.query("http://" + cameraIp +
                "/cgi-bin/hisnet/getfileinfo.cgi?-name=" + name, values);
    }

    public static int getDirFileCount(String dir) {
        TreeMap values = new TreeMap();
        // Only a result of exactly 0 is success; any other result gives 0. On success, a missing
        // or non-numeric count makes Integer.valueOf throw NumberFormatException.
        if (httpClient.query("http://" + cameraIp + "/cgi-bin/hisnet/getdirfilecount.cgi?&-dir=" + dir, values) == 0) {
            String count = (String) values.get("count");
            return Integer.valueOf(count);
        } else {
            return 0;
        }
    }

    public static ArrayList getDirFileList(String dir, String end) {
        String url = "http://" + cameraIp +
                "/cgi-bin/hisnet/getdirfilelist.cgi?&-dir=" + dir +
                "&-start=0&-end=" + end;

        httpClient.request(url);
        String body;
        if (responseCode != 200) {
            body = null;
        } else {
            body = responseBody;
        }

        if (body != null) {
            String[] entries = body.split(";");
            ArrayList files = new ArrayList();

            for (int index = 0; index < entries.length; ++index) {
                String entry = entries[index];
                // Entries of five characters or fewer are dropped, including empty pieces from
                // ";;": "A;B12345;;" → ["B12345"].
                if (entry.length() > 5) {
                    files.add(entry);
                }
            }

            return files;
        } else {
            return null;
        }
    }

    // Parses lines of the form: var name="value";\r\n
    public static int parseVariables(String text, TreeMap values) {
        int count = 0;
        // Example: "var a=\"1\";\r\nvar b=\"2\";\r\n" gives valueStart 5 and valueEnd 8, so a=1;
        // the search resumes at 12, finds b=2, and the method returns 2.
        int start = text.indexOf("var ", 0);

        int next;
        for (
                ; start >= 0; start = text.indexOf("var ", next)) {
            int valueStart = text.indexOf("=\"", start);
            int valueEnd = text.indexOf("\";\r\n", start);
            // Stops at the first declaration whose =" or ";\r\n" is absent (indexOf gives -1) or
            // out of order, so nothing after it is read.
            if (start >= valueStart || valueStart >= valueEnd) {
                break;
            }

            String name = text.substring(start + 4, valueStart).trim();
            String value = text.substring(valueStart + 2, valueEnd).trim();
            // A repeated name replaces the earlier value but still adds to the count.
            values.put(name, value);
            ++count;
            next = valueEnd + 4;
        }

        return count;
    }

    public static boolean isRecording() {
        TreeMap values = new TreeMap();
        String url = OptionBuilder.concat("http://", cameraIp, "/cgi-bin/hisnet/getworkstate.cgi?");
        if (httpClient.query(url, values) != 0) {
            return false;
        } else {
            String workMode = (String) values.get("workmode");
            String running = (String) values.get("running");
            // True only for workmode NORM_REC with running "true". A successful reply must contain
            // workmode, and must also contain running when the mode is NORM_REC.
            return workMode.equals("NORM_REC") ? running.equals("true") : false;
        }
    }

    public static TaskDispatcher getSdStatus() {
        TreeMap values = new TreeMap();
        if (-1 == httpClient.query(OptionBuilder.concat("http://", cameraIp, "/cgi-bin/hisnet/getsdstatus.cgi?"), values)) {
            return null;
        } else {
            return new TaskDispatcher(values);
        }
    }

    public static String getThumbnailUrl(String path) {
        // Swaps the last extension for .THM, e.g. "DCIM/A.MP4" → "DCIM/A.THM"; a path with no '.'
        // makes substring throw.
        String baseName = path.substring(0, path.lastIndexOf("."));
        return buildUrl(baseName + ".THM");
    }

    public static int setCamParam(String type, String value) {
        // The workmode argument is always NORM_REC; only type and value vary.
        return httpClient.execute("http://" + cameraIp +
                "/cgi-bin/hisnet/setcamparam.cgi?&-workmode=NORM_REC&-type=" + type + "&-value=" + value);
    }

    public static int setWorkMode(boolean start) {
        String command;
        if (start) {
            command = "start";
        } else {
            command = "stop";
        }

        return httpClient.execute("http://" + cameraIp + "/cgi-bin/hisnet/workmodecmd.cgi?&-cmd=" + command);
    }

    public static void unregister() {
        httpClient.execute("http://" + cameraIp + "/cgi-bin/hisnet/client.cgi?&-operation=unregister&-ip=" + clientIp);
    }
}
