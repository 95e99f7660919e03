/*
 * Switches a JzvdStd player to the track option whose index is stored in the clicked view's tag
 * and keeps the current playback position. It then updates the clarity label, recolours the option
 * rows and closes the options popup.
 */
package app.files.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jzvd.JZDataSource;
import cn.jzvd.JzvdStd;

public final class TrackClickListener implements View.OnClickListener {

	public final JzvdStd player;
	public final LinearLayout optionsLayout;

	public TrackClickListener(JzvdStd player, LinearLayout optionsLayout) {
		this.player = player;
		this.optionsLayout = optionsLayout;
	}

	@Override
	public final void onClick(View view) {
		// The tag must be an Integer that serves both as a URL index in the data source and as a
		// child index in optionsLayout.
		int clickedTrackOption = (Integer) view.getTag();
		player.seekToInAdvance = player.getCurrentPositionWhenPlaying(); // 设置当前位置
		player.jzDataSource.currentUrlIndex = clickedTrackOption; // 记录点击选项的索引
		player
				.changeUrl(player.jzDataSource, player.getCurrentPositionWhenPlaying());
		// 设置选项标题
		JZDataSource trackList = player.jzDataSource;
		player.clarity.setText(trackList.getKeyFromDataSource(trackList.currentUrlIndex).toString());
		// 更新显示点击选项选中 ID
		for (int i = 0; i < optionsLayout.getChildCount(); i++) {
			// Every child is cast to TextView and is assumed to be in the same order as the data
			// source. Only the row at the new index gets the highlight colour.
			TextView childView = (TextView) optionsLayout.getChildAt(i);
			if (i == player.jzDataSource.currentUrlIndex) {
				// 选中的颜色
				childView.setTextColor(Color.parseColor("#fff85959"));
			} else
				// 未选中的颜色
				childView.setTextColor(Color.parseColor("#ffffff"));
		}
		PopupWindow popup = player.clarityPopWindow;
		if (popup != null)
			popup.dismiss();
	}
}
