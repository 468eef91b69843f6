/*
 * Builds and sends Hyphenate messages through EMClient's chat manager: text, location, voice,
 * image, command and video. The send methods share one order. Each creates the message for the
 * recipient, switches it to group chat when asked, attaches the sender's nickName and headUrl as
 * message attributes, registers the status callback and then sends, so the callback is in place
 * before sending starts. The command and video senders skip some of these steps. Every sender
 * except the command one returns the sent message, so callers can show it at once.
 */
package com.bravivio.androidhxbase.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;

public class SendMessageUtil {

    public static SendMessageUtil sendMessageUtil;

    public static SendMessageUtil getInstance() {
        // Returns the stored sendMessageUtil when one has been assigned, otherwise a new instance;
        // the class keeps no state, so any instance behaves the same.
        return sendMessageUtil == null ? new SendMessageUtil() : sendMessageUtil;
    }

    /**
     * 发送文字消息
     *
     * @param toChatUsername
     * @param isGroupChat
     * @param content
     * @param emCallBack
     * @param nickName
     * @param headUrl
     * @param json
     * @return
     */
    public EMMessage sendText(String toChatUsername, boolean isGroupChat, String content, EMCallBack emCallBack, String nickName, String headUrl, String json) {
        // Besides nickName and headUrl, text messages carry a json attribute that is passed
        // through as given.
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        //如果是群聊，设置chattype
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setAttribute("nickName", nickName);
        message.setAttribute("headUrl", headUrl);
        message.setAttribute("json", json);

        // The callback is set before sendMessage so that progress and the result reach it.
        message.setMessageStatusCallback(emCallBack);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * 发送地理位置环信消息
     *
     * @param toChatUsername   用户名（群组以群组id为准）
     * @param isGroupChat      是否为群聊
     * @param emCallBack
     * @param nickName         昵称
     * @param headUrl          头像
     * @param longitude
     * @param latitude
     * @param locationAddress
     * @return
     */
    public EMMessage sendLocation(String toChatUsername, boolean isGroupChat, EMCallBack emCallBack, String nickName, String headUrl, double longitude, double latitude, String locationAddress) {
        // The SDK takes latitude before longitude, the reverse of this method's parameter order.
        EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, locationAddress, toChatUsername);
        //如果是群聊，设置chattype
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setAttribute("nickName", nickName);
        message.setAttribute("headUrl", headUrl);
        message.setMessageStatusCallback(emCallBack);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * 发送环信语音
     *
     * @param toChatUsername
     * @param isGroupChat
     * @param voicePath
     * @param length
     * @param emCallBack
     * @param nickName
     * @param headUrl
     * @return
     */
    public EMMessage sendVoice(String toChatUsername, boolean isGroupChat, String voicePath, int length, EMCallBack emCallBack, String nickName, String headUrl) {
        // voicePath and length are handed to the SDK as given.
        EMMessage message = EMMessage.createVoiceSendMessage(voicePath, length, toChatUsername);
        //如果是群聊，设置chattype
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setAttribute("nickName", nickName);
        message.setAttribute("headUrl", headUrl);
        message.setMessageStatusCallback(emCallBack);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * 发送环信的图片消息
     *
     * @param toChatUsername
     * @param isGroupChat
     * @param imagePath
     * @param emCallBack
     * @param nickName
     * @param headUrl
     * @return
     */
    public EMMessage sendImage(String toChatUsername, boolean isGroupChat, String imagePath, EMCallBack emCallBack, String nickName, String headUrl) {
        // Passing false sends a compressed image rather than the original file.
        EMMessage message = EMMessage.createImageSendMessage(imagePath, false, toChatUsername);
        //如果是群聊，设置chattype
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.setAttribute("nickName", nickName);
        message.setAttribute("headUrl", headUrl);
        message.setMessageStatusCallback(emCallBack);
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }

    /**
     * 发送透传消息
     */
    public void sendCmdMsg(String currentUserId, boolean isGroupChat, String nickName, String headUrl) {
        // The command message is built without a recipient; setReceipt below supplies one from
        // currentUserId.
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        //如果是群聊，设置chattype
        if (isGroupChat) {
            cmdMsg.setChatType(EMMessage.ChatType.GroupChat);
        }
        // Receivers see this fixed action string in the command body.
        String action = "action1";
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        cmdMsg.setReceipt(currentUserId);
        cmdMsg.setAttribute("nickName", nickName);
        cmdMsg.setAttribute("headUrl", headUrl);
        cmdMsg.addBody(cmdBody);
        // No status callback is registered and nothing is returned, so the caller gets no word of
        // delivery.
        EMClient.getInstance().chatManager().sendMessage(cmdMsg);
    }

    /**
     * 发送环信视频消息
     * @param toChatUsername
     * @param isGroupChat
     * @param videoPath
     * @param thumbPath
     * @param videoLength
     * @return
     */
    public EMMessage sendVideoMessage(String toChatUsername, boolean isGroupChat, String videoPath, String thumbPath, int videoLength) {
        // Unlike the other senders, video messages carry no nickName or headUrl attributes and no
        // status callback.
        EMMessage message = EMMessage.createVideoSendMessage(videoPath, thumbPath, videoLength, toChatUsername);
        //如果是群聊，设置chattype
        if (isGroupChat) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        return message;
    }
}
