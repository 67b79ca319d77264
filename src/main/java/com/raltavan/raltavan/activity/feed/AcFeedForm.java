/*
 * Builds and posts a feed entry: a share (feedType 1) with one text field, or a work log (feedType
 * 2) with summary, plan and thought fields. Child screens for camera, image picker, check-in,
 * mentions, subjects and customer selection report back through onActivityResult, which fills the
 * location, atedUsers, customer and images state and edits the focused field. The images list is
 * the same object the GridAdapter reads, so it is changed in place and followed by
 * notifyDataSetChanged. The right button validates the form, builds JSON content, re-encodes local
 * images to JPEG files and uploads everything through FeedDao on a background action, closing with
 * RESULT_OK when the callback reports id 0.
 */
package com.raltavan.raltavan.activity.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.emoji.EmoticonKeyboard;
import com.raltavan.emoji.EmoticonKeyboard.OnKeyBoardStateChangedListener;
import com.raltavan.emoji.util.EmoticonHelper;
import com.raltavan.emoji.view.EmoticonEditText;
import com.raltavan.emoji.view.EmoticonEditText.OnTextChangedListener;
import com.raltavan.raltavan.activity.customer.CustomerSelectorActivity;
import com.raltavan.raltavan.activity.map.CheckInActivity;
import com.raltavan.raltavan.activity.record.AcAllNurseImg;
import com.raltavan.raltavan.activity.record.AcNurseImgForm;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.FeedDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.Feed.Location;
import com.raltavan.raltavan.model.Feed.Share;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelImg;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.JsonUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 朋友圈发布表单
 * 
 * 
 */
public class AcFeedForm extends BaseAc implements OnTextChangedListener, OnKeyBoardStateChangedListener {

	/**
	 * Request codes for the image screens: ADD_NURSE_IMAGE for the picker opened from the source
	 * chooser, GET_TOTAL_IMAGE for the preview opened by tapping an image; both return the whole
	 * edited list under "images".
	 */
	private static final int ADD_NURSE_IMAGE = 88;
	private static final int GET_TOTAL_IMAGE = 99;
	// 拍照
	private static final int TAKE_PICTURE = 0;
	/**
	 * Each child screen has its own code so onActivityResult can tell results apart; TAKE_PICTURE
	 * uses 0, so none of these may reuse it.
	 */
	private static final int REQUEST_LOCATION_CODE = 10;
	private static final int REQUEST_AT_CODE = 11;
	private static final int REQUEST_FEED_RELATED_CUSTOMER = 12;
	private static final int REQUEST_SUBJECT_CODE = 20;
	// 图片宽度
	private static final int imageWidth = Local.getWidthPx() / 4;

	/**
	 * The root layout itself, wired in initKeyboardView and re-pointed at the focused field each
	 * time the emoji button is pressed.
	 */
	private EmoticonKeyboard emoticonKeyboard;
	/** 动态类别 **/
	private int feedType;
	// 二级动态类别
	private int feedSubType;

	// 照片取出来的GridView
	private GridView feedFormGv;
	// 照片集合
	private ArrayList<String> images = new ArrayList<String>();
	// 存放被@的用户
	private HashMap<String, Integer> atedUsers = new HashMap<String, Integer>(0);
	// 存放当前选中的话题
	private HashMap<String, Integer> choosedSubjects = new HashMap<String, Integer>(0);

