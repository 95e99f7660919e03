/*
 * Callbacks for the client's owner; ResponseHandler delivers parsed settings through
 * onSettingsReceived.
 */
package camera.link;

import java.util.HashMap;

public interface StatusListener {
    void onProgress(long current, long total);
    void onMessage(String message);
    void onComplete();
    void onSettingsReceived(HashMap settings);
}
