/*
 * Binds MediaFile items to file-list rows for a DownloadListFragment2, with the same layout and
 * status handling as FileListAdapter but with every thumbnail loaded through Glide. It shares
 * DownloadManager.instance, built with 0, and makes a MessageHandler tied to this adapter that
 * manager's handler. For source types 2 and 4 each Glide request carries an AdapterItemBundle,
 * whose failure callback schedules a single delayed retry through DelayedImageLoadTask. Checkbox
 * and action-button taps go to ItemClickListener2, which works on this adapter's handler,
 * downloadManager and the row holder; rebuildIndex must run again whenever items changes.
 */
package app.filelist;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.garretro.marubox.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.callback.DisplayCellSlot;
import app.files.ui.DownloadListFragment2;
import app.handler.MessageHandler;
import app.http.DownloadManager;
import app.http.HttpHelper;
import app.http.MediaUtils;
import com.bumptech.glide.request.RequestOptions;
import app.media.MediaFile;
import app.device.SessionManager;
import maps.lifecycle.DeferredClickListener;

public final class GlideFileListAdapter extends BaseAdapter {
    /**
     * Receives the what-2 messages that ItemClickListener2 sends with a toggled row's position in
     * arg1.
     */
    public final Handler handler;

    /**
     * Shared by every instance through DownloadManager.instance; ItemClickListener2 queues,
     * dequeues and flags cancels on it.
     */
    public final DownloadManager downloadManager;

    public ListView listView;

    public ProgressDialog progressDialog;

    public LayoutInflater inflater = null;

    public final DownloadListFragment2 owner;

    /**
     * Raw list cast to MediaFile on each use; a position in it doubles as the id of that item's
     * download task.
     */
    public ArrayList items;

    /**
     * Name plus timestamp to list position, filled only by rebuildIndex.
     */
    public final HashMap positionIndex = new HashMap();

    public GlideFileListAdapter(DownloadListFragment2 owner, ArrayList list, Handler handler) {
        new FadeInImageListener2();
        // Tagged 10 where FileListAdapter uses 9; it is stored as the shared manager's handler
        // below.
        MessageHandler handler2 = new MessageHandler(10, this);
        inflater = (LayoutInflater)owner.rootView.getContext()
                .getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

        this.owner = owner;
        this.items = list;
        this.handler = handler;

        // Lazily created shared download manager
        DownloadManager manager = DownloadManager.instance;
        if (manager == null) {
            synchronized (DownloadManager.lock) {
                // Built with 0 and kept in the static instance, apart from the secondary manager
                // that FileListAdapter builds with 1.
                manager = new DownloadManager(0);
                DownloadManager.instance = manager;
            }
        }
        this.downloadManager = manager;
        // Overwrites the handler an earlier adapter left on the shared manager, so the newest
        // adapter receives its messages.
        this.downloadManager.handler = handler2;

        final DisplayImageOptions displayOptions =
                new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_launcher_browser)
                        .showImageForEmptyUri(R.drawable.ic_launcher_browser)
                        .showImageOnFail(R.drawable.ic_launcher_browser).cacheInMemory(true).cacheOnDisc(true).build();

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
        // Every row is disabled, so the ListView's item-click path never runs and taps reach only
        // the listeners that getView sets.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MediaFile item = (MediaFile)items.get(position);

        ViewHolder viewHolder = null;
        View view;

        // A new row gets a ViewHolder on its tag; a recycled row reuses it, so each view below
        // must be set on every pass or it keeps the previous item's value.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_file_list, null);

            viewHolder = new ViewHolder();
            viewHolder.thumbnail = view.findViewById(R.id.facetile);
            viewHolder.nameText = view.findViewById(R.id.facename);
            viewHolder.iconView = view.findViewById(R.id.typeimg);
            viewHolder.typeText = view.findViewById(R.id.type);
            viewHolder.sizeText = view.findViewById(R.id.size);
            viewHolder.toggleView = view.findViewById(R.id.drawcheck);

            viewHolder.actionButton = view.findViewById(R.id.action);
            viewHolder.statusText = view.findViewById(R.id.label_status);
            viewHolder.progressContainer = view.findViewById(R.id.progressArea);
            viewHolder.progressBar = view.findViewById(R.id.progress);
            viewHolder.progressText = view.findViewById(R.id.size_progress);

