/*
 * Parcelable download or notice record built on ParcelRecord, adding a task type, title, second
 * URL, progress, finished flag and a serializable extra. Its parcel holds the inherited fields
 * first, then these six in a fixed order that the Parcel constructor reads back exactly as
 * writeToParcel writes them. The remaining getters expose inherited fields under the names menu
 * and notice code use, and several getters return the same field.
 */
package com.valsaro.inputmethod.service.assist.task.model;

import android.os.Parcel;

import com.valsaro.inputmethod.service.assist.device.ParcelRecord;

import java.io.Serializable;

public final class DownloadTask extends ParcelRecord {
    public DownloadTask() {
    }

    public DownloadTask(Parcel parcel) {
        super(parcel);
        // The type travels as its enum constant name, so valueOf throws IllegalArgumentException
        // for a name that TaskType no longer declares.
        type = TaskQueue.TaskType.valueOf(parcel.readString());
        title = parcel.readString();
        url2 = parcel.readString();
        progress = parcel.readInt();
        // The flag is stored as 1 or 0; any value other than 1 reads back as false.
        finished = parcel.readInt() == 1;
        extra = parcel.readSerializable();
    }

    public static final android.os.Parcelable.Creator<DownloadTask> CREATOR = new android.os.Parcelable.Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel source) {
            return new DownloadTask(source);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };

    /**
     * 任务类型
     */
    public TaskQueue.TaskType type;

    /**
     * 任务进度
     */
    public int progress;

    /**
     * 成功失败
     */
    public boolean finished;

    private Serializable extra;

    private String title;

    private String url2;

    /**
     * True only when the type is NOTIFY and thumbUrl is set; a NOTIFY task without a thumbnail URL
     * returns false.
     */
    public boolean isNotify() {
        return type == TaskQueue.TaskType.NOTIFY && null != thumbUrl;
    }

    // The menu and notice code reads the record's fields under these names.

    public int getId() {
        return code;
    }

    /**
     * getKind and getCategory both return level; getSubKind, getType and getActionCode all return
     * rank.
     */
    public int getKind() {
        return level;
    }

    public int getCategory() {
        return level;
    }

    public int getSubKind() {
        return rank;
    }

    public int getType() {
        return rank;
    }

    public int getActionCode() {
        return rank;
    }

    public int getActionId() {
        return priority;
    }

    public int getStatusCode() {
        return status;
    }

    public String getPackageName() {
        return payload;
    }

    /**
     * getTargetUrl and getActionUrl both return url, while getPayloadUrl returns the separate
     * url2.
     */
    public String getTargetUrl() {
        return url;
    }

    public String getActionUrl() {
        return url;
    }

    public String getPayloadUrl() {
        return url2;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return summary;
    }

    public Serializable getExtra() {
        return extra;
    }

    public Serializable getActionData() {
        return extra;
    }

    public String getPicUrl() {
        return thumbUrl;
    }

    public String getAppName() {
        return name;
    }

    public long getLastTime() {
        return startTime;
    }

    public long getIntervalMinutes() {
        return duration;
    }

    public long getShowTime() {
        return endTime;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same order the Parcel constructor reads; type must be non-null here
        // because toString is called on it.
        super.writeToParcel(dest, flags);
        dest.writeString(type.toString());
        dest.writeString(title);
        dest.writeString(url2);
        dest.writeInt(progress);
        dest.writeInt(finished ? 1 : 0);
        dest.writeSerializable(extra);
    }
}
