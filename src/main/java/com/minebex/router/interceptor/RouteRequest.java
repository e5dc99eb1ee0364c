/*
 * Carries a route action string and a Bundle of extras between components as a Parcelable. A null
 * extras argument is replaced by an empty Bundle, so extras built through the public constructor
 * is non-null.
 */
package com.minebex.router.interceptor;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public final class RouteRequest implements Parcelable {

    public String action;
    public Bundle extras;

    public RouteRequest(String action, Bundle extras) {
        this.action = action;
        if (extras == null) {
            this.extras = new Bundle();
        } else {
            this.extras = extras;
        }
    }

    /**
     * Reads in the same order writeToParcel writes: action first, then extras. Changing one order
     * without the other mixes the fields up.
     */
    protected RouteRequest(Parcel in) {
        action = in.readString();
        extras = in.readBundle();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeBundle(extras);
    }

    /**
     * Required by Parcelable so Android can rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RouteRequest> CREATOR = new Creator<RouteRequest>() {
        @Override
        public final RouteRequest createFromParcel(Parcel in) {
            return new RouteRequest(in);
        }

        @Override
        public final RouteRequest[] newArray(int size) {
            return new RouteRequest[size];
        }
    };
}
