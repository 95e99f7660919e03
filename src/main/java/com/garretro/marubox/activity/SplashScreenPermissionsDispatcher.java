/*
 * Routes SplashScreen's permission flow. Four entry points each check the same INTERNET and
 * POST_NOTIFICATIONS pair: when the pair is held they continue at once with connectWifi, otherwise
 * they request it under their own code, 0 to 3. onRequestPermissionsResult maps that code back and
 * continues only when every permission was granted. The rationale path alone keeps state: a static
 * pending request that is stored before its request and cleared when its result arrives.
 */
package com.garretro.marubox.activity;

import java.lang.ref.WeakReference;

import app.common.ChannelHolder;
import androidx.core.app.ActivityCompat;
import app.permission.PendingPermissionRequest;
import app.permission.PermissionGrants;
import app.permission.RationaleRequest;

final class SplashScreenPermissionsDispatcher {
  /**
   * All four arrays hold the same two permissions; only the request codes tell the flows apart.
   */
  private static final String[] PERMISSION_PERMISSIONASKAGAIN = { "android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS" };

  private static final int REQUEST_PERMISSIONASKAGAIN = 0;

  /**
   * Set only when the rationale entry point must request; read and cleared when the code-2 result
   * arrives.
   */
  private static PendingPermissionRequest PENDING_PERMISSIONSHOWRATIONABLE;

  private static final String[] PERMISSION_PERMISSIONDENIED = { "android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS" };

  private static final int REQUEST_PERMISSIONDENIED = 1;

  private static final String[] PERMISSION_PERMISSIONSHOWRATIONABLE = { "android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS" };

  private static final int REQUEST_PERMISSIONSHOWRATIONABLE = 2;

  private static final String[] PERMISSION_PERMISSIONSUCCEED = { "android.permission.INTERNET", "android.permission.POST_NOTIFICATIONS" };

  private static final int REQUEST_PERMISSIONSUCCEED = 3;

  private SplashScreenPermissionsDispatcher() {
  }

  /**
   * A result that is not fully granted does nothing here; SplashScreen calls connectWifi on its
   * own after every result.
   */
  public static void onRequestPermissionsResult(SplashScreen splashScreen, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PERMISSIONASKAGAIN:
        if (PermissionGrants.allGranted(grantResults)) {
          splashScreen.connectWifi();
        }
        break;
      case REQUEST_PERMISSIONDENIED:
        if (PermissionGrants.allGranted(grantResults)) {
          splashScreen.connectWifi();
        }
        break;
      case REQUEST_PERMISSIONSHOWRATIONABLE:
        if (PermissionGrants.allGranted(grantResults)) {
          // The pending request reaches its screens through weak references, so a screen that was
          // collected is skipped.
          PendingPermissionRequest pending = PENDING_PERMISSIONSHOWRATIONABLE;
          if (pending != null) {
            ChannelHolder holder = (ChannelHolder) pending;
            SplashScreen screen0 = (SplashScreen) ((WeakReference) holder.targetRef).get();
            if (screen0 != null) {
              SplashScreen screen1 = (SplashScreen) ((WeakReference) ((ChannelHolder) ((RationaleRequest) holder.request)).targetRef).get();
              if (screen1 != null) {
                // screen1 comes from the rationale request's own holder; while it is alive the
                // permissions are requested again under code 2, and then connectWifi runs on
                // screen0.
                ActivityCompat.requestPermissions(screen1, PERMISSION_PERMISSIONSHOWRATIONABLE, REQUEST_PERMISSIONSHOWRATIONABLE);
              }
              screen0.connectWifi();
            }
          }
        }
        // Cleared whether or not the permissions were granted, so a later code-2 result with
        // nothing pending does nothing.
        PENDING_PERMISSIONSHOWRATIONABLE = null;
        break;
      case REQUEST_PERMISSIONSUCCEED:
        if (PermissionGrants.allGranted(grantResults)) {
          splashScreen.connectWifi();
        }
        break;
    }
  }

  /**
   * Already held: continue at once; otherwise request under code 0.
   */
  public static void permissionAskAgainWithPermissionCheck(SplashScreen target) {
    if (PermissionGrants.hasPermissions(target, PERMISSION_PERMISSIONASKAGAIN)) {
      target.connectWifi();
    }
    else {
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONASKAGAIN, REQUEST_PERMISSIONASKAGAIN);
    }
  }

  /**
   * Same flow as the ask-again check, but under request code 1.
   */
  public static void permissionDeniedWithPermissionCheck(SplashScreen target) {
    if (PermissionGrants.hasPermissions(target, PERMISSION_PERMISSIONDENIED)) {
      target.connectWifi();
    }
    else {
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONDENIED, REQUEST_PERMISSIONDENIED);
    }
  }

  /**
   * When the permissions are held, a live screen from the request is still asked for them under
   * code 2 before connectWifi runs. Otherwise the target and request are stored as pending, and
   * the request goes out under code 2.
   */
  public static void permissionShowRationableWithPermissionCheck(SplashScreen target, RationaleRequest request) {
    if (PermissionGrants.hasPermissions(target, PERMISSION_PERMISSIONSHOWRATIONABLE)) {
      SplashScreen screen = (SplashScreen) ((WeakReference) ((ChannelHolder) request).targetRef).get();
      if (screen != null) {
        ActivityCompat.requestPermissions(screen, PERMISSION_PERMISSIONSHOWRATIONABLE, REQUEST_PERMISSIONSHOWRATIONABLE);
      }
      target.connectWifi();
    }
    else {
      PENDING_PERMISSIONSHOWRATIONABLE = new ChannelHolder(target, request);
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSHOWRATIONABLE, REQUEST_PERMISSIONSHOWRATIONABLE);
    }
  }

  /**
   * The entry point SplashScreen.onCreate uses; requests under code 3 when the permissions are
   * missing.
   */
  public static void permissionSucceedWithPermissionCheck(SplashScreen target) {
    if (PermissionGrants.hasPermissions(target, PERMISSION_PERMISSIONSUCCEED)) {
      target.connectWifi();
    }
    else {
      ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONSUCCEED, REQUEST_PERMISSIONSUCCEED);
    }
  }
}
