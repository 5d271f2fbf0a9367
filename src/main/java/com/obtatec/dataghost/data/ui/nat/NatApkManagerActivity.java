/*
 * Lists received APK packages and lets the user select and delete them. After creation,
 * refreshData resets the adapter and asks it to reload, and refreshViews hides the loading layout
 * and switches between the list and the empty prompt. A REFRESH_APK_MANAGER_ACTIVITY message runs
 * refreshViews again. Edit mode is held by the adapter: the select menu item turns it on and back
 * turns it off. The options menu, select-all label and visibility are rebuilt from the adapter's
 * mode and counts, and the adapter reports select-all state back through setAllCheckBox.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoAlertDialog;
import amigoui.widget.AmigoListView;
import amigoui.widget.AmigoTextView;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.ui.component.UICallBack;
import com.obtatec.dataghost.data.ui.component.nat.NatApkListAdapter;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.nat.NatBaseActivity;
import com.obtatec.dataghost.util.CommonUtil;

public class NatApkManagerActivity extends NatBaseActivity implements UICallBack{
	private AmigoListView mApkList;
    private NatApkListAdapter mApkAdapter;
    private LinearLayout mLoadingLayout;
    /**
     * Empty-state layout, visible only when the adapter reports no received APKs.
     */
    private View noDataPrompt;
    /**
     * Action-bar label for select all; its current text decides which way a tap toggles.
     */
    private AmigoTextView allSelectTv;
    private AmigoTextView mActionBarTitle;
    
    @Override
    protected void setListeners() {
    }
	@Override
	protected int getContentView() {
		return R.layout.nat_activity_apk_manager;
	}

	@Override
	protected void getViews() {
		mApkList = findViewById(R.id.apk_listview);
        // The activity is passed twice, once as context and once as the UICallBack that receives
        // setAllCheckBox.
        mApkAdapter = new NatApkListAdapter(this, this);
        mApkList.setAdapter(mApkAdapter);
        mLoadingLayout = findViewById(R.id.loading_layout);
        noDataPrompt = findViewById(R.id.no_data_layout);
        // The loading layout shows first and stays until refreshViews hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        noDataPrompt.setVisibility(View.GONE);
        addCustomViewsOnActionBar();
	}

	@Override
	protected int getTitleId() {
		return R.string.receive_apk;
	}
	
    @Override
    protected void processAfterCreate() {
        super.processAfterCreate();
        refreshData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nat_app_manager_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears first because onCreateOptionsMenu already inflated a menu; without this, items
        // would pile up on every invalidateOptionsMenu.
        menu.clear();
        if (mApkAdapter.isEditMode()) {
            this.getMenuInflater().inflate(R.menu.nat_app_delete_menu, menu);
            // With a received count of 0, delete is greyed out in edit mode and select is greyed
            // out otherwise.
            if (mApkAdapter.getReceiveApkCount() == 0) {
                menu.findItem(R.id.delete_menu).setEnabled(false);
            } else {
                menu.findItem(R.id.delete_menu).setEnabled(true);
            }
        } else {
            this.getMenuInflater().inflate(R.menu.nat_app_manager_menu, menu);
            if (mApkAdapter.getReceiveApkCount() == 0) {
                menu.findItem(R.id.select_menu).setEnabled(false);
            } else {
                menu.findItem(R.id.select_menu).setEnabled(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.delete_menu:
                if (!CommonUtil.isFastDoubleClick()) {
                    // Guards run in order: ignore a fast repeat tap, refuse while the adapter is
                    // still loading, and refuse when nothing is selected. Each refusal shows a
                    // toast; only after all three pass is confirmation asked.
                    if(mApkAdapter.isRefreshingData()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.loading_data_please_wait), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    int selectedCount = mApkAdapter.getSelectedApkCount();
                    if(selectedCount == 0){
                        Toast.makeText(getApplicationContext(), getString(R.string.please_select_items), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
                    builder.setMessage(R.string.delete_apks_prompt);
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The double-click check runs again because the confirm button is a
                            // separate tap. refreshViews then updates the menu and may switch to
                            // the empty prompt.
                            if (!CommonUtil.isFastDoubleClick()) {
                                mApkAdapter.deleteSelectedItems();
                                refreshViews();
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // Not cancelable, so only its two buttons close the dialog.
                    builder.setCancelable(false);
                    builder.create().show();
                }
                break;
            case R.id.select_menu:
                if (!CommonUtil.isFastDoubleClick()) {
                    setEditMode(true);
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    private void addCustomViewsOnActionBar() {
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.nat_apk_manager_check_all, null);
		
		allSelectTv = v
				.findViewById(R.id.select_action_bar_cb);
		allSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the direction from the label. Text equal to select_all selects everything;
                // any other text, such as cancel_select_all, clears the selection. The label
                // itself is switched in setAllCheckBox.
                boolean isChecked = getString(R.string.select_all).equals(allSelectTv.getText().toString());
                mApkAdapter.setAllItemSelected(isChecked);
                mApkAdapter.notifyDataSetChanged();
            }
        });
		
		// Right-aligned and vertically centred, spanning the action bar's height.
		mActionBar.setCustomView(v, new AmigoActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
	}
    
    
    @Override
    protected void handleMessage(IMessage iMessage, final Object data) {
        if(iMessage == DataMessage.REFRESH_APK_MANAGER_ACTIVITY)
            refreshViews();
    }
    
    @Override
    protected IMessage[] getIMessages() {
        return new IMessage[] {DataMessage.REFRESH_APK_MANAGER_ACTIVITY};
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Clears old records and redraws before reloading, so stale rows do not show beside the
        // loading layout.
        mApkAdapter.clearRecords();
        mApkAdapter.notifyDataSetChanged();
        mLoadingLayout.setVisibility(View.VISIBLE);
        noDataPrompt.setVisibility(View.GONE);
        mApkAdapter.refresh();
        // Runs straight after refresh, which hides the loading layout and updates the menu and
        // visibility from the adapter's current count.
        refreshViews();
    }

    @Override
    public void setAllCheckBox(boolean isChecked) {
        if(isChecked){
            allSelectTv.setText(R.string.cancel_select_all);
        }else{
            allSelectTv.setText(R.string.select_all);
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back first leaves edit mode; only a press outside edit mode finishes the screen.
        if (mApkAdapter.isEditMode()) {
            setEditMode(false);
        } else {
            finish();
        }
    }

    private void setEditMode(boolean isEditMode) {
        mApkAdapter.setEditMode(isEditMode);
        mApkAdapter.notifyDataSetChanged();
        allSelectTv.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // invalidateOptionsMenu makes onPrepareOptionsMenu swap between the delete menu and the
        // manager menu.
        invalidateOptionsMenu();
    }

    private void refreshViews() {
        mLoadingLayout.setVisibility(View.GONE);
        setViewsVisible();
        invalidateOptionsMenu();
        mApkAdapter.notifyDataSetChanged();
    }

    private void setViewsVisible() {
        boolean hasData = mApkAdapter.getReceiveApkCount() != 0;
        boolean isEditMode = mApkAdapter.isEditMode();
        mApkList.setVisibility(hasData ? View.VISIBLE : View.GONE);
        // The label shows only with data in edit mode. For example, edit mode with zero APKs hides
        // it along with the list.
        allSelectTv.setVisibility(hasData ? (isEditMode ? View.VISIBLE : View.GONE) : View.GONE);
        noDataPrompt.setVisibility(hasData ? View.GONE : View.VISIBLE);
    }
}
