/*
 * Every way of logging in starts with login, and the hosting activity then forwards its activity
 * results and lifecycle events to that same instance.
 */
package sdk.tfun.com.shwebview.login;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * A way of logging in: account, Facebook or Google.
 */
public interface LoginMethod {
    void login(HashMap<String, Object> params, Context context, LoginCallback callback);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    void onStop();

    void onDestroy();

    void logOut();
}
