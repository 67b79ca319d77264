/*
 * Static helpers shared by the app's screens: a loading dialog, a toast, alerts, edit-text input
 * rules, keyboard and view sizing, activity transition animations, logout navigation and a few
 * page launches. The loading dialog and the toast live in static fields, so every caller shares
 * them. Toast and dialog calls must run on the UI thread; showDebugToast ensures this by posting
 * its work there. The logout paths read the user id and token and, when asked, clear them and fire
 * a logout request. They then jump to a start screen, play anim2Left and finish every activity
 * BaseApp tracks.
 */
package com.raltavan.raltavan.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.raltavan.raltavan.activity.AcLogin;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.AcSplash;
import com.raltavan.raltavan.activity.common.AcCommonInput;
import com.raltavan.raltavan.activity.record.AcImageShower;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseApp;
import com.raltavan.raltavan.dao.LoginDao;
import com.raltavan.raltavan.ui.pop.PWAlert;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Logger;
import com.raltavan.raltavan.util.MDialog;
import com.ty.raltavan.MyApplication;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * ui工具类
 */
public class UIUtils {

	/**
	 * Single toast created lazily by showToast and reused for later messages.
	 */
	private static Toast mToast = null;
	/**
	 * The current loading dialog and its content view; showLoading replaces both and hideLoading
	 * clears the dialog.
	 */
	private static MDialog mLoadingDialog = null;
	private static View mLoadingView = null;
	
