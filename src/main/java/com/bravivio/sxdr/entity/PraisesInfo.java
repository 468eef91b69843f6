/*
 * Records one like on a post as the user who gave it; the user stays null until set.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 动态的点赞
 */
public class PraisesInfo implements Serializable {
    private UserInfo user; //点赞用户

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
