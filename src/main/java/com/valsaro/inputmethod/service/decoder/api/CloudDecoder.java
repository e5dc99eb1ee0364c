package com.valsaro.inputmethod.service.decoder.api;

/**
 * Marker interface for cloud decoders.
 */
public interface CloudDecoder {
	
}
