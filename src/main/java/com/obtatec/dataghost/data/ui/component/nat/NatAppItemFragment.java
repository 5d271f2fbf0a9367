/*
 * Measures the size of each app in the list off the UI thread and redraws the list when that
 * measurement reports it is done. onCreate lets the parent fill mItems from ItemsDataModel first,
 * then hands that same list to GetAppSizeTask on a SessionThread. getIMessages adds
 * LOAD_SIZE_COMPELETED to the parent's subscriptions, and handleMessage turns it into a refresh
 * while passing every other message to the parent.
 */
package com.obtatec.dataghost.data.ui.component.nat;

import android.os.Bundle;

import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.ui.component.GetAppSizeTask;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.IMessage;

/**
 * The app list: like a directory's items, with each app's size (package, data, SD data) measured
 * by GetAppSizeTask in the background; LOAD_SIZE_COMPELETED redraws the list.
 */
public class NatAppItemFragment extends NatItemsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first because it fills mItems; the task gets the list object the
        // adapter reads, not a copy.
        new SessionThread(new Runnable() {
            @Override
            public void run() {
                new GetAppSizeTask(mItems).execute();
            }
        }).start();
    }

    @Override
    protected IMessage[] getIMessages() {
        IMessage[] messages = super.getIMessages();
        // Copies the parent's messages and appends one, so registering in onResume and removing in
        // onPause both include the size message.
        IMessage[] appMessages = new IMessage[messages.length + 1];
        System.arraycopy(messages, 0, appMessages, 0, messages.length);
        appMessages[messages.length] = DataMessage.LOAD_SIZE_COMPELETED;
        return appMessages;
    }

    @Override
    protected void handleMessage(IMessage iMessage, Object data) {
        if (iMessage == DataMessage.LOAD_SIZE_COMPELETED) {
            refresh();
        } else {
            super.handleMessage(iMessage, data);
        }
    }
}
