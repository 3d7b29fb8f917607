package com.pelrirex.bpm.commons.notice.service;

import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;

public interface DefaultNoticeService {
	boolean send(String url, NoticeInfo noticeInfo);
	boolean send(NoticeInfo noticeInfo);
	/**
	 * Example: ("h", "t1", "a") gives "h/t1/a"; a null argument throws NullPointerException.
	 */
	default String getRequestUrl(String ddHost1, String tenantId, String url) {
		if(!ddHost1.endsWith("/")) {
			ddHost1 += "/";
		}
		ddHost1 += tenantId;
		if(!url.startsWith("/")) {
			url = "/"+url;
		}
		return ddHost1+url;
	}
}
