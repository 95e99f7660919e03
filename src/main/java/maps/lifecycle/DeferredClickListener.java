/*
 * Click handler whose behavior is chosen by kind, with the untyped fields first and second cast
 * differently per case. Kind 0 starts an Intent from a Context and logs when nothing can handle
 * it. Kind 1 handles a tap on a file row in a grouped local file list: in selection mode it
 * toggles the file's selected flag and recomputes its group's flag; otherwise it opens an image
 * pager or a playback screen. Kind 2, and every other kind, start playback of a named file in a
 * remote or local directory, or ask for confirmation while a download is running.
 */
package maps.lifecycle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.ActionClickListener;
import com.garretro.marubox.activity.ImagePagerActivity;
import com.garretro.marubox.activity.LocalFileActivity;
import com.garretro.marubox.activity.PlayBackActivity;

import app.camera.net.StatusLine;
import app.filelist.FileAdapter;
import app.filelist.FileListAdapter;
import app.filelist.FileViewHolder;
import app.filelist.GlideFileListAdapter;
import app.filelist.GroupAdapter;
import app.filelist.GroupViewHolder;
import app.http.DownloadManager;
import app.http.MediaUtils;
import app.media.DirectoryListing;
import app.media.FileSizeInfo;

import java.util.ArrayList;
import java.util.List;

public final class DeferredClickListener implements View.OnClickListener {
	public final int kind;
	public final Object first;
	public final Object second;

	/**
	 * Kind 0 constructor: first holds the Context, second the Intent to start.
	 */
	public DeferredClickListener(Context context, Intent intent) {
		this.kind = 0;
		this.first = context;
		this.second = intent;
	}

