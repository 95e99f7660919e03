/*
 * Delivers a typeface load result either to one FontRequestCallback or to every dispatcher waiting
 * under a request key. For keyed delivery it takes the waiting list from
 * FontRequestWorker.pendingCallbacks and removes it while holding FontRequestWorker.lock. It then
 * calls each dispatcher's onResult after the lock is released.
 */
package font.loading;

import androidx.core.provider.FontsContractCompat;

import collection.KeyValueMap;

import java.util.ArrayList;

public final class CallbackDispatcher {

    public final int kind;
    public final Object target;

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onResult(Object result) {
        // Kind 0 means target is a FontRequestCallback; any other kind means target is the String key
        // of a pending-callback list.
        switch(kind){
            case 0: {
                TypefaceResult fontResult = (TypefaceResult)result;
                FontsContractCompat.FontRequestCallback handler = (FontsContractCompat.FontRequestCallback)target;
                // A null result is reported as failure code 1. A nonzero resultCode is passed to
                // the callback unchanged.
                if(fontResult == null) {
                    handler.onTypefaceRequestFailed(1);
                } else if(fontResult.resultCode == 0){
                    handler.onTypefaceRetrieved(fontResult.typeface);
                } else {
                    handler.onTypefaceRequestFailed(fontResult.resultCode);
                }
                break;
            }
            default:
                notifyCallbacks((TypefaceResult)result);
                break;
        }

    }

    /**
     * If no list is pending under the key, for example because another call has already taken it,
     * this returns without notifying anyone. Removing the list inside the lock means only one
     * caller can ever obtain a given list.
     */
    public void notifyCallbacks(TypefaceResult result) {
        ArrayList callbacks;
        int i = 0;

        synchronized (FontRequestWorker.lock) {
            KeyValueMap pending = FontRequestWorker.pendingCallbacks;
            callbacks = (ArrayList) pending.getOrDefault(((String)target), null);
            if (callbacks == null) {
                return;
            }

            pending.remove(((String)target));
        }

        // The callbacks run outside the synchronized block, so their code never runs while the
        // shared lock is held.
        for(; i < callbacks.size(); ++i) {
            ((CallbackDispatcher)callbacks.get(i)).onResult(result);
        }
    }
}
