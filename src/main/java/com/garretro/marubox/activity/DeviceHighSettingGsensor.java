/*
 * Shows a single-choice list titled with gsensor_title and checks the entry whose label equals the
 * "fenbianlv" extra. The items are either built fresh or taken from a shared static list,
 * depending on MediaUtils.sourceType, and the same list backs the SimpleListAdapter. A tap moves
 * the check and starts a DeviceSettingTask with the tapped position and code 1 on a new thread.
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

public class DeviceHighSettingGsensor extends BaseActivity implements AdapterView.OnItemClickListener {
    public DeviceHighSettingGsensor activity;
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
        titleBar.setTitleText(R.string.gsensor_title);
        titleBar.setBtnLeftImage(R.mipmap.ic_back);
        int statusBarHeight = MediaUtils.getStatusBarHeight(activity);
        titleBar.setTitleTopMaging(statusBarHeight);
        titleBar.setBtnLeftOnclickListener(new MenuClickListener(5, this));
        // The current value arrives under the extra key "fenbianlv"; it must be present, since
        // equals is called on it below.
        this.selectedValue = this.getIntent().getExtras().getString("fenbianlv");

        // Source type 2 builds fresh items from gsensorOption's values, using each value as both id
        // and label. Other sources reuse the shared OptionLists.gsensorLevels objects, so the loop below
        // sets every flag afresh.
        if (MediaUtils.sourceType == 2) {
            this.items = new ArrayList();
            ArrayList list = (ArrayList) OptionLists.gsensorOption.value;
            for (int i = 0; i < list.size(); i++) {
                String item = (String) list.get(i);
                OptionItem option = new OptionItem(item, item, item.equals(this.selectedValue));
                this.items.add(option);
            }
        }
        else {
            this.items = OptionLists.gsensorLevels;
        }

        // Marks every item whose value equals the current setting and clears the others.
        for (int i = 0; i < this.items.size(); i++) {
            OptionItem option = (OptionItem) this.items.get(i);
            option.checked = false;
            // Matching is on the label, not the id: with selectedValue "2" only items labelled "2"
            // are checked, and with no match no row is.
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
            // The Up button finishes the screen, and the event still goes on to the superclass.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clearing every flag and then setting the tapped one leaves exactly one row checked; with
        // the shared list these flags stay in the static objects after the screen closes.
        for (int i = 0; i < this.items.size(); i++) {
            OptionItem option = (OptionItem) this.items.get(i);
            option.checked = false;
        }
        OptionItem option = (OptionItem) this.items.get(position);
        option.checked = true;
        // The list redraws before the setting is sent, so the check moves while the task is still
        // running.
        this.adapter.notifyDataSetChanged();
        // The list position, not the item id, goes to the task; tapping the third row sends 2.
        new Thread(new DeviceSettingTask(this, position, 1)).start();
    }
}
