/*
 * LitePal entity that caches a chat peer's nickname and head image URL. Extending DataSupport lets
 * instances be saved and queried through LitePal, which maps each field to a column.
 */
package com.bravivio.androidhxbase.entitiy;

import org.litepal.crud.DataSupport;

/**
 * 本地缓存的聊天对象（用户或群）的昵称和头像，按环信用户名（或群ID）存取
 */
public class HXUserInfo extends DataSupport {
    /**
     * Row id that LitePal fills in on save. It is separate from userName, which holds the
     * chat-side identity.
     */
    private int id;
    private String userName;
    private String nickName;
    private String userHeadUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }
}
