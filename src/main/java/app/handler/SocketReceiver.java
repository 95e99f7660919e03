/*
 * Turns broadcasts into screen updates for whichever screen registered the receiver. kind decides
 * both which broadcasts count and which screen type activity is cast to. Kind 1 maps socket
 * replies to error codes on a BaseActivity. Kind 2 maps camera parameter topics to controls on a
 * DeviceSettingActivity. Other kinds do nothing.
 */
package app.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import app.http.XmlReplyParser;

import app.http.OptionLists;
import app.media.OptionItem;

import com.garretro.marubox.activity.BaseActivity;
import com.garretro.marubox.activity.DeviceSettingActivity;

/**
 * kind selects the receiver's job. 1: an open screen (BaseActivity) hears the socket service's
 * "com.jia.Socket.ReceiveStr" broadcasts; a camera reply ("RcvStr") passes its status code to
 * handleErrorCode and a lost heartbeat ("HeartBeat") passes 6. 2: the settings screen hears the
 * family 5 camera's "g_jieliParamBroadcast" parameters and shows them.
 */
public final class SocketReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object activity;

    public SocketReceiver(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1: {
                // Kind 1 checks the action itself, so any other broadcast delivered to this
                // receiver is ignored.
                if (!"com.jia.Socket.ReceiveStr".equals(intent.getAction())) {
                    return;
                }
                String action = intent.getStringExtra("action");
                // The cast throws if a kind 1 receiver was given anything but a BaseActivity.
                BaseActivity base = (BaseActivity) activity;
                if ("RcvStr".equals(action)) {
                    // parseStatus yields -1 for an empty or unreadable reply. When the reply
                    // carries a Value, that value is passed instead of 0.
                    base.handleErrorCode(XmlReplyParser.parseStatus(intent.getStringExtra("content")));
                } else if ("HeartBeat".equals(action)) {
                    base.handleErrorCode(6);
                }
                break;
            }
            case 2: {
                // Kind 2 does not check the action; any broadcast without a topic extra is
                // dropped.
                String topic = intent.getStringExtra("topic");
                if (topic == null) {
                    return;
                }
                DeviceSettingActivity setting = (DeviceSettingActivity) activity;
                if (topic.equals("VIDEO_MIC")) {
                    String mic = intent.getStringExtra("mic");
                    // The button is selected only for exactly "1". A missing mic extra leaves the
                    // button as it was.
                    if (mic != null) {
                        setting.audioButton.setSelected(mic.equals("1"));
                    }
                } else if (topic.equals("GRA_SEN")) {
                    // The gra extra is an index into gsensorLevels. A bad value becomes -1, fails
                    // the range check, and the text stays unchanged.
                    int index = toInt(intent.getStringExtra("gra"));
                    if (index >= 0 && index < OptionLists.gsensorLevels.size()) {
                        setting.gsensorText.setText(((OptionItem) OptionLists.gsensorLevels.get(index)).label);
                    }
                } else if (topic.equals("VIDEO_LOOP")) {
                    // The camera counts minutes (0 off, 1, 3, 5); the list holds them in that order.
                    int minutes = toInt(intent.getStringExtra("cyc"));
                    // For example, cyc "3" gives index 2. A value that is not listed, such as "2",
                    // gives -1 and leaves the text as it was.
                    int index = minutes == 0 ? 0 : minutes == 1 ? 1 : minutes == 3 ? 2 : minutes == 5 ? 3 : -1;
                    if (index >= 0 && index < OptionLists.recordCycles.size()) {
                        setting.recordCycleText.setText(((OptionItem) OptionLists.recordCycles.get(index)).label);
                    }
                } else if (topic.equals("SD_STATUS")) {
                    // Values are shown as sent with "M" appended, so total "7600" shows "7600M".
                    // Each field is set only when its extra is present.
                    String total = intent.getStringExtra("total");
                    String free = intent.getStringExtra("free");
                    if (total != null) {
                        setting.storageText.setText(total + "M");
                    }
                    if (free != null) {
                        setting.sizeText.setText(free + "M");
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Null or non-numeric text gives -1, which every caller treats as out of range.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (Exception e) {
            return -1;
        }
    }
}
