/*
 * Holds one home-page banner: the relative path of its image and the search keywords tied to it,
 * both as strings that stay null until set.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 首页广告图
 */
public class ImageInfo implements Serializable {
    private String advertImage; //图片相对路径
    private String advertKeys; //搜索关键字

    public String getAdvertImage() {
        return advertImage;
    }

    public void setAdvertImage(String advertImage) {
        this.advertImage = advertImage;
    }

    public String getAdvertKeys() {
        return advertKeys;
    }

    public void setAdvertKeys(String advertKeys) {
        this.advertKeys = advertKeys;
    }
}
