/*
 * Data holder for one message-center entry, with accessors for type, page address, id, icon,
 * title, content, time and read state.
 */
package com.dalrerio.info;

/**
 * 消息中心的一条消息
 */
public class MessageInfo {
    /** 消息类别 */
    private String messageType;
    /** 消息页面的地址 */
    private String messagePage;
    private String messageId;
    /** 本地图标（资源 id），0 表示用 messageImgURL */
    private int messageImg;
    private String messageImgURL;
    private String messageTitle;
    private String messageContent;
    /**
     * Free text; nothing here parses or formats it.
     */
    private String messageTime;
    /** 0 未读，1 已读 */
    private int clicked;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessagePage() {
        return messagePage;
    }

    public void setMessagePage(String messagePage) {
        this.messagePage = messagePage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getMessageImg() {
        return messageImg;
    }

    public String getMessageImgURL() {
        return messageImgURL;
    }

    public void setMessageImgURL(String messageImgURL) {
        this.messageImgURL = messageImgURL;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public int getClicked() {
        return clicked;
    }

    /**
     * 0 means unread and 1 means read; other values are stored without checks.
     */
    public void setClicked(int clicked) {
        this.clicked = clicked;
    }
}
