/*
 * Holds a signed-in user's profile, role flags and session token, and converts it to and from
 * org.json objects. getFromModel writes a fixed set of snake_case keys, and getFromJSONObject
 * reads the same keys plus release_level through the Strings helpers. getFromJson parses a raw
 * string and then delegates to getFromJSONObject. Fields that no converter touches, such as
 * mobile, avatar, address or jobTitle, survive only through setters or Java serialization. They
 * are lost on a JSON round trip.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Logger;
import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;

import org.json.JSONObject;

public class UserDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/**
	 * 用户类型（员工）
	 */
	public static final int USER_TYPE_EMPLOYEE = 1;

	/**
	 * 用户类型（美容院，老板）
	 */
	public static final int USER_TYPE_BOSS = 2;

	private Integer id;
	private String name;
	private String token;
	private Integer userType;
	private Integer companyId;
	private Integer shopId;
	private Boolean payed;
	private String mobile;
	private String dream;//梦中的TA
	private String speciality;//擅长项目
	private String address;//家庭地址
	private String qq;
	private String weChat;
	private String shopName;
	private String seniority;//工龄
	private String jobTitle;
	private Integer releaseLevel;
	private Boolean marketingService;//营销客服

	private Boolean roleBeautician;
	private Boolean roleCashier;
	private Boolean roleManager;
	private String avatar;
	
	/**
	 * This is a primitive, so it defaults to false, and getFromModel always writes the
	 * is_experience key, unlike the boxed fields.
	 */
	private boolean isExperience;

	private String companyName;
	private String bindShopName;

	public boolean isExperience() {
		return isExperience;
	}

	public void setExperience(boolean isExperience) {
		this.isExperience = isExperience;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public Integer getReleaseLevel() {
		return releaseLevel;
	}

	public void setReleaseLevel(Integer releaseLevel) {
		this.releaseLevel = releaseLevel;
	}

	public Boolean isRoleBeautician() {
		return roleBeautician;
	}

	public void setRoleBeautician(Boolean roleBeautician) {
		this.roleBeautician = roleBeautician;
	}

	public Boolean isRoleCashier() {
		return roleCashier;
	}

	public void setRoleCashier(Boolean roleCashier) {
		this.roleCashier = roleCashier;
	}

	public Boolean isRoleManager() {
		return roleManager;
	}

	public void setRoleManager(Boolean roleManager) {
		this.roleManager = roleManager;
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

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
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

	/**
	 * getPayed and isPayed read the same field. getFromModel uses getPayed, so either getter may
	 * be kept in sync with it.
	 */
	public Boolean getPayed() {
		return payed;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public Integer getUserType() {
		return userType;
	}

	public void setUserType(Integer userType) {
		this.userType = userType;
	}

	public Integer getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Integer companyId) {
		this.companyId = companyId;
	}

	public Integer getShopId() {
		return shopId;
	}

	public void setShopId(Integer shopId) {
		this.shopId = shopId;
	}

	public Boolean getMarketingService() {
		return marketingService;
	}

	public void setMarketingService(Boolean marketingService) {
		this.marketingService = marketingService;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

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

	public Boolean isPayed() {
		return payed;
	}

	public void setPayed(Boolean payed) {
		this.payed = payed;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getBindShopName() {
		return bindShopName;
	}

	public void setBindShopName(String bindShopName) {
		this.bindShopName = bindShopName;
	}

	/**
	 * Builds the outgoing JSON from 14 fields and returns null for a null user. The keys match
	 * what getFromJSONObject reads, so the output can be parsed back. release_level and the
	 * contact and profile fields are not written.
	 */
	public static JSONObject getFromModel(UserDetail user) {
		if (user == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			// With org.json, putting a null value removes the key rather than storing JSON null,
			// so any unset boxed field simply has no key in the result.
			jsonObject.put("id", user.getId());
			jsonObject.put("name", user.getName());
			jsonObject.put("token", user.getToken());
			jsonObject.put("user_type", user.getUserType());
			jsonObject.put("shop_id", user.getShopId());
			jsonObject.put("company_id", user.getCompanyId());
			jsonObject.put("payed", user.getPayed());
			jsonObject.put("company_name", user.getCompanyName());
			jsonObject.put("bind_shop_name", user.getBindShopName());
			jsonObject.put("role_beautician", user.isRoleBeautician());
			jsonObject.put("role_cashier", user.isRoleCashier());
			jsonObject.put("role_manager", user.isRoleManager());
			jsonObject.put("marketing_service", user.getMarketingService());
			jsonObject.put("is_experience", user.isExperience);
		} catch (Exception e) {
			// Any failure discards the whole object and returns null rather than a partly filled
			// one. The message is logged with an empty tag.
			Logger.i("", e.getMessage());
			return null;
		}
		return jsonObject;
	}

	/**
	 * Reads each key through the Strings helpers, so missing or mistyped values are whatever those
	 * helpers return for them. Any exception thrown while filling the object, including one from a
	 * null jsonObject, makes the method return null instead of a partial UserDetail.
	 */
	public static UserDetail getFromJSONObject(JSONObject jsonObject) {
		UserDetail userDetail = null;
		try {
			userDetail = new UserDetail();

			userDetail.setId(Strings.getInt(jsonObject, "id"));
			userDetail.setName(Strings.getString(jsonObject, "name"));
			userDetail.setToken(Strings.getString(jsonObject, "token"));
			userDetail.setUserType(Strings.getInt(jsonObject, "user_type"));
			userDetail.setShopId(Strings.getInt(jsonObject, "shop_id"));
			userDetail.setCompanyId(Strings.getInt(jsonObject, "company_id"));
			userDetail.setPayed(Strings.getBool(jsonObject, "payed"));
			userDetail.setCompanyName(Strings.getString(jsonObject, "company_name"));
			userDetail.setBindShopName(Strings.getString(jsonObject, "bind_shop_name"));
			userDetail.setRoleBeautician(Strings.getBool(jsonObject, "role_beautician"));
			userDetail.setRoleCashier(Strings.getBool(jsonObject, "role_cashier"));
			userDetail.setRoleManager(Strings.getBool(jsonObject, "role_manager"));
			userDetail.setMarketingService(Strings.getBool(jsonObject, "marketing_service"));
			userDetail.setExperience(Strings.getBool(jsonObject, "is_experience"));
			// release_level is read here but never written by getFromModel. A
			// model-to-JSON-to-model trip therefore loses the value.
			userDetail.setReleaseLevel(Strings.getInt(jsonObject, "release_level"));

		} catch (Exception e) {
			// Setting the result back to null makes sure a caller never receives the half-built
			// instance created above.
			Logger.e("", e.getMessage());
			userDetail = null;
		}
		return userDetail;
	}

	/**
	 * Parse errors in the string and a null from getFromJSONObject both come back as null, and
	 * nothing is logged for a parse error.
	 */
	public static UserDetail getFromJson(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			return getFromJSONObject(jsonObject);
		} catch (Exception e) {
			return null;
		}
	}
}
