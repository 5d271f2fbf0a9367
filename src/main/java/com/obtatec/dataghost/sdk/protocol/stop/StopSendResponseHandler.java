/*
 * Handles the peer's stop-send message by reading exactly one object from the stream as the stop
 * reason. That reason, an AmiError.TransportError, is passed straight to the local AmiSender.
 */
package com.obtatec.dataghost.sdk.protocol.stop;

import com.obtatec.dataghost.sdk.AmiSender;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.util.List;

public class StopSendResponseHandler extends CommonResponseHandler {
    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_STOP_SEND;
    }

    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        return AmiFileUtil.readObjects(is, 1);
    }

    @Override
    public void onAfterResponseRead(List<Object> objList) throws Exception {
        // The single object read must be an AmiError.TransportError; anything else raises
        // ClassCastException before the sender is stopped.
        AmiError.TransportError transportError = (AmiError.TransportError) objList.get(0);
        AmiSender.getInstance().stopSend(transportError);
    }
}
