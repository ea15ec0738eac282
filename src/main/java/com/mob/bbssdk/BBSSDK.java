/*
 * Lazily creates and initializes one shared implementation under a class-wide lock on first use,
 * then passes each API interface lookup to it.
 */
package com.mob.bbssdk;

import com.mob.bbssdk.impl.BBSSDKImpl;

/**
 * BBSSDK的总类，该类提供了获取所有API的方法
 */
public class BBSSDK {
	private static BBSSDKImpl impl;

	public static synchronized void ensureInit() {
		if (impl==null) {
			impl = new BBSSDKImpl();
			impl.init();
		}
	}

	/**
	 * 根据API接口的Class获取该API的实例，通过该实例可获取该API
	 * 的接口方法
	 * @param clazz 对应API接口的Class对象
	 * @return 实现了指定接口的实例对象
	 */
	public static <T extends API> T getApi(Class<T> clazz) {
		ensureInit();
		return impl.getApi(clazz);
	}

}
