/*
 * Holds one product review: its writer, time, text, score and images. The images are kept as raw
 * JSON text and turned into FileImageInfo objects only when read. The getter and setter for images
 * therefore have different types.
 */
package com.bravivio.sxdr.entity;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品评价
 */
public class GoodCommmentInfo implements Serializable {
    private UserInfo user; //评价用户
    private String commentDateTime; //评价时间
    private String commentContent; //评价内容
    private String commentImages; //评价图片
    private String commentLevel; //评分

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getCommentDateTime() {
        return commentDateTime;
    }

    public void setCommentDateTime(String commentDateTime) {
        this.commentDateTime = commentDateTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    /**
     * Same rule as ProductInfo.getProductImages: empty text gives an empty list.
     */
    public List<FileImageInfo> getCommentImages() {
        if (StringUtils.isEmpty(commentImages)) {
            return new ArrayList<>();
        }
        // Otherwise the text must be a JSON array of objects with filePath and fileType. Nothing
        // is cached, so each call parses again and returns a new list; changes to that list are
        // not kept. Malformed text throws from here.
        return JSON.parseArray(commentImages, FileImageInfo.class);
    }

    /**
     * Takes the raw JSON text, unparsed; any error in it only shows up when getCommentImages is
     * called.
     */
    public void setCommentImages(String commentImages) {
        this.commentImages = commentImages;
    }

    public String getCommentLevel() {
        return commentLevel;
    }

    public void setCommentLevel(String commentLevel) {
        this.commentLevel = commentLevel;
    }
}
