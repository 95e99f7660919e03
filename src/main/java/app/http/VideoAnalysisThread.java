/*
 * Runs the native GPSAnalysis on a downloaded video, writing its result to the text file at
 * targetPath. Both taskType values make the same call. Any exception is swallowed, so a failed
 * analysis leaves the empty file DownloadTask created.
 */
package app.http;

import com.jni.gps.GPSAnalysis;

public final class VideoAnalysisThread extends Thread {

    /** 输入文件  */
    public String sourcePath;
    /** 解析文件  */
    public String targetPath;
    /**
     * Format code from DownloadTask: 1 for .mp4, 0 for .mov, 2 for any other extension.
     */
    public int format;

    public final int taskType;

    /**
     * 构造函数
     * @param type 依靠多个任务形式，单独定义标志
     */
    public VideoAnalysisThread(int type) {
        super();
        this.taskType = type;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                super.run();
                try {
                    GPSAnalysis gpsCtrl = new GPSAnalysis();
                    // Paths are passed as bytes in the platform default charset.
                    gpsCtrl.StartVideoAnalysis(sourcePath.getBytes(), targetPath.getBytes(), format);

                } catch (Exception e){
                }
                break;
            default:
                super.run();
                try {
                    //GPS的JNI接口
                    GPSAnalysis gpsCtrl = new GPSAnalysis();
                    gpsCtrl.StartVideoAnalysis(sourcePath.getBytes(), targetPath.getBytes(), format);
                } catch (Exception e){
                }
                break;
        }
    }

}
