/*
 * Gson-mapped description of one expression package: who made it, where to download and preview
 * it, and its size, counts and flags. It implements Serializable so instances can go through Java
 * serialization, which also needs whatever List is stored in mImgUrls to be serializable. Values
 * are stored without validation, so absent keys leave numbers at 0, flags false and references
 * null.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.expression;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExpressionNetInfoItem implements Serializable {
    /**
     * Intended values for mPlatform. setPlatform and Gson accept any int, and a missing platform
     * key leaves 0, which matches neither constant.
     */
    public static final int PLATFORM_ANDROID = 1;
    public static final int PLATFORM_IOS = 2;

    /**
     * Intended values for mSource, with the same lack of enforcement: a missing source key reads
     * as 0.
     */
    public static final int SOURCE_OFFICIAL = 1;
    public static final int SOURCE_PERSONAL = 2;

    @SerializedName("author")
    private String mAuthor;

    @SerializedName("authorDesc")
    private String mAuthorDesc;

    @SerializedName("authorUrl")
    private String mAuthorUrl;

    @SerializedName("desc")
    private String mDesc;

    @SerializedName("detail")
    private String mDetail;

    /**
     * Held as a long, so counts above 2,147,483,647 fit.
     */
    @SerializedName("downloadCount")
    private long mDownloadCount;

    @SerializedName("downloadUrl")
    private String mDownloadUrl;

    /**
     * Null when imgUrls is absent; the getter and setter pass the list reference through without
     * copying it.
     */
    @SerializedName("imgUrls")
    private List<String> mImgUrls;

    @SerializedName("name")
    private String mName;

    @SerializedName("packageSize")
    private long mPackageSize;

    @SerializedName("platform")
    private int mPlatform;

    @SerializedName("preUrl")
    private String mPreUrl;

    @SerializedName("rid")
    private String mRid;

    @SerializedName("source")
    private int mSource;

    /**
     * Stored as a long exactly as sent; the class does no time conversion.
     */
    @SerializedName("time")
    private long mTime;

    /**
     * Parsed as a float from a JSON number, so 1.10 and 1.1 become the same value and any trailing
     * zero is lost.
     */
    @SerializedName("version")
    private float mVersion;

    @SerializedName("isGif")
    private boolean mIsGif;

    @SerializedName("isNew")
    private boolean mIsNew;

    public String getAuthor() {
        return mAuthor;
    }

    public String getAuthorDesc() {
        return mAuthorDesc;
    }

    public String getAuthorUrl() {
        return mAuthorUrl;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getDetail() {
        return mDetail;
    }

    public long getDownloadCount() {
        return mDownloadCount;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public List<String> getImgUrls() {
        return mImgUrls;
    }

    public String getName() {
        return mName;
    }

    public long getPackageSize() {
        return mPackageSize;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public String getPreUrl() {
        return mPreUrl;
    }

    public String getRid() {
        return mRid;
    }

    public int getSource() {
        return mSource;
    }

    public long getTime() {
        return mTime;
    }

    public float getVersion() {
        return mVersion;
    }

    /**
     * The accessors for the isGif and isNew keys drop the Is from the field names: isGif and isNew
     * read them, and setGif and setNew write them.
     */
    public boolean isGif() {
        return mIsGif;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public void setAuthorDesc(String authorDesc) {
        mAuthorDesc = authorDesc;
    }

    public void setAuthorUrl(String authorUrl) {
        mAuthorUrl = authorUrl;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setDetail(String detail) {
        mDetail = detail;
    }

    public void setDownloadCount(long downloadCount) {
        mDownloadCount = downloadCount;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public void setGif(boolean gif) {
        mIsGif = gif;
    }

    public void setImgUrls(List<String> imgUrls) {
        mImgUrls = imgUrls;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setNew(boolean aNew) {
        mIsNew = aNew;
    }

    public void setPackageSize(long packageSize) {
        mPackageSize = packageSize;
    }

    public void setPlatform(int platform) {
        mPlatform = platform;
    }

    public void setPreUrl(String preUrl) {
        mPreUrl = preUrl;
    }

    public void setRid(String rid) {
        mRid = rid;
    }

    public void setSource(int source) {
        mSource = source;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public void setVersion(float version) {
        mVersion = version;
    }
}