	/**
	 * 显示加载对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public static final void showLoading(Context context, CharSequence msg) {
		
		// hideLoading always sets mLoadingDialog to null, so the null branch below runs on every
		// call and a fresh dialog is inflated against the given context. Any exception is
		// swallowed, so callers get no signal when the dialog cannot be shown.
		try {
			hideLoading();

			if (mLoadingDialog == null) {
				MDialog.Builder builder = new MDialog.Builder(context);
				builder.setContentView(mLoadingView = View.inflate(context, R.layout.loading_layout,
						null));
				ProgressBar progress = (ProgressBar) mLoadingView
						.findViewById(R.id.loading_progress_bar);
				progress.setIndeterminate(true);

				mLoadingDialog = builder.create();
				mLoadingDialog.setCancelable(false);
			}

			((TextView) mLoadingView.findViewById(R.id.loading_msg)).setText(msg);

			if (false == mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 隐藏加载对话框
	 */
	public static final void hideLoading() {
		try {
			if (mLoadingDialog != null) {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
			// Cleared even when the dialog was not showing, which makes showLoading build a new
			// one next time.
			mLoadingDialog = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param context
	 * @param message
	 */
	public static void showToast(Context context, String message) {
		// The toast is built on the application instance rather than the passed context, so it
		// holds no activity reference.
		if (mToast == null) {
			mToast = Toast.makeText(MyApplication.instance, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		// Pinned near the top, 75 dp down, converted to pixels by Local.dip2px.
		mToast.setGravity(Gravity.TOP, 0, Local.dip2px(75.0F));
		mToast.show();
	}

	
	/**
	 * 从数据分发器分发过来的消息
	 * 
	 * @param ac
	 * @param message
	 */
	public static void delayAlert(Activity ac, String message) {

		// Nothing is shown here; the message is only handed to BaseApp.setData with id 1.
		BaseApp.setData(1, message);
	}

	/**
	 * 显示alert, 带返回键或者背景键效果
	 * @param context
	 * @param message
	 */
	public static void alert(final Context context, String message) {
		alert(context, message, null);
	}
	
	/**
	 * 显示alert, 带返回键或者背景键效果
	 * @param context
	 * @param message
	 */
	public static void alert(final Context context, String message, View.OnClickListener clickListener) {
		// The title is fixed, and the listener may be null, which is what the two-argument
		// overload passes.
		new PWAlert(context, "温馨提示", message).setOnClickListener(clickListener).show();
	}
	
	/**
	 * 设置搜索框文字变化监听
	 * 
	 * @param et
	 * @param watcher
	 */
	public static void setTextWatcher(EditText et, TextWatcher watcher) {
		// The tag marks a field that already has a watcher, so later calls are ignored even with a
		// different watcher: the first one stays attached.
		if (et != null && et.getTag(R.id.tag_text_watch) == null) {
			et.setTag(R.id.tag_text_watch, watcher);
			et.addTextChangedListener(watcher);
		}
	}

	/**
	 * 跳转登录界面
	 * 
	 * @param ac
	 */
	public static void toLogin(Activity ac) {
		// Starts AcMainTab as a new task, then finishes this activity and every activity BaseApp
		// tracks, so the new screen is launched before the stack is emptied.
		Intent intent=new Intent();
		intent.setClass(ac, AcMainTab.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ac.startActivity(intent);
		ac.finish();
		BaseApp.getApp(ac).finishAllActivity();
	}

	/**
	 * 注销并跳转登录界面, 不访问url地址
	 * 
	 * @param ac
	 */
	public static void relogin(Activity ac) {
		// Passes false, so no server logout is sent and Local.clearUser is not called; only the
		// navigation runs.
		logout(ac, false);
	}

	/**
	 * 注销并跳转登录界面, 不访问url地址
	 * 
	 * @param ac
	 */
	public static void reloginPay(Activity ac) {
		logoutPay(ac,false);
	}
	/**
	 * 注销并跳转登录界面, 访问url地址
	 * 
	 * @param ac
	 */
	public static void logout(Activity ac) {
		logout(ac, true);
	}

	/**
	 * 注销并跳转登录界面
	 * 
	 * @param ac
	 */
	private static void logout(Activity ac, boolean bUrl) {
		// uid and token are read before Local.clearUser so that the background logout request
		// still carries them.
		final int uid = Local.getUid();
		final String token = Local.getToken();
		if (bUrl) {
			Local.clearUser();
			new AQ(ac).action(new Action<String>() {
				@Override
				public String action() {
					LoginDao.getInstance().logout(uid, token);
					return null;
				}
				
				@Override
				public int getSilentType() {
					return -1;
				}

				@Override
				public void callback(int what, String url, String object, AjaxStatus status) {
				}
			});
		}

		GoPageUtil.goPage(ac, AcSplash.class);
		anim2Left(ac);
		BaseApp.getApp(ac).finishAllActivity();
	}
	/**
	 * Same steps as logout(Activity, boolean) but ends on AcLogin instead of AcSplash; it is only
	 * reached with false from reloginPay, so its request branch does not run.
	 */
	private static void logoutPay(Activity ac, boolean bUrl) {
		final int uid = Local.getUid();
		final String token = Local.getToken();
		if (bUrl) {
			Local.clearUser();
			new AQ(ac).action(new Action<String>() {
				@Override
				public String action() {
					LoginDao.getInstance().logout(uid, token);
					return null;
				}
				
				@Override
				public int getSilentType() {
					return -1;
				}

				@Override
				public void callback(int what, String url, String object, AjaxStatus status) {
				}
			});
		}

		GoPageUtil.goPage(ac, AcLogin.class);
		anim2Left(ac);
		BaseApp.getApp(ac).finishAllActivity();
	}

	/** 避免重复显示完全相同的日志 */
	private static String lastMsg;

	/**
	 * 显示调试用Toast
	 * 
	 * @param msg
	 */
	public static void showDebugToast(final String msg) {
		// Only consecutive repeats are dropped: "A", "A", "B", "A" shows three toasts. Nothing
		// happens unless Config.isDebug is set.
		if (Config.isDebug && msg != null && !msg.equals(lastMsg)) {

			lastMsg = msg;

			// Posted through AQUtility.post so the toast is created on the UI thread even when
			// this is called from a worker thread.
			AQUtility.post(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(MyApplication.instance, msg, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Logger.e(e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 设置输入框 是否可以编辑
	 * 
	 * @param et
	 * @param isEditable
	 */
	public static void setEditTextEditable(EditText et, boolean isEditable) {
		et.setFocusable(isEditable);
		et.setFocusableInTouchMode(isEditable);
		if (isEditable) {
			et.setBackgroundResource(R.drawable.bg_content);
			// Returning null from a filter accepts the input unchanged. setFilters replaces every
			// existing filter, including the read-only one, with this pass-through.
			et.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					return null;
				}
			} });
		} else {
			et.setBackgroundResource(R.drawable.bg_content_disable);
			et.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
						int dstart, int dend) {
					// Read-only rule: an insertion (non-empty source) becomes "", and a deletion
					// (empty source) gives back the deleted range of dest from dstart to dend, so
					// the text never changes through input.
					return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
				}
			} });
		}
	}

	/**
	 * 设置Text，如果由过滤器，则先清除，再设置
	 * @param et
	 * @param text
	 */
	public static void setEditTextText(EditText et, CharSequence text) {
		// setText also passes through the filters, and the read-only filter from
		// setEditTextEditable would reduce the new text to empty. The filters are therefore
		// removed for the call and put back afterwards.
		InputFilter[] filters = et.getFilters();
		if (filters != null && filters.length > 0) {
			et.setFilters(new InputFilter[0]);
			et.setText(text);
			et.setFilters(filters);
		} else {
			et.setText(text);
		}
	}
	
	/**
	 * 设置输入金额EditText
	 * 
	 * @param et
	 */
	public static void setMoneyEditText(EditText et) {
		if (et.getTag(R.id.tag_text_money) == null) {
			TextWatcher watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Keeps at most two digits after the first dot. For "12.345", posDot is 2 and
					// 6-2-1 = 3 > 2, so the character at index 5 is deleted, giving "12.34". Each
					// deletion fires afterTextChanged again, so a pasted "1.23456" is trimmed one
					// character per pass to "1.23". Text with a leading dot (posDot 0) or with no
					// dot is left alone.
					String temp = s.toString();
					int posDot = temp.indexOf(".");
					if (posDot > 0) {
						if (temp.length() - posDot - 1 > 2) {
							s.delete(posDot + 3, posDot + 4);
						}
					}
				}
			};
			et.setTag(R.id.tag_text_money, watcher);
			et.addTextChangedListener(watcher);
		}
	}
	
	/**
	 * 隐藏软键盘
	 * 
	 * @param view
	 */
	public static void hideKeyboard(View view) {
		if (view != null) {
			// Uses the application-level InputMethodManager; only the view's window token matters,
			// and a null view is ignored.
			InputMethodManager inputmanger = (InputMethodManager) MyApplication.instance
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 设置宽度
	 * 
	 * @param v
	 * @param size
	 */
	public static void setViewSizeX(View v, int size) {
		// The view must already have layout params, for example from being inflated into a parent,
		// since they are changed in place and then reapplied.
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.width = size;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * 设置高度
	 * 
	 * @param v
	 * @param size
	 */
	public static void setViewSizeY(View v, int size) {
		ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
		layoutParams.height = size;
		v.setLayoutParams(layoutParams);
	}

	/**
	 * 动画 2左跳转时
	 * 
	 * @param ac
	 */
	public static void anim2Left(Activity ac) {
		// Each forward animation also records its own type code in BaseApp through setInAnimType;
		// the back animations below record none.
		ac.overridePendingTransition(R.anim.anim_push_right_in, R.anim.anim_push_left_out);
		BaseApp.getApp(ac).setInAnimType(0);
	}

	/**
	 * 动画 2右跳转时
	 * 
	 * @param ac
	 */
	public static void anim2Right(Activity ac) {
		ac.overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_right_out);
		BaseApp.getApp(ac).setInAnimType(2);
	}

	/**
	 * 动画 2上跳转时
	 * 
	 * @param ac
	 */
	public static void anim2Up(Activity ac) {
		ac.overridePendingTransition(R.anim.anim_push_bottom_in, R.anim.fade_out);
		BaseApp.getApp(ac).setInAnimType(1);
	}

	/**
	 * 动画 2下跳转时
	 * 
	 * @param ac
	 */
	public static void anim2Down(Activity ac) {
		ac.overridePendingTransition(R.anim.anim_push_top_in, R.anim.fade_out);
		BaseApp.getApp(ac).setInAnimType(3);
	}

	/**
	 * 动画 上回退时
	 * 
	 * @param ac
	 */
	public static void animBackUp(Activity ac) {
		ac.overridePendingTransition(R.anim.fade_in, R.anim.anim_push_top_out);
	}
	
	/**
	 * 动画 下回退时
	 * 
	 * @param ac
	 */
	public static void animBackDown(Activity ac) {
		ac.overridePendingTransition(R.anim.fade_in, R.anim.anim_push_bottom_out);
	}

	/**
	 * 去自定义输入框界面
	 * 
	 * @param ac
	 * @param resultCode
	 * @param content
	 */
	public static void openInputDialog(Activity ac, int resultCode, String title, String content, int type) {
		// Extras passed to AcCommonInput: the title, the original content and the input type.
		// resultCode is forwarded to GoPageUtil.goPage along with them.
		Bundle bundle = new Bundle();
		bundle.putString("title", title); // 标题
		bundle.putString("content", content); // 原来内容
		bundle.putInt("type", type); // 输入类型
		GoPageUtil.goPage(ac, AcCommonInput.class, bundle, resultCode);
		UIUtils.anim2Left(ac);
	}

	/**
	 * 修改item的type
	 * 
	 * @param view
	 * @param viewType
	 */
	public static void resetViewType(View view, int viewType) {
		try {
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			// getDeclaredField looks only at the params' own class, not its superclasses. Params
			// of any class without a declared viewType field therefore end in a printed
			// NoSuchFieldException and no change. The view must have layout params.
			Field field = layoutParams.getClass().getDeclaredField("viewType");
			field.setAccessible(true);
			field.set(layoutParams, viewType);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取底部加载按钮
	 * 
	 * @param text
	 * @param clickListener
	 * @return
	 */
	@SuppressLint("InflateParams") //$NON-NLS-1$
	public static View getFooterButton(Context context, String text, View.OnClickListener clickListener) {
		// Inflated with a null parent, which the SuppressLint above allows; as a result, layout_
		// attributes on the layout's root are dropped.
		View footer = LayoutInflater.from(context).inflate(R.layout.item_footer_button, null);
		TextView tv = (TextView) footer.findViewById(R.id.btn_action);
		tv.setOnClickListener(clickListener);
		tv.setText(text);
		return footer;
	}
	
	/**
	 * 显示大图
	 * 
	 * @param avatar
	 * @param context
	 */
	public static void getBigImg(String avatar, Context context) {
		// 参数
		Bundle bundle = new Bundle();
		// A one-item list stored under "lstLargeUrl"; ArrayList is Serializable, so the cast
		// holds.
		List<String> lstStrLargeUrl = new ArrayList<String>();
		lstStrLargeUrl.add(0, avatar);
		bundle.putSerializable("lstLargeUrl", (Serializable) lstStrLargeUrl);
		GoPageUtil.goPage(context, AcImageShower.class, bundle);
	}

	/**
	 * 在输入框文字后添加红色*号
	 * @param text
	 * @return
	 */
	public static Spanned showRedStar(String text) {
		// text is parsed as HTML together with the star, so any "<" or "&" in it must already be
		// escaped to show literally. For example, "Name" becomes "Name" followed by a red *.
		String redStar= text + "<font color='red'>*</font>";

		return Html.fromHtml(redStar);
	} 
	
}
