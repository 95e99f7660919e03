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

/**
 * One receiver for two broadcasts, chosen by mode. Mode 0 handles file list and delete topics, and
 * any other mode handles socket replies.
 */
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
                // The action and the topic extra are used without null checks, so both must be
                // present.
                if (intent.getAction().equals("g_jieliParamBroadcast")) {
                    String topic = intent.getStringExtra("topic");
                    Objects.toString(intent.getExtras());

                    if (topic.equals("FORWARD_MEDIA_FILES_LIST") || topic.equals("BEHIND_MEDIA_FILES_LIST")) {
                        String path = intent.getStringExtra("path");
                        // A list broadcast without a path clears all three path lists and sends
                        // message 1. One with a path starts a download of that file.
                        if (path == null) {
                            DownLoadFileActivity downLoadFileActivity = this.activity;
                            downLoadFileActivity.behindPaths.clear();
                            downLoadFileActivity.forwardPaths.clear();
                            downLoadFileActivity.cachedPaths.clear();
                            Message message = new Message();
                            message.what = 1;
                            downLoadFileActivity.handler.sendMessage(message);
                        } else {
                            // The topic is passed in the thread's savePath slot.
                            new FileDownloadThread(this.activity, path, topic).start();
                        }
                    } else if (topic.equals("FILES_DELETE")) {
                        DownloadListFragment2 downloadListFragment2 = this.activity.listFragment2;
                        if (downloadListFragment2 != null) {
                            intent.getStringExtra("status");
                            String path2 = intent.getStringExtra("path");
                            ArrayList arrayList = downloadListFragment2.cachedFiles;
                            // An empty pending list means no deletion is in progress, so stray
                            // confirmations are ignored.
                            if (arrayList.size() != 0) {
                                if (arrayList.contains(path2)) {
                                    arrayList.remove(path2);
                                }
                                // once every pending deletion is confirmed, drop the selected items
                                if (arrayList.size() == 0) {
                                    // Items are rebuilt keeping only the positions not selected.
                                    // Selected positions are stored as strings, hence
                                    // String.valueOf. With items A, B, C and selection {"1"}, the
                                    // result is A, C.
                                    ArrayList arrayList2 = new ArrayList();
                                    int i2 = 0;
                                    while (true) {
                                        if (i2 >= downloadListFragment2.items.size()) {
                                            break;
                                        }

                                        MediaFile JL_mediafile = (MediaFile) downloadListFragment2.items.get(i2);
                                        if (!downloadListFragment2.selectedPositions.contains(String.valueOf(i2))) {
                                            arrayList2.add(JL_mediafile);
                                        }
                                        i2++;
                                    }
                                    downloadListFragment2.items = arrayList2;
                                    Message message2 = new Message();
                                    message2.what = 8;
                                    downloadListFragment2.selectionListener.sendMessage(message2);
                                    // Cleared only after message 8 is sent, since the kept items
                                    // were chosen against this selection.
                                    downloadListFragment2.selectedPositions.clear();
                                }
                            }
                        }
                        DownloadListFragment downloadListFragment = this.activity.listFragment;
                        if (downloadListFragment != null) {
                            intent.getStringExtra("status");
                            String path2 = intent.getStringExtra("path");
                            // Same rule as above, using pendingKeys and selectedKeys.
                            ArrayList arrayList = downloadListFragment.pendingKeys;
                            if (arrayList.size() != 0) {
                                if (arrayList.contains(path2)) {
                                    arrayList.remove(path2);
                                }
                                if (arrayList.size() == 0) {
                                    ArrayList arrayList2 = new ArrayList();
                                    int i2 = 0;
                                    while (true) {
                                        if (i2 >= downloadListFragment.items.size()) {
                                            break;
                                        }

                                        MediaFile JL_mediafile = (MediaFile) downloadListFragment.items.get(i2);
                                        if (!downloadListFragment.selectedKeys.contains(String.valueOf(i2))) {
                                            arrayList2.add(JL_mediafile);
                                        }
                                        i2++;
                                    }
                                    downloadListFragment.items = arrayList2;
                                    Message message2 = new Message();
                                    message2.what = 8;
                                    downloadListFragment.actionHelper.sendMessage(message2);
                                    downloadListFragment.selectedKeys.clear();
                                }
                            }
                        }
                    }
                }
                break;
            default:
                if (intent.getAction().equals("com.jia.Socket.ReceiveStr")) {
                    String action = intent.getExtras().getString("action");
                    // "RcvStr" finishes with the value t yields from the content. "HeartBeat"
                    // finishes with 6, and other actions are ignored.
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
