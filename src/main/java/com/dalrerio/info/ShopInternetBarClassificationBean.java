/*
 * Holds two strings, an image reference and a type name, behind plain getters and setters with no
 * validation or derived values.
 */
package com.dalrerio.info;

public class ShopInternetBarClassificationBean {
    private String ivTypeImg;//分类图片地址
    private String tvTypeName;//分类名称

    public String getIvTypeImg() {
        return ivTypeImg;
    }

    public void setIvTypeImg(String ivTypeImg) {
        this.ivTypeImg = ivTypeImg;
    }

    public String getTvTypeName() {
        return tvTypeName;
    }

    public void setTvTypeName(String tvTypeName) {
        this.tvTypeName = tvTypeName;
    }
}
