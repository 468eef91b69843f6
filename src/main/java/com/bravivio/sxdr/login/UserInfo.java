package com.bravivio.sxdr.login;

/**
 * 第三方登录的用户, OnLoginListener.onRegister 的参数
 */
public class UserInfo {
}
