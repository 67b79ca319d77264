package com.raltavan.raltavan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.raltavan.raltavan.base.BaseApp;
import com.raltavan.raltavan.model.UserDetail;

import java.io.File;
import java.util.List;

/**
 * The app's SharedPreferences: the signed-in uid, token and user, the login name, the chosen role
 * and flags; plus screen sizes and the app's folders.
 */
public class Local {

	private static final String UID = "uid", TOKEN = "token", USER = "user", LOGIN_NAME = "login_name",
			ROLE = "chage_role", RELEASE_LEVEL = "release_level", GUIDE = "guide";

	private static SharedPreferences sp;

	public static void init(BaseApp app) {
		sp = app.getSharedPreferences("local", Context.MODE_PRIVATE);
	}

	/** 0 when nobody is signed in. */
	public static int getUid() {
		return sp.getInt(UID, 0);
	}

	public static String getToken() {
		return sp.getString(TOKEN, null);
	}

	public static void updateUser(Integer uid, String token) {
		sp.edit().putInt(UID, uid).putString(TOKEN, token).commit();
	}

	public static UserDetail getUser() {
		return UserDetail.getFromJson(sp.getString(USER, null));
	}

	public static void setUser(UserDetail user) {
		sp.edit().putString(USER, String.valueOf(UserDetail.getFromModel(user))).commit();
	}

	public static boolean logined() {
		return getUid() != 0 && getToken() != null && getUser() != null;
	}

	/** Forgets the signed-in user and role; the login name stays. */
	public static void clearUser() {
		sp.edit().remove(UID).remove(TOKEN).remove(USER).remove(ROLE).commit();
	}

	public static String getLoginName() {
		return sp.getString(LOGIN_NAME, "");
	}

	public static void updateLoginName(String name) {
		sp.edit().putString(LOGIN_NAME, name).commit();
	}

	/** 0 none chosen, 1 店长, 2 前台, 3 美容师. */
	public static int getChageRole() {
		return sp.getInt(ROLE, 0);
	}

	public static void setChageRole(int role) {
		sp.edit().putInt(ROLE, role).commit();
	}

	public static void setReleaseLevel(Integer level) {
		sp.edit().putInt(RELEASE_LEVEL, level == null ? 0 : level).commit();
	}

	public static Boolean getSPBoolData(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public static void saveSPBoolData(String key, Boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** False on the first run only: the guide counts as seen from then on. */
	public static boolean hasGuide() {
		boolean seen = sp.getBoolean(GUIDE, false);
		sp.edit().putBoolean(GUIDE, true).commit();
		return seen;
	}

	/** True when one of the app's activities is in front. */
	public static boolean isAction(Context context) {
		List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
		return !tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	private static DisplayMetrics metrics() {
		return BaseApp.getContext().getResources().getDisplayMetrics();
	}

	public static int getWidthPx() {
		return metrics().widthPixels;
	}

	public static int getHeightPx() {
		return metrics().heightPixels;
	}

	public static int dip2px(float dp) {
		return (int) (dp * metrics().density + 0.5f);
	}

	private static String dir(String name) {
		File f = new File(BaseApp.getContext().getExternalFilesDir(null), name);
		f.mkdirs();
		return f.getAbsolutePath();
	}

	public static String getCachePath() {
		return dir("cache");
	}

	public static String getCameraPath() {
		return dir("camera");
	}

	public static String getDownloadPath() {
		return dir("download");
	}
}
