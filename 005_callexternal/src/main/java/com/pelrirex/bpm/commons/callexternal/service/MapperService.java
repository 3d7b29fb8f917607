/*
 * Stores and converts callback retry records for finished process instances, and triggers the
 * end-of-process callback to an external system. The two update methods match retry rows by
 * process instance id and stamp the update time. They then pass the same record to
 * callBackProcessEnd. That method builds an ExternalEndRequest with generateExternalRequest and
 * hands it, with the record's callback URL, to CallbackEndService. generateProcessCallbackRetry
 * does the reverse conversion to build a new record for insertCallbackRetry. Retry limits and
 * accepted origin types come from configuration and are only exposed through getters here.
 */
package com.pelrirex.bpm.commons.callexternal.service;

import com.pelrirex.bpm.commons.callexternal.dao.ProcessCallbackConfig;
import com.pelrirex.bpm.commons.callexternal.dao.ProcessCallbackConfigExample;
import com.pelrirex.bpm.commons.callexternal.dao.ProcessCallbackRetry;
import com.pelrirex.bpm.commons.callexternal.dao.ProcessCallbackRetryExample;
import com.pelrirex.bpm.commons.callexternal.dao.ProcessInstance;
import com.pelrirex.bpm.commons.callexternal.dao.mapper.ProcessCallbackConfigMapper;
import com.pelrirex.bpm.commons.callexternal.dao.mapper.ProcessCallbackRetryMapper;
import com.pelrirex.bpm.commons.callexternal.dao.mapper.ProcessInstanceMapper;
import com.pelrirex.bpm.commons.callexternal.dto.BpmSyncStatusCode;
import com.pelrirex.bpm.commons.callexternal.dto.OriginServiceType;
import com.pelrirex.bpm.commons.callexternal.dto.req.ExternalEndRequest;
import com.pelrirex.bpm.commons.callexternal.utils.JacksonUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 数据服务层
 */
@Service
public class MapperService {
    /**
     * 支持处理的流程来源的系统名,多个系统用逗号隔开
     */
    @Value("#{'${callback.retry.origin.service.type}'.split(',')}")
    private List<String> callbackServiceTypes;

    /**
     * 回调最大重试次数，默认为0
     */
    @Value("${callback.retry.max.retries:0}")
    private int maxRetries;

    /**
     * 最大重试时间范围
     */
    @Value("${callback.retry.start.day:-30}")
    private int startDay;

    /**
     * 业务异常信息最大长度
     */
    private static final int MAX_ERROR_MESSAGE_LENGTH = 511;

    /**
     * Field-injected Spring beans; the setters below let tests or manual wiring replace them.
     */
    @Autowired
    private ProcessCallbackRetryMapper processCallbackRetryMapper;
    @Autowired
    private ProcessInstanceMapper processInstanceMapper;
    @Autowired
    private ProcessCallbackConfigMapper processCallbackConfigMapper;
    @Autowired
    private CallbackEndService callBackService;

    /**
     * 创建回调重试表
     * @param processCallbackRetry 回调重试表
     */
    public void insertCallbackRetry(ProcessCallbackRetry processCallbackRetry){
        // Stores the record exactly as passed; retries and createTime are only preset when it was
        // built by generateProcessCallbackRetry.
        processCallbackRetryMapper.insert(processCallbackRetry);
    }

