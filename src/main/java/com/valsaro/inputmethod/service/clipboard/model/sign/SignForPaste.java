package com.valsaro.inputmethod.service.clipboard.model.sign;

import android.os.Parcel;
import android.os.Parcelable;

import com.valsaro.annotation.DbColumn;
import com.valsaro.annotation.DbTable;
import com.valsaro.cache.BaseModel;

/** One quick signature for paste, keyed by its creation time. It crosses processes as a Parcelable. */
@DbTable(name = "sign_for_paste_table")
public class SignForPaste extends BaseModel implements Parcelable {

    @DbColumn(columnName = "content")
    public String content;

    @DbColumn(columnName = "create_time")
    public long createTime;

    public SignForPaste() {
    }

    protected SignForPaste(Parcel in) {
        setId(in.readLong());
        content = in.readString();
        createTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeString(content);
        dest.writeLong(createTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SignForPaste> CREATOR = new Creator<SignForPaste>() {
        @Override
        public SignForPaste createFromParcel(Parcel in) {
            return new SignForPaste(in);
        }

        @Override
        public SignForPaste[] newArray(int size) {
            return new SignForPaste[size];
        }
    };
}
