/*
 * Holds an immutable pair: a level name and the text describing how to reach it, both set once in
 * the constructor.
 */
package com.dalrerio.info;

/**
 * 会员等级说明的一行：等级与升到该级的条件
 */
public class LevelInfo {
    private String userLevel;
    private String levelDetail;

    public LevelInfo(String userLevel, String levelDetail) {
        this.userLevel = userLevel;
        this.levelDetail = levelDetail;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getLevelDetail() {
        return levelDetail;
    }
}
