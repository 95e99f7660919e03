package com.garretro.marubox.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.garretro.marubox.R;

public final class LocalFilePageListener implements Q.f_2, C.h_2 {
    public final LocalFileActivity activity;
    public LocalFilePageListener(LocalFileActivity localFileActivity) {
        this.activity = localFileActivity;
    }

    @Override
    public void a(int arg0, float arg1, int arg2) {

    }
    @Override
    public C.t_2 c(View view, C.t_2 windowInsets) {
        // Only the value from a() is used, as the tab bar's bottom padding. The results of the
        // other three calls are discarded.
        int paddingBottom = windowInsets.a();
        windowInsets.d();
        windowInsets.b();
        windowInsets.c();

        // keep the tab bar above the bottom system inset
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.layout_tab);
        linearLayout.setPadding(0, 0, 0, paddingBottom);
        // The same insets object is returned unchanged.
        return windowInsets;
    }
    @Override
    public void e(int arg0) {

    }
    @Override
    public void h(int position) {
        // Page 0 selects the downloaded tab and page 1 the local tab. Any other position leaves
        // both unselected.
        activity.downloadedTab.setSelected(position == 0);
        activity.localTab.setSelected(position == 1);
    }

}
