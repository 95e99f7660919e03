/*
 * Builds the main menu screen, prepares the app's storage folders and starts the background
 * services. onCreate creates the storage folders through setupStorage, moves files once out of an
 * older MARUBOX folder, wires four menu buttons to onClick and starts SocketService. onResume
 * starts a background task on the first resume only, resets MediaUtils.sourceType to 0 and
 * restarts LuHisiMessageService when its static flag reports it stopped. Each click reruns
 * setupStorage, then either opens another screen or shows progressDialog and runs a
 * DeviceSettingTask on a new thread.
 */
package com.garretro.marubox.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RelativeLayout;

import app.dispatch.MultiTaskRunnable;
import app.download.MultiCallback;
import app.handler.MessageHandler;
import app.http.MediaUtils;
import camera.link.CameraClient;
import app.menu.MenuClickListener;
import androidx.core.view.ViewCompat;

import com.garretro.marubox.service.LuHisiMessageService;
import com.garretro.marubox.service.SocketService;

import java.io.File;
import java.util.ArrayList;

public class MainMenuActivity extends Activity implements	View.OnClickListener	{

	/**
	 * Assigned in initUI; onClick tells them apart by view id rather than by these references.
	 */
	public RelativeLayout				btnSyncTime	, btnReboot	, btnLocalFiles	, btnDeviceInfo;

	/**
	 * Self-reference assigned in onCreate before setupStorage runs, because the migration step and
	 * onClick read preferences through it.
	 */
	public MainMenuActivity			activity;
	public MultiCallback					progressDialog;
	public MessageHandler					handler;

	/**
	 * Lets onResume start the background task on the first resume only, not on every return to
	 * this screen.
	 */
	public boolean firstResume = true;

	public boolean sdCardPresent = false;
	
	@Override
	public final void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		MediaUtils.setTransparentStatusBar( this );
		setContentView( com.garretro.marubox.R.layout.activity_main_menu ); 

		activity = this;
		// Must run after activity is assigned and before initUI, so the folders exist before any
		// button can be pressed.
		setupStorage();

