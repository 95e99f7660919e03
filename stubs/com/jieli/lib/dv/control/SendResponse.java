// Stand-in for the Jieli DV SDK (not served by any registry): the answer to one request of
// DeviceClient. Written from the app's callers; speaks to stubs/standin/Family5Camera.
package com.jieli.lib.dv.control;

import java.util.Map;

public interface SendResponse {
    /** code 0 = done; -1 = not sent or the link closed first; anything else is the device's refusal. */
    void onResponse(int code, String topic, Map<String, String> params);
}
