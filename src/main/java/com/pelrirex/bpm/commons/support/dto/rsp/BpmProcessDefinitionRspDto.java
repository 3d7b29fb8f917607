/*
 * Carries one process definition's fields as a response object, with Lombok generating the
 * accessors, and gives it a natural ordering so collections of definitions sort by process code,
 * then tenant, then version. Within one code the global tenant comes first and higher
 * processVersion values come first. compareTo reads processCode, tenantId and processVersion from
 * both objects, so these must be non-null on both.
 */
package com.pelrirex.bpm.commons.support.dto.rsp;

import com.pelrirex.bpm.commons.support.common.BpmConstants;
import lombok.Data;

/**
 * 查询bpm流程定义返回对象
 */
@Data
//实现一个Comparable接口
//对此类的对象进行排序，如果集合的保存的对象未实现此接口，则必须自定义比较器
public class BpmProcessDefinitionRspDto implements Comparable<BpmProcessDefinitionRspDto> {

    //排序规则：processCode，tenantId(global优先)，processVersion(降序)
    @Override
    public int compareTo(BpmProcessDefinitionRspDto o){
        // Process codes are compared lexicographically, so "act_sys_res_002" sorts after
        // "act_sys_res_001".
        if (getProcessCode().compareTo(o.getProcessCode()) > 0) {
            return 1;
        }
        if (getProcessCode().compareTo(o.getProcessCode()) < 0) {
            return -1;
        }
        //注意:"global">"" 为true
        if (getTenantId().equals(BpmConstants.GLOBAL_TENANT) && !o.getTenantId().equals(BpmConstants.GLOBAL_TENANT)) {
            // The global tenant sorts before any other tenant with the same code, whatever plain
            // string order would say.
            return -1;
        }
        if (!getTenantId().equals(BpmConstants.GLOBAL_TENANT) && o.getTenantId().equals(BpmConstants.GLOBAL_TENANT)) {
            return 1;
        }
        // Reached only when both tenants are global or both are not, so ordinary string order
        // decides.
        if (getTenantId().compareTo(o.getTenantId()) > 0) {
            return 1;
        }
        if (getTenantId().compareTo(o.getTenantId()) < 0) {
            return -1;
        }
        // Versions sort in reverse: comparing version 3 with version 2 returns -1, so 3 comes
        // first.
        if (getProcessVersion().compareTo(o.getProcessVersion()) > 0) {
            return -1;
        }
        if (getProcessVersion().compareTo(o.getProcessVersion()) < 0) {
            return 1;
        }
        // Equal code, tenant and version give 0 even when other fields differ, so a sorted set
        // keeps only one of them.
        return 0;
    }
    //主键id
    private Long id;

    //流程定义key编码，列如act_sys_res_001  act表示信贷模块，sys表示系统流程，res表示资源类流程，001表示001号流程
    private String processCode;

    //流程编码名称，类似xxxx申请，xxx审批
    private String processCodeName;

    //流程引擎定义名称
    private String processDefName;

    //流程实例定义id
    private String processDefId;

    //流程实例定义key
    private String processDefKey;

    //租户id：带前缀的id    node:$code :节点级    block:$block:块流程
    private String tenantId;

    //流程更新人id
    private String processUpdator;

    //流程创建人id
    private String processCreator;

    //建立日期
    private Long createTime;

    //更新日期
    private Long updateTime;

    //部署日期
    private Long deployTime;

    //流程配置版本：同一个processCode，同一个租户下的版本号：1.0 ，...
    private Integer processVersion;

    //引擎版本：同一个processCode，同一个租户，同一个processVersion下的版本号 ：1，2，3，4...
    private Integer engineVersion;

    //全局版本：同一个processCode下的版本号:1，2，3，4...
    private Integer globalVersion;
    //应用id
    private String appId;

    //流程描述
    private String description;

    //流程配置信息
    private String processConfigDetail;

    //流程图草稿
    private String processBpmnDraft;

    //json形式的草稿
    private String processBpmnDraftJson;

    //历史版本数
    private Integer historyVersions;
}
