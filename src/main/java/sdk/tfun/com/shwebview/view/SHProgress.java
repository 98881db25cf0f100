/*
 * A ProgressBar that adds only the constructor used when it is inflated from layout XML.
 */
package sdk.tfun.com.shwebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The horizontal progress bar on the loading background.
 */
public class SHProgress extends ProgressBar {

    public SHProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