		initUI();
		Intent serverStartIntent = new Intent();
		serverStartIntent.setClass(this, SocketService.class);
		startService(serverStartIntent);
	}

	/**
	 * Creates each of the six MediaUtils folders when it is missing and ignores the result of
	 * mkdirs. Both onCreate and every onClick call it, so a folder deleted while the app runs is
	 * created again.
	 */
	public final void setupStorage() {
		File dir = new File(MediaUtils.videoDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		dir = new File(MediaUtils.localDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		dir = new File(MediaUtils.remoteDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		dir = new File(MediaUtils.thumbDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		dir = new File(MediaUtils.textDir);
		if(!dir.exists()){
			dir.mkdirs();
		}
		dir = new File(MediaUtils.workDir);
		if(!dir.exists()){
			dir.mkdirs();
		}

		// one-time move of files from the legacy MARUBOX folder into the current directories
		try {
			// Used as a preference key, not as a value: any non-empty stored value means the
			// migration has already run.
			final String migrationFlag = "20211003";
			String flagValue = MediaUtils.getPreference(activity, migrationFlag);
			if ((flagValue != null) && (flagValue.length() != 0)) {
			} else {
				// The flag is written before any file moves, so a crash partway through is not
				// retried on the next start.
				MediaUtils.putPreference(activity, migrationFlag, "exist");
				String legacyRoot = Environment.getExternalStorageDirectory() + "/MARUBOX/";
				
				// Parallel lists: the folder at index i in legacyDirs moves into the folder at the
				// same index in targetDirs.
				ArrayList<String> legacyDirs = new ArrayList<>();
				ArrayList<String> targetDirs = new ArrayList<>();
				
				legacyDirs.add(legacyRoot + "/Images/");
				targetDirs.add(MediaUtils.videoDir);
				
				legacyDirs.add(legacyRoot + "/Videos/");
				targetDirs.add(MediaUtils.localDir);
				
				legacyDirs.add(legacyRoot + "/lock/");
				targetDirs.add(MediaUtils.remoteDir);
				
				legacyDirs.add(legacyRoot + "/Thumbnail/");
				targetDirs.add(MediaUtils.thumbDir);
				
				legacyDirs.add(legacyRoot + "/GPSInfo/");
				targetDirs.add(MediaUtils.textDir);
				
				for (int idx = 0; idx < legacyDirs.size(); idx++) {
					String srcPath = legacyDirs.get(idx);
					String dstPath = targetDirs.get(idx);
					// A missing source folder, or one whose listing comes back null, is skipped
					// and the loop goes on to the next pair.
					if (!new File(srcPath).exists()) {
						continue;
					}
					File[] files = new File(srcPath).listFiles();
					if (files == null) {
						continue;
					}
					for (File srcFile : files) {
						srcFile.getAbsolutePath();
						// renameTo is a move on the same volume; its boolean result is not
						// checked, so a file that fails to move stays where it was.
						srcFile.renameTo(new File(dstPath + "/" + srcFile.getName()));
					}
					// File.delete removes only an empty directory, so this and the root delete
					// below succeed only when every file has moved.
					new File(srcPath).delete();
				}
				new File(legacyRoot).delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			Uri mediaUri = Uri.fromFile(new File(MediaUtils.localDir));

			// Asks the system media scanner to index localDir; any failure is ignored.
			sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", mediaUri ));
		} catch (Exception e) {
		}
	}

	private void initUI() {
		btnSyncTime = findViewById( com.garretro.marubox.R.id.btnSyncTime );
		btnReboot = findViewById( com.garretro.marubox.R.id.btnReboot );
		btnLocalFiles = findViewById( com.garretro.marubox.R.id.btnLocalFiles );
		btnDeviceInfo = findViewById( com.garretro.marubox.R.id.btnDeviceInfo );

		btnSyncTime.setOnClickListener( this );
		btnReboot.setOnClickListener( this );
		btnLocalFiles.setOnClickListener( this );
		btnDeviceInfo.setOnClickListener( this );

		// The camera settings entry is hidden, but it still gets a listener.
		findViewById( com.garretro.marubox.R.id.btnCameraSettings ).setVisibility( View.GONE );
		findViewById( com.garretro.marubox.R.id.btnCameraSettings ).setOnClickListener( new MenuClickListener(12, this) );

		ViewCompat.setOnApplyWindowInsetsListener( getWindow().getDecorView(), new MultiCallback(24, this) );

		handler = new MessageHandler(6, this);
		// Created last in initUI; onClick calls showDialog on it before starting each device task.
		progressDialog = new MultiCallback(activity, 2);
	}

	@Override
	public final void onResume() {
		super.onResume();

		if ( firstResume ) {
			firstResume = false;
			// The task runs on its own thread so that onResume returns without waiting for it.
			new Thread( new MultiTaskRunnable(19, this) ).start();
		}
		// Source type 3 has an open CameraClient connection that is closed on return to the menu,
		// then the type is cleared to 0.
		if (MediaUtils.sourceType == 3) {
			CameraClient.getInstance().disconnect();
		}
		MediaUtils.sourceType = 0;
		if (LuHisiMessageService.isStopped) {
			startService(new Intent(this, LuHisiMessageService.class));
		}
	}



	@Override
	public void onClick(View view) {
		// Runs before every button action, so the folders are checked each time.
		setupStorage();
        switch (view.getId()) {
            case com.garretro.marubox.R.id.btnLocalFiles: {
                Intent intent = new Intent(this, LocalFileActivity.class);
                startActivity(intent);
                break;
            }
            case com.garretro.marubox.R.id.btnSyncTime: {
                progressDialog.showDialog();
                // The second DeviceSettingTask argument picks the action: 4 here, 2 for reboot and
                // 3 for device info. The third argument is 5 for all three.
                new Thread(new DeviceSettingTask(this, 4, 5)).start();
                break;
            }
            case com.garretro.marubox.R.id.btnReboot: {
                progressDialog.showDialog();
                new Thread(new DeviceSettingTask(this, 2, 5)).start();
                break;
            }
            case com.garretro.marubox.R.id.btnDeviceInfo: {
                String ssid = MediaUtils.getPreference(activity, "curDeviceSSID");
                String version = MediaUtils.getPreference(activity, "curDeviceVersion");
                // The firmware screen opens only when both the stored SSID and the stored version
                // are non-empty. Otherwise the device is queried first with task code 3.
                if (MediaUtils.isNotEmpty(ssid) && MediaUtils.isNotEmpty(version)) {
                    Intent intent = new Intent(activity, DeviceFWUpdate.class);
                    startActivity(intent);
                } else {
                    progressDialog.showDialog();
                    new Thread(new DeviceSettingTask(this, 3, 5)).start();
                }
                break;
            }
        }
    }
}
