/*
 * Shared constants: chat type codes, a group ID that the conversation list treats specially,
 * chat-type names and broadcast action strings.
 */
package com.bravivio.androidhxbase.constant;

public class Constant {

    public static final int  CHATTYPE_SINGLE = 1;
    public static final int  CHATTYPE_GROUP = 2;
    public static final int  CHATTYPE_CHATROOM = 3;

    public static final  String DRBGroup = "10662479724545";//默认公共群ID

    /**
     * Compared with EMMessage.ChatType names to route group and chat-room messages.
     */
    public static final  String GroupChat = "GroupChat";//群聊
    public static final  String ChatRoom = "ChatRoom";//聊天室

    public static final String ChatColse = "ChatColse"; //销毁当前聊天页面广播监听

    public final static String onNewMessage = "onNewMessage"; //监听信息
    public final static String onUpdateUserInfo = "onUpdateUserInfo"; //监听头像用户名变化

}
