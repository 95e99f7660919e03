/*
 * Caches the child views of one item_file_list row, so both file-list adapters can rebind a
 * recycled row through its tag without looking each view up again.
 */
package app.filelist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ViewHolder {
    public TextView nameText;

    public ImageView thumbnail;

    public ImageView iconView;

    public ImageView toggleView;

    public TextView typeText;

    public TextView sizeText;

    public ImageView actionButton;

    public TextView statusText;

    public LinearLayout progressContainer;

    public ProgressBar progressBar;

    public TextView progressText;
}
