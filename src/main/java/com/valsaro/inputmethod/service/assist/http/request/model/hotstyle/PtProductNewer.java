package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.valsaro.minebex.model.MineBexBaseModel;

/** A new-member product block on the poster. */
public class PtProductNewer extends MineBexBaseModel {
}
