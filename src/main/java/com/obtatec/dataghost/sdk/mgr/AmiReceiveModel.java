/*
 * Holds the receiving side's state for one transfer session: the package list the peer announced,
 * the packages finished so far, the receive status and error, the backup path, the storage that
 * writes received data, and a set of handlers waiting on data responses. Callers read and update
 * these fields through accessors; nothing in this class moves data between them.
 */
package com.obtatec.dataghost.sdk.mgr;

import com.obtatec.dataghost.exchange.model.ReceiveStatus;
import com.obtatec.dataghost.sdk.AmiDataStorage;
import com.obtatec.dataghost.sdk.env.AmiError;
import com.obtatec.dataghost.sdk.protocol.BaseProtocolHandler;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class AmiReceiveModel {

	private AmiDataStorage dataStorage = null;
	
	/**
	 * Stays NIL until a caller sets a status.
	 */
	private ReceiveStatus receiveStatus = ReceiveStatus.NIL;

	// 将对方要发送的TransportPackage列表
	public List<TransportPackage> transportPackages = new ArrayList<TransportPackage>();

	// 已接收完的部分
	private List<TransportPackage> receivedtransportPackages = new ArrayList<TransportPackage>();

	// 接收错误
	private AmiError.TransportError transportError = null;

	/**
	 * Being a HashSet, adding the same handler twice keeps one entry, and the order in which
	 * handlers are visited is undefined.
	 */
	private HashSet<BaseProtocolHandler> transDataResponseHandlers = new HashSet<BaseProtocolHandler>();

	// 备份路径
	private String savedPath = null;

	public void setTransportError(AmiError.TransportError transportError) {
		this.transportError = transportError;
	}

	public AmiError.TransportError getTransportError() {
		return transportError;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this model.
	 */
	public List<TransportPackage> getTransportPackages() {
		return transportPackages;
	}

	public void setTransportPackages(List<TransportPackage> transportPackages) {
		this.transportPackages = transportPackages;
	}

	public List<TransportPackage> getReceivedtransportPackages() {
		return receivedtransportPackages;
	}

	public void setReceivedtransportPackages(List<TransportPackage> receivedtransportPackages) {
		this.receivedtransportPackages = receivedtransportPackages;
	}

	public AmiDataStorage getDataStorage() {
		// Created on first access with a path based on the current time. The same storage is then
		// returned until setDataStorage replaces it.
		if(dataStorage == null){
			dataStorage = new AmiDataStorage(AmiDataStorage.PathMode.CURRENT_TIME);
		}
		return dataStorage;
	}

	public void setDataStorage(AmiDataStorage dataStorage) {
		this.dataStorage = dataStorage;
	}

	public String getSavedPath() {
		return savedPath;
	}

	public void setSavedPath(String savedPath) {
		this.savedPath = savedPath;
	}

	public ReceiveStatus getReceiveStatus() {
		return receiveStatus;
	}

	public void setReceiveStatus(ReceiveStatus receiveStatus) {
		this.receiveStatus = receiveStatus;
	}

	/**
	 * Appends rather than replaces, despite the setter name. The list keeps duplicates.
	 */
	public void setReceivedtransportPackage(TransportPackage receivedtransportPackage) {
		this.receivedtransportPackages.add(receivedtransportPackage);
	}

	public HashSet<BaseProtocolHandler> getTransDataResponseHandlers() {
		return transDataResponseHandlers;
	}

	// LISTENER
	public void setTransDataResponseHandler(BaseProtocolHandler transDataResponseHandler) {
		this.transDataResponseHandlers.add(transDataResponseHandler);
	}

	public void removeTransDataResponseHandler(BaseProtocolHandler transDataResponseHandler) {
		this.transDataResponseHandlers.remove(transDataResponseHandler);
	}

	public boolean hasTransDataResponseHandler() {
		return !transDataResponseHandlers.isEmpty();
	}

	/**
	 * Empties only the handler set; the package lists, status, error, storage and saved path keep
	 * their values.
	 */
	public void clear() {
		transDataResponseHandlers.clear();
	}
}
