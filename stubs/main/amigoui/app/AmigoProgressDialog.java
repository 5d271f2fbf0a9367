/*
 * Stand-in for the Amigo UI library's AmigoProgressDialog (amigoui, not served by any registry):
 * the platform ProgressDialog under the Amigo name.
 */
package amigoui.app;

import android.app.ProgressDialog;
import android.content.Context;

public class AmigoProgressDialog extends ProgressDialog {
    public AmigoProgressDialog(Context context, int theme) {
        super(context, theme);
    }
}
