/*
 * Empty marker interface with no members; it adds no behaviour of its own.
 */
package com.valsaro.inputmethod.gif.state;

public interface GifState {}
