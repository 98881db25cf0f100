/*
 * Replacement for the com.tapfuns.utils request library, which is not served: the callback of a
 * GET, called on the main thread with the body, or with the error's text when the request failed.
 */
package com.tapfuns.utils.task;

public interface RequestCallBack {
    void getRequestResult(String str);
}
