/*
 * Holds one comment on a post: its text, the writer, and for a reply the id and user being
 * answered. A plain comment and a reply differ only in toUserId and toUser.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 动态的评论
 */
public class CommentInfo implements Serializable {
    private String commentId;
    private String commentContent; //评论内容
    /**
     * The "-1" marker is text, so telling a reply from a plain comment means comparing strings,
     * not numbers.
     */
    private String toUserId; //被回复用户id, -1 为没有
    private UserInfo user; //评论用户
    private UserInfo toUser; //被回复用户

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public UserInfo getToUser() {
        return toUser;
    }

    public void setToUser(UserInfo toUser) {
        this.toUser = toUser;
    }
}
