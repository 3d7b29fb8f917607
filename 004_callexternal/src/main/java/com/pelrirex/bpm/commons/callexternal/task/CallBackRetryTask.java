/*
 * Replays one stored failed external call through CoreService. A null retry record does nothing. A
 * missing retry count is taken as 3, and the call runs only while that count is below
 * coreService.getMaxRetries(). Any exception from coreService.callExternal is passed, with this
 * task, to coreService.incrementRetry.
 */
package com.pelrirex.bpm.commons.callexternal.task;

import com.pelrirex.bpm.commons.callexternal.service.CoreService;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能简述：</b>外部接口调用失败重试任务 <br>
 */
public class CallBackRetryTask implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(CallBackRetryTask.class);
	
	/**
	 * 重试对象
	 */
	private ProcessCallbackRetry processCallbackRetry;
	
	/**
	 * 核心服务接口
	 */
	private CoreService coreService;

	public CallBackRetryTask(ProcessCallbackRetry processCallbackRetry,CoreService coreService) {
		this.processCallbackRetry = processCallbackRetry;
		this.coreService = coreService;
	}

	@Override
	public void run() {
		if(null != this.processCallbackRetry) {
			//如果重试次数为空,设置重试次数为3
			if(null == processCallbackRetry.getRetries()) {
				// The default of 3 is written back onto the record. So when getMaxRetries() is 3
				// or less, a record that had no count is skipped without any call, because 3 < 3
				// is false.
				processCallbackRetry.setRetries(3);
			}
			//重试次数未超过最大重试次数,进行回调, 否则放弃重试
			if(processCallbackRetry.getRetries() < coreService.getMaxRetries()) {
				try {
					coreService.callExternal(processCallbackRetry);
				} catch (Exception e) {
					/**
					 * 回调失败，增加重试次数
					 */
					coreService.incrementRetry(this,processCallbackRetry);
				}
			}
		}
	}
	
	

}
