/*
 * Holds one user's profile, account balances, cart counts, contact and referral data as a
 * Serializable bean, with most values kept as strings. Most getters return the raw field, but
 * several replace an empty or non-numeric value with a display default, so callers can show the
 * result without null checks. getMarkName falls back on getUserNickName, so the two defaults chain
 * together. A user can link to a superior and a subordinate UserInfo and to a GroupInfo, and
 * toString prints these nested objects through their own toString.
 */
package com.bravivio.sxdr.entity;

import com.bravivio.sxdr.server.ServerUrl;
import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户对象
 */
public class UserInfo implements Serializable {

    /**
     * Numeric id kept apart from the string userId; only getuId and setuId touch it here.
     */
    private long uId;

    /**
     * String id of the user; the home page in this document skips its group lookup when this is
     * empty.
     */
    private String userId;
    private String userCode; // 用户名
    private String userHeadImg; //用户头像
    private String userDateTime; //用户注册时间
    private String userSex; //用户性别
    private String userPassword; //用户密码
    private String userPhone; //用户电话
    private String userNickName; //用户昵称
    private String userBirthday;//用户生日
    private String userState;//状态
    /**
     * Stored as received; getBalance, not this field, does the numeric check and formatting.
     */
    private String balance; //账户金额
    private String markNameLetter;//备注名首字母
    private String markName; //用户备注可能为空默认名称
    private String cartNum; // 购物车商品数量
    private String countCar; //拼单用户购物车商品数量
    private String pUserId; //上级用户
    private String sUserId; //下级用户
    private String checkMessage;// 好友验证消息
    private String contactState; //好友状态
    private String contactId;
    private String orderId; // 订单选择的充值用户
    private String address;//地址
    private String balanceA;// 余额转入金额
    private String balanceB; // 推广转入金额
    private String vipName; // 用户vip名称
    private String countSuffer;// 推广总量
    private String maxSuffer; //超级推广员
    private boolean GroupUserCheck;
    private boolean isCheck; // 选取充值

    private UserInfo sUser; //下级用户对象
    private UserInfo pUser; //上级用户对象
    private GroupInfo groupInfo;
    /**
     * Starts as an empty list, so getCartIdList returns a non-null list until setCartIdList
     * replaces it with whatever list is passed.
     */
    private List<String> cartIdList = new ArrayList<>();

