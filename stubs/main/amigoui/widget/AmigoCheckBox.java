/*
 * Stand-in for the Amigo UI library's AmigoCheckBox (amigoui, not served by any registry):
 * the platform CheckBox, usable from layouts.
 */
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class AmigoCheckBox extends CheckBox {
    public AmigoCheckBox(Context context) {
        super(context);
    }

    public AmigoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
