/*
 * Sends account requests (registration, password reset, SMS code request and password change) as
 * posts through the inherited doPost and returns the server's raw response text. It also offers
 * two static helpers that turn a JSON reply into a User. getFromJson parses the text, and
 * getFromJSONObject copies the id, name, token and user type. The request methods in this class do
 * not call either helper, so callers decide when to parse.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.util.Logger;
import com.raltavan.raltavan.util.Strings;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterDao extends BaseDao<Object> {
    private static final RegisterDao INSTANCE = new RegisterDao();

    public static final RegisterDao getInstance() {
        return INSTANCE;
    }

    /**
     * The SMS code is sent under the top-level key smscode, not under user[...] like the other
     * fields, and invitationCode is put into the map even when it is null.
     */
    public String regiest(String phone, String passWord, String smsCode, int userType, String invitationCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = "/users/register.json";
        params.put("user[mobile]", phone);
        params.put("user[password]", passWord);
        params.put("user[user_type]", userType);
        params.put("smscode", smsCode);
        params.put("user[invite_code]", invitationCode);
        return doPost(url, params);
    }

    /**
     * Uses the same mobile, password and smscode keys as registration, but posts to the password
     * endpoint without a user type or invite code.
     */
    public String findPassWord(String mobile, String passWord, String smsCode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = "/users/password.json";
        params.put("user[mobile]", mobile);
        params.put("user[password]", passWord);
        params.put("smscode", smsCode);
        return doPost(url, params);
    }

    public static User getFromJSONObject(JSONObject jsonObject) {
        User result = null;
        try {
            // Created first, so a failure in any getter below is logged and turns the result back
            // into null.
            result = new User();
            result.setId(Strings.getInt(jsonObject, "id"));
            result.setUserName(Strings.getString(jsonObject, "name"));
            result.setToken(Strings.getString(jsonObject, "token"));
            result.setUserType(Strings.getInt(jsonObject, "user_type"));
        } catch (Exception e) {
            // Logs under an empty tag with only the exception message.
            Logger.i("", e.getMessage());
            result = null;
        }
        return result;
    }

    public static User getFromJson(String json) {
        User result = null;
        try {
            // Parse errors are caught without logging, so malformed text simply yields null.
            JSONObject jsonObject = new JSONObject(json);
            result = getFromJSONObject(jsonObject);
        } catch (Exception e) {
        }
        return result;
    }

    public String GetSmsCode(String mobile) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = "/users/smscode.json";
        params.put("mobile", mobile);
        return doPost(url, params);
    }

    /**
     * Only the old and new passwords are sent; the parameters include no mobile or user id.
     */
    public String UpdatePass(String oldPass, String newPass) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = "/users/change_password.json";
        params.put("old_password", oldPass);
        params.put("password", newPass);
        return doPost(url, params);
    }

}
