/*
 * Shows a list of media entries and tracks which ones the user has picked. When the view is
 * created, each entry is marked as on disk (state 3, localName set) if a file with the same name
 * exists in MediaUtils.remoteDir, and as not started (state 0) otherwise. The selection lives in
 * selectedKeys as item indices written as strings, mirrored in each MediaFile's selected flag.
 * Each change refreshes the adapter and sends message 5 with the counts to the host handler.
 * confirmDelete and confirmDownload pass the selection on to DeleteConfirmListener actions 0 and
 * 1. onCreateView must run before any other method, because it sets appContext, adapter and
 * selectedKeys.
 */
package app.files.ui;

import android.app.AlertDialog;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.DialogClickListener;
import com.garretro.marubox.activity.DialogDismissListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import app.dialog.CancelListener;
import app.filelist.FileListAdapter;
import app.handler.MessageHandler;
import app.http.MediaUtils;
import app.media.MediaFile;

public final class DownloadListFragment extends Fragment {
	public final ImageLoader imageLoader = ImageLoader.getInstance();
	public final Handler handler;
	public ArrayList<MediaFile> items;
	public final ArrayList pendingDeletePaths = new ArrayList();
	/**
	 * Holds indices into items as decimal strings, such as "0" and "2". DeleteConfirmListener
	 * turns them back into positions with Integer.valueOf.
	 */
	public ArrayList<String> selectedKeys;
	public View rootView;
	public FileListAdapter adapter;
    public ListView listView;
    public MessageHandler listHandler;
    public TextView emptyText;
    public LinearLayout bottomBar;
	/**
	 * Static and set in onCreateView, so the dialog and toast methods need it to have run, and the latest
	 * inflated view's context wins.
	 */
	public static Context appContext;
    public ProgressDialog progressDialog;
	
	/**
	 * Keeps the caller's list itself rather than a copy. Status and selection flags set here are
	 * therefore seen by anyone else holding that list.
	 */
	public DownloadListFragment(ArrayList list, Handler h) {
		// created but not used
		new DecimalFormat("###.00");
		items = list;
		handler = h;
	}
	
	/**
	 * Mode 1 leaves edit mode: it only clears the hidden flags, so each row shows its download
	 * button again, and keeps the selection. Any other mode enters it: it empties the selection,
	 * sets every entry hidden (each row shows its checkbox) and reports the new counts.
	 */
	public final void setEditMode(int mode) {
		if (mode == 1) {
			for (int i=0; i< items.size();i++) {
				items.get(i).selectable = false;
			}
		} else {
			selectedKeys.clear();
			for (int i=0; i< items.size();i++) {
				items.get(i).selected = false;
				items.get(i).selectable = true;
			}
			// Entering edit mode empties the selection, so this reports the full item count with a
			// selected count of 0.
			sendSelectionMessage();
		}
		adapter.notifyDataSetChanged();
	}

	public final void createProgressDialog() {
		progressDialog = new ProgressDialog(appContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER );
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnDismissListener(new DialogDismissListener(1));
		progressDialog.setOnCancelListener(new CancelListener(1));
	}
	
