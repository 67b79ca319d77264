/*
 * A clickable text span that holds a URL and a display name and routes taps by the URL's shape.
 * Links with an http or https scheme open in an external viewer. Links whose path names a user or
 * subject feed open that feed in AcFeedList. If the app's current activity is already AcFeedList,
 * it is updated in place rather than a new page being started. Only the URL goes into a parcel, so
 * the name is always supplied to the constructor.
 */
package com.raltavan.raltavan.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltavan.raltavan.activity.feed.AcFeedList;
import com.raltavan.raltavan.fragment.feed.FeedListItemFragment;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.MyApplication;

public class MyURLSpan extends ClickableSpan {

	private final String mURL;
	private String mName;

	public MyURLSpan(String url, CharSequence name) {
		mURL = url;
		setName(name);
	}
	
	/**
	 * Reads back only the URL written by writeToParcel; the name is not part of the parcel.
	 */
	public MyURLSpan(Parcel src, CharSequence name) {
		mURL = src.readString();
		setName(name);
	}

	private void setName(CharSequence name) {
		if (name == null) {
			mName = "";
		} else {
			mName = name.toString();
			// A leading "@" is removed, e.g. "@Tom" becomes "Tom"; a null name becomes "".
			if (mName.startsWith("@")) {
				// 对@做处理
				mName = mName.substring(1);
			}
		}
	}

	public int getSpanTypeId() {
		return 11;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mURL);
	}

	/**
	 * Get the URL for this link.
	 * @return The URL for this link.
	 */
	public String getURL() {
		return mURL;
	}

	/**
	 * The null check matters for opaque URIs such as "mailto:x", whose getPath() is null;
	 * rejecting them here also keeps getQueryParameter, which only works on hierarchical URIs,
	 * from being reached.
	 */
	private boolean isAtLink(String path) {
		return path != null && path.contains("of_user.json");
	}

	private boolean isSubjectLink(String path) {
		return path != null && path.contains("of_subject.json");
	}

	/**
	 * OnClick im Span Action.
	 * 
	 * @param widget
	 *            TextView.
	 */
	@Override
	public void onClick(View widget) {
		Uri uri = Uri.parse(getURL());
		Context context = widget.getContext();
		if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
			context.startActivity(intent);
		} else if (isAtLink(uri.getPath())) {
			String userId = uri.getQueryParameter("user_id");
			// An absent or empty id does nothing; otherwise the id must be a decimal integer for
			// Integer.parseInt.
			if (!TextUtils.isEmpty(userId)) {
				Activity curAc = MyApplication.getInstance().getCurActivity();
				if (curAc instanceof AcFeedList) {
					((AcFeedList)curAc).update( //
							Integer.parseInt(userId), //
							mName, //
							FeedListItemFragment.DataSourceType.DATATYPE_USER);
				} else {
					GoPageUtil.goPage(context, AcFeedList.class, new AcFeedList.ParamBuilder() //
							.typeFeedList( //
									Integer.parseInt(userId), //
									mName, //
									FeedListItemFragment.DataSourceType.DATATYPE_USER));
				}
			}
		} else if (isSubjectLink(uri.getPath())) {
			String subjectId = uri.getQueryParameter("subject_id");
			if (!TextUtils.isEmpty(subjectId)) {
				Activity curAc = MyApplication.getInstance().getCurActivity();
				if (curAc instanceof AcFeedList) {
					((AcFeedList)curAc).update( //
							Integer.parseInt(subjectId), //
							mName, //
							FeedListItemFragment.DataSourceType.DATATYPE_SUBJECT);
				} else {
					GoPageUtil.goPage(context, AcFeedList.class, new AcFeedList.ParamBuilder()
					.typeFeedList( //
							Integer.parseInt(subjectId), //
							mName, //
							FeedListItemFragment.DataSourceType.DATATYPE_SUBJECT));
				}
			}
		}
	}

	public void onLongClick(View widget) {
		Uri data = Uri.parse(getURL());
		if (data != null) {
			String d = data.toString();
			if (d.startsWith("http")) {
				d = d;
			} else {
				d = "";
			}
			if (!TextUtils.isEmpty(d)) {

			}
		}

	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setColor(0xFF33B5E5);
		tp.setUnderlineText(false);
	}
}
