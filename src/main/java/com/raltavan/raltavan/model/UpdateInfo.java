/*
 * Describes an available app update, with release level, version, minimum version, description and
 * download URL, read from a JSON document. getFromJson looks for the "android-phone" object at the
 * top level and passes it to getFromJSONObject, which fills the fields from hyphenated keys.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.util.Logger;
import com.raltavan.raltavan.util.Strings;

import java.io.Serializable;

import org.json.JSONObject;

public class UpdateInfo implements Serializable {

	// 发布层次：高(越高越重要)
	private Integer releaseLevel;
	
	// 发布版本
	private Integer version;
	
	// 升级到的最小版本
	private Integer minVersion;
	
	// 版本描述
	private String description;
	
	// APK更新地址
	private String url;

	public Integer getReleaseLevel() {
		return releaseLevel;
	}

	public void setReleaseLevel(Integer releaseLevel) {
		this.releaseLevel = releaseLevel;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public Integer getMinVersion() {
		return minVersion;
	}

	public void setMinVersion(Integer minVersion) {
		this.minVersion = minVersion;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Any exception while reading the fields is logged with its message and makes the result null,
	 * so callers get either a filled object or null.
	 */
	public static UpdateInfo getFromJSONObject(JSONObject jsonObject) {
		UpdateInfo updateInfo = null;
		try {
			updateInfo = new UpdateInfo();
			updateInfo.setDescription(Strings.getString(jsonObject, "description"));
			updateInfo.setMinVersion(Strings.getInt(jsonObject, "min-version"));
			updateInfo.setReleaseLevel(Strings.getInt(jsonObject, "release-level"));
			updateInfo.setUrl(Strings.getString(jsonObject, "url"));
			updateInfo.setVersion(Strings.getInt(jsonObject, "version"));
		} catch (Exception e) {
			Logger.e("", e.getMessage());
			updateInfo = null;
		}
		return updateInfo;
	}

	/**
	 * Returns null when the text is not JSON or has no "android-phone" key; other top-level keys
	 * are ignored.
	 */
	public static UpdateInfo getFromJson(String json) {
		UpdateInfo updateInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has("android-phone")) {
				JSONObject subJsonObject = jsonObject.getJSONObject("android-phone");
				updateInfo = UpdateInfo.getFromJSONObject(subJsonObject);
			}
		} catch (Exception e) {
		}
		return updateInfo;
	}
	
}
