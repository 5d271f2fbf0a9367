/*
 * Sends the selected apps one at a time, each as its own single-item package. This holds both for
 * the transport info announced in advance and for the actual send. After each app is sent, its
 * backup directory is cleared. The loop stops at the first app after whose send the send model no
 * longer reports sending.
 */
package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.IDataInfo;
import com.obtatec.dataghost.data.SendDataInfo;
import com.obtatec.dataghost.data.app.AppDataInfo;
import com.obtatec.dataghost.data.utils.AppUtils;
import com.obtatec.dataghost.exchange.model.ModelManager;
import com.obtatec.dataghost.sdk.util.AmiFileUtil;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AppTransportSender extends FileTransportSender {

	@Override
	public void startTansport() {
		List<IDataInfo> dataInfos = getSelectedDatas();
		for (IDataInfo iDataInfo : dataInfos) {
			List<IDataInfo> dataInfoList = new ArrayList<IDataInfo>();
			dataInfoList.add(iDataInfo);
			startTansport(dataInfoList);
			// Checked after each app's send. Once sending has stopped, the loop exits before that
			// app's backup directory is cleared, and the remaining apps are neither sent nor
			// cleared.
			if (!ModelManager.getSendModel().isSendingData()) {
				break;
			}
			// The cast requires every selected item to be an AppDataInfo.
			clearTempData(((AppDataInfo)iDataInfo).getPackageName());
		}
	}

	@Override
	public List<TransportPackage> loadTransportInfo() {
		List<TransportPackage> transportPackages = new ArrayList<TransportPackage>();
		List<IDataInfo> dataInfos = getSelectedDatas();
		for (IDataInfo iDataInfo : dataInfos) {
			List<IDataInfo> dataInfoList = new ArrayList<IDataInfo>();
			dataInfoList.add(iDataInfo);
			// One package is built per selected app, in selection order, and each is added to the
			// list without a null check.
			List<SendDataInfo> sendInfos = loadData(dataInfoList);
			TransportPackage transportPackage = buildTransportPackage(
					sendInfos, false);
			transportPackages.add(transportPackage);
		}
		return transportPackages;
	}

	private void clearTempData(String packageName) {
		try {
			// A failure to clear is only logged, so one app's cleanup cannot end the send loop.
			LogUtil.i("清除app数据，packageName=" + packageName);
			AmiFileUtil.clearDir(AppUtils.getAppBackupDir(packageName));
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

}
