/*
 * Shows a pushed Message as a fixed-size dialog window and acts on it when OK is pressed,
 * depending on its sub-type. A bind request also shows a cancel button, and OK sends an approval
 * through UserDao. Unbind triggers a logout, role-change and checked messages trigger
 * UIUtils.reloginPay, and any other type just closes. Back presses and outside touches are
 * ignored, so the buttons are the only way out.
 */
package com.raltavan.raltavan.receiver;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.Message;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

public class MessageActivity extends BaseAc {

    private Message message;

    private float widthBase = 0f;
    private float heightBase = 0f;
    private int userId = 0;

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content view is set, so this call comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.message);
        widthBase = 0.7f;
        heightBase = 0.0f;
        // widthBase 0.7 with heightBase 0 gives a window 70% of the screen width that wraps its
        // content in height.
        setLayoutSize();

        // Together with the empty onBackPressed below, this leaves the OK and cancel buttons as
        // the only ways to close the dialog.
        setFinishOnTouchOutside(false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = (Message) bundle.getSerializable("message");
            type = message.getMessageSubType();
            setTitle(message.getTitle());
            // Only a bind request reveals the divider line and the cancel button. Every other
            // sub-type shows a single OK button.
            if (type == GetuiReceiver.SUB_TYPE_SYSTEM_BIND) {
                setLeftIconGone();
                // The message's source id is kept as the employee whose binding is approved in
                // doCheckedAction.
                userId = message.getSourceId();
                String content = message.getContent();
                aq.id(R.id.message_content_text_view).text(content + "是否同意？");

                aq.id(R.id.message_line_view).visible();
                aq.id(R.id.message_cancel_text_view).visible();
            } else {
                setLeftIconGone();
                String content = message.getContent();
                aq.id(R.id.message_content_text_view).text(content);
            }
        }

        // Cancel goes through superOnBack, because onBackPressed is overridden in this class to do
        // nothing.
        aq.id(R.id.message_cancel_text_view).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                superOnBack();
            }
        });

        aq.id(R.id.message_ok_text_view).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the intent had no extras, type stays 0, none of the sub-type cases match, and
                // OK only finishes the activity.
                if (type == GetuiReceiver.SUB_TYPE_SYSTEM_UNBIND) {
                    UIUtils.logout(MessageActivity.this);
                }
                else if (type == GetuiReceiver.SUB_TYPE_SYSTEM_BIND) {
                    doCheckedAction();
                }
                else if (type == GetuiReceiver.SUB_TYPE_SYSTEM_CHANGE_ROLE) {
                    UIUtils.reloginPay(MessageActivity.this);
                }
                else if (type == GetuiReceiver.SUB_TYPE_SYSTEM_CHECKED) {
                    UIUtils.reloginPay(MessageActivity.this);
                }
                else {
                    finish();
                }
            }
        });
    }

    // 屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Marks the bound employee as checked through UserDao inside aq.action, then closes the dialog
     * with a toast on success.
     */
    private void doCheckedAction() {
        aq.action(new Action<String>() {
            @Override
            public String action() {
                User user = new User();
                user.setId(userId);
                user.setChecked(true);
                return UserDao.getInstance().updateEmployeeChecked(user);
            }

            @Override
            public void callback(int code, String url, String object, AjaxStatus status) {
                // Any non-zero code leaves the dialog open with no feedback, so the user can press
                // OK again.
                if (code == 0) {
                    UIUtils.showToast(aq.getContext(), "用户绑定成功");
                    superOnBack();
                }
            }
        });
    }

    /**
     * Sizes the window from the screen size. For example, a 1080 px wide screen with widthBase 0.7
     * gives a width of 756.
     */
    private void setLayoutSize() {
        Window window = this.getWindow();
        int w = Local.getWidthPx();
        int h = Local.getHeightPx();
        if (heightBase > 0) {
            // The compound assignment converts the product back to int. For example, 1920 × 0.5
            // becomes 960.
            h *= heightBase;
        } else {
            h = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setLayout((int) (w * widthBase), h);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
