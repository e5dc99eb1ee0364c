/*
 * Carries one download task's state in public fields so it can be passed across processes as a
 * Parcelable. An instance is filled from a DownloadTask, copied from another instance, or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor must handle the fields in exactly the
 * same order and types, or every later field is read wrongly.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;


/**
 * 下载任务类，主要用来与service通讯
 * 
 */
public final class DownloadTaskInfo implements Parcelable {
    public int type;
    public String id;
    public String title;
    public String filePath;
    public String uri;
    public String mimeType;
    public String version;
    /**
     * With the no-argument constructor, status and category start at -1 rather than 0.
     */
    public int status = -1;
    public long totalBytes;
    public long downloadedBytes;
    public int category = -1;
    public boolean visible;
    public boolean cancelable;
    public Bundle extras;
    public long timestamp;
    /** {@link com.valsaro.inputmethod.service.assist.download.TaskFlags} */
	public int reason;
	public int errorCode;
	
    /**
     * Double arithmetic keeps downloadedBytes × 100 from overflowing, and the cast truncates
     * toward zero. A total of 0 returns 0; 1 of 3 bytes gives 33 and 512 of 2048 gives 25.
     */
    public int getProgress() {
        return totalBytes == 0 ? 0 : (int)((downloadedBytes * 1.0d) / totalBytes * 100.0d);
    }

    public DownloadTaskInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Booleans travel as one byte, with
     * nonzero meaning true.
     */
    protected DownloadTaskInfo(Parcel in) {
        title = in.readString();
        downloadedBytes = in.readLong();
        totalBytes = in.readLong();
        category = in.readInt();
        filePath = in.readString();
        uri = in.readString();
        mimeType = in.readString();
        version = in.readString();
        status = in.readInt();
        type = in.readInt();
        visible = in.readByte() != 0;
        cancelable = in.readByte() != 0;
		errorCode = in.readInt();
		id = in.readString();
        extras = in.readBundle();
        timestamp = in.readLong();
		this.reason = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout read back by the Parcel constructor; a new field must go
        // at the same position in both.
        dest.writeString(title);
        dest.writeLong(downloadedBytes);
        dest.writeLong(totalBytes);
        dest.writeInt(category);
        dest.writeString(filePath);
        dest.writeString(uri);
        dest.writeString(mimeType);
        dest.writeString(version);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeByte((byte)(visible ? 1 : 0));
        dest.writeByte((byte)(cancelable ? 1 : 0));
		dest.writeInt(errorCode);
		dest.writeString(id);
        dest.writeBundle(extras);
        dest.writeLong(timestamp);
		dest.writeInt(reason);
    }

    public static final Creator<DownloadTaskInfo> CREATOR = new Creator<DownloadTaskInfo>() {
        @Override
        public DownloadTaskInfo createFromParcel(Parcel in) {
            return new DownloadTaskInfo(in);
        }

        @Override
        public DownloadTaskInfo[] newArray(int size) {
            return new DownloadTaskInfo[size];
        }
    };

    /**
     * Maps DownloadTask getters onto these fields: id from the url, uri from the specified path,
     * mimeType from the description, version from the mime type, category and errorCode both from
     * the error code, cancelable from isHidden, visible from isNotifying, timestamp from the last
     * download time and reason from the state bits.
     */
    public DownloadTaskInfo(DownloadTask taskInfo) {
        this.type = taskInfo.getType();
        this.title = taskInfo.getTitle();
        this.id = taskInfo.getUrl();
        this.filePath = taskInfo.getFilePath();
        this.uri = taskInfo.getSpecifiedPath();
        this.mimeType = taskInfo.getDescription();
        this.version = taskInfo.getMimeType();
        this.status = taskInfo.getStatus();
        this.totalBytes = taskInfo.getTotalLength();
        this.downloadedBytes = taskInfo.getCurrentLength();
        this.category = taskInfo.getErrorCode();
        this.errorCode = taskInfo.getErrorCode();
        this.cancelable = taskInfo.isHidden();
        this.visible = taskInfo.isNotifying();
        this.extras = taskInfo.getExtras();
        this.timestamp = taskInfo.getLastDownload();
		this.reason = taskInfo.getStateBits();
    }
	
	/**
	 * Field-by-field copy. extras is assigned by reference, so both instances share one Bundle.
	 */
	public DownloadTaskInfo(DownloadTaskInfo from) {
        this.type = from.type;
        this.title = from.title;
        this.id = from.id;
        this.filePath = from.filePath;
        this.uri = from.uri;
        this.mimeType = from.mimeType;
        this.version = from.version;
        this.status = from.status;
        this.totalBytes = from.totalBytes;
        this.downloadedBytes = from.downloadedBytes;
        this.category = from.category;
        this.cancelable = from.cancelable;
        this.visible = from.visible;
        this.extras = from.extras;
        this.timestamp = from.timestamp;
		this.reason = from.reason;
		this.errorCode = from.errorCode;
    }
}
