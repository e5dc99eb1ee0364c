/*
 * Builds a POST call that reports one emoji download, identified by the rid string passed to the
 * constructor, and reads back only the common response.
 */
package com.valsaro.inputmethod.service.assist.http.request;

import com.valsaro.minebex.netlibrary.BaseRequest;
import com.valsaro.inputmethod.service.assist.http.BaseApiRequest;
import com.valsaro.inputmethod.service.assist.http.request.model.CommonResponseInfo;

/**
 * 表情下载计数请求
 */
public final class EmojiDownloadCountRequest extends BaseApiRequest<CommonResponseInfo> {

    public EmojiDownloadCountRequest(String rid) {
        setApiMethod("bbinput.emoji.download.count");
        setRequestType(BaseRequest.HttpMethod.POST);
        mEntityParams.put("rid", rid);
    }
}
