/*
 * Holds the shared keys and limits of the BPM module: one date pattern, the names of process and
 * task variables, a sort key and direction for task queries, length limits, and retry and timing
 * settings. Nothing here is computed, so callers read these public static final fields directly.
 */
package com.pelrirex.bpm.commons.support.common;

public class BpmConstants {
    //统一日期格式
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    public static final String WORK_ID = "BPM_WORKER";
    public static final String BPM_CONTEXT_KEY = "BPM_CONTEXT_KEY";
    public static final String BPM_VERSION_V1 = "v1";
    //流程变量，发起人租户id
    public static final String PROCESS_STARTER_USER_TENANTID = "processStarterUserTenantId";
    //流程变量，流程发起人
    public static final String PROCESS_OWNER = "owner";
    //流程变量，发起人姓名
    public static final String PROCESS_OWNER_NAME = "ownerName";
    //流程变量，流程发起时间
    public static final String PROCESS_STARTER_TIME = "processStarterTime";
    //流程变量，发起人事业部ID
    public static final String PROCESS_STARTER_DOMAINID = "processStarterDomainId";
    //流程变量，发起人事业部编号
    public static final String PROCESS_STARTER_DOMAINNO = "processStarterDomainNo";
    //流程变量，任务提交人租户id
    public static final String TASK_SUBMITTER_TENANTID = "taskSubmitterTenantId";
    //流程变量，任务负责人
    public static final String TASK_ASSIGNEE = "task_assignee";
    //流程任务变量，审批人姓名
    public static final String TASK_ASSIGNEE_NAME = "task_assignee_name";
    //流程任务变量，任务提交时间
    public static final String TASK_SUBMIT_TIME = "taskSubmitTime";
    //流程变量，审批时长（单位秒）
    public static final String TASK_APPROVAL_DURATION = "taskApprovalDuration";
    //流程变量，审批意见
    public static final String TASK_COMMENT = "comment";
    //流程变量，审批操作
    public static final String TASK_ACTION = "action";
    /**
     * A literal tenant id value, unlike the keys above, which name variables rather than hold ids.
     */
    public static final String GLOBAL_TENANT = "global";

    //用户任务列表查询，按任务创建时间排序
    public static final String START_TIME = "startTime";
    /**
     * The lowercase ascending sort direction, which pairs with the START_TIME sort key above.
     */
    public static final String ASC = "asc";
    //用户角色中每个字符串的最大长度
    public static final int MAX_NAME_LENGTH = 64;
    //流程部署名称最大长度
    public static final int MAX_DEPLOY_NAME_LENGTH = 20;
    //流程未启动前的版本号
    public static final int START_VERSION = -1;
    //租户数据隔离txt替换符
    public static final String REPLACE_TENANT_ID = "{tenant_id}";
    //定时任务参数设置，最大重试次数
    public static final int MAX_RETRY = 3;
    //定时任务参数设置，循环等待间隔(单位秒)
    public static final long DELAY_IN_SECONDS = 10;

    public static final int MAX_TASKS = 10;
    /**
     * This evaluates at compile time to 300000, which fits in an int without overflow and equals
     * five minutes when read as milliseconds.
     */
    public static final int LOCK_DURATION = 5 * 60 * 1000;
}
