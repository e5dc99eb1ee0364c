/*
 * Carries a record of names, URLs, times, codes and text across processes as a Parcelable, and
 * also implements Serializable. writeToParcel and the Parcel constructor use the same field order,
 * and CREATOR rebuilds instances from a parcel through that constructor. Fields are protected and
 * exposed through final getters.
 */
package com.valsaro.inputmethod.service.assist.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 可在进程间传递的记录实体
 */
public class ParcelRecord implements Parcelable, Serializable {

    /**
     * Static creator the platform uses to unmarshal; arrays come back typed as ParcelRecord[].
     */
    public static final Parcelable.Creator<ParcelRecord> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new ParcelRecord(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ParcelRecord[size];
        }
    };

    /**
     * Default 2002 for records built with the no-arg constructor; a parceled record takes the
     * sender's value instead.
     */
    protected int protocolVersion = 2002;
    protected String name;
    protected int priority;
    protected String iconUrl;
    protected String description;
    protected String thumbUrl;
    protected String url;
    protected String payload;
    protected long startTime;
    protected long duration;
    protected long endTime;
    protected int count;

    protected int code;
    protected int level;
    protected int status;

    protected String detail;
    protected String summary;
    protected String tag;
    protected int rank;


    /**
     * Leaves every field at its Java default except protocolVersion.
     */
    public ParcelRecord() {
    }

    /**
     * Reads must follow writeToParcel exactly: four ints, five strings and three longs, then tag,
     * count, summary, detail, priority, rank and payload. Moving one read shifts every later
     * field.
     */
    public ParcelRecord(Parcel source) {
        code = source.readInt();
        level = source.readInt();
        status = source.readInt();
        protocolVersion = source.readInt();
        name = source.readString();
        url = source.readString();
        iconUrl = source.readString();
        description = source.readString();
        thumbUrl = source.readString();
        startTime = source.readLong();
        duration = source.readLong();
        endTime = source.readLong();
        tag = source.readString();
        count = source.readInt();
        summary = source.readString();
        detail = source.readString();
        priority = source.readInt();
        rank = source.readInt();
        payload = source.readString();
    }

    public final long getEndTime() {
        return endTime;
    }

    public final int getRank() {
        return rank;
    }

    public final String getSummary() {
        return summary;
    }

    public final String getDetail() {
        return detail;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final String getTag() {
        return tag;
    }

    public final int getCode() {
        return code;
    }

    public final int getStatus() {
        return status;
    }

    public final String getUrl() {
        return url;
    }

    public final String getIconUrl() {
        return iconUrl;
    }

    public final int getLevel() {
        return level;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getDuration() {
        return duration;
    }

    public final String getThumbUrl() {
        return thumbUrl;
    }

    public final String getName() {
        return name;
    }

    public final int getProtocolVersion() {
        return protocolVersion;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(level);
        dest.writeInt(status);
        dest.writeInt(protocolVersion);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(iconUrl);
        dest.writeString(description);
        dest.writeString(thumbUrl);
        dest.writeLong(startTime);
        dest.writeLong(duration);
        dest.writeLong(endTime);
        dest.writeString(tag);
        dest.writeInt(count);
        dest.writeString(summary);
        dest.writeString(detail);
        dest.writeInt(priority);
        dest.writeInt(rank);
        dest.writeString(payload);
    }
}
