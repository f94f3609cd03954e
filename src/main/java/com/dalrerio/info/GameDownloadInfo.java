/*
 * Serializable data holder for one downloadable game, with a getter and setter for each field.
 * Being Serializable, it can go into an Intent extra when passed between screens.
 */
package com.dalrerio.info;

import java.io.Serializable;
import java.util.List;

/**
 * 下载游戏的信息，在列表与游戏详情之间传递
 */
public class GameDownloadInfo implements Serializable {
    /**
     * Every field except imageList is a String and stays null until set.
     */
    private String gameId;
    private String gameVersion;
    /** 更新时间（秒） */
    private String gameUpdateTime;
    private String gameTitle;
    /** 下载次数，如 "1200次下载" */
    private String gameDownloadTimes;
    /** 大小，如 "35M" */
    private String gameSize;
    private String gameDescribe;
    /** 游戏类别名称 */
    private String gameType;
    /** 游戏图标地址 */
    private String imageUrl;
    /** 游戏截图地址 */
    private List<String> imageList;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public String getGameUpdateTime() {
        return gameUpdateTime;
    }

    public void setGameUpdateTime(String gameUpdateTime) {
        this.gameUpdateTime = gameUpdateTime;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getGameDownloadTimes() {
        return gameDownloadTimes;
    }

    public void setGameDownloadTimes(String gameDownloadTimes) {
        this.gameDownloadTimes = gameDownloadTimes;
    }

    public String getGameSize() {
        return gameSize;
    }

    public void setGameSize(String gameSize) {
        this.gameSize = gameSize;
    }

    public String getGameDescribe() {
        return gameDescribe;
    }

    public void setGameDescribe(String gameDescribe) {
        this.gameDescribe = gameDescribe;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The same list reference is stored and returned, and it is not copied.
     */
    public List<String> getImageList() {
        return imageList;
    }

    /**
     * The list must itself be serializable, such as an ArrayList, or serializing this object
     * fails.
     */
    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }
}
