/*
 * Holds the state shared by queued downloads: the items in a SparseArray keyed by each task's key,
 * the DownloadTask runnables in a pending list, and a one-thread executor so that tasks run one
 * after another. There are two lanes, and each has its own static busy and cancel flags. A task
 * picks its lane by its taskType, and it reads and clears these flags itself.
 */
package app.http;

import android.os.Handler;
import android.util.SparseArray;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载管理类
 */
public final class DownloadManager {
    public static DownloadManager instance = null;
    public static DownloadManager secondaryInstance = null;

    // 状态取值
    // 显示是否在使用
    public static boolean busy = false;
    public static boolean busySecondary = false;
    // 取消相关状态
    public static boolean cancelRequested = false;

    public static boolean cancelSecondary = false;

    /**
     * Set inside a task's read loop once the lane's cancel flag is seen. Tasks clear it when they
     * stop or fail, so the next task starts without it.
     */
    public boolean stopRequested;
    /**
     * Must be set before any task reports progress, because every progress message is obtained
     * from this handler.
     */
    public Handler handler;

    //one thread
    public final ExecutorService executor;

    // 多线程同步
    public static final Object lock = new Object();
    public static final Object secondaryLock = new Object();
    // 本地存储路径
    public String saveDir;

    //任务队列
    public final SparseArray tasks;
    public final ArrayList<DownloadTask> pendingTasks;

    /**
     * Both branches build the same state. saveDir starts null, so the first task to run fills it
     * from MediaUtils, using localDir for lane 0 and remoteDir for the other lane. File names are
     * later appended to saveDir without a separator.
     */
    public DownloadManager(int type) {
        switch (type) {
            case 1:
                saveDir = null;
                new DecimalFormat("###.00");
                new SimpleDateFormat("yyyyMMddHHmmss");
                tasks = new SparseArray<>();
                pendingTasks = new ArrayList<>();
                stopRequested = false;
                executor = Executors.newFixedThreadPool(1);
                return;
            default:
                saveDir = null;
                new DecimalFormat("###.00");
                new SimpleDateFormat("yyyyMMddHHmmss");
                tasks = new SparseArray<>();
                pendingTasks = new ArrayList<>();
                stopRequested = false;
                executor = Executors.newFixedThreadPool(1);
                return;
        }
    }

}
