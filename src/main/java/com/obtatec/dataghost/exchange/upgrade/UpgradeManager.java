package com.obtatec.dataghost.exchange.upgrade;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.exchange.mgr.ReceiveManager;
import com.obtatec.dataghost.exchange.mgr.SendManager;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.mgr.InfoManager;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyType;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.share.utils.ApkFileHelper;
import com.obtatec.dataghost.util.LogUtil;

import java.util.Collections;
import java.util.List;

/**
 * Brings two phones with different app versions to the same version: the newer phone sends the
 * Upgrade notice and then its own app package as an APP package; the older phone receives it like
 * any app, so it lands in the APK manager and is installed where the phone allows.
 */
public class UpgradeManager {
    private static UpgradeManager instance = null;

    private UpgradeManager() {
    }

    public static synchronized UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * Sends this app's package to the remote phone if this app is the newer one (protocols must
     * have been swapped); does nothing otherwise.
     */
    public void startUpgrade(final AmiUserInfo remoteUserInfo) {
        if (InfoManager.getInstance().compareToRemoteVersionCode() <= 0) {
            return;
        }
        new SessionThread() {
            @Override
            public void run() {
                String apkPath = ApkFileHelper.copyAppApkToSD();
                if (apkPath == null) {
                    LogUtil.e("复制本应用安装包失败，无法发送升级包");
                    return;
                }
                LogUtil.i("对方版本较低，发送升级包：" + apkPath);
                ProtocolExecutor.notify(remoteUserInfo, NotifyType.Upgrade);
                FileTransportItem item = new FileTransportItem(apkPath, DataType.APP);
                item.setID(ApkFileHelper.APK_FILE_NAME);
                TransportPackage transportPackage = new TransportPackage();
                transportPackage.setDataType(DataType.APP);
                transportPackage.addTransportItem(item);
                List<TransportPackage> packages = Collections.singletonList(transportPackage);

                SendManager.getInstance().initSend();
                SendManager.getInstance().prepareSend();
                ProtocolExecutor.sendInfoV3(remoteUserInfo, packages);
                AmiListenerRegister.getInstance().getSendListener().onSendDataTotalBegin();
                SendManager.getInstance().sendPackages(remoteUserInfo, packages);
            }
        }.start();
    }

    /**
     * Upgrade notice received: this phone's app is the older one, so it gets ready to receive the
     * newer package, whatever its role in the exchange.
     */
    public void initReceive(AmiEnv.AmiRole role) {
        LogUtil.i("收到升级通知，准备接收升级包，本机角色：" + role);
        ReceiveManager.getInstance().initReceive();
        ReceiveManager.getInstance().prepareReceive();
    }
}
