/*
 * Hosts the web game: it turns SDK debug off, creates the SHSDK web view at start, and forwards
 * every lifecycle, new-intent, activity-result and back-key event to that SDK, so payment and exit
 * handling happen there rather than here.
 */
package sdk.tfun.com.shwebgame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.utils.Constants;

public class MainActivity extends Activity {

    private SHSDK mSHSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before getInstance so that everything the SDK reads later, such as the logging flag
        // passed to the wallet init, sees false.
        Constants.IS_DEBUG = false;

        mSHSDK = SHSDK.getInstance(this);
        mSHSDK.initWebView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSHSDK.sdkOnPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSHSDK.sdkOnResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSHSDK.sdkOnDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mSHSDK.sdkOnNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and turned into the SDK's exit dialog, so the activity never
        // finishes straight from the back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mSHSDK.showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mSHSDK.sdkOnActivityResult(requestCode, resultCode, data);
    }
}
