/*
 * Binds one group's list of FileSizeInfo entries into item_file_grid cells. When viewType is 0,
 * each entry's path is loaded as an image with Glide. Any other value treats the entries as
 * videos: the play icon and size views are shown, and a thumbnail file is used when one exists. A
 * selectable entry swaps the play icon for a checked or unchecked mark. context and entries must
 * be set before the list asks for the item count, and clickHelper is assigned from outside, as
 * GroupAdapter does.
 */
package app.filelist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.camera.net.StatusLine;
import app.media.FileSizeInfo;
import maps.lifecycle.DeferredClickListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.util.Preconditions;
import com.garretro.marubox.R;

import java.io.File;
import java.util.List;

public final class FileAdapter extends RecyclerView.Adapter {
    public Context context;
    public List entries;
    public StatusLine clickHelper;
    public int viewType;

    public final int getItemCount() {
        return this.entries.size();
    }


    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        final FileSizeInfo fileSizeInfo = (FileSizeInfo) this.entries.get(position);
        // The name view shows sizeText and the size view starts hidden; the video branch below
        // shows it again with empty text.
        holder.name.setText(fileSizeInfo.sizeText);
        holder.size.setVisibility(View.GONE);
        // Only the first cell gets a left inset of 5 dp, rounded to pixels: density 2.0 gives
        // (int)(10 + 0.5) = 10 px. Other cells are reset to 0 because holders are recycled.
        if (position == 0) {
            holder.container.setPadding((int) (5.0F * this.context.getResources().getDisplayMetrics().density + 0.5F), 0, 0, 0);
        } else {
            holder.container.setPadding(0, 0, 0, 0);
        }

        if (this.viewType == 0) {
            String imgUrl = ((FileSizeInfo) this.entries.get(position)).path;
            // A new Glide load starts only when the thumb has no tag or its tag string differs
            // from the URL.
            boolean changed = holder.thumb.getTag() == null || !TextUtils.equals(holder.thumb.getTag().toString(), imgUrl);
            if (changed) {
                // checkNotNull throws if context is null, before Glide.with is reached.
                Preconditions.checkNotNull(this.context,
                        "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                Glide.with(this.context).load(imgUrl).apply(new RequestOptions().placeholder(R.mipmap.ic_thumb_default)).into(holder.thumb);
            }
        } else {
            // The play icon is shown here, but hidden again below for a selectable entry.
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(null);
            // The thumbnailPath field is tried first; if no file exists there, the video's
            // own path is used.
            String thumbPath = ((FileSizeInfo) this.entries.get(position)).thumbnailPath;
            // thumbnailPath must not be null, because new File(null) throws.
            if (!(new File(thumbPath)).exists()) {
                thumbPath = ((FileSizeInfo) this.entries.get(position)).path;
            }

            boolean changed = holder.thumb.getTag() == null || !TextUtils.equals(holder.thumb.getTag().toString(), thumbPath);
            if (changed) {
                try {
                    Preconditions.checkNotNull(this.context,
                            "You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
                    Glide.with(this.context).load(thumbPath).apply(new RequestOptions().placeholder(R.mipmap.ic_thumb_default)).into(holder.thumb);
                } catch (Exception e) {
                    e.toString();
                }
            }
        }

        // A selectable entry shows the check image in place of the play icon, and selected picks
        // which of the two drawables it uses.
        boolean hidden = ((FileSizeInfo) this.entries.get(position)).selectable;
        if (hidden) {
            holder.check.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            if (((FileSizeInfo) this.entries.get(position)).selected) {
                holder.check.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.ic_file_checked));
            } else {
                holder.check.setImageDrawable(this.context.getResources().getDrawable(R.mipmap.ic_file_unchecked));
            }
        } else {
            // Hiding the mark leaves the play icon in whatever state the branches above set.
            holder.check.setVisibility(View.GONE);
        }

        // A fresh listener is built on every bind with this adapter, the holder and the value 1.
        DeferredClickListener clickListener = new DeferredClickListener(this, holder, 1);

        holder.itemView.setOnClickListener(clickListener);
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_grid, parent, false);
        FileViewHolder holder = new FileViewHolder(view);
        holder.name = view.findViewById(R.id.name);
        holder.thumb = view.findViewById(R.id.thumb);
        holder.check = view.findViewById(R.id.check);
        holder.size = view.findViewById(R.id.size);
        holder.container = view.findViewById(R.id.container);
        holder.playIcon = view.findViewById(R.id.play_icon);
        return holder;
    }
}
