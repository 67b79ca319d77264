/*
 * Holds either one notification message or the unread counters for several message kinds, both
 * filled by the same parser. getListFromJson and getFromJson build a JSONArray or JSONObject from
 * a string and pass each object to getFromJSONObject, which reads every field by key through the
 * Strings helpers. Parse errors are swallowed: the list variant returns whatever it built before
 * the failure, and the single variant returns null.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息体
 * 
 */
public class Message implements Serializable {

    /**
     * The four counters come from system_count, feed_at_count, feed_comment_at_count and
     * notification_count; the fields after them describe a single message.
     */
    private Integer systemCount;
    private Integer feedAtCount;
    private Integer feedCommentAtCount;
    private Integer notificationCount;
    private Integer messageSubType;
    private Integer id;
    private Integer customerUserId;
    private Integer messageType;
    private String title;
    private String content;
    private Date time;
    private Integer readed;
    /**
     * Field name is capitalized; its accessors are still getReadedAt and setReadedAt.
     */
    private Date ReadedAt;
    private Integer sendStatus;
    private Date sendedAt;
    private Integer sourceId;
    private Integer userId;
    private Integer tryCount;
    

    public Integer getMessageSubType() {
        return messageSubType;
    }

    public void setMessageSubType(Integer messageSubType) {
        this.messageSubType = messageSubType;
    }

    public Integer getSystemCount() {
        return systemCount;
    }

    public void setSystemCount(Integer systemCount) {
        this.systemCount = systemCount;
    }

    public Integer getFeedAtCount() {
        return feedAtCount;
    }

    public void setFeedAtCount(Integer feedAtCount) {
        this.feedAtCount = feedAtCount;
    }

    public Integer getFeedCommentAtCount() {
        return feedCommentAtCount;
    }

    public void setFeedCommentAtCount(Integer feedCommentAtCount) {
        this.feedCommentAtCount = feedCommentAtCount;
    }

    public Integer getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(Integer notificationCount) {
        this.notificationCount = notificationCount;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCustomerUserId() {
        return customerUserId;
    }

    public void setCustomerUserId(Integer customerUserId) {
        this.customerUserId = customerUserId;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

    public Integer getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(Integer sendStatus) {
        this.sendStatus = sendStatus;
    }

    public Date getSendedAt() {
        return sendedAt;
    }

    public void setSendedAt(Date sendedAt) {
        this.sendedAt = sendedAt;
    }

    public Integer getTryCount() {
        return tryCount;
    }

    public void setTryCount(Integer tryCount) {
        this.tryCount = tryCount;
    }

    public Integer getReaded() {
        return readed;
    }

    public void setReaded(Integer readed) {
        this.readed = readed;
    }

    public Date getReadedAt() {
        return ReadedAt;
    }

    public void setReadedAt(Date readedAt) {
        ReadedAt = readedAt;
    }

    // --------------- 分割专区 ---解析 类 -----------------
    
    public static List<Message> getListFromJson(String json) {
        // Starts empty, so a string that is not a JSON array yields an empty list rather than
        // null.
        List<Message> Messages = new ArrayList<Message>();
        try {
            JSONArray jsonArr = new JSONArray(json);

            // If element i fails, the loop stops and elements 0 to i-1 stay in the list; for a
            // three-element array failing at index 2, two messages are returned.
            for (int i = 0; i < jsonArr.length(); i++) {
                Message m = getFromJSONObject(jsonArr.getJSONObject(i));
                Messages.add(m);
            }
        } catch (Exception e) {
        }
        return Messages;
    }

    public static Message getFromJson(String json) {
        // Stays null if the string is not a JSON object or if reading a field throws.
        Message m = null;
        try {
            JSONObject jo = new JSONObject(json);
            m = getFromJSONObject(jo);
        } catch (Exception e) {
        }
        return m;
    }

    private static Message getFromJSONObject(JSONObject object) {
        // Keys mix camelCase (messageSubType, messageType, sourceId) with snake_case, so the JSON
        // must use exactly these spellings.
        Message m = new Message();
        // Every setter is called whether or not its key is present; what an absent key produces is
        // up to the Strings helpers.
        m.setFeedAtCount(Strings.getInt(object, "feed_at_count"));// 收到多少在动态中@
        m.setSystemCount(Strings.getInt(object, "system_count"));// 收到的系级消息
        m.setFeedCommentAtCount(Strings.getInt(object, "feed_comment_at_count"));// 收到消息@
        m.setNotificationCount(Strings.getInt(object, "notification_count"));// 收到分享协助/建议消息
        
        m.setMessageSubType(Strings.getInt(object, "messageSubType"));
        m.setId(Strings.getInt(object, "id"));
        m.setCustomerUserId(Strings.getInt(object, "customer_user_id"));
        m.setMessageType(Strings.getInt(object, "messageType"));
        m.setTitle(Strings.getString(object, "title"));
        m.setContent(Strings.getString(object, "content"));
        m.setTime(Strings.getDateTime(object, "time"));
        m.setSendStatus(Strings.getInt(object, "send_status"));
        m.setSendedAt(Strings.getDateTime(object, "sended_at"));
        m.setReaded(Strings.getInt(object, "readed"));
        // readed_at is read with Strings.getDate, while time and sended_at use getDateTime.
        m.setReadedAt(Strings.getDate(object, "readed_at"));
        m.setSourceId(Strings.getInt(object, "sourceId"));
        m.setUserId(Strings.getInt(object, "user_id"));
        m.setTryCount(Strings.getInt(object, "try_count"));

        return m;
    }

}
