/*
 * Lists topics from SubjectDao and returns the tapped one's name wrapped in '#' marks, e.g. a
 * topic named Spa comes back as "#Spa#". The list is empty until the background load answers with
 * a zero code, so no topic can be tapped before then.
 */
package com.raltavan.raltavan.activity.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.SubjectListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.SubjectDao;
import com.raltavan.raltavan.model.Subject;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 选择话题: returns the picked topic as "#name#" under "subject".
 */
public class FeedSubjectActivity extends BaseAc {

	private SubjectListAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_feed_subject_activity);
		setTitle("选择话题");
		adapter = new SubjectListAdapter(this);
		aq.id(R.id.subject_list).adapter(adapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("subject", "#" + adapter.getItem(position).getName() + "#");
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		});
		aq.action(new Action<List<Subject>>() {
			@Override
			public List<Subject> action() {
				return SubjectDao.getInstance().findTopics();
			}
			@Override
			public void callback(int code, String url, List<Subject> object, AjaxStatus status) {
				// On a non-zero code the list stays empty and the screen stays open with nothing
				// to pick.
				if (code == 0) {
					adapter.setData(object);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}
