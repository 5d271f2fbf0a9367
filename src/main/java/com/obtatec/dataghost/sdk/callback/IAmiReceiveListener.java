package com.obtatec.dataghost.sdk.callback;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

/**
 * 接收过程回调
 */
public interface IAmiReceiveListener {

    void onReceiveInfoTotalBegin();

    void onReceiveInfoTotalSuccess();

    void onReceiveInfoTotalFailed(AmiError.TransportError error);

    void onReceiveDataTotalBegin();

    void onReceiveDataPackageBegin(TransportPackage transportPackage);

    void onReceiveDataItemBegin(ITransportItem item);

    void onReceiveDataItemSuccess(ITransportItem item);

    void onReceiveDataPackageSuccess(TransportPackage transportPackage);

    void onReceiveDataTotalSuccess();

    void onReceiveDataItemFailed(ITransportItem item, AmiError.TransportError error);

    void onReceiveDataPackageFailed(TransportPackage transportPackage, AmiError.TransportError error);

    void onReceiveDataTotalFailed(AmiError.TransportError error);

    void onReceiveStreamUpdate(ITransportItem item, long completedSize);
}
