/*
 * Mutable holder of everything one share needs. ShareManager.Builder fills the content, image and
 * listener fields, and ShareManager.share resets mode, extras and source before handing it to a
 * strategy.
 */
package com.valsaro.share;

import android.graphics.Bitmap;

import com.valsaro.share.listener.CompletionListener;
import com.valsaro.share.listener.ResultListener;

import java.util.List;
import java.util.Map;

/**
 * 分享参数实体
 *
 * @see ShareManager.Builder
 */
 public final class ShareParams {
    public String shareId;
    public String title;
    public String description;
    public String imageUrl;
    public String url;
    public boolean withImage;
    /**
     * Set by the caller or by a completed download; once filled, later share calls on the same
     * params skip loading.
     */
    public Bitmap image;
    public String localPath;
    public boolean forceImage;
    public boolean noImage;

    public String subtitle;
    public String channel;
    public String extra;
    public int count;
    public ResultListener resultListener;

    public CompletionListener completionListener;


    public int mode;

    public Map extras;

    public String miniId;
    public String miniPath;
    public int miniProgramType;

    /**
     * Non-zero for a link that carries its shareId when copied.
     */
    public int variant;

    /**
     * WeChat subscribe message: scene, template id and reserved value.
     */
    public int scene;
    public String templateId;
    public String reserved;

    public String extraData;

    public List<String> images;
    public int flags;

    public String source;

}
