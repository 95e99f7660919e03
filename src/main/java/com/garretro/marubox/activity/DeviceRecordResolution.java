/*
 * Shows the recording resolutions held in OptionLists.videoSizes as a checkable list and applies
 * the one the user taps. The caller passes the current value as the fenbianlv string extra;
 * onCreate checks each item whose label equals it. A tap leaves only the tapped item checked,
 * refreshes the list, shows a spinner that cannot be cancelled, and hands the position to a
 * DeviceSettingTask on a new thread. The checked flags are written into the list object
 * OptionLists holds, not into a copy, so anything else reading that list sees them.
 */
package com.garretro.marubox.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import app.filelist.SimpleListAdapter;
import app.handler.MessageHandler;
import app.http.MediaUtils;
import app.http.OptionLists;
import app.menu.MenuClickListener;
import app.media.OptionItem;

import com.garretro.marubox.R;
import com.garretro.marubox.view.TitleBarView;

import java.util.ArrayList;

public class DeviceRecordResolution extends BaseActivity implements AdapterView.OnItemClickListener {
    public MessageHandler handler;
    public SimpleListAdapter recordAdapter;
    public ListView recordList;
    /**
     * Set when the object is built, so it is usable as the Context in onCreate before any other
     * field is assigned.
     */
    public DeviceRecordResolution self = this;
    public TitleBarView titleBar;
    /**
     * Refers to the same list object as OptionLists.videoSizes; every checked flag set here
     * changes that shared list.
     */
    public ArrayList resolutionItems;
    public String resolutionLevel;
    public ProgressDialog progressDialog;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        MediaUtils.setTransparentStatusBar(this);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.device_setting_record_option);

        this.titleBar = this.findViewById(R.id.navbar_layout);
        this.titleBar.setButtonsVisibility(View.GONE);
        this.titleBar.setTitleText(R.string.setting_record_resolution);
        this.titleBar.setBtnLeftImage(R.drawable.img_btn_nav_ret);

        int statusViewH = MediaUtils.getStatusBarHeight(this.self);
        titleBar.setTitleTopMaging(statusViewH);

        this.titleBar.setBtnLeftOnclickListener(new MenuClickListener(8, this));
        // The caller must send extras holding a non-null fenbianlv string: getExtras() returns
        // null when the intent has none, and a null value would fail at the equals call below.
        resolutionLevel = this.getIntent().getExtras().getString("fenbianlv");
        resolutionItems = OptionLists.videoSizes;
        // Mark the currently active resolution as checked
        for (int i = 0; i < resolutionItems.size(); ++i) {
            OptionItem item = (OptionItem) resolutionItems.get(i);
            // Matching is exact string equality with the label, so DeviceSettingActivity's
            // displayed text must equal a label for a row to start checked; if none matches, no
            // row is checked, and duplicate labels would all be checked.
            if (resolutionLevel.equals(item.label)) {
                item.checked = true;
            }
        }
        this.recordList = this.findViewById(R.id.record_list);
        recordAdapter = new SimpleListAdapter(self, this.resolutionItems);
        this.recordList.setAdapter(this.recordAdapter);
        this.recordList.setOnItemClickListener(this);
        handler = new MessageHandler(2, this);
        this.progressDialog = new ProgressDialog(this.self);
        // The dialog cannot be cancelled, so it stays up until the apply task ends it.
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // Dismissing the dialog runs DialogDismissListener in mode 0.
        this.progressDialog.setOnDismissListener(new DialogDismissListener(0));
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // Clearing every flag first keeps exactly one row checked: with rows A, B, C and B
        // checked, tapping position 2 leaves only C checked.
        for (int k = 0; k < this.resolutionItems.size(); ++k) {
            ((OptionItem) this.resolutionItems.get(k)).checked = false;
        }

        ((OptionItem) this.resolutionItems.get(position)).checked = true;
        // Redraws the checkmarks before the spinner covers the list, so the new choice is visible
        // while the setting is applied.
        this.recordAdapter.notifyDataSetChanged();
        this.progressDialog.setMessage(this.self.getResources().getString(R.string.set_loading_msg));
        this.progressDialog.show();
        (new Thread(new DeviceSettingTask(this, position, 4))).start();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemID = menuItem.getItemId();
        // Both branches still return the superclass result.
        if (menuItemID != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        } else {
            // Home closes the screen without sending anything, so the device keeps its last
            // applied resolution.
            this.finish();
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items of its own.
        return true;
    }
}
