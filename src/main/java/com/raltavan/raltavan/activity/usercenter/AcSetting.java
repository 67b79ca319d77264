/*
 * Runs the settings screen: a push-notification toggle stored under the "if_open_tuisong"
 * preference and defaulting to on, a cache-clearing row, and a link to the advice page. Each tap
 * on the toggle updates the icon, the push service and the stored flag together.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.igexin.sdk.PushManager;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

public class AcSetting extends BaseAc {

    /**
     * Mirrors the stored push preference; the toggle handler flips it and writes it back.
     */
    private Boolean acceptMsg = true;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_setting);
        setTitle("设置");

        acceptMsg = Local.getSPBoolData("if_open_tuisong", true);
        int drawable_id = acceptMsg ? R.drawable.btn_handle_true : R.drawable.btn_handle_false;
        aq.id(R.id.setting_img_handles).background(drawable_id);

        aq.id(R.id.setting_lin_clean).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.action(new Action<String>() {
                    @Override
                    public String action() {
                        // Cache cleaning is requested with trigger and target sizes of 0, so the
                        // whole cache is eligible; the toast is shown from the callback.
                        AQUtility.cleanCacheAsync(AcSetting.this, 0, 0);
                        return null;
                    }

                    @Override
                    public void callback(int action, String url, String s, AjaxStatus status) {
                        UIUtils.showToast(AcSetting.this, "历史缓存清空完毕, 思密达~");
                    }
                });
            }
        });

        aq.id(R.id.setting_img_handles).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabling initialises the push SDK with the application context and disabling
                // stops its service; the new value is saved after either branch so the screen
                // shows it on the next visit.
                acceptMsg = !acceptMsg;

                if (acceptMsg) {
                    aq.id(R.id.setting_img_handles).background(R.drawable.btn_handle_true);
                    PushManager.getInstance().initialize(AcSetting.this.getApplicationContext());
                } else {
                    aq.id(R.id.setting_img_handles).background(R.drawable.btn_handle_false);
                    PushManager.getInstance().stopService(AcSetting.this);
                }
                Local.saveSPBoolData("if_open_tuisong", acceptMsg);
            }
        });
        
        aq.id(R.id.setting_rel_advice).clicked( new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GoPageUtil.goPage(AcSetting.this, AcAdvice.class);
			}
		});
    }
}
