package font.loading;

import callback.ActionHandler;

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
        // Kind 0 means target is an ActionHandler; any other kind means target is the String key
        // of a pending-callback list.
        switch(kind){
            case 0: {
                TypefaceResult fontResult = (TypefaceResult)result;
                ActionHandler handler = (ActionHandler)target;
                // A null result counts as failure code 1; only resultCode 0 reports success.
                if(fontResult == null) {
                    handler.onFailure(1);
                } else if(fontResult.resultCode == 0){
                    handler.onSuccess(fontResult.typeface);
                } else {
                    handler.onFailure(fontResult.resultCode);
                }
                break;
            }
            default:
                notifyCallbacks((TypefaceResult)result);
                break;
        }

    }

    public void notifyCallbacks(TypefaceResult result) {
        ArrayList callbacks;
        int i = 0;

        synchronized (FontRequestWorker.lock) {
            KeyValueMap pending = FontRequestWorker.pendingCallbacks;
            callbacks = (ArrayList) pending.getOrDefault(((String)target), null);
            if (callbacks == null) {
                return;
            }

            // The list is taken out under the lock so each waiting list is run only once; its
            // callbacks then run outside the lock.
            pending.remove(((String)target));
        }

        for(; i < callbacks.size(); ++i) {
            ((CallbackDispatcher)callbacks.get(i)).onResult(result);
        }
    }
}
