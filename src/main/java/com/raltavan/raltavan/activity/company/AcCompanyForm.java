/*
 * Creates or edits the company for the signed-in user, depending on whether the stored user
 * already has a company id. In edit mode the company is loaded and its name and city fill the
 * form. Saving inserts or updates through CompanyDao, then writes the company id and name back
 * into the stored user before moving on.
 */
package com.raltavan.raltavan.activity.company;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.CompanyDao;
import com.raltavan.raltavan.model.Company;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 美容院资料: creates the boss's company (then the setup goes on to the shops with isInit) or edits it.
 */
public class AcCompanyForm extends BaseAc {

	/**
	 * Its id stays null until a company exists, and onRightClick uses that null to pick insert
	 * over update.
	 */
	private Company company = new Company();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_company_form);
		setRightText("保存");
		final Integer companyId = Local.getUser().getCompanyId();
		company.setId(companyId);
		if (companyId == null) {
			setTitle("创建美容院");
			return;
		}
		setTitle("修改美容院");
		aq.action(new Action<Company>() {
			@Override
			public Company action() {
				return CompanyDao.getInstance().get(companyId);
			}
			@Override
			public void callback(int code, String url, Company object, AjaxStatus status) {
				if (code == 0 && object != null) {
					company = object;
					// The loaded object replaces the form's company, so an update sends back every
					// field the server returned along with the edited name and city.
					aq.id(R.id.company_form_name).text(Strings.text(company.getName()));
					aq.id(R.id.company_form_city).text(Strings.text(company.getCityName()));
				}
			}
		});
	}

	@Override
	public void onRightClick() {
		final String name = aq.id(R.id.company_form_name).getText().toString().trim();
		// Only the name is required; an empty city is saved as typed.
		if (Strings.isNull(name)) {
			UIUtils.showToast(this, "请输入院名");
			return;
		}
		company.setName(name);
		company.setCityName(aq.id(R.id.company_form_city).getText().toString().trim());
		final boolean isCreate = company.getId() == null;
		aq.action(new Action<String>() {
			@Override
			public String action() {
				return isCreate ? CompanyDao.getInstance().insert(company) : CompanyDao.getInstance().update(company);
			}
			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				if (code != 0) {
					return;
				}
				// The stored user takes the new company, so FeedListFragment.check stops sending the boss here.
				UserDetail user = Local.getUser();
				if (isCreate) {
					// The new id comes from parsing the insert's response as company JSON.
					user.setCompanyId(Company.getFromJson(object).getId());
				}
				user.setCompanyName(name);
				Local.setUser(user);
				if (isCreate) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isInit", true);
					// A new company leads on to AcCompanyDetail with isInit set, while an edit
					// just returns RESULT_OK; either way this form finishes.
					GoPageUtil.goPage(AcCompanyForm.this, AcCompanyDetail.class, bundle);
					UIUtils.anim2Left(AcCompanyForm.this);
				} else {
					UIUtils.showToast(AcCompanyForm.this, "修改成功");
					setResult(RESULT_OK);
				}
				finish();
			}
		});
	}
}
