/*
 * Holds one download task as a row of the download_task table, with each annotated field mapped to
 * a column. Yes/no states are packed into flags: bits 0x1, 0x2, 0x4 and 0x8 back the single-bit
 * getters, and bits 32 and 64 hold the waiting and stopped states defined by TaskFlags. The extras
 * Bundle is stored as bytes: setExtras serializes it at once, and getExtras rebuilds it from those
 * bytes the first time it is needed.
 */
package com.valsaro.inputmethod.service.assist.download;

import android.os.Bundle;
import android.os.Parcel;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

/**
 * 下载任务数据模型
 */
@DbTable(name = "download_task")
public class DownloadTask extends BaseModel {

    /**
     * Starts at -1 until a code is recorded.
     */
    @DbColumn(columnName = "error_code")
    protected int errorCode = -1;

    /**
     * Carries no column annotation and is changed only by markDeleted.
     */
    protected boolean markedDeleted;

    @DbColumn(columnName = "desc")
    protected String description;

    @DbColumn(columnName = "specified_path")
    protected String specifiedPath;

    @DbColumn(columnName = "status")
    protected int status;

    @DbColumn(columnName = "mime_type")
    protected String mimeType;

    @DbColumn(columnName = "type")
    protected int type;

    @DbColumn(columnName = "file_path")
    protected String filePath;

    @DbColumn(columnName = "title")
    protected String title;

    @DbColumn(columnName = "total_length")
    protected long totalLength;

    @DbColumn(columnName = "url")
    protected String url;

    @DbColumn(columnName = "etag")
    protected String etag;

    @DbColumn(columnName = "flag")
    protected int flags;

    @DbColumn(columnName = "current_length")
    protected long currentLength;
    /**
     * 重试次数
     */
    @DbColumn(columnName = "retry_cnt")
    protected int retryCount;
    @DbColumn(columnName = "download_percent")
    public int percent;

    /**
     * Has no column annotation; getExtras rebuilds it from extraBytes whenever it is null.
     */
    protected Bundle extras;

    @DbColumn(columnName = "extra")
    protected byte[] extraBytes;

    /**
     * Writes the Bundle into a pooled Parcel and returns its raw bytes, recycling the Parcel in
     * finally. A null Bundle gives null bytes.
     */
    private byte[] serializeExtras() {
        if (extras == null) {
            return null;
        }
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            extras.writeToParcel(parcel, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    @DbColumn(columnName = "last_download")
    protected long lastDownload;

    public final void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public final void setExtras(Bundle extras) {
        this.extras = extras;
        // Serializing here keeps extraBytes, the stored form, in step with extras; passing null
        // clears both.
        this.extraBytes = serializeExtras();
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setPausable(boolean isVisible) {
        // Sets or clears only bit 0x1 and leaves the other flag bits as they were; isNotifying
        // reads the same bit.
        flags = (isVisible) ? (flags | 0x1) : flags & ~0x1;
    }

    public final long getCurrentLength() {
        return currentLength;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setCurrentLength(long currentLength) {
        this.currentLength = currentLength;
    }

    public final void setSpecifiedPath(String specifiedPath) {
        this.specifiedPath = specifiedPath;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setLastDownload(long lastDownload) {
        this.lastDownload = lastDownload;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getDescription() {
        return description;
    }

    public final String getSpecifiedPath() {
        return specifiedPath;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void markMaxRetry() {
        // Sets the count to exactly 3, whatever it was before.
        retryCount = 3;
    }

    public final int getStatus() {
        return status;
    }

    public final long getTotalLength() {
        return totalLength;
    }

    public final int getType() {
        return type;
    }

    public final String getUrl() {
        return url;
    }

    public final boolean isNotifying() {
        return (flags & 0x1) == 1;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isHidden() {
        return (flags & 8) == 8;
    }

    public final boolean isPaused() {
        return (flags & 0x2) == 2;
    }

    public final boolean isMetered() {
        return (flags & 0x4) == 4;
    }

    public final int getStateBits() {
        // Keeps only the waiting and stopped bits; for example, flags 0x63 give 0x60.
        return flags & (TaskFlags.FLAG_WAITING | TaskFlags.FLAG_STOPPED);
    }

    public final int getFlags() {
        return flags;
    }

    public final long getLastDownload() {
        return lastDownload;
    }

    public final Bundle getExtras() {
        // After the first successful read the Bundle is cached in extras, and later calls return
        // it without decoding again.
        if (extras == null) {
            if (extraBytes == null) {
                extras = null;
            } else {
                Parcel parcel = null;
                try {
                    parcel = Parcel.obtain();
                    parcel.unmarshall(extraBytes, 0, extraBytes.length);
                    // unmarshall leaves the read position at the end of the data, so it is reset
                    // to 0 before readBundle.
                    parcel.setDataPosition(0);
                    extras = parcel.readBundle();
                } finally {
                    if (parcel != null) {
                        parcel.recycle();
                    }
                }
            }
        }
        return extras;
    }

    /**
     * Returns whether this download has been marked as deleted.
     */
    public final boolean isMarkedDeleted() {
        return markedDeleted;
    }

    /**
     * Marks the download as deleted.
     */
    public final void markDeleted() {
        markedDeleted = true;
    }
}
