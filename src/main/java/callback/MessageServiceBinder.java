package callback;

import android.os.Binder;

/** The binder LuHisiMessageService hands to clients that bind to it. */
public final class MessageServiceBinder extends Binder {
}
