/*
 * Shared helpers for the local-file tests. They reset process-wide state, write videos and photos
 * where the app looks for downloads together with their database rows, and run the Robolectric
 * main looper until the screens settle. Tests call reset first, then place files, then open a
 * screen: open waits for the background listing with await and then drains posted work with
 * settle. The remaining helpers read back what the views show: a nested recycler cell, the Glide
 * model bound to an image view, and the content URI inside a share chooser.
 */
package com.garretro.marubox.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.data.MapCamera;
import app.filelist.FileViewHolder;
import app.filelist.GroupViewHolder;
import app.files.ui.RecyclerFragment;
import app.http.DeviceDatabase;
import app.http.MediaUtils;

import com.garretro.marubox.activity.LocalFileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Places files as a download leaves them and drives the local files screens. */
final class LocalFiles {
    private LocalFiles() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void reset() {
        // Drops the DeviceDatabase instance that an earlier test left in the static field.
        DeviceDatabase.instance = null;
        // FileProvider keeps its roots per authority for the process; each test has new folders.
        ((Map) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // pendingDeleteFiles is static, so a selection from an earlier test would otherwise carry
        // over.
        LocalFileActivity.pendingDeleteFiles.clear();
        for (String dir : new String[] {MediaUtils.localDir, MediaUtils.remoteDir, MediaUtils.thumbDir,
                MediaUtils.textDir, MediaUtils.videoDir}) {
            // mkdirs leaves existing folders alone, and the writers below need every folder to
            // exist.
            new File(dir).mkdirs();
        }
    }

    /** The video (1.5 KB), its thumbnail and its downloadfileinfo row; written at the given time. */
    static File video(String dir, String name, String when) throws Exception {
        File file = new File(dir, name);
        // 1536 bytes is what the list is expected to label "1.5 KB".
        write(file, new byte[1536], name.hashCode());
        // The time string is parsed in the default time zone, and the same string goes to
        // recordDownload.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(when).getTime());
        write(new File(MediaUtils.thumbPath(name)), new byte[64], 7);
        // The size is recorded as the string "1536", which matches the file length written above.
        new MapCamera(app(), 18).recordDownload(name, when, "1536", name);
        return file;
    }

    static void write(File file, byte[] bytes, int seed) throws Exception {
        for (int i = 0; i < bytes.length; i++) {
            // Byte i is seed + i cut to 8 bits, so the values wrap modulo 256; for example, seed 7
            // gives 7, 8, 9 and so on.
            bytes[i] = (byte) (seed + i);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** Opens the screen and waits (bounded) for its listing thread and the pages. */
    static LocalFileActivity open() throws Exception {
        // setup runs create, start and resume before pages starts waiting.
        return pages(Robolectric.buildActivity(LocalFileActivity.class).setup().get());
    }

    static LocalFileActivity pages(LocalFileActivity activity) throws Exception {
        // A non-null adapter on contentPager is taken as the sign that the listing has finished.
        await(() -> activity.contentPager.getAdapter() != null);
        settle();
        return activity;
    }

    static void settle() {
        // Ten 20 ms steps advance the looper clock by 200 ms, running every posted or delayed task
        // that falls due in that span.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Uses the wall clock rather than the looper clock because the condition can depend on a
        // real background thread; it fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives background threads real time, and idleFor then runs whatever they
            // posted to the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    static FileViewHolder cell(RecyclerFragment page, int group, int index) {
        // The outer recycler holds one GroupViewHolder per group, and each group's inner list
        // holds its files, so index counts within that group.
        GroupViewHolder row = (GroupViewHolder) page.recyclerView.findViewHolderForAdapterPosition(group);
        return (FileViewHolder) row.list.findViewHolderForAdapterPosition(index);
    }

    /** What Glide was asked to load into the view (its request names the model). */
    static String glideModel(ImageView view) {
        // Glide keeps its request in a view tag, and the request's string form names the model, so
        // callers match it with contains.
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        assertNotNull(request);
        return request.toString();
    }

    static Uri sharedUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real send intent sits inside the chooser's EXTRA_INTENT, and its stream must be a
        // content URI rather than a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        return uri;
    }
}
