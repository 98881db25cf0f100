/*
 * Stand-in for the Crosswalk renderer (org.xwalk.core), which is not served: the client that
 * XWalkView tells of a page's load progress.
 */
package org.xwalk.core;

public class XWalkResourceClient {

    public XWalkResourceClient(XWalkView view) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }
}
