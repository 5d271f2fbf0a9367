/*
 * Stand-in for the Amigo UI library's AmigoTextView (amigoui, not served by any registry):
 * the platform TextView, usable from layouts.
 */
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AmigoTextView extends TextView {
    public AmigoTextView(Context context) {
        super(context);
    }

    public AmigoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
