package com.dalrerio.info;

/**
 * 服务器上的应用版本信息（update.json）
 */
public class UpdateInfo {
    private String apkurl;
    /** 是否强制更新 */
    private boolean force;
    private String description;
    private String version;

    public String getApkurl() {
        return apkurl;
    }

    public void setApkurl(String apkurl) {
        this.apkurl = apkurl;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
