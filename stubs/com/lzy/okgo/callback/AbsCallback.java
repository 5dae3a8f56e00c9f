// Stand-in for OkGo's callback base (com.lzy.okgo, not served). Runs on the main thread:
// onSuccess for a 2xx answer, onCacheSuccess for a stored body when the request failed under
// REQUEST_FAILED_READ_CACHE, otherwise onError. convertResponse runs on the network thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Unlike OkGo's callbacks, this base has no onStart, onFinish or progress hooks.
 */
public abstract class AbsCallback<T> {
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    /** Hook for subclasses; the base takes no action on a cached answer. */
    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        Throwable e = response.getException();
        if (e != null) e.printStackTrace();
    }
}
