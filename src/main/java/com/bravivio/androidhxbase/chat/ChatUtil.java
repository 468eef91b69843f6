/*
 * Wraps the Hyphenate chat and group managers reached through EMClient. It reads, creates and
 * deletes conversations, reads their messages, and creates or fetches groups. Conversation lookups
 * return null when no conversation exists. The group methods hand results back through an Android
 * Handler, setting the message's obj either to the result or to the HyphenateException, so the
 * receiver tells the two apart by type. Only getGroups moves its work to a new thread; the others
 * run on the caller's thread.
 */
package com.bravivio.androidhxbase.chat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.Map;

import self.androidbase.utils.StringUtils;

public class ChatUtil {

    public static ChatUtil chatUtil;

    /**
     * Returns the stored chatUtil when one has been assigned, otherwise a new instance; the class
     * keeps no state of its own, so any instance behaves the same.
     */
    public static ChatUtil getInstance() {
        return chatUtil == null ? new ChatUtil() : chatUtil;
    }

    /**
     * 会话对象列表
     *
     * @return
     */
    public Map<String, EMConversation> getConversations() {
        return EMClient.getInstance().chatManager().getAllConversations();
    }

    /**
     * 会话对话
     *
     * @param userName 用户(群组)id
     * @return
     */
    public EMConversation getConversationForUserName(String userName) {
        // A name that StringUtils.isEmpty treats as empty returns null without asking the SDK.
        if (StringUtils.isEmpty(userName)) {
            return null;
        } else {
            return EMClient.getInstance().chatManager().getConversation(userName);
        }
    }

    /**
     * 创建一个会话
     *
     * @param userName 用户id
     * @param type     会话类型
     * @return
     */
    public EMConversation createConversationForUserName(String userName, EMConversation.EMConversationType type) {
        // Passing true asks the SDK to create the conversation when none exists for this name and
        // type.
        return EMClient.getInstance().chatManager().getConversation(userName, type, true);
    }

    /**
     * 聊天记录
     *
     * @param username user用户对方  group群组的groupId
     * @return
     */
    public List<EMMessage> getChatLogs(String username) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        // Null means no conversation exists for this name, so callers must check before iterating.
        if (conversation != null) {
            return conversation.getAllMessages();
        } else {
            return null;
        }
    }

    /**
     * 获取聊天记录 最后一条
     *
     * @param username user用户对方  group群组的groupId
     * @return
     */
    public EMMessage getMessageId(String username) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        if (conversation != null) {
            return conversation.getLastMessage();
        } else {
            return null;
        }
    }

    /**
     * @param username 对方用户名或者groupid/chatroomid
     * @param msgId    从这个消息向前拉
     * @return
     */
    public List<EMMessage> loadMoreMsgFromDB(String username, String msgId) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
        if (conversation != null) {
            // Loads up to 20 older messages that come before msgId.
            return conversation.loadMoreMsgFromDB(msgId, 20);
        } else {
            return null;
        }
    }

    /**
     * 删除当前会话
     *
     * @param username
     * @param isDelLogs 是否删除与此人的聊天记录
     */
    public void delConversation(String username, boolean isDelLogs) {
        // Deletes the conversation with the given id; with isDelLogs true, its stored messages are
        // deleted too.
        EMClient.getInstance().chatManager().deleteConversation(username, isDelLogs);
    }

    /**
     * @param groupName
     * @param users        用户id数组
     * @param handler      receives the created EMGroup as obj, or the HyphenateException when creation fails
     */
    public void createGroupChat(String groupName, String[] users, final Handler handler) {
        // New groups hold at most 200 members and are private, and only the owner can invite
        // others.
        EMGroupManager.EMGroupOptions option = new EMGroupManager.EMGroupOptions();
        option.maxUsers = 200;
        option.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;

        // Both the reason and the description are sent as empty strings.
        String reason = "";
        try {
            EMGroup emGroup = EMClient.getInstance().groupManager().createGroup(groupName, reason, users, "", option);
            // When createGroup returns null, no message is sent and the handler hears nothing.
            if (emGroup != null) {
                Log.d("TAG", "群信息:" + emGroup.getMembers().toString());
                // The what field stays 0 in both branches, so the type of obj is the only sign of
                // success or failure.
                Message message = new Message();
                message.obj = emGroup;
                handler.sendMessage(message);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = e;
            handler.sendMessage(message);
        }
    }


    /**
     * 获取群组信息
     *
     * @param groupId
     * @param handler
     */
    public void getGroupInfo(final String groupId, final Handler handler) {
        try {
            // Server call. If it throws, handler receives the HyphenateException as obj instead of
            // the group.
            EMGroup group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
            Message message = new Message();
            message.obj = group;
            handler.sendMessage(message);
        } catch (HyphenateException e) {
            e.printStackTrace();
            Message message = new Message();
            message.obj = e;
            handler.sendMessage(message);
        }
    }

    /**
     * 获取所有群信息
     *
     * @param handler
     */
    public void getGroups(final Handler handler) {
        // The group list is read on a new thread and posted to the handler, which delivers it on
        // the handler's own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<EMGroup> grouplist = EMClient.getInstance().groupManager().getAllGroups();
                Message message = new Message();
                message.obj = grouplist;
                handler.sendMessage(message);
            }
        }).start();
    }
}
