package app.filelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Child views of one file cell, looked up once in FileAdapter.onCreateViewHolder.
 */
public final class FileViewHolder extends RecyclerView.ViewHolder {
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
