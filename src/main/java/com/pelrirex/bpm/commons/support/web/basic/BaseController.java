package com.pelrirex.bpm.commons.support.web.basic;

/**
 * 控制器基类, BaseAppController 在此之上声明统一的异常处理
 */
public class BaseController {
}
