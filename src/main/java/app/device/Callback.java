/*
 * Receives the outcome of a request on the thread that delivers it.
 */
package app.device;

import cn.m4399.ea.support.AlResult;

public interface Callback<T> {
    void onResult(AlResult<T> result);
}
