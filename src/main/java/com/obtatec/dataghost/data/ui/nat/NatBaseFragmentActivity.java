/*
 * Base fragment activity that fixes the creation order for subclasses and delivers bus messages on
 * the thread that created it. onCreate sets the status bar colour, runs beforeSetContentView,
 * removes the title and sets the layout from getContentView. It then calls prepareData, getViews,
 * setListeners, setContent and processAfterCreate. Listeners for getIMessages are registered in
 * onResume and removed in onPause, so messages arrive only while resumed. Each one is posted to
 * the handler, which calls handleMessage and then reFresh.
 */
package com.obtatec.dataghost.data.ui.nat;

import amigoui.changecolors.ChameleonColorManager;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;

import com.obtatec.dataghost.data.utils.NatChameleonUtils;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;

import java.util.Arrays;

public abstract class NatBaseFragmentActivity extends FragmentActivity implements
        MessageListener { 

    protected ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NatChameleonUtils.setStatusBarColor(this);
        beforeSetContentView();
        // Must precede setContentView, because Android rejects a window feature requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
        prepareData();
        initView();
        processAfterCreate();
        // Theming runs after processAfterCreate, so every view exists when addChameleonColor is
        // called.
        ChameleonColorManager.getInstance().onCreate(this);  
        if (ChameleonColorManager.isNeedChangeColor()) {    
            addChameleonColor();        
        }                    
    }
    
    protected void prepareData() {
        
    }
    
    protected void beforeSetContentView() {
        
    }

    /**
     * 添加需要修改颜色的控件
     */
    public void addChameleonColor(){
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home only finishes the activity; the superclass call still runs afterwards.
                onBack();
                break;
        }
        return super.onMenuItemSelected(featureId, item);

    }

    protected abstract int getContentView();

    protected abstract void getViews();

    protected abstract void setListeners();

    protected abstract void handleMessage(IMessage iMessage, Object data);


    /**
     * 回退事件
     */
    private void onBack(){
        finish();
    }

    private void initView() {
        getViews();
        setListeners();
        setContent();
    }
    
    protected IMessage[] getIMessages() {
        // The default empty array registers no listeners.
        return new IMessage[0];
    }

    protected void setContent() {
    }
    
    protected void processAfterCreate(){

    }

    @Override
    protected void onResume(){
        RegisterManager.getInstance().registerListeners(
                Arrays.asList(getIMessages()), this);
        super.onResume();
        // reFresh also runs after every handled message.
        reFresh();
    }
    
    @Override
    protected void onPause(){
        RegisterManager.getInstance().removeListeners(
                Arrays.asList(getIMessages()), this);
        super.onPause();
    }

    protected void reFresh() {

    }

    @Override
    public void onMessage(IMessage iMessage, Object data) {
        Message message = new Message();
        // Both arguments go into one Object[] because a Message carries a single obj; the handler
        // unpacks them in the same order.
        message.obj = new Object[] { iMessage, data };
        handler.sendMessage(message);
    }

    /**
     * Built without a Looper, this Handler binds to the thread that constructs the activity,
     * normally the main thread. handleMessage therefore runs there, whatever thread called
     * onMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Object[] objs = (Object[]) message.obj;
            
            NatBaseFragmentActivity.this.handleMessage((IMessage) objs[0], objs[1]);
            reFresh();
        }
    };
    
    public Handler getHandler(){
        return handler;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChameleonColorManager.getInstance().onDestroy(this);       
    }
}
