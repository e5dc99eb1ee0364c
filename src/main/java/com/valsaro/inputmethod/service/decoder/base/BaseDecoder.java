/*
 * Common base for decoders. It holds the context, the shared EngineState and the keystroke input,
 * and keeps the ResultNotify installed by setResultNotifyCallback for subclasses to use.
 * Subclasses supply init, release, cloud decoder wiring and the decoder type. setDecodeCallback
 * does nothing and reInit returns true unless overridden.
 */
package com.valsaro.inputmethod.service.decoder.base;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.inputmethod.service.decoder.api.Candidate;
import com.valsaro.inputmethod.service.decoder.api.DecodeCallback;
import com.valsaro.inputmethod.service.engine.config.EngineState;
import com.valsaro.inputmethod.service.decoder.callback.ResultNotify;
import com.valsaro.inputmethod.service.engine.hcr.model.PhraseCandidate;
import com.iflytek.inputmethod.service.smart.local.decoder.keystoke.LocalKeystokeInput;

import java.util.ArrayList;
import java.util.Map.Entry;

/**
 * @decoder基类
 */
public abstract class BaseDecoder {
    protected ResultNotify mNotify;
    protected Context mContext;
    protected EngineState mResultElement;
    protected final LocalKeystokeInput mLocalKeystokeInput;
    public BaseDecoder(Context context, final EngineState resultElement, LocalKeystokeInput localKeystokeInst) {
        mContext = context;
        mResultElement = resultElement;
        mLocalKeystokeInput = localKeystokeInst;
    }
    
    protected abstract int getDecoderType();

    public void setDecodeCallback(DecodeCallback decodeCallback) {
    }
    public boolean reInit() {
        return true;
    }
    /**
     * 初始化方法
     * 
     * @return 是否成功
     */
    public abstract boolean init(DecodeCallback decodeCallback);

    /**
     * 释放方法
     */
    public abstract void release();
    
    /**
     * 设置云端输入类
     * 
     * @param cloudDecoder 云端输入
     */
    public abstract void setCloudDecoder(CloudDecoderBase cloudDecoder);
    
    public void setResultNotifyCallback(ResultNotify notify) {
        mNotify = notify;
    }
    
    protected  void addEmojiMatch(ArrayList<Candidate> list) {
        // Needs at least two candidates and a non-empty emoji mapping; otherwise the list is left
        // unchanged.
        if (list == null || list.isEmpty() || list.size() <= 1) {
            return;
        }
        Candidate bestItemInfo = list.get(0);
        String bestItem = bestItemInfo.getText();
        if (mLocalKeystokeInput.getEmojiUssMapping() == null || mLocalKeystokeInput.getEmojiUssMapping().isEmpty()) {
            return;
        }
        // A mapping entry adds a PhraseCandidate when its key contains the top candidate's text,
        // or is contained in it, and its value is non-empty. The new candidate goes in at index 1
        // and carries the top candidate's score. With list [hello, help] and mapping hell to X,
        // the result is [hello, X, help]. Later matches are inserted ahead of earlier ones.
        for(Entry<String,String> entry :mLocalKeystokeInput.getEmojiUssMapping().entrySet()) {
            boolean isContains = (bestItem.contains(entry.getKey()) || entry.getKey().contains(bestItem));
           
            if (isContains && TextUtils.isEmpty(entry.getValue()) == false) {
                PhraseCandidate item = new PhraseCandidate();
                item.text = entry.getValue();
                item.frequency = bestItemInfo.getScore();
                list.add(1, item);
            }
        }
        
        
    }
}
