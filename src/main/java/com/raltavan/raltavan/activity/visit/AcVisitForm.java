/*
 * Records a follow-up visit for a customer and offers message templates to fill in its text. The
 * customer comes from the intent, or from AcSelCustomer when no id above 0 was given. Categories
 * load once in the background and the first one's templates are shown; picking a category reloads
 * the paged template list, and tapping a template copies its text into the content box. The
 * adapter's item callback deletes a template after confirmation. Saving checks the customer and
 * the content, inserts the visit, may open the SMS composer, and returns RESULT_OK.
 */
package com.raltavan.raltavan.activity.visit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.adapter.SmsMessageInfoListAdapter;
import com.raltavan.raltavan.adapter.SmsMessageListViewAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.VisitDao;
import com.raltavan.raltavan.dao.VisitTemplateCategoryDao;
import com.raltavan.raltavan.dao.VisitTemplateDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Visit;
import com.raltavan.raltavan.model.VisitTemplate;
import com.raltavan.raltavan.model.VisitTemplateCategory;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 添加回访：extras id/name/phone 指定顾客，没有时先选顾客；可选短信模板填入内容。
 * 短信回访保存后打开短信编辑发给顾客。
 */
public class AcVisitForm extends BaseAc implements SmsMessageInfoListAdapter.OnMyListItemClickListener {
	private static final int REQUEST_CODE_CUSTOMER = 1001;