	/**
	 * The arguments arrive with second before first; kind selects the case in onClick.
	 */
	public DeferredClickListener(Object second, Object first, int kind) {
		this.kind = kind;
		this.second = second;
		this.first = first;
	}

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
		case 0: {
			try {
				((Context) this.first).startActivity((Intent) this.second);
				return;
			} catch (ActivityNotFoundException localActivityNotFoundException) {
				// When no activity can take the Intent, the error is logged and swallowed, so the
				// click does nothing.
				Log.e("DeferredLifecycleHelper", "Failed to start resolution intent", localActivityNotFoundException);
			}
			return;
		}
		case 1: {
			FileAdapter fileAdapter = (FileAdapter) this.second;
			List entries = fileAdapter.entries;
			FileViewHolder myViewHolder = (FileViewHolder) this.first;
			// Only while downloadedLoaded is set does a click flip the entry's selected flag
			// and swap the check icon.
			if (((FileSizeInfo) entries.get(myViewHolder.getPosition())).selected) {
				if (((LocalFileActivity) fileAdapter.context).downloadedLoaded) {
					((FileSizeInfo) fileAdapter.entries.get(myViewHolder.getPosition())).selected = false;
					myViewHolder.check
							.setImageDrawable(fileAdapter.context.getResources()
									.getDrawable(R.drawable.shot_check));
				}
			} else if (((LocalFileActivity) fileAdapter.context).downloadedLoaded) {
				((FileSizeInfo) fileAdapter.entries.get(myViewHolder.getPosition())).selected = true;
				myViewHolder.check
						.setImageDrawable(fileAdapter.context.getResources()
								.getDrawable(R.drawable.check_select));
			}

			// clickHelper carries the group context: value is the GroupAdapter, code is the group
			// index and protocol is that group's view holder.
			StatusLine clickCall = fileAdapter.clickHelper;
			int position = myViewHolder.getPosition();
			GroupAdapter adapter1 = (GroupAdapter) clickCall.value;
			int mode = adapter1.mode;
			Handler handler = adapter1.handler;
			Activity activity = adapter1.activity;
			ArrayList items = adapter1.items;
			// When not selecting, mode 0 opens the image pager over all files and any other mode
			// opens playback for only the tapped file.
			if (mode == 0) {
				if (!((LocalFileActivity) activity).downloadedLoaded) {
					Intent intent = new Intent(activity, ImagePagerActivity.class);
					List<String> list = new ArrayList<String>();
					int dataPosition = 0;

					for (int i = 0; i < items.size(); ++i) {
						for (int j = 0; j < ((DirectoryListing) items.get(i)).files.size(); ++j) {
							// The tapped file (position in group clickCall.code) opens first.
							if (i == clickCall.code && j == position) {
								dataPosition = list.size();
							}
							list.add("file://" + ((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).path);
						}
					}

					// Copied into a String[] because the extra is put as an array.
					String[] array = new String[list.size()];
					for (int i = 0; i < list.size(); ++i) {
						array[i] = list.get(i);
					}

					intent.putExtra("dataArray", array);
					intent.putExtra("dataPosition", dataPosition);
					activity.startActivityForResult(intent, 110);
				} else {
					// The group is marked selected only when every file in it is selected. An
					// empty group counts as fully selected, since 0 equals 0.
					int count = 0;
					for (int i = 0; i < ((DirectoryListing) items.get(clickCall.code)).files.size(); ++i) {
						if (((FileSizeInfo) ((DirectoryListing) items.get(clickCall.code)).files.get(i)).selected) {
							++count;
						}
					}
					if (count == ((DirectoryListing) items.get(clickCall.code)).files.size()) {
						((DirectoryListing) items.get(clickCall.code)).selected = true;
						adapter1.bindCheckBox(clickCall.code, (GroupViewHolder) clickCall.protocol);
					} else {
						((DirectoryListing) items.get(clickCall.code)).selected = false;
						adapter1.bindCheckBox(clickCall.code, (GroupViewHolder) clickCall.protocol);
					}
					// After the group flag and its checkbox are refreshed, message 5 is posted to
					// the adapter's handler.
					handler.sendEmptyMessage(5);
				}
			} else if (!((LocalFileActivity) activity).downloadedLoaded) {
				// position indexes within the tapped group, not the flattened list.
				FileSizeInfo fileSizeInfo = (FileSizeInfo) ((DirectoryListing) items.get(clickCall.code)).files
						.get(position);
				Intent intent = new Intent();
				intent.putExtra("vedioPath", fileSizeInfo.path);
				// The title joins the group name and file name with two spaces, so group "A" and
				// file "b" give "A  b".
				intent.putExtra("vedioName", ((DirectoryListing) items.get(clickCall.code)).name + "  "
						+ fileSizeInfo.name);
				intent.putExtra("Filename", fileSizeInfo.localName);
				intent.setClass(activity, PlayBackActivity.class);
				activity.startActivityForResult(intent, 220);
			} else {
				// Same all-selected rule as in mode 0, so selection behaves alike in both modes.
				int count = 0;
				for (int i = 0; i < ((DirectoryListing) items.get(clickCall.code)).files.size(); ++i) {
					if (((FileSizeInfo) ((DirectoryListing) items.get(clickCall.code)).files.get(i)).selected) {
						++count;
					}
				}
				if (count == ((DirectoryListing) items.get(clickCall.code)).files.size()) {
					((DirectoryListing) items.get(clickCall.code)).selected = true;
					adapter1.bindCheckBox(clickCall.code, (GroupViewHolder) clickCall.protocol);
				} else {
					((DirectoryListing) items.get(clickCall.code)).selected = false;
					adapter1.bindCheckBox(clickCall.code, (GroupViewHolder) clickCall.protocol);
				}
				handler.sendEmptyMessage(5);
			}
			return;
		}
		case 2: {
			// Playback is refused while either DownloadManager flag is set; a confirmation dialog
			// is shown instead, with this listener passed under code 9.
			boolean downloadModeOn = DownloadManager.busy;
			if (!downloadModeOn) {
				downloadModeOn = DownloadManager.busySecondary;
			}
			if (!downloadModeOn) {
				// first is the file name: appended to remoteDir it forms the path, and it is
				// reused as both the display name and the Filename extra.
				String realPath = MediaUtils.remoteDir + (String) this.first;
				
				Intent intent = new Intent(((FileListAdapter) this.second).owner.getActivity(), PlayBackActivity.class);
				intent.putExtra("vedioPath", realPath);
				intent.putExtra("vedioName", (String) this.first);
				intent.putExtra("Filename", (String) this.first);
				intent.putExtra("enterType", 1);
				((FileListAdapter) this.second).owner.startActivity(intent);
			} else {
				MediaUtils.showConfirmDialog(((FileListAdapter) this.second).owner.getActivity(),
						new ActionClickListener(9, this));
			}
			return;
		}
		// Any kind other than 0, 1 and 2 lands here. It mirrors kind 2 but uses
		// MediaUtils.localDir, a GlideFileListAdapter and dialog code 10.
		default: {
			boolean downloadModeOn = DownloadManager.busy;
			if (!downloadModeOn) {
				downloadModeOn = DownloadManager.busySecondary;
			}
			if (!downloadModeOn) {
				String realPath = MediaUtils.localDir + (String) this.first;
				
				Intent intent = new Intent(((GlideFileListAdapter) this.second).owner.getActivity(), PlayBackActivity.class);
				intent.putExtra("vedioPath", realPath);
				intent.putExtra("vedioName", (String) this.first);
				intent.putExtra("Filename", (String) this.first);
				intent.putExtra("enterType", 1);
				((GlideFileListAdapter) this.second).owner.startActivity(intent);
			} else {
				MediaUtils.showConfirmDialog(((GlideFileListAdapter) this.second).owner.getActivity(),
						new ActionClickListener(10, this));
			}
			return;
		}
		}
	}
}
