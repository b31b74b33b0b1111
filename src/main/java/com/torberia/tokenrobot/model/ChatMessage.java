/*
 * Chat message with a direction, content text, an extra string and a send time, whose display form
 * timeText is kept in step with it by setSentAt.
 */
package com.torberia.tokenrobot.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatMessage {
    private Date sentAt;
    private String timeText;
    private String extra;
    private MessageDirection direction;
    private String content;

    public ChatMessage() {
    }

    /**
     * Stamps the message with the current time so timeText is filled; the no-argument constructor
     * leaves both time fields null.
     */
    public ChatMessage(MessageDirection direction, String content) {
        super();
        this.direction = direction;
        this.content = content;
        setSentAt(new Date());
    }

    public String getTimeText() {
        return timeText;
    }

    public Date getSentAt() {
        return sentAt;
    }

    /**
     * The date must not be null because it is formatted at once. timeText uses "MM-dd HH:mm":
     * two-digit month and day, then 24-hour time, with no year.
     */
    public void setSentAt(Date sentAt) {
        this.sentAt = sentAt;
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        timeText = formatter.format(sentAt);
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public MessageDirection getDirection() {
        return direction;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public enum MessageDirection {
        INPUT, OUTPUT
    }
}
