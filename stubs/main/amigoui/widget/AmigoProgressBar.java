/*
 * Stand-in for the Amigo UI library's AmigoProgressBar (amigoui, not served by any registry):
 * the platform ProgressBar, usable from layouts.
 */
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AmigoProgressBar extends ProgressBar {
    public AmigoProgressBar(Context context) {
        super(context);
    }

    public AmigoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
