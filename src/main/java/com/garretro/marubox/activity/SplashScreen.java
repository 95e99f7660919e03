/*
 * Launch screen that runs the permission check and then records the current Wi-Fi network.
 * onCreate exits at once when the launch only brought an existing task to the front. Otherwise it
 * sets up the window and handler and calls the dispatcher's permissionSucceed check. connectWifi
 * runs at most once per instance, reached either from the dispatcher or from
 * onRequestPermissionsResult, stores the Wi-Fi network id and sends message 1 to the handler.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import app.handler.MessageHandler;
import app.http.MediaUtils;

import com.garretro.marubox.R;

public class SplashScreen extends Activity {
  public SplashScreen self;
  /**
   * Guards connectWifi, which both the dispatcher and onRequestPermissionsResult call after a
   * grant.
   */
  public boolean wifiChecked = false;
  public MessageHandler handler;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    MediaUtils.setTransparentStatusBar(this);

    int flags = this.getIntent().getFlags();
    // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was only brought forward, so this
    // instance finishes without any setup.
    if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
      return;
    }

    SplashScreen self = this.self = this;

    Window window = self.getWindow();
    // Asks for a 32-bit RGBA window with dithering.
    window.setFormat(PixelFormat.RGBA_8888);
    window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

    WindowManager windowManager = (WindowManager) self.getSystemService(WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    Point p = new Point();
    Display display = windowManager.getDefaultDisplay();
    display.getRealMetrics(metrics);

    WindowManager windowManager2 = (WindowManager) self.getSystemService(WINDOW_SERVICE);
    DisplayMetrics metrics2 = new DisplayMetrics();
    windowManager2.getDefaultDisplay().getRealMetrics(metrics2);

    setContentView(R.layout.splash_screen);

    // Built before the permission check, because when the permissions are already held connectWifi
    // runs at once and sends to this handler.
    this.handler = new MessageHandler(8, this);

    SplashScreenPermissionsDispatcher
            .permissionSucceedWithPermissionCheck(this); 

  }

  public final void connectWifi() {
    if (this.wifiChecked) {
      return;
    }
    this.wifiChecked = true;
    try {
      SplashScreen self = this.self;
      WifiManager wifiManager = (WifiManager) self.getSystemService(Context.WIFI_SERVICE);
      WifiInfo connectionInfo = wifiManager.getConnectionInfo();
      // A null connection info leaves the stored network id unchanged, and any exception is
      // caught, so message 1 is still sent.
      if (connectionInfo != null) {
        MediaUtils.wifiNetworkId = connectionInfo.getNetworkId();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Delay 0 queues message 1 to run after the current callback returns.
    this.handler.sendEmptyMessageDelayed(1, 0);
  }


  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    SplashScreenPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    // Called even when permissions were denied, so startup still goes on; wifiChecked stops a
    // second run after a grant.
    connectWifi();
  }
}
