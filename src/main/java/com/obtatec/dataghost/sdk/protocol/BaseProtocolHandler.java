/*
 * Holds the per-connection state that every protocol handler shares (session id, socket, continue
 * flag and remote user info) and the helpers that work on it. Callers set the socket before
 * calling stopRequest or stopResponse, which half-close it. startTimer arms a ten-second wait. If
 * cancelTimer does not run first, the wait marks the retry as failed and passes a
 * SocketWaitTimeoutException to onException. getPackageClass and getItemListType pick their
 * deserialization targets by whether a data type counts as system data.
 */
package com.obtatec.dataghost.sdk.protocol;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtatec.dataghost.data.DataType;
import com.obtatec.dataghost.data.transport.SystemDataTransportItem;
import com.obtatec.dataghost.data.transport.SystemDataTransportPackage;
import com.obtatec.dataghost.exchange.util.SessionThread;
import com.obtatec.dataghost.sdk.AmiSender;
import com.obtatec.dataghost.sdk.env.AmiEnv;
import com.obtatec.dataghost.sdk.exception.SocketWaitTimeoutException;
import com.obtatec.dataghost.sdk.retry.RetryManager;
import com.obtatec.dataghost.sdk.retry.RetryStatus;
import com.obtatec.dataghost.sdk.vo.connect.AmiUserInfo;
import com.obtatec.dataghost.sdk.vo.transport.FileTransportItem;
import com.obtatec.dataghost.sdk.vo.transport.TransportPackage;
import com.obtatec.dataghost.util.LogUtil;

import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 请求协议基类
 * 
 *
 */
public abstract class BaseProtocolHandler {

	/**
	 * Starts at -1, but the constructor replaces it with the environment's current session; only
	 * setSession changes it after that.
	 */
	protected int session = -1;
	protected Socket socket = null;
	protected boolean isContinue = false;
	protected AmiUserInfo remoteUserInfo = null;
	/**
	 * 定时器
	 */
	private Timer timer = null;
	/**
	 * 定时任务
	 */
	private TimerTask timerTask = null;
	
	/**
	 * Takes the session that is current when the handler is created, so the handler keeps that id
	 * even after the environment moves to a new session, unless setSession is called.
	 */
	public BaseProtocolHandler() {
		this.session = AmiEnv.getSession();
	}
	
	/**
	 * 协议类型
	 * @return
	 */
	abstract public String getProtocolType();	
	/**
	 * 协议编码类型
	 * @return
	 */
	abstract public ProtocolMode getProtocolMode();
	
	/**
	 * 协议操作过程中出现异常时处理
	 * @param e
	 */
	public void onException(Exception e) {
	}
	
	/* ***********************************公开get / set 接口方法区****************************************************/
	public boolean isContinue() {
		return isContinue;
	}
	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}
	public int getSession() {
		return session;
	}
	public void setSession(int session) {
		this.session = session;
	}
	public Socket getSocket() {
		return socket;
	}
	public void setSocket(Socket socket) {
		this.socket = socket;
	}
	public AmiUserInfo getRemoteUserInfo() {
		return remoteUserInfo;
	}
	public void setRemoteUserInfo(AmiUserInfo remoteUserInfo) {
		this.remoteUserInfo = remoteUserInfo;
	}
	
	
	/**
	 * DataType.isSystemData decides: system data maps to SystemDataTransportPackage, and every
	 * other type maps to TransportPackage.
	 */
	public Class<?> getPackageClass(DataType dataType) {
		return DataType.isSystemData(dataType) ? SystemDataTransportPackage.class : TransportPackage.class;
	}
	
	/**
	 * The anonymous TypeReference subclasses keep the generic element type at run time, so Jackson
	 * can build a List of SystemDataTransportItem or FileTransportItem instead of a list of plain
	 * maps.
	 */
	public TypeReference<?> getItemListType(DataType dataType) {
		return DataType.isSystemData(dataType) ? 
				new TypeReference<List<SystemDataTransportItem>>(){} : new TypeReference<List<FileTransportItem>>(){};
	}


	/* ***********************************定时管理器********************************************************************/
	
	/**
	 * 打开定时器
	 */
	public void startTimer() {
		LogUtil.i("启动定时任务");
		// The timeout runs in the session that started the wait, also when a new session has begun
		// since, so it stops only that session's send.
		final SessionThread timeout = new SessionThread() {
			public void run() {
				LogUtil.i("定时任务已经到了");
				// Exceptions are caught and logged so nothing escapes the timeout thread.
				try {
					// 发送未停止时，将重试标记为失败并报告等待超时
					if (!AmiSender.getInstance().isSendStoped()) {
						// The retry is marked failed before onException runs, and only while the
						// sender has not stopped. onException runs on the timeout thread here.
						RetryManager.getInstance().setRetryStatus(RetryStatus.RETRY_FAILED);
						onException(new SocketWaitTimeoutException("等待新手机重试超时"));
					}
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		};
		// The task only starts the SessionThread, so the timeout body runs on its own thread and
		// not on the Timer's thread.
		timerTask = new TimerTask() {
			public void run() {
				timeout.start();
			}
		};
		// Each call creates a new Timer and task and overwrites both fields, so cancelTimer
		// reaches only the most recent pair.
		timer = new Timer();
		// Fires once, 10000 ms (ten seconds) after startTimer returns, and does not repeat.
		timer.schedule(timerTask, 10000);
	}
	
	/**
	 * 取消定时器
	 */
	public void cancelTimer() {
		LogUtil.i("取消定时任务");
		// The null checks allow cancelTimer to be called when no timer was started; clearing the
		// fields makes a second call do nothing.
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/* ***********************************输入输出流基本操作区*****************************************************************/    
	public void stopRequest() {
		// Socket exceptions are logged and not rethrown, so the caller carries on even when the
		// shutdown fails.
		try {
			LogUtil.w("停止请求，停止向输出流写入数据");
			if (!socket.isClosed()) {
				// Half-closes the socket: the peer sees end of stream, while this side can still
				// read input.
				socket.shutdownOutput();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
	public void stopResponse() {
		try {
			LogUtil.w("停止响应，停止从输入流读取数据");
			if (!socket.isClosed()) {
				// Output stays open, so a reply can still be written after reading stops.
				socket.shutdownInput();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	
}
