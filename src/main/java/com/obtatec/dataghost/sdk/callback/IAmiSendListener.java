package com.obtatec.dataghost.sdk.callback;

import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

/**
 * 发送过程回调
 */
public interface IAmiSendListener {

    void onSendInfoBegin();

    void onSendInfoSuccess();

    void onSendInfoTotalFailed(AmiError.TransportError error);

    void onSendDataTotalBegin();

    void onSendDataPackageBegin(TransportPackage transportPackage);

    void onSendDataItemBegin(ITransportItem item);

    void onSendDataItemSuccess(ITransportItem item);

    void onSendDataPackageSuccess(TransportPackage transportPackage);

    void onSendDataTotalSuccess();

    void onSendDataItemFailed(ITransportItem item, AmiError.TransportError error);

    void onSendDataPackageFailed(TransportPackage transportPackage, AmiError.TransportError error);

    void onSendDataTotalFailed(AmiError.TransportError error);

    void onSendStreamUpdate(ITransportItem item, long currentCompletedSize);
}
