/*
 * Exercises the local files screen over four videos that are written before each test: three in
 * localDir spread over two days, and one event video in remoteDir. The first page lists the
 * localDir videos grouped by day, with the newest day first and the newest file first within each
 * day. The second page lists remoteDir. The tests enter edit mode with the title bar's right
 * button and select cells or whole groups. They then use the action rows, first to share, third to
 * export to MediaStore and second to delete, and check the files, the downloadfileinfo rows and
 * the selected/total counter in the title.
 */
package com.garretro.marubox.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import app.data.MapCamera;
import app.filelist.FileViewHolder;
import app.filelist.GroupViewHolder;
import app.http.MediaUtils;
import app.media.DirectoryListing;
import app.media.FileSizeInfo;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.LocalFileActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The local files screen over files placed as downloads leave them. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {
    /**
     * day2 is alone in the newer group, while day1Late and day1Early share the older group, with
     * the late file listed first.
     */
    private File day2;
    private File day1Late;
    private File day1Early;
    private File event;

    @Before
    public void placeDownloads() throws Exception {
        LocalFiles.reset();
        // The files are written out of display order, so the expected order below can only come
        // from sorting.
        day2 = LocalFiles.video(MediaUtils.localDir, "20240502_080000.MP4", "2024-05-02 08:00");
        day1Late = LocalFiles.video(MediaUtils.localDir, "20240501_120000.MP4", "2024-05-01 12:00");
        day1Early = LocalFiles.video(MediaUtils.localDir, "20240501_090000.MP4", "2024-05-01 09:00");
        // Being in remoteDir, this video shows only on the second page.
        event = LocalFiles.video(MediaUtils.remoteDir, "EV_20240501_100000.MP4", "2024-05-01 10:00");
    }

    @Test
    public void bothPagesListGroupsNewestFirstWithThumbnails() throws Exception {
        LocalFileActivity activity = LocalFiles.open();

        assertEquals(Arrays.asList("2024-05-02", "2024-05-01"), names(activity.downloadedItems));
        List<String> dayOne = new ArrayList<>();
        // Each group's files are FileSizeInfo entries carrying absolute paths.
        for (Object o : ((DirectoryListing) activity.downloadedItems.get(1)).files) {
            dayOne.add(((FileSizeInfo) o).path);
        }
        assertEquals(Arrays.asList(day1Late.getAbsolutePath(), day1Early.getAbsolutePath()), dayOne);

        GroupViewHolder row = (GroupViewHolder) activity.downloadedFragment.recyclerView.findViewHolderForAdapterPosition(1);
        assertEquals("2024-05-01", row.title.getText().toString());
        // Group 1, position 1 is day1Early. Its label shows the size, 1536 bytes as "1.5 KB", and
        // its thumbnail loads from thumbPath.
        FileViewHolder cell = LocalFiles.cell(activity.downloadedFragment, 1, 1);
        assertEquals("1.5 KB", cell.name.getText().toString());
        assertTrue(LocalFiles.glideModel(cell.thumb).contains(MediaUtils.thumbPath(day1Early.getName())));

        // The tab moves the pager to page 1 and marks itself selected.
        activity.localTab.performClick();
        LocalFiles.settle();
        assertEquals(1, activity.contentPager.getCurrentItem());
        assertTrue(activity.localTab.isSelected());
        assertEquals(Arrays.asList("2024-05-01"), names(activity.localItems));
        GroupViewHolder eventRow = (GroupViewHolder) activity.localFragment.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("2024-05-01", eventRow.title.getText().toString());
        assertTrue(LocalFiles.glideModel(LocalFiles.cell(activity.localFragment, 0, 0).thumb)
                .contains(MediaUtils.thumbPath(event.getName())));
    }

    @Test
    public void editModeSelectsSharesExportsAndDeletes() throws Exception {
        LocalFileActivity activity = LocalFiles.open();
        // In edit mode, tapping a cell adds its absolute path to the static pendingDeleteFiles,
        // and the title counts selected over total, here 1 of the 3 files on the first page.
        activity.titleBar.rightButton.performClick();
        LocalFiles.settle();
        LocalFiles.cell(activity.downloadedFragment, 1, 0).itemView.performClick();
        LocalFiles.settle();
        assertEquals(Arrays.asList(day1Late.getAbsolutePath()), LocalFileActivity.pendingDeleteFiles);
        assertEquals("1/3", activity.titleBar.titleView.getText().toString());

        // After the share the screen is expected to leave edit mode.
        activity.firstRow.performClick();
        LocalFiles.settle();
        Uri shared = LocalFiles.sharedUri(shadowOf(activity).getNextStartedActivity());
        assertEquals("com.garretro.marubox.fileprovider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith(day1Late.getName()));
        assertFalse(activity.editMode);

        // The first press re-enters edit mode, and a second press while in edit mode selects every
        // file, giving "3/3".
        activity.titleBar.rightButton.performClick();
        LocalFiles.settle();
        activity.titleBar.rightButton.performClick();
        LocalFiles.settle();
        assertEquals("3/3", activity.titleBar.titleView.getText().toString());

        // The screen's resolver numbers its inserts from 1.
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Streams are registered at ids 1 to 3 before the export, in the order the three files are
        // expected to be inserted.
        ByteArrayOutputStream[] copies = new ByteArrayOutputStream[3];
        for (int i = 0; i < 3; i++) {
            copies[i] = new ByteArrayOutputStream();
            resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1 + i), copies[i]);
        }
        // The assertions follow without settling, so the export must finish within the click.
        activity.thirdRow.performClick();
        // Insert order follows display order: the newer day first, then the older day late before
        // early.
        File[] selected = {day2, day1Late, day1Early};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(Files.readAllBytes(selected[i].toPath()), copies[i].toByteArray());
            assertEquals(selected[i].getName(), resolver.getInsertStatements().get(i).getContentValues()
                    .getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }

        // In this confirmation dialog the negative button deletes.
        activity.secondRow.performClick();
        LocalFiles.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalFiles.settle();
        for (File f : selected) {
            assertFalse(f.exists());
        }
        // Nothing remains on the first page, and only the event video's row and file survive,
        // because it lies outside the selection.
        assertTrue(activity.downloadedItems.isEmpty());
        assertEquals(0, activity.downloadedFragment.recyclerView.getAdapter().getItemCount());
        assertEquals(Arrays.asList(event.getName()), rows());
        assertTrue(event.exists());
        assertFalse(activity.editMode);
    }

    @Test
    public void tickingEveryGroupSetsTheAllSelectedFlagWhicheverGroupIsTickedLast() throws Exception {
        LocalFileActivity activity = LocalFiles.open();
        activity.titleBar.rightButton.performClick();
        LocalFiles.settle();
        // Ticking and unticking the first group clears the flag; then the last group and the
        // first one are ticked.
        for (int group : new int[] {0, 0, 1, 0}) {
            ((GroupViewHolder) activity.downloadedFragment.recyclerView.findViewHolderForAdapterPosition(group)).checkBox.performClick();
            LocalFiles.settle();
        }
        // The first group holds one file and the second holds two, so the final ticks of group 1
        // and then group 0 cover all three.
        assertEquals("3/3", activity.titleBar.titleView.getText().toString());
        assertTrue(activity.localLoaded);
    }

    @Test
    public void volumeKeysAreLeftToTheSystemAndBackLeavesEditModeThenTheScreen() throws Exception {
        LocalFileActivity activity = LocalFiles.open();
        // false means the screen did not consume the key, leaving volume to the system.
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        activity.titleBar.rightButton.performClick();
        LocalFiles.settle();
        assertTrue(activity.editMode);
        // The first back only leaves edit mode; the second finishes the screen.
        back(activity);
        assertFalse(activity.editMode);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    private static void back(LocalFileActivity activity) {
        // A full press is sent, down then up, as a hardware key delivers it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        LocalFiles.settle();
    }

    @Test
    public void exportThatFailsToWriteRemovesTheGalleryEntryAndSaysSo() throws Exception {
        LocalFileActivity activity = LocalFiles.open();
        activity.titleBar.rightButton.performClick();
        LocalFiles.settle();
        LocalFiles.cell(activity.downloadedFragment, 1, 0).itemView.performClick();
        LocalFiles.settle();

        // The storage fills up while the copy is written.
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // id 1 is the first insert, the entry made for the single selected file.
        Uri entry = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1);
        // Every write throws, so the copy fails on its first byte.
        resolver.registerOutputStream(entry, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        activity.thirdRow.performClick();
        // The half-written gallery entry must be deleted, and the export_failed text must be
        // toasted.
        assertEquals(Arrays.asList(entry), resolver.getDeletedUris());
        assertEquals(activity.getString(R.string.export_failed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The list is raw because the screens keep their groups as Object; each element is cast to
     * DirectoryListing.
     */
    private static List<String> names(List groups) {
        List<String> names = new ArrayList<>();
        for (Object g : groups) {
            names.add(((DirectoryListing) g).name);
        }
        return names;
    }

    private static List<String> rows() {
        List<String> names = new ArrayList<>();
        // Reads every localname in downloadfileinfo, in cursor order.
        try (Cursor c = new MapCamera(LocalFiles.app(), 18).database.rawQuery("select localname from downloadfileinfo", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }
}
