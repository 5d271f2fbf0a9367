/*
 * Base for response handlers in the common protocol mode, mirroring the request side. It supplies
 * default read and write steps built on AmiFileUtil, empty hooks before and after each step, and
 * two flags that start as true and switch either step on or off.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.obtatec.dataghost.sdk.util.AmiFileUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 公共传输协议响应处理类
 * 
 * 
 */
public abstract class CommonResponseHandler extends BaseProtocolHandler {
	
	protected boolean isResponseReadEnable = true;
	protected boolean isResponseWriteEnable = true;
	
	@Override
	public ProtocolMode getProtocolMode() {
		return ProtocolMode.Common_Mode;
	}		
		
	
	public List<Object> executeResponseRead(InputStream is) throws Exception{
		// Passes 1 as the second argument of readObjects and returns the objects it reads.
		return AmiFileUtil.readObjects(is, 1);
	}
	
	public List<Object> executeResponseWrite(OutputStream os, List<Object> readList) throws Exception {
		// By default this writes only the string "response-trace" and does not use readList; it
		// returns the result of AmiFileUtil.writeObjects.
		return AmiFileUtil.writeObjects(os, "response-trace");
	}
	
	public void onBeforeResponseRead() throws Exception {}
	
	public void onAfterResponseRead(List<Object> objList) throws Exception {}
	
	public void onBeforeResponseWrite() throws Exception {}
	
	public void onAfterResponseWrite(List<Object> objList) throws Exception {}	
	
	public boolean isResponseReadEnable() {
		return isResponseReadEnable;
	}

	public void setResponseReadEnable(boolean isResponseReadEnable) {
		this.isResponseReadEnable = isResponseReadEnable;
	}

	public boolean isResponseWriteEnable() {
		return isResponseWriteEnable;
	}

	public void setResponseWriteEnable(boolean isResponseWriteEnable) {
		this.isResponseWriteEnable = isResponseWriteEnable;
	}
	
}
