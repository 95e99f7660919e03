package com.garretro.marubox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.http.XmlReplyParser;

import app.camera.net.CameraApi;
import app.camera.net.TaskDispatcher;
import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.media.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Family1Camera;
import standin.Family2Camera;
import standin.Family4Camera;

/** The clients of camera families 1, 2 and 4 and the reply parsers: one happy path each against
 * the stand-in, then the error paths (no camera, refused command, empty or malformed reply). */
@RunWith(RobolectricTestRunner.class)
public class FamilyClientsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stop actions for each camera started, run by tearDown.
     */
    private final List<Runnable> stops = new ArrayList<>();

    @After
    public void tearDown() {
        for (Runnable stop : stops) {
            stop.run();
        }
        HttpHelper.setDeviceAddress("127.0.0.1:1");
        CameraApi.cameraIp = "127.0.0.1";
        CameraApi.cameraPort = 1;
        DeviceCommandClient.deviceAddress = "127.0.0.1:1";
    }

    /**
     * Each file holds "video " followed by its own name, so Normal/A1.MP4 holds "video A1.MP4" and
     * a download can be checked against the name.
     */
    private File media(String... files) throws IOException {
        File dir = tmp.newFolder();
        for (String name : files) {
            File f = new File(dir, name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(("video " + f.getName()).getBytes("UTF-8"));
            }
        }
        return dir;
    }

    /**
     * Casts each byte to a char, so every byte keeps its value: 0xFF reads as char 0xFF, which the
     * thumbnail checks rely on. Closes the stream once it reaches the end.
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            text.append((char) b);
        }
        in.close();
        return text.toString();
    }

    @Test
    public void family1CommandsReachTheCameraAndRepliesParse() throws Exception {
        File dir = media("Normal/A1.MP4", "Event/E1.MP4");
        Family1Camera cam = new Family1Camera(dir);
        cam.start();
        stops.add(cam::stop);
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());

        assertEquals(cam.version, XmlReplyParser.parseString(HttpHelper.fetchText(HttpHelper.urlCmd3012)));
        // Stopping recording answers status 0, and the camera then reports that it is not
        // recording.
        assertEquals(0, XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2001Off)));
        assertFalse(cam.isRecording());
        assertEquals(1, XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd8105)));
        // The value 3 is appended to urlCmd2011, then read back from the settings map under the
        // key 2011.
        assertEquals(0, XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2011 + 3)));
        assertEquals(Integer.valueOf(3), XmlReplyParser.parseSettings(HttpHelper.fetchText(HttpHelper.urlCmd3014)).get(2011));
        assertEquals(cam.liveViewLink, XmlReplyParser.parseLeafTexts(HttpHelper.fetchText(HttpHelper.urlLiveViewLinks)).get("MovieLiveViewLink"));
        assertEquals(cam.totalBytes, XmlReplyParser.parseLongValue(HttpHelper.fetchText(HttpHelper.urlCmd8106)));

        // A file as the list names it: download, then delete with the path the app sends.
        assertEquals("video A1.MP4", read(HttpHelper.openStream(HttpHelper.urlFileName.replace("FileNameXXX", "CARDV/Normal/A1.MP4"))));
        // Backslashes are sent as %5c, so A:\CARDV\Event\E1.MP4 becomes
        // A:%5cCARDV%5cEvent%5cE1.MP4 in the delete URL.
        String path = "A:\\CARDV\\Event\\E1.MP4".replace("\\", "%5c");
        assertEquals(0, XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd4003.replace("FileNameXXX", path))));
        assertFalse(new File(dir, "Event/E1.MP4").exists());
    }

    @Test
    public void family1FailuresGiveTheDocumentedValues() throws Exception {
        HttpHelper.setDeviceAddress("127.0.0.1:" + TestDevices.closedPort());
        // The same refused connection surfaces three ways: fetchText gives "", openStreamQuietly
        // gives null, and openStream throws IOException.
        assertEquals("", HttpHelper.fetchText(HttpHelper.urlCmd3012));
        assertNull(HttpHelper.openStreamQuietly(HttpHelper.urlCmd3012));
        try {
            HttpHelper.openStream(HttpHelper.urlCmd3012);
            fail("a refused connection must throw");
        } catch (IOException expected) {
        }

        // Empty and malformed replies.
        for (String bad : new String[]{"", "<Function><Status>0</Status>", "not xml", "<Function><Status>x</Status></Function>"}) {
            assertEquals(bad, -1, XmlReplyParser.parseStatus(bad));
            assertEquals(bad, "", XmlReplyParser.parseString(bad));
            assertEquals(bad, -1L, XmlReplyParser.parseLongValue(bad));
            assertNotNull(XmlReplyParser.parseSettings(bad));
        }
        // parseLeafTexts throws instead; the non-numeric status reply is left out of this loop
        // because it is well-formed XML.
        for (String bad : new String[]{"", "<Function><Status>0</Status>", "not xml"}) {
            try {
                XmlReplyParser.parseLeafTexts(bad);
                fail("an unreadable reply must throw, so live view falls back to its default link");
            } catch (IllegalArgumentException expected) {
            }
        }
        // An unclosed DCIM listing gives an empty videoList, not an error.
        assertTrue(((List) XmlReplyParser.parseFileList("<DCIM><file>").get("videoList")).isEmpty());
        // A camera error status passes through, a value follows only a 0 status.
        assertEquals(-22, XmlReplyParser.parseStatus("<Function><Cmd>1</Cmd><Status>-22</Status><Value>5</Value></Function>"));

        // A command the camera refuses, and a missing file.
        Family1Camera cam = new Family1Camera(media());
        cam.start();
        stops.add(cam::stop);
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        // The camera refuses 2001, so parseStatus reads -1 and recording stays on.
        cam.refused.add("2001");
        assertEquals(-1, XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2001Off)));
        assertTrue(cam.isRecording());
        assertNull(HttpHelper.openStreamQuietly(HttpHelper.urlFileName.replace("FileNameXXX", "CARDV/Normal/none.MP4")));
    }

    @Test
    public void family2ClientReadsListsAndChangesState() throws Exception {
        File dir = media("Normal/N1.MP4", "Normal/N2.MP4", "Event/rear/R1.MP4");
        Family2Camera cam = new Family2Camera(dir);
        cam.start();
        stops.add(cam::stop);
        CameraApi.cameraIp = "127.0.0.1";
        CameraApi.cameraPort = cam.port();

        // Here front_norm counts the two Normal files, and back_emr lists the single file under
        // Event/rear.
        assertEquals(2, CameraApi.getDirFileCount("front_norm"));
        ArrayList list = CameraApi.getDirFileList("back_emr", "1");
        assertEquals(1, list.size());
        MediaFile file = new MediaFile();
        // setPath fills in the name and thumbnailUrl from the listed path.
        file.setPath((String) list.get(0));
        assertEquals("R1.MP4", file.name);
        assertEquals(0xFF, read(HttpHelper.openStream(file.thumbnailUrl)).charAt(0));
        assertEquals("video R1.MP4", read(HttpHelper.openStream(CameraApi.buildUrl(file.path))));
        TreeMap info = new TreeMap();
        assertEquals(0, CameraApi.getFileInfo(file.path, info));
        // The size "12" is the length of the file's content, "video R1.MP4": 6 characters plus 6.
        assertEquals("12", info.get("size"));

        assertTrue(CameraApi.isRecording());
        // Recording starts on; setWorkMode(false) answers 0, and both the camera and isRecording
        // then show it stopped.
        assertEquals(0, CameraApi.setWorkMode(false));
        assertFalse(cam.isRecording());
        assertFalse(CameraApi.isRecording());
        assertEquals(cam.softVersion, CameraApi.getDeviceInfo().softVersion);
        TaskDispatcher sd = CameraApi.getSdStatus();
        assertTrue(sd.cardReady);
        assertEquals("30000M", sd.totalSpace);
        assertEquals(0, CameraApi.deleteFile(file.path));
        assertFalse(new File(dir, "Event/rear/R1.MP4").exists());
    }

    @Test
    public void family2FailuresGiveTheDocumentedValues() throws Exception {
        CameraApi.cameraIp = "127.0.0.1";
        CameraApi.cameraPort = TestDevices.closedPort();
        TreeMap values = new TreeMap();
        // Against a closed port, execute and query give -1 and query leaves the map empty,
        // getValue gives null, request leaves responseCode -1 and no body, and the list and SD
        // calls give null.
        assertEquals(-1, CameraApi.httpClient.execute(CameraApi.buildUrl("cgi-bin/hisnet/getidentify.cgi?")));
        assertEquals(-1, CameraApi.httpClient.query(CameraApi.buildUrl("cgi-bin/hisnet/getidentify.cgi?"), values));
        assertTrue(values.isEmpty());
        assertNull(CameraApi.httpClient.getValue(CameraApi.buildUrl("cgi-bin/hisnet/getidentify.cgi?"), "identify"));
        CameraApi.httpClient.request(CameraApi.buildUrl("cgi-bin/hisnet/getdirfilelist.cgi?"));
        assertEquals(-1, CameraApi.responseCode);
        assertNull(CameraApi.responseBody);
        assertNull(CameraApi.getSdStatus());
        assertNull(CameraApi.getDirFileList("front_norm", "1"));

        // A refused command answers with an error status; an empty reply fills nothing.
        Family2Camera cam = new Family2Camera(media());
        cam.start();
        stops.add(cam::stop);
        CameraApi.cameraPort = cam.port();
        // A refused workmodecmd.cgi makes setWorkMode answer -1 and leaves recording on.
        cam.refused.add("workmodecmd.cgi");
        assertEquals(-1, CameraApi.setWorkMode(false));
        assertTrue(cam.isRecording());
        // An empty reply returns 0 from parseVariables and adds no entries to the map.
        assertEquals(0, CameraApi.parseVariables("", values));
        assertNull(CameraApi.httpClient.getValue(CameraApi.buildUrl("cgi-bin/hisnet/getidentify.cgi?"), "nokey"));
    }

    @Test
    public void family4ClientReadsListsAndChangesState() throws Exception {
        File dir = media("Normal/F1.MP4", "Event/F2.MP4", "Event/rear/F3.MP4");
        Family4Camera cam = new Family4Camera(dir);
        cam.start();
        stops.add(cam::stop);
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();

        assertEquals("CFG_V4.0.2", DeviceCommandClient.getVersion());
        assertEquals(1, DeviceCommandClient.getRecordState());
        DeviceCommandClient.stopRecording();
        assertFalse(cam.isRecording());
        DeviceCommandClient.resumeRecording();
        assertTrue(cam.isRecording());
        assertEquals(0, DeviceCommandClient.setAudio(false));
        assertFalse(DeviceCommandClient.isAudioEnabled());
        // The reply comes back as a map holding result plus each requested property, here a
        // battery level of "3".
        HashMap reply = DeviceCommandClient.sendCommand(3, "get", "Camera.Battery.Level", null);
        assertEquals("ok", reply.get("result"));
        assertEquals("3", reply.get("Camera.Battery.Level"));
        assertTrue(DeviceCommandClient.getSdStatus().cardReady);

        // The rear Event listing is fetched with HttpHelper and read with the same file-list
        // parser as family 1; it holds only F3.MP4 under Event/rear, not F2.MP4 in Event.
        String body = HttpHelper.fetchText("http://" + DeviceCommandClient.deviceAddress
                + "/cgi-bin/Config.cgi?action=reardir&property=Event&format=all&count=50&from=0");
        List<MediaFile> files = (List<MediaFile>) XmlReplyParser.parseFileList(body).get("videoList");
        assertEquals(1, files.size());
        MediaFile file = files.get(0);
        assertEquals("F3.MP4", file.name);
        assertEquals(0xFF, read(HttpHelper.openStream(file.thumbnailUrl)).charAt(0));
        // file.path is a server path, appended to the device address to download the file.
        assertEquals("video F3.MP4", read(HttpHelper.openStream("http://" + DeviceCommandClient.deviceAddress + file.path)));
        assertEquals(0, DeviceCommandClient.deleteFile(file.path));
        assertFalse(new File(dir, "Event/rear/F3.MP4").exists());
    }

    @Test
    public void family4FailuresGiveTheDocumentedValues() throws Exception {
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + TestDevices.closedPort();
        // With nothing listening, sendCommand and getVersion give null, getRecordState gives -1,
        // getSdStatus gives an object reporting no card instead of null, and setAudio gives -1.
        assertNull(DeviceCommandClient.sendCommand(3, "get", "Camera.Battery.Level", null));
        assertNull(DeviceCommandClient.getVersion());
        assertEquals(-1, DeviceCommandClient.getRecordState());
        assertFalse(DeviceCommandClient.getSdStatus().cardReady);
        assertEquals(-1, DeviceCommandClient.setAudio(true));

        Family4Camera cam = new Family4Camera(media());
        cam.start();
        stops.add(cam::stop);
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        // A refused GSensor set answers "fail", and the property keeps its earlier value, Middle.
        cam.refused.add("GSensor");
        assertEquals("fail", DeviceCommandClient.sendCommand(3, "set", "GSensor", "High").get("result"));
        assertEquals("Middle", cam.props.get("Camera.Menu.GSensor"));
        // A property the camera does not have also answers "fail", and deleting a missing file
        // gives -1.
        assertEquals("fail", DeviceCommandClient.sendCommand(3, "get", "Camera.NoSuch", null).get("result"));
        assertEquals(-1, DeviceCommandClient.deleteFile("/SD/Normal/none.MP4"));
    }
}
