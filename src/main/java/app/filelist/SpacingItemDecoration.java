/*
 * Adds spacing pixels below every RecyclerView item and to the left of every item except position
 * 0; spacing starts at 0, so nothing changes until a caller sets it.
 */
package app.filelist;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing;

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        final int itemPosition = parent.getChildPosition(view);
        if (itemPosition != 0) {
            // Every item except the first gets a left gap
            outRect.left = this.spacing;
        }
        outRect.bottom = this.spacing;
    }
}
