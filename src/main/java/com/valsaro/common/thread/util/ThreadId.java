/*
 * Identifies handler threads: each constant pairs a numeric id with a thread name, both passed to
 * ThreadPools.getHandlerThread by MessageHandler.
 */
package com.valsaro.common.thread.util;

/** 
* @ClassName: ThreadId 
* @Description: 提供静态变量用户标志各个异步线程Id 
*/
public enum ThreadId {
	
	LOCAL_ENGINE_THREAD(1, "local_engine"),
	NET_ENGINE_THREAD(2, "net_engine"),
	BACKGROUND_LOG_THREAD(4, "log"),
	DATABASE_IO_THREAD(6, "db_io"),
	AITALK_ENGINE_THREAD(7, "aitalk"),
	MSC_ENGINE_THREAD	(8,"msc"),
	SPEECH_ENGINE_THREAD(9, "speech"),
	INVALID_THREAD_ID(11, "undefine");
	
	public int id;
	public String name;
	
	ThreadId(int id, String name){
		this.id = id;
		this.name = name;
	}
}