    /**
     * 设置同步成功
     * @param processCallbackRetry 回调重试表
     * @throws IOException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateCallbackRetrySync(ProcessCallbackRetry processCallbackRetry) throws IOException {
        //设置同步成功
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        // The criteria match on process instance id rather than primary key, so every retry row
        // for that instance is updated.
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andProcessInstanceIdEqualTo(processCallbackRetry.getProcessInstanceId());
        // Mutates the caller's object, so the status and update time set here are also present on
        // the record handed to the callback.
        processCallbackRetry.setStatus(BpmSyncStatusCode.SYNC.getCode());
        processCallbackRetry.setUpdateTime(new Date());
        // The row update and the callback run in one transaction with rollbackFor Exception, so a
        // checked IOException from the callback also rolls back the status change. This holds only
        // when the method is called through the Spring proxy, not from inside this class.
        processCallbackRetryMapper.updateByExampleSelective(processCallbackRetry, processCallbackRetryExample);
        //回调外部系统
        callBackProcessEnd(processCallbackRetry);
    }

    /**
     * 更新流程实例
     * @param processInstance 流程实例执行表
     * @param processCallbackRetry 回调重试表（更新后的）
     */
    public void updateProcessInstance(ProcessInstance processInstance, ProcessCallbackRetry processCallbackRetry){
        // Copies the end result (flag, end key, completion time) from the retry record onto the
        // instance; processInstance must already carry its primary key for the update to hit a
        // row.
        processInstance.setFlag(processCallbackRetry.getFlag());
        processInstance.setProcessEndKey(processCallbackRetry.getProcessEndKey());
        processInstance.setCompleteTime(processCallbackRetry.getCompleteTime());
        processInstanceMapper.updateByPrimaryKeySelective(processInstance);
    }

    /**
     * 更新回调重试表并回调外部系统
     * @param processCallbackRetry 回调重试表（更新后的）
     */
    public void updateCallbackRetry(ProcessCallbackRetry processCallbackRetry) throws IOException {
        // Same matching as updateCallbackRetrySync, but the status is left as the caller set it.
        ProcessCallbackRetryExample processCallbackRetryExample = new ProcessCallbackRetryExample();
        ProcessCallbackRetryExample.Criteria criteria = processCallbackRetryExample.createCriteria();
        criteria.andProcessInstanceIdEqualTo(processCallbackRetry.getProcessInstanceId());
        processCallbackRetry.setUpdateTime(new Date());
        // Unlike updateCallbackRetrySync this method has no @Transactional of its own, so unless a
        // caller's transaction surrounds it, this row update is not undone when the callback below
        // throws.
        processCallbackRetryMapper.updateByExampleSelective(processCallbackRetry, processCallbackRetryExample);
        callBackProcessEnd(processCallbackRetry);
    }

    /**
     * 流程实例结束时回调外部
     * @param processCallbackRetry 回调重试表
     */
    public void callBackProcessEnd(ProcessCallbackRetry processCallbackRetry) throws IOException {
        // Errors from converting params or from the external call propagate as IOException to the
        // update methods above.
        ExternalEndRequest request = generateExternalRequest(processCallbackRetry);
        // The target URL is taken from the stored record, i.e. the one supplied when the retry
        // record was created.
        callBackService.callBackProcessEnd(processCallbackRetry.getCallbackUrl(), request);
    }

    /**
     * 查询回调配置表
     * @param resourceKey 流程key
     * @return 回调配置表
     */
    public ProcessCallbackConfig queryProcessCallbackConfig(String resourceKey){
        ProcessCallbackConfigExample processCallbackConfigExample = new ProcessCallbackConfigExample();
        processCallbackConfigExample.createCriteria().andResourceKeyEqualTo(resourceKey);
        List<ProcessCallbackConfig> processCallbackConfigs = processCallbackConfigMapper.selectByExample(processCallbackConfigExample);
        // No ordering is set on the example, so with several configs for one resource key the one
        // returned is whichever the query yields first.
        if(null != processCallbackConfigs && processCallbackConfigs.size() > 0){
            return processCallbackConfigs.get(0);
        }
        // Callers get null, not an exception, when no config exists for the key.
        return null;
    }

    /**
     * 回调重试表转换为回调请求对象
     * @param processCallbackRetry 回调重试表
     * @return 流程实例结束回调外部系统请求对象
     */
    public ExternalEndRequest generateExternalRequest(ProcessCallbackRetry processCallbackRetry){
        ExternalEndRequest externalEndRequest = new ExternalEndRequest();
        // Spring's copyProperties copies only same-named properties with assignable types, so the
        // Date fields are not copied and are converted explicitly below.
        BeanUtils.copyProperties(processCallbackRetry, externalEndRequest);
        //转换时间格式
        if(null != processCallbackRetry.getStartTime()){
            // Dates become epoch milliseconds; completeTime maps to endTime because the names
            // differ. A null date leaves the request's time unset.
            externalEndRequest.setStartTime(processCallbackRetry.getStartTime().getTime());
        }
        if(null != processCallbackRetry.getCompleteTime()){
            externalEndRequest.setEndTime(processCallbackRetry.getCompleteTime().getTime());
        }
        //转换流程变量
        if(StringUtils.isNotBlank(processCallbackRetry.getParams())){
            // The stored params JSON text is parsed into a Map, e.g. {"a":1} gives a map with a=1;
            // null or blank params leave variables unset.
            externalEndRequest.setVariables(JacksonUtils.json2Object(processCallbackRetry.getParams(), Map.class));
        }
        return externalEndRequest;
    }

