/*
 * Holds the text of one privacy dialog as Gson maps it from JSON: an md5 and a version string, the
 * title, body and footer, the two button captions and the tip shown on refusal. PrivacyPolicy
 * keeps two of these, under the privacyDialogInit and privacyDialogUpdate keys. Every field is a
 * plain string with a getter and a setter, and the class holds no logic of its own.
 */
package com.valsaro.privacy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 隐私策略弹框
 */
public class PrivacyDialogBean {

    /**
     * md5 校验值
     */
    @SerializedName("md5")
    private String md5;
    /**
     * version 版本号
     */
    @SerializedName("version")
    private String version;
    /**
     * title 隐私协议标题
     */
    @SerializedName("title")
    private String title;
    /**
     * content 隐私协议内容
     */
    @SerializedName("content")
    private String content;
    /**
     * footer 底部文案
     */
    @SerializedName("footer")
    private String footer;
    /**
     * cancelBtn 取消按钮文案
     */
    @SerializedName("cancelBtn")
    private String cancelBtn;
    /**
     * sureBtn 确认按钮文案
     */
    @SerializedName("sureBtn")
    private String sureBtn;
    /**
     * denyTips 拒绝时的提示文案
     */
    @SerializedName("denyTips")
    private String denyTips;
    /**
     * A field is null whenever its key is missing from the JSON, so callers of any getter here
     * must expect null.
     */
    public String getCancelBtn() {
        return cancelBtn;
    }

    public String getContent() {
        return content;
    }

    public String getDenyTips() {
        return denyTips;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Returns the md5 string as it was parsed; nothing in this class computes it or compares it
     * with the content.
     */
    public String getMd5() {
        return md5;
    }

    public String getSureBtn() {
        return sureBtn;
    }

    public String getTitle() {
        return title;
    }

    public String getVersion() {
        return version;
    }

    public void setCancelBtn(String cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDenyTips(String denyTips) {
        this.denyTips = denyTips;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setSureBtn(String sureBtn) {
        this.sureBtn = sureBtn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
