/*
 * Extends a file transport item with a single extra field, numberInItem, which stays at -1 until
 * it is set; each constructor passes straight through to the parent.
 */
package com.obtatec.dataghost.data.transport;

import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;

public class SystemDataTransportItem extends FileTransportItem {

	private int numberInItem = -1;

	public SystemDataTransportItem() {
		super();
	}

	public SystemDataTransportItem(String sendPath, DataType dataType) {
		super(sendPath, dataType);
	}

	public SystemDataTransportItem(String sendPath, DataType dataType,
			long size) {
		super(sendPath, dataType, size);
	}

	public int getNumberInItem() {
		return numberInItem;
	}

	public void setNumberInItem(int numberInItem) {
		this.numberInItem = numberInItem;
	}

}
