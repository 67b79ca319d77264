/*
 * Password reset screen where the user enters a mobile number, an SMS code and a new password.
 * Entering exactly 11 characters reveals the send-code view, which requests a code through
 * RegisterDao. Submit validates the three fields, calls RegisterDao.findPassWord, and leaves the
 * screen when the result code is 0.
 */
package com.raltavan.raltavan.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.RegisterDao;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcFindPassword extends BaseAc {

    /**
     * Fields rather than locals so the submit Action's action() can read the values taken at click
     * time.
     */
    private String mobile;
    private String password;
    private String code;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.find_password);

        setTitle("重置密码");

        // Each required field's label is passed through UIUtils.showRedStar.
        aq.id(R.id.find_pw_tv_mobile).text(UIUtils.showRedStar("手 机 号"));
        aq.id(R.id.find_pw_tv_sms).text(UIUtils.showRedStar("验 证 码"));
        aq.id(R.id.find_pw_tv_new_pw).text(UIUtils.showRedStar("新 密 码"));

        aq.id(R.id.findpwd_edt_find_tel).getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is tested. At 11 characters the send-code view replaces the
                // placeholder, and at any other length it is hidden again, so deleting a digit
                // disables sending.
                if (s.length() == 11) {
                    aq.id(R.id.findpwd_tv_code).gone();
                    aq.id(R.id.findpwd_tv_pwdcode).visible();
                } else {
                    aq.id(R.id.findpwd_tv_code).visible();
                    aq.id(R.id.findpwd_tv_pwdcode).gone();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        aq.id(R.id.findpwd_tv_pwdcode).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local shadows the mobile field and is sent without a format check beyond
                // the 11-character gate.
                final String mobile = aq.id(R.id.findpwd_edt_find_tel).getText().toString().trim();
                aq.action(new Action<String>() {
                    @Override
                    public String action() {
                        return RegisterDao.getInstance().GetSmsCode(mobile);
                    }

                    @Override
                    public void callback(int code, String url, String object, AjaxStatus status) {
                        if (code == 0)
                            UIUtils.showToast(AcFindPassword.this, "请求成功，请注意查收短信！");
                    }
                });
            }
        });

        aq.id(R.id.findpassword_submit).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                mobile = aq.id(R.id.findpwd_edt_find_tel).getText().toString().trim();
                password = aq.id(R.id.findpwd_edt_newpwd).getText().toString().trim();
                code = aq.id(R.id.findpwd_edt_authcode).getText().toString().trim();

                // The first failing check wins: empty number, bad format, empty code, empty
                // password, then length. The length is counted after trim, so " 12345 " counts as
                // 5 and is rejected.
                if (Strings.isNull(mobile)) {
                    UIUtils.showToast(AcFindPassword.this, "请输入手机号");
                } else if (!Strings.isMobileNO(mobile)) {
                    UIUtils.showToast(AcFindPassword.this, "请输入正确的手机号");
                } else if (Strings.isNull(code)) {
                    UIUtils.showToast(AcFindPassword.this, "请输入验证码");
                } else if (Strings.isNull(password)) {
                    UIUtils.showToast(AcFindPassword.this, "请输入新的密码");
                } else if (password.length() < 6) {
                    UIUtils.showToast(AcFindPassword.this, "密码至少为6位");
                } else {
                    aq.action(new Action<String>() {
                        @Override
                        public String action() {
                            return RegisterDao.getInstance().findPassWord(mobile,password,code);
                        }

                        @Override
                        public void callback(int code, String url, String object, AjaxStatus status) {

                            // Here code is the int result, which shadows the SMS code field of the
                            // same name.
                            if (code == 0) {

                                UIUtils.showToast(AcFindPassword.this, "密码已经重置，欢迎回到美业邦！");
                                // Returns to the previous screen after a successful reset; other
                                // result codes leave the user here with no message from this
                                // callback.
                                onBackPressed();
                            }
                        }
                    });
                }
            }
        });

    }

}
