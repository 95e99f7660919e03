/*
 * Builds the command URLs for the numbered-command camera and performs plain GETs against it.
 * setDeviceAddress rebuilds every static URL from one address, so all fields stay consistent after
 * the address changes; the static block runs it once for the default. fetchText, openStream and
 * openStreamQuietly share the same timeouts and accept only status 200. They differ in how they
 * report failure: an empty string, an exception, or null.
 */
package app.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the numbered-command cameras (source type 1). Every command is a GET of
 * http://&lt;deviceAddress&gt;/?custom=1&amp;cmd=N[&amp;par=..|&amp;str=..] answered with XML, which the
 * parsers in app.http.XmlReplyParser read. Fields ending in a number (urlCmd2011,
 * urlCmd2002, ...) are prefixes: the caller appends the value. "FileNameXXX" stands for a file
 * path that the caller substitutes. The "Alt" fields are the same commands as their plain names.
 */
public final class HttpHelper {

    /** "host" or "host:port" of the camera. Change it through setDeviceAddress. */
    public static String deviceAddress = "192.168.1.254";

    /**
     * Connect timeout in milliseconds; HttpClient uses it too.
     */
    public static final int CONNECT_TIMEOUT = 3000;
    /**
     * Milliseconds a read may block before it fails; HttpClient uses it too.
     */
    public static final int READ_TIMEOUT = 10000;

    /**
     * Every URL field is assigned only by setDeviceAddress. A copy a caller has stored does not
     * follow later address changes.
     */
    public static String urlCmd1002;
    public static String urlCmd2001On;
    public static String urlCmd2001Off;
    public static String urlCmd2002;
    public static String urlCmd2003;
    public static String urlCmd2004On;
    public static String urlCmd2004Off;
    public static String urlCmd2006On;
    public static String urlCmd2006Off;
    public static String urlCmd2007On;
    public static String urlCmd2007Off;
    public static String urlCmd2007OnAlt;
    public static String urlCmd2007OffAlt;
    public static String urlCmd2008On;
    public static String urlCmd2008Off;
    public static String urlCmd2011;
    public static String urlCmd2015On;
    public static String urlCmd2015Off;
    public static String urlCmd2016;
    public static String urlCmd3001Par1;
    public static String urlCmd3001Par2;
    public static String urlCmd3010;
    public static String urlCmd3011;
    public static String urlCmd3012;
    public static String urlCmd3014;
    public static String urlCmd3014Alt;
    public static String urlCmd3015;
    public static String urlCmd3017;
    public static String urlCmd3019;
    public static String urlCmd3028;
    public static String urlCmd3029;
    public static String urlCmd4003;
    public static String urlCmd8104;
    public static String urlCmd8105;
    public static String urlCmd8106;
    public static String urlCmd8113Off;
    public static String urlLiveViewLinks;
    public static String urlFileName;
    public static String urlFileNameCmd4001;

    static {
        // Runs after deviceAddress's initializer, so every URL field is non-null as soon as the
        // class is loaded.
        setDeviceAddress(deviceAddress);
    }

    /**
     * Points every command URL at the given "host" or "host:port".
     */
    public static void setDeviceAddress(String address) {
        deviceAddress = address;
        String cmd = "http://" + address + "/?custom=1&cmd=";
        urlCmd1002 = cmd + "1002&par=";
        urlCmd2001On = cmd + "2001&par=1";
        urlCmd2001Off = cmd + "2001&par=0";
        urlCmd2002 = cmd + "2002&par=";
        urlCmd2003 = cmd + "2003&par=";
        urlCmd2004On = cmd + "2004&par=1";
        urlCmd2004Off = cmd + "2004&par=0";
        urlCmd2006On = cmd + "2006&par=1";
        urlCmd2006Off = cmd + "2006&par=0";
        urlCmd2007On = cmd + "2007&par=1";
        urlCmd2007Off = cmd + "2007&par=0";
        // The Alt fields point to the same strings as their plain counterparts.
        urlCmd2007OnAlt = urlCmd2007On;
        urlCmd2007OffAlt = urlCmd2007Off;
        urlCmd2008On = cmd + "2008&par=1";
        urlCmd2008Off = cmd + "2008&par=0";
        urlCmd2011 = cmd + "2011&par=";
        urlCmd2015On = cmd + "2015&par=1";
        urlCmd2015Off = cmd + "2015&par=0";
        urlCmd2016 = cmd + "2016";
        urlCmd3001Par1 = cmd + "3001&par=1";
        urlCmd3001Par2 = cmd + "3001&par=2";
        urlCmd3010 = cmd + "3010&par=1";
        urlCmd3011 = cmd + "3011";
        urlCmd3012 = cmd + "3012";
        urlCmd3014 = cmd + "3014";
        urlCmd3014Alt = urlCmd3014;
        urlCmd3015 = cmd + "3015";
        urlCmd3017 = cmd + "3017";
        urlCmd3019 = cmd + "3019";
        urlCmd3028 = cmd + "3028";
        urlCmd3029 = cmd + "3029";
        // The FileNameXXX placeholder stays in the URL until the caller replaces it with a card
        // path.
        urlCmd4003 = cmd + "4003&str=FileNameXXX";
        urlCmd8104 = cmd + "8104";
        urlCmd8105 = cmd + "8105";
        urlCmd8106 = cmd + "8106";
        urlCmd8113Off = cmd + "8113&par=0";
        urlLiveViewLinks = cmd + "2019";
        urlFileName = "http://" + address + "/FileNameXXX";
        // The same file URL, with command 4001 as its query.
        urlFileNameCmd4001 = urlFileName + "?custom=1&cmd=4001";
    }

    /** The host part of deviceAddress, for addresses that use another port (RTSP). */
    public static String host() {
        // Cuts at the first colon, so "h:81" gives "h". A host without a port is returned
        // unchanged.
        int colon = deviceAddress.indexOf(':');
        return colon < 0 ? deviceAddress : deviceAddress.substring(0, colon);
    }

    /**
     * The reply body of a GET, or "" on any failure (no connection, timeout, status other than
     * 200). Never null.
     */
    public static String fetchText(String url) {
        InputStream is = null;
        try {
            is = openStream(url);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads to the end of the stream. openStream has already rejected non-200 replies, so
            // failures show up here only as exceptions.
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Every failure, including a non-200 status thrown by openStream, becomes the empty
            // string.
            return "";
        } finally {
            if (is != null) {
                try {
                    // A close error is ignored, since the result has already been decided.
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Opens the body of a GET. Throws when the request fails or the status is not 200.
     */
    public static InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestMethod("GET");
        // getResponseCode sends the request, so connect and read timeouts surface here as
        // IOException.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // Disconnected when rejected. On success the caller owns the returned stream and must
            // close it.
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    /**
     * As openStream, but null on failure.
     */
    public static InputStream openStreamQuietly(String url) {
        try {
            return openStream(url);
        } catch (Exception e) {
            return null;
        }
    }
}
