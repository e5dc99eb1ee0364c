package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.valsaro.minebex.model.MineBexBaseModel;

/** A product block on the poster. */
public class PtProduct extends MineBexBaseModel {
}
