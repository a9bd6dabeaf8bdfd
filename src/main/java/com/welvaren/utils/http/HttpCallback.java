/*
 * RequestHelper implements this and turns non-2xx responses arriving in onSuccess into exceptions
 * itself.
 */
package com.welvaren.utils.http;

import com.welvaren.utils.http.core.error.HttpException;
import com.welvaren.utils.http.core.request.HttpResponse;

/**
 * 任何HTTP状态都走onSuccess，网络失败走onFailure；都在主线程回调
 */
public interface HttpCallback {
    void onSuccess(HttpResponse httpResult);

    void onFailure(HttpException failureResult);
}
