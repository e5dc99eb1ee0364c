/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which is not rebuilt: WeChat is never
 * installed here, so requests are accepted, checked and answered as a plain service would, and
 * nothing is sent.
 */
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
