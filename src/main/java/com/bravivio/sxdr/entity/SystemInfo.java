/*
 * Holds one system notice as its text and its time, both strings. The time is not parsed here, so
 * it is shown or compared as whatever text was set.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 系统通知
 */
public class SystemInfo implements Serializable {
    private String messageContent; //通知内容
    private String messageDateTime; //通知时间

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageDateTime() {
        return messageDateTime;
    }

    public void setMessageDateTime(String messageDateTime) {
        this.messageDateTime = messageDateTime;
    }
}
