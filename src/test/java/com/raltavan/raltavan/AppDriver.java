package com.raltavan.raltavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.stub.Store;
import com.raltavan.stub.StubServer;
import com.raltavan.stub.Users;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as Android would under Robolectric: the stand-in server in-process, the launcher
 * activity from the manifest, every started activity opened, results handed back, and views found
 * by text or id on the screen in front (its dialog or popup first).
 */
public class AppDriver {

	public final StubServer server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private Activity last;
	/** Intents started for other apps (dial, call), not opened. */
	public final List<Intent> outside = new ArrayList<Intent>();

	public AppDriver() throws Exception {
		server = new StubServer().start(0);
		System.setProperty("raltavan.server", server.base());
		Config.load();
	}

	public void stop() {
		server.stop();
	}

	/** Starts the manifest's launcher activity and settles. */
	public AppDriver launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch, -1);
		return settle();
	}

	/** Opens an activity by intent, as another app or a test would. */
	public AppDriver open(Class<? extends Activity> cls, Intent intent) {
		open(intent.setClass(RuntimeEnvironment.getApplication(), cls), -1);
		return settle();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
				if (!top.get().isFinishing()) {
					top.pause().stop();
				}
			}
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			requestCodes.add(requestCode);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** One round: runs the main looper, opens started activities, closes finished ones; true if anything moved. */
	private boolean step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean moved = false;
		// every start is logged twice, plainly and for result (request code -1 when none): only the second is opened
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// the queue is the app's, read through any activity (the last finished one when none is left)
		for (int i = 0; i < Math.max(stack.size(), last == null ? 0 : 1); i++) {
			ShadowActivity.IntentForResult started = shadowOf(stack.isEmpty() ? last : stack.get(i).get()).getNextStartedActivityForResult();
			if (started != null && started.intent.getComponent() == null) {
				outside.add(started.intent);
			} else if (started != null) {
				open(started.intent, started.requestCode);
				moved = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			last = a;
			if (a.isFinishing() || a.isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				if (!a.isDestroyed()) {
					stack.get(i).destroy();
				}
				int code = requestCodes.remove(i);
				stack.remove(i);
				if (code >= 0 && i > 0) {
					shadowOf(stack.get(i - 1).get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				}
				if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
					stack.get(stack.size() - 1).restart().start().resume();
				}
				moved = true;
			}
		}
		return moved;
	}

	/** Runs until nothing has moved for a while (server calls are on loopback, so short). */
	public AppDriver settle() {
		long deadline = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 12 && System.currentTimeMillis() < deadline) {
			quiet = step() ? 0 : quiet + 1;
			sleep();
		}
		return this;
	}

	/** Runs until cond holds, or fails after thirty seconds. */
	public AppDriver until(String what, BooleanSupplier cond) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what + " on " + top().getClass().getSimpleName()
						+ ": " + screenText());
			}
			step();
			sleep();
		}
		return this;
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <A extends Activity> A on(Class<A> cls) {
		until(cls.getSimpleName(), () -> !stack.isEmpty() && cls.isInstance(top()));
		return (A) top();
	}

	/** The roots that show in front: a showing popup, a showing dialog, then the top activity. */
	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (pw != null && pw.isShowing()) {
			roots.add(pw.getContentView());
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			roots.add(d.getWindow().getDecorView());
		}
		if (!stack.isEmpty()) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	private static void collect(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	private List<View> views() {
		List<View> out = new ArrayList<View>();
		for (View r : roots()) {
			collect(r, out);
		}
		return out;
	}

	/** Every visible text in front, joined by '|'. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		for (View v : views()) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append(((TextView) v).getText()).append('|');
			}
		}
		return sb.toString();
	}

	public boolean shows(String text) {
		return screenText().contains(text);
	}

	public AppDriver waitFor(String text) {
		return until("\"" + text + "\"", () -> shows(text));
	}

	public View find(String text) {
		for (View v : views()) {
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
				return v;
			}
		}
		for (View v : views()) {
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + screenText());
	}

	public <V extends View> V view(int id) {
		for (View r : roots()) {
			V v = r.findViewById(id);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view " + id + " on " + top().getClass().getSimpleName());
	}

	/** Taps a view: the list row it stands in when it is no button itself, else its nearest clickable ancestor. */
	public AppDriver tap(View v) {
		for (View c = v; !v.isClickable() && c.getParent() instanceof View && !c.isClickable(); c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				return settle();
			}
		}
		View c = v;
		while (!c.isClickable() && c.getParent() instanceof View) {
			c = (View) c.getParent();
		}
		c.performClick();
		return settle();
	}

	public AppDriver tap(String text) {
		return tap(find(text));
	}

	public AppDriver tap(int id) {
		return tap(view(id));
	}

	public AppDriver type(int id, String text) {
		this.<EditText>view(id).setText(text);
		return this;
	}

	public String text(int id) {
		return this.<TextView>view(id).getText().toString();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A new user of the demo company and shop on the server: type 2 boss, 1 employee with the roles
	 * named ("manager", "cashier", "beautician"). Password 123456.
	 */
	public Map<String, Object> user(int type, String mobile, String... roles) {
		Map<String, Object> u = Users.user(mobile, "123456", type, type == 2 ? "院长" + mobile.substring(7) : "员工" + mobile.substring(7), 1, 1, false);
		for (String role : roles) {
			u.put("role_" + role, true);
		}
		return server.store.add("users", u);
	}

	/** Logs in as a boss whom this test's own call marked paid, and waits for the main tabs. */
	public Map<String, Object> asBoss() {
		Map<String, Object> boss = user(2, "13900000002");
		server.markPaid(((Number) boss.get("id")).intValue());
		login("13900000002", "123456").on(AcMainTab.class);
		return boss;
	}

	/** Logs in as an employee holding the given roles (the first is the one AcMainTab picks), and waits for the main tabs. */
	public Map<String, Object> asEmployee(String... roles) {
		Map<String, Object> e = user(1, "13900000001", roles);
		login("13900000001", "123456").on(AcMainTab.class);
		return e;
	}

	/** Logs in by hand from the splash, as a user does. */
	public AppDriver login(String mobile, String password) {
		launch().waitFor("登录").tap("登录");
		on(com.raltavan.raltavan.activity.AcLogin.class);
		type(com.ty.raltavan.R.id.login_et_mobile, mobile).type(com.ty.raltavan.R.id.login_et_password, password);
		return tap(com.ty.raltavan.R.id.btn_action);
	}

	/** On the signature page (AcConfirmSigner): draws a stroke on the pad as a finger would, and confirms. */
	public AppDriver sign() {
		on(com.raltavan.raltavan.activity.cashier.AcConfirmSigner.class);
		View pad = ((ViewGroup) view(com.ty.raltavan.R.id.sign_area)).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 80, 40, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 90, android.view.MotionEvent.ACTION_UP, 80, 40, 0));
		return tap("确定");
	}

	public AppDriver toast(String text) {
		return until("toast " + text, () -> text.equals(toast()));
	}

	/** The alert or prompt in front as "title|message" (both stand as hints), null when none shows. */
	public String alert() {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			TextView t = ds.get(i).isShowing() ? ds.get(i).findViewById(com.ty.raltavan.R.id.tvShowTitle) : null;
			if (t != null) {
				return t.getHint() + "|" + ((TextView) ds.get(i).findViewById(com.ty.raltavan.R.id.tvShowContent)).getHint();
			}
		}
		return null;
	}

	/** The edit box in front showing the hint. */
	public EditText edit(String hint) {
		for (View v : views()) {
			if (v instanceof EditText && hint.contentEquals(String.valueOf(((EditText) v).getHint()))) {
				return (EditText) v;
			}
		}
		throw new AssertionError("no box \"" + hint + "\" on " + top().getClass().getSimpleName() + ": " + screenText());
	}

	/** Presses the swipe button of the list row showing the text (it acts on touch down), as a finger does. */
	public AppDriver press(String rowText, int button) {
		View row = find(rowText);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		long t = android.os.SystemClock.uptimeMillis();
		row.findViewById(button).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		return settle();
	}

	/** A customer of the demo company and shop on the server, with no money yet; kv (column, value) override. */
	public Map<String, Object> customer(String name, Object... kv) {
		Map<String, Object> c = Store.rec("company_id", 1, "shop_id", 1, "name", name, "mobile", "13811110001", "level", 0, "gender", 0,
				"birthday_type", 0, "blood_type", -1, "money", "0.00", "owe_money", "0.00", "service_discount", 100, "item_discount", 100, "card_discount", 100);
		c.putAll(Store.rec(kv));
		return server.store.add("customers", c);
	}

	/** Posts a form (column, value pairs) to the server as the user, as the app's DAOs do; the JSON answer. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> post(Map<String, Object> user, String path, Object... kv) throws Exception {
		int id = ((Number) user.get("id")).intValue();
		StringBuilder b = new StringBuilder("login_user_id=" + id + "&login_token=" + server.newToken(id));
		for (int i = 0; i + 1 < kv.length; i += 2) {
			b.append('&').append(URLEncoder.encode(String.valueOf(kv[i]), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(kv[i + 1]), "UTF-8"));
		}
		HttpURLConnection h = (HttpURLConnection) new URL(server.base() + path).openConnection();
		h.setDoOutput(true);
		h.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		if (h.getResponseCode() != 200) {
			throw new AssertionError(path + ": " + h.getResponseCode());
		}
		Object o = new Gson().fromJson(new InputStreamReader(h.getInputStream(), StandardCharsets.UTF_8), Object.class);
		return o instanceof Map ? (Map<String, Object>) o : null;
	}
}
