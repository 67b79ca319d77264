/*
 * Lets the user pick a one-, two- or three-year plan and a number of shops, shows the total price,
 * and pays through Alipay, WeChat or the UnionPay plugin. A tap on a payment row first validates
 * the shop count. getPayInfo then asks PayDao for an order and, on success, hands it to the
 * matching send method on a worker thread. Alipay's result comes back through mHandler and
 * UnionPay's through onActivityResult; on success both mark the cached user as paid, show a toast,
 * call UIUtils.reloginPay and close the activity. buyYearType and yearMoney are shared by the plan
 * radio group, showTotal and the order request.
 */
package com.raltavan.raltavan.activity.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.PayDao;
import com.raltavan.raltavan.model.Pay;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.pay.alipay.Result;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ty.raltavan.R;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;

public class AcPay extends BaseAc implements View.OnClickListener {
	private int buyYearType = 1; // 购买年数1、2、3,1是一年，2是二年，3是三年
	/**
	 * Yearly price per shop for the chosen plan; the radio listener changes it together with
	 * buyYearType, and showTotal reads it.
	 */
	private int yearMoney = 1980;
	private int discountShopMoney = (int) (yearMoney*0.8);
	PayReq req;
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private final String mMode = "01";
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Built on the thread that constructs the activity, so messages posted from the worker threads
	 * in sendAlipay and check are handled there, where updating views is allowed.
	 */
	Handler mHandler = new Handler() { // 处理支付结果和账户检查结果，以Toast提示

		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result result = new Result((String) msg.obj);
				// Only status 9000 is treated as success; any other status is shown raw, appended
				// to the result text.
				if (result.getStatus().equals("9000")) {
					UserDetail user = Local.getUser();
					if (user != null) {
						user.setPayed(true); // 已经支付完成成功
						Local.setUser(user);
					}
					UIUtils.showToast(AcPay.this, "支付成功，即将开启美业邦之旅！");

					UIUtils.reloginPay(AcPay.this);
					AcPay.this.finish();	
				} else {
					UIUtils.showToast(AcPay.this, result.getResult() + result.getStatus());
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				UIUtils.showToast(AcPay.this, "检查结果为:" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_pay);
		setTitle("购买经理版");
		req = new PayReq();
		// Recomputes the total on every edit, so the displayed price follows the typed shop count.
		aq.id(R.id.pay_buy_shops_edit_text).getEditText().addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				showTotal(Strings.parseInt("" + arg0));// 购买商户数
			}
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
			public void afterTextChanged(Editable arg0) {}
		});

		((RadioGroup) aq.id(R.id.pay_radio_group).getView())
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each plan sets both the year code sent with the order and the per-shop
						// price, then reprices with the current shop count.
						switch (checkedId) {
						case R.id.pay_plan1_radio_button:
							buyYearType = 1;
							yearMoney = 1980;
							showTotal(getBuyShopCount());
							break;

						case R.id.pay_plan2_radio_button:
							buyYearType = 2;
							yearMoney = 4800;
							showTotal(getBuyShopCount());
							break;

						case R.id.pay_plan3_radio_button:
							buyYearType = 3;
							yearMoney = 6800;
							showTotal(getBuyShopCount());
							break;
						default:
							break;
						}
					}
				});
		// Initial total for one shop at the default one-year price: 1 × 1980 = 1980.
		showTotal(1);

		aq.id(R.id.pay_alipay_linear_layout).clicked(this);
		aq.id(R.id.pay_wxpay_linear_layout).clicked(this);
		aq.id(R.id.pay_plugin_linear_layout).clicked(this);
	}

	/**
	 * 获取支付信息并发起支付
	 */
	private void getPayInfo(final int paymentType, final int itemId, final int count) {
		// action builds the order through PayDao, and callback receives it with a status code;
		// only code 0 with a non-null Pay starts a payment.
		aq.action(new Action<Pay>() {
			@Override
			public Pay action() {
				return PayDao.getInstance().insert(paymentType, itemId, count);
			}

			@Override
			public void callback(int code, String url, Pay pay, AjaxStatus status) {
				if (code == 0 && pay != null) {
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							// paymentType uses the same codes onClick passes: 1 Alipay, 5 WeChat,
							// 3 UnionPay; any other value does nothing.
							if (paymentType == 1)
								sendAlipay(pay);
							else if (paymentType == 5)
								sendWxpay(pay);
							else if (paymentType == 3)
								sendPlugin(pay);
						}
					};
					// A separate thread is used because PayTask.pay blocks until the Alipay flow
					// ends.
					Thread payThread = new Thread(payRunnable);
					payThread.start();
				}
			}
		});
	}

	// 发送阿里支付
	private void sendAlipay(Pay pay) {
		PayTask alipay = new PayTask(AcPay.this);
		String result = alipay.pay(pay.getInfo());  //核心支付方法
		Message msg = new Message();
		msg.what = SDK_PAY_FLAG;
		msg.obj = result;
		mHandler.sendMessage(msg);  //支付后处理逻辑
	}
	private void sendWxpay(Pay pay) {
		req.appId = pay.getAppId();
		req.sign = pay.getSign();
		req.nonceStr = pay.getNonceStr();
		req.partnerId = pay.getPartnerId();
		req.prepayId = pay.getPrepayId();
		req.timeStamp = pay.getTimeStamp();
		req.packageValue = pay.getPackageValue();

		// Registers the app id before sending the request built from the order fields returned by
		// the server.
		msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
		msgApi.sendReq(req);
	}
	private void sendPlugin(Pay pay) {
		// Starts the UnionPay plugin with the order's transaction number and mMode; its result
		// arrives in onActivityResult.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, pay.getTn(), mMode);
	}

	/**
	 * Runs the Alipay account check on a worker thread and posts the boolean to mHandler, which
	 * only shows it in a toast.
	 */
	public void check(View v) {
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() { //检查支付宝账户是否存在
				PayTask payTask = new PayTask(AcPay.this);
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * Returns true when the input is invalid, so callers stop; an empty field or a count of 0 both
	 * fail.
	 */
	private boolean checkInput() {
		String shops = aq.id(R.id.pay_buy_shops_edit_text).getText().toString();
		if (Strings.isNull(shops) || getBuyShopCount() == 0) {
			UIUtils.showToast(this, "请输入购买的门店数!");
			return true;
		}
		return false;
	}

	private void showTotal(int buyShopCount) {
		// 购买5个及以上门店打八折
		double money = (buyShopCount >= 5) ? (buyShopCount * yearMoney * 0.8) : (buyShopCount * yearMoney);

		// Built as HTML so that the count and the amount render in red.
		String totalMoney = ("您购买的店数是<font color='red'>" + buyShopCount + "</font>个,"
				+ "总金额:<font color='red'>" + Strings.textMoney(new BigDecimal(money)) + "元</font>。");
		aq.id(R.id.pay_total_money_text_view).text(Html.fromHtml(totalMoney));
	}

	@Override
	public void onClick(View v) {
		// Validation must pass before Integer.parseInt reads the same field.
		if (checkInput())
			return;
		int count = Integer.parseInt(aq.id(R.id.pay_buy_shops_edit_text).getText().toString().trim());

		// Maps each payment row to the payment type code that getPayInfo and its callback switch
		// on; buyYearType is sent as the item id.
		switch (v.getId()) {
		case R.id.pay_alipay_linear_layout:
			getPayInfo(1, buyYearType, count);
			break;
		case R.id.pay_wxpay_linear_layout:
			getPayInfo(5, buyYearType, count);
			break;
		case R.id.pay_plugin_linear_layout:
			getPayInfo(3, buyYearType, count);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 银联回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns without a dialog when the plugin sends no data.
		if (data == null) {
			return;
		}
		
		String msg = "";
		// Unrecognised values leave msg empty, so the dialog shows no text and nothing else
		// happens.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// On success the same steps as the Alipay path run, but only after the dialog is
				// dismissed.
				if (str.equalsIgnoreCase("success")) {  //支付返回后显示成功
					UserDetail user = Local.getUser();
					if (user != null) {
						user.setPayed(true); // 已经支付
						Local.setUser(user);
					}

					UIUtils.showToast(AcPay.this, "支付成功，即将开启美业邦之旅！");
					UIUtils.reloginPay(AcPay.this);
					AcPay.this.finish();
				}
			}
		});
		builder.create().show();
	}

	private int getBuyShopCount() {
		return Strings.parseInt(aq.id(R.id.pay_buy_shops_edit_text).getText().toString().trim());
	}

}
