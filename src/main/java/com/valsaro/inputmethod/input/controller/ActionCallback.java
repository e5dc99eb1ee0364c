/*
 * Extends the feature host accessors with one callback that receives an integer code together with
 * a decoder result.
 */
package com.valsaro.inputmethod.input.controller;

import com.valsaro.inputmethod.input.controller.api.FeatureHost;
import com.valsaro.inputmethod.service.decoder.api.DecoderResult;

public interface ActionCallback extends FeatureHost {
    void onFeatureResult(int code, DecoderResult decoderResult);
}
