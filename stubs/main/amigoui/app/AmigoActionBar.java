/*
 * Stand-in for the Amigo UI library's AmigoActionBar (amigoui, not served by any registry):
 * forwards to the activity's platform ActionBar; the back-click listener runs when the home
 * button is pressed.
 */
package amigoui.app;

import android.app.ActionBar;
import android.view.View;

public class AmigoActionBar {
    private final ActionBar mBar;
    private View.OnClickListener mBackListener;

    AmigoActionBar(ActionBar bar) {
        mBar = bar;
    }

    public void setDisplayHomeAsUpEnabled(boolean b) {
        if (mBar != null) {
            mBar.setDisplayHomeAsUpEnabled(b);
        }
    }

    public void setDisplayShowCustomEnabled(boolean b) {
        if (mBar != null) {
            mBar.setDisplayShowCustomEnabled(b);
        }
    }

    public void setTitle(CharSequence title) {
        if (mBar != null) {
            mBar.setTitle(title);
        }
    }

    public void setElevation(float elevation) {
        if (mBar != null) {
            mBar.setElevation(elevation);
        }
    }

    public void setCustomView(View v, LayoutParams lp) {
        if (mBar != null) {
            mBar.setCustomView(v, lp);
        }
    }

    public void setOnBackClickListener(View.OnClickListener l) {
        mBackListener = l;
    }

    boolean onHomeClicked() {
        if (mBackListener == null) {
            return false;
        }
        mBackListener.onClick(null);
        return true;
    }

    public static class LayoutParams extends ActionBar.LayoutParams {
        public LayoutParams(int width, int height, int gravity) {
            super(width, height, gravity);
        }
    }
}
