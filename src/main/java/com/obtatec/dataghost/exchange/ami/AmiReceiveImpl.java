/*
 * Receiving adapter: it hands one listener to AmiListenerRegister and relays every SDK receive
 * callback, unchanged and one-to-one, to the ReceiveManager handler of the matching name;
 * stopReceive ends a receive through AmiReceiver with the given error. The callbacks come in two
 * groups. An info phase is reported only as a whole (begin, success, failed). A data phase is
 * reported at three levels (whole transfer, package and item), plus byte progress per item.
 * initReceive must run before a transfer so these callbacks reach ReceiveManager.
 */
package com.obtatec.dataghost.exchange.ami;

import com.obtatec.dataghost.exchange.itf.IReceive;
import com.obtatec.dataghost.exchange.mgr.ReceiveManager;
import com.obtatec.dataghost.sdk.AmiReceiver;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiReceiveListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

/**
 * 接收实现：调用AmiReceiver，并把SDK接收回调转给ReceiveManager
 */
public class AmiReceiveImpl implements IReceive {

    /**
     * A lazily created single instance; the listener below lives as long as it does.
     */
    private static AmiReceiveImpl instance = null;

    /**
     * No callback filters or reorders anything, so ReceiveManager sees events in the order the SDK
     * raises them.
     */
    private IAmiReceiveListener receiveListener = new IAmiReceiveListener() {
        @Override
        public void onReceiveInfoTotalBegin() {
            ReceiveManager.getInstance().handleReceiveInfoTotalBegin();
        }

        @Override
        public void onReceiveInfoTotalSuccess() {
            ReceiveManager.getInstance().handleReceiveInfoTotalSuccess();
        }

        @Override
        public void onReceiveInfoTotalFailed(AmiError.TransportError error) {
            ReceiveManager.getInstance().handleReceiveInfoTotalFailed(error);
        }

        @Override
        public void onReceiveDataTotalBegin() {
            ReceiveManager.getInstance().handleReceiveDataTotalBegin();
        }

        @Override
        public void onReceiveDataPackageBegin(TransportPackage transportPackage) {
            ReceiveManager.getInstance().handleReceiveDataPackageBegin(transportPackage);
        }

        @Override
        public void onReceiveDataItemBegin(ITransportItem item) {
            ReceiveManager.getInstance().handleReceiveDataItemBegin(item);
        }

        @Override
        public void onReceiveDataItemSuccess(ITransportItem item) {
            ReceiveManager.getInstance().handleReceiveDataItemSuccess(item);
        }

        @Override
        public void onReceiveDataPackageSuccess(TransportPackage transportPackage) {
            ReceiveManager.getInstance().handleReceiveDataPackageSuccess(transportPackage);
        }

        @Override
        public void onReceiveDataTotalSuccess() {
            ReceiveManager.getInstance().handleReceiveDataTotalSuccess();
        }

        @Override
        public void onReceiveDataItemFailed(ITransportItem item, AmiError.TransportError error) {
            // Item and package failures carry the failed object along with the error, while a
            // total failure carries only the error.
            ReceiveManager.getInstance().handleReceiveDataItemFailed(item, error);
        }

        @Override
        public void onReceiveDataPackageFailed(TransportPackage transportPackage,
                AmiError.TransportError error) {
            ReceiveManager.getInstance().handleReceiveDataPackageFailed(transportPackage, error);
        }

        @Override
        public void onReceiveDataTotalFailed(AmiError.TransportError error) {
            ReceiveManager.getInstance().handleReceiveDataTotalFailed(error);
        }

        @Override
        public void onReceiveStreamUpdate(ITransportItem item, long completedSize) {
            // completedSize is passed on as the SDK gives it; this class keeps no running total.
            ReceiveManager.getInstance().handleReceiveStreamUpdate(item, completedSize);
        }
    };

    private AmiReceiveImpl() {
    }

    public static AmiReceiveImpl getInstance() {
        if (instance == null) {
            instance = new AmiReceiveImpl();
        }
        return instance;
    }

    @Override
    public void initReceive() {
        AmiListenerRegister.getInstance().setReceiveListener(receiveListener);
    }

    @Override
    public void stopReceive(AmiError.TransportError transportError) {
        // The error is handed to AmiReceiver unchanged; this method does not clear the listener
        // set by initReceive.
        AmiReceiver.getInstance().stopReceive(transportError);
    }
}
