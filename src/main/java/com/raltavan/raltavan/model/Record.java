/*
 * Models a care log entry for a customer, with text, time, author and image attachments, parsed
 * from a JSON array string. Scalar fields are read with the Strings helpers. Each attachment
 * object is turned back into a string and handed to JsonUtil, which builds an ImageInfo from it.
 */
package com.raltavan.raltavan.model;

import com.raltavan.raltavan.entity.ImageInfo;
import com.raltavan.raltavan.util.JsonUtil;
import com.raltavan.raltavan.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 护理日志
 */
public class Record {

	private Integer id;
	private Integer customerId;
	private String content;
	private Date time;
	private String userName;
	private String userSmallAvatar;
	/**
	 * Starts as an empty list so records without attachments still return a list; the getter hands
	 * out this same list, so changes made through it change the record.
	 */
	private List<ImageInfo> lstImgInfo = new ArrayList<ImageInfo>();// 图片附件

	public Integer getId() {
		return id;
	}

	public Integer getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Integer customerId) {
		this.customerId = customerId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getTime() {
		return time;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserSmallAvatar() {
		return userSmallAvatar;
	}

	public List<ImageInfo> getLstImgInfo() {
		return lstImgInfo;
	}

	public static List<Record> getListFromJson(String json) {
		List<Record> list = new ArrayList<Record>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				Record record = new Record();
				record.id = Strings.getInt(jsonObject, "id");
				record.customerId = Strings.getInt(jsonObject, "customer_id");
				record.content = Strings.getString(jsonObject, "content");
				record.time = Strings.getDateTime(jsonObject, "time");
				record.userName = Strings.getString(jsonObject, "user_name");
				record.userSmallAvatar = Strings.getString(jsonObject, "user_small_avatar");
				// 附件同 Feed 的 feed_attachments，用 gson 解析
				if (jsonObject.has("record_attachments")) {
					JSONArray images = Strings.getArray(jsonObject, "record_attachments");
					for (int j = 0; j < images.length(); j++) {
						record.lstImgInfo.add(JsonUtil.fromJson(images.getJSONObject(j).toString(), ImageInfo.class));
					}
				}
				list.add(record);
			}
		} catch (Exception e) {
		}
		return list;
	}
}
