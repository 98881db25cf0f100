/*
 * Opens a full-screen WebView with JavaScript turned on and loads the URL from the intent's FB_URL
 * extra.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.tfun.com.shwebview.utils.Constants;

/**
 * Shows the page at the extra "url" (Constants.FB_URL).
 */
public class SHWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra(Constants.FB_URL));
    }
}
