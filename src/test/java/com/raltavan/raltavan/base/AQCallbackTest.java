/*
 * Starts an HTTP server on a free loopback port, points the app's Config at it through the
 * raltavan.server system property, and stores a login of user 7 with token T. Each test runs DAO
 * calls inside an AQCallback's doAction through AQuery.ajax, then pumps the main looper until the
 * callback fires. It then checks the recorded requests, the parsed result, the status, and which
 * thread each half ran on. The handler answers every request with whatever code and reply hold at
 * that moment, so a test sets them before calling run.
 */
package com.raltavan.raltavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.dao.CategoryDao;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.Category;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.Local;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** A DAO call inside an AQCallback reaches a server on 127.0.0.1; the callback gets the result and the real status. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = BaseApp.class)
public class AQCallbackTest {

	private HttpServer server;
	/** method, uri, content type, body of each request */
	private final List<String[]> requests = new ArrayList<String[]>();
	/**
	 * Status and body sent back for every request; the 422 test changes both before calling run.
	 */
	private int code = 200;
	private String reply = "{}";

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back below for the
		// property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Reads the whole body first, so the recorded entry holds it, before the exchange is
			// answered.
			byte[] body = ex.getRequestBody().readAllBytes();
			requests.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().toString(),
					ex.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.UTF_8) });
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count: the six-character 422
			// reply takes 18 bytes.
			ex.sendResponseHeaders(code, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		// Config.load runs after the property is set, so the DAO calls below go to this server;
		// tearDown clears the property and loads again.
		System.setProperty("raltavan.server", "http://127.0.0.1:" + server.getAddress().getPort());
		Config.load();
		// The GET test expects these as login_user_id=7 and login_token=T in the query, and the
		// POST test finds the token as a form field.
		Local.updateUser(7, "T");
	}

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("raltavan.server");
		Config.load();
	}

	/** Runs action as doAction (as AQ.ajax does) and returns {result, status, doAction on a worker, callback on UI}. */
	private Object[] run(final Callable<Object> action) throws Exception {
		// Slots: 0 result, 1 status, 2 whether doAction ran off the main looper, 3 whether
		// callback ran on it. Callback sets slot 1 last, so the wait loop stops only after all its
		// slots are filled.
		final Object[] got = new Object[4];
		AQCallback cb = new AQCallback() {
			@Override
			protected Object doAction() {
				got[2] = Looper.myLooper() != Looper.getMainLooper();
				try {
					return action.call();
				} catch (Exception e) {
					// doAction declares no checked exceptions, so the Callable's are wrapped.
					throw new RuntimeException(e);
				}
			}

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				got[0] = object;
				got[3] = Looper.myLooper() == Looper.getMainLooper();
				got[1] = status;
			}
		};
		// The callback is given Object as its result type before AQuery starts it.
		new AQuery(RuntimeEnvironment.getApplication()).ajax(cb.type(Object.class));
		// Polls for up to 10 seconds: each pass runs the tasks queued on the main looper, where
		// callback is delivered, then sleeps 20 ms so the worker can progress. If time runs out,
		// slot 1 stays null and the test's casts or asserts fail.
		for (long end = System.currentTimeMillis() + 10000; got[1] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return got;
	}

	@Test
	public void getCarriesLoginInQueryAndCallbackGetsParsedResult() throws Exception {
		// A JSON array of one category; its name field must come back through getCategoryName.
		reply = "[{\"id\":3,\"name\":\"剪发\"}]";
		Object[] got = run(() -> CategoryDao.getInstance().findAll());

		assertEquals("GET", requests.get(0)[0]);
		// The whole URI is compared as a string, so the parameter order, token before user id,
		// matters.
		assertEquals("/categories.json?login_token=T&login_user_id=7", requests.get(0)[1]);
		assertEquals("剪发", ((List<Category>) got[0]).get(0).getCategoryName());
		assertEquals(200, ((AjaxStatus) got[1]).getCode());
		assertEquals(true, got[2]);
		assertEquals(true, got[3]);
	}

	@Test
	public void postSendsFieldsFilePartsAndArraysAsRepeatedKeys() throws Exception {
		// A file of known name and content, so the multipart body can be searched for both.
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
		}
		reply = "{\"id\":5}";
		// All three DAO calls run in one doAction, so requests 0, 1 and 2 are insert, allocate and
		// update in that order; only insert's result is returned.
		Object[] got = run(() -> {
			Customer c = new Customer();
			c.setCustomerName("张三");
			String res = CustomerDao.getInstance().insert(c, file);
			CustomerDao.getInstance().allocate(9, Arrays.asList(1, 2));
			User u = new User();
			u.setId(4);
			UserDao.getInstance().update(u, file);
			return res;
		});

		assertEquals("{\"id\":5}", got[0]);
		String[] insert = requests.get(0), allocate = requests.get(1), update = requests.get(2);
		assertEquals("POST /customers.json", insert[0] + " " + insert[1]);
		assertTrue(insert[2].startsWith("multipart/form-data"));
		// Each multipart field is matched with its framing: the header line ending in the quoted
		// name, a blank line, the value, then CRLF.
		assertTrue(insert[3].contains("name=\"customer[name]\"\r\n\r\n张三\r\n"));
		assertTrue(insert[3].contains("name=\"login_token\"\r\n\r\nT\r\n"));
		assertTrue(insert[3].contains("name=\"file[]\"; filename=\"a.jpg\""));
		assertTrue(insert[3].contains("\r\n\r\nJPEGDATA\r\n"));
		// The allocate body is URL-encoded, not multipart: the list [1, 2] goes as customer_ids[]
		// repeated, with the brackets encoded as %5B%5D, and the optional groups let other fields
		// come before or after.
		assertTrue(allocate[3].matches("(.*&)?customer_ids%5B%5D=1&customer_ids%5B%5D=2(&.*)?"));
		// a PUT with a file goes as a multipart POST with _method=put
		assertEquals("POST /users/4.json", update[0] + " " + update[1]);
		assertTrue(update[3].contains("name=\"_method\"\r\n\r\nput\r\n"));
		assertTrue(update[3].contains("filename=\"a.jpg\""));
	}

	@Test
	public void status422ReachesCallbackWithItsText() throws Exception {
		// A 422 with a plain-text body: the status must carry both the code and the body as its
		// error text, while the result slot stays null.
		code = 422;
		reply = "手机号已存在";
		Object[] got = run(() -> CustomerDao.getInstance().insert(new Customer(), null));

		AjaxStatus status = (AjaxStatus) got[1];
		assertEquals(422, status.getCode());
		assertEquals("手机号已存在", status.getError());
		assertNull(got[0]);
	}
}
