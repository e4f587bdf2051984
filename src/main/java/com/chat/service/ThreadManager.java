/*
 * One shared pool of five threads; tasks beyond five wait in the pool's unbounded queue.
 */
package com.chat.service;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求共用的线程池
 */
public class ThreadManager {
	private static ExecutorService pool = Executors.newFixedThreadPool(5);

	public static ExecutorService getPool() {
		return pool;
	}
}
