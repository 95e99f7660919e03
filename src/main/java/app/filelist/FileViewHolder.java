package app.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.e0_2;

/**
 * Child views of one file cell, looked up once in FileAdapter.d.
 */
public final class FileViewHolder extends e0_2 {
    public RelativeLayout container;
    public ImageView check;
    public TextView name;
    public ImageView playIcon;
    public TextView size;
    public ImageView thumb;

    public FileViewHolder(View view) {
        super(view);
    }
}
