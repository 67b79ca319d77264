/*
 * Represents one calendar entry with its type tag, the order it belongs to, start and end dates,
 * text content and an integer status. Dates are stored as Date but handed out as lazily built
 * Calendar objects. The status predicates compare against fixed codes. JSON parsing is delegated
 * entirely to JsonUtil.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.JsonUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserSchedule implements Serializable {

    private int id;
    private int userScheduleType; // 日程标签
    private int orderId; // 订单id

    private Date startTime;
    private Date endTime;
    private String content;
    private int status;

    private Calendar start;
    private Calendar end;

    public UserSchedule() {
    }
    
    /**
     * Sets only orderId. The dates stay null, so getStartTime and getEndTime need setStartTime and
     * setEndTime called first.
     */
    public UserSchedule(int orderId) {
        this.orderId = orderId;
    }

    public UserSchedule(int id, int userScheduleType, int orderId, Date startTime, Date endTime, String content) {
        this.id = id;
        this.userScheduleType = userScheduleType;
        this.orderId = orderId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.content = content;
    }
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserScheduleType() {
        return userScheduleType;
    }

    public void setUserScheduleType(int userScheduleType) {
        this.userScheduleType = userScheduleType;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    /**
     * The Calendar is built from startTime on the first call and cached. A later setStartTime does
     * not change what this returns, and callers get the same mutable instance, so changing it
     * changes this entry's start.
     */
    public Calendar getStartTime() {
        if (start == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            this.start = calendar;
        }
        return start;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Works the same way as getStartTime. The end Calendar is fixed after the first call and
     * shared with every caller.
     */
    public Calendar getEndTime() {
        if (end == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endTime);
            this.end = calendar;
        }
        return end;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The status predicates are mutually exclusive. A status such as 5 makes all three return
     * false.
     */
    public boolean isNew() {
        return status == 0;
    }

    public boolean isArrival() {
        return status == 8;
    }

    public boolean isFinished() {
        return status == 10;
    }

    public static final int TYPE_SCHEDULE = 0;
    public static final int TYPE_OFF = 1;

    public static UserSchedule getFromJson(String json) {
        return JsonUtil.fromJson(json, UserSchedule.class);
    }

    public static List<UserSchedule> getListFromJson(String json) {
        return JsonUtil.getUserSchedules(json);
    }
}
