/*
 * Downloads one queued item from a remote address into a local folder and reports each state
 * change through the manager's handler. run looks up the item by key and checks its lane's cancel
 * flag. It then builds the file and thumbnail URLs from MediaUtils.sourceType and streams the file
 * to saveDir in 8 KB chunks while posting progress. After the transfer it creates an empty text
 * file, starts a VideoAnalysisThread on the video and a StreamCloseThread on the input, and saves
 * the thumbnail. Every exit removes the item from tasks and this task from pendingTasks, and the
 * last queued task clears the lane's flags.
 */
package app.http;

import callback.NotificationSocketTask;
import app.dvr.FileListCache;
import app.camera.net.CameraApi;
import app.media.DownloadItem;

import android.graphics.Bitmap;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public final class DownloadTask implements Runnable {
    /** 所属的下载管理器 */
    public final DownloadManager thisManager;
    /** 关联的任务Key */
    public final int key;
    /** 下载进度值 */
    public int progress;

    /**
     * 0 selects the busy and cancelRequested flags and localDir as the fallback folder. Any other
     * value selects busySecondary, cancelSecondary and remoteDir. The helper threads get lane 0 or
     * 1 to match.
     */
    public final int taskType;

    /**
     * The item must already sit in manager.tasks under key, because run reads it from there.
     * progress holds the last percentage sent and starts at 0, so a report of 0 is never sent by
     * the read loop.
     */
    public DownloadTask(int key, int taskType, DownloadManager manager) {
        this.taskType = taskType;
        this.thisManager = manager;
        this.progress = 0;
        this.key = key;
    }

    /**
     * 发送进度消息，进度等于总量时置为完成状态(3)
     */
    public void fnUpdateProgress(DownloadItem obj) {
        // Both branches do the same thing. They obtain a message from the manager's handler, set
        // status 3 when the item's progress field equals its size field, and send the item object
        // itself as msg.obj. The receiver therefore sees any later changes made to that same
        // object.
        switch (taskType) {
            case 0:
                // 0.更新进度条
                Message msg = thisManager.handler.obtainMessage();
                if(obj.progress == obj.size){
                    obj.status = 3;
                }
                msg.obj = obj;
                msg.sendToTarget();
                break;
            default:
                // 0.更新进度条
                Message msg2 = thisManager.handler.obtainMessage();
                if(obj.progress == obj.size){
                    obj.status = 3;
                }
                msg2.obj = obj;
                msg2.sendToTarget();
                break;
        }
    }

    /**
     * Opening the stream or cutting the file name failed before the download's own catch: the
     * item goes back to idle and leaves the queue as it does there, and this lane is freed when
     * nothing else waits.
     */
    private void dropFailedTask(DownloadManager thisManager, InputStream is) {
        // Looked up again because an earlier path may already have removed the item. For example,
        // if is.close() in the inner catch throws, the lookup returns null and only the stream is
        // closed.
        DownloadItem failedItem = (DownloadItem) thisManager.tasks.get(key);
        if (failedItem != null) {
            // This task is still in pendingTasks here, so a size of 1 means no other task waits
            // and the lane's flags can be released.
            if (thisManager.pendingTasks.size() == 1) {
                if (taskType == 0) {
                    DownloadManager.busy = false;
                    DownloadManager.cancelRequested = false;
                } else {
                    DownloadManager.busySecondary = false;
                    DownloadManager.cancelSecondary = false;
                }
            }
            failedItem.status = 0;
            failedItem.progress = 0;
            // 0.更新进度条
            fnUpdateProgress(failedItem);
            thisManager.tasks.remove(key);
            thisManager.pendingTasks.remove(this);
            thisManager.stopRequested = false;
        }
        // The close runs on its own thread. A null is, from a failure before openStream returned,
        // is skipped by StreamCloseThread.
        StreamCloseThread threadStream = new StreamCloseThread(taskType == 0 ? 0 : 1);
        threadStream.stream = is;
        new Thread(threadStream).start();
    }

    @SuppressWarnings({"resource", "unused"})
    @Override
    public void run() {
        // Both cases run the same steps. They differ only in which static busy and cancel flags
        // they use, the fallback saveDir (localDir or remoteDir), and the lane number given to the
        // helper threads.
        switch (taskType) {
            case 0:
                // The lane is marked busy before the item lookup, so even a missing or cancelled
                // item leaves the flag set until one of the release checks below runs.
                DownloadManager.busy = true;

                // remoteThumbUrl stays null for source type 5 and for unknown source types, and a
                // null value skips the thumbnail step after the download.
                String remoteUrl = "";
                String remoteThumbUrl = null;
                // Declared outside the try so that the outer catch can pass it to dropFailedTask.
                // It is still null if the failure came before openStream returned.
                InputStream is = null;
                // 0.取得下载项数据
                try {
                    DownloadItem tempItemTask = null;
                    tempItemTask = (DownloadItem) thisManager.tasks.get(key);
                    // A waiting task cancelled from its row has no item left: it only leaves the
                    // queue, and the manager is free again once nothing is queued.
                    if (tempItemTask == null) {
                        thisManager.pendingTasks.remove(this);
                        if (thisManager.pendingTasks.isEmpty()) {
                            DownloadManager.busy = false;
                            DownloadManager.cancelRequested = false;
                        }
                        return;
                    }

                    // A cancel raised while this task waited resets the item to status 0 and
                    // progress 0, reports it, and drops it without opening a connection. The check
                    // on pendingTasks.size() == 1 counts this task itself, so only the last
                    // waiting task releases the lane.
                    if (DownloadManager.cancelRequested) {
                        if (thisManager.pendingTasks.size() == 1) {
                            DownloadManager.busy = false;
                            DownloadManager.cancelRequested = false;
                        }
                        tempItemTask.status = 0;
                        tempItemTask.progress = 0;
                        // 0.更新进度条
                        fnUpdateProgress(tempItemTask);

                        // 2.从下载项列表中删除
                        thisManager.tasks.remove(tempItemTask.id);
                        // 3.从下载任务列表中删除
                        thisManager.pendingTasks.remove(this);

                    } else {
                        // 1.设置下载项数据
                        tempItemTask.status = 2;
                        // 0.更新进度条
                        fnUpdateProgress(tempItemTask);

                        // For source type 1, the first three characters of path are cut off and
                        // backslashes become slashes. For example, "X:\DIR\F.MP4" becomes
                        // "DIR/F.MP4", which then replaces "FileNameXXX" in both URL templates. A
                        // path shorter than three characters makes substring throw, and control
                        // goes to the outer catch.
                        if (MediaUtils.sourceType == 1) {
                            String fileNameUrl = tempItemTask.path.substring(3, tempItemTask.path.length());
                            fileNameUrl = fileNameUrl.replace("\\", "/");

                            // 取得文件的URL信息
                            remoteUrl = HttpHelper.urlFileName
                                    .replace("FileNameXXX", fileNameUrl);
                            remoteThumbUrl = HttpHelper.urlFileNameCmd4001
                                    .replace("FileNameXXX", fileNameUrl);
                        }
                        else if (MediaUtils.sourceType == 4) {
                            // For source type 4, the path is appended to the device address
                            // unchanged. For the thumbnail, every "/SD/" is removed, so
                            // "/SD/DIR/F.MP4" gives the address followed by "/thumb/DIR/F.MP4".
                            String fileNameUrl = tempItemTask.path;

                            // 取得文件的URL信息
                            remoteUrl = "http://" + app.command.DeviceCommandClient.deviceAddress
                                    + fileNameUrl;
                            remoteThumbUrl = "http://" + app.command.DeviceCommandClient.deviceAddress + "/thumb/"
                                    + fileNameUrl.replace("/SD/", "");
                        }
                        else if (MediaUtils.sourceType == 2) {
                            // For source type 2, both addresses come from CameraApi, built from
                            // the item path.
                            remoteUrl = CameraApi
                                    .buildUrl(tempItemTask.path);
                            remoteThumbUrl = CameraApi
                                    .getThumbnailUrl(tempItemTask.path);
                        }
                        else if (MediaUtils.sourceType == 5) {
                            // For source type 5, only the file URL is looked up, so no thumbnail
                            // is fetched later.
                            remoteUrl = FileListCache
                                    .lookup(tempItemTask.path);
                        }

                        // 2.取得下载地址
                        //2-1:下载地址,字节流
                        is = HttpHelper.openStream(remoteUrl);

                        //2-2:下载根目录
                        if (thisManager.saveDir == null) {
                            // The first download fills the manager's saveDir and later tasks reuse
                            // it. The name is concatenated directly, so the directory string must
                            // end with a separator.
                            thisManager.saveDir = MediaUtils.localDir;
                        }
                        String saveDir = thisManager.saveDir;
                        File destDir = new File(saveDir);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        //2-3:本地全路径文件名
                        int size = is.available();
                        // pngName is the name up to its first dot; for example "F.MP4" gives "F",
                        // which names the text file. A name without a dot makes indexOf return -1,
                        // substring throws, and control goes to the outer catch.
                        String pngName = tempItemTask.name.substring(0,
                                tempItemTask.name.indexOf("."));

                        // The local file keeps the remote name, so an existing file of that name
                        // in saveDir is truncated and overwritten by the FileOutputStream.
                        tempItemTask.localName = tempItemTask.name;
                        String destFileFullPath = thisManager.saveDir
                                + tempItemTask.localName;

                        File destFile = new File(destFileFullPath);
                        // 3.下载数据
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(destFile);
                            int bytesCread = 0;
                            byte[] bufferOut = new byte[1024 * 8];
                            int processTimes = 0;
                            int currentProgress = 0;
                            while ((bytesCread = is.read(bufferOut, 0, bufferOut.length)) != -1) {
                                out.write(bufferOut, 0, bytesCread);
                                currentProgress += bytesCread;
                                // The percentage is computed in double and then truncated. For
                                // example, 4,194,304 bytes read of a 16,777,216-byte item gives
                                // 25. A size of 0 makes the quotient infinite, and the int cast
                                // turns it into Integer.MAX_VALUE. currentProgress is an int, so a
                                // total above 2,147,483,647 bytes wraps negative.
                                int tempProgress = (int) (currentProgress * 100.0 / tempItemTask.size);
                                // 每读取256次或下载完成时更新UI
                                if ((processTimes >= 256 || tempProgress == 100)
                                        && tempProgress != progress) {
                                    // The check uses the count of reads so far, which is never
                                    // reset. For the first 256 reads only reaching 100 is
                                    // reported; after that, every change of a whole percent is
                                    // reported. Comparing against progress stops the same value
                                    // from being sent twice.
                                    tempItemTask.progress = tempProgress;

                                    // 0.更新进度条
                                    fnUpdateProgress(tempItemTask);

                                    progress = tempProgress;
                                }
                                processTimes++;

                                 // The lane's cancel flag is copied into the manager's
                                 // stopRequested on each chunk. Either flag ends the loop only
                                 // after the current chunk has been written.
                                 if (DownloadManager.cancelRequested) {
                                 thisManager.stopRequested = true;
                                 }
                                 if (thisManager.stopRequested) {
                                 break;
                                 }
                            }
                            // The output is closed on every loop exit, before the stop check may
                            // delete the partial file.
                            out.close();

                            // Released here for both the stopped and the finished outcome, while
                            // this task still counts in pendingTasks.
                            if (thisManager.pendingTasks.size() == 1) {
                                DownloadManager.busy = false;
                                DownloadManager.cancelRequested = false;
                            }

                             if (thisManager.stopRequested) {
                            // A stopped download is first reported with status 5. Then the input
                            // is closed, the partial file deleted, and the item reset to status 0
                            // and progress 0 and reported again before it leaves both collections.
                            // stopRequested is cleared so the next task starts clean.
                            tempItemTask.status = 5;
                            // 0.更新进度条
                            fnUpdateProgress(tempItemTask);
                            is.close();
                            destFile.delete();
                            tempItemTask.status = 0;
                            tempItemTask.progress = 0;
                            // 0.更新进度条
                            fnUpdateProgress(tempItemTask);
                            // 2.从下载项列表中删除
                            thisManager.tasks.remove(tempItemTask.id);
                            thisManager.pendingTasks.remove(this);
                            thisManager.stopRequested = false;
                             return;
                             }

                            //修改文本路径
                            String textPath = MediaUtils.textDir
                                    + pngName + ".txt";
                            // Any earlier text file with the same base name is replaced by an
                            // empty one in textDir. The analysis thread then gets it as its
                            // target.
                            File txtPath = new File(textPath);
                            if (txtPath.exists()) {
                                txtPath.delete();
                            }
                            txtPath.createNewFile();

                            // The format code is 1 for .mp4, 0 for .mov and 2 for anything else.
                            // Only all-lower or all-upper extensions match, so ".Mp4" gives 2.
                            int intVideoType = 0;
                            if ((destFile.getAbsolutePath().endsWith(".MP4"))
                                    || (destFile.getAbsolutePath()
                                    .endsWith(".mp4"))) {
                                intVideoType = 1;
                            } else if ((destFile.getAbsolutePath()
                                    .endsWith(".MOV"))
                                    || (destFile.getAbsolutePath()
                                    .endsWith(".mov"))) {
                                intVideoType = 0;
                            } else {
                                intVideoType = 2;
                            }

                            // The analysis runs in the background, so the text file may still be
                            // empty when the item is reported complete below.
                            VideoAnalysisThread threadGps = new VideoAnalysisThread(0);
                            threadGps.sourcePath = destFile.getAbsolutePath();
                            threadGps.targetPath = textPath;
                            threadGps.format = intVideoType;
                            new Thread(threadGps).start();

                            // Starting a second thread for the close keeps this thread free to
                            // fetch the thumbnail.
                            StreamCloseThread threadStream = new StreamCloseThread(0);
                            threadStream.stream = is;
                            new Thread(threadStream).start();

                            // 提取下载图片
                            if (remoteThumbUrl != null) {
                                // The thumbnail is fetched on this thread before completion is
                                // reported. A failed fetch returns null and is skipped without
                                // failing the download.
                                String strPngPath = MediaUtils
                                        .thumbPath(tempItemTask.localName);
                                Bitmap bitmap = MediaUtils
                                        .downloadBitmap(remoteThumbUrl);
                                if (bitmap != null) {
                                    MediaUtils.saveBitmap(strPngPath, bitmap);
                                }
                            }
                            // 4.设置下载任务状态
                            tempItemTask.status = 3;
                            // 0.更新进度条
                            fnUpdateProgress(tempItemTask);

                            // 2.从下载项列表中删除
                            thisManager.tasks.remove(tempItemTask.id);
                            // 3.从下载任务列表中删除
                            thisManager.pendingTasks.remove(this);

                            ArrayList path = NotificationSocketTask.callbacks;
                        } catch (Exception e) {
                            // Any exception from writing, creating the text file or fetching the
                            // thumbnail lands here. The lane is released if this is the last task,
                            // the file on disk is deleted even when fully written, and the item is
                            // reset and removed as on a stop.
                            if (thisManager.pendingTasks.size() == 1) {
                                DownloadManager.busy = false;
                                DownloadManager.cancelRequested = false;
                            }
                            e.printStackTrace();
                            if (out != null) {
                                out.close();
                            }
                            destFile.delete();
                            tempItemTask.status = 0;
                            tempItemTask.progress = 0;
                            // 0.更新进度条
                            fnUpdateProgress(tempItemTask);

                            // 2.从下载项列表中删除
                            thisManager.tasks.remove(tempItemTask.id);
                            thisManager.pendingTasks.remove(this);
                            thisManager.stopRequested = false;
                            // If this close throws, the outer catch runs dropFailedTask, which
                            // finds the item already removed and only closes the stream again.
                            is.close();
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Reached by failures before the inner try, such as building the URL,
                    // openStream, a null stream, or cutting the name, and by exceptions thrown
                    // from the closes in the inner catch.
                    dropFailedTask(thisManager, is);
                }
                break;
            default:
                // The secondary lane repeats the steps above. It uses busySecondary and
                // cancelSecondary, remoteDir as the fallback folder, and lane 1 for the helper
                // threads.
                DownloadManager.busySecondary = true;
                remoteUrl = "";
                remoteThumbUrl = null;
                is = null;

                // 0.取得下载项数据
                try {
                    DownloadItem tempItemTask = null;
                    tempItemTask = (DownloadItem) thisManager.tasks.get(key);
                    // A missing item means the task was cancelled while waiting. It leaves the
                    // queue, and this lane is freed once the queue is empty.
                    if (tempItemTask == null) {
                        thisManager.pendingTasks.remove(this);
                        if (thisManager.pendingTasks.isEmpty()) {
                            DownloadManager.busySecondary = false;
                            DownloadManager.cancelSecondary = false;
                        }
                        return;
                    }
                    // Same early reset as lane 0, but it reads this lane's own cancel flag.
                    if (DownloadManager.cancelSecondary) {
                        if (thisManager.pendingTasks.size() == 1) {
                            DownloadManager.busySecondary = false;
                            DownloadManager.cancelSecondary = false;
                        }
                        tempItemTask.status = 0;
                        tempItemTask.progress = 0;
                        // 0.更新进度条
                        fnUpdateProgress(tempItemTask);
                        // 2.从下载项列表中删除
                        thisManager.tasks.remove(tempItemTask.id);
                        // 3.从下载任务列表中删除
                        thisManager.pendingTasks.remove(this);
                    } else {

                        // 1.设置下载项数据
                        tempItemTask.status = 2;
                        // 0.更新进度条
                        fnUpdateProgress(tempItemTask);

                        if (MediaUtils.sourceType == 1) {
                            // Same path cutting as lane 0: the first three characters are dropped
                            // and backslashes become slashes before the name replaces
                            // "FileNameXXX" in both templates.
                            String fileNameUrl = tempItemTask.path.substring(3, tempItemTask.path.length());
                            fileNameUrl = fileNameUrl.replace("\\", "/");

                            // 取得文件的URL信息
                            remoteUrl = HttpHelper.urlFileName
                                    .replace("FileNameXXX", fileNameUrl);
                            remoteThumbUrl = HttpHelper.urlFileNameCmd4001
                                    .replace("FileNameXXX", fileNameUrl);
                        } else if (MediaUtils.sourceType == 4) {
                            String fileNameUrl = tempItemTask.path;
                            // 取得文件的URL信息
                            remoteUrl = "http://" + app.command.DeviceCommandClient.deviceAddress
                                    + fileNameUrl;
                            remoteThumbUrl = "http://" + app.command.DeviceCommandClient.deviceAddress + "/thumb/"
                                    + fileNameUrl.replace("/SD/", "");
                        } else if (MediaUtils.sourceType == 2) {
                            remoteUrl = CameraApi
                                    .buildUrl(tempItemTask.path);
                            remoteThumbUrl = CameraApi
                                    .getThumbnailUrl(tempItemTask.path);
                        }else if (MediaUtils.sourceType == 5) {
                            remoteUrl = FileListCache
                                    .lookup(tempItemTask.path);
                        }

                        // 2.取得下载地址
                        is = HttpHelper.openStream(remoteUrl);

                        if (thisManager.saveDir == null) {
                            // saveDir belongs to the manager, so this fallback applies only when
                            // no earlier task of this manager has set it.
                            thisManager.saveDir = MediaUtils.remoteDir;
                        }
                        String saveDir = thisManager.saveDir;
                        // 3-1. 创建本地目录
                        File destDir = new File(saveDir);
                        if (!destDir.exists()) {
                            destDir.mkdirs();
                        }
                        // 3-2.  文件名处理
                        int size = is.available();

                        String pngName = tempItemTask.name.substring(0,
                                tempItemTask.name.indexOf("."));

                        tempItemTask.localName = tempItemTask.name;

                        String destFileFullPath = thisManager.saveDir
                                + tempItemTask.localName;
                        File destFile = new File(destFileFullPath);

                        // 4.下载数据
                        OutputStream out = null;
                        try {
                            // 4-1.  数据参数调整
                            out = new FileOutputStream(destFile);
                            int bytesCread = 0;
                            byte[] bufferOut = new byte[1024 * 8];
                            int processTimes = 0;
                            int currentProgress = 0;

                            // 4-2.  数据接收
                            while ((bytesCread = is.read(bufferOut, 0, bufferOut.length)) != -1) {
                                currentProgress += bytesCread;
                                out.write(bufferOut, 0, bytesCread);
                                // The count is added before the write here, but the percentage is
                                // the same as in lane 0 because both happen before it is computed.
                                int tempProgress = (int) (currentProgress * 100.0 / tempItemTask.size);
                                // 每读取256次或下载完成时更新UI
                                if ((processTimes >= 256 || tempProgress == 100)
                                        && tempProgress != progress) {
                                    tempItemTask.progress = tempProgress;

                                    // 0.更新进度条
                                    fnUpdateProgress(tempItemTask);
                                    progress = tempProgress;
                                }
                                processTimes++;
                                // Only cancelSecondary is read here, so a cancel on lane 0 does
                                // not stop this lane's transfer.
                                if (DownloadManager.cancelSecondary) {
                                    thisManager.stopRequested = true;
                                }
                                if (thisManager.stopRequested) {
                                    break;
                                }
                            }
                            out.close();

                            // The release happens before the stop check, exactly as in lane 0.
                            if (thisManager.pendingTasks.size() == 1) {
                                DownloadManager.busySecondary = false;
                                DownloadManager.cancelSecondary = false;
                            }
                            // 中断下载
                            if (thisManager.stopRequested) {
                                tempItemTask.status = 5;
                                // 0.更新进度条
                                fnUpdateProgress(tempItemTask);
                                is.close();
                                destFile.delete();
                                tempItemTask.status = 0;
                                tempItemTask.progress = 0;
                                // 0.更新进度条
                                fnUpdateProgress(tempItemTask);
                                // 2.从下载项列表中删除
                                thisManager.tasks.remove(tempItemTask.id);
                                thisManager.pendingTasks.remove(this);
                                thisManager.stopRequested = false;
                                return;
                            }

                            // 生成空的TXT文件
                            String textPath = MediaUtils.textDir
                                    + pngName + ".txt";
                            File txtPath = new File(textPath);
                            if (txtPath.exists()) {
                                txtPath.delete();
                            }
                            txtPath.createNewFile();

                            int intVideoType = 0;
                            if ((destFile.getAbsolutePath().endsWith(".MP4"))
                                    || (destFile.getAbsolutePath()
                                    .endsWith(".mp4"))) {
                                intVideoType = 1;
                            } else if ((destFile.getAbsolutePath()
                                    .endsWith(".MOV"))
                                    || (destFile.getAbsolutePath()
                                    .endsWith(".mov"))) {
                                intVideoType = 0;
                            } else {
                                intVideoType = 2;
                            }



                            // Lane 1 is passed to both helper threads, which run the same code for
                            // either lane.
                            VideoAnalysisThread threadGps = new VideoAnalysisThread(1);
                            threadGps.sourcePath = destFile.getAbsolutePath();
                            threadGps.targetPath = textPath;
                            threadGps.format = intVideoType;
                            new Thread(threadGps).start();

                            StreamCloseThread threadStream = new StreamCloseThread(1);
                            threadStream.stream = is;
                            new Thread(threadStream).start();

                            // 提取下载图片
                            if (remoteThumbUrl != null) {
                                String strPngPath = MediaUtils
                                        .thumbPath(tempItemTask.localName);
                                Bitmap bitmap = MediaUtils
                                        .downloadBitmap(remoteThumbUrl);
                                if (bitmap != null) {
                                    MediaUtils.saveBitmap(strPngPath, bitmap);
                                }
                            }

                            // 设置下载任务状态
                            tempItemTask.status = 3;
                            // 0.更新进度条
                            fnUpdateProgress(tempItemTask);

                            // 2.从下载项列表中删除
                            thisManager.tasks.remove(tempItemTask.id);
                            // 3.从下载任务列表中删除
                            thisManager.pendingTasks.remove(this);
                            // 4.下载完成
                            ArrayList path = NotificationSocketTask.callbacks;

                        } catch (Exception e) {
                            // Same cleanup as lane 0: the file is deleted, the item is reset and
                            // removed, and stopRequested is cleared. If is.close() throws, the
                            // outer catch runs dropFailedTask.
                            if (thisManager.pendingTasks.size() == 1) {
                                DownloadManager.busySecondary = false;
                                DownloadManager.cancelSecondary = false;
                            }
                            if (out != null) {
                                out.close();
                            }
                            destFile.delete();
                            e.printStackTrace();
                            tempItemTask.status = 0;
                            tempItemTask.progress = 0;
                            // 0.更新进度条
                            fnUpdateProgress(tempItemTask);

                            // 2.从下载项列表中删除
                            thisManager.tasks.remove(tempItemTask.id);
                            thisManager.pendingTasks.remove(this);
                            thisManager.stopRequested = false;
                            is.close();
                            return;
                        }

                    }

                } catch (Exception e) {
                    // Also reached when the closes in the inner catch throw; in that case the item
                    // is already gone and only the stream is closed.
                    dropFailedTask(thisManager, is);
                }
                break;
        }
    }

}
