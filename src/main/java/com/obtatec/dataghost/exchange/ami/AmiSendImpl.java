/*
 * Sending adapter: it sends packages to a remote user through AmiSender and relays every SDK send
 * callback, one-to-one and unchanged, to the SendManager handler of the matching name. initSend
 * must run first, so the listener is in AmiListenerRegister when sending starts. Callbacks cover
 * an info phase reported as a whole and a data phase reported per transfer, package and item, with
 * byte progress per item. Both sendPackages overloads end in the list form, which picks the
 * protocol version.
 */
package com.obtatec.dataghost.exchange.ami;

import com.obtatec.dataghost.exchange.itf.ISend;
import com.obtatec.dataghost.exchange.mgr.SendManager;
import com.obtatec.dataghost.sdk.AmiSender;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiSendListener;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.util.Arrays;
import java.util.List;

/**
 * 发送实现：调用AmiSender，并把SDK发送回调转给SendManager
 */
public class AmiSendImpl implements ISend {

    /**
     * Created on the first getInstance call; later calls get the same object and so the same
     * listener.
     */
    private static AmiSendImpl instance = null;

    /**
     * Nothing here changes the SDK's arguments. Item and package failures carry the failed object
     * with the error, and a total failure carries only the error.
     */
    private IAmiSendListener sendListener = new IAmiSendListener() {
        @Override
        public void onSendInfoBegin() {
            SendManager.getInstance().handleSendInfoBegin();
        }

        @Override
        public void onSendInfoSuccess() {
            SendManager.getInstance().handleSendInfoSuccess();
        }

        @Override
        public void onSendInfoTotalFailed(AmiError.TransportError error) {
            SendManager.getInstance().handleSendInfoTotalFailed(error);
        }

        @Override
        public void onSendDataTotalBegin() {
            SendManager.getInstance().handleSendDataTotalBegin();
        }

        @Override
        public void onSendDataPackageBegin(TransportPackage transportPackage) {
            SendManager.getInstance().handleSendDataPackageBegin(transportPackage);
        }

        @Override
        public void onSendDataItemBegin(ITransportItem item) {
            SendManager.getInstance().handleSendDataItemBegin(item);
        }

        @Override
        public void onSendDataItemSuccess(ITransportItem item) {
            SendManager.getInstance().handleSendDataItemSuccess(item);
        }

        @Override
        public void onSendDataPackageSuccess(TransportPackage transportPackage) {
            SendManager.getInstance().handleSendDataPackageSuccess(transportPackage);
        }

        @Override
        public void onSendDataTotalSuccess() {
            SendManager.getInstance().handleSendDataTotalSuccess();
        }

        @Override
        public void onSendDataItemFailed(ITransportItem item, AmiError.TransportError error) {
            SendManager.getInstance().handleSendDataItemFailed(item, error);
        }

        @Override
        public void onSendDataPackageFailed(TransportPackage transportPackage,
                AmiError.TransportError error) {
            SendManager.getInstance().handleSendDataPackageFailed(transportPackage, error);
        }

        @Override
        public void onSendDataTotalFailed(AmiError.TransportError error) {
            SendManager.getInstance().handleSendDataTotalFailed(error);
        }

        @Override
        public void onSendStreamUpdate(ITransportItem item, long currentCompletedSize) {
            // currentCompletedSize is forwarded as is; this class keeps no running total.
            SendManager.getInstance().handleSendStreamUpdate(item, currentCompletedSize);
        }
    };

    private AmiSendImpl() {
    }

    public static AmiSendImpl getInstance() {
        if (instance == null) {
            instance = new AmiSendImpl();
        }
        return instance;
    }

    @Override
    public void initSend() {
        AmiListenerRegister.getInstance().setSendListener(sendListener);
    }

    @Override
    public void sendPackages(AmiUserInfo userInfo, TransportPackage... packages) {
        // Arrays.asList wraps the varargs array as a fixed-size list, so a call with no packages
        // sends an empty list.
        sendPackages(userInfo, Arrays.asList(packages));
    }

    /**
     * 按协商出的数据传输协议版本发送
     */
    @Override
    public void sendPackages(AmiUserInfo userInfo, List<TransportPackage> packages) {
        // The version for REQUEST_TRANS_DATA is looked up on each call rather than stored, so each
        // send uses the version in force at that moment.
        AmiSender.getInstance().sendItem(userInfo, packages,
                ProtocolType.getProtocolVersion(ProtocolType.REQUEST_TRANS_DATA));
    }

    @Override
    public void stopSend(AmiError.TransportError error) {
        // Stops through AmiSender with the given error; the listener stays set.
        AmiSender.getInstance().stopSend(error);
    }
}
