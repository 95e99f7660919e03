/*
 * Shows a single-choice list passed in through the launching intent: each string in the "dataArr"
 * extra becomes one row, and the row at the "index" extra is marked by a visible icon. onCreate
 * fills items and copies them into the SettingsAdapter, which calls back createViewHolder and
 * bindViewHolder by position, so items and the adapter list must keep the same order. An optional
 * non-empty "tip" extra adds one trailing row of type 10 that gets no holder and is never bound.
 */
package com.garretro.marubox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garretro.marubox.R;
import com.garretro.marubox.view.TitleBarView;
import app.menu.MenuClickListener;
import selection.ItemClickListener;
import settinglist.ListCallback;
import settinglist.OptionViewHolder;
import settinglist.SettingItem;
import settinglist.SettingsAdapter;
import app.http.MediaUtils;

import java.util.ArrayList;

public class LuOptionSetActivity extends BaseActivity
		implements ListCallback
{
	public LuOptionSetActivity activity = null;
	public SettingsAdapter adapter = null;
	public ListView listView = null;
	public final ArrayList<SettingItem> items = new ArrayList<SettingItem>();
	public static ActivityCallback sInstance;
	public int selectedIndex = 0;
	public String tip = null;
	public String identify = null;
	public TitleBarView titleBar;
	public ArrayList<String> dataList = new ArrayList<String>();

	@Override
	public final void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		MediaUtils.setTransparentStatusBar(this);
		setContentView(R.layout.activity_settings);
		activity = this;

		Bundle extras = getIntent().getExtras(); 
		String title = extras.getString("title");
		selectedIndex = extras.getInt("index");
		tip = extras.getString("tip");
		identify = extras.getString("identify");
		dataList = extras.getStringArrayList("dataArr");
		
		titleBar = findViewById(R.id.title_view);
		titleBar.setButtonsVisibility(View.GONE);
		titleBar.setTitleText(R.string.key_set_title_connect);
		titleBar.setBtnLeftImage(R.drawable.btn_cancel);
		int titleh = MediaUtils.getStatusBarHeight(activity);
		titleBar.setTitleTopMaging(titleh);
		titleBar.setBtnLeftOnclickListener(new MenuClickListener(10, this));
		// Runs after setTitleText, so the text from the "title" extra is set last on the bar.
		titleBar.setTitleTextStr(title);
		listView = findViewById(R.id.list);

		SettingsAdapter adapter = new SettingsAdapter(activity);
		adapter.callback = this;
		listView.setAdapter(adapter);
		this.adapter = adapter;
		listView.setOnItemClickListener(new ItemClickListener(1, this));

		ArrayList<SettingItem> items = this.items;
		items.clear();

		// one option row (type 9) per entry; the last one has no divider
		for (int i = 0; i < dataList.size(); i++) {
			// Keys are the row index as text; with three entries the rows get keys "0", "1", "2"
			// and divider flags true, true, false.
			SettingItem item = new SettingItem(9, Integer.valueOf(i).toString(), i < (dataList.size() - 1));
			items.add(item);
		}

		if (tip != null && tip.length() > 0) {
			// The tip row sits one past the last data entry and has its divider flag off.
			SettingItem item = new SettingItem();
			item.key = "tip";
			item.type = 10;
			item.visible = false;
			items.add(item);
		}

		SettingsAdapter adpt = this.adapter;
		// The adapter holds its own list of the row references, so later changes to items only
		// show after this clear, addAll and notify sequence is repeated.
		adpt.list.clear();
		if (items != null) adpt.list.addAll(items);
		adpt.notifyDataSetChanged();
	}

	
	@Override
	public final Object createViewHolder(View view, int position) {
		Object holder = null;
		SettingItem item = this.items.get(position);
		switch (item.type) {
		case 9: {
			final OptionViewHolder viewHolder = new OptionViewHolder();
			viewHolder.nameView = view.findViewById(R.id.name);
			viewHolder.iconView = view.findViewById(R.id.icon);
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

		// Guards any row past the data; with three entries the tip row is at position 3 and would
		// otherwise read dataList out of range.
		if (position >= dataList.size()) {
			return;
		}

		final OptionViewHolder viewHolder = (OptionViewHolder)holder;
		final String title = dataList.get(position);
		viewHolder.nameView.setText(title);
		int iconVisibility = View.GONE;
		// Only the row whose position equals the index extra shows its icon; an index outside 0 to
		// size minus 1 leaves every icon hidden.
		if (position == this.selectedIndex) {
			iconVisibility = View.VISIBLE;
		}
		viewHolder.iconView.setVisibility(iconVisibility);
		viewHolder.dividerView.setVisibility(item.visible ? View.VISIBLE : View.GONE);
	}

}
