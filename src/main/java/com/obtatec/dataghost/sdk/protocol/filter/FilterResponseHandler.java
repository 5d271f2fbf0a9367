/*
 * Answers the filter request. It reads the peer's JSON lists of files to send, grouped by
 * DataType, and parses them into SendDataInfo lists. It then asks AmiFileUtil.filterExistedFile
 * which of these already exist locally, and writes that result back, serialized again, as a
 * Map<DataType, String>. The parsed incoming map is stored in TransportDataManager before the
 * reply is written.
 */
package com.obtatec.dataghost.sdk.protocol.filter;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.transport.TransportDataManager;
import com.obtatec.dataghost.sdk.protocol.CommonResponseHandler;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.util.CommonUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 服务端发送方数据所在目录下已经存在的文件信息
 * 
 */
public class FilterResponseHandler extends CommonResponseHandler {

    @Override
    public String getProtocolType() {
        return ProtocolType.REQUEST_FILTER_FOR_TRANS;
    }

    /**
     * 服务接收客户端需要发送数据列表，转化为数据类型和文件列表，然后传递给sdk内部，最后服务端将已存在的文件存放到map中，返回给客户端。
     */
    @Override
    public List<Object> executeResponseRead(InputStream is) throws Exception {
        // Reads the single map that FilterRequestHandler writes.
        return AmiFileUtil.readObjects(is, 1);
    }

    @Override
    public List<Object> executeResponseWrite(OutputStream os, List<Object> readList) throws Exception {
        Map<DataType, String> infoJsonStrMap = (Map<DataType, String>) readList.get(0);
        Map<DataType, List<SendDataInfo>> infoMap = new HashMap<DataType, List<SendDataInfo>>();
        // The raw Iterator returns plain Objects, so each entry has to be cast back to Map.Entry.
        for (Iterator iterator = infoJsonStrMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<DataType, String> entry = (Map.Entry<DataType, String>) iterator.next();
            infoMap.put(entry.getKey(), CommonUtil.getEntityList(entry.getValue(),
                    new TypeReference<List<SendDataInfo>>() {}));
        }

        // filterExistedFile decides which files exist; this method only converts formats before
        // and after that call.
        Map<DataType, List<SendDataInfo>> exsitedInfoMap = AmiFileUtil.filterExistedFile(infoMap);
        Map<DataType, String> exsitedinfoJsonStrMap = new HashMap<DataType, String>();
        for (Iterator iterator = exsitedInfoMap.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry<DataType, List<SendDataInfo>> entry = (Map.Entry<DataType, List<SendDataInfo>>) iterator.next();
            String infoJson = CommonUtil.serialize(entry.getValue());
            exsitedinfoJsonStrMap.put(entry.getKey(), infoJson);
        }
        // Stored before the write, so TransportDataManager is already updated even if the reply
        // then fails to send.
        TransportDataManager.getInstance().setExsitedInfoMap(infoMap);
        return AmiFileUtil.writeObjects(os, exsitedinfoJsonStrMap);
    }
}
