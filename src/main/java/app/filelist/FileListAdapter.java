/*
 * Binds MediaFile items to file-list rows for a DownloadListFragment, loading thumbnails mostly
 * through Universal Image Loader and through Glide for local files. The constructor points a
 * shared DownloadManager at a MessageHandler tied to this adapter and fills positionIndex. getView
 * then recycles rows through ViewHolder, picks a thumbnail source from MediaUtils.sourceType, and
 * sets the checkbox, status label and click listeners from each item's selected, downloadStatus
 * and selectable fields. positionIndex is filled only in rebuildIndex, so that has to run again
 * whenever items changes.
 */
package app.filelist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.garretro.marubox.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.callback.DisplayCellSlot;
import app.files.ui.DownloadListFragment;
import app.handler.MessageHandler;
import app.http.DownloadManager;
import app.http.HttpHelper;
import app.http.MediaUtils;
import com.bumptech.glide.request.RequestOptions;
import app.media.MediaFile;
import app.device.SessionManager;
import maps.lifecycle.DeferredClickListener;

public final class FileListAdapter extends BaseAdapter {

	/**
	 * One instance is passed with every Universal Image Loader request made in getView.
	 */
	public final FadeInImageListener listener = new FadeInImageListener();

	public ListView listView;
	public ProgressDialog progressDialog;
	public LayoutInflater inflater = null;
	public final DownloadListFragment owner;
	/**
	 * Raw list; getView and rebuildIndex cast each element to MediaFile, so any other type fails
	 * with ClassCastException when it is bound or indexed.
	 */
	public ArrayList items;
	/**
	 * Maps item name joined with timestamp to list position, e.g. a.jpg and 17 give the key
	 * a.jpg17; two items with the same key keep only the later index.
	 */
	public final HashMap positionIndex = new HashMap();
	public final Handler handler;

	public final DownloadManager downloadManager;
	public final ImageLoader imageLoader;
	public final DisplayImageOptions displayOptions;

	public FileListAdapter(final DownloadListFragment owner, ArrayList list, Handler handler, ImageLoader imageLoader) {
		// Tagged 9 and holding this adapter; it becomes the shared manager's handler below.
		MessageHandler handler2 = new MessageHandler(9, this);

		// owner.rootView must already exist, since the inflater comes from its context.
		inflater = (LayoutInflater) owner.rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.owner = owner;
		this.items = list;
		this.handler = handler;

		// Lazily created shared download manager
		DownloadManager manager = DownloadManager.secondaryInstance;
		if (manager == null) {
			synchronized (DownloadManager.secondaryLock) {
				// Built with 1 and kept in secondaryInstance, apart from the instance that
				// GlideFileListAdapter builds with 0.
				manager = new DownloadManager(1);
				DownloadManager.secondaryInstance = manager;
			}
		}
		this.downloadManager = manager;
		// The manager is shared, so this overwrites the handler any earlier adapter set, and the
		// adapter built last receives its messages.
		this.downloadManager.handler = handler2;
		this.imageLoader = imageLoader;

		// The stub, empty-URI and failure cases all show the same launcher image, and loaded
		// images are cached both in memory and on disk.
		this.displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher_browser)
				.showImageForEmptyUri(R.drawable.ic_launcher_browser).showImageOnFail(R.drawable.ic_launcher_browser)
				.cacheInMemory(true).cacheOnDisc(true).build();

		// Builds positionIndex from the list just passed in; a null list leaves it empty.
		rebuildIndex();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// With every row disabled the ListView's own item-click path doesn't fire, so taps reach
		// only the listeners that getView sets on the row, checkbox and action button.
		return false;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final MediaFile item = (MediaFile) items.get(position);
		ViewHolder viewHolder = null;
		View v;
		// A new row is inflated and its child views are cached in a ViewHolder on the tag; a
		// recycled row reuses that holder, so every view set below must be set on each pass or it
		// keeps the previous item's value.
		if (convertView == null) {

			v = inflater.inflate(R.layout.item_file_list, null);

			viewHolder = new ViewHolder();
			viewHolder.thumbnail = v.findViewById(R.id.facetile);
			viewHolder.nameText = v.findViewById(R.id.facename);
			viewHolder.iconView = v.findViewById(R.id.typeimg);
			viewHolder.typeText = v.findViewById(R.id.type);
			viewHolder.sizeText = v.findViewById(R.id.size);
			viewHolder.toggleView = v.findViewById(R.id.drawcheck);

			viewHolder.actionButton = v.findViewById(R.id.action);
			viewHolder.statusText = v.findViewById(R.id.label_status);
			viewHolder.progressContainer = v.findViewById(R.id.progressArea);
			viewHolder.progressBar = v.findViewById(R.id.progress);
			viewHolder.progressText = v.findViewById(R.id.size_progress);

			// Set only when the row is created, because the type icon is the same for every item.
			viewHolder.iconView.setImageResource(R.drawable.file_default);
			v.setTag(viewHolder);
		} else {
			v = convertView;
			viewHolder = (ViewHolder) v.getTag();
		}

		if (MediaUtils.sourceType == 2) {
			// infoRequested 0 marks an item whose background work has not started. Setting it to 1 before
			// the thread starts makes the work run once per item, not on every rebind.
			if (item.infoRequested == 0) {
				item.infoRequested = 1;
				// The thread is given this row's holder, which may be rebound to another item by
				// the time the thread runs.
				new Thread(new CallbackRunnable(this, item, viewHolder, 0)).start();
			}
		}

