/*
 * Reads and upserts cached user profiles (user name, nickname, head URL) through LitePal's
 * DataSupport queries. getUserInfo looks up one row by user name and returns an empty HXUserInfo
 * on blank input, a failed query or no match. The two update methods share one rule set: one takes
 * the sender and attributes from a received message, the other takes the values directly. Both
 * insert a row when none is found and otherwise write only the fields that differ. A query
 * exception is logged and handled like no match.
 */
package com.bravivio.androidhxbase.db;

import android.util.Log;

import com.bravivio.androidhxbase.entitiy.HXUserInfo;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

import self.androidbase.utils.StringUtils;

public class DBUtil {

    /**
     * 根据用户ID 返回当前用户对象
     */
    public static HXUserInfo getUserInfo(String userName){
        HXUserInfo hxUserInfo = null;
        // Blank names and failed lookups give a fresh HXUserInfo rather than null, so callers can
        // chain getters such as getNickName() directly.
        if (StringUtils.isEmpty(userName)) return new HXUserInfo();
        // Only these three columns are loaded; the where clause binds userName as a parameter.
        ClusterQuery clusterQuery = DataSupport.select("userName","nickName","userHeadUrl").where("userName = ?", userName);
        if (clusterQuery == null) return new HXUserInfo();
        List<HXUserInfo> list = null;
        try {
            list =  clusterQuery.find(HXUserInfo.class);
        }catch (Exception e){
            Log.d("tag","Exception:"+e.toString());
        }
        // If several rows share the user name, the first one returned is used.
        if (list != null && list.size() >0){
            hxUserInfo = list.get(0);
        }else {
            hxUserInfo = new HXUserInfo();
        }
        return hxUserInfo;
    }

    /**
     * Returns true only when a stored row was found and either both values are non-blank (even if
     * neither differed) or the single non-blank value differed and was written. Inserting a new
     * row, a blank sender or a null query all give false. Example: stored nickname "A", message
     * nickName "B", headUrl "" updates the nickname and returns true.
     */
    public static boolean updateUserInfoReturnBool(EMMessage emMessage) {
        boolean flag = false;
        String userName = emMessage.getFrom();
        if (StringUtils.isEmpty(userName)) return flag;
        // Missing attributes default to an empty string, which counts as absent below and is
        // stored as is when a new row is inserted.
        String nickName = emMessage.getStringAttribute("nickName", "");
        String headUrl = emMessage.getStringAttribute("headUrl", "");
        Log.d("tag", "userName:" + userName);
        ClusterQuery clusterQuery = DataSupport.select("userName", "nickName", "userHeadUrl").where("userName = ?", userName);
        if (clusterQuery != null) {
            List<HXUserInfo> list = null;
            try {
                list = clusterQuery.find(HXUserInfo.class);
            } catch (Exception e) {
                Log.d("tag", "Exception:" + e.toString());
            }
            if (list != null && list.size() > 0) {
                HXUserInfo hxUserInfo = list.get(0);
                // With both values present, each is compared and written on its own, so one call
                // can issue up to two updates of the same row.
                if (!StringUtils.isEmpty(nickName) && !StringUtils.isEmpty(headUrl)) {
                    if (!nickName.equals(hxUserInfo.getNickName())) {
                        hxUserInfo.setNickName(nickName);
                        hxUserInfo.update(hxUserInfo.getId());
                    }
                    if (!headUrl.equals(hxUserInfo.getUserHeadUrl())) {
                        hxUserInfo.setUserHeadUrl(headUrl);
                        hxUserInfo.update(hxUserInfo.getId());
                    }
                    flag = true;
                } else if (!StringUtils.isEmpty(nickName) && !nickName.equals(hxUserInfo.getNickName())) {
                    hxUserInfo.setNickName(nickName);
                    hxUserInfo.update(hxUserInfo.getId());
                    flag = true;
                } else if (!StringUtils.isEmpty(headUrl) && !headUrl.equals(hxUserInfo.getUserHeadUrl())) {
                    hxUserInfo.setUserHeadUrl(headUrl);
                    hxUserInfo.update(hxUserInfo.getId());
                    flag = true;
                }
            } else {
                // No stored row (or the query threw): a row is inserted with the values as given,
                // blanks included, and the result stays false.
                HXUserInfo hxUserInfo = new HXUserInfo();
                hxUserInfo.setUserName(userName);
                hxUserInfo.setNickName(nickName);
                hxUserInfo.setUserHeadUrl(headUrl);
                hxUserInfo.save();
            }
        }
        return flag;
    }


    /**
     * Same lookup, update rules and return value as the message overload, with the three values
     * passed in directly.
     */
    public static boolean updateUserInfoReturnBool(String userName,String nickName, String headUrl) {
        boolean flag = false;
        if (StringUtils.isEmpty(userName)) return flag;
        ClusterQuery clusterQuery = DataSupport.select("userName", "nickName", "userHeadUrl").where("userName = ?", userName);
        if (clusterQuery != null) {
            List<HXUserInfo> list = null;
            try {
                list = clusterQuery.find(HXUserInfo.class);
            } catch (Exception e) {
                Log.d("tag", "Exception:" + e.toString());
            }
            if (list != null && list.size() > 0) {
                HXUserInfo hxUserInfo = list.get(0);
                if (!StringUtils.isEmpty(nickName) && !StringUtils.isEmpty(headUrl)) {
                    if (!nickName.equals(hxUserInfo.getNickName())) {
                        hxUserInfo.setNickName(nickName);
                        hxUserInfo.update(hxUserInfo.getId());
                    }
                    if (!headUrl.equals(hxUserInfo.getUserHeadUrl())) {
                        hxUserInfo.setUserHeadUrl(headUrl);
                        hxUserInfo.update(hxUserInfo.getId());
                    }
                    flag = true;
                } else if (!StringUtils.isEmpty(nickName) && !nickName.equals(hxUserInfo.getNickName())) {
                    hxUserInfo.setNickName(nickName);
                    hxUserInfo.update(hxUserInfo.getId());
                    flag = true;
                } else if (!StringUtils.isEmpty(headUrl) && !headUrl.equals(hxUserInfo.getUserHeadUrl())) {
                    hxUserInfo.setUserHeadUrl(headUrl);
                    hxUserInfo.update(hxUserInfo.getId());
                    flag = true;
                }
            } else {
                HXUserInfo hxUserInfo = new HXUserInfo();
                hxUserInfo.setUserName(userName);
                hxUserInfo.setNickName(nickName);
                hxUserInfo.setUserHeadUrl(headUrl);
                hxUserInfo.save();
            }
        }
        return flag;
    }
}
