/*
 * Replacement for the listener of the and.pojour.com.shhttp HTTP library, which is not served:
 * only the members the project calls. It is called on the main thread.
 */
package and.pojour.com.shhttp.response;

import org.json.JSONArray;
import org.json.JSONObject;

public interface JsonResponseListener {

    /** The body parsed as a JSON object or as an array (the other is null), with the HTTP status. */
    void onSuccess(int code, JSONObject jsonObject, JSONArray jsonArray);

    /** A network error (code 0) or a body that is not JSON. */
    void onFailed(int code, String error);
}