    /**
     * 回调重试请求对象转换为回调重试表
     * @param url 流程发起时提供的回调接口的地址
     * @param originServiceType 流程来源
     * @param externalEndRequest 流程结束回调外部系统请求对象
     * @return 回调重试表
     */
    public ProcessCallbackRetry generateProcessCallbackRetry(String url, OriginServiceType originServiceType, ExternalEndRequest externalEndRequest) {
        ProcessCallbackRetry processCallbackRetry = new ProcessCallbackRetry();
        // Copies same-named properties; the request's millisecond times are not assignable to Date
        // and are handled below.
        BeanUtils.copyProperties(externalEndRequest, processCallbackRetry);
        //设置入参
        processCallbackRetry.setCallbackUrl(url);
        // originServiceType must not be null, or this line throws NullPointerException.
        processCallbackRetry.setOriginServiceType(originServiceType.getCode());
        //特殊类型处理
        if(StringUtils.isNotBlank(processCallbackRetry.getBusinessErrorMessage()) && processCallbackRetry.getBusinessErrorMessage().length() > MAX_ERROR_MESSAGE_LENGTH){
            processCallbackRetry.setBusinessErrorMessage(processCallbackRetry.getBusinessErrorMessage().substring(0, MAX_ERROR_MESSAGE_LENGTH));
        }
        // A new record always starts with zero retries and the current time as creation time.
        processCallbackRetry.setRetries(0);
        processCallbackRetry.setCreateTime(new Date());
        //时间类型转换
        if(0 < externalEndRequest.getStartTime()) {
            processCallbackRetry.setStartTime(new Date(externalEndRequest.getStartTime()));
        }
        if(0 < externalEndRequest.getEndTime()) {
            processCallbackRetry.setCompleteTime(new Date(externalEndRequest.getEndTime()));
        }
        return processCallbackRetry;
    }

    /**
     * The list comes from splitting the property on commas with no trimming, so "a, b" yields "a"
     * and " b".
     */
    public List<String> getCallbackServiceTypes() {
        return this.callbackServiceTypes;
    }

    /**
     * Defaults to 0 when the property is not set.
     */
    public int getMaxRetries() {
        return this.maxRetries;
    }

    /**
     * Defaults to -30 when the property is not set.
     */
    public int getStartDay() {
        return this.startDay;
    }

    public ProcessCallbackRetryMapper getProcessCallbackRetryMapper() {
        return this.processCallbackRetryMapper;
    }

    public ProcessInstanceMapper getProcessInstanceMapper() {
        return this.processInstanceMapper;
    }

    public ProcessCallbackConfigMapper getProcessCallbackConfigMapper() {
        return this.processCallbackConfigMapper;
    }

    public CallbackEndService getCallBackService() {
        return this.callBackService;
    }

