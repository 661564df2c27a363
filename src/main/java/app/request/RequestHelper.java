/*
 * Passes a call request straight to RequestExecutor.execute and returns its result unchanged.
 */
package app.request;

import app.call.CallRequest;

import org.jetbrains.annotations.NotNull;

/*
 * 请求辅助类
 */
public final class RequestHelper extends BaseCallRequest {

    @NotNull
    public static CallResult create(@NotNull CallRequest request) {
        return RequestExecutor.execute(request);
    }
}
