/*
 * Groups the parsed privacy data: two protocol entries whose getUrl() the loader reads for the
 * privacy word and user agreement links, and two dialog beans.
 */
package com.valsaro.privacy.bean;

import com.google.gson.annotations.SerializedName;

public class PrivacyPolicy {

    @SerializedName("privacyWord")
    private PrivacyProtocolBean privacyWord;
    /**
     * Gson fills these from the keys in SerializedName, so the m-prefixed field names have no
     * effect on the JSON.
     */
    @SerializedName("privacyDialogUpdate")
    private PrivacyDialogBean mUpdate;
    @SerializedName("privacyDialogInit")
    private PrivacyDialogBean mInit;
    @SerializedName("userAgreement")
    private PrivacyProtocolBean userAgreement;

    /**
     * True only when both dialog beans are null; with init set and update null, or the reverse, it
     * returns false.
     */
    public boolean isIllegal(){
        return !(mInit != null || mUpdate != null);
    }
    public PrivacyProtocolBean getPrivacyWord() {
        return privacyWord;
    }

    public PrivacyDialogBean getInit() {
        return mInit;
    }

    public PrivacyDialogBean getUpdate() {
        return mUpdate;
    }

    public PrivacyProtocolBean getUserAgreement() {
        return userAgreement;
    }

    public void setPrivacyWord(PrivacyProtocolBean privacyWord) {
        this.privacyWord = privacyWord;
    }

    public void setInit(PrivacyDialogBean init) {
        this.mInit = init;
    }

    public void setUpdate(PrivacyDialogBean update) {
        this.mUpdate = update;
    }

    public void setUserAgreement(PrivacyProtocolBean userAgreement) {
        this.userAgreement = userAgreement;
    }

}
