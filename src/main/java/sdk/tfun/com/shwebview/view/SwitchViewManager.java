/*
 * Builds a bar from the switch_view layout that shows a welcome text with the user's name, adds it
 * at the top of the activity's content on demand and removes it again. Its bind-email and
 * switch-account buttons forward clicks to listeners the caller sets later, and a click before a
 * listener is set is ignored. Whether the bar is showing is read only from whether its view has a
 * parent, so showView and dismiss may each be called repeatedly.
 */
package sdk.tfun.com.shwebview.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import sdk.tfun.com.shwebview.R;

/**
 * The welcome bar shown over the login screen after an auto-login: the account's name with a
 * bind-email and a switch-account action.
 */
public class SwitchViewManager {

    private Activity mActivity;
    private View mView;
    private BindEmailClickListener mBindEmailClickListener;
    private SwitchAccountClickListener mSwitchAccountClickListener;

    /**
     * @param hasBindEmail the account has an email already, so the bind-email action is hidden
     */
    public SwitchViewManager(Context context, boolean hasBindEmail, String uname) {
        // The cast requires an Activity context; any other Context throws ClassCastException here.
        mActivity = (Activity) context;
        // Inflated without a parent so that showView can attach it later with its own layout
        // params.
        mView = LayoutInflater.from(context).inflate(R.layout.switch_view, null);
        ((TextView) mView.findViewById(R.id.switch_uname)).setText(context.getString(R.string.switch_welcome, uname));

        View bindEmail = mView.findViewById(R.id.bind_email);
        bindEmail.setVisibility(hasBindEmail ? View.GONE : View.VISIBLE);
        bindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still takes
                // effect.
                if (mBindEmailClickListener != null) {
                    mBindEmailClickListener.click();
                }
            }
        });
        mView.findViewById(R.id.switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSwitchAccountClickListener != null) {
                    mSwitchAccountClickListener.click();
                }
            }
        });
    }

    public void showView() {
        if (!isShowing()) {
            // addContentView lays the bar over the existing content instead of replacing it, full
            // width and its own height, pinned to the top.
            mActivity.addContentView(mView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
    }

    public boolean isShowing() {
        // No separate flag is kept: a parent means attached, so a removal done elsewhere is seen
        // too.
        return mView.getParent() != null;
    }

    public void dismiss() {
        if (isShowing()) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    public void setOnBindEmailClickListener(BindEmailClickListener listener) {
        mBindEmailClickListener = listener;
    }

    public void setOnSwitchAccountClickListener(SwitchAccountClickListener listener) {
        mSwitchAccountClickListener = listener;
    }

    public interface BindEmailClickListener {
        void click();
    }

    public interface SwitchAccountClickListener {
        void click();
    }
}
