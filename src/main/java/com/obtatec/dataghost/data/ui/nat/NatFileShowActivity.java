/*
 * Abstract base for a screen that picks items of one data type, which a subclass supplies through
 * getDataType along with the title and prompt texts. prepareData runs a GetItemsDataTask for that
 * type. When INIT_DATA_COMPLETE arrives, a directory list fragment is put into the fragment_show
 * container, and each ITEMS_DATA_SHOW then swaps in an items fragment for the named directory.
 * ITEMS_SELECTED_CHANGE carries the current selection back to update the footer and the select-all
 * label. The buttons only send CANCEL, CONFIRM, SELECTED_ALL or SELECTED_NONE through ExDispatcher
 * and never change the selection themselves.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.changecolors.ChameleonColorManager;
import amigoui.widget.AmigoButton;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.msg.SelectDataMessageInfo;
import com.obtatec.dataghost.data.ui.component.GetItemsDataTask;
import com.obtatec.dataghost.data.ui.component.nat.NatDirectoryFragment;
import com.obtatec.dataghost.data.ui.component.nat.NatItemsFragment;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.msg.IMessage;

public abstract class NatFileShowActivity extends NatBaseFragmentActivity{
    private TextView mSelectedCountTv;
    private TextView mSelectedSizeTv;
    private TextView mSelectedPromptTv;
    private AmigoButton mCancelBtn;
    private AmigoButton mConfirmBtn;
    private TextView mSelectAllTv;
    private TextView mActionBarTitleTv;
    private ImageView mActionBarIv;
    
    protected void beforeSetContentView() {
        // The mask equals the flag, so only FLAG_KEEP_SCREEN_ON is set and other window flags are
        // left untouched; the screen stays on while this window is shown.
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    protected int getContentView() {
        return R.layout.nat_show_data_xml;
    }

    @Override
    protected void prepareData() {
        initItemsData();
    }
    
    
    protected  void initItemsData() {
        // The single-element array passes only this activity's own data type to the task.
        new GetItemsDataTask().execute(new DataType[]{getDataType()});
    }
    
    @Override
    protected void getViews() {
        mSelectedCountTv = findViewById(R.id.selected_count_tv);
        mSelectedSizeTv = findViewById(R.id.selected_size_tv);
        mSelectedPromptTv = findViewById(R.id.selected_items_promt_tv);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mConfirmBtn = findViewById(R.id.confirm_btn);
        mSelectAllTv = findViewById(R.id.selecte_tv);
        mActionBarTitleTv = findViewById(R.id.select_action_bar_title_tv);
        mActionBarIv = findViewById(R.id.select_action_bar_back);
    }
    
    @Override
    public void addChameleonColor() {
        super.addChameleonColor();
        findViewById(R.id.show_data_bg).setBackgroundColor(ChameleonColorManager.getBackgroudColor_B1());
        findViewById(R.id.nat_select_data_actionbar).setBackgroundColor(ChameleonColorManager.getAppbarColor_A1());
    }
    

    /**
     * Runs on INIT_DATA_COMPLETE; uses add without a back stack entry, so this directory fragment
     * is the base state, and each call adds one more NatDirectoryFragment into the container.
     */
    protected void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NatDirectoryFragment fragment = new NatDirectoryFragment();
        fragment.setmDataType(getDataType());
        fragmentTransaction.add(R.id.fragment_show, fragment);
        fragmentTransaction.commit();
    }
    
    /**
     * Runs on ITEMS_DATA_SHOW with the directory name taken from the message data.
     */
    protected void replaceFragment(String dirName) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NatItemsFragment fragment = new NatItemsFragment();
        fragment.setDirName(dirName);
        fragment.setmDataType(getDataType());
        fragmentTransaction.replace(R.id.fragment_show, fragment);
        // The back stack entry lets a Back press pop the items fragment and show the directory
        // list again, instead of leaving the screen.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    
    protected abstract DataType getDataType();

    protected abstract String getActionBarTitle();
    protected abstract String getItemsSelecteText();
    
    @Override
    protected void setContent() {
        mActionBarTitleTv.setText(getActionBarTitle());
        mSelectedPromptTv.setText(getItemsSelecteText());
    }

    @Override
    protected void setListeners() {
        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExDispatcher.dispatchMessage(DataMessage.CANCEL);
                // Back is pressed after the message is dispatched, so CANCEL is sent before the
                // fragment or screen goes away; the confirm button follows the same order.
                NatFileShowActivity.this.onBackPressed();
            }
        });
        
        mConfirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ExDispatcher.dispatchMessage(DataMessage.CONFIRM);
                NatFileShowActivity.this.onBackPressed();
            }
        });
        
        mSelectAllTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    // The current label is the only record of the state: while it reads select_all
                    // the tap selects everything, otherwise it clears everything. The label itself
                    // changes only when ITEMS_SELECTED_CHANGE reports back through
                    // updateActionBarCb.
                    boolean isSelectedAll = getString(R.string.select_all)
                            .equals(tv.getText().toString());
                    if (isSelectedAll) {
                        ExDispatcher.dispatchMessage(DataMessage.SELECTED_ALL);
                    } else {
                        ExDispatcher.dispatchMessage(DataMessage.SELECTED_NONE);
                    }
                }
            }
        });
        
        mActionBarIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NatFileShowActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected IMessage[] getIMessages() {
        // These are the three messages that handleMessage branches on.
        return new IMessage[]{
                DataMessage.ITEMS_SELECTED_CHANGE,
                DataMessage.ITEMS_DATA_SHOW,
                DataMessage.INIT_DATA_COMPLETE
        };
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        if(iMessage == DataMessage.ITEMS_SELECTED_CHANGE) {
            // The data must be a SelectDataMessageInfo; any other type throws ClassCastException
            // here.
            SelectDataMessageInfo selectInfo = (SelectDataMessageInfo) data;    
            // Count and size arrive as ready-made strings and are shown unchanged.
            upateSelectedText(selectInfo.getSelectedCount(), selectInfo.getSelectedSize());
            updateActionBarCb(selectInfo.isSelectedAll());
        }else  if(iMessage == DataMessage.ITEMS_DATA_SHOW) {
            // The data must be the directory name as a String.
            String dirName = (String) data;
            replaceFragment(dirName);
        }else  if(iMessage == DataMessage.INIT_DATA_COMPLETE) {
            addFragment();
        }
    }
    
    private void updateActionBarCb(boolean isSelectedAll) {
        if(isSelectedAll) {
            // When every item is selected the label offers to clear all, and the next tap
            // therefore sends SELECTED_NONE.
            mSelectAllTv.setText(R.string.cancel_select_all);
        }else {
            mSelectAllTv.setText(R.string.select_all);
        }
    }

    private void upateSelectedText(String selectedCount, String selectedSize) {
        mSelectedCountTv.setText(selectedCount);
        mSelectedSizeTv.setText(selectedSize);
    }
    
    @Override
    public void onBackPressed() {
        // Only delegates to the superclass; the cancel, confirm and back-arrow handlers all go
        // through here.
        super.onBackPressed();
    }
}
