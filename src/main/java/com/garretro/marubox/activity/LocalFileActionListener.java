/*
 * Handles clicks for LocalFileActivity, with the action code fixed at construction. Codes 0, 1 and
 * 4 send messages 6, 7 and 4 to the activity's handler, 3 finishes the activity, and any other
 * code sends message 3. Code 2 copies each path in LocalFileActivity.pendingDeleteFiles into the
 * device's shared DCIM storage: through MediaStore on API 29 and later, or by a direct file copy
 * followed by a media scan on older versions. One toast then reports the whole batch.
 */
package com.garretro.marubox.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;

import app.io.StreamUtil;
import app.media.MediaFile;

import com.garretro.marubox.R;

import okhttp3.internal.Util;

public final class LocalFileActionListener implements View.OnClickListener {
    public final int action;
    public final LocalFileActivity activity;
    public LocalFileActionListener(LocalFileActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0:
                activity.handler.sendEmptyMessage(6);
                break;
            case 1:
                activity.handler.sendEmptyMessage(7);
                break;
            case 2:
                // A static list on LocalFileActivity, so its contents are whatever that activity
                // last stored there.
                ArrayList pendingFiles = LocalFileActivity.pendingDeleteFiles;
                // Set by any file whose copy throws; it only picks which toast is shown and does
                // not stop the loop.
                boolean exportFailed = false;
                if (pendingFiles.size() > 0) {
                    for (int i = 0; i < pendingFiles.size(); i++) {
                        Context context = activity.activity;

                        File file = new File((String) pendingFiles.get(i));
                        String fileName = file.getName();
                        // The MIME type is guessed from the file name's extension only, not from
                        // the file's contents.
                        String mimeType = URLConnection.getFileNameMap().getContentTypeFor(fileName);
                        if (android.os.Build.VERSION.SDK_INT >= 29) {
                            // scoped storage: insert into the MediaStore and copy the bytes through the resolver
                            FileInputStream fileInputStream = null;
                            OutputStream outputStream = null;
                            Uri fileUri = null;
                            String mediaPath = Environment.DIRECTORY_DCIM;

                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

                            ContentResolver contentResolver = context.getContentResolver();
                            // Videos go to the Video collection and everything else to Images,
                            // both under the DCIM relative path.
                            if (MediaFile.isVideoFile(file.getName())) {
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, mediaPath);
                                fileUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                            } else {
                                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, mediaPath);
                                fileUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                            }
                            if (fileUri != null) {
                                try {
                                    // The new entry's bytes are written through the resolver's
                                    // stream, since the target is a content Uri rather than a file
                                    // path.
                                    outputStream = contentResolver.openOutputStream(fileUri);
                                    fileInputStream = new FileInputStream(file);
                                    StreamUtil.copy(fileInputStream, outputStream);
                                    fileInputStream.close();
                                    outputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // The streams are closed and the empty or partial entry is
                                    // removed from the gallery.
                                    Util.closeQuietly(fileInputStream);
                                    Util.closeQuietly(outputStream);
                                    contentResolver.delete(fileUri, null, null);
                                    exportFailed = true;
                                }
                            }
                        }
                        else {
                            
                            // Older versions write straight into public DCIM, creating it if
                            // missing.
                            String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                            if(!(new File(dcimPath).exists())) {
                                (new File(dcimPath)).mkdirs();
                            }
                            // Prefers DCIM/Camera when it exists: a.jpg goes to
                            // .../DCIM/Camera/a.jpg, otherwise to .../DCIM/a.jpg.
                            File cameraDir = new File(dcimPath + "/Camera");
                            if(cameraDir.exists()) {
                                dcimPath = cameraDir.getAbsolutePath();
                            }
                            
                            String outputFile = dcimPath + "/" + file.getName();
                            String filePath = file.getAbsolutePath();
                            InputStream inputStream = null;
                            FileOutputStream fileOutputStream = null;
                            try {
                                // A source path that no longer exists is skipped with no copy and
                                // no failure flag.
                                if ((new File(filePath)).exists() == true)  {
                                    int byteSum = 0;
                                    int byteRead = 0;
                                    inputStream = new FileInputStream(filePath);
                                    fileOutputStream = new FileOutputStream(outputFile);
                                    // Copied in 1444-byte chunks; byteSum is the running total
                                    // printed after each chunk, e.g. a 3000-byte file prints 1444,
                                    // 2888, 3000.
                                    byte[] buffer = new byte[1444];
                                    while ((byteRead = inputStream.read(buffer)) != -1) {
                                        byteSum = byteSum + byteRead;
                                        System.out.println(byteSum);
                                        fileOutputStream.write(buffer, 0, byteRead);
                                    }
                                    inputStream.close();
                                    fileOutputStream.close();
                                }
                            }
                            catch (Exception e) {
                                System.out.println("复制单个文件操作出错");
                                e.printStackTrace();
                                Util.closeQuietly(inputStream);
                                Util.closeQuietly(fileOutputStream);
                                // A partial copy is removed, so the scan below finds none.
                                if (fileOutputStream != null) {
                                    new File(outputFile).delete();
                                }
                                exportFailed = true;
                            }
                            // The scan makes the copied file visible to gallery apps on these
                            // older versions.
                            MediaScannerConnection.scanFile(context, new String[] {
                                outputFile
                            }, null, null);
                        }

                    }

                    // One toast is shown for the whole batch: the failure one when any file failed.
                    Context context = activity.activity;
                    Toast.makeText(context, context.getString(exportFailed ? R.string.export_failed : R.string.export_done), Toast.LENGTH_SHORT).show();
                }
                else {
                    Context context = activity.activity;
                    Toast toast = Toast.makeText(context, context.getResources().getString(R.string.no_file_selected), Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case 3:
                activity.finish();
                break;
            case 4:
                activity.handler.sendEmptyMessage(4);
                break;
            // Covers every code not listed above, including any value outside 0 to 4.
            default:
                activity.handler.sendEmptyMessage(3);
        }
    }
}
