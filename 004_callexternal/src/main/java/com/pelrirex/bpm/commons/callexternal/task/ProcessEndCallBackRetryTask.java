/*
 * Retries a failed process-end callback. It loads the process instance by the record's unique id,
 * copies end data from the stored JSON request body onto it, and fills in a missing callback URL,
 * business key and start time. It then hands the record and the instance to
 * coreService.processEnd. As in the plain callback task, the count defaults to 3 and must be below
 * coreService.getMaxRetries(). A missing instance, or any exception inside the outer try, goes to
 * coreService.incrementRetry. A completed or suspended instance, or a null deserialization result,
 * ends the run without another retry.
 */
package com.pelrirex.bpm.commons.callexternal.task;

import com.pelrirex.bpm.commons.callexternal.service.CoreService;
import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;
import com.pelrirex.bpm.commons.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.support.common.BpmExternalTopic;
import com.pelrirex.bpm.commons.support.dto.constant.BpmFlagCode;
import com.pelrirex.bpm.commons.support.dto.external.ProcessEndReqDto;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>功能简述：</b>流程结束回调失败重试 <br>
 */
public class ProcessEndCallBackRetryTask implements Runnable {
	
	private static final Logger log = LoggerFactory.getLogger(ProcessEndCallBackRetryTask.class);
	
	/**
	 * 重试对象
	 */
	private ProcessCallbackRetry processCallbackRetry;
	
	/**
	 * 核心服务接口
	 */
	private CoreService coreService;

	public ProcessEndCallBackRetryTask(ProcessCallbackRetry processCallbackRetry,CoreService coreService) {
		this.processCallbackRetry = processCallbackRetry;
		this.coreService = coreService;
	}

	@Override
	public void run() {
		if(null != this.processCallbackRetry) {	
			//如果重试次数为空,设置重试次数为3
			if(null == processCallbackRetry.getRetries()) {
				processCallbackRetry.setRetries(3);
			}
			//重试次数未超过最大重试次数, 否则放弃重试
			if(processCallbackRetry.getRetries() < coreService.getMaxRetries()) {
				try {
					ProcessInstance processInstance = coreService.queryProcessInstance(processCallbackRetry.getUniqueid());
					//流程实例不存在时增加重试次数
					if(null == processInstance) {
						coreService.incrementRetry(this,processCallbackRetry);
						return;
					}
					
					//完成或挂起状态不进行重试
					if(processInstance.getFlag().equals(BpmFlagCode.FLAG_CODE_COMPLETED.getCode()) 
							|| processInstance.getFlag().equals(BpmFlagCode.FLAG_CODE_SUSPEND.getCode())) {
						return;
					}
					
					ProcessEndReqDto processEndReqDto = JacksonUtils.jsonToObject(processCallbackRetry.getRequestBody(), ProcessEndReqDto.class);
					if(null != processEndReqDto) {
						processInstance.setFlag(processEndReqDto.getFlag());
						processInstance.setProcessEndKey(processEndReqDto.getProcessEndKey());
						// An end time of 0 or less leaves the instance's existing complete time
						// unchanged.
						if(0 < processEndReqDto.getEndTime()) {
							processInstance.setCompleteTime(new Date(processEndReqDto.getEndTime()));
						}
						
						//如果url为空，重新计算URL并保存
						if(StringUtils.isBlank(processCallbackRetry.getCallbackUrl())) {
							//如果resouceKey为空
							if(StringUtils.isBlank(processCallbackRetry.getResouceKey())) {
								//重新设置一次
								processCallbackRetry.setResouceKey(coreService.queryProcessEndResourceKey(processInstance.getProcessDefId()));
							}
							
							//如果resouceKey不为空，则计算url
							if (StringUtils.isNotBlank(processCallbackRetry.getResouceKey())) {
								processCallbackRetry.setCallbackUrl(coreService.resourceKeyToUrl(
										processCallbackRetry.getResouceKey(), BpmExternalTopic.EXTERNAL_SERVICE.getCode()));
							}
						}
						processInstance.setEndCallbackUrl(processCallbackRetry.getCallbackUrl());
						
						// Either a blank business key or a start time of 0 causes both fields to
						// be refilled from the instance, so an existing business key is
						// overwritten too. If serialization fails, only a warning is logged, the
						// record keeps its old body, and processEnd still runs.
						if(StringUtils.isBlank(processEndReqDto.getBusinessKey()) || 0 == processEndReqDto.getStartTime()) {
							processEndReqDto.setBusinessKey(processInstance.getBusinessKey());
							processEndReqDto.setStartTime(processInstance.getCreateTime().getTime());
							//更新RequestBody
							try {
								processCallbackRetry.setRequestBody(JacksonUtils.objToJson(processEndReqDto));
							} catch (Exception e) {
								log.warn("序列化processEndReqDto对象失败,将会忽略其中部分属性值.");
							}
						}
						coreService.processEnd(processCallbackRetry,processInstance);
					}else {
						log.warn("反序列化对象processEndReqDto失败, 对象不能为空, uniqueId : {}",processCallbackRetry.getUniqueid());
					}			
				} catch (Exception e) {
					coreService.incrementRetry(this,processCallbackRetry);
				}
			}
		}
	}

}
