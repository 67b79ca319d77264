/*
 * Handles sign-in, stored-session reload, sign-out, push device binding and trial sign-in by
 * building /users request paths for the BaseDao helpers, and fetches update information
 * asynchronously through AQuery. Password login and auto-login both parse their reply with
 * UserDetail.getFromJson; the other calls return raw text or nothing. One shared instance comes
 * from getInstance.
 */
package com.raltavan.raltavan.dao;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.model.UpdateInfo;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class LoginDao extends BaseDao<User> {

    private static final LoginDao INSTANCE = new LoginDao();

    public static final LoginDao getInstance() {
        return INSTANCE;
    }

    //登录
    public UserDetail Login(String userName, String passWord) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/users/login.json");
        params.put("user[mobile]", userName);
        params.put("user[password]", passWord);
        // The app type is sent as the string 2 and the version as the installed version code from
        // Tools.getVersion, alongside the credentials.
        params.put("user[app_type]", "2");
        params.put("user[app_version]", Tools.getVersion().versionCode);

        String result = doPost(url, params);
        return UserDetail.getFromJson(result);
    }

    // 自动登录
    public UserDetail autoLogin() {
        // No credentials are sent; the path uses the user id read from Local.getUid().
        String url = String.format("/users/%d.json", Local.getUid());
        String result = doGet(url);
        return UserDetail.getFromJson(result);
    }

    // 用户登出
    public void logout(int user_id, String login_token) {
        String url = String.format("/users/logout.json");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("login_user_id", user_id);
        params.put("login_token", login_token);
        // Goes through doGet with a parameter map rather than doPost, and the response is ignored.
        doGet(url, params);
    }

    //绑定推送设备
    public String getui(String getuiClientId) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = String.format("/users/bind_getui.json");
        params.put("getui_client_id", getuiClientId);
        return doPost(url, params);
    }

    //体验登录
    public String experienceLoginWithMobile(String mobile, String smsCode) {

        String url = String.format("/users/experience_login.json");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("user[mobile]", mobile);
        params.put("smscode", smsCode);

        return doPost(url, params);
    }

    /**
     * The request runs through AQuery's ajax, so this method returns before the callback fires.
     */
    public void getUpdateInfo(AQ aq, final OnEventListener<Object> eventListener) {
        UIUtils.showLoading(aq.getContext(), null);
        aq.ajax(Config.UPDATE_PATH, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                // The loading indicator shown above is hidden on every callback, before the null
                // check, so a failed fetch still dismisses it.
                UIUtils.hideLoading();
                // When no body arrives, the listener is not called.
                if (object != null) {
                    UpdateInfo updateInfo = UpdateInfo.getFromJson(object);
                    if (eventListener != null) {
                        EventAction<Object> eventAction = new EventAction<Object>();
                        // The parsed UpdateInfo travels in the event's obj field, with null as the
                        // first argument to onEvent.
                        eventAction.obj = updateInfo;
                        eventListener.onEvent(null, eventAction);
                    }
                }
            }
        });
    }

}
