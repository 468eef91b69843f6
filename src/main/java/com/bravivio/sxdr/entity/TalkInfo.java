/*
 * Holds one post bound from server JSON: text, location, distance, author, circle, comment count
 * and a map of click data. Three getters derive their result. getCountComment defaults an empty
 * count to "0", getUser creates an empty UserInfo when none was set, and getTalkImages parses
 * stored JSON text into ImageInfo objects. toString prints the raw fields, including the images as
 * unparsed text.
 */
package com.bravivio.sxdr.entity;

import com.alibaba.fastjson.JSON;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TalkInfo implements Serializable {

    private String talkTitle; //名称
    private String talkId;//帖子id
    private String talkImages;//话帖大图
    private String talkDateTime;//话帖创建时间
    private String distance;//距离
    private String talkContent; //话帖内容
    private String talkAddress;//话帖地址
    private String userId; // 用户id
    private String talkLatitude;//话帖纬度
    private String talkLongitude;//话帖经度
    private String circleId; //圈子id
    private UserInfo user ;
    private String countComment;//评论量
    /**
     * The getter returns this same map instance with no copy, so changes a caller makes to it show
     * up here.
     */
    private Map<String,String> clicks;//点赞量

    public Map<String, String> getClicks() {
        return clicks;
    }

    public void setClicks(Map<String, String> clicks) {
        this.clicks = clicks;
    }

    public String getCountComment() {
        return StringUtils.isEmpty(countComment) ? "0":countComment;
    }

    public void setCountComment(String countComment) {
        this.countComment = countComment;
    }

    /**
     * On the first read with no user set, stores a new empty UserInfo, so callers can chain into
     * the user without a null check. After that call, toString shows this object instead of null.
     */
    public UserInfo getUser() {
        if (user==null){
            user = new UserInfo();
        }
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getTalkTitle() {
        return talkTitle;
    }

    public void setTalkTitle(String talkTitle) {
        this.talkTitle = talkTitle;
    }

    public String getTalkId() {
        return talkId;
    }

    public void setTalkId(String talkId) {
        this.talkId = talkId;
    }


    /**
     * Unlike ProductInfo.getProductImages, this returns null, not an empty list, when the stored
     * text is empty, so callers must check for null before iterating. Non-empty text is parsed by
     * fastjson on every call and throws on malformed JSON.
     */
    public List<ImageInfo> getTalkImages() {
        return StringUtils.isEmpty(talkImages) ? null : JSON.parseArray(talkImages, ImageInfo.class) ;
    }

    /**
     * Takes the raw JSON array text, while the getter returns parsed ImageInfo objects.
     */
    public void setTalkImages(String talkImages) {
        this.talkImages = talkImages;
    }

    public String getTalkDateTime() {
        return talkDateTime;
    }

    public void setTalkDateTime(String talkDateTime) {
        this.talkDateTime = talkDateTime;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTalkContent() {
        return talkContent;
    }

    public void setTalkContent(String talkContent) {
        this.talkContent = talkContent;
    }

    public String getTalkAddress() {
        return talkAddress;
    }

    public void setTalkAddress(String talkAddress) {
        this.talkAddress = talkAddress;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTalkLatitude() {
        return talkLatitude;
    }

    public void setTalkLatitude(String talkLatitude) {
        this.talkLatitude = talkLatitude;
    }

    public String getTalkLongitude() {
        return talkLongitude;
    }

    public void setTalkLongitude(String talkLongitude) {
        this.talkLongitude = talkLongitude;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    @Override
    public String toString() {
        return "TalkInfo{" +
                "talkTitle='" + talkTitle + '\'' +
                ", talkId='" + talkId + '\'' +
                ", talkImages='" + talkImages + '\'' +
                ", talkDateTime='" + talkDateTime + '\'' +
                ", distance='" + distance + '\'' +
                ", talkContent='" + talkContent + '\'' +
                ", talkAddress='" + talkAddress + '\'' +
                ", userId='" + userId + '\'' +
                ", talkLatitude='" + talkLatitude + '\'' +
                ", talkLongitude='" + talkLongitude + '\'' +
                ", circleId='" + circleId + '\'' +
                ", user=" + user +
                ", countComment='" + countComment + '\'' +
                ", clicks=" + clicks +
                '}';
    }
}
