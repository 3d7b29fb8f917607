package com.pelrirex.bpm.commons.support.common;

/**
 * 工作流常量
 **/
public class BpmConstants {
    public static final String BPM_CONTEXT_KEY = "BPM_CONTEXT_KEY";
    public static final String BPM_VERSION_V1 = "v1";
    //发起放用户tenantId
    public static final String PROCESS_STARTER_USER_TENANTID = "processStarterUserTenantId";
    //发起方用户id
    public static final String PROCESS_OWNER = "owner";
    public static final String PROCESS_OWNER_NAME = "ownerName";
    //发起流程时间
    public static final String PROCESS_STARTER_TIME = "processStarterTime";
    //发起方视图域id
    public static final String PROCESS_STARTER_DOMAINID ="processStarterDomainId";
    //发起方视图域流水号noId
    public static final String PROCESS_STARTER_DOMAINNO ="processStarterDomainNo";


    //任务执行方tenantId
    public static final String TASK_SUBMITTER_TENANTID = "taskSubmitterTenantId";
    //任务执行方用户id
    public static final String TASK_ASSIGNEE = "task_assignee";
    public static final String TASK_ASSIGNEE_NAME = "task_assignee_name";
    //任务提交时间
    public static final String TASK_SUBMIT_TIME = "taskSubmitTime";
    //任务审批时长
    public static final String TASK_APPROVAL_DURATION = "taskApprovalDuration";
    //任务审批意见
    public static final String TASK_COMMENT = "comment";
    public static final String TASK_ACTION = "action";


    //租户名
    public static final String GLOBAL_TENANT ="global";


    public static final int MAX_TASKS = 10;
    public static final String WORK_ID = "bpm_worker";
    public static final String START_TIME = "startTime";
    public static final String ASC = "asc";
    /**
     * 5 * 60 * 1000 = 300000, five minutes if read as milliseconds; this fits easily in an int.
     */
    public static final int LOCK_DURATION = 5 * 60 * 1000;
    public static final int MAX_NAME_LENGTH = 64;
    public static final int MAX_DEPLOY_NAME_LENGTH = 20;
    public static final int START_VERSION = -1;
    /**
     * The token is matched literally, braces included.
     */
    public static final String REPLACE_TENANT_ID = "{tenant_id}";
    public static final int MAX_RETRY = 3;
}
