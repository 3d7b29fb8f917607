/*
 * Declares notice sending with and without a token, plus a helper that joins host, tenant id and
 * path into a request URL.
 */
package com.pelrirex.bpm.commons.notice.service;

import com.pelrirex.bpm.commons.notice.dto.NoticeInfo;

public interface DefaultNoticeService {
	boolean send(String token, NoticeInfo noticeInfo);
	boolean send(NoticeInfo noticeInfo);
	default String getRequestUrl(String host, String tenantId, String url) {
		if(!host.endsWith("/")) {
			host += "/";
		}
		// Example: host "h", tenant "t" and url "x" yield "h/t/x".
		host += tenantId;
		if(!url.startsWith("/")) {
			url = "/"+url;
		}
		return host+url;
	}
}
