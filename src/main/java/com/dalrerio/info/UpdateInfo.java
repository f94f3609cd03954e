/*
 * Holds the app version record read from the server: download address, force flag, description and
 * version text. The static isNewer compares two dotted version strings segment by segment as
 * numbers.
 */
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

    /**
     * 版本号逐段按数字比较（1.10 比 1.9 新，1.9.1 比 1.9 新），缺的段按 0
     */
    public static boolean isNewer(String version, String than) {
        // Each dot-separated segment must be integer text: a suffix like "1.2b", an empty segment
        // from "1..2", or an empty string makes Integer.parseInt throw NumberFormatException, and
        // a null argument throws NullPointerException.
        String[] parts = version.trim().split("\\."), thanParts = than.trim().split("\\.");
        // Runs to the longer length, padding the shorter with 0: "1.10" against "1.9" gives 1 = 1,
        // then 10 > 9, so true; "1.9.1" against "1.9" reaches the third segment, 1 > 0, so true.
        for (int i = 0; i < Math.max(parts.length, thanParts.length); i++) {
            int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
            int thanPart = i < thanParts.length ? Integer.parseInt(thanParts[i]) : 0;
            if (part != thanPart) {
                // The first unequal segment decides, so later segments never matter: "2.0" beats
                // "1.99" at the first segment.
                return part > thanPart;
            }
        }
        // Every segment was equal, as with "1.9" against "1.9.0", so the version is not newer.
        return false;
    }
}
