// Stand-in for the Hyphenate chat SDK (com.hyphenate): the listener of the logged-in user's incoming
// messages. The stand-in calls onMessageReceived and onCmdMessageReceived; it sends no receipts.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageReadAckReceived(List<EMMessage> messages);

    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
