/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which is not rebuilt: WeChat is never
 * installed here, so requests are accepted, checked and answered as a plain service would, and
 * nothing is sent.
 */
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SubscribeMessage {

    private SubscribeMessage() {
    }

    public static final class Req extends BaseReq {

        public int scene;
        public String templateID;
        public String reserved;

        @Override
        public int getType() {
            return 18;
        }

        @Override
        public boolean checkArgs() {
            return templateID != null && templateID.length() > 0;
        }
    }
}
