/*
 * An immutable trio of a context, an int kind and a byte flag, all set once in the constructor.
 */
package channel;

import android.content.Context;

/** Library remnant: a context held with a kind and a flag. */
public final class ChannelHolder {
    public final Context context;
    public final int kind;
    public final byte flag;

    public ChannelHolder(Context context, int kind, byte flag) {
        this.context = context;
        this.kind = kind;
        this.flag = flag;
    }
}
