// Stand-in for the Hyphenate chat SDK (com.hyphenate.chat.EMChatManager): keeps each account's
// conversations and delivers a sent message to its recipients' conversations, in this process.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, Map<String, EMConversation>> conversationsByUser = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    private synchronized Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversationsByUser.get(user);
        if (map == null) {
            map = new LinkedHashMap<>();
            conversationsByUser.put(user, map);
        }
        return map;
    }

    private synchronized EMConversation conversation(String user, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> map = conversationsOf(user);
        EMConversation conversation = map.get(id);
        if (conversation == null) {
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        return conversation;
    }

    /**
     * A copy: the caller may add to or remove from it.
     */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversationsOf(EMClient.getInstance().getCurrentUser()));
    }

    public synchronized EMConversation getConversation(String id) {
        return conversationsOf(EMClient.getInstance().getCurrentUser()).get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        if (!createIfNotExists) {
            return getConversation(id);
        }
        return conversation(EMClient.getInstance().getCurrentUser(), id, type);
    }

    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        EMConversation conversation = conversationsOf(EMClient.getInstance().getCurrentUser()).remove(id);
        if (conversation != null && deleteMessages) {
            conversation.clearAllMessages();
        }
        return conversation != null;
    }

    /**
     * The conversations live in memory only, so there is nothing to load.
     */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Stores the message in the sender's conversation with the peer or group, and a received copy
     * (unread) in each recipient's conversation with the sender or group. Command messages are not
     * stored. Then, on the main thread, the message's callback and, when the user logged in by then
     * is a recipient (as a server pushes to the recipient's device), the message listeners are called.
     */
    public void sendMessage(final EMMessage message) {
        if (EMClient.getInstance().getCurrentUser() == null) {
            answer(message, EMError.USER_NOT_LOGIN);
            return;
        }
        boolean isCmd = message.getType() == EMMessage.Type.CMD;
        EMConversation.EMConversationType type = EMConversation.EMConversationType.valueOf(message.getChatType().name());
        String from = message.getFrom();
        List<String> recipients = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            recipients.add(message.getTo());
        } else {
            EMGroup group = EMClient.getInstance().groupManager().findGroup(message.getTo());
            if (group != null) {
                recipients.addAll(group.getMembers());
            }
            recipients.remove(from);
        }
        final Map<String, EMMessage> received = new HashMap<>();
        synchronized (this) {
            if (!isCmd) {
                conversation(from, message.getTo(), type).addMessage(message);
            }
            for (String recipient : recipients) {
                EMMessage copy = message.receivedCopy();
                if (!isCmd) {
                    String id = type == EMConversation.EMConversationType.Chat ? from : message.getTo();
                    conversation(recipient, id, type).addMessage(copy);
                }
                received.put(recipient, copy);
            }
        }
        answer(message, 0);
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                EMMessage forCurrentUser = received.get(EMClient.getInstance().getCurrentUser());
                if (forCurrentUser != null) {
                    List<EMMessage> list = Collections.singletonList(forCurrentUser);
                    for (EMMessageListener listener : listeners) {
                        if (isCmd) {
                            listener.onCmdMessageReceived(list);
                        } else {
                            listener.onMessageReceived(list);
                        }
                    }
                }
            }
        });
    }

    /**
     * Attachments stay where the sender put them, so a download succeeds when that file is there.
     */
    public void downloadAttachment(EMMessage message) {
        String path = ((EMFileMessageBody) message.getBody()).getLocalUrl();
        answer(message, new File(path).exists() ? 0 : EMError.FILE_NOT_FOUND);
    }

    /**
     * Calls the message's status callback later, so one set just after the call is the one called.
     */
    private void answer(final EMMessage message, final int error) {
        EMClient.post(new Runnable() {
            @Override
            public void run() {
                EMCallBack callback = message.getMessageStatusCallback();
                if (callback == null) {
                    return;
                }
                if (error == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(error, "failed");
                }
            }
        });
    }
}
