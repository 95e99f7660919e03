/*
 * Turns a dialog button press into one of ten actions, chosen by the type fixed at construction,
 * with target cast to whatever that action needs. The actions cover: leaving or redirecting the
 * firmware update screen, closing the main menu, deleting the current image from disk and database
 * and rebuilding the pager, deleting pending local files, sending a camera frame and waiting for a
 * reply, switching the video engine, starting a recording, running a device setting task, and
 * opening playback for a remote or local file. Several branches first raise the DownloadManager
 * cancel flags so running transfers stop before the new work starts.
 */
package com.garretro.marubox.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import app.data.MapCamera;
import app.dispatch.MultiTaskRunnable;
import app.filelist.FileListAdapter;
import app.filelist.GlideFileListAdapter;
import app.handler.MessageHandler;
import app.http.DownloadManager;
import app.http.MediaUtils;
import app.player.PlayerHolder;
import camera.link.CameraClient;
import maps.lifecycle.DeferredClickListener;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.garretro.marubox.R;
import com.garretro.marubox.fragment.CustomMedia.JZMediaIjk;

import java.io.File;

public final class ActionClickListener implements DialogInterface.OnClickListener
{
    /**
     * Selects the switch branch in onClick; 9 and any value outside 0 to 8 share the local
     * playback branch.
     */
    public final int type;
    /**
     * Its runtime class must match the type: for example, type 0 needs a DeviceFWUpdate and type 4
     * a MessageHandler, otherwise the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public ActionClickListener(int type, Object target)
    {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (type)
        {
            case 0:
                // The flag is set before finish so whatever checks downloadCancelled sees the
                // cancel even while the activity is closing.
                DeviceFWUpdate deviceUpdate = (DeviceFWUpdate) target;
                deviceUpdate.downloadCancelled = true;
                deviceUpdate.finish();
                break;
            case 1:
                // The handler wraps the activity, so the activity is reached through its target
                // field rather than passed directly.
                DeviceFWUpdate fwUpdate = (DeviceFWUpdate) ((MessageHandler) target).target;
                fwUpdate.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                break;
            case 2:
                MainMenuActivity mainMenu = (MainMenuActivity) ((MultiTaskRunnable) target).target;
                mainMenu.activity.finish();
                break;
            case 3:
                String videoDir = MediaUtils.videoDir;
                ImagePagerActivity pagerActivity = (ImagePagerActivity) target;
                MapCamera mapCamera = new MapCamera(pagerActivity, 18);
                // The first seven characters of the pager URL are dropped to get a filesystem path
                // for File.delete.
                String filePath = pagerActivity.imageUrls[pagerActivity.currentPosition].substring(7);
                if (new File(filePath).delete())
                {
                    // The database row is removed only when the file delete succeeded, and
                    // localname is stored relative to videoDir, so that prefix is stripped. For
                    // example, videoDir plus "a.jpg" becomes "a.jpg". The filetype argument is
                    // "1".
                    String[] whereArgs = {filePath.replace(videoDir, ""), "1"};
                    ((SQLiteDatabase) mapCamera.database)
                            .delete(
                                    "downloadfileinfo",
                                    "localname=? AND filetype=?",
                                    whereArgs
                            );
                }
                // Builds a copy of the URL array without the current entry. For example, length 4
                // and position 1 gives length 3: slot 0 takes old 0, slot 1 takes old 2, and slot
                // 2 takes old 3.
                String[] newImageUrls = new String[pagerActivity.imageUrls.length - 1];
                for (int i = 0; i < newImageUrls.length; i++)
                {
                    if (i < pagerActivity.currentPosition)
                    {
                        newImageUrls[i] = pagerActivity.imageUrls[i];
                    }
                    else if (i >= pagerActivity.currentPosition)
                    {
                        newImageUrls[i] = pagerActivity.imageUrls[i + 1];
                    }
                }
                // When the last entry was removed, position steps back so it stays inside the
                // shorter array. For example, position 3 of 4 becomes 2 of 3.
                if (pagerActivity.currentPosition == pagerActivity.imageUrls.length - 1)
                {
                    pagerActivity.currentPosition -= 1;
                }
                pagerActivity.imageUrls = newImageUrls;
                if (pagerActivity.imageUrls.length == 0)
                {
                    // finish only schedules the close, so the pager rebuild below still runs with
                    // the empty array.
                    pagerActivity.finish();
                }
                pagerActivity.viewPager = pagerActivity.findViewById(R.id.pager);
                // A fresh adapter is built because the activity now holds a different array
                // object.
                ImagePagerAdapter adapter = new ImagePagerAdapter(pagerActivity, pagerActivity.imageUrls);
                pagerActivity.viewPager.setAdapter(adapter);
                pagerActivity.viewPager.setCurrentItem(pagerActivity.currentPosition);
                pagerActivity.viewPager.setOnPageChangeListener(pagerActivity);
                pagerActivity.positionText = pagerActivity.findViewById(R.id.tv_position);
                // The label is one-based, so position 1 in a three-item list shows "2/3".
                pagerActivity.positionText.setText(pagerActivity.currentPosition + 1 + "/" + pagerActivity.imageUrls.length);
                break;
            case 4:
                // deletePendingFiles runs first, then message 4 goes to the activity's own
                // handler; the back callback also sends message 4 when that activity is in edit
                // mode.
                MessageHandler handler = (MessageHandler) target;
                ((LocalFileActivity) handler.target).deletePendingFiles();
                ((LocalFileActivity) handler.target).handler.sendEmptyMessage(4);
                break;
            case 5:
                CameraClient client = CameraClient.getInstance();
                boolean success = false;
                // The frame is sent while holding the lock, so a reply that notifies on the same
                // lock cannot arrive before the wait starts.
                synchronized (client.lock)
                {
                    byte[] frame = CameraClient.buildFrame(
                            (byte) 1,
                            (short) 4110,
                            new byte[]{-86}
                    );
                    client.state.send(frame);
                    try
                    {
                        // An interrupt leaves success false and shows the failure toast, and so
                        // does a wait that ends by its 3000 ms timeout with no reply.
                        long start = System.nanoTime();
                        client.lock.wait(3000);
                        // Object.wait does not say whether it was notified or timed out, so
                        // elapsed time decides. A notify after 1.2 s gives 1.2e9 ns, which is
                        // under 3e9, so the attempt counts as a success.
                        success = System.nanoTime() - start < 3000000000L;
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                if (success)
                {
                    // After a success, settings are requested again from the camera before the
                    // success toast is shown.
                    CameraClient.getInstance().requestSettings();
                    Toast.makeText(
                            ((LuRootSettingActivity) target).activity,
                            ((LuRootSettingActivity) target).activity.getResources().getString(R.string.reboot_succeeded),
                            Toast.LENGTH_SHORT
                    ).show();
                }
                else
                {
                    Toast.makeText(
                            ((LuRootSettingActivity) target).activity,
                            ((LuRootSettingActivity) target).activity.getResources().getString(R.string.reboot_failed),
                            Toast.LENGTH_SHORT
                    ).show();
                }
                break;
            case 6:
                PlayBackActivity playBackActivity = ((PlayBackClickListener) target).playBackActivityRef;
                // Both branches release every Jzvd video and clear the shared SAVED_SURFACE before
                // flipping the engine name, so the next engine starts without the old surface. A
                // value other than the two names is left unchanged and restarts nothing.
                if (playBackActivity.mediaType.equals("JZMediaSystem"))
                {
                    Jzvd.releaseAllVideos();
                    JZMediaInterface.SAVED_SURFACE = null;
                    playBackActivity.mediaType = "JZMediaIjk";
                }
                else if (playBackActivity.mediaType.equals("JZMediaIjk"))
                {
                    Jzvd.releaseAllVideos();
                    JZMediaInterface.SAVED_SURFACE = null;
                    playBackActivity.mediaType = "JZMediaSystem";
                }
                // The new choice is stored under "lastMediaType" before playback restarts, so it
                // is kept even if the restart fails.
                MediaUtils.putPreference(PlayBackActivity.instance, "lastMediaType", playBackActivity.mediaType);
                if (playBackActivity.mediaType.equals("JZMediaIjk"))
                {
                    playBackActivity.player.setUp(PlayBackActivity.videoPath, JZMediaIjk.class);
                    playBackActivity.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);
                    // The loading bar is shown before startVideo; the player is set up again with
                    // the engine class matching the new name.
                    playBackActivity.player.startVideo();
                }
                else if (playBackActivity.mediaType.equals("JZMediaSystem"))
                {
                    playBackActivity.player.setUp(PlayBackActivity.videoPath, JZMediaSystem.class);
                    playBackActivity.findViewById(R.id.loadingProgressBar).setVisibility(View.VISIBLE);
                    playBackActivity.player.startVideo();
                }
                Toast toast = Toast.makeText(
                        PlayBackActivity.instance,
                        PlayBackActivity.instance.getResources().getString(R.string.config_change_info) + ": " + playBackActivity.mediaType,
                        Toast.LENGTH_SHORT
                );
                toast.show();
                break;
            case 7:
                // Each cancel flag is raised only for the transfer that is currently busy.
                if (DownloadManager.busy)
                {
                    DownloadManager.cancelRequested = true;
                }
                if (DownloadManager.busySecondary)
                {
                    DownloadManager.cancelSecondary = true;
                }
                PlayerActivity playerActivity = (PlayerActivity) target;
                // recording is set and the panel hidden before the thread starts, so the UI is
                // already in recording state when RecordThread runs.
                playerActivity.recording = true;
                playerActivity.hidePanel();
                playerActivity.createProgressDialog();
                playerActivity.progressDialog.show();
                RecordThread recordThread = new RecordThread(playerActivity, !((PlayerActivity) target).playing, true);
                recordThread.start();
                break;
            case 8:
                PlayerHolder playerHolder = (PlayerHolder) target;
                ((PlayerActivity) playerHolder.activity).createProgressDialog();
                ((PlayerActivity) playerHolder.activity).progressDialog.show();
                // which, the index of the tapped dialog item, is passed to the task; the task runs
                // on a new thread, and the progress dialog is shown first on the UI thread.
                DeviceSettingTask task = new DeviceSettingTask((PlayerActivity) playerHolder.activity, which, 6);
                Thread thread = new Thread(task);
                thread.start();
                // This branch dismisses the dialog explicitly once the task thread has started.
                dialog.dismiss();
                break;
            case 9:
                if (DownloadManager.busy)
                {
                    DownloadManager.cancelRequested = true;
                }
                if (DownloadManager.busySecondary)
                {
                    DownloadManager.cancelSecondary = true;
                }
                String remoteDir = MediaUtils.remoteDir;
                DeferredClickListener remoteHolder = (DeferredClickListener) target;
                // The holder's first field is the file name; it is appended to remoteDir for the
                // path and is also sent as both name extras.
                String remoteVideoPath = remoteDir + (String) remoteHolder.first;
                Intent remoteIntent = new Intent(
                        ((FileListAdapter) remoteHolder.second).owner.getActivity(),
                        PlayBackActivity.class
                );
                // The extra keys are spelled as the receiving activity reads them; renaming one
                // here alone would break playback.
                remoteIntent.putExtra("vedioPath", remoteVideoPath);
                remoteIntent.putExtra("vedioName", (String) remoteHolder.first);
                remoteIntent.putExtra("Filename", (String) remoteHolder.first);
                remoteIntent.putExtra("enterType", 1);
                ((FileListAdapter) remoteHolder.second).owner.startActivity(remoteIntent);
                break;
            default:
                if (DownloadManager.busy)
                {
                    DownloadManager.cancelRequested = true;
                }
                if (DownloadManager.busySecondary)
                {
                    DownloadManager.cancelSecondary = true;
                }
                String localDir = MediaUtils.localDir;
                DeferredClickListener localHolder = (DeferredClickListener) target;
                // Same launch as type 9, but the path is built from localDir and the holder's
                // adapter is the Glide-based list.
                String videoPath = localDir + (String) localHolder.first;
                Intent intent = new Intent(
                        ((GlideFileListAdapter) localHolder.second).owner.getActivity(),
                        PlayBackActivity.class
                );
                intent.putExtra("vedioPath", videoPath);
                intent.putExtra("vedioName", (String) localHolder.first);
                intent.putExtra("Filename", (String) localHolder.first);
                intent.putExtra("enterType", 1);
                ((GlideFileListAdapter) localHolder.second).owner.startActivity(intent);
        }
    }
}