    public String getUserCode() {
        return userCode;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public boolean isGroupUserCheck() {
        return GroupUserCheck;
    }

    public void setGroupUserCheck(boolean groupUserCheck) {
        GroupUserCheck = groupUserCheck;
    }

    public String getContactState() {
        return contactState;
    }

    public void setContactState(String contactState) {
        this.contactState = contactState;
    }

    public String getCountSuffer() {
        return countSuffer;
    }

    public void setCountSuffer(String countSuffer) {
        this.countSuffer = countSuffer;
    }

    public String getMaxSuffer() {
        return maxSuffer;
    }

    public void setMaxSuffer(String maxSuffer) {
        this.maxSuffer = maxSuffer;
    }

    public String getVipName() {
        // A null or empty VIP name reads as "VIP0"; any other text is returned unchanged.
        return StringUtils.isEmpty(vipName) ? "VIP0" : vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public String getBalanceA() {
        // Only a non-empty value that StringUtils.isNumeric accepts is parsed to double and
        // formatted by StringUtils.twoNum; null, "" or text such as "abc" give "0". getBalanceB
        // and getBalance use the same rule.
        return !StringUtils.isEmpty(balanceA) && StringUtils.isNumeric(balanceA) ? StringUtils.twoNum(Double.parseDouble(balanceA)) : "0";
    }

    public void setBalanceA(String balanceA) {
        this.balanceA = balanceA;
    }

    public String getBalanceB() {
        // Same rule as getBalanceA, applied to the promotion transfer amount.
        return !StringUtils.isEmpty(balanceB) && StringUtils.isNumeric(balanceB) ? StringUtils.twoNum(Double.parseDouble(balanceB)) : "0";
    }

    public void setBalanceB(String balanceB) {
        this.balanceB = balanceB;
    }

    public String getAddress() {
        // A missing address shows the placeholder "暂无地址" instead of null or "".
        return StringUtils.isEmpty(address) ? "暂无地址" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBalance() {
        // Same numeric check and twoNum formatting as the two transfer amounts; non-numeric text
        // reads as "0".
        return !StringUtils.isEmpty(balance) && StringUtils.isNumeric(balance) ? StringUtils.twoNum(Double.parseDouble(balance)) : "0";
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getContactId() {
        return contactId;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public UserInfo getsUser() {
        return sUser;
    }

    public void setsUser(UserInfo sUser) {
        this.sUser = sUser;
    }

    public UserInfo getpUser() {
        return pUser;
    }

    public void setpUser(UserInfo pUser) {
        this.pUser = pUser;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }

    public String getpUserId() {
        return pUserId;
    }

    public void setpUserId(String pUserId) {
        this.pUserId = pUserId;
    }

    public String getsUserId() {
        return sUserId;
    }

    public void setsUserId(String sUserId) {
        this.sUserId = sUserId;
    }

    public String getCountCar() {
        // Empty becomes "0"; any other text is passed through without a numeric check.
        return StringUtils.isEmpty(countCar) ? "0" : countCar;
    }

    public void setCountCar(String countCar) {
        this.countCar = countCar;
    }

    public List<String> getCartIdList() {
        return cartIdList;
    }

    public void setCartIdList(List<String> cartIdList) {
        this.cartIdList = cartIdList;
    }

    public String getCartNum() {
        // Empty becomes "0", the same rule as getCountCar; other text is not validated.
        return StringUtils.isEmpty(cartNum) ? "0" : cartNum;
    }

    public void setCartNum(String cartNum) {
        this.cartNum = cartNum;
    }

    public String getMarkName() {
        // A remark that is set wins even when a nickname exists; with neither set, the
        // getUserNickName fallback makes this "新用户".
        return StringUtils.isEmpty(markName) ? getUserNickName() : markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getMarkNameLetter() {
        // Returns only the first character, upper-cased, so "zhang" gives "Z"; null or empty gives
        // "#".
        return !StringUtils.isEmpty(markNameLetter) ? markNameLetter.substring(0, 1).toUpperCase() : "#";
    }

    public void setMarkNameLetter(String markNameLetter) {
        this.markNameLetter = markNameLetter;
    }

    public long getuId() {
        return uId;
    }

    public void setuId(long uId) {
        this.uId = uId;
    }

    public String getUserState() {
        return userState;
    }

    public void setUserState(String userState) {
        this.userState = userState;
    }

    public String getUserHeadImg() {
        // Empty gives "". A value starting with "http:" or "https:" is returned as is. Anything else
        // gets ServerUrl.mainUrl prepended: "/img/a.png" becomes mainUrl + "/img/a.png".
        return StringUtils.isEmpty(userHeadImg) ? "" : (userHeadImg.startsWith("http:") || userHeadImg.startsWith("https:") ? userHeadImg : ServerUrl.mainUrl + userHeadImg);
    }

    /**
     * Stores the path as given; the server prefix is added only on read by getUserHeadImg.
     */
    public void setUserHeadImg(String userHeadImg) {
        this.userHeadImg = userHeadImg;
    }

    public String getUserDateTime() {
        return userDateTime;
    }

    public void setUserDateTime(String userDateTime) {
        this.userDateTime = userDateTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserNickName() {
        // A null or empty nickname reads as "新用户", which getMarkName also inherits.
        return StringUtils.isEmpty(userNickName) ? "新用户" : userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    @Override
    public String toString() {
        // Prints the raw fields, not the getter defaults, so an unset balance shows as null here
        // rather than "0".
        return "UserInfo{" +
                "userState='" + userState + '\'' +
                ", userHeadImg='" + userHeadImg + '\'' +
                ", userDateTime='" + userDateTime + '\'' +
                ", userId='" + userId + '\'' +
                ", userSex='" + userSex + '\'' +
                ", userPassword='" + userPassword + '\'' +
                ", userPhone='" + userPhone + '\'' +
                ", userNickName='" + userNickName + '\'' +
                ", userBirthday='" + userBirthday + '\'' +
                ", balance='" + balance + '\'' +
                ", markNameLetter='" + markNameLetter + '\'' +
                ", markName='" + markName + '\'' +
                ", cartNum='" + cartNum + '\'' +
                ", countCar='" + countCar + '\'' +
                ", pUserId='" + pUserId + '\'' +
                ", sUserId='" + sUserId + '\'' +
                ", checkMessage='" + checkMessage + '\'' +
                ", contactId='" + contactId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", address='" + address + '\'' +
                ", balanceA='" + balanceA + '\'' +
                ", balanceB='" + balanceB + '\'' +
                ", vipName='" + vipName + '\'' +
                ", countSuffer='" + countSuffer + '\'' +
                ", maxSuffer='" + maxSuffer + '\'' +
                ", contactState='" + contactState + '\'' +
                ", GroupUserCheck=" + GroupUserCheck +
                ", userCode='" + userCode + '\'' +
                ", isCheck=" + isCheck +
                ", sUser=" + sUser +
                ", pUser=" + pUser +
                ", groupInfo=" + groupInfo +
                ", cartIdList=" + cartIdList +
                ", uId=" + uId +
                '}';
    }
}
