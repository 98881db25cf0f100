/*
 * Replacement for the com.tapfuns.utils request library, which is not served: the callback of a
 * finished download, called on the main thread with the saved file.
 */
package com.tapfuns.utils.task;

import java.io.File;

public interface RequestFileCallBack {
    void getRequestResult(File f);
}