		viewHolder.nameText.setText(item.name);
		viewHolder.typeText.setText(item.createTime);
		// Megabytes rounded to two decimals: 1572864 gives 1.5, then 150, then 1.5Mb; 3000000
		// gives 2.861, then 286, then 2.86Mb.
		viewHolder.sizeText.setText((Math.round(Float.valueOf(item.getSize()) / (1024 * 1024) * 100) / 100f) + "Mb");
		// Reset to the placeholder before any load, so a recycled row doesn't show the previous
		// item's image while the new one arrives.
		viewHolder.thumbnail.setImageResource(R.drawable.ic_launcher_browser);

		// Drops the first three characters and turns backslashes into slashes, e.g. C:\dir\a.jpg
		// becomes dir/a.jpg; path must hold at least three characters.
		String target = item.path.substring(3, item.path.length()).replace("\\", "/");
		// The thumbnail source depends on the current media source type
		if (MediaUtils.sourceType == 1)
			imageLoader.displayImage(HttpHelper.urlFileNameCmd4001.replace("FileNameXXX", target), viewHolder.thumbnail, displayOptions, listener);
		else if (MediaUtils.sourceType == 2 || MediaUtils.sourceType == 4){
			// For source types 2 and 4, the thumbnailUrl field holds the image address.
			imageLoader.displayImage(item.thumbnailUrl, viewHolder.thumbnail, displayOptions, listener);
		}else if(MediaUtils.sourceType == 5){
			
			// Source type 5 loads the file from local storage when it exists, and otherwise hands
			// the item to SessionManager with a DisplayCellSlot built with this adapter, 20 and
			// false.
			if(new File(item.buildFullPath()).exists()){
				Glide.with(owner).load(item.buildFullPath()).apply(new RequestOptions().placeholder(R.drawable.ic_menu_file)).into(viewHolder.thumbnail);
			}else{
				SessionManager.getInstance().load(item, new DisplayCellSlot(this, item, viewHolder, 20, false));
			}
			
		}
		if (item.selected)
			viewHolder.toggleView.setImageResource(R.drawable.checkbox_cancel);
		else
			viewHolder.toggleView.setImageResource(R.drawable.checkbox_ok);

		// Mode 0 here marks the checkbox listener; the action button below gets the same type with
		// mode 1.
		viewHolder.toggleView.setOnClickListener(new ItemClickListener(this, item, viewHolder, position, 0));

		// Each status sets the button, label and progress area; status 1 sets only the row
		// listener and leaves those views as the recycled row had them.
		if (item.downloadStatus == 0) {
			viewHolder.actionButton.setSelected(false);
			viewHolder.statusText.setVisibility(View.VISIBLE);
			viewHolder.statusText.setText(R.string.download_start);
			viewHolder.progressContainer.setVisibility(View.GONE);
			v.setOnClickListener(new ClickHandler(0));
		} else if (item.downloadStatus == 1) {
			v.setOnClickListener(new ClickHandler(0));
		} else if (item.downloadStatus == 2) {
			viewHolder.actionButton.setSelected(true);
			viewHolder.statusText.setVisibility(View.GONE);
			viewHolder.progressContainer.setVisibility(View.VISIBLE);
			v.setOnClickListener(new ClickHandler(0));
		} else if (item.downloadStatus == 4) {
			viewHolder.statusText.setVisibility(View.VISIBLE);
			viewHolder.statusText.setText(R.string.download_wait);
			viewHolder.progressContainer.setVisibility(View.GONE);
			viewHolder.actionButton.setSelected(true);
			v.setOnClickListener(new ClickHandler(0));
		} else if (item.downloadStatus == 3) {
			// Status 3 hides the action button, and the selectable block below keeps it hidden for
			// this status.
			viewHolder.actionButton.setVisibility(View.GONE);
			viewHolder.statusText.setVisibility(View.VISIBLE);
			viewHolder.statusText.setText(R.string.downloaded);
			viewHolder.progressContainer.setVisibility(View.GONE);
			// Only downloaded rows get this listener, built from the item's localName and 2, in
			// place of a ClickHandler.
			v.setOnClickListener(new DeferredClickListener(this, item.localName, 2));
		}

		viewHolder.actionButton.setOnClickListener(new ItemClickListener(this, item, viewHolder, position, 1));

		// In selectable mode only the checkbox shows. Otherwise the action button shows unless the
		// item is downloaded, which undoes the GONE a recycled state-3 row left behind.
		if (item.selectable) {
			viewHolder.toggleView.setVisibility(View.VISIBLE);
			viewHolder.actionButton.setVisibility(View.GONE);
		} else {
			viewHolder.toggleView.setVisibility(View.GONE);
			if (item.downloadStatus != 3)
				viewHolder.actionButton.setVisibility(View.VISIBLE);
			else
				viewHolder.actionButton.setVisibility(View.GONE);
		}

		return v;
	}
	
	/**
	 * Rebuilds the map from scratch, and clearing first drops the keys of items no longer listed;
	 * for a.jpg at 10 and b.jpg at 20 it holds a.jpg10 to 0 and b.jpg20 to 1.
	 */
	public void rebuildIndex() {
		positionIndex.clear();
		MediaFile item;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				item = (MediaFile) items.get(i);
				positionIndex.put(item.name + item.timestamp, i);
			}
		}
	}
}
