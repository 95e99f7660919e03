/*
 * Background worker behind PlayerActivity.record. It waits, closes the stream, sends the on or off
 * command for sources 1, 2 or 4, updates activity.playing only when the command returns 0, reopens
 * the stream after another wait and posts a success or failure toast.
 */
package com.garretro.marubox.activity;

import app.camera.net.CameraApi;
import app.command.DeviceCommandClient;
import app.http.HttpHelper;
import app.http.MediaUtils;

/**
 * Worker that switches recording on or off for the active source. It restarts preview and
 * stream and clears activity.recording at the end.
 */
public final class RecordThread extends Thread {
    public final PlayerActivity activity;
    public final boolean restartStream;
    public final boolean turnOn;

    public final boolean notifyResult;


    public RecordThread(PlayerActivity activity, boolean turnOn, boolean notifyResult){
      this.activity = activity;
      this.notifyResult = notifyResult;
      this.turnOn = turnOn;
      // Always true from this constructor, so every run reopens the stream.
      restartStream = true;
    }

    @Override
    public final void run() {
      try { 
          // A 500 ms pause before closing the stream; an interrupt only cuts the wait short.
          Thread.sleep(500L);
      } catch (InterruptedException e) {
          e.printStackTrace();
      }
      activity.closeStream();

      // This sentinel stays in place for any source other than 1, 2 and 4, so playing is left
      // unchanged.
      int result = -11111;
      if (this.turnOn) {
          if (MediaUtils.sourceType == 1) result = app.http.XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2001On));
          else if (MediaUtils.sourceType == 2) result = CameraApi.setWorkMode(true);
          else if (MediaUtils.sourceType == 4) { DeviceCommandClient.toggleRecording(); result = 0; }
          if (result == 0) {
            this.activity.playing = true;
            // Passes 0 so the recording-time count starts again from zero.
            PlayerActivity.startPreview(this.activity, 0);
          }
      } else {
          if (MediaUtils.sourceType == 1) result = app.http.XmlReplyParser.parseStatus(HttpHelper.fetchText(HttpHelper.urlCmd2001Off));
          else if (MediaUtils.sourceType == 2) result = CameraApi.setWorkMode(false);
          else if (MediaUtils.sourceType == 4) { DeviceCommandClient.toggleRecording(); result = 0; }
          if (result == 0) {
              this.activity.playing = false;
              PlayerActivity.updatePlayState(this.activity);
          }
      }
      if (restartStream) {
          try {
              Thread.sleep(500L);
          } catch (InterruptedException e) {
              e.printStackTrace();
          }
          activity.startStream();
      }
      if (this.notifyResult) {
          // Toast 0 when playing did not reach the requested state, toast 1 when it did.
          if (this.activity.playing != this.turnOn) {
              this.activity.runOnUiThread(new ToastRunnable(this, 0));
          } else {
              this.activity.runOnUiThread(new ToastRunnable(this, 1));
          }
      }
      // Cleared last, so record accepts a new tap only after the stream restart and the toast have
      // been handled.
      this.activity.recording = false;
    }
}
