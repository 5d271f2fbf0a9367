/*
 * Screen for choosing installed apps to send, reusing the file-selection screen with its own
 * layout, DataType.APP and an app item fragment. setContent adds a warning icon and tip when root
 * permission is missing.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.widget.AmigoTextView;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.obtatec.dataghost.R;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.ui.component.nat.NatAppItemFragment;
import com.obtatec.dataghost.data.ui.component.nat.NatItemsFragment;
import com.obtatec.dataghost.data.utils.CommandOperations;

/**
 * 发送应用
 */
public class NatAppShowActivity extends NatFileShowActivity {

    @Override
    protected int getContentView() {
        return R.layout.nat_activity_app_select;
    }
    @Override
    protected void setContent() {
    	super.setContent();
    	ImageView rootImage = findViewById(R.id.root_status_image);
    	AmigoTextView rootTips = findViewById(R.id.root_tips_tv);
    	
    	// With root permission, the layout's default image and text stay unchanged.
    	if (!CommandOperations.hasRootPermission()) {
    		rootImage.setImageResource(R.drawable.root_warn);
    		rootTips.setText(R.string.app_no_root_tips);
    	}
    }
    
    @Override
    protected DataType getDataType() {

        return   DataType.APP ;
    }
    
    @Override
    protected void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        NatItemsFragment fragment = new NatAppItemFragment();
        // The fragment gets the APP type and the directory name "app" before it is added to
        // R.id.fragment_show and committed.
        fragment.setmDataType(getDataType());
        fragment.setDirName("app");
        fragmentTransaction.add(R.id.fragment_show, fragment);
        fragmentTransaction.commit();
    }
    
    @Override
    protected String getActionBarTitle(){
        // Two string resources joined with no separator.
        return  getString(R.string.select) + getString(R.string.app);
    }
    
    @Override
    protected String getItemsSelecteText(){
        return  getString(R.string.select_app_prompt) + getString(R.string.total_number);
    }
}
