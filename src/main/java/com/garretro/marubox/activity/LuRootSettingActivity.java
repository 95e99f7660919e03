/*
 * Builds the root settings screen for a device reached through CameraClient. onCreate prepares one
 * MenuSetting per device option, holding its g_wifi_ key, stored values and display labels, plus a
 * titles map and the list adapter, then buildItems lays out the rows. On first resume the activity
 * registers itself as the shared CameraClient listener and requests the current settings;
 * onSettingsReceived selects the matching option in each MenuSetting and posts work to the UI
 * thread. bindViewHolder looks up title and value by row key, so the keys in buildItems, titles
 * and settingCells must agree exactly.
 */
package com.garretro.marubox.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import camera.link.CameraClient;
import camera.link.MenuSetting;
import camera.link.StatusListener;
import com.garretro.marubox.R;
import com.garretro.marubox.view.TitleBarView;
import app.download.MultiCallback;
import app.menu.MenuClickListener;
import app.util.OptionBuilder;
import selection.ItemClickListener;
import settinglist.ListCallback;
import settinglist.SettingItem;
import settinglist.SettingViewHolder;
import settinglist.SettingsAdapter;
import app.dispatch.MultiTaskRunnable;
import app.http.MediaUtils;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class LuRootSettingActivity extends BaseActivity
		implements ListCallback, ActivityCallback, StatusListener
{
	public LuRootSettingActivity activity = null;
	public SettingsAdapter adapter = null;
	public ListView listView = null;
	public final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	/**
	 * Row key to display name; also holds entries for the three info rows, which have no
	 * MenuSetting.
	 */
	public final HashMap<String, String> titles = new HashMap<String, String>();
	/**
	 * Row key to MenuSetting; a row without an entry here shows an empty value unless
	 * bindViewHolder handles its key directly.
	 */
	public final HashMap<String, MenuSetting> settingCells = new HashMap<String, MenuSetting>();
	/**
	 * True until the first onResume, the only resume that registers the listener and requests
	 * settings.
	 */
	public boolean firstResume = true;
	public TitleBarView titleBar;
	public View rootLayout;

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MediaUtils.setTransparentStatusBar(this);
		setContentView(R.layout.activity_settings);
		activity = this;

		HashMap<String, MenuSetting> cells = this.settingCells;

		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Values and labels are the same digits 1 to 9, so the stored value is also the
			// displayed text.
			values.add("1"); labels.add("1");
			values.add("2"); labels.add("2");
			values.add("3"); labels.add("3");
			values.add("4"); labels.add("4");
			values.add("5"); labels.add("5");
			values.add("6"); labels.add("6");
			values.add("7"); labels.add("7");
			values.add("8"); labels.add("8");
			values.add("9"); labels.add("9");

			// The same g_wifi_ string is the key onSettingsReceived reads from the device settings
			// for this cell.
			MenuSetting cell = new MenuSetting(4097, "g_wifi_icon_level", values, labels);
			cells.put("g_icon_level_cell", cell);
		}

		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Stored values are one tenth of the number shown: value "4" is labelled "40" plus the
			// speed unit string, up to "12" for "120"; the first pair is built by hand and the
			// last label is appended directly rather than through addLabel.
			values.add("4");
			OptionBuilder.addLabel(this, R.string.label_speed_unit, new StringBuilder("40"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "5", "50"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "6", "60"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "7", "70"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "8", "80"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "9", "90"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "10", "100"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "11", "110"), labels);
			labels.add(OptionBuilder.addValue(values, "12", "120").append(getString(R.string.label_speed_unit)).toString());

			MenuSetting cell = new MenuSetting(4098, "g_wifi_auto_highway", values, labels);
			cells.put("g_auto_highway_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Two-state options store "0" for the no label and "1" for the yes label.
			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			MenuSetting cell = new MenuSetting(4099, "g_wifi_kban_in_city", values, labels);
			cells.put("g_kban_in_city_cell", cell);
		}
		
		

		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Starts with a "0" off choice labelled with the no string, ahead of the speed steps
			// 10 to 120.
			values.add("0");
			labels.add(this.getString(R.string.label_option_no));
			values.add("1");
			OptionBuilder.addLabel(this, R.string.label_speed_unit, new StringBuilder("10"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "2", "20"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "3", "30"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "4", "40"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "5", "50"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "6", "60"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "7", "70"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "8", "80"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "9", "90"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "10", "100"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "11", "110"), labels);
			labels.add(OptionBuilder.addValue(values, "12", "120").append(getString(R.string.label_speed_unit)).toString());

			MenuSetting cell = new MenuSetting(4100, "g_wifi_radar_speed_limit", values, labels);
			cells.put("g_radar_speed_limit_cell", cell);
		}

		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Same choices as the radar limit: off, then 10 to 120 in steps of 10.
			values.add("0");
			labels.add(this.getString(R.string.label_option_no));
			values.add("1");
			OptionBuilder.addLabel(this, R.string.label_speed_unit, new StringBuilder("10"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "2", "20"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "3", "30"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "4", "40"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "5", "50"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "6", "60"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "7", "70"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "8", "80"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "9", "90"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "10", "100"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "11", "110"), labels);
			labels.add(OptionBuilder.addValue(values, "12", "120").append(getString(R.string.label_speed_unit)).toString());

			MenuSetting cell = new MenuSetting(4101, "g_wifi_gps_speed_limit", values, labels);
			cells.put("g_gps_speed_limit_cell", cell);
		}

		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Off, then steps where the stored value equals the shown number: "5" is labelled "5"
			// plus the unit, up to "20".
			values.add("0");
			labels.add(this.getString(R.string.label_option_no));
			values.add("5");
			OptionBuilder.addLabel(this, R.string.label_speed_unit, new StringBuilder("5"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "10", "10"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "15", "15"), labels);
			labels.add(OptionBuilder.addValue(values, "20", "20").append(getString(R.string.label_speed_unit)).toString());

			MenuSetting cell = new MenuSetting(4102, "g_wifi_osl", values, labels);
			cells.put("g_osl_cell", cell);
		}

		{
			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			// Off, then values "4" to "20" shown as 40 to 200, seventeen speed steps in all.
			values.add("0");
			labels.add(this.getString(R.string.label_option_no));
			values.add("4");
			OptionBuilder.addLabel(this, R.string.label_speed_unit, new StringBuilder("40"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "5", "50"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "6", "60"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "7", "70"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "8", "80"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "9", "90"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "10", "100"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "11", "110"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "12", "120"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "13", "130"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "14", "140"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "15", "150"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "16", "160"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "17", "170"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "18", "180"), labels);
			OptionBuilder.addLabel(this, R.string.label_speed_unit, OptionBuilder.addValue(values, "19", "190"), labels);
			labels.add(OptionBuilder.addValue(values, "20", "200").append(getString(R.string.label_speed_unit)).toString());

			MenuSetting cell = new MenuSetting(4103, "g_wifi_over_speed", values, labels);
			cells.put("g_over_speed_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			MenuSetting cell = new MenuSetting(4104, "g_wifi_over_speed_tip", values, labels);
			cells.put("g_over_speed_tip_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			// The device key here is spelled g_wifi_cat_but_line while the row key is
			// g_cat_bus_line_cell; both are matched as exact strings, here and in
			// onSettingsReceived.
			MenuSetting cell = new MenuSetting(4105, "g_wifi_cat_but_line", values, labels);
			cells.put("g_cat_bus_line_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			MenuSetting cell = new MenuSetting(4106, "g_wifi_cat_red_light", values, labels);
			cells.put("g_cat_red_light_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			MenuSetting cell = new MenuSetting(4107, "g_wifi_cat_camera10", values, labels);
			cells.put("g_cat_camera10_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			MenuSetting cell = new MenuSetting(4108, "g_wifi_cat_mobile_camera", values, labels);
			cells.put("g_cat_mobile_camera_cell", cell);
		}

		{
			Context context = this;

			ArrayList<String> values = new ArrayList<String>();
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();

			values.add("0");
			labels.add(context.getString(R.string.label_option_no));
			values.add("1");
			labels.add(context.getString(R.string.label_option_yes));

			MenuSetting cell = new MenuSetting(4109, "g_wifi_auto_mute", values, labels);
			cells.put("g_auto_mute_cell", cell);
		}
		titleBar = findViewById(R.id.title_view);
		titleBar.setButtonsVisibility(View.GONE);
		titleBar.setTitleText(R.string.key_set_title_connect);
		titleBar.setBtnLeftImage(R.drawable.btn_cancel);
		int titleh = MediaUtils.getStatusBarHeight(activity);
		titleBar.setTitleTopMaging(titleh);
		titleBar.setBtnLeftOnclickListener(new MenuClickListener(11, this));

		listView = findViewById(R.id.list);
		rootLayout = findViewById(R.id.root_layout);

		SettingsAdapter adapter = new SettingsAdapter(activity);
		adapter.callback = this;
		listView.setAdapter(adapter);
		this.adapter = adapter;
		listView.setOnItemClickListener(new ItemClickListener(2, this));

		ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new MultiCallback(23, this));

		{
			HashMap<String, String> titles = this.titles;

			// Keyed by the same strings as settingCells and the rows in buildItems; a row key
			// missing here would get a null title.
			titles.put("g_icon_level_cell", this.getString(R.string.title_icon_level));
			titles.put("g_auto_highway_cell", this.getString(R.string.title_auto_highway));
			titles.put("g_kban_in_city_cell", this.getString(R.string.title_kban_in_city));
			titles.put("g_radar_speed_limit_cell", this.getString(R.string.title_radar_speed_limit));
			titles.put("g_gps_speed_limit_cell", this.getString(R.string.title_gps_speed_limit));
			titles.put("g_osl_cell", this.getString(R.string.title_osl));
			titles.put("g_over_speed_cell", this.getString(R.string.title_over_speed));
			titles.put("g_over_speed_tip_cell", this.getString(R.string.title_over_speed_tip));
			titles.put("g_cat_bus_line_cell", this.getString(R.string.title_cat_bus_line));
			titles.put("g_cat_red_light_cell", this.getString(R.string.title_cat_red_light));
			titles.put("g_cat_camera10_cell", this.getString(R.string.title_cat_camera10));
			titles.put("g_cat_mobile_camera_cell", this.getString(R.string.title_cat_mobile_camera));
			titles.put("g_auto_mute_cell", this.getString(R.string.title_auto_mute));

			// These three rows have titles but no MenuSetting: firmware and app version are filled
			// in by bindViewHolder and the reset row shows an empty value.
			titles.put("g_reset_cell", this.getString(R.string.title_reset_device));
			titles.put("g_firmware_version_cell", this.getString(R.string.title_firmware_version));
			titles.put("g_app_version_cell", this.getString(R.string.title_app_version));
		}

		// Must come after this.adapter is assigned, because buildItems copies the rows into it.
		this.buildItems();
	}

	/**
	 * Rebuilds the rows from scratch and hands the adapter its own copy; it can run repeatedly
	 * because both lists are cleared first, which onResume relies on.
	 */
	public final void buildItems() {
		ArrayList<SettingItem> items = this.items;

		items.clear();

		// type 5 rows separate groups, type 0 rows show a setting and its value
		items.add(new SettingItem(5, "g_general_split_cell", false));
		// Separators at the top, between the groups and at the end enclose the thirteen device
		// options and the three info rows; the last row of each group passes false so no divider
		// is drawn just before a separator.
		items.add(new SettingItem(0, "g_icon_level_cell", true));
		items.add(new SettingItem(0, "g_auto_highway_cell", true));
		items.add(new SettingItem(0, "g_kban_in_city_cell", true));
		items.add(new SettingItem(0, "g_radar_speed_limit_cell", true));
		items.add(new SettingItem(0, "g_gps_speed_limit_cell", true));
		items.add(new SettingItem(0, "g_osl_cell", true));
		items.add(new SettingItem(0, "g_over_speed_cell", true));
		items.add(new SettingItem(0, "g_over_speed_tip_cell", true));
		items.add(new SettingItem(0, "g_cat_bus_line_cell", true));
		items.add(new SettingItem(0, "g_cat_red_light_cell", true));
		items.add(new SettingItem(0, "g_cat_camera10_cell", true));
		items.add(new SettingItem(0, "g_cat_mobile_camera_cell", true));
		items.add(new SettingItem(0, "g_auto_mute_cell", false));
		items.add(new SettingItem(5, "g_general_split_cell", false));

		final String g_reset_cell = "g_reset_cell";
		final String g_firmware_version_cell = "g_firmware_version_cell";
		final String g_app_version_cell = "g_app_version_cell";

		// bindViewHolder matches the firmware and app version keys directly; the reset key only
		// gets a title.
		items.add(new SettingItem(0, g_reset_cell, true));
		items.add(new SettingItem(0, g_firmware_version_cell, true));
		items.add(new SettingItem(0, g_app_version_cell, false));
		items.add(new SettingItem(5, "g_general_split_cell", false));

		SettingsAdapter adpt = this.adapter;
		adpt.list.clear();
		if (items != null) adpt.list.addAll(items);
		adpt.notifyDataSetChanged();
	}

	@Override
	public final Object createViewHolder(View view, int position) {
		Object holder = null;
		SettingItem item = this.items.get(position);
		switch (item.type) {
		case 0:
		{
			final SettingViewHolder viewHolder = new SettingViewHolder();
			viewHolder.nameView = view.findViewById(R.id.name);
			viewHolder.valueView = view.findViewById(R.id.value);
			viewHolder.dividerView = view.findViewById(R.id.divider);
			holder = viewHolder;
			break;
		}
		default:
			break;
		}
		return holder;
	}

	@Override
	public final void bindViewHolder(int position, Object holder) {
		if (holder == null) return;

		SettingItem item = this.items.get(position);
		if (item == null) return;

		final SettingViewHolder viewHolder = (SettingViewHolder)holder;
		// The value is cleared first so that, if the adapter reuses a holder, a row without its
		// own value does not keep the text of a previous row.
		viewHolder.valueView.setText("");

		viewHolder.dividerView.setVisibility(item.visible ? View.VISIBLE : View.GONE);

		final String title = this.titles.get(item.key);
		viewHolder.nameView.setText(title);

		// Reference comparison matches here because the row keys come from the same compile-time
		// string constants used in buildItems.
		if (item.key == "g_firmware_version_cell") {
			viewHolder.valueView.setText(CameraClient.getInstance().deviceName);
		} else if (item.key == "g_app_version_cell") {
			viewHolder.valueView.setText(MediaUtils.getAppVersionName(this));
		} else {
			MenuSetting cell = this.settingCells.get(item.key);
			if (cell != null) {
				// selectedIndex picks the label; an index below 0 or past the end, such as 9 when
				// there are 9 options, shows an empty value.
				int i = cell.selectedIndex;
				final String label = ((i >= 0) && (i < cell.translatedOptions.size())) ? (String) cell.translatedOptions.get(i) : "";
				viewHolder.valueView.setText(label);
			}
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (this.firstResume) {
			this.firstResume = false;
			CameraClient.getInstance().listener = this;
			CameraClient.getInstance().requestSettings();
		} else {
			this.buildItems();
		}
	}

	@Override
	public void onDestroy() {
		// The shared camera client outlives this screen and must not call it back.
		if (CameraClient.getInstance().listener == this) {
			CameraClient.getInstance().listener = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onSettingsReceived(HashMap settings) {
		HashMap<String, MenuSetting> cells = this.settingCells;
		cells.get("g_icon_level_cell").selectOption(((Integer) settings.get("g_wifi_icon_level")).toString());
		cells.get("g_auto_highway_cell").selectOption(((Integer) settings.get("g_wifi_auto_highway")).toString());
		cells.get("g_kban_in_city_cell").selectOption(((Integer) settings.get("g_wifi_kban_in_city")).toString());
		cells.get("g_radar_speed_limit_cell").selectOption(((Integer) settings.get("g_wifi_radar_speed_limit")).toString());
		cells.get("g_gps_speed_limit_cell").selectOption(((Integer) settings.get("g_wifi_gps_speed_limit")).toString());
		cells.get("g_osl_cell").selectOption(((Integer) settings.get("g_wifi_osl")).toString());
		cells.get("g_over_speed_cell").selectOption(((Integer) settings.get("g_wifi_over_speed")).toString());
		cells.get("g_over_speed_tip_cell").selectOption(((Integer) settings.get("g_wifi_over_speed_tip")).toString());
		cells.get("g_cat_bus_line_cell").selectOption(((Integer) settings.get("g_wifi_cat_but_line")).toString());
		cells.get("g_cat_red_light_cell").selectOption(((Integer) settings.get("g_wifi_cat_red_light")).toString());
		cells.get("g_cat_camera10_cell").selectOption(((Integer) settings.get("g_wifi_cat_camera10")).toString());
		cells.get("g_cat_mobile_camera_cell").selectOption(((Integer) settings.get("g_wifi_cat_mobile_camera")).toString());
		cells.get("g_auto_mute_cell").selectOption(((Integer) settings.get("g_wifi_auto_mute")).toString());

		// The new selections are only in the cells so far; the runnable holding this activity is
		// posted to the UI thread, where Android lets views be updated.
		this.runOnUiThread(new MultiTaskRunnable(18, this));
	}

	/**
	 * The StatusListener transfer callbacks carry nothing this screen uses, so they are left
	 * empty.
	 */
	@Override
	public final void onProgress(long downloaded, long total) {
	}

	@Override
	public final void onMessage(String message) {
	}

	@Override
	public final void onComplete() {
	}

}
