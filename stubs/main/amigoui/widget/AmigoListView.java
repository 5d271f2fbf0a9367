/*
 * Stand-in for the Amigo UI library's AmigoListView (amigoui, not served by any registry):
 * the platform ListView, usable from layouts.
 */
package amigoui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AmigoListView extends ListView {
    public AmigoListView(Context context) {
        super(context);
    }

    public AmigoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
