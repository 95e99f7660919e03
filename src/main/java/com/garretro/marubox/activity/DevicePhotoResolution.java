/*
 * Shows the shared OptionLists.photoSizes entries as a single-choice list titled with
 * photo_size_title, checking the entry whose label equals the "fenbianlv" extra. A tap moves the
 * check, redraws the list and starts a DeviceSettingTask with the tapped position and code 2 on a
 * new thread.
 */
package com.garretro.marubox.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garretro.marubox.R;
import com.garretro.marubox.view.TitleBarView;

import java.util.ArrayList;

import app.filelist.SimpleListAdapter;
import app.http.MediaUtils;
import app.http.OptionLists;
import app.media.OptionItem;
import app.menu.MenuClickListener;

public class DevicePhotoResolution extends BaseActivity implements AdapterView.OnItemClickListener {
    public DevicePhotoResolution activity;
    public TitleBarView titleBar;
    public SimpleListAdapter adapter;
    public ListView listView;
    public ArrayList items;
    public String selectedValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaUtils.setTransparentStatusBar(this);
        activity = this;
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(R.layout.option_list_layout);
        titleBar = this.findViewById(R.id.titleBar);
        titleBar.setButtonsVisibility(View.GONE);
        titleBar.setTitleText(R.string.photo_size_title);
        titleBar.setBtnLeftImage(R.mipmap.ic_back);
        int statusBarHeight = MediaUtils.getStatusBarHeight(activity);
        titleBar.setTitleTopMaging(statusBarHeight);
        titleBar.setBtnLeftOnclickListener(new MenuClickListener(6, this));
        // The current value comes from the extra key "fenbianlv" and must be present, because
        // equals is called on it in the loop below.
        this.selectedValue = this.getIntent().getExtras().getString("fenbianlv");
        // The shared OptionLists.photoSizes objects are used directly, so each check flag is set
        // afresh here; one left by an earlier visit would show a second checked entry.
        this.items = OptionLists.photoSizes;
        for (int i = 0; i < this.items.size(); i++) {
            OptionItem option = (OptionItem) this.items.get(i);
            option.checked = false;

            // Label comparison: with selectedValue "1" only entries labelled "1" are checked; when
            // nothing matches, no row is checked.
            if (this.selectedValue.equals(option.label)) {
                option.checked = true;
            }
        }
        this.listView = this.findViewById(R.id.listView);
        this.adapter = new SimpleListAdapter(this.activity, this.items);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; the true result only allows the menu.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button finishes the screen, and the event still reaches the superclass.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // All flags are cleared first so only the tapped row ends up checked; since these are the
        // shared objects, the state lasts beyond this screen.
        for (int i = 0; i < this.items.size(); i++) {
            OptionItem option = (OptionItem) this.items.get(i);
            option.checked = false;
        }
        OptionItem option = (OptionItem) this.items.get(position);
        option.checked = true;
        this.adapter.notifyDataSetChanged();
        // The list position goes to the task, so the order of OptionLists.photoSizes decides what
        // is sent: tapping the first row sends 0.
        new Thread(new DeviceSettingTask(this, position, 2)).start();
    }
}
