/*
 * Holds the signed-in user's session and profile. It stores the session id and lifetime, the login
 * flag, the unread message count, and flags for a bound phone, ID number and payment password. It
 * also keeps identity and contact details, balances in points, verification status, level and
 * points. Every String field starts as "" rather than null, so getters return empty text until
 * set, unless a setter is passed null. Several fields, among them lifeTime, eMail, realName, sex,
 * age, id, createTime, address and mId, have setters but no getters in this class.
 */
package com.dalrerio.info;

/**
 * 当前用户的信息，登录后由 user.all 填写
 */
public class UserInfo {
    /**
     * Empty until a login fills it in, so callers can test for length zero instead of null.
     */
    private String sessionId = "";
    private long lifeTime;
    /**
     * Written through setIsLoginSuccess; the setter's name does not follow the isLoginSuccess
     * getter.
     */
    private boolean loginSuccess;
    /** 未读消息数 */
    private int newMsg;
    /**
     * These three flags are set independently of tel and idNum, so a flag and its text can
     * disagree if only one of them is updated.
     */
    private boolean hasTel;
    private boolean hasIDNum;
    private boolean hasPayPwd;
    /** 身份证号 */
    private String idNum = "";
    private String eMail = "";
    /** 登录用户名 */
    private String userAccount = "";
    /** 真实姓名 */
    private String realName = "";
    private String tel = "";
    private String nickName = "";
    private String sex = "";
    private int age;
    private String avatarUrl = "";
    /** 余额（点） */
    private int amount;
    private int id;
    /** 冻结的点数 */
    private int frozenAmount;
    /**
     * Stored as a plain int from the reply; nothing here converts it.
     */
    private int createTime;
    private String address = "";
    /** 注册的商户 */
    private String mId = "";
    /** 实名认证状态：0 未认证，1 审核中，2 已通过，3 未通过 */
    private int audit;
    private int points;
    private int level;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setLifeTime(long lifeTime) {
        this.lifeTime = lifeTime;
    }

    public boolean isLoginSuccess() {
        return loginSuccess;
    }

    public void setIsLoginSuccess(boolean loginSuccess) {
        this.loginSuccess = loginSuccess;
    }

    public int getNewMsg() {
        return newMsg;
    }

    public void setNewMsg(int newMsg) {
        this.newMsg = newMsg;
    }

    public boolean isHasTel() {
        return hasTel;
    }

    public void setHasTel(boolean hasTel) {
        this.hasTel = hasTel;
    }

    public boolean isHasIDNum() {
        return hasIDNum;
    }

    public void setHasIDNum(boolean hasIDNum) {
        this.hasIDNum = hasIDNum;
    }

    public boolean isHasPayPwd() {
        return hasPayPwd;
    }

    public void setHasPayPwd(boolean hasPayPwd) {
        this.hasPayPwd = hasPayPwd;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * Frozen points are kept in frozenAmount and are not subtracted here, so a figure net of
     * frozen points must be computed by the caller: 500 with 120 frozen gives 380.
     */
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFrozenAmount() {
        return frozenAmount;
    }

    public void setFrozenAmount(int frozenAmount) {
        this.frozenAmount = frozenAmount;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * Returns the raw code; nothing here keeps it within the four listed values.
     */
    public int getAudit() {
        return audit;
    }

    public void setAudit(int audit) {
        this.audit = audit;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
