package com.pelrirex.bpm.commons.callexternal.facade;

import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskEndDto;
import com.pelrirex.bpm.commons.support.dto.external.ExternalTaskStartDto;
import com.pelrirex.bpm.commons.support.dto.external.ProcessEndReqDto;

/**
 * Callbacks from the process engine to external systems. Methods taking a resourceKey resolve it
 * to a configured callback URL and throw when none is configured. Failed end notifications go to
 * addDelayTask for later retry.
 */
public interface CallExternalService {


	/**
	 * 调用外部流程完结
	 *
	 * @param resourceKey
	 * @param processEndReqDto
	 */
	void callProcessEnd(String resourceKey, ProcessEndReqDto processEndReqDto);


	/**
	 * 调用流程完结
	 *
	 * @param url
	 * @param processEndReqDto
	 */
	void callProcessEndByUrl(String url, ProcessEndReqDto processEndReqDto);


	/**
	 * 调用外部任务开始
	 *
	 * @param resourceKey
	 * @param externalTaskStartDto
	 * @return
	 */
	ExternalTaskEndDto callExternalTaskStart(String resourceKey, ExternalTaskStartDto externalTaskStartDto);


	/**
	 * 调用外部任务结束
	 *
	 * @param resourceKey
	 * @param externalTaskEndDto
	 */
	void callExternalTaskEnd(String resourceKey, ExternalTaskEndDto externalTaskEndDto);

	/**
	 * 添加调用外部接口任务到延时队列中
	 *
	 * @param processCallbackRetry 需要调用外部接口的数据
	 */
	void addDelayTask(ProcessCallbackRetry processCallbackRetry);

}
