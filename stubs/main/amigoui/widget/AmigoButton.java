/*
 * Stand-in for the Amigo UI library's AmigoButton (amigoui, not served by any registry):
 * the platform Button, usable from layouts.
 */
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AmigoButton extends Button {
    public AmigoButton(Context context) {
        super(context);
    }

    public AmigoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
