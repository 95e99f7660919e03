/*
 * Receives broadcasts for PlayerActivity, with the constructor's eventType choosing how each
 * intent is handled. Type 0 reads a JSON "data" extra and starts a preview or updates the play
 * state when a normal recording starts or stops while the activity is not recording. Any other
 * type dispatches on the intent action. Socket replies and heartbeats, and VIDEO_CTRL and
 * BAT_STATUS broadcasts, become messages on activity.uiHandler; RecordState and PULL_VIDEO_STATUS
 * act on the activity directly.
 */
package com.garretro.marubox.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import app.dvr.FileListCache;

import java.util.Objects;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class PlayerEventReceiver extends BroadcastReceiver {

    /**
     * The activity every branch reads state from and sends messages or calls to.
     */
    public final PlayerActivity activity;

    /**
     * 0 selects the JSON handler; every other value selects the action-based handler.
     */
    public final int eventType;

    public PlayerEventReceiver(PlayerActivity activity, int eventType) {
        this.eventType = eventType;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        PlayerActivity activity = this.activity;
        switch (eventType) {
            case 0: {
                String data = intent.getStringExtra("data");
                try {
                    // A payload that is not a JSON object fails the cast, and the catch below
                    // ignores it.
                    JSONObject object = ( JSONObject ) new JSONTokener(data).nextValue();
                    Objects.toString(object);
                    // getString throws when a key is missing, so an event without arg1, arg2 or
                    // eventid does nothing.
                    object.getString("arg1");
                    String arg2 = object.getString("arg2");
                    String eventId = object.getString("eventid");

                    // Events arrive only for NORM_REC and only while the activity is not recording
                    // itself; other values fall through silently.
                    if ( arg2.equals("NORM_REC") && !activity.recording ) {
                        if ( eventId.equals("STATEMNG_START")) {
                            PlayerActivity.startPreview(activity, 0);
                        } else if ( eventId.equals("STATEMNG_STOP")) {
                            PlayerActivity.updatePlayState(activity);
                        }
                    }
                } catch ( Exception e) {
                }
                break;
            }
            default: {
            	
                String action = intent.getAction();
                if ( action.equals("com.jia.Socket.ReceiveStr") ) {
                    String socketAction = intent.getExtras().getString("action");
                    if ( socketAction.equals("RcvStr")) {
                        String content = intent.getExtras().getString("content");
                        // The parsed status goes out as arg1 of message 3. The heartbeat branch
                        // reuses message 3 with the fixed arg1 of 6.
                        int responseValue = app.http.XmlReplyParser.parseStatus( content );
                        Message message = new Message();
                        message.what = 3;
                        message.arg1 = responseValue;
                        activity.uiHandler.sendMessage(message);
                    } else if (socketAction.equals("HeartBeat")) {
                        Message message = new Message();
                        message.what = 3;
                        message.arg1 = 6;
                        activity.uiHandler.sendMessage(message);
                    } else if (socketAction.equals("RecordState")) {
                        int content = intent.getExtras().getInt("content");
                        int seconds = activity.recordSeconds;
                        // Positive content with recordSeconds 0 starts a preview; content 0 with
                        // positive seconds updates play state and resets the seconds. Example:
                        // content 2, seconds 0 gives startPreview(2); content 0, seconds 3 gives an
                        // update and seconds 0. Other pairs do nothing.
                        if ( content <= 0 || seconds != 0 ) {
                            if ( content == 0 && seconds > 0) {
                                PlayerActivity.updatePlayState(activity);
                                activity.recordSeconds = 0;
                            }
                        } else {
                            PlayerActivity.startPreview(activity, content);
                        }
                    }
                }
                else if (action.equals("g_jieliParamBroadcast")) {
                    String key = intent.getStringExtra("topic");
                    if (key.equals("VIDEO_CTRL")) {
                        Message msg = new Message();
                        msg.what = 0;
                        // arg1 is 1 when the cached videoState is positive and -1 otherwise, zero
                        // included.
                        msg.arg1 =FileListCache.getInstance().videoState > 0 ? 1 : -1;
                        activity.uiHandler.sendMessage(msg);
                    } else if (key.equals("VIDEO_MIC")) {
                    } else if (key.equals("BAT_STATUS")) {
                        // The level extra must be a decimal integer string; anything else throws
                        // from this call, since this branch has no catch.
                        int level = Integer.valueOf(intent.getStringExtra("level"));
                        Message msg = new Message();
                        msg.what = 1025;
                        msg.arg1 = level;
                        activity.uiHandler.sendMessage(msg);
                    } else if (key.equals("PULL_VIDEO_STATUS")) {
                        // Sets the view directly instead of going through uiHandler, based on the
                        // cached pullVideoEnabled flag.
                        activity.liveButton.setVisibility(FileListCache.getInstance().pullVideoEnabled ? View.VISIBLE : View.GONE);
                    }
                }
                
                break;
            }
        }
    }
}
