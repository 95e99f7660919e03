/*
 * Each case reads its inputs from target's fields and writes its outcome back to them, to views or
 * to the target's handler. The target class and the thread the runnable is started on must
 * therefore both match the type. Types 3, 14, 17 and 19 block on the network, files or system
 * services. Types 2, 15, 16, 18, 20 and 21 change views. Type 17 only fills lists and leaves the
 * building of pages to message 1.
 */
package app.dispatch;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.garretro.marubox.activity.MainMenuActivity;

import camera.link.ClientPipelineFactory;
import camera.link.ConnectionState;
import transport.ChannelHolder;

import java.net.InetSocketAddress;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;

import camera.link.CameraClient;
import camera.link.StatusListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;

import android.view.animation.AnimationUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.common.MenuClickListener;
import app.http.MediaUtils;
import app.http.OptionLists;
import app.media.DirectoryListing;
import app.media.FileSizeInfo;
import app.media.MediaFile;
import app.media.OptionItem;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.DeviceCommandThread;
import com.garretro.marubox.activity.DeviceSettingActivity;
import com.garretro.marubox.activity.DeviceSettingTask;
import com.garretro.marubox.activity.LuRootSettingActivity;
import com.garretro.marubox.activity.LocalFileActivity;
import com.garretro.marubox.activity.PlayerActivity;
import com.garretro.marubox.activity.PlayerTaskThread;

import app.view.scroll.EdgeAutoScroller;
import app.view.scroll.ScrollState;

/**
 * The type chooses the job, and each type expects its own target class for the casts below. Jobs
 * that talk to a device run on their own thread; the others are posted to the UI thread.
 */
public final class MultiTaskRunnable implements Runnable
{
    public final int type;
    public final Object target;

