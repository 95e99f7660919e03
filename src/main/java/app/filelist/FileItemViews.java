package app.filelist;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Views of one file list row; ItemClickListener reads starView, actionText and selectView.
 */
public final class FileItemViews {
    public ImageView thumbView;
    public LinearLayout container;
    public ImageView checkView;
    public TextView nameView;
    public TextView sizeView;
    public TextView dateView;
    public TextView statusText;
    public TextView actionText;
    public ProgressBar progressBar;
    public ImageView selectView;
    public ImageView starView;
}