    public void setCallbackServiceTypes(List<String> callbackServiceTypes) {
        this.callbackServiceTypes = callbackServiceTypes;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    public void setProcessCallbackRetryMapper(ProcessCallbackRetryMapper processCallbackRetryMapper) {
        this.processCallbackRetryMapper = processCallbackRetryMapper;
    }

    public void setProcessInstanceMapper(ProcessInstanceMapper processInstanceMapper) {
        this.processInstanceMapper = processInstanceMapper;
    }

    public void setProcessCallbackConfigMapper(ProcessCallbackConfigMapper processCallbackConfigMapper) {
        this.processCallbackConfigMapper = processCallbackConfigMapper;
    }

    public void setCallBackService(CallbackEndService callBackService) {
        this.callBackService = callBackService;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares every configuration value and every injected bean, so two instances are equal
        // only if they share equal settings and equal collaborators.
        if (o == this) return true;
        if (!(o instanceof MapperService)) return false;
        final MapperService other = (MapperService) o;
        // canEqual lets a subclass refuse equality with this class, which keeps equals symmetric
        // across the hierarchy.
        if (!other.canEqual((Object) this)) return false;
        final Object this$callbackServiceTypes = this.getCallbackServiceTypes();
        final Object other$callbackServiceTypes = other.getCallbackServiceTypes();
        if (this$callbackServiceTypes == null ? other$callbackServiceTypes != null : !this$callbackServiceTypes.equals(other$callbackServiceTypes))
            return false;
        if (this.getMaxRetries() != other.getMaxRetries()) return false;
        if (this.getStartDay() != other.getStartDay()) return false;
        final Object this$processCallbackRetryMapper = this.getProcessCallbackRetryMapper();
        final Object other$processCallbackRetryMapper = other.getProcessCallbackRetryMapper();
        if (this$processCallbackRetryMapper == null ? other$processCallbackRetryMapper != null : !this$processCallbackRetryMapper.equals(other$processCallbackRetryMapper))
            return false;
        final Object this$processInstanceMapper = this.getProcessInstanceMapper();
        final Object other$processInstanceMapper = other.getProcessInstanceMapper();
        if (this$processInstanceMapper == null ? other$processInstanceMapper != null : !this$processInstanceMapper.equals(other$processInstanceMapper))
            return false;
        final Object this$processCallbackConfigMapper = this.getProcessCallbackConfigMapper();
        final Object other$processCallbackConfigMapper = other.getProcessCallbackConfigMapper();
        if (this$processCallbackConfigMapper == null ? other$processCallbackConfigMapper != null : !this$processCallbackConfigMapper.equals(other$processCallbackConfigMapper))
            return false;
        final Object this$callBackService = this.getCallBackService();
        final Object other$callBackService = other.getCallBackService();
        if (this$callBackService == null ? other$callBackService != null : !this$callBackService.equals(other$callBackService))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof MapperService;
    }

    @Override
    public int hashCode() {
        // Each field folds in as result*59 plus its hash, with 43 for null. Example: a null type
        // list gives 1*59+43 = 102, then maxRetries 0 gives 102*59+0 = 6018.
        final int PRIME = 59;
        int result = 1;
        final Object $callbackServiceTypes = this.getCallbackServiceTypes();
        result = result * PRIME + ($callbackServiceTypes == null ? 43 : $callbackServiceTypes.hashCode());
        result = result * PRIME + this.getMaxRetries();
        result = result * PRIME + this.getStartDay();
        final Object $processCallbackRetryMapper = this.getProcessCallbackRetryMapper();
        result = result * PRIME + ($processCallbackRetryMapper == null ? 43 : $processCallbackRetryMapper.hashCode());
        final Object $processInstanceMapper = this.getProcessInstanceMapper();
        result = result * PRIME + ($processInstanceMapper == null ? 43 : $processInstanceMapper.hashCode());
        final Object $processCallbackConfigMapper = this.getProcessCallbackConfigMapper();
        result = result * PRIME + ($processCallbackConfigMapper == null ? 43 : $processCallbackConfigMapper.hashCode());
        final Object $callBackService = this.getCallBackService();
        result = result * PRIME + ($callBackService == null ? 43 : $callBackService.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the injected beans through their own toString, which for Spring proxies may not
        // name the underlying class.
        return "MapperService(callbackServiceTypes=" + this.getCallbackServiceTypes() + ", maxRetries=" + this.getMaxRetries() + ", startDay=" + this.getStartDay() + ", processCallbackRetryMapper=" + this.getProcessCallbackRetryMapper() + ", processInstanceMapper=" + this.getProcessInstanceMapper() + ", processCallbackConfigMapper=" + this.getProcessCallbackConfigMapper() + ", callBackService=" + this.getCallBackService() + ")";
    }
}
