/*
 * Carries the SMS fields (extension number, mobile, signature, template code and template
 * parameter JSON) on top of NoticeInfo. Its equals, hashCode and toString are built only from
 * these five fields.
 */
package com.pelrirex.bpm.commons.notice.dto;

/**
 * @describe 短信所需消息模型
 */
public class SMSInfo extends NoticeInfo {

    // 分机号
    private String extno;
    // 手机号码
    private Long mobile;
    // 短信签名
    private String signName;
    // 短信模板CODE
    private Long templateCode;
    // {"key":"value"}，短信模板json对象
    private String templateParamJson;

    public String getExtno() {
        return extno;
    }

    public Long getMobile() {
        return mobile;
    }

    public String getSignName() {
        return signName;
    }

    public Long getTemplateCode() {
        return templateCode;
    }

    public String getTemplateParamJson() {
        return templateParamJson;
    }

    public void setExtno(String extno) {
        this.extno = extno;
    }

    public void setMobile(Long mobile) {
        this.mobile = mobile;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public void setTemplateCode(Long templateCode) {
        this.templateCode = templateCode;
    }

    public void setTemplateParamJson(String templateParamJson) {
        this.templateParamJson = templateParamJson;
    }

    /**
     * Two objects are equal when both are SMSInfo, each accepts the other through canEqual, and
     * the five fields match in order, with two nulls counting as equal. Fields inherited from
     * NoticeInfo are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SMSInfo)) return false;
        final SMSInfo other = (SMSInfo) o;
        // Asking the other side keeps equality symmetric when a subclass overrides canEqual to
        // reject a plain SMSInfo.
        if (!other.canEqual(this)) return false;
        Object this$extno = this.getExtno();
        Object other$extno = other.getExtno();
        if (this$extno == null ? other$extno != null : !this$extno.equals(other$extno)) return false;
        Object this$mobile = this.getMobile();
        Object other$mobile = other.getMobile();
        if (this$mobile == null ? other$mobile != null : !this$mobile.equals(other$mobile)) return false;
        Object this$signName = this.getSignName();
        Object other$signName = other.getSignName();
        if (this$signName == null ? other$signName != null : !this$signName.equals(other$signName)) return false;
        Object this$templateCode = this.getTemplateCode();
        Object other$templateCode = other.getTemplateCode();
        if (this$templateCode == null ? other$templateCode != null : !this$templateCode.equals(other$templateCode))
            return false;
        Object this$templateParamJson = this.getTemplateParamJson();
        Object other$templateParamJson = other.getTemplateParamJson();
        if (this$templateParamJson == null ? other$templateParamJson != null : !this$templateParamJson.equals(other$templateParamJson))
            return false;
        return true;
    }

    /**
     * Accepts any SMSInfo, subclasses included; a subclass that adds fields would override this to
     * narrow it.
     */
    @Override
    protected boolean canEqual(Object other) {
        return other instanceof SMSInfo;
    }

    /**
     * Folds the fields in the same order as equals, multiplying by 59 and adding 43 for a null
     * field. With all five fields null, the steps give 102, 6061, 357642, 21100921 and 1244954382.
     * Larger values wrap silently on int overflow.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $extno = this.getExtno();
        result = result * PRIME + ($extno == null ? 43 : $extno.hashCode());
        Object $mobile = this.getMobile();
        result = result * PRIME + ($mobile == null ? 43 : $mobile.hashCode());
        Object $signName = this.getSignName();
        result = result * PRIME + ($signName == null ? 43 : $signName.hashCode());
        Object $templateCode = this.getTemplateCode();
        result = result * PRIME + ($templateCode == null ? 43 : $templateCode.hashCode());
        Object $templateParamJson = this.getTemplateParamJson();
        result = result * PRIME + ($templateParamJson == null ? 43 : $templateParamJson.hashCode());
        return result;
    }

    /**
     * Prints only the five fields declared here, with the mobile and template JSON as they stand;
     * inherited fields do not appear.
     */
    @Override
    public String toString() {
        return "SMSInfo(extno=" + this.getExtno() + ", mobile=" + this.getMobile() + ", signName=" + this.getSignName() + ", templateCode=" + this.getTemplateCode() + ", templateParamJson=" + this.getTemplateParamJson() + ")";
    }
}
