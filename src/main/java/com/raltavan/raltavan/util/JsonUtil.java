package com.raltavan.raltavan.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.UserSchedule;

import java.util.List;

/**
 * gson for the models read whole: JSON keys are the underscored field names, dates "yyyy-MM-dd HH:mm:ss".
 * Malformed text throws JsonSyntaxException.
 */
public class JsonUtil {

	private static final Gson gson = new GsonBuilder()
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.setDateFormat(Strings.DATE_TIME).create();

	public static <X> X fromJson(String json, Class<X> cls) {
		return gson.fromJson(json, cls);
	}

	public static String toJson(Object o) {
		return gson.toJson(o);
	}

	public static List<Feed> getFeeds(String json) {
		return gson.fromJson(json, new TypeToken<List<Feed>>() {}.getType());
	}

	public static List<UserSchedule> getUserSchedules(String json) {
		return gson.fromJson(json, new TypeToken<List<UserSchedule>>() {}.getType());
	}
}
