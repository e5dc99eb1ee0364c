package com.valsaro.inputmethod.service.assist.http.request.model.coin;

/** Request model of the coin task list; the request carries no parameters. */
public class CoinTaskRequestInfo {
}
