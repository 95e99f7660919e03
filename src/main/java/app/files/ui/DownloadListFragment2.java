/*
 * Fragment that lists media items, marks which ones already exist in the local download directory,
 * and lets the user select them in an edit mode. refreshDownloadStates sets each item's status by
 * file name before the adapter is built in onCreateView. setEditMode, selectAll and deselectAll
 * change the selected and selectable flags on the items and the shared selectedPositions list.
 * Each then redraws the list and posts the total and selected counts to handler through
 * notifySelectionChanged. items and handler must be assigned before these methods are used, and
 * selectedPositions exists only once onCreateView has run.
 */
package app.files.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.DialogDismissListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.util.ArrayList;

import app.filelist.GlideFileListAdapter;
import app.handler.MessageHandler;
import app.dialog.CancelListener;
import app.media.MediaFile;
import app.http.MediaUtils;

public final class DownloadListFragment2 extends androidx.fragment.app.Fragment {
	/**
	 * Static, so every instance shares the context of whichever view was created last;
	 * createProgressDialog depends on it being set.
	 */
	public static Context context;
	public View rootView; // 整个布局视图
	public ArrayList<MediaFile> items;
	public ListView listView; // 列表
	public GlideFileListAdapter adapter; // 适配器
	public MessageHandler listHandler;
	public LinearLayout footerLayout;
	/**
	 * Row indices are stored as decimal strings, so row 3 is kept as "3".
	 */
	public ArrayList<String> selectedPositions; // 选中的文件的索引列表
	public ProgressDialog progressDialog; // 下载过程的进度条
	public ImageLoader imageLoader;
	public TextView emptyText;
	public Handler handler;
	public ArrayList<String> pendingDeletePaths = new ArrayList<>();

	/**
	 * Mode 1 leaves edit mode: each row shows its download button again. Any other mode enters it:
	 * the selection is cleared, each row shows its checkbox and zero selected is reported.
	 */
	public final void setEditMode(int mode) {
		if (mode == 1) {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).selectable = false;
			}
		} else {
			selectedPositions.clear();
			for (int i = 0; i < items.size(); i++) {
				MediaFile file = items.get(i);
				file.selected = false;
				file.selectable = true;
			}
			notifySelectionChanged();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Matches items to local files by exact name. For example, an item "a.mp4" that is present in
	 * localDir gets status 3 and localName "a.mp4", and any other item gets 0 and null. If
	 * listFiles returns null, the name list stays empty and every item is marked not downloaded.
	 */
	public final void refreshDownloadStates() {
		File localDir = new File(MediaUtils.localDir);
		File[] localFiles = localDir.listFiles();
		ArrayList<String> localNamesList = new ArrayList<>();
		if (localFiles != null)
			for (File file : localFiles) {
				localNamesList.add(file.getName());
			}
		try {
			for (int i = 0; i < items.size(); i++) {
				MediaFile tempFile = items.get(i);
				String tempName = tempFile.name;
				if (localNamesList.contains(tempName)) {
					tempFile.downloadStatus = 3; // 已下载
					tempFile.localName = tempName;
				} else {
					tempFile.downloadStatus = 0; // 未下载
					tempFile.localName = null;
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Back cancels the spinner, but a touch outside it does not. The dismiss and cancel listeners
	 * both receive code 2.
	 */
	public final void createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true); // 设置可以取消
		progressDialog.setCanceledOnTouchOutside(false); // 设置在点击Dialog外是否取消Dialog进度条
		progressDialog.setOnDismissListener(new DialogDismissListener(2));
		progressDialog.setOnCancelListener(new CancelListener(2));
	}

	public final void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).selected = true;
			// The contains check keeps indices from being duplicated, so after this loop the
			// selected count equals the item count.
			if (!selectedPositions.contains(String.valueOf(i)))
				selectedPositions.add(String.valueOf(i)); // 如果还没包含i，那就添加i
		}
		adapter.notifyDataSetChanged();
		notifySelectionChanged();
	}

	public final void deselectAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).selected = false;
			if (selectedPositions.contains(String.valueOf(i))) {
				// Passing a String calls remove(Object), which removes by equality, not
				// remove(int), which would remove by position.
				selectedPositions.remove(String.valueOf(i));
			} // 如果已经包含i，那就移除
		}
		adapter.notifyDataSetChanged();
		notifySelectionChanged();
	}

	/**
	 * Posts message 5 with the total in arg1 and the selected count in arg2. For example, 10 items
	 * with 3 selected sends arg1 10 and arg2 3.
	 */
	public final void notifySelectionChanged() {
		Message msg = new Message();
		msg.what = 5;
		msg.arg1 = items.size();
		msg.arg2 = selectedPositions.size();
		handler.sendMessage(msg);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.download_list_view, container, false);
		listView = rootView.findViewById(R.id.abslistview);
		context = rootView.getContext();
		listHandler = new MessageHandler(12, this);
		footerLayout = rootView.findViewById(R.id.download_list_footer_layout);
		ImageView deleteButton = rootView.findViewById(R.id.download_list_delete);
		ImageView clearButton = rootView.findViewById(R.id.download_list_clear);
		TextView selectedCount = rootView
				.findViewById(R.id.download_list_footer_selected_count);
		emptyText = rootView.findViewById(R.id.download_empty_text);
		refreshDownloadStates();
		try {
			String.valueOf(items.size());
			// The empty-list text is hidden only when there is at least one item; otherwise it
			// keeps its layout visibility.
			if (items.size() > 0)
				emptyText.setVisibility(View.GONE);
			adapter = new GlideFileListAdapter(this, items, listHandler);
		} catch (Exception e) {
			e.toString();
		}

		adapter.listView = listView;
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

		// A new list is created each time the view is created, so a recreated view starts with
		// nothing selected.
		selectedPositions = new ArrayList<>();
		return rootView;
	}
}
