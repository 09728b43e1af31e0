/*
 * Exposes a deprecated trace-number lookup that returns null.
 */
package com.garneno.jk.ouser.util;

public class OdySession {

	/**
	 * 获取链路编号
	 */
	@Deprecated
	public static String getTraceTicket(){
		return null;
	}
}
