/*
 * Stand-in for the Amigo UI library's AmigoActivity (amigoui, not served by any registry):
 * a platform Activity whose action bar is reached through getAmigoActionBar().
 */
package amigoui.app;

import android.app.Activity;
import android.view.MenuItem;

public class AmigoActivity extends Activity {
    private AmigoActionBar mAmigoActionBar;

    public AmigoActionBar getAmigoActionBar() {
        if (mAmigoActionBar == null) {
            mAmigoActionBar = new AmigoActionBar(getActionBar());
        }
        return mAmigoActionBar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mAmigoActionBar != null
                && mAmigoActionBar.onHomeClicked()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
