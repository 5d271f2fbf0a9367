/*
 * Base activity that fixes the order of creation hooks, listens for dispatcher messages only
 * between onResume and onPause, and moves each received message onto its own Handler. There the
 * subclass handleMessage runs, followed by reFresh. Every instance registers a receiver for a
 * shared exit action, so one quit() broadcast finishes them all. Activities started from
 * PrivateSpace also finish on Home or power presses. Any activity can finish itself through an
 * optional delayed timeout.
 */
package com.obtatec.dataghost.nat;

import amigoui.app.AmigoActionBar;
import amigoui.app.AmigoActivity;
import amigoui.changecolors.ChameleonColorManager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obtatec.dataghost.env.DataGhostEnv;
import com.obtatec.dataghost.msg.IMessage;
import com.obtatec.dataghost.msg.MessageListener;
import com.obtatec.dataghost.msg.RegisterManager;
import com.obtatec.dataghost.statics.StaticCreator;
import com.obtatec.dataghost.ui.component.nat.HomeWatcher;

import java.util.Arrays;

public abstract class NatBaseActivity extends AmigoActivity implements MessageListener, HomeWatcher.OnHomePressedListener {
    /**
     * Each instance registers for this action in onCreate and unregisters in onDestroy, so a
     * single quit() reaches every live instance.
     */
    private static final String EXIT_APP_ACTION = "com.micen.exit_app";
    // 按下Home键、power键、HOME键长按时，将结束应用
    private HomeWatcher mHomeWatcher;
    private ExitAppReceiver exitReceiver = new ExitAppReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hooks run in a fixed order: beforeSetContentView, the layout from getContentView,
        // prepareData, the action bar, then getViews, setListeners and setContent. Views therefore
        // exist before listeners and content are applied.
        beforeSetContentView();
        setContentView(getContentView());
        prepareData();
        initActionBar();
        initView();
        processAfterCreate();
        ChameleonColorManager.getInstance().onCreate(this);
        if (ChameleonColorManager.isNeedChangeColor()) {
            addChameleonColor();
        }
        // Paired with unRegisterExitReceiver in onDestroy; the receiver stays active for the whole
        // lifetime of the activity, not just while resumed.
        registerExitReceiver();
    }

    /**
     * 添加Chameleon颜色转变处理，由子类按需实现。
     */
    public void addChameleonColor() {

    }

    protected AmigoActionBar mActionBar;

    protected void initActionBar() {
        mActionBar = getAmigoActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowCustomEnabled(true);
        // getString is called with getTitleId(), whose default is 0, so subclasses that keep this
        // action bar supply a real string resource id.
        mActionBar.setTitle(getString(getTitleId()));
        mActionBar.setOnBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NatBaseActivity.this.onBackPressed();
            }
        });

    }

    protected void beforeSetContentView() {

    }

    protected void prepareData() {

    }

    private void initView() {
        getViews();
        setListeners();
        setContent();
    }


    /**
     * The default empty array means no messages are registered in onResume and nothing reaches
     * handleMessage.
     */
    protected IMessage[] getIMessages() {
        return new IMessage[0];
    }

    protected void setContent() {

    }

    protected void processAfterCreate() {
        // The home watcher is started only when the app was entered from PrivateSpace; otherwise
        // mHomeWatcher stays null.
        if (DataGhostEnv.getDataGhostFrom() == DataGhostEnv.DataGhostFrom.PrivateSpace) {
            initHomeWatcher();
        }

    }



    @Override
    protected void onResume() {
        // Registration and the removal in onPause both use getIMessages(), so it must return the
        // same messages each time for removal to match.
        RegisterManager.getInstance().registerListeners(Arrays.asList(getIMessages()), this);
        super.onResume();
        reFresh();
        StaticCreator.getStaticImpl().submitResume();
    }

    @Override
    protected void onPause() {
        RegisterManager.getInstance().removeListeners(Arrays.asList(getIMessages()), this);
        super.onPause();
        StaticCreator.getStaticImpl().submitPause();
    }

    protected void reFresh() {

    }

    @Override
    public void onMessage(IMessage iMessage, Object data) {
        // Callers may run on any thread; the message and its data are packed into one Object[] and
        // handed to the handler, so subclass code runs on the handler's looper.
        Message msg = new Message();
        msg.obj = new Object[]{iMessage, data};
        handler.sendMessage(msg);
    }

    /**
     * Created with the activity and bound to the looper of the constructing thread. objs[0] is the
     * IMessage and objs[1] the data, and reFresh runs after every handled message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object[] objs = (Object[]) msg.obj;
            NatBaseActivity.this.handleMessage((IMessage) objs[0], objs[1]);
            reFresh();
        }
    };

    public Handler getHandler() {
        return handler;
    }



    protected int getTitleId() {
        return 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChameleonColorManager.getInstance().onDestroy(this);
        unRegisterExitReceiver();
        // Only a watcher started in processAfterCreate is stopped.
        if (mHomeWatcher != null) {
            stopWatch();
        }
    }

    protected void quit() {
        // The broadcast also reaches this activity's own receiver, so the caller finishes as well.
        Intent intent = new Intent();
        intent.setAction(EXIT_APP_ACTION);
        sendBroadcast(intent);
    }

    private void registerExitReceiver() {
        IntentFilter exitFilter = new IntentFilter();
        exitFilter.addAction(EXIT_APP_ACTION);
        registerReceiver(exitReceiver, exitFilter);
    }

    private void unRegisterExitReceiver() {
        unregisterReceiver(exitReceiver);
    }


    private void initHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(this);
        mHomeWatcher.startWatch();
    }

    private void stopWatch() {
        try {
            // mHomeWatcher stays null unless the source was PrivateSpace in onCreate; a started
            // watcher is stopped even after the source has been switched to Others.
            if (mHomeWatcher != null) {
                mHomeWatcher.stopWatch();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onHomePressed() {
        // Switching the source to Others before finishing means activities created afterwards skip
        // the home watcher in processAfterCreate.
        DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.Others);
        finish();

    }

    @Override
    public void onHomeLongPressed() {
        DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.Others);
        finish();
    }

    @Override
    public void onPowerPressed() {
        DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.Others);
        finish();
    }


    class ExitAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver was registered on the activity, so the context it receives is that
            // activity and finish closes it.
            if (context instanceof Activity) {
                DataGhostEnv.setDataGhostFrom(DataGhostEnv.DataGhostFrom.Others);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * The default reaction to an expired timer closes the activity; subclasses can override it.
     */
    protected void handleTimeOut() {
        finish();

    }
    Handler mTimerHandler = new Handler();

    Runnable timeoutRunnable = new Runnable() {
        public void run() {
            handleTimeOut();
        }
    };

    /**
     * Each call posts the same timeoutRunnable, so removeTimerHandler cancels every pending timeout at
     * once. Calling this twice schedules two timeouts.
     */
    protected void postDelayedTimer(long timeLimit) {
        mTimerHandler.postDelayed(timeoutRunnable, timeLimit);
    }

    /**
     * Removes every pending post of timeoutRunnable, however many postDelayedTimer calls queued
     * it.
     */
    protected void removeTimerHandler() {
        mTimerHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Layout resource id passed to setContentView in onCreate.
     */
    protected abstract int getContentView();

    protected abstract void getViews();

    /**
     * Called on the handler's looper for each message from getIMessages, always followed by
     * reFresh.
     */
    protected abstract void handleMessage(IMessage iMessage, Object data);

    protected abstract void setListeners();
}
