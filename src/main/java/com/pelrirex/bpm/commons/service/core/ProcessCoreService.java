package com.pelrirex.bpm.commons.service.core;

import com.pelrirex.bpm.commons.dao.ProcessInstance;
import com.pelrirex.bpm.commons.dao.ProcessInstanceExample;
import com.pelrirex.bpm.commons.dao.mapper.ProcessInstanceMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProcessCoreService {

    @Autowired
    private ProcessInstanceMapper processInstanceMapper;

    private static final long WAITING_TIME = 1000L;

    /**
     * A blank id returns null without querying. Otherwise returns the first matching instance or
     * null.
     */
    public ProcessInstance getProcessInstance(String processInstanceId) {
        if (StringUtils.isNotBlank(processInstanceId)) {
            ProcessInstanceExample processInstanceExample = new ProcessInstanceExample();
            processInstanceExample.createCriteria().andProcessInstanceIdEqualTo(processInstanceId);
            List<ProcessInstance> processInstances = processInstanceMapper.selectByExample(processInstanceExample);
            return (null != processInstances && processInstances.size() != 0) ? processInstances.get(0) : null;
        }
        return null;
    }

    /**
     * Makes one more lookup after WAITING_TIME (1000 ms) if the instance is not found yet, so this
     * can block for about a second and still return null. An interrupt cuts the wait short and is
     * kept on the thread, but the second lookup still runs.
     */
    public ProcessInstance checkAndWaitForProcess(String processInstanceId) {
        ProcessInstance processInstance = getProcessInstance(processInstanceId);
        if (null == processInstance) {
            try {
                Thread.sleep(WAITING_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
            processInstance = getProcessInstance(processInstanceId);
        }
        return processInstance;
    }
}
