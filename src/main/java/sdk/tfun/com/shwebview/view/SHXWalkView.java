/*
 * A game view that is an XWalkView under its own name, built from layout attributes so a layout
 * can inflate it.
 */
package sdk.tfun.com.shwebview.view;

import android.content.Context;
import android.util.AttributeSet;

import org.xwalk.core.XWalkView;

/**
 * The game view of activity_main.
 */
public class SHXWalkView extends XWalkView {

    public SHXWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
