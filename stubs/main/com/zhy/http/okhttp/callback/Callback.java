// Stands in for okhttputils' Callback (com.zhy:okhttputils, not served by a registry): the
// response is parsed on OkHttp's thread, results and errors arrive on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the library's onBefore and onAfter calls around each request.
 */
public abstract class Callback<T> {

    /** Download progress, on the main thread; only callbacks that read a body in steps report it. */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
