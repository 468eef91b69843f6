/*
 * Callbacks for a third-party login; LoginApi calls onLogin, onCancel and onError, each only for
 * the user-info action.
 */
package com.bravivio.sxdr.login;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface OnLoginListener {

    /**
     * 在此判断是否已有此账号，没有则进入注册界面
     *
     */
    public boolean onLogin(Platform platform, HashMap<String, Object> res);

    public boolean onCancel(Platform platform);

    public boolean onRegister(UserInfo info);

    public boolean onError(Platform platform);

}
