package app.files.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import track.TrackList;

public final class TrackClickListener implements View.OnClickListener {

	public final VideoPlayer player;
	public final LinearLayout optionsLayout;

	public TrackClickListener(VideoPlayer player, LinearLayout mTrackGroup) {
		this.player = player;
		this.optionsLayout = mTrackGroup;
	}

	@Override
	public final void onClick(View view) {
		VideoPlayer player = this.player;
		// The tag must be the option's Integer track index, or the cast fails.
		int clickedTrackOption = (Integer) view.getTag();
		// Recorded before switchTrack so the new track can start at the current position.
		player.seekToPosition = player.getCurrentPositionWhenPlaying(); // 设置当前位置
		player.trackList.currentIndex = clickedTrackOption; // 记录点击选项的索引
		player
				.switchTrack();
		// 设置选项标题
		TrackList trackList = player.trackList;
		player.trackTitleView.setText(trackList.getTitle(trackList.currentIndex).toString());
		// 更新显示点击选项选中 ID
		for (int i = 0; i < optionsLayout.getChildCount(); i++) {
			TextView childView = (TextView) optionsLayout.getChildAt(i);
			if (i == player.trackList.currentIndex) {
				// 选中的颜色
				childView.setTextColor(Color.parseColor("#fff85959"));
			} else
				// 未选中的颜色
				childView.setTextColor(Color.parseColor("#ffffff"));
		}
		PopupWindow popup = player.trackPopup;
		if (popup != null)
			popup.dismiss();
	}
}
