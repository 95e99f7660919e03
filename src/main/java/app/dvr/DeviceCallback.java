/*
 * Routes the camera's answers to access and delete requests by kind. Every path ends in
 * FileListCache.onResult, and the access answer also settles the link state that waiting threads
 * depend on.
 */
package app.dvr;

import com.garretro.marubox.activity.DeviceSettingTask;
import com.jieli.lib.dv.control.SendResponse;

import app.files.ui.DownloadListFragment;
import app.files.ui.DownloadListFragment2;

import java.util.Map;

/**
 * Kind 1: the camera's answer to this app's access (target FileListCache): the link counts as up
 * only when the camera accepts. Kinds 2 and 3: the answer to a delete request of a
 * DeviceSettingTask working for DownloadListFragment (2) or DownloadListFragment2 (3); a refused
 * delete shows the failure message, accepted deletes come back one by one as FILES_DELETE notices.
 */
public final class DeviceCallback implements SendResponse {
    public final int kind;
    public final Object target;

    public DeviceCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResponse(int code, String topic, Map<String, String> params) {
        FileListCache cache = FileListCache.getInstance();
        switch (this.kind) {
            case 1:
                // The state is set and the waiter woken under one hold of the lock.
                synchronized (cache.lock) {
                    // Code 0 moves the state to 2 (accepted). Any other code drops it to 0 and
                    // closes the client, so a refused link is not left open.
                    cache.connectState = code == 0 ? 2 : 0;
                    if (code != 0) {
                        cache.client.close();
                    }
                    // onResult takes the same lock again. Java monitors are reentrant, so this
                    // call does not block.
                    cache.onResult(code, topic, params);
                    cache.lock.notifyAll();
                }
                // Returns here so the access answer reaches onResult only once, not a second time
                // below the switch.
                return;
            case 2:
                // Only a refusal notifies the fragment's handler. The target must be a
                // DeviceSettingTask whose own target is a DownloadListFragment, or the casts
                // throw.
                if (code != 0) {
                    ((DownloadListFragment) ((DeviceSettingTask) this.target).target).listHandler.sendEmptyMessage(10);
                }
                break;
            case 3:
                // Same as kind 2, but the task's target must be a DownloadListFragment2.
                if (code != 0) {
                    ((DownloadListFragment2) ((DeviceSettingTask) this.target).target).listHandler.sendEmptyMessage(10);
                }
                break;
        }
        // Delete answers go on to the cache whether accepted or not; the cache broadcasts only the
        // successful ones.
        cache.onResult(code, topic, params);
    }
}
