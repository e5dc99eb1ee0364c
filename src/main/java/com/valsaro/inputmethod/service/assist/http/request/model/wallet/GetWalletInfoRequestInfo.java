package com.valsaro.inputmethod.service.assist.http.request.model.wallet;

/** Request model of the wallet page; the request carries no parameters. */
public class GetWalletInfoRequestInfo {
}
