package com.pelrirex.bpm.commons.support.dto.common;

import com.pelrirex.bpm.commons.support.dto.trigger.TriggerNotifyDto;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 流程单详情内容实体对象
 */
@Data
public class ConfigDetailsDto {

    /**
     * 流程单需要的参数
     */
    private List<VariablesDef> variablesDefs;
    /**
     * Json变化参数
     */
    private JsonChange jsonChanges;
    /**
     * 流程启动方法
     */
    private String processStartKey;
    /**
     * 流程结束回调接口locale
     */
    private String processEndCallBacks;
    /**
     * 任务节点回调接口<taskKey,CallBacks>
     */
    private Map<String, CallBacks> callBacks;
    /**
     * 触发器
     */
    private Map<String, Map<TriggerNotifyDto.Mode, TriggersDto>> triggers;


    /**
     * nullable defaults to true, so a definition that leaves it out marks the variable as
     * optional.
     */
    @Data
    public static class VariablesDef {

        /**
         * 参数名
         */
        private String code;
        /**
         * 参数描述
         */
        private String des;
        /**
         * 是否可为空
         */
        private boolean nullable = true;
    }

    @Data
    public static class JsonChange {
        /**
         * 当前流程节点及信息
         */
        private String processKey;
        /**
         * 指向执行人<当前节点，指向节点>
         */
        private Map<String, String> candidateGroups;
    }

    /**
     * This is a static nested class, so it can be created on its own, as can TriggersDto below.
     */
    @Data
    public static class CallBacks {
        /**
         * 回调类型
         */
        private String callbackType;
        /**
         * 接口类型
         */
        private String nodeType;
        /**
         * 接口locale
         */
        private String resourceKey;
    }



    /**
     * A static nested class, so Jackson can create it as a value of the triggers map.
     */
    @Data
    public static class TriggersDto {

        private CustomNotice customNoticeTrigger;


        /**
         * Also a static nested class, so it can be created on its own.
         */
        @Data
        public static class CustomNotice {

            /**
             * 触发类型
             */
            private int triggerType;
            /**
             * 审批通知方式
             */
            private int noticeType;
            /**
             * 任务标题
             */
            private String title;
            /**
             * 任务正文
             */
            private String message;
            /**
             * 触发任务通知用户集，business主键id取自业务平台待办，system主键id取指定
             */
            private List<String> noticeUsers;
            /**
             * 触发任务通知组，business主键id取自业务平台分组id，system主键id取指定
             */
            private List<String> noticeGroups;
            /**
             * 邮件集
             */
            private List<String> emails;
            /**
             * 钉钉id集
             */
            private List<String> dingDings;
            /**
             * 手机号集
             */
            private List<String> phones;
        }
    }
}
