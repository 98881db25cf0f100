package sdk.tfun.com.shwebview.view;

/**
 * Shows the Facebook page whose URL comes in the extra Constants.FB_URL.
 */
public class FBPageActivity extends SHWebViewActivity {
}
