/*
 * A Gson model that reads only the uni_router_action string, which RouterParser uses to find the
 * route to open after a successful reply.
 */
package com.valsaro.minebex.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model.MineBexBaseModel;

public class RouterResponse extends MineBexBaseModel {

    /**
     * {
     *     ...
     *  "uni_router_action":"action string json xxxxx"
     * }
     */

    @Expose
    @SerializedName("uni_router_action")
    public String action;
}
