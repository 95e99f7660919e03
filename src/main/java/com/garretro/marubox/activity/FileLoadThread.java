/*
 * Loads the device's recorded-file lists on its own thread into a DownLoadFileActivity and signals
 * it through the activity's handler. The mode picks the source: the default branch pages through a
 * Config.cgi HTTP listing, 0 parses one XML reply, 1 queries CameraApi directory by directory, and
 * 2 only clears the lists and writes FileListCache entries. Every branch first sends message 2.
 * All but mode 2 end by filling activity.items and activity.eventItems, sorting them and sending
 * message 1.
 */
package com.garretro.marubox.activity;

import android.os.Message;

import com.garretro.marubox.service.SocketService;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import app.dvr.FileListCache;
import app.media.MediaFile;
import app.http.HttpHelper;
import app.http.MediaUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The mode is fixed at construction, and start() runs exactly one branch of run().
 */
public final class FileLoadThread extends Thread{

    public final DownLoadFileActivity activity;
    public final int mode;

    public FileLoadThread(DownLoadFileActivity owner, int mode) {
        super();
        this.mode=mode;
        this.activity=owner;
    }

    @Override
    public void run() {
        // The default label comes first but is still chosen only when mode is not 0, 1 or 2,
        // because switch matching ignores label order.
        switch (mode){
            default:
                // statePaused stays true for the whole paged fetch and is reset only just before
                // message 1 is sent.
                SocketService.statePaused = true;
                activity.handler.sendEmptyMessage(2);
                if (MediaUtils.usesPlaybackMode) {
                    // When MediaUtils.usesPlaybackMode is set, the set/Playback/enter command goes
                    // out before any listing request.
                    DeviceCommandClient.sendCommand(3, "set", "Playback", "enter");
                }
                // 清空缓存的数据。
                DeviceCommandClient.normalList.clear();
                DeviceCommandClient.eventList.clear();
                DeviceCommandClient.parkList.clear();

                ArrayList<String> dirActions = new ArrayList<>();//资源目录
                ArrayList<String> properties = new ArrayList<>();//资源类型

                dirActions.add("dir");//存储前置视频文件
                dirActions.add("reardir");//存储后置视频文件
                properties.add("Normal");//正常
                properties.add("Parking");
                properties.add("Event");//紧急
                // Six passes run, one for each property (Normal, Parking, Event) with both the dir
                // and reardir actions, so front and rear files of one kind end up in the same
                // list.
                for (String property : properties) {
                    for (String dirAction : dirActions) {
                        List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

                        // 分页读取，每页50条，直到某页不满50条
                        int size = 0;
                        // Worked example: 120 files answer offsets 0, 50 and 100 with 50, 50 and
                        // 20 entries; 20 is below 50, so paging stops after three requests. A
                        // failed request or a reply with no videoList leaves size at 0 and ends
                        // paging for that pair, and the pages already read are kept.
                        do {
                            // The offset is the count already collected, so each request starts
                            // where the previous page ended.
                            int offset = mediaFiles.size();
                            size = 0;
                            String api = String.format("http://%s/cgi-bin/Config.cgi?action=%s&property=%s", DeviceCommandClient.deviceAddress, dirAction, property);
                            api += String.format("&format=all&count=%d&from=%d", 50, offset);
                            Map<?, ?> listMap = null;
                            try {
                                Request.Builder requestBuilder = new Request.Builder();
                                requestBuilder.url(api);
                                requestBuilder.method("GET", null);
                                Request request = requestBuilder.build();
                                // A new client is built for every page, and only its connect
                                // timeout of 5 seconds differs from the defaults.
                                OkHttpClient defaultClient = new OkHttpClient();
                                OkHttpClient.Builder clientBuilder = defaultClient.newBuilder();
                                clientBuilder.connectTimeout(5L, TimeUnit.SECONDS);
                                OkHttpClient client = clientBuilder.build();
                                // execute() blocks this thread, and of the parsed map only the
                                // videoList entry is used below.
                                listMap = app.http.XmlReplyParser.parseFileList(client.newCall(request).execute().body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (listMap != null) {

                                List<MediaFile> files = (List<MediaFile>) listMap.get("videoList");
                                if (files != null) {
                                    mediaFiles.addAll(files);
                                    size = files.size();
                                }
                            }
                        } while (50 <= size);

                        // Only Event results go to eventList, so Parking joins Normal in
                        // normalList; an empty result adds nothing.
                        if (mediaFiles.size() > 0) {
                            if (property.equals("Event")) {
                                DeviceCommandClient.eventList.addAll(mediaFiles);
                            } else {
                                DeviceCommandClient.normalList.addAll(mediaFiles);
                            }
                        }
                    }
                }

                // The activity now refers to the same list objects as DeviceCommandClient, not
                // copies, so the sorts below also reorder those shared static lists.
                activity.items = DeviceCommandClient.normalList;
                // Earlier selections are dropped in this branch, whereas mode 0 only sorts them.
                activity.selectedItems.clear();
                activity.eventItems = DeviceCommandClient.eventList;
                // Sorting uses MediaFile's natural ordering, which Collections.sort requires
                // MediaFile to provide as Comparable.
                Collections.sort(activity.items);
                Collections.sort(activity.eventItems);

                SocketService.statePaused = false;
                Message msg = new Message();
                msg.what = 1;
                activity.handler.sendMessage(msg);
                break;
            case 0: {
                activity.handler.sendEmptyMessage(2);
                if (MediaUtils.usesPlaybackMode) {
                    // In playback mode the urlCmd3001Par2 request is sent first, and the thread
                    // then waits 200 ms before asking for the file list.
                    HttpHelper.fetchText(HttpHelper.urlCmd3001Par2);

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The reply is read as XML whose root holds ALLFile elements with File children; a
                // reply that fails to parse leaves every list empty.
                String html = HttpHelper.fetchText(HttpHelper.urlCmd3015); //3015 rsp
                Map<String, ?> list = new HashMap<String, Object>();
                List<MediaFile> imageList = new ArrayList<MediaFile>();
                List<MediaFile> videoList = new ArrayList<MediaFile>();
                List<MediaFile> lockList = new ArrayList<MediaFile>();
                List<MediaFile> videoViewList = new ArrayList<MediaFile>();
                List<MediaFile> gpslist = new ArrayList<MediaFile>();

                Document document;
                try {
                    document = DocumentHelper.parseText(html);
                    // 获取根节点
                    Element rootElement = document.getRootElement();
                    // 获取根节点下所有的ALLFile节点
                    List<Element> fileLists = rootElement.elements("ALLFile");
                    Iterator iter = fileLists.iterator();
                    while (iter.hasNext()) {
                        Element fileLeRoot = (Element) iter.next();
                        List<Element> files = fileLeRoot.elements("File");
                        for (Element fileElement : files) {
                            MediaFile file = new MediaFile();
                            // Each child of a File sets one MediaFile field by tag name. Unknown
                            // tags are ignored, and a repeated tag keeps its last value.
                            Iterator iterf = fileElement.elementIterator();
                            while (iterf.hasNext()) {
                                Element itemFile = (Element) iterf.next();
                                String pName = itemFile.getName();
                                String pContent = itemFile.getTextTrim();
                                if ("NAME".equals(pName)) {
                                    file.name = pContent;
                                } else if ("FPATH".equals(pName)) {
                                    file.path = pContent;
                                } else if ("SIZE".equals(pName)) {
                                    file.size = pContent;
                                } else if ("TIMECODE".equals(pName)) {
                                    file.timestamp = pContent;
                                } else if ("TIME".equals(pName)) {
                                    file.createTime = pContent;

                                } else if ("ATTR".equals(pName)) {
                                    file.type = pContent;
                                }
                            }
                            String type = file.type;
                            // Files with a missing or empty ATTR are left out of every list.
                            if (null != type && !"".equals(type)) {
                                // ATTR must be a decimal integer. A non-numeric value, a File
                                // without NAME, or a video without FPATH throws, and that stops
                                // parsing through the catch blocks below while the files already
                                // sorted are kept.
                                int fileAttr = Integer.valueOf(file.type);
                                // Upper-casing lets the .RAW test match the extension in any
                                // letter case.
                                String fileName = file.name.trim().toUpperCase();
                                // Bit 0 of ATTR marks a locked file: ATTR 3 gives 3 & 1 = 1, so it
                                // is locked, and ATTR 2 gives 0, so it is not.
                                if ((fileAttr & 0x01) == 0x01)// 锁定文件
                                {
                                    // Locked videos go to lockList unless their path contains
                                    // MOVIE_VIEW, which sends them to videoViewList whatever the
                                    // lock bit says. Images and .RAW files land in the same lists
                                    // either way, so the bit only splits the videos.
                                    if (MediaFile.isVideoFile(fileName)) {
                                        file.tag = "2";
                                        if (file.path.contains("MOVIE_VIEW")) {
                                            videoViewList.add(file);
                                        } else {
                                            lockList.add(file);
                                        }
                                    } else if (MediaFile.isImageFile(fileName)) {
                                        file.tag = "1";
                                        imageList.add(file);
                                    } else if (fileName.endsWith(".RAW")) {
                                        gpslist.add(file);
                                    }
                                } else {
                                    if (MediaFile.isVideoFile(fileName)) {
                                        file.tag = "2";
                                        if (file.path.contains("MOVIE_VIEW")) {
                                            videoViewList.add(file);
                                        } else {
                                            videoList.add(file);
                                        }
                                    } else if (MediaFile.isImageFile(fileName)) {
                                        file.tag = "1";
                                        imageList.add(file);
                                    } else if (fileName.endsWith(".RAW")) {
                                        gpslist.add(file);
                                    }
                                }
                            }

                        }
                    }
                    ((HashMap<String, List<MediaFile>>) list).put("imageList", imageList);
                    ((HashMap<String, List<MediaFile>>) list).put("videoList", videoList);
                    ((HashMap<String, List<MediaFile>>) list).put("lockList", lockList);
                    ((HashMap<String, List<MediaFile>>) list).put("videoViewList", videoViewList);
                    ((HashMap<String, List<MediaFile>>) list).put("gpslist", gpslist);

                } catch (DocumentException error) {
                    error.printStackTrace();
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // These casts succeed because both lists were created as ArrayList. Only videoList
                // and lockList reach the activity.
                activity.items = (ArrayList<MediaFile>) videoList;
                activity.eventItems = (ArrayList<MediaFile>) lockList;
                Collections.sort(activity.items);
                // In this branch selectedItems is sorted, not cleared.
                Collections.sort(activity.selectedItems);
                Collections.sort(activity.eventItems);
                // msg is declared in the default branch, but it is still in scope here because all
                // switch labels share one block.
                msg = new Message();
                msg.what = 1;
                activity.handler.sendMessage(msg);
                break;
            }
                case 1: {
                        activity.handler.sendEmptyMessage(2);

                        // If CameraApi reports recording, setWorkMode(false) is called before any
                        // directory is listed.
                        boolean isWorking = CameraApi.isRecording();
                        if(isWorking){//正在拍摄，切到播放状态
                            CameraApi.setWorkMode(false);
                        }

                        //前置--常規
                        int fileCount = CameraApi.getDirFileCount("front_norm");
                        ArrayList<String> front_norm_list;
                        // A count of 0 or less skips the list call. Otherwise the count is passed
                        // as a decimal string to fetch that many entries.
                        if(fileCount > 0){
                            front_norm_list = CameraApi.getDirFileList("front_norm",Integer.valueOf(fileCount).toString());
                            for(int i = 0 ; i < front_norm_list.size() ; i ++){
                                String item = front_norm_list.get(i);
                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setPath(item);
                                // Only names that MediaFile.isVideoFile accepts are kept. Front
                                // and back normal directories feed items, and the two emergency
                                // directories below feed eventItems.
                                if (MediaFile.isVideoFile(mediaFile.name)) {
                                    // Entries are appended to the activity's current lists, which
                                    // this branch never clears, so anything already in them
                                    // remains.
                                    activity.items.add(mediaFile);
                                }
                            }
                        }
                        //背后--常規
                        fileCount = CameraApi.getDirFileCount("back_norm");
                        ArrayList<String> back_norm_list;
                        if(fileCount > 0){
                            back_norm_list = CameraApi.getDirFileList("back_norm",Integer.valueOf(fileCount).toString());
                            for(int i = 0 ; i < back_norm_list.size() ; i ++){
                                String item = back_norm_list.get(i);
                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setPath(item);
                                if (MediaFile.isVideoFile(mediaFile.name)) {
                                    activity.items.add(mediaFile);
                                }
                            }
                        }
                        //前置--緊急
                        fileCount = CameraApi.getDirFileCount("front_emr");
                        ArrayList<String> front_emr_list;
                        if(fileCount > 0){
                            front_emr_list = CameraApi.getDirFileList("front_emr",Integer.valueOf(fileCount).toString());
                            for(int i = 0 ; i < front_emr_list.size() ; i ++){
                                String item = front_emr_list.get(i);
                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setPath(item);
                                if (MediaFile.isVideoFile(mediaFile.name)) {
                                    activity.eventItems.add(mediaFile);
                                }
                            }
                        }
                        //背后--緊急
                        fileCount = CameraApi.getDirFileCount("back_emr");
                        ArrayList<String> back_emr_list;
                        if(fileCount > 0){
                            back_emr_list = CameraApi.getDirFileList("back_emr",Integer.valueOf(fileCount).toString());
                            for(int i = 0 ; i < back_emr_list.size() ; i ++){
                                String item = back_emr_list.get(i);
                                MediaFile mediaFile = new MediaFile();
                                mediaFile.setPath(item);
                                if (MediaFile.isVideoFile(mediaFile.name)) {
                                    activity.eventItems.add(mediaFile);
                                }
                            }
                        }

                        // Both lists are sorted only after all four directories are read, so front
                        // and back files are interleaved by MediaFile's ordering.
                        Collections.sort(activity.items);
                        Collections.sort(activity.eventItems);
                        activity.handler.sendEmptyMessage(1);
                    }
                    break;
                // This branch only resets state: it clears the three activity lists and sets type
                // 1 on both cache keys, and unlike the other branches it never sends message 1.
                case 2:
                        activity.handler.sendEmptyMessage(2);
                        activity.selectedItems.clear();
                        activity.items.clear();
                        activity.eventItems.clear();

                        FileListCache.getInstance().put("BEHIND_MEDIA_FILES_LIST", "type", "1");

                        FileListCache.getInstance().put("FORWARD_MEDIA_FILES_LIST", "type", "1");

                        break;
        }
    }
}