            viewHolder.iconView.setImageResource(R.drawable.file_default);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }

        if (MediaUtils.sourceType == 2) {
            // infoRequested 0 marks an item whose background work has not started. Setting it to 1 before
            // the thread starts makes the work run once per item, not on every rebind.
            if (item.infoRequested == 0) {
                item.infoRequested = 1;
                // Passes 1 where FileListAdapter passes 0; the holder given to the thread may be
                // rebound to another item before the thread runs.
                new Thread(new CallbackRunnable(this, item, viewHolder, 1)).start();
            }
        }

        viewHolder.nameText.setText(item.name);
        viewHolder.typeText.setText(item.createTime);
        // Formatting is left to MediaFile here, while FileListAdapter builds the megabyte text
        // itself.
        viewHolder.sizeText.setText(item.formatSizeInMb());
        // Reset to the placeholder first, so a recycled row doesn't show the previous item's image
        // while the new one loads.
        viewHolder.thumbnail.setImageResource(R.drawable.ic_launcher_browser);

        // Drops the first three characters and turns backslashes into slashes, e.g. C:\dir\a.jpg
        // becomes dir/a.jpg; path must hold at least three characters.
        final String target = item.path.substring(3, item.path.length()).replace("\\", "/");

        // The thumbnail source depends on the current media source type
        if (MediaUtils.sourceType == 1) {
            // The template's FileNameXXX token is replaced by the trimmed path, e.g. dir/a.jpg,
            // before Glide loads it.
            Glide.with(owner).load(HttpHelper.urlFileNameCmd4001.replace("FileNameXXX",target)).apply(new RequestOptions().placeholder(R.drawable.ic_launcher_browser))
                    .into(viewHolder.thumbnail);

        } else if (MediaUtils.sourceType == 2
                || MediaUtils.sourceType == 4) {
            // For source types 2 and 4, the thumbnailUrl field holds the image address.
            final RequestBuilder request = Glide.with(owner).load(item.thumbnailUrl);
            // On a failed load the bundle starts DelayedImageLoadTask, which waits 500 ms and
            // reloads the same thumbnailUrl with no listener, so a second failure is not retried;
            // both callbacks return false, leaving Glide's usual handling of the target in place.
            final AdapterItemBundle holder = new AdapterItemBundle(this, item, viewHolder);
            // Replace any earlier listeners of the request with this row's bundle
            request.listener(holder);

            // into starts the request, so the listener has to be attached before this call for it
            // to take effect.
            request.apply(new RequestOptions().placeholder(R.drawable.ic_launcher_browser)).into(viewHolder.thumbnail);
        }else if(MediaUtils.sourceType == 5){
            
            if(new File(item.buildFullPath()).exists()){
                Glide.with(owner).load(item.buildFullPath()).apply(new RequestOptions().placeholder(R.drawable.ic_menu_file)).into(viewHolder.thumbnail);
            }else{
                // The file is not on local storage, so the item goes to SessionManager with a
                // DisplayCellSlot built with this adapter, 21 and false.
                SessionManager.getInstance().load(item, new DisplayCellSlot(this, item, viewHolder, 21, false));
            }
            
        }

        // Same icon pairing that ItemClickListener2 applies when it toggles selected in mode 0.
        if (item.selected) {
            viewHolder.toggleView.setImageResource(R.drawable.checkbox_cancel);
        } else {
            viewHolder.toggleView.setImageResource(R.drawable.checkbox_ok);
        }

        viewHolder.toggleView.setOnClickListener(new ItemClickListener2(this, item, viewHolder, position, 0));

        // Each status sets the button, label and progress area; status 1 sets only the row
        // listener and leaves those views as the recycled row had them.
        if (item.downloadStatus == 0) {
            viewHolder.actionButton.setSelected(false);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(R.string.download_start);
            viewHolder.progressContainer.setVisibility(View.GONE);

            view.setOnClickListener(new ClickHandler(1));
        } else if (item.downloadStatus == 1) {
            view.setOnClickListener(new ClickHandler(1));

        } else if (item.downloadStatus == 2) {
            viewHolder.actionButton.setSelected(true);
            viewHolder.statusText.setVisibility(View.GONE);
            viewHolder.progressContainer.setVisibility(View.VISIBLE);

            view.setOnClickListener(new ClickHandler(1));
        } else if (item.downloadStatus == 4) {
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(R.string.download_wait);
            viewHolder.progressContainer.setVisibility(View.GONE);
            viewHolder.actionButton.setSelected(true);

            view.setOnClickListener(new ClickHandler(1));
        } else if (item.downloadStatus == 3) {
            // Status 3 hides the action button, and the selectable block below keeps it hidden for
            // this status.
            viewHolder.actionButton.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(R.string.downloaded);
            viewHolder.progressContainer.setVisibility(View.GONE);

            // Only finished downloads get this listener, with the item's localName and 3.
            view.setOnClickListener(new DeferredClickListener(this, item.localName, 3));
        }

        // Mode 1 sends taps to the download branch of ItemClickListener2, which queues from status
        // 0, flags a cancel from 2 and dequeues from 4.
        viewHolder.actionButton.setOnClickListener(new ItemClickListener2(this, item, viewHolder, position, 1));

        // In selectable mode only the checkbox shows. Otherwise the action button shows unless the
        // item is downloaded, which undoes the GONE a recycled state-3 row left behind.
        if (item.selectable) {
            viewHolder.toggleView.setVisibility(View.VISIBLE);
            viewHolder.actionButton.setVisibility(View.GONE);
        } else {
            viewHolder.toggleView.setVisibility(View.GONE);
            if (item.downloadStatus != 3) {
                viewHolder.actionButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.actionButton.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Rebuilds the map from scratch, and clearing first drops the keys of items no longer listed;
     * for a.jpg at 10 and b.jpg at 20 it holds a.jpg10 to 0 and b.jpg20 to 1.
     */
    public void rebuildIndex() {
        this.positionIndex.clear();
        MediaFile item;
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                item = (MediaFile)this.items.get(i);
                this.positionIndex.put(item.name + item.timestamp, i);
            }
        }
    }
}
