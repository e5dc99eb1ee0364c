/*
 * Builds a POST call for share content, sending the entry type and page style as shareType and
 * scene; the reply wraps a ShareInfo.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.ShareResponseInfo;

/**
 * 获取分享信息的请求
 */
public final class ShareInfoRequest extends BaseApiRequest<ShareResponseInfo> {

    /**
     * @param shareType 分享入口类型
     * @param scene     分享页面样式
     */
    public ShareInfoRequest(int shareType, int scene) {
        setApiMethod("bbinput.share.info");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("shareType", shareType);
        mEntityParams.put("scene", scene);
    }

}
