package app.files.ui;

import android.content.DialogInterface;

import com.garretro.marubox.activity.DeviceSettingTask;

import java.util.ArrayList;

import app.filelist.GlideFileListAdapter;
import app.http.DownloadManager;
import app.http.DownloadTask;
import app.media.DownloadItem;
import app.media.MediaFile;

/**
 * Same flow as DeleteConfirmListener, but for DownloadListFragment2: action 0 starts
 * DeviceSettingTask 8, and other actions queue downloads.
 */
public final class CopyConfirmListener implements DialogInterface.OnClickListener {
	public final DownloadListFragment2 owner;
	public final int action;

	public CopyConfirmListener(DownloadListFragment2 owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(action){
			case 0:
				owner.handler.sendEmptyMessage(4);
				new Thread(new DeviceSettingTask(8, owner)).start();
			return;

			default: {
				owner.handler.sendEmptyMessage(4);
				GlideFileListAdapter adapter = owner.adapter;
				ArrayList selectedPositions = owner.selectedPositions;
				// mark selected entries that are not started (state 0) as queued; entries already
				// downloading (2), on disk (3) or waiting (4) keep their state
				for (int i = 0; i < selectedPositions.size(); i++) {
					String key = (String) selectedPositions.get(i);
					// Positions are stored as strings; Integer.valueOf turns "2" back into index
					// 2.
					MediaFile file = (MediaFile) adapter.items.get(Integer.valueOf(key));
					if (file.downloadStatus == 0) {
						file.downloadStatus = 4;
					}
				}
				adapter.notifyDataSetChanged();
				// hand each queued entry to the download manager
				for (int i = 0; i < selectedPositions.size(); i++) {
					String key = (String) selectedPositions.get(i);
					MediaFile file = (MediaFile) adapter.items.get(Integer.valueOf(key));
					// Only the entries the first pass queued get a task: entries in other states
					// stay skipped, and one already waiting keeps the task it has in tasks.
					if (file.downloadStatus == 4 && adapter.downloadManager.tasks.get(Integer.valueOf(key)) == null) {
						int position = Integer.valueOf(key);
						DownloadItem item = new DownloadItem();
						item.name = file.name;
						item.id = position;
						item.status = 4;
						item.position = file.progress;
						item.size = Integer.valueOf(file.getSize());
						item.path = file.path;
						item.timestamp = file.timestamp;
						DownloadManager manager = adapter.downloadManager;
						manager.tasks.put(item.id, item);
						// Mode 0 is the only difference from DeleteConfirmListener's queueing.
						DownloadTask task = new DownloadTask(item.id, 0, manager);
						manager.pendingTasks.add(task);
						manager.executor.submit(task);
					}
				}
			return;
			}
		}
	}
}
