/*
 * Carries a scroll position through view state saving, written to the parcel as one int after the
 * base state.
 */
package app.view.scroll;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.state.SavedStateCreator;

public final class ScrollViewSavedState extends View.BaseSavedState {

    /**
     * Restoring goes through the shared SavedStateCreator, built with argument 1.
     */
    public static final Parcelable.Creator<ScrollViewSavedState> CREATOR = new SavedStateCreator(1);
    public int scrollPosition;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // This write must follow the superclass write, so a reader takes the base state first and
        // this int second.
        out.writeInt(this.scrollPosition);
    }

    @Override
    public final String toString() {
        return "HorizontalScrollView.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " scrollPosition="
                + this.scrollPosition
                + "}";
    }

    public ScrollViewSavedState(Parcelable superState) {
        super(superState);
    }

    public ScrollViewSavedState(Parcel source) {
        super(source);
    }
}
