/*
 * Represents an employee account: profile, shop and role flags. It is parsed from JSON, can be
 * edited through setters, and can be serialized as batch form parameters. getFromJSONObject fills
 * the profile and role fields from server JSON. toBatchParams writes only name, mobile, shop and
 * the three role flags for each user in a list. token, userType and rate are never set by parsing
 * and never sent by toBatchParams; only their setters or getter touch them here.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 员工
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private String mobile;
	/**
	 * token and userType have setters only. The JSON parser leaves them null, so a parsed User
	 * carries no token unless setToken is called.
	 */
	private String token;
	private Integer userType;
	private Integer gender;
	private String avatar;
	private String smallAvatar;
	private String middleAvatar;
	private String address;// 家庭地址
	private String qq;
	private String weChat;
	private String seniority;// 工龄
	private String jobTitle;
	private String dream;// 梦中的TA
	private String speciality;// 擅长项目
	private Integer shopId;
	private String shopName;
	/**
	 * The flags are primitive booleans, so each defaults to false until parsing or a setter
	 * changes it.
	 */
	private boolean checked;// 已审核
	private boolean roleManager;
	private boolean roleCashier;
	private boolean roleBeautician;
	/**
	 * The rate is never read from JSON and never written to parameters; it exists only in the
	 * local object.
	 */
	private Integer rate;// 业绩分配比例，本地设置

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This is another way to set the same name field that setName sets; there is no separate
	 * user-name field.
	 */
	public void setUserName(String userName) {
		this.name = userName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getGender() {
		return gender;
	}

	public void setGender(Integer gender) {
		this.gender = gender;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSmallAvatar() {
		return smallAvatar;
	}

	public String getMiddleAvatar() {
		return middleAvatar;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getWeChat() {
		return weChat;
	}

	public void setWeChat(String weChat) {
		this.weChat = weChat;
	}

	public String getSeniority() {
		return seniority;
	}

	public void setSeniority(String seniority) {
		this.seniority = seniority;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getDream() {
		return dream;
	}

	public void setDream(String dream) {
		this.dream = dream;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isRoleManager() {
		return roleManager;
	}

	public void setRoleManager(boolean roleManager) {
		this.roleManager = roleManager;
	}

	public boolean isRoleCashier() {
		return roleCashier;
	}

	public void setRoleCashier(boolean roleCashier) {
		this.roleCashier = roleCashier;
	}

	public boolean isRoleBeautician() {
		return roleBeautician;
	}

	public void setRoleBeautician(boolean roleBeautician) {
		this.roleBeautician = roleBeautician;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	/**
	 * users[i][name|mobile|shop_id|role_*]，i 从0开始
	 */
	public static Map<String, Object> toBatchParams(List<User> users) {
		// The users list and each element must be non-null, or size(), get or field access throws
		// NullPointerException. An empty list gives an empty map. Each user adds six keys. For
		// example, two users produce 12 entries, from users[0][name] to users[1][role_beautician].
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			params.put(String.format("users[%d][name]", i), user.name);
			params.put(String.format("users[%d][mobile]", i), user.mobile);
			params.put(String.format("users[%d][shop_id]", i), user.shopId);
			// The role flags are autoboxed to Boolean, so the map holds Boolean objects and not
			// strings; how they are encoded when sent depends on the code that consumes the map.
			params.put(String.format("users[%d][role_manager]", i), user.roleManager);
			params.put(String.format("users[%d][role_cashier]", i), user.roleCashier);
			params.put(String.format("users[%d][role_beautician]", i), user.roleBeautician);
		}
		return params;
	}

	public static List<User> getListFromJson(String json) {
		// Users are parsed in array order. An exception is swallowed, leaving the users parsed
		// before the failing element, or an empty list if the text is not an array.
		List<User> list = new ArrayList<User>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				list.add(getFromJSONObject(array.getJSONObject(i)));
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static User getFromJson(String json) {
		// Returns null when the text is not a JSON object or when reading a field throws.
		User user = null;
		try {
			user = getFromJSONObject(new JSONObject(json));
		} catch (Exception e) {
		}
		return user;
	}

	private static User getFromJSONObject(JSONObject json) {
		User u = new User();
		u.id = Strings.getInt(json, "id");
		u.name = Strings.getString(json, "name");
		u.mobile = Strings.getString(json, "mobile");
		u.gender = Strings.getInt(json, "gender");
		u.avatar = Strings.getString(json, "avatar");
		u.smallAvatar = Strings.getString(json, "small_avatar");
		u.middleAvatar = Strings.getString(json, "middle_avatar");
		u.address = Strings.getString(json, "address");
		u.qq = Strings.getString(json, "qq");
		// 表单键为 user[wechat]
		u.weChat = Strings.getString(json, "wechat");
		u.seniority = Strings.getString(json, "seniority");
		u.jobTitle = Strings.getString(json, "job_title");
		u.dream = Strings.getString(json, "dream");
		u.speciality = Strings.getString(json, "speciality");
		u.shopId = Strings.getInt(json, "shop_id");
		u.shopName = Strings.getString(json, "shop_name");
		// "checked" and the three role_* keys go through Strings.getBool into primitive booleans,
		// so a missing key leaves the flag at whatever that helper returns.
		u.checked = Strings.getBool(json, "checked");
		u.roleManager = Strings.getBool(json, "role_manager");
		u.roleCashier = Strings.getBool(json, "role_cashier");
		u.roleBeautician = Strings.getBool(json, "role_beautician");
		return u;
	}
}
