/*
 * Replacement for the com.tapfuns.utils request library, which is not served: only the members
 * the project calls, handing on to OkHttp 3, through the stand-in server where its setting names
 * one (standin.StandInServer.route).
 */
package com.tapfuns.utils.task;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import standin.StandInServer;

public class TapfunsCommandExecute {

    private static TapfunsCommandExecute sInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized TapfunsCommandExecute getInstance() {
        if (sInstance == null) {
            sInstance = new TapfunsCommandExecute();
        }
        return sInstance;
    }

    /** The body as text, or the error's text when the request fails. */
    public void executeGet(Context context, String url, final RequestCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(StandInServer.route(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deliver(response.body().string());
            }

            private void deliver(final String str) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.getRequestResult(str);
                    }
                });
            }
        });
    }

    /** Saves the file under the given name at the top of external storage; a failure is logged. */
    public void executeDownload(Context context, String url, String name, final RequestFileCallBack callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final File file = new File(Environment.getExternalStorageDirectory(), name);
        client.newCall(new Request.Builder().url(StandInServer.route(url)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TapfunsCommandExecute", "download failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.getRequestResult(file);
                    }
                });
            }
        });
    }
}
