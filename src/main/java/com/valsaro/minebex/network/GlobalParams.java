/*
 * A static holder for a lock object and the response block_list map.
 */
package com.valsaro.minebex.network;

import java.util.Map;

public final class GlobalParams {

    public static Lock globalLock = new Lock();

    public static Map<String, Object> globalParams;


    public static final class Lock {
    }

}
