/*
 * Replacement for the and.pojour.com.shhttp HTTP library, which is not served: only the members
 * the project calls, handing on to OkHttp 3. Requests go through the client last set, and
 * through the stand-in server where its setting names one (standin.StandInServer.route).
 */
package and.pojour.com.shhttp;

import and.pojour.com.shhttp.response.JsonResponseListener;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import standin.StandInServer;

public class SHHttpUtils {

    private static SHHttpUtils sInstance;
    private static OkHttpClient sOkHttpClient = new OkHttpClient();

    public static synchronized SHHttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SHHttpUtils();
        }
        return sInstance;
    }

    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        sOkHttpClient = okHttpClient;
    }

    public GetBuilder get() {
        return new GetBuilder();
    }

    public static class GetBuilder {
        private String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** Runs the GET off the main thread and hands the answer to the listener on the main thread. */
        public void enqueue(final JsonResponseListener listener) {
            final Handler main = new Handler(Looper.getMainLooper());
            Request request;
            try {
                request = new Request.Builder().url(StandInServer.route(url)).build();
            } catch (IllegalArgumentException e) {
                failed(main, listener, 0, e.toString());
                return;
            }
            sOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    failed(main, listener, 0, e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final int code = response.code();
                    final String body = response.body().string();
                    Object parsed;
                    try {
                        parsed = new JSONTokener(body).nextValue();
                    } catch (JSONException e) {
                        parsed = body;
                    }
                    final Object json = parsed;
                    if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
                        failed(main, listener, code, body);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(code, json instanceof JSONObject ? (JSONObject) json : null,
                                    json instanceof JSONArray ? (JSONArray) json : null);
                        }
                    });
                }
            });
        }
    }

    private static void failed(Handler main, final JsonResponseListener listener, final int code, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(code, error);
            }
        });
    }
}
