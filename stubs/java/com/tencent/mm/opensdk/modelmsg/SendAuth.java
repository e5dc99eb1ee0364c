/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which is not rebuilt: WeChat is never
 * installed here, so requests are accepted, checked and answered as a plain service would, and
 * nothing is sent.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static final class Resp extends BaseResp {

        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
