/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which is not rebuilt: WeChat is never
 * installed here, so requests are accepted, checked and answered as a plain service would, and
 * nothing is sent.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
