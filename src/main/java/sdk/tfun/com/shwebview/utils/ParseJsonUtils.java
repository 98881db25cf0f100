/*
 * Reads ret and msg from server answers and builds the JSON strings handed to the game for login
 * and pay results. An answer counts as good only when ret is 0.
 */
package sdk.tfun.com.shwebview.utils;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.login.LoginResult;

public class ParseJsonUtils {

    /** The answer's ret, -1 when there is none. */
    public static int getRet(int code, JSONObject json) {
        // A null answer or a missing ret gives -1, so both count as a failure.
        return json == null ? -1 : json.optInt("ret", -1);
    }

    /** The msg object when ret is 0 (msg may come as an object or as a JSON string), else null. */
    public static JSONObject getMessage(int code, JSONObject json) {
        if (getRet(code, json) != 0) {
            return null;
        }
        Object msg = json.opt("msg");
        if (msg instanceof JSONObject) {
            return (JSONObject) msg;
        }
        try {
            // A string msg is parsed as JSON. A missing msg becomes the text null, which fails to
            // parse, so the method returns null.
            return new JSONObject(String.valueOf(msg));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String parseLoginResult(LoginResult loginResult) {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", loginResult.getUid());
            data.put("uname", loginResult.getUname());
            data.put("token", loginResult.getToken());
            data.put("timestamp", loginResult.getTimeStamp());
            data.put("is_firstLogin", loginResult.getIs_firstLogin());
            // Gives {"code":"0","data":{...}}, with code as a string rather than a number.
            return new JSONObject().put("code", "0").put("data", data).toString();
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, which these fixed keys and
            // string values do not produce.
            throw new IllegalStateException(e);
        }
    }

    public static String parsePaySuccessResult() {
        try {
            JSONObject data = new JSONObject().put("msg", "Payment completed");
            return new JSONObject().put("code", "0").put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String parsePayFailResult(String error) {
        try {
            JSONObject errorJson = new JSONObject().put("msg", error).put("req", "onPay");
            // Failures use code "1001" and put the message under error, with req set to onPay.
            return new JSONObject().put("code", "1001").put("error", errorJson).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
