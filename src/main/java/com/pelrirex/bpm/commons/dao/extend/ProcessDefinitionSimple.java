/*
 * A mutable bean that carries a process code name, a process code, an app id and an activeProcess
 * integer; it has no logic or validation and is read and written only through its getters and
 * setters.
 */
package com.pelrirex.bpm.commons.dao.extend;

public class ProcessDefinitionSimple {
    private String processCodeName;

    private String processCode;

    private String appId;

    /**
     * This is a boxed Integer rather than an int, so it stays null until set, and a caller that
     * unboxes it must check for null first.
     */
    private Integer activeProcess;

    public String getProcessCodeName() {
        return processCodeName;
    }

    public void setProcessCodeName(String processCodeName) {
        this.processCodeName = processCodeName;
    }

    public String getProcessCode() {
        return processCode;
    }

    public void setProcessCode(String processCode) {
        this.processCode = processCode;
    }

    public Integer getActiveProcess() {
        return activeProcess;
    }

    public void setActiveProcess(Integer activeProcess) {
        this.activeProcess = activeProcess;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
