/*
 * Drives the photo viewer under Robolectric with two photos that are written into videoDir, each
 * with a database row. The test opens the viewer on the first photo, pages forward, double-taps to
 * zoom, shares, and then deletes the second photo. After each step it calls LocalFiles.settle, so
 * that posted main-looper work runs before the assertions read the views. The order of steps
 * matters: zoom, share and delete all act on the second photo, so the paging step must come first.
 */
package com.garretro.marubox.local;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.data.MapCamera;
import app.http.MediaUtils;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.ImagePagerActivity;
import com.garretro.marubox.activity.ZoomImageView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The photo viewer pages, zooms on a double tap, shares and deletes. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

    @Test
    public void pagesZoomsSharesAndDeletes() throws Exception {
        // Must run first: it creates the folders and clears the static state that an earlier test
        // may have left behind.
        LocalFiles.reset();
        File first = photo("IMG_0001.JPG");
        File second = photo("IMG_0002.JPG");
        Intent intent = new Intent(LocalFiles.app(), ImagePagerActivity.class)
                .putExtra("dataArray", new String[] {"file://" + first, "file://" + second})
                .putExtra("dataPosition", 0);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        LocalFiles.settle();
        assertEquals("1/2", pager.positionText.getText().toString());

        pager.nextButton.performClick();
        LocalFiles.settle();
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals("2/2", pager.positionText.getText().toString());

        // The pager can keep several pages attached, so the image is found by what Glide was asked
        // to load rather than by child index.
        ZoomImageView image = imageOf(pager, second);
        // Two tap pairs land on the same point, the second starting 100 ms after the first. Each
        // MotionEvent gets its gesture's down time first and its own event time second.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 120, MotionEvent.ACTION_UP, 50, 50, 0));
        // Forty 16 ms frames advance the looper clock by 640 ms, which gives the zoom animation
        // time to finish; isZoomAnimating confirms that it has.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(2.0f, image.getScale(), 0.001f);
        assertFalse(image.isZoomAnimating);

        pager.shareButton.performClick();
        // The share leaves as a chooser whose stream is a content URI naming the photo on screen.
        assertTrue(LocalFiles.sharedUri(shadowOf(pager).getNextStartedActivity()).getPath().endsWith(second.getName()));

        pager.deleteButton.performClick();
        LocalFiles.settle();
        // In this dialog the negative button is the one that deletes, as the following assertions
        // show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalFiles.settle();
        assertFalse(second.exists());
        assertTrue(first.exists());
        // The URL list shrinks to the remaining photo and the counter drops to "1/1".
        assertArrayEquals(new String[] {"file://" + first}, pager.imageUrls);
        assertEquals("1/1", pager.positionText.getText().toString());
        // Only the first photo's downloadfileinfo row may remain, so the delete must remove the
        // row as well as the file.
        try (Cursor c = new MapCamera(pager, 18).database.rawQuery("select localname from downloadfileinfo", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(first.getName(), c.getString(0));
            assertFalse(c.moveToNext());
        }
    }

    /** A photo in videoDir with its downloadfileinfo row (filetype 1). */
    private static File photo(String name) throws Exception {
        File file = new File(MediaUtils.videoDir, name);
        // The fill seed is the name's hash, so the two photos get different bytes.
        LocalFiles.write(file, new byte[256], name.hashCode());
        ContentValues row = new ContentValues();
        row.put("localname", name);
        row.put("filetype", "1");
        new MapCamera(LocalFiles.app(), 18).database.insert("downloadfileinfo", null, row);
        return file;
    }

    /**
     * Searches only the pages currently attached, and fails with the file's path instead of
     * returning null, so a missing page names the photo it could not find.
     */
    private static ZoomImageView imageOf(ImagePagerActivity pager, File file) {
        for (int i = 0; i < pager.viewPager.getChildCount(); i++) {
            View page = pager.viewPager.getChildAt(i);
            ZoomImageView image = page.findViewById(R.id.image);
            if (LocalFiles.glideModel(image).contains(file.getPath())) {
                return image;
            }
        }
        throw new AssertionError("no page shows " + file);
    }
}