    public MultiTaskRunnable(int type, Object target)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 2: {
                // One animation frame of an edge auto-scroll; it reposts itself while it can
                // still scroll.
                EdgeAutoScroller scroller = (EdgeAutoScroller) target;
                // A stop request clears scrolling; this frame then ends without reposting, which
                // ends the loop.
                if (!scroller.scrolling) {
                    break;
                }
                ScrollState state = scroller.scrollState;
                // The first frame after a start resets the clock, so the first step has zero
                // elapsed time and the list does not jump.
                if (scroller.animating) {
                    scroller.animating = false;
                    state.startTime = AnimationUtils.currentAnimationTimeMillis();
                    state.lastUpdate = state.startTime;
                }
                // At the list's end the loop stops itself and clears scrolling.
                if (!scroller.canScrollFurther()) {
                    scroller.scrolling = false;
                    break;
                }
                long now = AnimationUtils.currentAnimationTimeMillis();
                float ramp = state.computeScrollDelta(now);
                // Distance scales with elapsed milliseconds. For example, deltaY 1, ramp 0.5 and
                // 32 ms since the last frame give 16 px. The int cast drops fractions, so a very
                // short frame can move 0 px.
                int dy = (int) (state.deltaY * ramp * (now - state.lastUpdate));
                state.lastUpdate = now;
                scroller.listView.scrollListBy(dy);
                // Reposting on the next animation frame keeps the scroll going until one of the
                // checks above breaks out.
                scroller.view.postOnAnimation(this);
                break;
            }
            case 3: {
                // Connects the camera link on this worker thread. The channel is kept at once, so a
                // frame sent right after channelConnected wakes connect() already has it.
                ConnectionState state = (ConnectionState) target;
                ChannelHolder holder = (ChannelHolder) state.connector;
                // The bootstrap is built once per holder and reused by later connects; the
                // pipeline factory gets the state so its handlers can report to it.
                if (holder.bootstrap == null) {
                    holder.bootstrap = new ClientBootstrap(ChannelHolder.factory());
                    holder.bootstrap.setPipelineFactory(new ClientPipelineFactory(state));
                    holder.bootstrap.setOption("tcpNoDelay", true);
                    // Connect attempts give up after 3 s, and tcpNoDelay sends small command
                    // frames without delay.
                    holder.bootstrap.setOption("connectTimeoutMillis", 3000);
                }
                ChannelFuture future = holder.bootstrap.connect(new InetSocketAddress(state.host, state.port));
                holder.channel = future.getChannel();
                // Blocks this worker until the attempt ends, whether it succeeds or fails; the
                // outcome is left to the pipeline handlers.
                future.awaitUninterruptibly();
                break;
            }
            case 14: {
                // Family 3 firmware upload of one file over CameraClient, reported to its
                // listener. sendExtended announces the file (chunk count; size and CRC32 as
                // data), sendWithSubcommand 0 carries the name and 1 each chunk by index. A
                // camera answering -2 to a chunk names in param the chunk it wants next.
                File file = (File) target;
                CameraClient client = CameraClient.getInstance();
                StatusListener listener = client.listener;
                byte[] content;
                // The whole file is loaded into one array before anything is sent.
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    content = new byte[(int) in.length()];
                    in.readFully(content);
                } catch (IOException e) {
                    // A read failure is reported as text, and nothing is sent to the camera.
                    listener.onMessage(file.getName() + ": " + e.getMessage());
                    break;
                }
                final int chunkSize = 4096;
                // Rounded-up division: 10000 bytes give (10000 + 4095) / 4096 = 3 chunks of 4096,
                // 4096 and 1808 bytes; an empty file gives 0 chunks.
                int chunks = (content.length + chunkSize - 1) / chunkSize;
                CRC32 crc = new CRC32();
                crc.update(content);
                // 8-byte header, big-endian by ByteBuffer default: the total length, then the low
                // 32 bits of the CRC32.
                byte[] head = ByteBuffer.allocate(8).putInt(content.length).putInt((int) crc.getValue()).array();
                int result = client.sendExtended((byte) 0x66, (short) chunks, head, (byte) 1);
                if (result == 0) {
                    // The name is sent only after the announce returned 0.
                    result = client.sendWithSubcommand((byte) 0x66, (short) 0, (short) 0,
                            file.getName().getBytes(StandardCharsets.UTF_8));
                }
                int index = 0;
                int retries = 0;
                // Ends after the last chunk, or when a result is still non-zero once the retries
                // are used up.
                while (result == 0 && index < chunks) {
                    int from = index * chunkSize;
                    int to = Math.min(from + chunkSize, content.length);
                    result = client.sendWithSubcommand((byte) 0x66, (short) 1, (short) index,
                            Arrays.copyOfRange(content, from, to));
                    if (result == 0) {
                        index++;
                        retries = 0;
                        // Reports bytes sent so far against the total; after the last chunk both
                        // numbers are content.length.
                        listener.onProgress(to, content.length);
                    } else if (retries++ < 3) {
                        if (result == -2) {
                            // -2 moves index to the chunk the camera asked for; any other error
                            // resends the same index.
                            index = client.param;
                        }
                        // Clearing result keeps the loop running for the retry.
                        result = 0;
                    }
                }
                // Success needs every chunk acknowledged; the failure text carries the last result
                // code.
                if (result == 0) {
                    listener.onComplete();
                } else {
                    listener.onMessage(file.getName() + ": upload failed (" + result + ")");
                }
                break;
            }
            case 15: {
                // On the UI thread after the settings task's factory reset: the wait dialog goes,
                // the toast shows, and the settings are read again so the restored values show.
                DeviceSettingActivity settingActivity = ((DeviceSettingTask) target).activity;
                settingActivity.progressDialog.dismissDialog();
                Toast.makeText(settingActivity, settingActivity.getString(R.string.setting_succeeded), Toast.LENGTH_SHORT).show();
                // A new task in mode 1 does the rereading, separate from the task that has just
                // finished.
                new DeviceSettingTask(settingActivity, 1).start();
                break;
            }
            case 16: {
                // On the UI thread after a family 1 switch sent by DeviceCommandThread mode 0.
                DeviceCommandThread commandThread = (DeviceCommandThread) target;
                // flag holds the state just sent, and the button's selected look follows it.
                commandThread.button.setSelected(commandThread.flag);
                break;
            }
            case 17:
            {
                // Lists the downloaded videos: localDir fills page 0 and remoteDir page 1. Each page
                // is grouped by the day its files were written, newest first, and message 1 then
                // builds the pages.
                LocalFileActivity localFileActivity = (LocalFileActivity) target;
                String[] folders = {MediaUtils.localDir, MediaUtils.remoteDir};
                // Page order matches folders: downloadedItems goes with localDir and localItems
                // with remoteDir.
                ArrayList[] pages = {localFileActivity.downloadedItems, localFileActivity.localItems};
                // Day keys use the device's locale and time zone, so each file is filed under its
                // local date.
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                for (int page = 0; page < folders.length; page++)
                {
                    // A null folder or one that cannot be listed gives an empty page instead of an
                    // error.
                    File[] files = folders[page] == null ? null : new File(folders[page]).listFiles();
                    ArrayList<File> videos = new ArrayList<>();
                    if (files != null)
                    {
                        for (File file : files)
                        {
                            // Subfolders and names that are not videos are left out.
                            if (file.isFile() && MediaFile.isVideoFile(file.getName()))
                            {
                                videos.add(file);
                            }
                        }
                    }
                    // Newest first; equal times fall back to reverse name order, so the order is
                    // the same on every run.
                    Collections.sort(videos, (a, b) -> a.lastModified() != b.lastModified()
                            ? Long.compare(b.lastModified(), a.lastModified()) : b.getName().compareTo(a.getName()));
                    // Cleared before refilling, so files deleted since the last listing drop out.
                    pages[page].clear();
                    DirectoryListing group = null;
                    for (File video : videos)
                    {
                        String day = dayFormat.format(new Date(video.lastModified()));
                        // The list is sorted by time, so files of one day are adjacent and a new
                        // group starts whenever the day changes. Files from two days give two
                        // groups, the newer day first.
                        if (group == null || !group.name.equals(day))
                        {
                            group = new DirectoryListing();
                            group.name = day;
                            group.files = new ArrayList();
                            pages[page].add(group);
                        }
                        FileSizeInfo entry = new FileSizeInfo();
                        entry.path = video.getAbsolutePath();
                        entry.name = video.getName();
                        entry.localName = video.getName();
                        // The thumbnail path is derived from the file name alone; whether that
                        // file exists is not checked here.
                        entry.thumbnailPath = MediaUtils.thumbPath(video.getName());
                        entry.formatSize(video.length());
                        group.files.add(entry);
                    }
                }
                // Sent once, after both pages are filled.
                localFileActivity.handler.sendEmptyMessage(1);
                break;
            }
            case 18:
                // On the UI thread once the family 3 settings arrived: the rows show them.
                ((LuRootSettingActivity) target).buildItems();
                break;
            case 19: {
                // The menu's first resume, run once on a worker thread. Message 6 of the menu is
                // the notice asking to connect to the camera's Wi-Fi, sent when Wi-Fi is switched
                // off.
                MainMenuActivity menu = (MainMenuActivity) target;
                WifiManager wifi = (WifiManager) menu.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                // A missing service sends nothing; only Wi-Fi known to be off sends the notice.
                if (wifi != null && !wifi.isWifiEnabled()) {
                    menu.handler.sendEmptyMessage(6);
                }
                break;
            }
            case 20: {
                PlayerActivity player = ((PlayerTaskThread) target).playerActivity;
                // Families 2, 4 and 5 report no recording time: every 600 ms while recording the
                // REC overlay blinks and the record button shows the recording state.
                if (player.playing) {
                    player.recordIcon.setImageResource(R.mipmap.ic_record_on);
                    // INVISIBLE rather than GONE keeps the overlay's space in the layout, so
                    // nothing around it shifts while it blinks.
                    player.loadingLayout.setVisibility(player.loadingLayout.getVisibility() == View.VISIBLE
                            ? View.INVISIBLE : View.VISIBLE);
                }
                break;
            }
            case 21: {
                // DeviceSettingTask mode 6 has sent the resolution and reopened the stream: when
                // the camera took it (state 0), the chosen entry becomes the checked one and the
                // shown label, as message 1 shows it.
                DeviceSettingTask task = (DeviceSettingTask) target;
                PlayerActivity player = (PlayerActivity) task.target;
                // The wait dialog closes whatever the outcome.
                player.progressDialog.dismiss();
                // A rejected change or an index outside the list leaves the previous selection as
                // it was.
                if (task.state == 0 && task.value >= 0 && task.value < OptionLists.videoSizes.size()) {
                    // Exactly one entry ends checked: with 3 sizes and value 1, entries 0 and 2
                    // are unchecked and entry 1 is checked.
                    for (int i = 0; i < OptionLists.videoSizes.size(); i++) {
                        ((OptionItem) OptionLists.videoSizes.get(i)).checked = i == task.value;
                    }
                    // The adapter redraws the check marks.
                    player.listAdapter.notifyDataSetChanged();
                    ((TextView) player.findViewById(R.id.videoSize)).setText(
                            ((OptionItem) OptionLists.videoSizes.get(task.value)).label);
                    // A new listener replaces the old one, so the next picker opens with the
                    // chosen size checked.
                    player.menuLayout.setOnClickListener(new MenuClickListener(player, task.value, 1));
                }
                break;
            }
            // Unknown types do nothing.
            default:
                break;
        }
    }
}
