/*
 * A code is local when its low four bits are zero: 48 is local, 33 is not.
 */
package com.valsaro.inputmethod.serviceconn;

public final class ServiceTypes {
    public static final boolean isLocal(int type) {
        return (type & 0x0F) == 0;
    }

}
