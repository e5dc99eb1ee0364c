/*
 * Gson-mapped record of one coin task. It is used both as an entry in a CoinTasksInfo detail list
 * and as the taskDetail of an operate response. It holds plain state with no checks, and any key
 * the JSON lacks leaves its field at 0, false or null.
 */
package com.valsaro.inputmethod.service.assist.http.request.model.coin;

import com.google.gson.annotations.SerializedName;

public class CoinTaskSingleInfo {
    @SerializedName("completeTimes")
    private int mCompleteTimes;

    @SerializedName("goldCount")
    private int mGoldCount;

    @SerializedName("jumpText")
    private String mJumpText;

    @SerializedName("jumpTo")
    private String mJumpTo;

    /**
     * Kept as a raw int with no constants defined in this class, so whatever value the server
     * sends is stored unchanged.
     */
    @SerializedName("jumpType")
    private int mJumpType;

    @SerializedName("missionDesc")
    private String mMissionDesc;

    @SerializedName("needBeidianReg")
    private boolean mNeedBeidianReg;

    @SerializedName("needBeidianSeller")
    private boolean mNeedBeidianSeller;

    @SerializedName("needLogin")
    private boolean mNeedLogin;

    @SerializedName("repeatTime")
    private int mRepeatTime;

    /**
     * Read independently of mRepeatTime; nothing in this class ties the two values together.
     */
    @SerializedName("repeatable")
    private boolean mRepeatable;

    @SerializedName("spell")
    private String mSpell;

    /**
     * Raw int like mJumpType; a missing status key reads as 0.
     */
    @SerializedName("status")
    private int mStatus;

    /**
     * Filled from the key missionId, not taskId, and missionName below fills mTaskName, so
     * renaming these Java fields does not change the wire format.
     */
    @SerializedName("missionId")
    private int mTaskId;

    @SerializedName("missionName")
    private String mTaskName;

    public int getCompleteTimes() {
        return mCompleteTimes;
    }

    public int getGoldCount() {
        return mGoldCount;
    }

    public String getJumpText() {
        return mJumpText;
    }

    public String getJumpTo() {
        return mJumpTo;
    }

    public int getJumpType() {
        return mJumpType;
    }

    public String getMissionDesc() {
        return mMissionDesc;
    }

    /**
     * The boolean getters here use the get prefix rather than is, so callers and any bean-style
     * tooling see getNeedLogin, not isNeedLogin.
     */
    public boolean getNeedBeidianReg() {
        return mNeedBeidianReg;
    }

    public boolean getNeedBeidianSeller() {
        return mNeedBeidianSeller;
    }

    public boolean getNeedLogin() {
        return mNeedLogin;
    }

    public int getRepeatTime() {
        return mRepeatTime;
    }

    public boolean getRepeatable() {
        return mRepeatable;
    }

    public String getSpell() {
        return mSpell;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getTaskId() {
        return mTaskId;
    }

    public String getTaskName() {
        return mTaskName;
    }

    public void setCompleteTimes(int completeTimes) {
        mCompleteTimes = completeTimes;
    }

    public void setGoldCount(int goldCount) {
        mGoldCount = goldCount;
    }

    public void setJumpText(String jumpText) {
        mJumpText = jumpText;
    }

    public void setJumpTo(String jumpTo) {
        mJumpTo = jumpTo;
    }

    public void setJumpType(int jumpType) {
        mJumpType = jumpType;
    }

    public void setMissionDesc(String missionDesc) {
        mMissionDesc = missionDesc;
    }

    public void setNeedBeidianReg(boolean needBeidianReg) {
        mNeedBeidianReg = needBeidianReg;
    }

    public void setNeedBeidianSeller(boolean needBeidianSeller) {
        mNeedBeidianSeller = needBeidianSeller;
    }

    public void setNeedLogin(boolean needLogin) {
        mNeedLogin = needLogin;
    }

    public void setRepeatTime(int repeatTime) {
        mRepeatTime = repeatTime;
    }

    public void setRepeatable(boolean repeatable) {
        mRepeatable = repeatable;
    }

    public void setSpell(String spell) {
        mSpell = spell;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Stores an int, while OperateCoinTaskRequestInfo takes a long mission id, so this value
     * widens into it without loss.
     */
    public void setTaskId(int taskId) {
        mTaskId = taskId;
    }

    public void setTaskName(String taskName) {
        mTaskName = taskName;
    }
}
