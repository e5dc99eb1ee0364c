package com.valsaro.inputmethod.input.view.controller;

/**
 * Tag标记，不存储任何信息
 *
 */
public interface Tag {
}
