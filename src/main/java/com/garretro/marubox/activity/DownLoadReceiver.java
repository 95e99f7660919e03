/*
 * Receives broadcasts for DownLoadFileActivity, and the mode passed to the constructor picks which
 * broadcast it handles. In mode 0, media file list topics either reset the activity's path lists
 * or start a FileDownloadThread for a path, and the file delete topic confirms deletions that the
 * two list fragments are waiting for. Any other mode handles socket replies and ends the activity
 * with a result code.
 */
package com.garretro.marubox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import app.media.MediaFile;
import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;

import java.util.ArrayList;
import java.util.Objects;

public final class DownLoadReceiver extends BroadcastReceiver {

    public final int mode;
    public final DownLoadFileActivity activity;

    public DownLoadReceiver(DownLoadFileActivity downLoadFileActivity, int i) {
        this.mode = i;
        this.activity = downLoadFileActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (this.mode) {
            case 0:
                // Intents with any other action are ignored. topic is read without a null check,
                // so the parameter broadcast must carry one.
                if (intent.getAction().equals("g_jieliParamBroadcast")) {
                    String topic = intent.getStringExtra("topic");
                    Objects.toString(intent.getExtras());

                    if (topic.equals("FORWARD_MEDIA_FILES_LIST") || topic.equals("BEHIND_MEDIA_FILES_LIST")) {
                        String path = intent.getStringExtra("path");
                        // A list broadcast without a path clears the behind, forward and cached
                        // path lists and sends message 1 to the activity's handler. Each broadcast
                        // with a path starts its own download thread, so n such broadcasts run n
                        // threads.
                        if (path == null) {
                            DownLoadFileActivity downLoadFileActivity = this.activity;
                            downLoadFileActivity.behindPaths.clear();
                            downLoadFileActivity.forwardPaths.clear();
                            downLoadFileActivity.cachedPaths.clear();
                            Message message = new Message();
                            message.what = 1;
                            downLoadFileActivity.handler.sendMessage(message);
                        } else {
                            new FileDownloadThread(this.activity, path, topic).start();
                        }
                    } else if (topic.equals("FILES_DELETE")) {
                        // Each fragment is handled only if it is non-null, and independently of
                        // the other, so one broadcast can advance both.
                        DownloadListFragment2 downloadListFragment2 = this.activity.listFragment2;
                        if (downloadListFragment2 != null) {
                            intent.getStringExtra("status");
                            String deletedPath = intent.getStringExtra("path");
                            ArrayList pendingDeletes = downloadListFragment2.pendingDeletePaths;
                            // With nothing pending, the broadcast is ignored for this fragment. A
                            // path not in the pending list leaves its size unchanged, so only the
                            // broadcast that removes the last pending path rebuilds the list.
                            if (pendingDeletes.size() != 0) {
                                if (pendingDeletes.contains(deletedPath)) {
                                    pendingDeletes.remove(deletedPath);
                                }
                                // once every pending deletion is confirmed, drop the selected items
                                if (pendingDeletes.size() == 0) {
                                    // selectedPositions holds item indices as strings, so position
                                    // is converted with String.valueOf before the test. For
                                    // example, items A, B, C with selection "1" rebuild to A, C.
                                    ArrayList keptItems = new ArrayList();
                                    int position = 0;
                                    while (true) {
                                        if (position >= downloadListFragment2.items.size()) {
                                            break;
                                        }

                                        MediaFile mediaFile = (MediaFile) downloadListFragment2.items.get(position);
                                        if (!downloadListFragment2.selectedPositions.contains(String.valueOf(position))) {
                                            keptItems.add(mediaFile);
                                        }
                                        position++;
                                    }
                                    // items is replaced with a new list rather than edited in
                                    // place, and message 8 asks the fragment's handler to redraw.
                                    // The selection is cleared last because its indices refer to
                                    // the old list.
                                    downloadListFragment2.items = keptItems;
                                    Message refreshMessage = new Message();
                                    refreshMessage.what = 8;
                                    downloadListFragment2.listHandler.sendMessage(refreshMessage);
                                    downloadListFragment2.selectedPositions.clear();
                                }
                            }
                        }
                        DownloadListFragment downloadListFragment = this.activity.listFragment;
                        if (downloadListFragment != null) {
                            intent.getStringExtra("status");
                            String deletedPath = intent.getStringExtra("path");
                            // Same rule as above, using pendingDeletePaths and selectedKeys.
                            ArrayList pendingDeletes = downloadListFragment.pendingDeletePaths;
                            if (pendingDeletes.size() != 0) {
                                if (pendingDeletes.contains(deletedPath)) {
                                    pendingDeletes.remove(deletedPath);
                                }
                                if (pendingDeletes.size() == 0) {
                                    ArrayList keptItems = new ArrayList();
                                    int position = 0;
                                    while (true) {
                                        if (position >= downloadListFragment.items.size()) {
                                            break;
                                        }

                                        MediaFile mediaFile = (MediaFile) downloadListFragment.items.get(position);
                                        if (!downloadListFragment.selectedKeys.contains(String.valueOf(position))) {
                                            keptItems.add(mediaFile);
                                        }
                                        position++;
                                    }
                                    downloadListFragment.items = keptItems;
                                    Message refreshMessage = new Message();
                                    refreshMessage.what = 8;
                                    downloadListFragment.listHandler.sendMessage(refreshMessage);
                                    downloadListFragment.selectedKeys.clear();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // The socket broadcast's action extra decides the result. "RcvStr" finishes with
                // the status parsed from the content extra, "HeartBeat" finishes with 6, and any
                // other action does nothing.
                if (intent.getAction().equals("com.jia.Socket.ReceiveStr")) {
                    String action = intent.getExtras().getString("action");
                    if (action.equals("RcvStr")) {
                        this.activity.finishWithResult(app.http.XmlReplyParser.parseStatus(intent.getExtras().getString("content")));
                    } else if (action.equals("HeartBeat")) {
                        this.activity.finishWithResult(6);
                    }
                }
                break;
        }
    }
}
