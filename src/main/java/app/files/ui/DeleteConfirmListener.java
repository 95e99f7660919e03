package app.files.ui;

import android.content.DialogInterface;

import com.garretro.marubox.activity.DeviceSettingTask;

import java.util.ArrayList;

import app.filelist.FileListAdapter;
import app.http.DownloadManager;
import app.http.DownloadTask;
import app.media.DownloadItem;
import app.media.MediaFile;

/**
 * Negative-button handler for the confirm dialogs: action 0 runs DeviceSettingTask 7 on a new thread,
 * and any other action queues the selected entries for download.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	public final DownloadListFragment owner;
	public final int action;

	public DeleteConfirmListener(DownloadListFragment owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(action){
			case 0:
				owner.handler.sendEmptyMessage(4);
				new Thread(new DeviceSettingTask(7, owner)).start();
			return;

			default: {
				owner.handler.sendEmptyMessage(4);
				FileListAdapter adapter = owner.adapter;
				ArrayList selectedKeys = owner.selectedKeys;
				// mark selected entries that are not started (state 0) as queued; entries already
				// downloading (2), on disk (3) or waiting (4) keep their state
				for (int i = 0; i < selectedKeys.size(); i++) {
					String key = (String) selectedKeys.get(i);
					// Keys are list positions as decimal strings, so "3" addresses the fourth
					// adapter item.
					MediaFile file = (MediaFile) adapter.items.get(Integer.valueOf(key));
					if (file.downloadStatus == 0) {
						file.downloadStatus = 4;
					}
				}
				adapter.notifyDataSetChanged();
				// hand each queued entry to the download manager
				for (int i = 0; i < selectedKeys.size(); i++) {
					String key = (String) selectedKeys.get(i);
					MediaFile file = (MediaFile) adapter.items.get(Integer.valueOf(key));
					if (file.downloadStatus == 4 && adapter.downloadManager.tasks.get(Integer.valueOf(key)) == null) {
						int position = Integer.valueOf(key);
						DownloadItem item = new DownloadItem();
						item.name = file.name;
						// tasks is keyed by position; the check above queues only a position
						// that holds no item, so a waiting or running item is never replaced.
						item.id = position;
						item.status = 4;
						item.position = file.progress;
						item.size = Integer.valueOf(file.getSize());
						item.path = file.path;
						item.timestamp = file.timestamp;
						DownloadManager manager = adapter.downloadManager;
						manager.tasks.put(item.id, item);
						// DownloadTask mode 1 here; CopyConfirmListener submits mode 0.
						DownloadTask task = new DownloadTask(item.id, 1, manager);
						manager.pendingTasks.add(task);
						manager.executor.submit(task);
					}
				}
			return;
			}
		}
	}
}
