package com.valsaro.inputmethod.service.assist.http.request.model.hotstyle;

import com.valsaro.minebex.model.MineBexBaseModel;

/** A list item that a multi-type adapter dispatches on by its type name. */
public class TypeModel extends MineBexBaseModel {
    public String type;
}
