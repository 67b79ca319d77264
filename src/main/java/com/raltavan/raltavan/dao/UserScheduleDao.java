/*
 * Reads and writes staff schedule entries under /user_schedules, parsing replies with
 * UserSchedule's static JSON methods. A single eager instance is shared via getInstance. findAll
 * defers entirely to the base class, while the week lookup and create build their own paths and
 * parameters.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.UserSchedule;
import com.raltavan.raltavan.util.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [k:id], /user_schedules/:id/
 * [m:find_user_schedules_for_user], /user_schedules/of_employee_week (根据user_id,day 查找员工的日程表)
 * [set:destroy], /user_schedules/:id/
 * [post:create], /user_schedules/ (创建排班)
 */
@SuppressLint("DefaultLocale")
public class UserScheduleDao extends BaseDao<UserSchedule> {

    private static final UserScheduleDao INSTANCE = new UserScheduleDao();

    public static final UserScheduleDao getInstance() {
        return INSTANCE;
    }

    @Override
    public UserSchedule get(Integer id) {
        String url = String.format("/user_schedules/%d.json", id);
        String result = doGet(url);
        return UserSchedule.getFromJson(result);
    }

    @Override
    public List<UserSchedule> findAll() {
        return super.findAll();
    }

    /**
     * 根据userId和date查找指定员工的一周排班表
     *
     * @param userId
     * @param dayStr
     * @return
     */
    public List<UserSchedule> findUserSchedulesForUser(int userId, String dayStr) {
        // dayStr is placed in the query exactly as given, so the caller must format the date
        // beforehand; userId 5 yields /user_schedules/of_employee_week.json?user_id=5&date=
        // followed by dayStr.
        String url = String.format("/user_schedules/of_employee_week.json?user_id=%d&date=%s", userId, dayStr);
        String result = doGet(url);
        return UserSchedule.getListFromJson(result);
    }

    @Override
    public String insert(UserSchedule schedule) {
        Map<String, Object> params = new HashMap<>();
        String url = "/user_schedules.json";
        params.put("user_schedule[user_schedule_type]", schedule.getUserScheduleType());
        params.put("user_schedule[order_id]", schedule.getOrderId());
        // Start and end are formatted with an explicit pattern down to seconds, so a start at half
        // past two in the afternoon ends in 14:30:00 after the date part; getStartTime and
        // getEndTime must both be non-null or this throws.
        params.put("user_schedule[start_time]", Strings.textDate(schedule.getStartTime().getTime(),
                "yyyy-MM-dd HH:mm:ss"));
        params.put("user_schedule[end_time]", Strings.textDate(schedule.getEndTime().getTime(),
                "yyyy-MM-dd HH:mm:ss"));
        params.put("user_schedule[content]", schedule.getContent());
        return doPost(url, params);
    }

    @Override
    public String delete(UserSchedule userSchedule) {
        String url = String.format("/user_schedules/%d.json", userSchedule.getId());
        return doDelete(url);
    }
}
