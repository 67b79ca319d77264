/*
 * Wraps the user endpoints: lookups by id, by shop or all, profile and role edits, check-in state,
 * unbinding, upgrading, the experience account, and adding staff singly or through the batch call.
 * Each method formats a path, fills a map keyed by bracketed names where it sends data, and calls
 * the inherited request helper; replies are parsed by User or UserDetail. The one-argument update
 * delegates to the two-argument form, so both share one parameter list. The DefaultLocale lint
 * check is suppressed for the class, whose paths are built with String.format under the default
 * locale.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.model.UserDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 和员工相关的方法
 * <p/>
 */
@SuppressLint("DefaultLocale")
public class UserDao extends BaseDao<User> {

    private static final UserDao INSTANCE = new UserDao();

    public static final UserDao getInstance() {
        return INSTANCE;
    }

    @Override
    public User get(Integer id) {
        String url = String.format("/users/%d.json", id);
        String result = doGet(url);
        return User.getFromJson(result);
    }

    @Override
    public List<User> findAll() {
        String url = "/users.json";
        String result = doGet(url);
        return User.getListFromJson(result);
    }

    public List<User> findByShopId(Integer shopId) {
        // shopId 3 gives /users.json?shop_id=3, and the reply uses the same list parser as
        // findAll.
        String url = String.format("/users.json?shop_id=%d", shopId);
        String json = doGet(url);
        return User.getListFromJson(json);
    }

    // update
    @Override
    public String update(User entity) {
        // Passing null for the file makes the full update skip the attachment, so this sends
        // profile fields only.
        return update(entity, null);
    }

    public String update(User entity, File file) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/users/%d.json", entity.getId());
        // The id travels both in the path and as user[id] among the parameters.
        params.put("user[name]", entity.getName());
        params.put("user[id]", entity.getId());
        params.put("user[address]", entity.getAddress());
        params.put("user[qq]", entity.getQq());
        params.put("user[wechat]", entity.getWeChat());
        params.put("user[seniority]", entity.getSeniority());
        params.put("user[shop_name]", entity.getShopName());
        params.put("user[job_title]", entity.getJobTitle());
        params.put("user[dream]", entity.getDream());
        params.put("user[speciality]", entity.getSpeciality());
        params.put("user[gender]", entity.getGender());
        // The attachment goes under file[] only when a file is supplied.
        if (file != null) {
            params.put("file[]", file);
        }
        return doPut(url, params);
    }

    /**
     * 员工管理角色分配
     *
     * @param user
     * @return
     */
    public String updateEmployeeRole(User user) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/users/%d/change_role.json", user.getId());
        // All three role flags are sent together, so each call sets the whole role combination
        // taken from the User, not just one role.
        params.put("user[role_manager]", user.isRoleManager());
        params.put("user[role_cashier]", user.isRoleCashier());
        params.put("user[role_beautician]", user.isRoleBeautician());
        return doPut(url, params);
    }

    /**
     * 员工管理 更新是否签到状态
     *
     * @param user
     * @return
     */
    public String updateEmployeeChecked(User user) {
        Map<String, Object> params = new HashMap<>();
        String url = String.format("/users/%d/check.json", user.getId());
        // Only the checked flag is sent, to the user's own check path.
        params.put("user[checked]", user.isChecked());
        return doPut(url, params);
    }

    @Override
    public String delete(User entity) {
        String url = String.format("/users/%d.json", entity.getId());
        return doDelete(url);
    }

    /**
     * 给同店员工解除绑定
     *
     * @param employeeId
     */
    public void unbind(Integer employeeId) {
        // The employee id is posted as a plain user_id parameter; the reply of doPost is
        // discarded, so this method gives the caller no result.
        String url = "/users/unbind.json";
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", employeeId);
        doPost(url, params);
    }

    /**
     * 解除自己的绑定
     *
     * @param employeeId
     */
    public void unbindSelf(Integer employeeId) {
        // Same request shape as unbind, sent to the unbind_self path instead.
        String url = "/users/unbind_self.json";
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", employeeId);
        doPost(url, params);
    }

    /**
     * 给体验用户升级
     *
     * @return
     */
    public String upGrade() {
        // Posts an empty parameter map, so no user is named in the request itself.
        String url = "/users/upgrade.json";
        Map<String, Object> params = new HashMap<>();
        return doPost(url, params);
    }

    /**
     * 获取体验用户
     *
     * @param userType
     * @return
     */
    public UserDetail getExperienceUser(int userType) {
        // userType is sent as a query value, and the reply is parsed into a UserDetail rather than
        // a User.
        String url = String.format("/users/experience.json?user_type=%d", userType);
        String result = doGet(url);
        return UserDetail.getFromJson(result);
    }

    /**
     * 添加员工信息
     *
     * @param entity
     * @return
     */
    @Override
    public String insert(User entity) {
        String url = "/users.json";
        Map<String, Object> params = new HashMap<>();
        // Along with name and mobile, the three role flags and the shop id are posted, tying the
        // new employee to a shop.
        params.put("user[name]", entity.getName());
        params.put("user[mobile]", entity.getMobile());
        params.put("user[role_beautician]", entity.isRoleBeautician());
        params.put("user[role_cashier]", entity.isRoleCashier());
        params.put("user[role_manager]", entity.isRoleManager());
        params.put("user[shop_id]", entity.getShopId());
        return doPost(url, params);
    }

    /**
     * 设置员工信息
     *
     * @param user
     * @return
     */
    public String batchInsertEmployees(User user) {
        // Wraps the single user in a one-element list so that the list-based User.toBatchParams
        // can build the batch parameters.
        List<User> users = new ArrayList<>();
        users.add(user);
        String mobiles = "";
        try {
            if (users != null && users.size() > 0) {
                Map<String, Object> params = User.toBatchParams(users);
                mobiles = doPost("/users/batch.json", params);
            }
        } catch (Exception e) {
            mobiles = null;
        }

        return mobiles;
    }

}