	private int customerId;
	private String phone;
	/**
	 * The current template category. doLoad reads it, so it must be set before the template list
	 * loads.
	 */
	private VisitTemplateCategory category;
	private SmsMessageListViewAdapter categoryAdapter;
	private SmsMessageInfoListAdapter templateAdapter;
	private XListView templateList;
	private PagedListListener<VisitTemplate> templateListener;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_visit_form);
		setTitle("添加回访");
		setRightText("保存");
		// An id of 0 or less means no customer was given. That unlocks the customer selector and
		// blocks saving until a customer is picked.
		customerId = getIntent().getIntExtra("id", 0);
		phone = getIntent().getStringExtra("phone");
		aq.id(R.id.visit_form_tv_customer).text(Strings.text(getIntent().getStringExtra("name")));
		// 调用方没有指定顾客时才能选择
		if (customerId <= 0) {
			aq.id(R.id.visit_form_rel_customer).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showCustomerSelectorView();
				}
			});
		}

		categoryAdapter = new SmsMessageListViewAdapter(this);
		aq.id(R.id.visit_form_lv_category).adapter(categoryAdapter).itemClicked(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showTemplates(categoryAdapter.getItem(position));
			}
		});
		templateAdapter = new SmsMessageInfoListAdapter(this);
		templateAdapter.setListItemClickListener(this);
		templateList = (XListView) findViewById(R.id.visit_form_lv_template);
		// The template list only pages forward; pull-to-refresh is off.
		templateList.setPullRefreshEnable(false);
		templateListener = new PagedListListener<VisitTemplate>(aq, templateList, templateAdapter) {
			@Override
			protected List<VisitTemplate> doLoad(int page, int size) {
				// Only the page is passed on; the size argument is not used.
				return VisitTemplateDao.getInstance().findAll(category.getId(), page);
			}
		};
		templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The null check covers rows with no template behind them, such as a header or
				// footer row of the list.
				VisitTemplate t = (VisitTemplate) parent.getItemAtPosition(position);
				if (t != null) {
					// Replaces any text already typed rather than appending to it.
					aq.id(R.id.visit_form_et_content).text(Strings.text(t.getContent()));
				}
			}
		});

		aq.action(new Action<List<VisitTemplateCategory>>() {
			@Override
			public List<VisitTemplateCategory> action() {
				return VisitTemplateCategoryDao.getInstance().findAll();
			}

			@Override
			public void callback(int code, String url, List<VisitTemplateCategory> object, AjaxStatus status) {
				// On failure or null data the categories stay empty and no templates load.
				if (code == 0 && object != null) {
					categoryAdapter.setData(object);
					categoryAdapter.notifyDataSetChanged();
					// Selects the first category automatically, so templates show without a tap;
					// an empty category list leaves the template list unloaded.
					if (object.size() > 0) {
						showTemplates(object.get(0));
					}
				}
			}
		});
	}

	private void showTemplates(VisitTemplateCategory c) {
		// Set before the reload because doLoad reads category.
		category = c;
		templateListener.setCurPage(1);
		// Turned back on so that loading can start again from page 1 for the new category.
		templateList.setPullLoadEnable(true);
		templateList.startLoadMore();
	}

	@Override
	public void setOnItemClick(int fuction, final int position) {
		// The template is taken before the dialog opens, so the callback deletes the row that was
		// tapped.
		final VisitTemplate t = templateAdapter.getItem(position);
		new PWConfirmDel(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aq.action(new Action<String>() {
					@Override
					public String action() {
						return VisitTemplateDao.getInstance().delete(t);
					}

					@Override
					public void callback(int code, String url, String object, AjaxStatus status) {
						if (code == 0) {
							templateAdapter.remove(t);
							templateAdapter.notifyDataSetChanged();
							// Keeps the category's count in step with the removed row without
							// reloading the categories; for example, a count of 5 becomes 4.
							category.setVisitTemplatesCount(category.getVisitTemplatesCount() - 1);
							categoryAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).show();
	}

	@Override
	public void onRightClick() {
		if (customerId <= 0) {
			UIUtils.delayAlert(this, "请选择顾客");
			// Shows both the alert and the selector; the visit is not saved on this press.
			showCustomerSelectorView();
			return;
		}
		final String content = aq.id(R.id.visit_form_et_content).getText().toString().trim();
		// The text was trimmed, so content made only of whitespace counts as empty.
		if (content.isEmpty()) {
			UIUtils.alert(this, "请填写回访内容");
			return;
		}
		final Visit visit = new Visit();
		visit.setCustomerId(customerId);
		// The visit time is the device clock at the moment of saving.
		visit.setTime(new Date());
		// 0 短信 1 微信
		visit.setVisitType(aq.id(R.id.visit_form_rb_wechat).isChecked() ? 1 : 0);
		visit.setContent(content);
		aq.action(new Action<String>() {
			@Override
			public String action() {
				return VisitDao.getInstance().insert(visit);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				if (code == 0) {
					UIUtils.showToast(AcVisitForm.this, "添加回访成功");
					// The SMS composer opens only for an SMS visit with a known phone number; a
					// WeChat visit, or one with no number, just saves.
					if (visit.getVisitType() == 0 && !Strings.isNull(phone)) {
						try {
							// The smsto URI addresses the number, and sms_body pre-fills the
							// composer with the saved content.
							startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone)).putExtra("sms_body", content));
						} catch (Exception e) {
							// startActivity throws when no app can handle the intent. The visit is
							// already saved by then, so the screen still returns RESULT_OK and
							// closes.
							UIUtils.showToast(AcVisitForm.this, "此设备不支持短信");
						}
					}
					setResult(RESULT_OK);
					onBackPressed();
				}
			}
		});
	}

	private void showCustomerSelectorView() {
		Customer selCustomer = new Customer();
		// The current id is passed so the selector can mark that customer; when no customer is
		// set, the id is 0 or less.
		selCustomer.setId(customerId);
		Bundle bundle = new Bundle();
		bundle.putSerializable("selCustomer", selCustomer);
		bundle.putInt("selType", AcSelCustomer.SEL_TYPE_EMPLOYEE);
		GoPageUtil.goPage(this, AcSelCustomer.class, bundle, REQUEST_CODE_CUSTOMER);
		UIUtils.anim2Left(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CUSTOMER && resultCode == RESULT_OK) {
			// Id, phone and name are replaced together, so a later SMS goes to the newly chosen
			// customer.
			Customer c = AcSelCustomer.onResult(data);
			customerId = c.getId();
			phone = c.getMobile();
			aq.id(R.id.visit_form_tv_customer).text(Strings.text(c.getCustomerName()));
		}
	}
}
