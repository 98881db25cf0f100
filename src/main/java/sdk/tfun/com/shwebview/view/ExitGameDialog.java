/*
 * Builds a dialog from a layout resource, with a theme and a window size given in dp. The builder
 * inflates the layout first, so view must be called before addViewOnclick, and build then sets the
 * content and the window size.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog that shows a layout at a size in dp, in a style.
 */
public class ExitGameDialog extends Dialog {

    private ExitGameDialog(Builder builder) {
        super(builder.activity, builder.styleId);
        setContentView(builder.view);
        // A width or height that was never set stays at 0 px.
        getWindow().setLayout(builder.width, builder.height);
    }

    public static class Builder {
        private Activity activity;
        private View view;
        private int width;
        private int height;
        /**
         * Stays 0 if style is never called, and Dialog then uses the default dialog theme.
         */
        private int styleId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder view(int layoutId) {
            view = LayoutInflater.from(activity).inflate(layoutId, null);
            return this;
        }

        public Builder widthdp(int dp) {
            width = dpToPx(dp);
            return this;
        }

        public Builder heightdp(int dp) {
            height = dpToPx(dp);
            return this;
        }

        public Builder style(int styleId) {
            this.styleId = styleId;
            return this;
        }

        /** After view(): the listener of a view in the layout. */
        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            // Throws if viewId is not in the inflated layout, because findViewById then returns
            // null.
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public ExitGameDialog build() {
            return new ExitGameDialog(this);
        }

        private int dpToPx(int dp) {
            // Adds 0.5 before truncating so the result rounds: 100 dp at density 2.625 gives 262.5
            // + 0.5, which becomes 263 px.
            return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
