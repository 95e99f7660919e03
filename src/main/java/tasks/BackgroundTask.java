/*
 * A Runnable whose kind chooses the job. Kind 1 invalidates each entry of SETTING_TOPICS in the
 * shared FileListCache, in array order, and any other kind does nothing.
 */
package tasks;

import app.dvr.FileListCache;

/**
 * kind 1: asks the family 5 camera for the parameters the settings screen shows. The answers come
 * back as "g_jieliParamBroadcast" broadcasts.
 */
public final class BackgroundTask implements Runnable {
    public static final String[] SETTING_TOPICS = {"VIDEO_MIC", "GRA_SEN", "VIDEO_LOOP", "SD_STATUS"};

    public final int kind;

    public BackgroundTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // The singleton is fetched once and reused for all four topics.
                FileListCache cache = FileListCache.getInstance();
                for (String topic : SETTING_TOPICS) {
                    cache.invalidate(topic);
                }
                break;
            default:
                break;
        }
    }
}
