/*
 * SettingsAdapter calls createViewHolder once for each newly inflated row, and bindViewHolder
 * every time any row is shown.
 */
package settinglist;

import android.view.View;

/**
 * The screen behind a SettingsAdapter: it makes the holder of a freshly inflated row and fills a
 * row's holder.
 */
public interface ListCallback {
    Object createViewHolder(View view, int position);

    void bindViewHolder(int position, Object holder);
}
