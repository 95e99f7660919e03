/*
 * Static writers, never instantiated, that put binder and parcelable arguments into a request
 * parcel.
 */
package parceling;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes the arguments of the map lifecycle calls.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /**
     * A null interface is written as a null strong binder, so the receiving side sees null instead
     * of a failure.
     */
    public static void writeBinder(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    /**
     * A null value is written as 0; otherwise 1 and then the value.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            // Flags 0 rather than PARCELABLE_WRITE_RETURN_VALUE, because the value goes out as an
            // argument. The reader must take the 0/1 marker before the value.
            value.writeToParcel(parcel, 0);
        }
    }
}
