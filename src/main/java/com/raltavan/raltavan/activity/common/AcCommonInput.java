/*
 * Shows one text field for editing a value passed in by the caller, and hands the trimmed text
 * back as the activity result. A caller starts it with open, which packs a title, the current
 * content and an input type into the extras. initViews reads them back, sets the keyboard and
 * length limit for that type, and prefills the field. Tapping the right-hand "完成" (done) button
 * checks the text in goBackMain; if it passes, the text is returned under the "data" key, which
 * getData pulls out in the caller's onActivityResult.
 */
package com.raltavan.raltavan.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class AcCommonInput extends BaseAc {

    /**
     * Input kinds the caller chooses through open. Each sets a different input type on the field,
     * and only TYPE_MOBILE adds a format check on submit.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_DECIMAL = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_PHONE = 3;
    public static final int TYPE_NUMBER = 4;
    private int type = TYPE_NORMAL;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_input_public);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            String content = bundle.getString("content");
            // A missing "type" extra reads as 0, so the screen falls back to TYPE_NORMAL with no
            // input restrictions.
            type = bundle.getInt("type");
            switch (type) {
                case TYPE_NORMAL:
                    break;
                case TYPE_DECIMAL:
                    //指定输入为数字
                    aq.id(R.id.edit_public).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    // Caps the entry at 11 characters; for example, "12345678.90" fills it
                    // exactly.
                    InputFilter[] filters = {new InputFilter.LengthFilter(11)};
                    aq.id(R.id.edit_public).getEditText().setFilters(filters);
                    break;
                case TYPE_MOBILE:
                    aq.id(R.id.edit_public).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Mobile entries get the same 11-character cap as the decimal case.
                    InputFilter[] filters1 = {new InputFilter.LengthFilter(11)};
                    aq.id(R.id.edit_public).getEditText().setFilters(filters1);
                    break;
                case TYPE_PHONE:
                    aq.id(R.id.edit_public).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
                    break;
                case TYPE_NUMBER:
                    aq.id(R.id.edit_public).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                default:
                    break;

            }

            setTitle(title);
            setRightText("完成");

            aq.id(R.id.edit_public).text(Strings.textString(content));
        }
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        goBackMain();
    }

    /**
     * 返回上一页
     */
    private void goBackMain() {
        // Whitespace is trimmed before both the check and the return, so "  abc " comes back as
        // "abc".
        String data = aq.id(R.id.edit_public).getText().toString().trim();
        if (Strings.isNull(data)) {
            UIUtils.showToast(this, "请输入信息");
        } else if (type == TYPE_MOBILE && !Strings.isMobileNO(data)) {
            UIUtils.showToast(this, "不是正确的手机号!");
        } else {
            Intent it = new Intent();
            Bundle bd = new Bundle();
            bd.putString("data", data);
            it.putExtras(bd);
            // The result is set before leaving so that the caller receives RESULT_OK together with
            // the extras.
            setResult(Activity.RESULT_OK, it);
            onBackPressed();
        }
    }

    public static void open(Activity ac, String title, String content, int type, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putInt("type", type);

        GoPageUtil.goPage(ac, AcCommonInput.class, bundle, requestCode);
    }

    public static String getData(Intent data) {
        // Returns null when the result Intent is null, as happens when the user backs out without
        // submitting.
        return null == data ? null : data.getStringExtra("data");
    }
}
