/*
 * Drives DownLoadFileActivity against local camera servers of families 1, 2, 4 and 5, each serving
 * video files written under a temp media folder. The tests check the two list pages, thumbnail
 * requests, downloads, stop and queue handling, batch download and delete, playback and recording
 * control. setUp aims every family at a closed port and resets the static media paths, download
 * and database state; tearDown stops downloads, the camera and Glide. Each test follows one order:
 * write files with video(), start one camera and set MediaUtils.sourceType to its family, open()
 * the activity, wait for rows, then act through clicks or taps.
 */
package com.garretro.marubox.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.data.MapCamera;
import app.device.SessionManager;
import app.dvr.FileListCache;
import app.filelist.ViewHolder;
import app.http.DeviceDatabase;
import app.http.DownloadManager;
import app.http.HttpHelper;
import app.http.MediaUtils;
import app.media.MediaFile;

import com.bumptech.glide.Glide;
import com.garretro.marubox.R;
import com.garretro.marubox.TestDevices;
import com.garretro.marubox.activity.DownLoadFileActivity;
import com.garretro.marubox.activity.PlayBackActivity;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Family1Camera;
import standin.Family2Camera;
import standin.Family4Camera;
import standin.Family5Camera;
import standin.HttpCamera;

/** The camera's file list (DownLoadFileActivity) against the family stand-ins on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
    /**
     * Holds the camera's media folder and the app's local, remote, thumb and text folders; JUnit
     * deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private File media;
    /**
     * start() and family5() replace this with the running camera's stop; the empty default lets
     * tearDown run after a test that started no camera.
     */
    private Runnable stop = () -> { };
    /**
     * Set by open(); tap() and most assertions read it, so it is only valid after open() has run
     * in the current test.
     */
    private DownLoadFileActivity act;

    @Before
    public void setUp() throws Exception {
        // Every family first gets a refusing port, so a test reaches only the camera it starts
        // itself.
        TestDevices.closeAll();
        // The four media folders are reassigned in every test because these static paths would
        // otherwise still point into the previous test's deleted temp folder.
        MediaUtils.localDir = dir("local");
        MediaUtils.remoteDir = dir("remote");
        MediaUtils.thumbDir = dir("thumb");
        MediaUtils.textDir = dir("text");
        // DownloadManager keeps its two instances and its busy and cancel flags in statics;
        // clearing them keeps one test's managers and flags from reaching the next.
        DownloadManager.instance = null;
        DownloadManager.secondaryInstance = null;
        DownloadManager.busy = DownloadManager.busySecondary = false;
        DownloadManager.cancelRequested = DownloadManager.cancelSecondary = false;
        // The open database is closed before its reference is dropped, so its file is not left
        // open while a new one is made.
        if (DeviceDatabase.instance != null) {
            DeviceDatabase.instance.close();
            DeviceDatabase.instance = null;
        }
        media = tmp.newFolder("camera");
    }

    @After
    public void tearDown() throws Exception {
        SessionManager.getInstance().release();
        // Closed after every test whichever family ran, because family5() connects this same
        // client obtained through getInstance().
        FileListCache.getInstance().client.close();
        // Queued downloads are dropped and a running one stops as the row's stop button stops it,
        // while the camera still answers, so none runs on into the next test.
        DownloadManager[] managers = {DownloadManager.instance, DownloadManager.secondaryInstance};
        for (DownloadManager manager : managers) {
            if (manager != null) {
                manager.executor.shutdownNow();
                manager.stopRequested = true;
            }
        }
        // Every manager is told to stop before any is awaited, so both wind down at once. Each
        // then gets up to 20 seconds, and a download still running after that fails the test.
        for (DownloadManager manager : managers) {
            if (manager != null) {
                assertTrue("download still running", manager.executor.awaitTermination(20, TimeUnit.SECONDS));
            }
        }
        // Runs only after the downloads have ended, so no transfer is cut off mid-stream by the
        // server closing.
        stop.run();
        // Clears Glide's shared instance so thumbnail loads started by this test's activity do not
        // carry over.
        Glide.tearDown();
        // Reset because every test selects its family by setting sourceType before open().
        MediaUtils.sourceType = 0;
    }

    private String dir(String name) throws Exception {
        // The trailing slash lets the app join names by plain concatenation, e.g.
        // MediaUtils.localDir + name as checked in downloadedRowOpensPlayback.
        return tmp.newFolder(name).getPath() + "/";
    }

    /**
     * Base modification time in epoch milliseconds. video() adds a minute before each use, so the
     * first file gets clock + 60000 and each later file is newer. The tests create files in the
     * same order as the timestamps in their names, so newest-first by time and by name agree.
     */
    private long clock = 1704067200000L;

    /** A video file whose bytes carry one NMEA fix when gps is set; each one is a minute newer. */
    private File video(String folder, String name, int size, boolean gps) throws Exception {
        // folder is a relative path ending in "/" or empty (family 5's root), joined to name under
        // the camera's media folder.
        File file = new File(media, folder + name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        // Filler depends on the name's hash, so two files of equal size still differ and the
        // byte-for-byte download checks can tell them apart.
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + name.hashCode());
        }
        if (gps) {
            // The GPS sentence, led by a NUL byte, is copied to offset size / 2, so size must be
            // about twice the sentence length or more, or arraycopy throws
            // IndexOutOfBoundsException.
            byte[] fix = "\0$GPRMC,101530,A,3540.1234,N,13945.6789,E,012.5,090.0,020124,,,A*6C\r\n"
                    .getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(fix, 0, bytes, size / 2, fix.length);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The clock is advanced before use, so this file's time is the new value and stays
        // strictly newer than all files made before it.
        file.setLastModified(clock += 60000);
        return file;
    }

    private <T extends HttpCamera> T start(T cam) throws Exception {
        cam.start();
        // Only the last camera started is remembered for tearDown; each test starts one camera at
        // most.
        stop = cam::stop;
        return cam;
    }

    private Family2Camera family2() throws Exception {
        Family2Camera cam = start(new Family2Camera(media));
        CameraApi.cameraPort = cam.port();
        MediaUtils.sourceType = 2;
        return cam;
    }

    /** Opens the file list as the menu does and waits until both pages are built. */
    private DownLoadFileActivity open(boolean isRecord) throws Exception {
        // isRecord true asks the activity to handle the camera's recording;
        // leavingRestartsRecordingStoppedForTheList shows recording stops while the list is open
        // and resumes on leaving.
        Intent intent = new Intent(app, DownLoadFileActivity.class).putExtra("isRecord", isRecord);
        act = Robolectric.buildActivity(DownLoadFileActivity.class, intent).setup().get();
        // The two fragments and their adapters appear asynchronously, so all four references are
        // checked. listFragment2 holds the normal page and listFragment the event page, as
        // normal() and event() show.
        waitFor("both pages", () -> act.listFragment2 != null && act.listFragment2.adapter != null
                && act.listFragment != null && act.listFragment.adapter != null);
        return act;
    }

    /**
     * Unlike TestDevices.waitFor, this advances the main looper's clock 20 ms per round, so
     * delayed posts also run. It fails the test after 20 seconds instead of returning null.
     */
    private static void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    private static ViewHolder row(ListView list, int position) {
        // getChildAt counts from the first visible row, so position is shifted by it. A row
        // scrolled out of view, or not yet laid out, has no child and gives null, which the waits
        // treat as not ready.
        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        // The tag is the ViewHolder the adapter attached to the row view.
        return view == null ? null : (ViewHolder) view.getTag();
    }

    private static List<MediaFile> normal(DownLoadFileActivity act) {
        return act.listFragment2.adapter.items;
    }

    private static List<MediaFile> event(DownLoadFileActivity act) {
        return act.listFragment.adapter.items;
    }

    /** Row texts of one page: name, time and size as the camera has them. */
    private static void assertRows(ListView list, File... files) throws Exception {
        // A row counts as ready only once its time text is non-empty, so the page has to reach the
        // expected count and every row must show its info before the texts are compared.
        waitFor("rows", () -> {
            if (list.getCount() != files.length) {
                return false;
            }
            for (int i = 0; i < files.length; i++) {
                if (row(list, i) == null || row(list, i).typeText.getText().length() == 0) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < files.length; i++) {
            ViewHolder h = row(list, i);
            assertEquals(files[i].getName(), h.nameText.getText().toString());
            assertEquals(HttpCamera.time(files[i]), h.typeText.getText().toString());
            // Size is megabytes rounded to two decimals plus "Mb". 3 MiB + 17 bytes gives 300.0016
            // after the times-100 step, rounds to 300 and prints "3.0Mb"; 1000 bytes gives 0.095,
            // rounds to 0 and prints "0.0Mb".
            assertEquals(Math.round(files[i].length() / 1048576f * 100) / 100f + "Mb", h.sizeText.getText().toString());
        }
    }

    /**
     * Each part must appear in some logged request, in any order; one request may satisfy several
     * parts.
     */
    private static void waitForRequests(HttpCamera cam, String... parts) throws Exception {
        for (String part : parts) {
            waitFor("request " + part, () -> cam.requests.stream().anyMatch(r -> r.contains(part)));
        }
    }

    @Test
    public void family2ListsBothPagesNewestFirstWithInfoAndThumbnails() throws Exception {
        // Normal/ files go to the normal page newest first, Event/ files to the event page, and
        // each file needs a .THM request for its thumbnail.
        File older = video("Normal/", "2024_0101_080000_F.MP4", 1200, false);
        File newer = video("Normal/", "2024_0102_090000_F.MP4", 2400, false);
        File locked = video("Event/", "2024_0101_081500_F.MP4", 3600, false);
        Family2Camera cam = family2();
        open(false);
        assertRows(act.listFragment2.listView, newer, older);
        assertRows(act.listFragment.listView, locked);
        waitForRequests(cam, "2024_0101_080000_F.THM", "2024_0102_090000_F.THM", "2024_0101_081500_F.THM");
    }

    @Test
    public void family4ListsNormalAndEventVideosWithThumbnails() throws Exception {
        // Parking/ files join the normal page, listed after the newer Normal/ file.
        File parked = video("Parking/", "FILE240101-070000F.MP4", 1000, false);
        File normal = video("Normal/", "FILE240101-080000F.MP4", 1000, false);
        File locked = video("Event/", "FILE240101-081500F.MP4", 1000, false);
        Family4Camera cam = start(new Family4Camera(media));
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        open(false);
        assertRows(act.listFragment2.listView, normal, parked);
        assertRows(act.listFragment.listView, locked);
        waitForRequests(cam, "/thumb/Normal/FILE240101-080000F.MP4", "/thumb/Parking/FILE240101-070000F.MP4",
                "/thumb/Event/FILE240101-081500F.MP4");
    }

    @Test
    public void family4FullPageThenALostLinkListsThePageRead() throws Exception {
        // Fifty files, named 0800 through 0849, fill a page, so the app goes on to ask for entries
        // starting at from=50, which the override below drops.
        for (int i = 0; i < 50; i++) {
            video("Normal/", String.format("FILE240101-08%02d00F.MP4", i), 100, false);
        }
        // The link drops when the second page is asked for.
        Family4Camera cam = start(new Family4Camera(media) {
            @Override
            protected void handle(HttpExchange exchange, String rawPath, Map<String, String> q) throws IOException {
                if ("50".equals(q.get("from"))) {
                    exchange.close();
                    return;
                }
                super.handle(exchange, rawPath, q);
            }
        });
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        open(false);
        // All 50 entries read before the link dropped are kept, and the event page stays empty
        // rather than failing as a whole.
        assertEquals(50, normal(act).size());
        assertTrue(event(act).isEmpty());
    }

    @Test
    public void family1CameraThatDoesNotAnswerGivesEmptyPages() throws Exception {
        // No camera started: family 1 still points at setUp's closed port, yet both pages must
        // build, empty.
        MediaUtils.sourceType = 1;
        open(false);
        assertTrue(normal(act).isEmpty());
        assertTrue(event(act).isEmpty());
    }

    private Family5Camera family5() throws Exception {
        Family5Camera cam = new Family5Camera(media);
        // Family5Camera.start() returns the device port itself; the file port comes from
        // filePort().
        FileListCache.devicePort = cam.start();
        FileListCache.filePort = cam.filePort();
        stop = cam::stop;
        FileListCache cache = FileListCache.getInstance();
        // The test connects the family 5 link itself and waits for connectState 2 before any list
        // is opened.
        cache.client.create(FileListCache.deviceHost, FileListCache.devicePort);
        waitFor("family 5 link", () -> cache.connectState == 2);
        MediaUtils.sourceType = 5;
        return cam;
    }

    @Test
    public void family5ListsLockedVideosOnTheEventPageAndSavesThumbnails() throws Exception {
        // Family 5 layout: files at the media root form the normal page, event/ the event page,
        // and rear/ (in the sort test) the second camera's list.
        File older = video("", "20240101_080000.mp4", 1000, false);
        File newer = video("", "20240102_080000.mp4", 2000, false);
        File locked = video("event/", "20240101_081500.mp4", 3000, false);
        family5();
        open(false);
        assertRows(act.listFragment2.listView, newer, older);
        assertRows(act.listFragment.listView, locked);
        for (File f : new File[] {older, newer, locked}) {
            // Each thumbnail is saved under thumbDir by the video's own name and must be
            // non-empty.
            waitFor("thumbnail " + f.getName(), () -> new File(MediaUtils.thumbDir, f.getName()).length() > 0);
        }
    }

    @Test
    public void family5SortsBothCamerasWhicheverListComesLast() throws Exception {
        File front = video("", "20240801_080000.mp4", 1000, false);
        File rear = video("rear/", "20240802_080000.mp4", 1000, false);
        Family5Camera cam = family5();
        // The latch holds back the rear list until countDown, so the front list arrives first and
        // the rear one last.
        cam.rearListGate = new CountDownLatch(1);
        open(false);
        assertRows(act.listFragment2.listView, front);
        cam.rearListGate.countDown();
        // Each reply rebuilds the pages, so the rows are read from the list built last.
        waitFor("rear list", () -> normal(act).size() == 2);
        // The rear file is a day newer, so it leads once both lists are merged.
        assertRows(act.listFragment2.listView, rear, front);
    }

    /** Files of the app's external cache that this process holds open. */
    private int openCacheFiles() throws Exception {
        // The canonical path, with a trailing slash, matches the resolved link targets read from
        // /proc.
        String cache = app.getExternalCacheDir().getCanonicalPath() + "/";
        int open = 0;
        // Needs /proc/self/fd, which lists this process's open descriptors as links to their
        // files.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                open += Files.readSymbolicLink(fd.toPath()).toString().startsWith(cache) ? 1 : 0;
            } catch (java.io.IOException closedMeanwhile) {
            }
        }
        return open;
    }

    @Test
    public void family5ListRepliesLeaveNoCacheFileOpen() throws Exception {
        File front = video("", "20240801_080000.mp4", 1000, false);
        File rear = video("rear/", "20240802_080000.mp4", 1000, false);
        family5();
        open(false);
        // Waiting for both lists means every list reply has been handled before the descriptors
        // are counted.
        waitFor("both lists", () -> normal(act).size() == 2);
        assertEquals(0, openCacheFiles());
    }

    /**
     * A 1.8 GB file on the camera (its size still fits the int the app keeps), so that its download
     * is still running when the test acts.
     */
    private File bigVideo(String name) throws Exception {
        return bigVideo("Normal/", name);
    }

    private File bigVideo(String folder, String name) throws Exception {
        File src = new File(media, folder + name);
        src.getParentFile().mkdirs();
        try (RandomAccessFile big = new RandomAccessFile(src, "rw")) {
            // 1,800,000,000 bytes stays below Integer.MAX_VALUE (2,147,483,647); setLength extends
            // the file without writing its bytes.
            big.setLength(1800L * 1000 * 1000);
        }
        return src;
    }

    /** Waits, without idling the main looper, until the download to dest has started. */
    private static void waitForBytes(File dest) {
        // Spins with yield instead of idling, so no main-thread work runs before the first bytes
        // land; one idle afterwards runs what was posted meanwhile. After 20 seconds with no bytes
        // it returns anyway, and the caller's status check fails.
        long end = System.currentTimeMillis() + 20000;
        while (dest.length() == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsOneFileByteForByteToLocalDirWithProgress() throws Exception {
        // An odd size just over 3 MiB, listed as "3.0Mb".
        File src = video("Normal/", "2024_0101_080000_F.MP4", 3 * 1024 * 1024 + 17, false);
        family2();
        open(false);
        assertRows(act.listFragment2.listView, src);
        row(act.listFragment2.listView, 0).actionButton.performClick();
        MediaFile item = normal(act).get(0);
        // downloadStatus values these tests rely on: 0 not downloaded, 2 running, 3 done, 4
        // waiting in the queue.
        waitFor("download", () -> item.downloadStatus == 3);
        assertEquals(100, item.progress);
        assertArrayEquals(Files.readAllBytes(src.toPath()),
                Files.readAllBytes(new File(MediaUtils.localDir, src.getName()).toPath()));
        assertEquals(app.getString(R.string.downloaded), row(act.listFragment2.listView, 0).statusText.getText().toString());
        // busy clears once the download has finished.
        assertFalse(DownloadManager.busy);
    }

    @Test
    public void stopMidwayLeavesNoPartialFile() throws Exception {
        File src = bigVideo("2024_0101_080000_F.MP4");
        family2();
        open(false);
        assertRows(act.listFragment2.listView, src);
        File dest = new File(MediaUtils.localDir, src.getName());
        row(act.listFragment2.listView, 0).actionButton.performClick();
        // After bytes have landed, the download is running (status 2) and the same button stops
        // it.
        waitForBytes(dest);
        MediaFile item = normal(act).get(0);
        assertEquals(2, item.downloadStatus);
        row(act.listFragment2.listView, 0).actionButton.performClick();
        // A stop must reset the row to status 0 and clear busy, and remove the partial file.
        waitFor("stop", () -> item.downloadStatus == 0 && !DownloadManager.busy);
        assertFalse(dest.exists());
        assertEquals(app.getString(R.string.download_start), row(act.listFragment2.listView, 0).statusText.getText().toString());
    }

    @Test
    public void fileGoneFromTheCameraResetsTheRowAndFreesBothLanes() throws Exception {
        File normal = video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        File locked = video("Event/", "2024_0101_081500_F.MP4", 1000, false);
        family2();
        open(false);
        assertRows(act.listFragment2.listView, normal);
        assertRows(act.listFragment.listView, locked);
        // Both files vanish after listing, so each click starts a download of a file the camera no
        // longer has. Both busy flags must clear, both queues must empty, and both rows must
        // return to status 0.
        assertTrue(normal.delete() && locked.delete());
        row(act.listFragment2.listView, 0).actionButton.performClick();
        row(act.listFragment.listView, 0).actionButton.performClick();
        DownloadManager first = act.listFragment2.adapter.downloadManager;
        DownloadManager second = act.listFragment.adapter.downloadManager;
        waitFor("free lanes", () -> !DownloadManager.busy && !DownloadManager.busySecondary
                && first.pendingTasks.isEmpty() && second.pendingTasks.isEmpty());
        assertEquals(0, normal(act).get(0).downloadStatus);
        assertEquals(0, event(act).get(0).downloadStatus);
        assertEquals(app.getString(R.string.download_start), row(act.listFragment2.listView, 0).statusText.getText().toString());
        assertEquals(app.getString(R.string.download_start), row(act.listFragment.listView, 0).statusText.getText().toString());
    }

    @Test
    public void cancelledWaitingAndStoppedRunningDownloadsFreeTheManager() throws Exception {
        File done = video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        // A local copy marks the oldest row as already downloaded (status 3), so its click opens
        // playback instead.
        Files.copy(done.toPath(), new File(MediaUtils.localDir, done.getName()).toPath());
        File waiting = video("Normal/", "2024_0102_080000_F.MP4", 1000, false);
        File big = bigVideo("2024_0103_080000_F.MP4");
        family2();
        open(false);
        ListView list = act.listFragment2.listView;
        assertRows(list, big, waiting, done);
        // Row 0, the big file, starts downloading; row 1 is queued by its first click and taken
        // out of the queue by its second.
        row(list, 0).actionButton.performClick();
        row(list, 1).actionButton.performClick();
        row(list, 1).actionButton.performClick();
        waitForBytes(new File(MediaUtils.localDir, big.getName()));
        assertEquals(2, normal(act).get(0).downloadStatus);
        // A click on the running row stops it, which must leave the manager free with nothing
        // pending.
        row(list, 0).actionButton.performClick();
        DownloadManager manager = act.listFragment2.adapter.downloadManager;
        waitFor("free manager", () -> !DownloadManager.busy && manager.pendingTasks.isEmpty());
        assertEquals(0, normal(act).get(1).downloadStatus);
        // Row 2 has its local copy, so its click starts PlayBackActivity.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts the download of row 0 (a big file) and queues row 1 behind it. */
    private void runAndQueue(ListView list, List<MediaFile> items) throws Exception {
        row(list, 0).actionButton.performClick();
        // The running state is confirmed from both the item and its visible progress bar before
        // the second row is clicked.
        waitFor("download running", () -> items.get(0).downloadStatus == 2
                && row(list, 0).progressContainer.getVisibility() == View.VISIBLE);
        row(list, 1).actionButton.performClick();
        // With row 0 still running, row 1 can only wait in the queue (status 4).
        assertEquals(4, items.get(1).downloadStatus);
    }

    @Test
    public void waitingRowShowsItsLabelInARowRecycledFromARunningDownload() throws Exception {
        video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        bigVideo("2024_0102_080000_F.MP4");
        video("Event/", "2024_0101_081500_F.MP4", 1000, false);
        bigVideo("Event/", "2024_0102_081500_F.MP4");
        family2();
        open(false);
        for (ListView list : new ListView[] {act.listFragment2.listView, act.listFragment.listView}) {
            waitFor("rows", () -> row(list, 1) != null);
            // Each page is checked with its own items: event(act) for the event list, normal(act)
            // for the normal one.
            runAndQueue(list, list == act.listFragment.listView ? event(act) : normal(act));
            // The list hands the running row's view to the waiting item, as when it scrolls.
            ViewHolder recycled = (ViewHolder) list.getAdapter().getView(1, list.getChildAt(0), list).getTag();
            // The view from the running row has to lose its progress bar and show the waiting
            // label again.
            assertEquals(View.VISIBLE, recycled.statusText.getVisibility());
            assertEquals(app.getString(R.string.download_wait), recycled.statusText.getText().toString());
            assertEquals(View.GONE, recycled.progressContainer.getVisibility());
        }
    }

    @Test
    public void downloadKeepsThumbnailGpsTrackAndDatabaseRow() throws Exception {
        // 200,000 bytes with one GPS sentence in the middle; after the download a track file has
        // to appear.
        File src = video("Event/", "FILE240101-081500F.MP4", 200000, true);
        Family4Camera cam = start(new Family4Camera(media));
        DeviceCommandClient.deviceAddress = "127.0.0.1:" + cam.port();
        MediaUtils.sourceType = 4;
        open(false);
        assertRows(act.listFragment.listView, src);
        row(act.listFragment.listView, 0).actionButton.performClick();
        MediaFile item = event(act).get(0);
        waitFor("download", () -> item.downloadStatus == 3);
        // Event videos land in remoteDir, not localDir.
        assertTrue(new File(MediaUtils.remoteDir, src.getName()).isFile());
        assertTrue(new File(MediaUtils.thumbPath(src.getName())).length() > 0);
        // The track file takes the video's name with .txt in place of .MP4.
        File track = new File(MediaUtils.textDir, "FILE240101-081500F.txt");
        waitFor("track", () -> track.length() > 0);
        String[] fields = new String(Files.readAllBytes(track.toPath()), StandardCharsets.US_ASCII).trim().split(",");
        // The sentence's 3540.1234 is degrees and minutes: convertCoordinate with 1 on the N field
        // gives 35 + 40.1234 / 60 = 35.6687233, and with 2 on 13945.6789, the E field, 139 +
        // 45.6789 / 60 = 139.761315.
        assertEquals(35 + 40.1234 / 60, MediaUtils.convertCoordinate(1, Double.valueOf(fields[1])), 1e-9);
        assertEquals("N", fields[2]);
        assertEquals(139 + 45.6789 / 60, MediaUtils.convertCoordinate(2, Double.valueOf(fields[3])), 1e-9);
        assertEquals("E", fields[4]);
        // The downloadfileinfo row found by localname must hold the camera name and the byte count
        // as text; try-with-resources closes the cursor.
        try (Cursor c = new MapCamera(app, 18).database.query("downloadfileinfo", new String[] {"sdcardname", "size"},
                "localname=?", new String[] {src.getName()}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(src.getName(), c.getString(0));
            assertEquals(String.valueOf(src.length()), c.getString(1));
        }
    }

    @Test
    public void batchDownloadsTheSelection() throws Exception {
        File a = video("Normal/", "2024_0101_080000_F.MP4", 5000, false);
        File b = video("Normal/", "2024_0102_080000_F.MP4", 6000, false);
        File c = video("Normal/", "2024_0103_080000_F.MP4", 7000, false);
        Family1Camera cam = start(new Family1Camera(media));
        HttpHelper.setDeviceAddress("127.0.0.1:" + cam.port());
        MediaUtils.sourceType = 1;
        open(false);
        assertRows(act.listFragment2.listView, c, b, a);
        // rightButton enters edit mode; the title then shows selected/total, here 2/3 after
        // toggling rows 0 and 2.
        act.titleBar.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(act.listFragment2.listView, 0).toggleView.performClick();
        row(act.listFragment2.listView, 2).toggleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", act.titleBar.titleView.getText().toString());
        act.leftTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In this dialog the confirm action is BUTTON_NEGATIVE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("batch", () -> normal(act).get(0).downloadStatus == 3 && normal(act).get(2).downloadStatus == 3);
        assertArrayEquals(Files.readAllBytes(c.toPath()), Files.readAllBytes(new File(MediaUtils.localDir, c.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(MediaUtils.localDir, a.getName()).toPath()));
        // The unselected middle file is never fetched.
        assertFalse(new File(MediaUtils.localDir, b.getName()).exists());
        // Once the batch is confirmed, the tab layout with the batch actions is hidden again.
        assertEquals(View.GONE, act.tabLayout.getVisibility());
    }

    @Test
    public void batchDownloadLeavesRunningAndWaitingRowsTheirOneTask() throws Exception {
        video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        video("Normal/", "2024_0102_080000_F.MP4", 1000, false);
        bigVideo("2024_0103_080000_F.MP4");
        video("Event/", "2024_0101_081500_F.MP4", 1000, false);
        video("Event/", "2024_0102_081500_F.MP4", 1000, false);
        bigVideo("Event/", "2024_0103_081500_F.MP4");
        family2();
        open(false);
        // Both pages run the same steps, each on its own manager.
        for (int page = 0; page < 2; page++) {
            ListView list = page == 0 ? act.listFragment2.listView : act.listFragment.listView;
            List<MediaFile> items = page == 0 ? normal(act) : event(act);
            DownloadManager manager = page == 0 ? act.listFragment2.adapter.downloadManager
                    : act.listFragment.adapter.downloadManager;
            // The pager is switched to the page under test before its rows are used.
            act.viewPager.setCurrentItem(page);
            waitFor("rows", () -> row(list, 2) != null);
            runAndQueue(list, items);
            act.titleBar.rightButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int p = 0; p < 3; p++) {
                row(list, p).toggleView.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            act.leftTab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Selecting all three rows, including the running and the waiting one, adds only row
            // 2, which then waits (status 4).
            waitFor("batch", () -> items.get(2).downloadStatus == 4);
            // One task each: the running download, the waiting one and the newly queued row.
            assertEquals(3, manager.pendingTasks.size());
        }
    }

    /** A finger's tap on the middle of view, dispatched through the window as a touch. */
    private void tap(View view) {
        // Unlike performClick, a touch dispatched through the window reaches the view only if it
        // is the one on top at that point, so this shows the tabs really take taps.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = act.getWindow().getDecorView();
        // DOWN and UP at the same point 50 ms apart, well short of a long press.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click the view posts on ACTION_UP, so any dialog it opens exists before
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(ViewGroup part) {
        // A tab's first child is its TextView label.
        return ((TextView) part.getChildAt(0)).getText().toString();
    }

    @Test
    public void editRowTakesTapsForBatchDownloadAndDeleteAndPageTabsReturn() throws Exception {
        File a = video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        family2();
        open(false);
        assertRows(act.listFragment2.listView, a);
        // The tabs stay hidden outside edit mode.
        assertFalse(act.tabLayout.isShown());
        act.titleBar.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(act.listFragment2.listView, 0).toggleView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.leftButton.isShown() && act.leftTab.isShown() && act.rightTab.isShown());
        assertEquals(app.getString(R.string.action_download), label(act.leftTab));
        assertEquals(app.getString(R.string.action_delete), label(act.rightTab));

        tap(act.leftTab);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirm_download_files), shadowOf(dialog).getMessage().toString());
        // Dismissed without choosing, so the file is neither downloaded nor deleted.
        dialog.dismiss();
        tap(act.rightTab);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.confirm_delete_files), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // The title's left button leaves edit mode and brings back the page buttons.
        act.titleBar.leftButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.tabLayout.isShown());
        assertTrue(act.leftButton.isShown() && act.rightButton.isShown() && act.leftButton.isEnabled());
    }

    private void deleteSelection(ListView list, int... positions) throws Exception {
        // Enters edit mode, toggles the given rows, picks delete and confirms; positions must be
        // rows already laid out.
        act.titleBar.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int p : positions) {
            row(list, p).toggleView.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        act.rightTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms on BUTTON_NEGATIVE, as the batch download does.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void batchDeleteRemovesTheSelectionFromCameraAndList() throws Exception {
        File a = video("Event/", "2024_0101_080000_F.MP4", 1000, false);
        File b = video("Event/", "2024_0102_080000_F.MP4", 1000, false);
        family2();
        open(false);
        // Switches to the event page before its rows are read.
        act.viewPager.setCurrentItem(1);
        assertRows(act.listFragment.listView, b, a);
        // Row 0 is the newer file b, so only b may leave the camera and the list.
        deleteSelection(act.listFragment.listView, 0);
        waitFor("delete", () -> event(act).size() == 1);
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(a.getName(), event(act).get(0).name);
        assertEquals(app.getString(R.string.delete_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedDeleteKeepsTheListAndSaysSo() throws Exception {
        File a = video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        Family2Camera cam = family2();
        // The camera refuses requests containing deletefile.cgi, so the delete fails and both the
        // file and the row stay.
        cam.refused.add("deletefile.cgi");
        open(false);
        assertRows(act.listFragment2.listView, a);
        deleteSelection(act.listFragment2.listView, 0);
        waitFor("toast", () -> app.getString(R.string.delete_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.exists());
        assertEquals(1, normal(act).size());
    }

    @Test
    public void family5DeleteShrinksTheListAsTheCameraConfirms() throws Exception {
        video("", "20240101_080000.mp4", 1000, false);
        File b = video("", "20240102_080000.mp4", 1000, false);
        video("", "20240103_080000.mp4", 1000, false);
        family5();
        open(false);
        // Row 2 must exist too, because deleteSelection toggles it.
        waitFor("list", () -> normal(act).size() == 3 && row(act.listFragment2.listView, 2) != null);
        // Rows 0 and 2 are the newest and the oldest file; only b, the middle one, remains.
        deleteSelection(act.listFragment2.listView, 0, 2);
        waitFor("delete", () -> normal(act).size() == 1);
        assertEquals(b.getName(), normal(act).get(0).name);
        // Counts only files at the media root, family 5's normal folder.
        assertEquals(1, media.listFiles(File::isFile).length);
        assertEquals(app.getString(R.string.delete_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedRowOpensPlayback() throws Exception {
        File src = video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        Files.copy(src.toPath(), new File(MediaUtils.localDir, src.getName()).toPath());
        family2();
        open(false);
        assertRows(act.listFragment2.listView, src);
        // The local copy alone makes the row downloaded, with no download run.
        assertEquals(3, normal(act).get(0).downloadStatus);
        act.listFragment2.listView.getChildAt(0).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), next.getComponent().getClassName());
        // The path is localDir plus the name, which relies on the trailing slash from dir().
        assertEquals(MediaUtils.localDir + src.getName(), next.getStringExtra("vedioPath"));
        assertEquals(1, next.getIntExtra("enterType", 0));
    }

    @Test
    public void leavingRestartsRecordingStoppedForTheList() throws Exception {
        video("Normal/", "2024_0101_080000_F.MP4", 1000, false);
        Family2Camera cam = family2();
        // A freshly started Family2Camera reports that it is recording.
        assertTrue(cam.isRecording());
        open(true);
        // Opening the list with isRecord true stops the recording.
        assertFalse(cam.isRecording());
        act.titleBar.leftButton.performClick();
        assertTrue(act.isFinishing());
        // Recording resumes only after finish, asynchronously, hence the wait rather than an
        // immediate assertion.
        waitFor("recording", cam::isRecording);
    }
}
