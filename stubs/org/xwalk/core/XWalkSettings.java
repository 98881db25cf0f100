/*
 * Stand-in for the Crosswalk renderer (org.xwalk.core), which is not served: keeps the settings
 * the project makes, by name.
 */
package org.xwalk.core;

import java.util.LinkedHashMap;
import java.util.Map;

public class XWalkSettings {

    public static final int LOAD_CACHE_ELSE_NETWORK = 1;

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** The settings made so far, for the host to read. */
    public Map<String, Object> getValues() {
        return values;
    }

    public void setUseWideViewPort(boolean use) {
        values.put("useWideViewPort", use);
    }

    public void setJavaScriptEnabled(boolean flag) {
        values.put("javaScriptEnabled", flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        values.put("domStorageEnabled", flag);
    }

    public void setAllowFileAccess(boolean allow) {
        values.put("allowFileAccess", allow);
    }

    public void setSupportZoom(boolean support) {
        values.put("supportZoom", support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        values.put("builtInZoomControls", enabled);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        values.put("loadWithOverviewMode", overview);
    }

    public void setDatabaseEnabled(boolean flag) {
        values.put("databaseEnabled", flag);
    }

    public void setCacheMode(int mode) {
        values.put("cacheMode", mode);
    }
}
