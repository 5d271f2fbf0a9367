/*
 * Base for request handlers in the common protocol mode. It supplies default write and read steps
 * built on AmiFileUtil, empty hooks before and after each step, and two flags that start as true
 * and switch either step on or off.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 *  普通传输协议请求处理类
 * 
 * 
 */
public abstract class CommonRequestHandler extends BaseProtocolHandler {
	
	protected boolean isRequestWriteEnable = true;
	protected boolean isRequestReadEnable = true;
	
	@Override
	public ProtocolMode getProtocolMode() {
		return ProtocolMode.Common_Mode;
	}
	
	public List<Object> executeRequestWrite(OutputStream os, Object ... objs) throws Exception{
		// By default this writes only the string "request-trace" and does not use objs; it returns
		// the list from AmiFileUtil.writeObjects to the caller.
		return AmiFileUtil.writeObjects(os, "request-trace");
	}
	
	public List<Object> executeRequestRead(InputStream is) throws Exception {
		// Passes 1 as the second argument of readObjects and returns what it reads.
		return AmiFileUtil.readObjects(is, 1);
	}
	
	public void onBeforeRequestWrite() throws Exception {}
	
	public void onAfterRequestWrite(List<Object> objList) throws Exception {}
	
	public void onBeforeRequestRead() throws Exception {}
	
	public void onAfterRequestRead(List<Object> objList) throws Exception {}

	public boolean isRequestWriteEnable() {
		return isRequestWriteEnable;
	}

	public void setRequestWriteEnable(boolean isRequestWriteEnable) {
		this.isRequestWriteEnable = isRequestWriteEnable;
	}

	public boolean isRequestReadEnable() {
		return isRequestReadEnable;
	}

	public void setRequestReadEnable(boolean isRequestReadEnable) {
		this.isRequestReadEnable = isRequestReadEnable;
	}
	
}
