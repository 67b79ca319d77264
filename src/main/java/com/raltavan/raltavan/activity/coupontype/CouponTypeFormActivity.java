/*
 * A form for creating or editing a red-packet coupon type. The launching Intent carries an OptType
 * built by ParamBuilder and, for updates, the CouponType to edit; otherwise a fresh CouponType is
 * used. A one-group, four-row list adapter binds the title, count, amount and description fields,
 * and each row's TextWatcher writes edits straight into the shared couponType. The Save button
 * validates that object, then runs the OptType's DAO call through aq.action. On success a create
 * opens the new red packet's web page and an update shows a toast; either way the activity returns
 * RESULT_OK and closes.
 */
package com.raltavan.raltavan.activity.coupontype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.dao.CouponTypeDao;
import com.raltavan.raltavan.model.CouponType;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;

/**
 * 红包拓客表单活动
 */
public class CouponTypeFormActivity extends BaseAc{

    /**
     * Required: initViews reads its name right away, so the activity must be started with an
     * optType extra, as ParamBuilder provides.
     */
    private OptType optType = null;
    /**
     * Single mutable model shared by the row TextWatchers, checkInput and the save action. It is
     * never null after extractOptType.
     */
    private CouponType couponType = null;
    private CouponTypeFormGroupAdapter adapter = null;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.ac_group_list);
        setRightText("保存");
        extractOptType();
        setTitle(optType.getName());
        setGroupListAdapter();
    }

    private void extractOptType() {
        optType = (OptType) getIntent()
                .getSerializableExtra("optType");
        couponType = (CouponType) getIntent().getSerializableExtra("couponType");
        // CREATE bundles from ParamBuilder carry no couponType, so an empty CouponType is created
        // for the form to fill.
        couponType = couponType == null ? new CouponType() : couponType;
    }

    private void setGroupListAdapter() {
        adapter = new CouponTypeFormGroupAdapter(this);
        aq.id(R.id.group_list).adapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRightClick() {
        // Nothing is sent unless checkInput passes; on failure it shows its own toast for the
        // first missing field.
        if (checkInput()) {
            aq.action(new Action<String>() {
                          @Override
                          public String action() {
                              // Dispatches to the DAO call paired with the current OptType (insert
                              // for CREATE, update for UPDATE) and passes it the edited
                              // couponType.
                              return optType.getAction().action(couponType);
                          }

                          @Override
                          public void callback(int code, String url, String jsonObject, AjaxStatus status) {
                              if (code == 0) {
                                  if (optType == OptType.CREATE) {
                                      // The JSON string returned by insert is parsed back into a
                                      // CouponType to get the new id. That id and the current user
                                      // are used to build the red-packet web URL.
                                      CouponType couponType = CouponType.getFromJson(jsonObject);
                                      String redPacketUrl = CouponTypeDao.getInstance().getRedPacketWebUrl(couponType.getId(), Local.getUser());
                                      AcWebView.open((Activity)aq.getContext(), redPacketUrl);
                                      UIUtils.anim2Left((Activity)aq.getContext());
                                  } else {
                                      UIUtils.showToast(CouponTypeFormActivity.this, optType.getName() + "成功");
                                  }
                                  // RESULT_OK is set before closing, so the caller sees success
                                  // for both create and update. Failures leave the form open and
                                  // show a toast.
                                  setResult(Activity.RESULT_OK);
                                  CouponTypeFormActivity.this.onBackPressed();
                                  CouponTypeFormActivity.this.finish();
                              } else {
                                  UIUtils.showToast(CouponTypeFormActivity.this, optType.getName() + "失败");
                              }
                          }
                      }
            );
        }
    }

    /**
     * Checks the fields in a fixed order (title, count, money) and reports only the first failure.
     * A title of two spaces trims to empty and fails the first check even though it is not null.
     * The description is optional and is never checked.
     */
    private boolean checkInput() {
        boolean bRet = false;
        if (couponType.getTitle() == null || Strings.isNull(couponType.getTitle().trim())) {
            UIUtils.showToast(this, "请输入红包转发时的标题");
        } else if (couponType.getCount() == null) {
            UIUtils.showToast(this, "请输入红包个数");
        } else if (couponType.getMoney() == null) {
            UIUtils.showToast(this, "请输入单个红包金额");
        } else {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Each constant pairs the screen title with the DAO call to run on save. It is Serializable so
     * it can travel in the Intent Bundle.
     */
    public static enum OptType implements Serializable {
        CREATE("包个红包", new OptAction() {
            public String action(CouponType couponType) {
                return CouponTypeDao.getInstance()
                        .insert(couponType);
            }
        }),
        UPDATE("修改红包", new OptAction() {
            public String action(CouponType couponType) {
                return CouponTypeDao.getInstance()
                        .update(couponType);
            }
        });

        private String name;
        private OptAction action;

        OptType(String name, OptAction action) {
            this.name = name;
            this.action = action;
        }

        public String getName() {
            return name;
        }

        public OptAction getAction() {
            return action;
        }
    }

    /**
     * Builds the launch Bundles. Its keys "optType" and "couponType" must match the ones
     * extractOptType reads.
     */
    public static class ParamBuilder {

        public Bundle create() {
            Bundle param = new Bundle();
            param.putSerializable("optType", OptType.CREATE);
            return param;
        }

        /**
         * The CouponType goes into the Bundle as a Serializable, and the form then edits the
         * object it reads back from the Intent.
         */
        public Bundle update(CouponType couponType) {
            Bundle param = new Bundle();
            param.putSerializable("optType", OptType.UPDATE);
            param.putSerializable("couponType", couponType);
            return param;
        }
    }

    /**
     * Fixed layout of one group with four child rows: 0 is the title, 1 the count, 2 the amount
     * and 3 the description. Each row binds its EditText to one couponType field.
     */
    public class CouponTypeFormGroupAdapter extends
            BasePersistGroupListAdapter<CouponType> {

        public CouponTypeFormGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int section) {
            return 4;
        }

        @Override
        public View initGroupView(int groupPosition, boolean isExpanded,
                                  View convertView, ViewGroup parent) {
            // The header text is set to empty for the only group.
            aq.id(R.id.header);
            switch (groupPosition) {
                case 0:
                    aq.text("");
                    break;
            }
            return convertView;
        }

        private void setChildTexts(String title, String hip, String text,
                                   int inputType) {
            aq.id(R.id.item_name).text(UIUtils.showRedStar(title));
            aq.id(R.id.item_content).text(text);
            aq.id(R.id.item_content).getEditText().setHint(hip);
            aq.id(R.id.item_content).getEditText().setInputType(inputType);
        }

        @Override
        public View getChildView(int section, int position, boolean isLastChild,
                                 View convertView, ViewGroup parent) {

            // Each row picks its layout through getView and fills the EditText from couponType
            // when the field is set. It then sets the hint and input type and attaches a
            // TextWatcher that writes every edit back into couponType.
            if (section == 0) {
                if (position == 0) { //红包标题
                    convertView = getView(R.layout.item_common_edit, convertView);
                    aq.id(R.id.item_name).text(UIUtils.showRedStar("红包标题"));
                    if (couponType != null && couponType.getTitle() != null) {
                        aq.id(R.id.item_content).text(Strings.text(couponType.getTitle()));
                    }
                    aq.id(R.id.item_content).getEditText().setHint("请填写红包转发时标题");
                    aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
                    UIUtils.setTextWatcher(aq.id(R.id.item_content).getEditText(), new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text,
                                            int arg1, int arg2, int arg3) {
                            // Clearing the field stores null rather than an empty string, so
                            // checkInput sees an emptied title as missing.
                            if (text != null && !text.toString().isEmpty()) {
                                couponType.setTitle(text.toString());
                            } else {
                                couponType.setTitle(null);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0,
                                                int arg1, int arg2, int arg3) {

                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });
                } else if (position == 1) { //红包个数
                    convertView = getView(R.layout.item_common_edit2, convertView);
                    aq.id(R.id.item_name).text(UIUtils.showRedStar("红包个数"));
                    if (couponType != null && couponType.getCount() != null) {
                        aq.id(R.id.item_content).text(Strings.text(couponType.getCount()));
                    }
                    aq.id(R.id.item_content).getEditText().setHint("请填写红包个数");
                    aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    UIUtils.setTextWatcher(aq.id(R.id.item_content).getEditText(), new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text,
                                                  int arg1, int arg2, int arg3) {
                            if (text != null && !text.toString().isEmpty()) {
                                // The count is re-parsed on every keystroke: typing 1 then 0
                                // stores 1 and then 10. An emptied field stores null, so
                                // checkInput asks for it again.
                                couponType.setCount(Strings.parseInt(text.toString()));
                            } else {
                                couponType.setCount(null);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence arg0,
                                                      int arg1, int arg2, int arg3) {

                        }

                        @Override
                        public void afterTextChanged(Editable arg0) {
                        }
                    });
                } else if (position == 2) { //红包金额
                    convertView = getView(R.layout.item_common_edit3, convertView);
                    aq.id(R.id.item_name).text(UIUtils.showRedStar("红包金额"));
                    if (couponType != null && couponType.getMoney() != null) {
                        // Existing amounts are shown through Strings.textMoney, the same formatter
                        // the coupon lists use.
                        aq.id(R.id.item_content).text(Strings.textMoney(couponType.getMoney()));
                    }
                    aq.id(R.id.item_content).getEditText().setHint("请填写单个红包金额");
                    // The decimal flag allows amounts with a fractional part.
                    aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    UIUtils.setTextWatcher(aq.id(R.id.item_content).getEditText(),
                            new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence text,
                                                          int arg1, int arg2, int arg3) {
                                    if (text != null && !text.toString().isEmpty()) {
                                        // Each change is parsed with Strings.parseMoney. Clearing
                                        // the field stores null, which checkInput reports as a
                                        // missing amount.
                                        couponType.setMoney(Strings.parseMoney(text.toString()));
                                    } else {
                                        couponType.setMoney(null);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence arg0,
                                                              int arg1, int arg2, int arg3) {

                                }

                                @Override
                                public void afterTextChanged(Editable arg0) {
                                }
                            });
                } else if (position == 3) { //红包说明
                    convertView = getView(R.layout.n_item_edit_note_cell, convertView);
                    aq.id(R.id.edit_remark_left_cell_text).text("使用说明");
                    // The description is optional: it may stay null, and checkInput never looks at
                    // it.
                    String remark = couponType != null && couponType.getDescription() != null ? couponType.getDescription() : null;
                    aq.id(R.id.edit_remark_cell_text).text(remark);
                    aq.id(R.id.edit_remark_cell_text).getEditText().setHint("请填写红包的使用规则");
                    UIUtils.setTextWatcher(aq.id(R.id.edit_remark_cell_text).getEditText(), new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
                            if (text != null && !text.toString().isEmpty()) {
                                // As in the other rows, an emptied description is stored as null.
                                couponType.setDescription(text.toString());
                            } else {
                                couponType.setDescription(null);
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
            }
            return convertView;
        }

    }

    /**
     * Single-method strategy held by each OptType. It returns the DAO's String result, which the
     * save Action returns from action().
     */
    interface OptAction {
        String action(CouponType couponType);
    }
}
