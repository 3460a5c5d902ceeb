package com.syvalio.qd.common.netstatus;

/**
 * 网络状态发生变化观察者类
 */
public class NetChangeObserver {

	/**
	 * 网络连接连接时调用
	 */
	public void onNetConnected(NetUtils.NetType type) {}

	/** 当前没有网络连接 */
	public void onNetDisConnect() {}
}
