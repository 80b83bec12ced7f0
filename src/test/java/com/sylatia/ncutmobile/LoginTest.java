/*
 * Robolectric tests drive login end to end against the local server that AppHost starts before
 * each test and stops after it. A test launches MainActivity and waits for "globaldata" in the
 * "course_info" preferences. It then opens LoginActivity from a tab's radio button or from Home's
 * title menu, and submits the two fields. It checks what the login chain leaves behind: the
 * "loginuser" record, flags, and per-user caches whose keys are a field name followed by the user
 * ID. Two tests skip the network and hand a schedule reply straight to LoginActivity.getData to
 * check how its rows are merged and read.
 */
package com.sylatia.ncutmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.sylatia.util.ActionItem;
import com.sylatia.util.HomeGroupTab;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		// Every test here expects this server, except one that points CDNet.m_ServerURL at its own
		// server.
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	@Test
	public void studentLogsInFromMyCoursesAndTheChainFillsTheCaches() {
		assertNotNull(AppHost.login(start(), R.id.radio_button2, "14001", "123456"));
		// The tab after login is the one the login was started from: radio_button2 passes tabindex
		// 2, so tab 2 comes up.
		assertEquals(2, MainActivity.tabhost.getCurrentTab());
		SharedPreferences p = prefs();
		assertFalse(p.getBoolean("needLogin", true));
		assertFalse(p.contains("pwd"));		// 记住密码 not ticked
		assertTrue(p.getString("loginuser", "").contains("张三"));
		// Each cache key is the field name plus the user ID, such as "courseinfo14001". A length
		// above 2 means the cache holds more than an empty "[]".
		for (String key : new String[] { "courseinfo", "subjectplan", "subjectscore", "subjectcost", "examlist",
				"subjectselect", "stdmsglist", "subjectpoint" })
			assertTrue(key, p.getString(key + "14001", "[]").length() > 2);
		// The blacklist is saved as an empty JSON array, not left absent.
		assertEquals("[]", p.getString("blacklist14001", null));
		List<String> k202 = new ArrayList<String>();	// the seed's K202 on Wednesday, periods 1-2, has two teachers
		// This keeps only the rows of one slot (K202, day 3, slot 1). One row with both teachers
		// joined by '/' shows the two server rows were merged.
		for (CDNClass c : schedule("14001"))
			if (c.m_KCBM.equals("K202") && c.m_SKXQ == 3 && c.m_SKDY == 1)
				k202.add(c.m_JSXM);
		assertEquals(Arrays.asList("赵老师/钱老师"), k202);
		// Once logged in, Home's title shows the user's name, where after logout it shows 北方工业大学.
		MainActivity.radio1.setChecked(true);
		assertEquals("张三", homeTitle());
	}

	@Test
	public void teacherLogsInFromHomeMenuAndSeesOwnNameOnHome() {
		start();
		menu("登录系统");
		LoginActivity login = nextLogin();
		// Login opened from Home's menu carries tabindex 0, so after submitting, tab 0 is current.
		assertEquals(0, login.getIntent().getIntExtra("tabindex", -1));
		submit(login, "t001", "123456");
		assertEquals(0, MainActivity.tabhost.getCurrentTab());
		assertEquals("赵老师", homeTitle());
		SharedPreferences p = prefs();
		// The user record is stored as JSON; a teacher has m_UserType 2, where the student record
		// in StartTest has 1.
		assertTrue(p.getString("loginuser", "").contains("\"m_UserType\":2"));
		// A teacher login is checked for only these three caches, not the eight a student gets.
		for (String key : new String[] { "courseinfo", "examlist", "stdmsglist" })
			assertTrue(key, p.getString(key + "t001", "[]").length() > 2);
	}

	@Test
	public void wrongPasswordIsRefusedAndEmptyFieldPostsNothing() {
		((RadioButton) start().findViewById(R.id.radio_button1)).setChecked(true);
		LoginActivity login = nextLogin();
		((EditText) login.findViewById(R.id.uname)).setText("14001");
		((EditText) login.findViewById(R.id.pwd)).setText("");
		login.findViewById(R.id.loginbtn).performClick();
		// With the password empty, 300 ms passes without any dialog and without a "userName" key.
		// This shows the click sent nothing.
		AppHost.settle(300);
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(prefs().contains("userName"));

		((EditText) login.findViewById(R.id.pwd)).setText("654321");
		login.findViewById(R.id.loginbtn).performClick();
		// The wrong password must bring up an alert titled 登录错误 within 5000 ms of main-looper
		// idling.
		assertTrue(AppHost.idleUntil(() -> "登录错误".equals(String.valueOf(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 5000));
		assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		assertFalse(prefs().contains("loginuser"));
		assertFalse(prefs().contains("courseinfo14001"));
		// getBoolean falls back to true, so this passes if "needLogin" is absent or still true.
		assertTrue(prefs().getBoolean("needLogin", true));
	}

	@Test
	public void rememberedPasswordRefillsLoginAfterLogout() {
		((RadioButton) start().findViewById(R.id.radio_button2)).setChecked(true);
		LoginActivity login = nextLogin();
		// Ticking this checkbox keeps the password, and the login screen opened after logout is
		// filled in from it.
		login.findViewById(R.id.groupCheckBox).performClick();
		MainActivity main = submit(login, "14001", "123456");
		MainActivity.radio1.setChecked(true);
		assertEquals("张三", homeTitle());

		menu("退出登录");
		AlertDialog bye = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户注销成功", shadowOf(bye).getMessage().toString());
		// Confirming the logout dialog returns Home to the default title, and "loginuser" is set
		// to "" rather than removed.
		bye.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle(100);
		assertEquals("北方工业大学", homeTitle());
		assertEquals("", prefs().getString("loginuser", null));

		((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
		// nextLogin consumes one started intent, so reading radio_button1's intent here keeps it
		// from being mistaken for radio_button2's below.
		assertEquals(1, nextLogin().getIntent().getIntExtra("tabindex", -1));
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		LoginActivity relogin = nextLogin();
		assertEquals(2, relogin.getIntent().getIntExtra("tabindex", -1));
		assertEquals("14001", ((EditText) relogin.findViewById(R.id.uname)).getText().toString());
		assertEquals("123456", ((EditText) relogin.findViewById(R.id.pwd)).getText().toString());
		submit(relogin, "14001", "123456");		// 记住密码 not ticked this time: the kept password goes
		assertFalse(prefs().contains("pwd"));
	}

	/** A device without Bluetooth opens Home and logs in. */
	@Test
	public void deviceWithoutBluetoothStartsAndLogsIn() {
		// With Bluetooth reported as unsupported, Robolectric returns no default adapter, so
		// start-up and login run without one.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertNotNull(AppHost.login(start(), R.id.radio_button2, "14001", "123456"));
		MainActivity.radio1.setChecked(true);
		assertEquals("张三", homeTitle());
	}

	/** The teacher's path (786) keeps one row per course, day and double period, teachers joined, as 785 does. */
	@Test
	public void teacherScheduleKeepsOneRowPerSlotWithTheTeachersJoined() throws Exception {
		// There are four rows: two K202 rows on day 3 slot 1, one K202 on day 4, and one K113 on
		// day 3. Only the first two share a slot, so three rows remain in first-seen order, and
		// row 0 carries "赵老师/钱老师".
		List<CDNClass> saved = teacherSchedule(new Gson().toJson(Arrays.asList(row("K202", 3, 1, "赵老师"),
				row("K202", 3, 1, "钱老师"), row("K202", 4, 1, "赵老师"), row("K113", 3, 1, "赵老师"))));
		assertEquals(3, saved.size());
		assertEquals("赵老师/钱老师", saved.get(0).m_JSXM);
		assertEquals(4, saved.get(1).m_SKXQ);
		assertEquals("K113", saved.get(2).m_KCBM);
	}

	/** A field the server sends as null keeps its default, and the rows after it are still read. */
	@Test
	public void nullFieldInAReplyKeepsTheWholeList() throws Exception {
		CDNClass noRoom = row("K113", 3, 1, "赵老师");
		noRoom.m_JSMC = null;
		// serializeNulls writes "m_JSMC":null into the JSON. The saved row reads "" there, and the
		// second row is still present.
		List<CDNClass> saved = teacherSchedule(new GsonBuilder().serializeNulls().create()
				.toJson(Arrays.asList(noRoom, row("K202", 4, 1, "钱老师"))));
		assertEquals(2, saved.size());
		assertEquals("", saved.get(0).m_JSMC);
		assertEquals("钱老师", saved.get(1).m_JSXM);
	}

	/** Hands a teacher's schedule reply (786) to LoginActivity and returns the schedule it saved. */
	private static List<CDNClass> teacherSchedule(String json) throws Exception {
		// The screen is built directly, not through MainActivity. glouble and loginuser are set by
		// hand, and the user ID "t9" makes the cache key read back "courseinfot9".
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		login.glouble = new CDNGlobalEdu();
		login.loginuser = new CDNLogin();
		login.loginuser.m_UserID = "t9";
		login.loginuser.m_UserType = 2;
		// The JSON goes through CDNet.NCUTEduAppEncoder and then UTF-8 URL encoding, the same
		// steps every direct getData call in these tests uses.
		login.getData(786, URLEncoder.encode(CDNet.NCUTEduAppEncoder(json), "UTF-8"));
		// let the chain's next request (774) be answered before the server stops
		for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
			Thread.sleep(20);
		return schedule("t9");
	}

	/** A server that takes the request and never answers, or answers with an empty body: login reports the error and stays. */
	@Test
	public void silentOrEmptyServerShowsTheNetworkError() throws Exception {
		MainActivity main = start();
		// Port 0 lets the system pick a free port; the real port is read back from getAddress.
		HttpServer campus = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This handler never answers or closes the exchange, so the request stays open until the
		// client gives up.
		campus.createContext("/never", x -> {});
		campus.createContext("/empty", x -> {
			// A length of -1 sends status 200 with no body.
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		campus.start();
		try {
			for (String path : new String[] { "/never", "/empty" }) {
				CDNet.m_ServerURL = "http://127.0.0.1:" + campus.getAddress().getPort() + path;
				((RadioButton) main.findViewById(R.id.radio_button1)).setChecked(true);
				LoginActivity login = nextLogin();
				((EditText) login.findViewById(R.id.uname)).setText("14001");
				((EditText) login.findViewById(R.id.pwd)).setText("123456");
				login.findViewById(R.id.loginbtn).performClick();
				// All shown dialogs are searched, not only the latest, for the 网络错误 title; the
				// wait is up to 10 s.
				assertTrue(path, AppHost.idleUntil(() -> shownTitles().contains("网络错误"), 10000));
				assertFalse(login.isFinishing());
				// Clearing the dialog record makes the second path show its own error. Checking
				// radio_button0 means the next pass's setChecked(true) on radio_button1 is a real
				// change, since checking an already checked RadioButton does nothing.
				ShadowDialog.reset();
				((RadioButton) main.findViewById(R.id.radio_button0)).setChecked(true);
			}
		} finally {
			// stop(0) in finally frees the port even when an assertion fails.
			campus.stop(0);
		}
	}

	private static List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog)
				titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
		return titles;
	}

	private static List<CDNClass> schedule(String user) {
		// If the key is absent, Gson parses "" and returns null rather than an empty list.
		return new Gson().fromJson(prefs().getString("courseinfo" + user, ""), new TypeToken<List<CDNClass>>() {}.getType());
	}

	private static CDNClass row(String code, int day, int slot, String teacher) {
		CDNClass c = new CDNClass();
		c.m_KCBM = code;
		c.m_SKXQ = day;
		c.m_SKDY = slot;
		c.m_JSXM = teacher;
		return c;
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; the app's caches and flags checked in this class all live in
		// this one file.
		return RuntimeEnvironment.getApplication().getSharedPreferences("course_info", 0);
	}

	/** Launches the app and waits for the term (globaldata) the login chain needs. */
	private static MainActivity start() {
		MainActivity main = AppHost.launch(null).get();
		// The login chain needs the term data, so start fails if "globaldata" is not saved within
		// 5 s.
		assertTrue(AppHost.idleUntil(() -> prefs().contains("globaldata"), 5000));
		return main;
	}

	private static LoginActivity nextLogin() {
		// Each call pops the next started intent, asserts it targets LoginActivity, and builds
		// that screen through setup, which creates and resumes it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/** Fills the fields, presses 登录 and builds the MainActivity Login opens when the chain is done. */
	private static MainActivity submit(LoginActivity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.uname)).setText(user);
		((EditText) login.findViewById(R.id.pwd)).setText(pwd);
		login.findViewById(R.id.loginbtn).performClick();
		// Finishing marks the end of the chain. MainActivity is then built from the intent the
		// login screen started, and 300 ms of settling lets it draw.
		assertTrue(AppHost.idleUntil(login::isFinishing, 15000));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		AppHost.settle(300);
		return main;
	}

	private static String homeTitle() {
		// This reads the title of whatever screen Home's tab group shows at that moment.
		return ((TextView) HomeGroupTab.group.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.menutitle)).getText().toString();
	}

	/** Opens Home's title menu and picks the entry. */
	private static void menu(String entry) {
		// Every entry whose title matches is clicked, not only the first. If none matches, nothing
		// happens and the test goes on.
		HomeGroupTab.group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.buttonmenu).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.title_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (entry.equals(((ActionItem) list.getAdapter().getItem(i)).mTitle.toString()))
				list.performItemClick(null, i, i);
		AppHost.settle(100);
	}
}
