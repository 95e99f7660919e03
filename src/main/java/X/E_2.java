package X;

import android.os.Handler;
import android.os.Message;

/** Library remnant: releases the resource posted with message 1. */
public final class E_2 implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            ((B_2) msg.obj).e();
            return true;
        }
        return false;
    }
}
