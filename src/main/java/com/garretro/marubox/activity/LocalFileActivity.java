/*
 * Lists files in two pager tabs: a downloaded list at page 0 and a local list at page 1. Each list
 * holds DirectoryListing groups and is shown by a RecyclerFragment. onCreate builds the title bar,
 * tabs and rows, creates a MessageHandler bound to this activity, and starts a worker thread with
 * MultiTaskRunnable task 17. Deletions made on other screens are queued in the static
 * pendingDeleteFiles and applied on the next onResume by deletePendingFiles, which removes them
 * from disk, from the current page's groups and from the downloadfileinfo table. In edit mode,
 * back posts handler message 4; otherwise it finishes the activity.
 */
package com.garretro.marubox.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.garretro.marubox.R;

import app.dispatch.MultiTaskRunnable;
import app.handler.MessageHandler;
import app.http.MediaUtils;
import app.data.MapCamera;
import app.media.DirectoryListing;
import app.media.FileSizeInfo;
import app.files.ui.RecyclerFragment;

import com.garretro.marubox.view.MyViewPager;
import com.garretro.marubox.view.TitleBarView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class LocalFileActivity extends FragmentActivity implements View.OnClickListener {
    public Button downloadedTab;
    public Button localTab;
    public LinearLayout listContainer;
    public LocalFileActivity activity;
    public MyViewPager contentPager;
    public TitleBarView titleBar;
    public RelativeLayout firstRow;
    public RelativeLayout secondRow;
    public RelativeLayout thirdRow;
    /**
     * This callback is created once and registered only on API 33 and above. onDestroy unregisters
     * it and sets it back to null.
     */
    public BackInvokedCallback backInvokedCallback = null;
    /**
     * downloadedItems and localItems hold DirectoryListing groups, and deletePendingFiles casts
     * their elements that way.
     */
    public final ArrayList downloadedItems = new ArrayList();
    public final ArrayList downloadedSelection = new ArrayList();
    public final ArrayList localItems = new ArrayList();
    public MessageHandler handler;
    public RecyclerFragment downloadedFragment;
    public RecyclerFragment localFragment;
    public boolean downloadedLoaded = false;
    public boolean localLoaded = false;
    public boolean paused = false;
    public boolean editMode = false;
    public boolean deletePending = false;
    /**
     * The list is static, so every instance shares it and it outlives this activity.
     * PlaybackDialogListener adds video paths here while this screen is in the background.
     */
    public static final ArrayList pendingDeleteFiles = new ArrayList();

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On API 33 and above, back is handled by an OnBackInvokedCallback, which onDestroy
        // unregisters, or else by onBackPressed. onKeyDown handles back only below API 33.
        if (Build.VERSION.SDK_INT >= 33) {
            if (this.backInvokedCallback == null) {
                this.backInvokedCallback = new BackInvokedCallback(this, 3);
            }
            OnBackInvokedHelper.registerBackCallbackTertiary(getOnBackInvokedDispatcher(), this.backInvokedCallback);
        }
        MediaUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_file_list);
        this.activity = this;
        this.titleBar = findViewById(R.id.title_bar_view);
        this.titleBar.setButtonsVisibility(View.VISIBLE);
        this.titleBar.setTitleText(R.string.local_file);
        this.titleBar.setBtnLeftImage(R.mipmap.ic_back);
        this.titleBar.setBtnRightImage(R.mipmap.ic_title_edit);
        int statusBarHeight = MediaUtils.getStatusBarHeight(this.activity);
        this.titleBar.setTitleTopMaging(statusBarHeight);
        this.titleBar.setBtnLeftOnclickListener(new LocalFileActionListener(this, 3));
        this.titleBar.setBtnRightOnclickListener(new LocalFileActionListener(this, 5));
        getResources().getDisplayMetrics();
        this.contentPager = findViewById(R.id.ads_viewpager);
        // Pages within three of the current one stay alive, so both tab fragments survive while
        // the user switches between them.
        this.contentPager.setOffscreenPageLimit(3);
        this.contentPager.setOnPageChangeListener(new LocalFilePageListener(this));
        this.downloadedTab = findViewById(R.id.btn_right);
        // Page 0 is shown first, so the downloaded tab starts selected. onClick keeps the two
        // buttons' selected states and the pager page in step.
        this.downloadedTab.setSelected(true);
        this.downloadedTab.setOnClickListener(this);
        this.localTab = findViewById(R.id.btn_left);
        this.localTab.setOnClickListener(this);
        this.handler = new MessageHandler(5, this);
        new Thread(new MultiTaskRunnable(17, this)).start();
        // The shared ImageLoader singleton is configured here with the application context rather
        // than the activity.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this.activity.getApplicationContext()).build());
        this.listContainer = findViewById(R.id.ll_list_t);
        this.firstRow = findViewById(R.id.rl_first);
        this.secondRow = findViewById(R.id.rl_second);
        this.thirdRow = findViewById(R.id.rl_third);
        this.firstRow.setOnClickListener(new LocalFileActionListener(this, 0));
        this.secondRow.setOnClickListener(new LocalFileActionListener(this, 1));
        this.thirdRow.setOnClickListener(new LocalFileActionListener(this, 2));
        View decorView = getWindow().getDecorView();
        ViewCompat.setOnApplyWindowInsetsListener(decorView, new LocalFilePageListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs only when the activity is not paused and the queue has entries, so a return
        // with nothing queued leaves the lists as they are.
        if (!this.paused && pendingDeleteFiles.size() > 0) {
            deletePendingFiles();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // In edit mode back posts message 4 instead of finishing. Other keys (volume and the
        // like) go on to the system.
        if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < 33) {
            if (this.editMode) {
                this.handler.sendEmptyMessage(4);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                this.downloadedTab.setSelected(false);
                this.localTab.setSelected(true);
                this.contentPager.setCurrentItem(1);
                return;
            case R.id.btn_right:
                this.downloadedTab.setSelected(true);
                this.localTab.setSelected(false);
                this.contentPager.setCurrentItem(0);
                return;
            default:
                return;
        }
    }

    public final void deletePendingFiles() {
        // Its database field serves as the SQLiteDatabase for the row deletes below.
        MapCamera mapCamera = new MapCamera(this.activity, 18);
        Iterator it = pendingDeleteFiles.iterator();
        while (it.hasNext()) {
            File file = new File((String) it.next());
            // A path already gone from disk is skipped here, but it is still taken out of the list
            // and the table below.
            if (file.exists()) {
                file.delete();
            }
        }
        ArrayList groups = new ArrayList();
        // Page 0 uses the downloaded groups, and pages 1 and 2 use the local groups. Any other
        // index leaves the empty list, so no group is pruned and no adapter is reset.
        int currentItem = this.contentPager.getCurrentItem();
        if (currentItem == 0) {
            groups = this.downloadedItems;
        } else if (currentItem == 1) {
            groups = this.localItems;
        } else if (currentItem == 2) {
            groups = this.localItems;
        }
        Iterator groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            DirectoryListing directoryListing = (DirectoryListing) groupIterator.next();
            Iterator fileIterator = directoryListing.files.iterator();
            // Removing through the iterators lets the lists shrink while they are walked, without
            // a ConcurrentModificationException. For a group of two files with one queued, one
            // file stays; if both are queued, the group itself is dropped at the size check.
            while (fileIterator.hasNext()) {
                FileSizeInfo fileSizeInfo = (FileSizeInfo) fileIterator.next();
                if (pendingDeleteFiles.contains(fileSizeInfo.path)) {
                    fileIterator.remove();
                    ((SQLiteDatabase) mapCamera.database).delete("downloadfileinfo", "localname=? ", new String[]{fileSizeInfo.localName});
                }
            }
            if (directoryListing.files.size() == 0) {
                groupIterator.remove();
            }
        }
        // Only the fragment for the current page is reset, matching the list that was pruned.
        if (currentItem == 0) {
            this.downloadedFragment.resetAdapter();
        } else if (currentItem == 1) {
            this.localFragment.resetAdapter();
        } else if (currentItem == 2) {
            this.localFragment.resetAdapter();
        }
        // The queue is emptied after a single pass, whichever page was shown.
        pendingDeleteFiles.clear();
    }

    @Override
    public final void onBackPressed() {
        // This follows the same rule as onKeyDown for the non-key back path: edit mode posts
        // message 4, and otherwise the activity finishes.
        if (this.editMode) {
            this.handler.sendEmptyMessage(4);
        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        // Unregistering means the dispatcher no longer keeps this activity's callback once the
        // activity is destroyed.
        if (Build.VERSION.SDK_INT >= 33 && this.backInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backInvokedCallback);
            this.backInvokedCallback = null;
        }
        super.onDestroy();
    }
}
