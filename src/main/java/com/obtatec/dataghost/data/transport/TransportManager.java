/*
 * Runs an outgoing transfer. startTransport resets the send managers and puts the effective
 * selected types in order. It then announces every type's packages to the remote side, records
 * them, and stores the IDs of selected types marked invalid. Finally it starts one SessionThread
 * per type to send that type's data. A shared counter, raised under the instance lock, lets the
 * last thread to finish clear the shared item and transport data. startFilterForTrans is a
 * separate step: it notifies the remote peer and, if the peer can receive, sends the data of the
 * types that need filtering. The result comes back through the registered filter listener.
 */
package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.DaoFactory;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.model.ISelectedData;
import com.obtatec.dataghost.data.model.ItemsDataModel;
import com.obtatec.dataghost.data.msg.DataMessage;
import com.obtatec.dataghost.data.utils.CommandOperations;
import com.obtatec.dataghost.env.DataGhostApp;
import com.obtatec.dataghost.exchange.mgr.RecordManager;
import com.obtatec.dataghost.exchange.mgr.SendManager;
import com.obtatec.dataghost.exchange.mgr.TransportBuilder;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.exchange.util.DataTypeUtil;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.msg.ExDispatcher;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.callback.AmiListenerRegister;
import com.obtatec.dataghost.sdk.callback.IAmiFilterListener;
import com.obtatec.dataghost.sdk.callback.IAmiSendListener;
import com.obtatec.dataghost.sdk.protocol.ProtocolExecutor;
import com.obtatec.dataghost.sdk.protocol.ProtocolType;
import com.obtatec.dataghost.sdk.protocol.notify.NotifyType;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;
import com.obtatec.dataghost.util.PerformanceLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransportManager {
	/**
	 * Counts the type threads that have finished sending. It is reset to 0 on each startTransport
	 * and raised only through updateLoadCount.
	 */
	int loadCompletedCount = 0;

	/**
	 * The lock covers only this setup; the send threads it starts run outside it.
	 */
	public synchronized void startTransport() {
		SendManager.getInstance().initSend();
		SendManager.getInstance().prepareSend();
		TransportBuilder.init();
		final ISelectedData selector = DaoFactory.getSelectedData();
		final List<DataType> selectedTypes = selector.getEffectiveSelectedDataType();

		// The list is put in order once, so the info announcement and the send threads both use
		// the same order.
		DataTypeUtil.reorderDataTypes(selectedTypes);

		// The transport info is sent to the remote side on this thread, before any send thread
		// starts.
		startTransInfo(selectedTypes);
		saveInvalidDataRecord();

		loadCompletedCount = 0;
		IAmiSendListener sendListener = AmiListenerRegister.getInstance()
				.getSendListener();
		sendListener.onSendDataTotalBegin();
		for (final DataType dataType : selectedTypes) {
			new SessionThread(new Runnable() {
				@Override
				public void run() {
					// Each thread checks the send flag as it starts. If sending has been stopped,
					// it clears the shared data instead of sending.
					if (ModelManager.getSendModel().isSendingData()) {
						TransportSender transportSender = getTransportSender(dataType);
						transportSender.setDataType(dataType);
						transportSender.startTansport();
						updateLoadCount();
						// With three selected types, the thread whose increment brings the count
						// to 3 sees it equal the list size and clears the item and transport data
						// for all types.
						if (loadCompletedCount == selectedTypes.size()) {
							// 当所有需要传输的类型数据都已经传输完毕后就清除数据.
							LogUtil.i("清除数据");
							ItemsDataModel.getInstance().clearItemsDatas();
							TransportDataManager.getInstance().clear();

						}
					} else {
						// 中断传输时也要清除数据
						ItemsDataModel.getInstance().clearItemsDatas();
						TransportDataManager.getInstance().clear();
					}
				}
			}).start();
		}
	}

	private void saveInvalidDataRecord() {
		ISelectedData selector = DaoFactory.getSelectedData();
		// Invalid types are never sent. Only the IDs loaded for them are passed to RecordManager
		// as temp info, and a type with no loaded IDs is skipped.
		List<DataType> selectedInvalidTypes = selector.getInvalidSelectedDataTypes();
		if (null != selectedInvalidTypes && !selectedInvalidTypes.isEmpty()) {
			for (DataType dataType : selectedInvalidTypes) {
				TransportSender transportSender = getTransportSender(dataType);
				transportSender.setDataType(dataType);
				List<SendDataInfo> dataInfos = transportSender.loadData();
				List<Object> idInfos = new ArrayList<Object>();
				for (SendDataInfo sendDataInfo : dataInfos) {
					idInfos.add(sendDataInfo.getID());
				}

				if (!idInfos.isEmpty()) {
					LogUtil.i("有暂时放弃不传的数据，记录");
					RecordManager.getInstance().updateTempInfo(dataType, idInfos);
				}
			}
		}
	}

	public TransportSender getTransportSender(DataType dataType) {
		// System types get SystemDataTransportSender, APP gets AppTransportSender, and every other
		// type the plain FileTransportSender. A new sender is made on each call, so callers set
		// its data type every time.
		return dataType.isSystemData() ? new SystemDataTransportSender()
				: (dataType == DataType.APP ? new AppTransportSender()
						: new FileTransportSender());
	}

	/**
	 * Synchronized on the manager so increments from send threads running at the same time are not
	 * lost.
	 */
	private synchronized void updateLoadCount() {
		loadCompletedCount++;
	}

	private void startTransInfo(List<DataType> selectedTypes) {
		List<TransportPackage> transportPackageList = new ArrayList<TransportPackage>();
		PerformanceLog.logBegin("传输数据信息");
		for (DataType dataType : selectedTypes) {
			TransportSender transportSender = getTransportSender(dataType);
			transportSender.setDataType(dataType);
			List<TransportPackage> transportPackages = transportSender.loadTransportInfo();
			// Null or empty package lists are skipped. All other packages go into one list, which
			// is both recorded and sent as a single info message.
			if (transportPackages != null && !transportPackages.isEmpty()) {
				transportPackageList.addAll(transportPackages);
			}
		}
		RecordManager.getInstance().initRecords(transportPackageList);
		ProtocolExecutor.sendInfoV3(ModelManager.getHostConnectModel()
				.getRemoteUserInfo(), transportPackageList);
		PerformanceLog.logEnd();
	}

	public void startFilterForTrans(IAmiFilterListener amiFilterListener) {
		AmiListenerRegister.getInstance().setFilterListener(amiFilterListener);
		// When the peer's protocol does not support the filter request, filtering is skipped and
		// success is reported at once on the caller's thread.
		if (ProtocolType.isProtocolSupported(ProtocolType.REQUEST_FILTER_FOR_TRANS)) {
			new SessionThread(new Runnable() {
				@Override
				public void run() {
					// Receive_Prepare is sent first and the peer's receive status is then checked;
					// only if the peer can receive is Receive_Data sent and filter data gathered.
					ProtocolExecutor.notify(ModelManager.getHostConnectModel().getRemoteUserInfo(), NotifyType.Receive_Prepare);
					if (!ModelManager.getHostConnectModel().isRemoteCanReceive()) {
						ExDispatcher.dispatchMessage(DataMessage.REMOTE_STATUS_NOT_OK);
					} else {
						ProtocolExecutor.notify(ModelManager.getHostConnectModel()
								.getRemoteUserInfo(), NotifyType.Receive_Data);
						ISelectedData selector = DaoFactory.getSelectedData();
						List<DataType> selectedTypes = selector
								.getEffectiveSelectedDataType();
						Map<DataType, List<SendDataInfo>> needFilterDataInfoMap = new HashMap<DataType, List<SendDataInfo>>();
						for (DataType dataType : selectedTypes) {
							// Only types accepted by isNeedFilterData are loaded. If none qualify,
							// the empty map leads straight to onFilterSuccess instead of a
							// protocol message.
							if (DataType.isNeedFilterData(dataType)) {
								TransportSender transportSender = getTransportSender(dataType);
								transportSender.setDataType(dataType);
								List<SendDataInfo> dataInfos = transportSender
										.loadData();
								needFilterDataInfoMap.put(dataType, dataInfos);
							}
						}

						if (!needFilterDataInfoMap.isEmpty()) {
							ProtocolExecutor.sendFilterInfo(ModelManager.getHostConnectModel().getRemoteUserInfo(), needFilterDataInfoMap);
						} else {
							LogUtil.i("没有数据需要过滤");
							AmiListenerRegister.getInstance().getFilterListener().onFilterSuccess();
						}
					}
				}
			}).start();
		} else {
			AmiListenerRegister.getInstance().getFilterListener()
					.onFilterSuccess();
		}

	}

	private void clearTempDir() {
		String storageDir = AmiDataStorage.getRootStorage();
		StringBuffer sb = new StringBuffer();
		// This is the same root, app and temp directory prefix under which the DAO temp files such
		// as private_sms_items are written.
		String tempDirPath = sb.append(storageDir).append(DataGhostApp.APP_ROOT_DIR).append(DataGhostApp.TEMP_DIR).toString();
		String[] commands = { "rm -rf " + tempDirPath };
		// The whole temp directory is removed by running rm -rf through CommandOperations.
		CommandOperations.execCommand(commands, false, false);
	}

}
