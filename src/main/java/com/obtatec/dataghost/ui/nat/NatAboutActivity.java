/*
 * Fills the base activity's hooks for an About screen: layout, title and one version text view,
 * with no listeners and no message handling.
 */
package com.obtatec.dataghost.ui.nat;

import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.util.DataGhostUtil;

/**
 * Shows the app's name and version.
 */
public class NatAboutActivity extends NatBaseActivity {
    private TextView mVersionTv;

    @Override
    protected int getContentView() {
        return R.layout.nat_about_layout;
    }

    @Override
    protected int getTitleId() {
        return R.string.about;
    }

    @Override
    protected void getViews() {
        mVersionTv = findViewById(R.id.app_version_tv);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void setContent() {
        // Label and version are joined with no separator, so the string resource supplies any
        // spacing; getViews must have run first so that mVersionTv is set.
        mVersionTv.setText(getString(R.string.version) + DataGhostUtil.getVersionName());
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
    }
}
