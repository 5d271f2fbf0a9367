package com.obtatec.dataghost.exchange.mgr;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.db.record.RecordDao;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.model.RecordModel;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.ITransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Records of what the old phone meant to send to a new phone (keyed by that phone's IMEI), so the
 * selection can be offered again when the same phone connects later:
 * - a send that failed leaves its unsent items as an uncompleted record, which the picker offers
 *   to select again;
 * - a send that succeeded leaves only the items put aside for lack of local space, which the
 *   picker selects again by itself.
 */
public class RecordManager {
    private static final int STATE_UNCOMPLETE = 0;
    private static final int STATE_PUT_ASIDE = 1;
    private static RecordManager instance = null;
    private final RecordDao recordDao = DaoFactory.getRecordDao();

    /** Remote phone of the current send. */
    private String imei = null;
    /** Ids of the items not yet sent, one entry per transport item. */
    private Map<DataType, List<Object>> unsentRecords = new HashMap<DataType, List<Object>>();
    /** Ids selected but put aside in this send. */
    private Map<DataType, List<Object>> tempRecords = new HashMap<DataType, List<Object>>();

    /** Result of analyseRecord for the connected phone. */
    private Map<DataType, List<Object>> analysedRecords = new LinkedHashMap<DataType, List<Object>>();
    private boolean isAnalysedUncomplete = false;

    private RecordManager() {
    }

    public static synchronized RecordManager getInstance() {
        if (instance == null) {
            instance = new RecordManager();
        }
        return instance;
    }

    /**
     * Starts the record of a send: every item of the packages counts as unsent.
     */
    public synchronized void initRecords(List<TransportPackage> transportPackages) {
        imei = getRemoteImei();
        unsentRecords.clear();
        tempRecords.clear();
        for (TransportPackage transportPackage : transportPackages) {
            for (ITransportItem item : transportPackage.getTransportItemList()) {
                if (item.getID() != null) {
                    getIds(unsentRecords, item.getDataType()).add(item.getID());
                }
            }
        }
    }

    public synchronized void updateTempInfo(DataType dataType, List<Object> ids) {
        tempRecords.put(dataType, new ArrayList<Object>(ids));
    }

    public synchronized void markRecordComplete(ITransportItem item) {
        List<Object> ids = unsentRecords.get(item.getDataType());
        if (ids != null) {
            ids.remove(item.getID());
        }
    }

    /**
     * The whole send arrived, so nothing of it is left unsent.
     */
    public synchronized void markEventComplete() {
        unsentRecords.clear();
    }

    /**
     * Stores what a finished send put aside, replacing what was put aside before.
     */
    public synchronized void persistEvent() {
        if (imei == null) {
            return;
        }
        recordDao.delete(imei, STATE_PUT_ASIDE);
        insert(tempRecords, STATE_PUT_ASIDE);
    }

    /**
     * Stores the unsent and put-aside items of a failed send as the phone's uncompleted record.
     */
    public synchronized void persistRecord() {
        if (imei == null) {
            return;
        }
        LogUtil.i("保存未完成的发送记录");
        recordDao.delete(imei, STATE_UNCOMPLETE);
        insert(unsentRecords, STATE_UNCOMPLETE);
        insert(tempRecords, STATE_UNCOMPLETE);
    }

    /**
     * Drops the phone's uncompleted record once a send to it has succeeded.
     */
    public synchronized void clearImeiRecord() {
        if (imei != null) {
            recordDao.delete(imei, STATE_UNCOMPLETE);
        }
    }

    public synchronized void clearMemoryRecordResult() {
        imei = null;
        unsentRecords.clear();
        tempRecords.clear();
    }

    /**
     * Looks up the records of the connected phone off the calling thread; the picker shows the
     * result when ANALYSE_RECORD_COMPLETED arrives (or on its next refresh).
     */
    public void analyseRecord() {
        RecordModel.getInstance().setRecordState(RecordModel.RecordState.Analying);
        new SessionThread() {
            @Override
            public void run() {
                String remoteImei = getRemoteImei();
                Map<DataType, List<Object>> records = recordDao.query(remoteImei, STATE_UNCOMPLETE);
                boolean isUncomplete = !records.isEmpty();
                if (!isUncomplete) {
                    records = recordDao.query(remoteImei, STATE_PUT_ASIDE);
                }
                synchronized (RecordManager.this) {
                    analysedRecords = records;
                    isAnalysedUncomplete = isUncomplete;
                }
                LogUtil.i("记录分析完成：" + records.keySet() + "，未完成：" + isUncomplete);
                RecordModel.getInstance().setRecordState(RecordModel.RecordState.Analyse_completed);
                ExDispatcher.dispatchMessage(DataMessage.ANALYSE_RECORD_COMPLETED);
            }
        }.start();
    }

    public synchronized boolean isNoRecordExist() {
        return analysedRecords.isEmpty();
    }

    public synchronized boolean isUncompleteRecordExist() {
        return isAnalysedUncomplete && !analysedRecords.isEmpty();
    }

    public synchronized List<DataType> getRecordDataTypes() {
        return new ArrayList<DataType>(analysedRecords.keySet());
    }

    /**
     * The recorded ids of the type that still name an item on this phone, as that item's own id.
     * System data has no item list here, so its recorded ids are returned as they are.
     */
    public synchronized List<Object> getEffectiveIDInfo(DataType dataType) {
        List<Object> recordIds = analysedRecords.get(dataType);
        List<Object> effectiveIds = new ArrayList<Object>();
        if (recordIds == null) {
            return effectiveIds;
        }
        if (dataType.isSystemData()) {
            effectiveIds.addAll(recordIds);
            return effectiveIds;
        }
        Map<String, List<IDataInfo>> itemsMap = ItemsDataModel.getInstance().getItemsDataMap(dataType);
        if (itemsMap == null) {
            return effectiveIds;
        }
        for (List<IDataInfo> dataInfos : itemsMap.values()) {
            for (IDataInfo dataInfo : dataInfos) {
                if (recordIds.contains(String.valueOf(dataInfo.getID()))
                        && !effectiveIds.contains(dataInfo.getID())) {
                    effectiveIds.add(dataInfo.getID());
                }
            }
        }
        return effectiveIds;
    }

    public synchronized void clearMemoryAnalysisResult() {
        analysedRecords = new LinkedHashMap<DataType, List<Object>>();
        isAnalysedUncomplete = false;
    }

    /**
     * Stores each type's ids once (an app travels as several items under one id).
     */
    private void insert(Map<DataType, List<Object>> records, int state) {
        for (Map.Entry<DataType, List<Object>> entry : records.entrySet()) {
            List<Object> ids = new ArrayList<Object>(new LinkedHashSet<Object>(entry.getValue()));
            if (!ids.isEmpty()) {
                recordDao.insert(imei, entry.getKey(), ids, state);
            }
        }
    }

    private static List<Object> getIds(Map<DataType, List<Object>> records, DataType dataType) {
        List<Object> ids = records.get(dataType);
        if (ids == null) {
            ids = new ArrayList<Object>();
            records.put(dataType, ids);
        }
        return ids;
    }

    /**
     * The connected new phone's IMEI; "" when it sent none.
     */
    private static String getRemoteImei() {
        AmiUserInfo remote = ModelManager.getHostConnectModel().getRemoteUserInfo();
        String remoteImei = remote == null ? null : remote.getImei();
        return remoteImei == null ? "" : remoteImei;
    }
}
