// Stand-in for the Jieli DV SDK (not served by any registry): what a DeviceClient reports without
// being asked. Written from the app's callers; speaks to stubs/standin/Family5Camera.
package com.jieli.lib.dv.control;

import java.util.Map;

public interface DeviceListener {
    /** After create(): true once the link is up, false when it cannot be made or is lost. */
    void onConnection(boolean connected);

    /** A state the device announces (a setting changed, a file list ready, a file deleted...). */
    void onNotify(String topic, Map<String, String> params);
}
