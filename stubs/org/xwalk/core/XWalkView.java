/*
 * Stand-in for the Crosswalk renderer (org.xwalk.core), which is not served: it draws nothing. It
 * keeps the bridge objects under their names, keeps and logs what it is asked to load and which
 * lifecycle calls reach it, and tells its resource client of a page's load progress.
 */
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {

    private static final String TAG = "XWalkView";

    private final XWalkSettings settings = new XWalkSettings();
    private final Map<String, Object> javascriptInterfaces = new LinkedHashMap<>();
    private final List<String> loadedUrls = new ArrayList<>();
    private final List<String> lifecycle = new ArrayList<>();
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XWalkSettings getSettings() {
        return settings;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void addJavascriptInterface(Object object, String name) {
        javascriptInterfaces.put(name, object);
    }

    /** The bridge objects by name, as a page would reach them. */
    public Map<String, Object> getJavascriptInterfaces() {
        return javascriptInterfaces;
    }

    /** Everything asked to load, pages and javascript: calls, in order. */
    public List<String> getLoadedUrls() {
        return loadedUrls;
    }

    /** The lifecycle calls that reached the view, in order. */
    public List<String> getLifecycle() {
        return lifecycle;
    }

    /** Loads a page: the resource client hears 30 at once on the main thread, then 100 half a second later. */
    public void load(String url, String content) {
        loadUrl(url, content);
        Handler main = new Handler(Looper.getMainLooper());
        for (final int progress : new int[]{30, 100}) {
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resourceClient != null) {
                        resourceClient.onProgressChanged(XWalkView.this, progress);
                    }
                }
            }, progress == 100 ? 500 : 0);
        }
    }

    public void loadUrl(String url, String content) {
        Log.i(TAG, "load " + url);
        loadedUrls.add(url);
    }

    public void pauseTimers() {
        lifecycle.add("pauseTimers");
    }

    public void resumeTimers() {
        lifecycle.add("resumeTimers");
    }

    public void onHide() {
        lifecycle.add("onHide");
    }

    public void onShow() {
        lifecycle.add("onShow");
    }

    public void onNewIntent(Intent intent) {
        lifecycle.add("onNewIntent");
    }

    public void onDestroy() {
        lifecycle.add("onDestroy");
    }
}