	public final void selectAll() {
		for (int i=0; i< items.size();i++) {
			items.get(i).selected = true;
			// The contains check stops duplicate keys, so the size of selectedKeys still equals
			// the number of selected entries. For example, with 3 items and "1" already selected,
			// the keys end as "1", "0", "2", a size of 3.
			if (!selectedKeys.contains(String.valueOf(i))) {
				selectedKeys.add(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectionMessage();
	}
	
	public final void deselectAll() {
		for (int i=0; i< items.size();i++) {
			items.get(i).selected = false;
			if (selectedKeys.contains(String.valueOf(i))) {
				// The argument is a String, so remove(Object) runs and deletes the matching key.
				// No element is removed by index.
				selectedKeys.remove(String.valueOf(i));
			}
		}
		adapter.notifyDataSetChanged();
		sendSelectionMessage();
	}
	
	/**
	 * Sends what=5 with the total in arg1 and the selection size in arg2. For example, 10 items
	 * with 4 selected give arg1=10 and arg2=4.
	 */
	public final void sendSelectionMessage() {
		Message msg;
		msg = new Message();
		msg.what = 5;
		msg.arg1 = items.size();
		msg.arg2 = selectedKeys.size();
		handler.sendMessage(msg);
	}
	
	public final void confirmDelete() {
		// With nothing selected, only a toast is shown and no dialog opens.
		if (selectedKeys.size() > 0) {
        	// The negative button carries DeleteConfirmListener action 0, which starts
        	// DeviceSettingTask 7.
        	new AlertDialog.Builder(appContext).setMessage(appContext.getResources().getString(R.string.confirm_delete_files)).setPositiveButton(appContext.getResources().getString(R.string.common_cancel), new DialogClickListener(13))
        	.setNegativeButton(appContext.getResources().getString(R.string.common_ok), new DeleteConfirmListener(this, 0)).show();
        } else {
        	Toast.makeText(appContext, appContext.getResources().getString(R.string.select_files_first), Toast.LENGTH_SHORT).show();
        }
	}
	
	public final void confirmDownload() {
		if (selectedKeys.size() > 0) {
        	// The OK button runs DeleteConfirmListener action 1, which queues every selected entry
        	// still in state 0 for download.
        	new AlertDialog.Builder(appContext).setMessage(appContext.getResources().getString(R.string.confirm_download_files)).setPositiveButton(appContext.getResources().getString(R.string.common_cancel), new DialogClickListener(14))
        	.setNegativeButton(appContext.getResources().getString(R.string.common_ok), new DeleteConfirmListener(this, 1)).show();
        } else {
        	Toast.makeText(appContext, appContext.getResources().getString(R.string.select_files_first), Toast.LENGTH_SHORT).show();
        }
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int i;
		rootView = inflater.inflate(R.layout.download_list_fragment, container, false);
        listView = rootView.findViewById(R.id.listView);
        appContext = rootView.getContext();
        listHandler = new MessageHandler(11, this);
        bottomBar = rootView.findViewById(R.id.bottom);
        ImageView delete = rootView.findViewById(R.id.delete);
		ImageView move = rootView.findViewById(R.id.move);
		TextView statusBarGroup1 = rootView.findViewById(R.id.status_bar_group);
		emptyText = rootView.findViewById(R.id.song_list_count);
		File directory = new File(MediaUtils.remoteDir);
		// listFiles returns null when the path is not a readable directory. The check below then
		// leaves the name list empty, so every entry falls back to state 0.
		File[] files = directory.listFiles();
		ArrayList list = new ArrayList();
		if (files != null) {
			for (File file : files) { list.add(file.getName()); }
		}
		// entries whose file already exists in the directory get state 3
		try {
			for (i=0; i < items.size(); i++) {
				MediaFile m = items.get(i);
				String Name = m.name;
				// Matching uses the exact file name. A renamed local copy is not recognised.
				if (list.contains(Name)) {
					m.downloadStatus = 3;
					m.localName = Name;
				} else {
					// Entries are reset each time the view is built, so a file deleted since the
					// last build goes back to state 0.
					m.downloadStatus = 0;
					m.localName = null;
				}
			}
		} catch (Exception e) { }
	    
		try {
			String.valueOf(items.size());
			if (items.size() > 0) {
				emptyText.setVisibility(View.GONE);
			}
			adapter = new FileListAdapter(this, items, listHandler, imageLoader);
		} catch (Exception e) {
			e.toString();
		}
        adapter.listView = listView;
        listView.setAdapter(adapter);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(rootView.getContext().getApplicationContext())
        .build();
        imageLoader.init(config);
        // The two true flags pause image loading while the list scrolls and while it flings.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		// selectedKeys is created only here, so the selection methods require onCreateView to have run
		// first.
		selectedKeys = new ArrayList();
		return rootView;
	}
}
