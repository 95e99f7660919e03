/*
 * Shows DirectoryListing groups, each holding FileSizeInfo files, in a RecyclerView backed by
 * GroupAdapter. The edit-mode and selection methods walk every group and every file in it, set the
 * selectable and selected flags, and then refresh the adapter. selectAll and deselectAll also send
 * empty message 5 to the host handler. onCreateView inflates rootView and onActivityCreated
 * installs the adapter, so all the other methods need both to have run first.
 */
package app.files.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garretro.marubox.R;

import java.util.ArrayList;

import app.filelist.GroupAdapter;
import app.media.DirectoryListing;
import app.media.FileSizeInfo;

public final class RecyclerFragment extends Fragment {
	public View rootView;
	public final ArrayList items;
	public final Handler handler;
	/**
	 * Fixed at 1 by the constructor and passed to every GroupAdapter built here.
	 */
	public final int viewMode;
	public RecyclerView recyclerView;
	public GroupAdapter adapter;
	
	public RecyclerFragment(ArrayList list, Handler h) {
		items = list;
		viewMode = 1;
		handler = h;
	}
	
	/**
	 * The current adapter is always refreshed. A new GroupAdapter is built and attached only when
	 * viewMode is 0.
	 */
	public final void resetAdapter() {
		adapter.notifyDataSetChanged();
		if (viewMode == 0) { 
			adapter = new GroupAdapter(getActivity(), viewMode, items, handler);
			recyclerView.setAdapter(adapter);
		}
	}
	
	/**
	 * Leaves edit mode by clearing selectable on groups and files. Only the files lose their
	 * selected flag; the groups keep theirs.
	 */
	public final void endEditMode() {
		for (int i = 0; i < items.size(); i++) {
			((DirectoryListing) items.get(i)).selectable = false;
			for (int j =0; j < ((DirectoryListing) items.get(i)).files.size(); j++) {
				((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selectable = false;
				((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selected = false;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Differs from deselectAll only in setting the selected flags to true instead
	 * of false.
	 */
	public final void selectAll() {
        for (int i = 0; i < items.size(); i++) {
        	((DirectoryListing) items.get(i)).selectable = true;
        	((DirectoryListing) items.get(i)).selected = true;
        	for (int j =0; j < ((DirectoryListing) items.get(i)).files.size(); j++) {
        		((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selectable = true;
        		((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selected = true;
        	}
        }
        // Unlike DownloadListFragment, the message carries no counts, so the handler must read the
        // flags itself.
        handler.sendEmptyMessage(5);
		adapter.notifyDataSetChanged();
    }
	
	public final void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
        	((DirectoryListing) items.get(i)).selectable = true;
        	((DirectoryListing) items.get(i)).selected = false;
        	for (int j =0; j < ((DirectoryListing) items.get(i)).files.size(); j++) {
        		((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selectable = true;
        		((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selected = false;
        	}
        }
        handler.sendEmptyMessage(5);
		adapter.notifyDataSetChanged();
    }
	
	/**
	 * Unlike the two methods above, this leaves the groups' selected flags untouched and sends no handler message.
	 */
	public final void startEditMode() {
        for (int i = 0; i < items.size(); i++) {
        	((DirectoryListing) items.get(i)).selectable = true;
        	for (int j =0; j < ((DirectoryListing) items.get(i)).files.size(); j++) {
        		((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selectable = true;
        		((FileSizeInfo) ((DirectoryListing) items.get(i)).files.get(j)).selected = false;
        	}
        }
		adapter.notifyDataSetChanged();
    }
	
	@Override
	public final void onActivityCreated(Bundle bundle) {
		
		super.onActivityCreated(bundle);
		// rootView must already be inflated by onCreateView(); otherwise this throws
		// NullPointerException.
		recyclerView = rootView.findViewById(R.id.my_recycler_view);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
		recyclerView.getItemAnimator().setChangeDuration(0);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Promises that content changes do not resize the RecyclerView itself, so layout can skip
		// measuring it again.
		recyclerView.setHasFixedSize(true);
		adapter = new GroupAdapter(getActivity(), viewMode, items, handler);
		recyclerView.setAdapter(adapter);
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the inflated view so that onActivityCreated can find the RecyclerView inside it.
		return rootView = inflater.inflate(R.layout.recycler_fragment, container, false);
    }
}
