/*
 * Holds the account-info reply: a cancellation link from "account_cancel_link" and a phone number
 * from "tel", each null when its key is absent.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.myinfo;

import com.google.gson.annotations.SerializedName;

public class AccountInfoResponse {

    @SerializedName("account_cancel_link")
    private String accountCancelLink;

    @SerializedName("tel")
    private String tel;

    public String getAccountCancelLink() {
        return accountCancelLink;
    }

    public String getTel() {
        return tel;
    }

    public void setAccountCancelLink(String accountCancelLink) {
        this.accountCancelLink = accountCancelLink;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
