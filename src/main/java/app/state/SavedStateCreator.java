/*
 * Parcelable creator for the scroll view's saved state, building one state per parcel and sized
 * arrays on request.
 */
package app.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.view.scroll.ScrollViewSavedState;

/** Library remnant: rebuilds a saved scroll state in the order it was written. */
public final class SavedStateCreator implements Parcelable.Creator<ScrollViewSavedState> {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public ScrollViewSavedState createFromParcel(Parcel source) {
        // scrollPosition is read after whatever the ScrollViewSavedState constructor takes from
        // the parcel, so the writer must put that int last.
        ScrollViewSavedState state = new ScrollViewSavedState(source);
        state.scrollPosition = source.readInt();
        return state;
    }

    @Override
    public ScrollViewSavedState[] newArray(int size) {
        return new ScrollViewSavedState[size];
    }
}