	// 临时存放拍照产生的路径
	private String lastPhotoPath = "";
	// 位置信息
	private Location location;
	// 关联客户
	private Customer customer;
	/**
	 * mShareContent is assigned only for feedType 1 and the other three fields only for feedType
	 * 2; the rest stay null.
	 */
	private GridAdapter adapter;
	private EmoticonEditText mShareContent;
	private EmoticonEditText mSummaryContent;
	private EmoticonEditText mPlanContent;
	private EmoticonEditText mThoughtContent;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.feed_form);
		// Restores the pending camera path and the image list, so a camera result delivered after
		// the activity is recreated can still be added to the grid.
		if (savedInstanceState != null) {
			lastPhotoPath = savedInstanceState.getString("lastPhotoPath");
			images = savedInstanceState
					.getStringArrayList("images");
		}

		setRightText("确定");
		// Without extras feedType and feedSubType stay 0, so neither branch below runs and no
		// field gets a text listener.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			feedType = bundle.getInt("feedType");
			feedSubType = bundle.getInt("feedSubType");
		}

		// A share shows the single share field and hides the summary block.
		if (feedType == 1) { // 分享
			mShareContent = (EmoticonEditText) aq.id(R.id.feed_form_share_edit_text).getEditText();
			mShareContent.setOnTextChangedListener(this);
			aq.id(R.id.feed_form_share_edit_text).visible();
			aq.id(R.id.feed_form_ll_summary).gone();
			setTitle("分享");
		} else if (feedType == 2) { // 日志

			mSummaryContent = (EmoticonEditText) aq.id(R.id.feed_form_summary_edit_text).getEditText();
			mSummaryContent.setOnTextChangedListener(this);

			mPlanContent = (EmoticonEditText) aq.id(R.id.feed_form_plan_edit_text).getEditText();
			mPlanContent.setOnTextChangedListener(this);

			mThoughtContent = (EmoticonEditText) aq.id(R.id.feed_form_thought_edit_text).getEditText();
			mThoughtContent.setOnTextChangedListener(this);

			aq.id(R.id.feed_form_share_edit_text).gone();
			aq.id(R.id.feed_form_ll_summary).visible();

			// Sub-type 21, 22 or 23 picks day, week or month hints; any other value keeps the
			// hints from the layout.
			if (feedSubType == 21) {
				mSummaryContent.setHint("请填写本日工作总结");
				mPlanContent.setHint("请填写明日工作计划");
			} else if (feedSubType == 22) {
				mSummaryContent.setHint("请填写本周工作总结");
				mPlanContent.setHint("请填写下周工作计划");
			} else if (feedSubType == 23) {
				mSummaryContent.setHint("请填写本月工作总结");
				mPlanContent.setHint("请填写下月工作计划");
			}
			setTitle("日志");
		}
		// The camera button opens the photo source chooser, and the location button opens the
		// check-in screen whose result arrives under REQUEST_LOCATION_CODE.
		aq.id(R.id.feed_form_camera_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelImg();
			}
		});
		aq.id(R.id.feed_form_location_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoPageUtil.goPage(AcFeedForm.this, CheckInActivity.class,
						null, REQUEST_LOCATION_CODE);
				UIUtils.anim2Up(AcFeedForm.this);
			}
		});

		aq.id(R.id.feed_form_related_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSelCustomer();
			}
		});

		// Tapping the shown location drops it and hides the label, so the post goes out without a
		// location.
		aq.id(R.id.feed_form_location_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				location = null;
				v.setVisibility(View.GONE);
			}
		});

		// Tapping the customer label reopens the selector; the delete icon clears the customer and
		// hides the row, so no customer id is sent.
		aq.id(R.id.feed_form_related_customer_text_view).clicked(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoSelCustomer();
					}
				});
		aq.id(R.id.feed_form_delete_relate_image_view).clicked(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						customer = null;
						aq.id(R.id.feed_form_rl_related).gone();
					}
				});
		// Must run after the fields above are looked up, because initKeyboardView calls
		// getFocusedEditText.
		initKeyboardView();
		bindEvents();
		init();
	}

	/**
	 * Passes the current customer as "selCustomer" when one is set, so the selector can start from
	 * it; the choice returns under REQUEST_FEED_RELATED_CUSTOMER.
	 */
	private void gotoSelCustomer() {
		Bundle selBundle = new Bundle();
		if (customer != null) {
			selBundle.putSerializable("selCustomer", customer);
			GoPageUtil.goPage(AcFeedForm.this,
					CustomerSelectorActivity.class, selBundle,
					REQUEST_FEED_RELATED_CUSTOMER);
		} else {
			GoPageUtil.goPage(AcFeedForm.this,
					CustomerSelectorActivity.class, null,
					REQUEST_FEED_RELATED_CUSTOMER);
		}
		UIUtils.anim2Up(AcFeedForm.this);
	}

	private void initKeyboardView() {
		// The root view is the emoticon keyboard; it starts attached to whichever field is focused
		// at creation.
		emoticonKeyboard = (EmoticonKeyboard) aq.id(R.id.feed_form_root)
				.getView();
		emoticonKeyboard.setBuilder(EmoticonHelper.getBuilder(this));
		emoticonKeyboard.addFixedDelToolView();
		emoticonKeyboard.setEditText(getFocusedEditText());
		emoticonKeyboard.setOnKeyBoardStateChangedListener(this);
	}

	private void bindEvents() {
		aq.id(R.id.feed_form_camera_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelImg();
			}
		});

		aq.id(R.id.feed_form_location_bottom_text_view).clicked(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						GoPageUtil.goPage(AcFeedForm.this,
								CheckInActivity.class, null,
								REQUEST_LOCATION_CODE);
						UIUtils.anim2Up(AcFeedForm.this);
					}
				});

		aq.id(R.id.feed_form_location_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				location = null;
				v.setVisibility(View.GONE);
			}
		});

		// The @ button opens the mention chooser; the names it returns are merged into atedUsers
		// and written into the focused field.
		aq.id(R.id.feed_form_at_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoPageUtil
						.goPage(AcFeedForm.this, AcChooseAt.class, null,
								REQUEST_AT_CODE);
				UIUtils.anim2Left(AcFeedForm.this);
			}
		});

		// The subject button opens the subject list; the chosen text is appended to the focused
		// field.
		aq.id(R.id.feed_form_subject_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GoPageUtil.goPage(AcFeedForm.this,
						FeedSubjectActivity.class, null, REQUEST_SUBJECT_CODE);
				UIUtils.anim2Left(AcFeedForm.this);
			}
		});
		aq.id(R.id.feed_form_emoji_bottom_text_view).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-targets the keyboard first, so emoji go into the field the user is typing in
				// rather than the one focused at creation.
				emoticonKeyboard.setEditText(getFocusedEditText());
				emoticonKeyboard.toggleEmoticonsKeyboard();
			}
		});
	}

	/**
	 * Gives the adapter this activity's images list itself, so later in-place edits show after
	 * notifyDataSetChanged; images must not be reassigned after this.
	 */
	public void init() {
		feedFormGv = (GridView) findViewById(R.id.feed_form_image_grid_view);
		// 隐藏选中背景色
		feedFormGv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.setData(images);
		feedFormGv.setAdapter(adapter);
		feedFormGv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				UIUtils.hideKeyboard(getWindow().peekDecorView());
				// getCount is images plus one, so the last cell is the add cell: with 3 images,
				// positions 0 to 2 open the preview at that index and position 3 opens the source
				// chooser.
				if (position == adapter.getCount() - 1) { // 最后一个，添加照片
					showSelImg();
				} else {
					Bundle bundle = new Bundle();
					// The preview gets the tapped index and the full list, and returns the edited
					// list under GET_TOTAL_IMAGE.
					bundle.putInt("ID", position);
					bundle.putStringArrayList("images",
							images);
					GoPageUtil.goPage(AcFeedForm.this,
							AcNurseImgForm.class, bundle, GET_TOTAL_IMAGE);
				}
			}
		});
		adapter.notifyDataSetChanged();
	}

	/**
	 * For a share it returns the share field; for a log it returns the first focused of summary,
	 * plan and thought, falling back to summary when none has focus; for any other type it returns
	 * mSummaryContent, which is only assigned for logs.
	 */
	private EmoticonEditText getFocusedEditText() {
		if (feedType == 1) {
			return mShareContent;
		}
		
		if (feedType == 2) {

			if (mSummaryContent.isFocused()) {
				return mSummaryContent;
			}

			if (mPlanContent.isFocused()) {
				return mPlanContent;
			}

			if (mThoughtContent.isFocused()) {
				return mThoughtContent;
			}
		}

		return mSummaryContent;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resizes the window around the soft keyboard and asks for it to be shown each time the
		// form resumes.
		int mode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
		getWindow().setSoftInputMode(mode);
	}

	@Override
	public void onTextChanged(CharSequence s) {
		// Opens the mention chooser when the text handed to the listener is exactly one "@"; null
		// counts as empty.
		if ("@".equals(String.valueOf(s == null ? "" : s.toString()))) {
			GoPageUtil
					.goPage(AcFeedForm.this, AcChooseAt.class, null,
							REQUEST_AT_CODE);
			UIUtils.anim2Left(AcFeedForm.this);
		}
	}

	/**
	 * State 103 gives the emoji button its emoji background and 102 the keyboard icon; other
	 * states leave it unchanged.
	 */
	@Override
	public void onKeyBoardStateChanged(int state, int visibleTopYInScreen) {
		// 根据键盘状态切换表情按钮背景
		if (state == 103) {
			aq.id(R.id.feed_form_emoji_bottom_text_view).background(R.drawable.bg_feed_emoji_btn);
		} else if (state == 102) {
			aq.id(R.id.feed_form_emoji_bottom_text_view).background(R.drawable.ic_action_keyboard);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case TAKE_PICTURE:
			// The camera wrote to lastPhotoPath set in photo(); the path is added only on success
			// and while fewer than nine images exist, which keeps the grid at nine.
			if (images.size() < 9 && resultCode == RESULT_OK) {
				images.add(lastPhotoPath);
				adapter.notifyDataSetChanged();
			}
			break;

		case REQUEST_LOCATION_CODE:
			if (resultCode == Activity.RESULT_OK) {
				// The label shows the address of the location returned under "location".
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					location = (Location) bundle
							.getSerializable("location");
					aq.id(R.id.feed_form_location_text_view).visible();
					aq.id(R.id.feed_form_location_text_view).text("位置"
							+ Strings.text(location.getAddress()));
				}
			}
			break;

		case REQUEST_AT_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Names already in atedUsers are removed from the result first, so only new
					// ones are stored and written: with atedUsers {A} and a result {A, B}, only
					// "@B " is added.
					HashMap<String, Integer> choosed = (HashMap<String, Integer>) bundle
							.getSerializable("choosedAts");
					// This break leaves the whole switch, so an empty result changes nothing.
					if (choosed == null || choosed.isEmpty())
						break;
					for (Iterator<String> iter = choosed.keySet().iterator(); iter
							.hasNext();) {
						String key = iter.next();
						if (atedUsers.containsKey(key)) {
							iter.remove();
							continue;
						}
					}
					atedUsers.putAll(choosed);
					if (!choosed.isEmpty()) {
						StringBuffer sb = new StringBuffer();
						for (Map.Entry<String, Integer> e : choosed
								.entrySet()) {
							sb.append("@").append(e.getKey()).append(" ");
						}
						Editable e = getFocusedEditText()
								.getText();
						String cstr = e.toString();
						// If the text ends in "@" it is replaced by the mentions ("hi @" becomes
						// "hi @B "); otherwise they are appended at the end.
						int idx = e.toString().lastIndexOf("@");
						if (idx != -1 && idx == cstr.length() - 1) {
							e.replace(cstr.lastIndexOf("@"), cstr.length(),
									sb.toString());
						} else {
							e.append(sb.toString());
						}

					}
				}
			}
			break;
		case REQUEST_FEED_RELATED_CUSTOMER:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				// Shows the chosen customer's name and mobile and reveals the row with its delete
				// icon.
				if (bundle != null) {
					customer = (Customer) bundle
							.getSerializable("customer");
					aq.id(R.id.feed_form_rl_related).visible();
					aq.id(R.id.feed_form_related_customer_text_view)
							.text("顾客："
									+ customer.getCustomerName()
									+ " "
									+ customer.getMobile());
				}
			}
			break;
		case REQUEST_SUBJECT_CODE:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The subject text is appended at the end of the focused field, not at the
					// cursor.
					String topic = bundle.getString("subject");
					getFocusedEditText().append(topic);
				}
			}
			break;

		case GET_TOTAL_IMAGE:
			if (resultCode == Activity.RESULT_OK) {
				// Cleared and refilled rather than replaced, so the adapter keeps reading the same
				// list.
				images.clear();
				images.addAll(data
						.getStringArrayListExtra("images"));
				adapter.notifyDataSetChanged();
			}
		case ADD_NURSE_IMAGE:
			// The picker returns the full list, including images that were already chosen, so it
			// replaces the current contents.
			if (resultCode == Activity.RESULT_OK) {
				images.clear();
				images.addAll(data
						.getStringArrayListExtra("images"));
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Type 1 checks the share, type 2 checks the summary; any other type keeps valid true and
	 * posts without a check.
	 */
	@Override
	public void onRightClick() {
		super.onRightClick();
		boolean valid = true;
		if (feedType == 1) { // 分享
			valid = checkShareValid();
		} else if (feedType == 2) // 工作日志
		{
			valid = checkSummaryValid();
		}
		if (valid) {
			doCreateFeed();
		}
	}

	private boolean checkShareValid() {
		boolean valid = true;
		// A share passes if it has trimmed text, a location or a decodable local image; empty
		// text, no location and only http images is rejected with a toast.
		if (Strings.isNull(aq.id(R.id.feed_form_share_edit_text).getText()
				.toString().trim())
				&& location == null && !isImageChoosed()) {
			UIUtils.showToast(this, "分享内容不能为空");
			valid = false;
		}
		return valid;
	}

	private boolean checkSummaryValid() {
		boolean valid = true;
		// Only the summary is required; plan and thought may be empty.
		if (Strings.isNull(aq.id(R.id.feed_form_summary_edit_text).getText()
				.toString())) {
			UIUtils.showToast(this, "工作总结不能为空");
			valid = false;
		}
		return valid;
	}

	/**
	 * Counts only local paths that decode: null and http entries are skipped, and it stops at the
	 * first bitmap that loads.
	 */
	private boolean isImageChoosed() {
		if (images == null || images.isEmpty()) {
			return false;
		}
		Bitmap bm;
		for (String imgPath : images) {
			if (imgPath == null || imgPath.startsWith("http"))
				continue;
			bm = BitmapAjaxCallback.getResizedImage(imgPath, null, 1000,
					true, 0, true);
			if (bm != null) {
				return true;
			}
		}
		return false;
	}

	private void doCreateFeed() {
		// The content is JSON: Share.toJson for a share and JsonUtil for a log, both carrying
		// mentions, subjects and location; the customer id is set only when one is chosen.
		Feed feed = new Feed();
		String content = null;
		if (feedType == 1) { // 分享
			Share share = new Share();
			share.setText(aq.id(R.id.feed_form_share_edit_text)
					.getText().toString());
			share.setAts(atedUsers);
			share.setSubjects(choosedSubjects);
			share.setLocation(location);
			content = share.toJson();
			feed.setFeedType(1);
		} else if (feedType == 2) { // 日志
			Feed.Summary summary = new Feed.Summary();
			summary.setSummary(aq.id(R.id.feed_form_summary_edit_text)
					.getText().toString());
			summary.setPlan(aq.id(R.id.feed_form_plan_edit_text)
					.getText().toString());
			summary.setThought(aq.id(R.id.feed_form_thought_edit_text).getText().toString());
			summary.setAts(atedUsers);
			summary.setSubjects(choosedSubjects);
			summary.setLocation(location);
			content = JsonUtil.toJson(summary);
			feed.setFeedType(2);
		}
		feed.setContent(content);
		feed.setFeedSubType(feedSubType);
		if (customer != null) {
			feed.setCustomerId(customer.getId());
		}

		List<File> files = new ArrayList<File>();
		// Output names are this base plus a counter: a base ending in /T gives T0.jpg, T1.jpg; the
		// counter grows only for images that decode.
		String strBasePath = Local.getDownloadPath() + "/"
				+ System.currentTimeMillis();
		int i = 0;
		for (String imgPath : images) {
			// http entries are not uploaded.
			if (imgPath == null || imgPath.startsWith("http"))
				continue;
			Bitmap bm = BitmapAjaxCallback.getResizedImage(imgPath, null,
					1000, true, 0, true);
			// A decoded image is re-encoded as JPEG at quality 90 into the new path; if decoding
			// returns null, the original path is added unchanged.
			if (bm != null) {
				FileOutputStream out;
				try {
					imgPath = strBasePath + (i++) + ".jpg";
					out = new FileOutputStream(new File(imgPath));
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
					baos.writeTo(out);
					baos.flush();
					baos.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			File file = new File(imgPath);
			files.add(file);
		}

		doSaveFeed(feed, files);
	}

	/**
	 * The insert runs inside action() and its result reaches callback; only callbackId 0 shows the
	 * toast, sets RESULT_OK and closes the form, any other id leaves it open.
	 */
	private void doSaveFeed(final Feed feed, final List<File> files) {
		aq.action(new Action<String>() {

			@Override
			public String action() {
				return FeedDao.getInstance().insertWithImage(feed, files);
			}

			@Override
			public void callback(int callbackId, String url, String result,
					AjaxStatus status) {
				if (callbackId == 0) {
					// 新建动态成功
					UIUtils.showToast(AcFeedForm.this, "分享成功");
					AcFeedForm.this.setResult(Activity.RESULT_OK);
					AcFeedForm.this.onBackPressed();
					AcFeedForm.this.finish();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Drops the bitmaps loaded by the grid and by the resizing before the activity goes away.
		BitmapAjaxCallback.clearCache();
		super.onDestroy();
	}

	@Override
	protected boolean isRestart(Bundle savedInstanceState) {
		return false;
	}

	/**
	 * button0 starts the camera; button1 opens the picker with the current list, whose result
	 * arrives under ADD_NURSE_IMAGE.
	 */
	private void showSelImg() { // 弹出框选择照片来源对话框
		new PWSelImg(AcFeedForm.this)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.button0:
							photo();
							break;
						case R.id.button1:
							Intent intent1 = new Intent(
									AcFeedForm.this,
									AcAllNurseImg.class);
							// 获取当前所有图片的集合
							intent1.putStringArrayListExtra("images",
									images);
							startActivityForResult(intent1,
									ADD_NURSE_IMAGE);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the pending camera path and the list that initViews restores.
		outState.putString("lastPhotoPath", lastPhotoPath);
		outState.putStringArrayList("images", images);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Picks a timestamped file in the camera folder and stores its path before launching, because
	 * the TAKE_PICTURE result adds that stored path, not anything from the returned intent.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Local.getCameraPath(), System.currentTimeMillis()
				+ ".jpg");
		lastPhotoPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * 发表动态图片gridView适配内部类
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * After setData this is the activity's images list.
		 */
		private List<String> data = new ArrayList<String>();
		private Context context;
		private AQ caq;

		public GridAdapter(Context context) {
			this.context = context;
			caq = new AQ(context);
		}

		public void setData(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// One extra cell for the add button.
			return data.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item, so it returns null.
			return position >= data.size() ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_published_form_grida, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int count = data.size();
			LayoutParams lp = feedFormGv.getLayoutParams();
			int images = AcFeedForm.this.images.size();
			// Rows are counted from the images plus the add cell while it is shown, so the add
			// cell is always visible. Five images give ceil(6 / 4.0) = 2 rows, so the grid gets
			// 140dp converted to pixels.
			int row = (int) Math.ceil((images < 9 ? images + 1 : images) / 4.0);
			if (row == 0) {
				row = 1;
			}
			// Nine images leave the add cell out of the count: ceil(9 / 4.0) = 3 rows, 210dp.
			lp.height = Local.dip2px(row * 70);
			feedFormGv.setLayoutParams(lp);
			// Binds caq to this cell's ImageView so the image and visibility calls below apply to
			// it.
			caq.recycle(holder.image);
			if (position >= count) {
				caq.image(R.drawable.icon_addpic_unfocused);
				// Position 9 is the add cell only when nine images exist, so it is hidden then.
				if (position == 9) {
					caq.gone();
				} else {
					caq.visible();
				}
			} else {
				// Local files are loaded at a quarter of the screen width, and rotate(true) makes
				// the callback turn the bitmap to the photo's stored orientation.
				caq.image(new File(data.get(position)), true,
						imageWidth, new BitmapAjaxCallback() {
							{
								rotate(true);
							}
						});
				caq.visible();
			}
			return convertView;
		}

		/**
		 * Kept in the cell's tag so a recycled view skips findViewById.
		 */
		public class ViewHolder {
			public ImageView image;
		}
	}
}
