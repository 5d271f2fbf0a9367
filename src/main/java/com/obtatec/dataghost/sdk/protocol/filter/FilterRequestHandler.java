/*
 * Sends the peer, for each DataType, the SendDataInfo entries to be transferred, and gets back the
 * entries the peer already holds. Each list is turned into a JSON string before writing and parsed
 * back after reading, so both directions carry a Map<DataType, String>. The parsed reply is stored
 * in TransportDataManager and the filter listener is told of success. An exception goes to
 * onException, which reports failure instead.
 */
package com.obtatec.dataghost.sdk.protocol.filter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.transport.TransportDataManager;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.protocol.CommonRequestHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.util.CommonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求发送方数据所在目录下已经存在的文件
 */
public class FilterRequestHandler extends CommonRequestHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_FILTER_FOR_TRANS;
    }

    @Override
    public List<Object> executeRequestWrite(OutputStream os, Object... objs) throws Exception {
        // objs[0] must be a Map of DataType to SendDataInfo lists. An empty map is still written
        // as one object.
        Map<DataType, List<SendDataInfo>> infoMap = (Map<DataType, List<SendDataInfo>>) objs[0];
        // 将map<dataType,List<SendDataInfo>>数据转化为map<dataType,infoJson>发送
        Map<DataType, String> infoJsonStrMap = new HashMap<DataType, String>();
        for (Map.Entry<DataType, List<SendDataInfo>> entry : infoMap.entrySet()) {
            String infoJson = CommonUtil.serialize(entry.getValue());
            infoJsonStrMap.put(entry.getKey(), infoJson);
        }
        // Writes the whole map as a single object, which matches the one object
        // FilterResponseHandler reads.
        return AmiFileUtil.writeObjects(os, infoJsonStrMap);
    }

    @Override
    public List<Object> executeRequestRead(InputStream is) throws Exception {
        // Reads one object back: the peer's map of existing entries as JSON strings.
        return AmiFileUtil.readObjects(is, 1);
    }

    @Override
    public void onAfterRequestRead(List<Object> readList) throws Exception {
        // 将对端返回的已存在文件信息设置给TransportDataManager
        Map<DataType, String> infoJsonStrMap = (Map<DataType, String>) readList.get(0);
        Map<DataType, List<SendDataInfo>> exsitedInfoMap = new HashMap<DataType, List<SendDataInfo>>();
        for (Map.Entry<DataType, String> entry : infoJsonStrMap.entrySet()) {
            // The anonymous TypeReference subclass keeps the generic type List<SendDataInfo> at
            // runtime, which type erasure would otherwise drop.
            exsitedInfoMap.put(entry.getKey(), CommonUtil.getEntityList(entry.getValue(),
                    new TypeReference<List<SendDataInfo>>() {}));
        }
        // Replaces the manager's existing-file map. The success callback fires only after this map
        // is set.
        TransportDataManager.getInstance().setExsitedInfoMap(exsitedInfoMap);

        AmiListenerRegister.getInstance().getFilterListener().onFilterSuccess();
    }

    @Override
    public void onException(Exception ex) {
        // Runs in place of the success callback, so the listener gets exactly one of the two
        // outcomes.
        AmiListenerRegister.getInstance().getFilterListener().onFilterFailed();
    }

}
