package com.obtatec.dataghost;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obtatec.dataghost.msg.IMessage;

/**
 * Base screen of the non-"Nat" UI. onCreate sets getContentView(), puts the common action bar
 * (title from getTitleId() and the right icon action_bar_right_icon) in place, then runs
 * setListeners and processAfterCreate.
 */
public abstract class BaseActionBarActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        initActionBar();
        setListeners();
        processAfterCreate();
    }

    /**
     * The bar's custom view is part of the window, so subclasses find its views with
     * findViewById.
     */
    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        View barView = getLayoutInflater().inflate(R.layout.pub_common_actionbar_view, null);
        ((TextView) barView.findViewById(R.id.action_bar_title)).setText(getTitleId());
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(barView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    protected abstract int getContentView();

    protected void setListeners() {
    }

    protected void processAfterCreate() {
    }

    protected abstract void handleMessage(IMessage iMessage, Object data);

    protected int getTitleId() {
        return R.string.app_name;
    }
}
