/*
 * Accepts a callback type only when it exactly equals the code of
 * BpmExternalTopic.EXTERNAL_SERVICE or MICRO_FLOW; null or blank input returns false before any
 * comparison.
 */
package com.pelrirex.bpm.commons.callexternal.utils;

import com.pelrirex.bpm.commons.support.common.BpmExternalTopic;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>功能简述：</b>参数验证类 <br>
 */
public class BpmValidate {
	
	/**
	 * <b>功能简述：</b>验证是否是合法的外部回调实现类型 <br>
	 * @param type 实现类型
	 * @return boolean
	 */
	public static boolean validCallBackType(String type) {
		if(StringUtils.isBlank(type)) {
			return false;
		}
		if(type.equals(BpmExternalTopic.EXTERNAL_SERVICE.getCode()) 
				|| type.equals(BpmExternalTopic.MICRO_FLOW.getCode())) {
			return true;
		}
		return false;
	}
	
}
