/*
 * Represents one entry with its user, image list, praises and comments, built from text fields.
 * getUser lazily creates an empty UserInfo, getDynamicImages parses the stored JSON image text on
 * every call, and getDynamicDateTime turns null into "". The praises and comments lists are
 * returned as stored and may be null. toString leaves out targetId, targetType and praises.
 */
package com.bravivio.sxdr.entity;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicInfo implements Serializable {
    private String targetId;
    private String targetType;
    private String dynamicDateTime;
    private String dynamicId;
    private String userId;
    private String dynamicAddress;
    private String dynamicContent;
    private String dynamicLatitude;
    private String dynamicLongitude;
    /**
     * JSON array text, turned into FileImageInfo objects by getDynamicImages.
     */
    private String dynamicImages;
    private UserInfo user;
    /**
     * Held as set; no getter substitutes an empty list, so a null here or in comments reaches
     * callers.
     */
    private List<PraisesInfo> praises;
    private List<CommentInfo> comments;

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public List<PraisesInfo> getPraises() {
        return praises;
    }

    public void setPraises(List<PraisesInfo> praises) {
        this.praises = praises;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public void setComments(List<CommentInfo> comments) {
        this.comments = comments;
    }

    public UserInfo getUser() {
        // A missing user is replaced by a new empty UserInfo and stored, so callers never receive
        // null. The getter therefore changes state, and a later toString or serialization includes
        // that created object.
        if (user == null) {
            user = new UserInfo();
        }
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getDynamicDateTime() {
        // Null or empty becomes "", so the text can be shown directly.
        return StringUtils.isEmpty(dynamicDateTime) ? "" : dynamicDateTime;
    }

    public void setDynamicDateTime(String dynamicDateTime) {
        this.dynamicDateTime = dynamicDateTime;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDynamicAddress() {
        return dynamicAddress;
    }

    public void setDynamicAddress(String dynamicAddress) {
        this.dynamicAddress = dynamicAddress;
    }

    public String getDynamicContent() {
        return dynamicContent;
    }

    public void setDynamicContent(String dynamicContent) {
        this.dynamicContent = dynamicContent;
    }

    public String getDynamicLatitude() {
        return dynamicLatitude;
    }

    public void setDynamicLatitude(String dynamicLatitude) {
        this.dynamicLatitude = dynamicLatitude;
    }

    public String getDynamicLongitude() {
        return dynamicLongitude;
    }

    public void setDynamicLongitude(String dynamicLongitude) {
        this.dynamicLongitude = dynamicLongitude;
    }

    /**
     * Each call returns a new list, so edits to it never write back to dynamicImages; to change
     * the images, pass new JSON text to setDynamicImages.
     */
    public List<FileImageInfo> getDynamicImages() {

        List<FileImageInfo> list = new ArrayList<FileImageInfo>();
        // Null or empty text returns the empty ArrayList without parsing; otherwise fastjson
        // parseArray maps each element to a FileImageInfo.
        if (StringUtils.isEmpty(dynamicImages)) {
            return list;
        } else {
            return JSON.parseArray(dynamicImages, FileImageInfo.class);
        }
    }

    public void setDynamicImages(String dynamicImages) {
        this.dynamicImages = dynamicImages;
    }

    @Override
    public String toString() {
        // Prints raw fields, so dynamicImages appears as JSON text and user is null unless it was
        // set or created by getUser.
        return "DynamicInfo{" +
                "dynamicDateTime='" + dynamicDateTime + '\'' +
                ", dynamicId='" + dynamicId + '\'' +
                ", userId='" + userId + '\'' +
                ", dynamicAddress='" + dynamicAddress + '\'' +
                ", dynamicContent='" + dynamicContent + '\'' +
                ", dynamicLatitude='" + dynamicLatitude + '\'' +
                ", dynamicLongitude='" + dynamicLongitude + '\'' +
                ", dynamicImages='" + dynamicImages + '\'' +
                ", user=" + user +
                ", comments=" + comments +
                '}';
    }
}
