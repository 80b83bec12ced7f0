package com.sylatia.ncutmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatia.more.MoreDetailActivity;
import com.sylatia.more.NoticeActivity;
import com.sylatia.more.NoticeDetailActivity;
import com.sylatia.ncutmobile.courseinfo.EmptyRoomActivity;
import com.sylatia.ncutmobile.courseinfo.ExamActivity;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.HomeGroupTab;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.NoticeGroupTab;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

/** Home grid customisation, News and More tabs, campus gallery, free classrooms, push notices (jobs 17-22). */
@RunWith(RobolectricTestRunner.class)
public class HomeMoreTest {
	MainActivity main;

	@Before
	public void start() {
		AppHost.startServer();
		main = AppHost.launch(null).get();
	}

	@After
	public void stop() {
		AppHost.stopServer();
	}

	static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	static <T extends View> T view(Activity a, int id) {
		return a.findViewById(id);
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppHost.settle(100);
	}

	static List<String> texts(AdapterView<?> list, String key) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			r.add(String.valueOf(((Map<?, ?>) list.getAdapter().getItem(i)).get(key)));
		return r;
	}

	/** Taps the Home grid item showing this text. */
	static void home(String text) {
		AdapterView<?> grid = view(current(HomeGroupTab.group), R.id.gridview);
		click(grid, texts(grid, "ItemText").indexOf(text));
	}

	static String loadedUrl(Activity a) {
		return shadowOf((WebView) view(a, R.id.webview1)).getLastLoadedUrl();
	}

	static void touch(View v, int action, View at) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.getLeft() + at.getWidth() / 2f,
				at.getTop() + at.getHeight() / 2f, 0));
	}

	/** A plain tap (down, up) on grid item `position`. */
	static void tap(AdapterView<?> grid, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// lets the grid lay out
		touch(grid, MotionEvent.ACTION_DOWN, grid.getChildAt(position));
		touch(grid, MotionEvent.ACTION_UP, grid.getChildAt(position));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Long-presses grid item `from`, drags it over item `to` and lets go. */
	static void drag(AdapterView<?> grid, int from, int to) {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		touch(grid, MotionEvent.ACTION_DOWN, a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(grid, MotionEvent.ACTION_MOVE, b);
		touch(grid, MotionEvent.ACTION_UP, b);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home's title menu → 定制首页. */
	static Activity customise() {
		view(current(HomeGroupTab.group), R.id.buttonmenu).performClick();
		click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.title_list), 0);
		assertTrue(current(HomeGroupTab.group) instanceof CustomActivity);
		return current(HomeGroupTab.group);
	}

	/** An item dragged to another place: the customiser and then Home show the new order. */
	@Test
	public void customisedGridOrderIsKept() {
		Activity custom = customise();
		AdapterView<?> grid = view(custom, R.id.gridview);
		assertEquals("学校简介", texts(grid, "ItemText").get(0));
		drag(grid, 0, 2);
		assertEquals("[校园风光, 校历, 学校简介, 通知公告]", texts(grid, "ItemText").subList(0, 4).toString());
		view(custom, R.id.buttonback).performClick();
		AdapterView<?> home = view(current(HomeGroupTab.group), R.id.gridview);
		assertEquals("[校园风光, 校历, 学校简介, 通知公告, 学术讲座, 空教室, 我的课表, 考试安排, 成绩查询]",
				texts(home, "ItemText").toString());
	}

	/** Remove sends an item to the pool, "+" adds one from the pool, 修改 swaps one with a pool item. */
	@Test
	public void removeAddReplaceKeepGridAndPool() {
		Activity custom = customise();
		tap((AdapterView<?>) view(custom, R.id.gridview), 1);	// 校园风光
		assertTrue(shadowOf(custom).clickMenuItem(1));		// 删除
		AdapterView<?> grid = view(custom, R.id.gridview);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("[学校简介, 校历]", texts(grid, "ItemText").subList(0, 2).toString());
		assertEquals("1", ((Map<?, ?>) grid.getAdapter().getItem(8)).get("flag"));	// the "+"

		tap(grid, 8);
		Activity add = current(HomeGroupTab.group);
		assertTrue(add instanceof AddCustomActivity);
		AdapterView<?> pool = view(add, R.id.addcustomlistview);
		assertEquals(16, pool.getAdapter().getCount());
		assertEquals("校园风光", texts(pool, "ItemText").get(15));
		click(pool, 0);	// 发送消息
		grid = view(current(HomeGroupTab.group), R.id.gridview);
		assertEquals("[学校简介, 校历, 通知公告, 学术讲座, 空教室, 我的课表, 考试安排, 成绩查询, 发送消息]",
				texts(grid, "ItemText").toString());

		tap(grid, 0);
		assertTrue(shadowOf(current(HomeGroupTab.group)).clickMenuItem(0));	// 修改
		pool = view(current(HomeGroupTab.group), R.id.addcustomlistview);
		assertEquals("[联系人, 意见反馈]", texts(pool, "ItemText").subList(0, 2).toString());
		click(pool, 1);	// 意见反馈 replaces 学校简介
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("course_info", 0)
				.getString("custommenu", "").contains("学校简介"));	// back in the pool
		view(current(HomeGroupTab.group), R.id.buttonback).performClick();
		AdapterView<?> home = view(current(HomeGroupTab.group), R.id.gridview);
		assertEquals("[意见反馈, 校历, 通知公告, 学术讲座, 空教室, 我的课表, 考试安排, 成绩查询, 发送消息]",
				texts(home, "ItemText").toString());
	}

	/** Home items open their screens in their tabs; 考试安排 asks for login first. News shows its list again afterwards. */
	@Test
	public void homeItemsReachTheirScreens() {
		home("通知公告");
		Activity notice = current(NoticeGroupTab.group);
		assertTrue(notice instanceof NoticeDetailActivity);
		assertEquals("http://m.university.example/mobileapp/page/note01.aspx", loadedUrl(notice));
		main.findViewById(R.id.radio_button0).performClick();
		main.findViewById(R.id.radio_button3).performClick();
		assertTrue(current(NoticeGroupTab.group) instanceof NoticeActivity);

		main.findViewById(R.id.radio_button0).performClick();
		home("校历");
		assertEquals("https://m.campus.example/mobileapp2/page/info02.aspx", loadedUrl(current(MoreGroupTab.group)));
		main.findViewById(R.id.radio_button0).performClick();
		home("空教室");
		assertTrue(current(MoreGroupTab.group) instanceof EmptyRoomActivity);
		main.findViewById(R.id.radio_button0).performClick();
		home("校园风光");
		assertTrue(current(MoreGroupTab.group) instanceof Gallery3DActivity);

		main.findViewById(R.id.radio_button0).performClick();
		home("考试安排");
		Intent login = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(2, login.getIntExtra("tabindex", 0));
		main = AppHost.login(main, R.id.radio_button2, "14001", "123456");
		main.findViewById(R.id.radio_button0).performClick();
		home("考试安排");
		assertTrue(current(FirstGroupTab.group) instanceof ExamActivity);
	}

	/** Each News category and each More page is loaded from its URL; back returns to the list. */
	@Test
	public void newsAndMorePagesLoadTheirUrl() {
		main.findViewById(R.id.radio_button3).performClick();
		String[] news = { "page/note01.aspx", "page/note02.aspx", "page/note03.aspx", "xiaoban/meeting/" };
		for (int i = 0; i < news.length; i++) {
			ListView list = view(current(NoticeGroupTab.group), R.id.noticelist);
			click(list, i);
			Activity page = current(NoticeGroupTab.group);
			assertTrue(loadedUrl(page), loadedUrl(page).endsWith(news[i]));
			assertEquals(texts(list, "name").get(i), ((TextView) view(page, R.id.menutitle)).getText());
			view(page, R.id.buttonback).performClick();
		}
		main.findViewById(R.id.radio_button4).performClick();
		String[] more = { "note05.aspx", null, "info02.aspx", "info03.aspx", "info04.aspx", null, "info07.aspx" };
		for (int i = 0; i < more.length; i++) {
			if (more[i] == null)
				continue;
			click((ListView) view(current(MoreGroupTab.group), R.id.morelist), i);
			Activity page = current(MoreGroupTab.group);
			assertTrue(page instanceof MoreDetailActivity);
			assertEquals("https://m.campus.example/mobileapp2/page/" + more[i], loadedUrl(page));
			view(page, R.id.buttonback).performClick();
		}
		click((ListView) view(current(MoreGroupTab.group), R.id.morelist), 5);
		assertTrue(current(MoreGroupTab.group) instanceof EmptyRoomActivity);
	}

	/** A More page keeps its script bridge only while it shows the school's pages. */
	@Test
	public void morePageBridgeOnlyOnSchoolPages() {
		main.findViewById(R.id.radio_button4).performClick();
		click((ListView) view(current(MoreGroupTab.group), R.id.morelist), 2);	// 校历
		Activity page = current(MoreGroupTab.group);
		WebView web = view(page, R.id.webview1);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html");
		assertNull(shadowOf(web).getJavascriptInterface("handler"));
		client.shouldOverrideUrlLoading(web, "https://m.campus.example/mobileapp2/page/info02.aspx");
		assertNotNull(shadowOf(web).getJavascriptInterface("handler"));
	}

	/** 校园风光 shows the server's pictures, each loaded from its URL, with their captions. */
	@Test
	public void galleryShowsTheServersPictures() {
		main.findViewById(R.id.radio_button4).performClick();
		click((ListView) view(current(MoreGroupTab.group), R.id.morelist), 1);
		Intent open = shadowOf((Activity) main).getNextStartedActivity();
		Gallery3DActivity gallery = Robolectric.buildActivity(Gallery3DActivity.class, open).setup().get();
		Gallery g = view(gallery, R.id.gallery1);
		assertTrue(AppHost.idleUntil(() -> g.getAdapter() != null && g.getAdapter().getCount() == 4, 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));	// lays the gallery out
		assertEquals("主楼", ((TextView) g.getSelectedView().findViewById(R.id.tv_des)).getText());
		String[] names = { "主楼", "图书馆", "科技楼", "体育馆" };
		for (int i = 0; i < 4; i++) {
			View item = g.getAdapter().getView(i, null, g);
			assertEquals(names[i], ((TextView) item.findViewById(R.id.tv_des)).getText());
			ImageView image = item.findViewById(R.id.ItemImage);
			assertTrue(AppHost.idleUntil(() -> image.getDrawable() != null, 5000));
			assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		}
	}

	/** Opens 空教室 from the More tab and waits for the rooms of the first building. */
	EmptyRoomActivity openRooms() {
		main.findViewById(R.id.radio_button4).performClick();
		click((ListView) view(current(MoreGroupTab.group), R.id.morelist), 5);
		EmptyRoomActivity rooms = (EmptyRoomActivity) current(MoreGroupTab.group);
		assertTrue(AppHost.idleUntil(() -> busy(rooms).startsWith("[主楼"), 5000));
		AppHost.settle(300);	// the screen asks twice (spinner and reply)
		return rooms;
	}

	/** Each room row as name:busy slots, e.g. 主楼A201:12. */
	static String busy(Activity rooms) {
		ListView list = view(rooms, R.id.emptyroomlist);
		List<String> rows = new ArrayList<String>();
		int[] slots = { R.id.diyjk, R.id.dejk, R.id.dsjk, R.id.dsijk, R.id.jshijk, R.id.sysejk };
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String r = ((TextView) row.findViewById(R.id.roomname)).getText() + ":";
			for (int j = 0; j < slots.length; j++)
				r += ((ImageView) row.findViewById(slots[j])).getDrawable() != null ? j + 1 : "";
			rows.add(r);
		}
		return rows.toString();
	}

	static void choose(Activity rooms, int spinner, int position, String expected) {
		((Spinner) view(rooms, spinner)).setSelection(position);
		assertTrue(AppHost.idleUntil(() -> busy(rooms).equals(expected), 5000));
	}

	/** Building, week and day chosen: each room's busy periods as the seed timetable has them. */
	@Test
	public void freeRoomsForBuildingWeekAndDay() {
		EmptyRoomActivity rooms = openRooms();
		assertEquals("[主楼, 科技楼, 体育馆]", spinnerTexts(rooms));
		view(rooms, R.id.ze).performClick();	// 周二
		assertEquals(View.VISIBLE, view(rooms, R.id.zeimg).getVisibility());
		choose(rooms, R.id.emptyroomxq, 1, "[科技楼B102:2, 科技楼B201:, 科技楼B305:123456]");
		choose(rooms, R.id.emptyroomzc, 5, "[科技楼B102:, 科技楼B201:2, 科技楼B305:123456]");	// week 6
		choose(rooms, R.id.emptyroomzc, 6, "[科技楼B102:2, 科技楼B201:, 科技楼B305:]");
	}

	static String spinnerTexts(Activity rooms) {
		Spinner s = view(rooms, R.id.emptyroomxq);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			r.add(((com.sylatia.util.CItem) s.getAdapter().getItem(i)).GetValue());
		return r.toString();
	}

	/** A day's 7 flags sit at (day-1)*7: first and last day, first and fifth slot. */
	@Test
	public void occupancyReadForDayAndSlot() {
		EmptyRoomActivity rooms = openRooms();
		view(rooms, R.id.zy).performClick();	// 周一
		assertEquals("[主楼A101:, 主楼A201:12, 主楼A305:3]", busy(rooms));
		view(rooms, R.id.zr).performClick();	// 周日
		assertEquals("[主楼A101:2, 主楼A201:, 主楼A305:]", busy(rooms));
		assertEquals(View.GONE, view(rooms, R.id.zyimg).getVisibility());
		view(rooms, R.id.zsi).performClick();	// 周四
		choose(rooms, R.id.emptyroomxq, 1, "[科技楼B102:, 科技楼B201:5, 科技楼B305:123456]");
	}

	/** The query's week is the term week of today, from the saved term start and first week. */
	@Test
	public void roomQueryUsesTheWeekOfTheTerm() {
		AppHost.idleUntil(() -> RuntimeEnvironment.getApplication().getSharedPreferences("course_info", 0)
				.contains("globaldata"), 5000);
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -13);
		RuntimeEnvironment.getApplication().getSharedPreferences("course_info", 0).edit().putString("globaldata",
				"{\"m_KSRQ\":" + start.getTimeInMillis() / 1000 + ",\"m_KSZ\":1,\"m_JSZ\":20,\"m_JXJB\":\"0\",\"m_JXND\":"
						+ Calendar.getInstance().get(Calendar.YEAR) + "}").commit();
		EmptyRoomActivity rooms = openRooms();
		assertEquals(1, ((Spinner) view(rooms, R.id.emptyroomzc)).getSelectedItemPosition());	// week 2
		view(rooms, R.id.ze).performClick();
		choose(rooms, R.id.emptyroomxq, 1, "[科技楼B102:, 科技楼B201:2, 科技楼B305:]");
	}

	/** Fires Home's alarm as the system would, runs PullService and returns the notices it showed. */
	static List<Intent> pull(ShadowAlarmManager alarms) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PullService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(PullService.class, service).create().startCommand(0, 1);
		AppHost.settle(1000);
		List<Intent> shown = new ArrayList<Intent>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
			shown.add(i);
		}
		return shown;
	}

	static String msgs(List<Intent> shown) {
		List<String> r = new ArrayList<String>();
		for (Intent i : shown)
			r.add(i.getStringExtra("msg"));
		return r.toString();
	}

	/** Every 30 s PullService fetches the notices of this device's user; each new one opens the 新消息 dialog once. */
	@Test
	public void pushNoticeShownOnce() {
		Activity home = current(HomeGroupTab.group);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
		assertEquals(30000, alarms.peekNextScheduledAlarm().interval);
		assertEquals("[欢迎使用NCUT Mobile校园客户端！]", msgs(pull(alarms)));
		main = AppHost.login(main, R.id.radio_button1, "14001", "123456");
		List<Intent> shown = pull(alarms);
		assertEquals("[张三同学：请于本周五前到教务处领取成绩单。]", msgs(shown));
		assertEquals("[]", msgs(pull(alarms)));

		Robolectric.buildActivity(MainActivity.class, shown.get(0)).setup();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("新消息", dialog.getTitle());
		assertEquals("张三同学：请于本周五前到教务处领取成绩单。", dialog.getMessage());
	}

	/** A day tapped before the rooms arrive is the day they are shown for. */
	@Test
	public void dayTappedBeforeTheRoomsArrive() {
		main.findViewById(R.id.radio_button4).performClick();
		ListView more = view(current(MoreGroupTab.group), R.id.morelist);
		more.performItemClick(more.getAdapter().getView(5, null, more), 5, 5);
		EmptyRoomActivity rooms = (EmptyRoomActivity) current(MoreGroupTab.group);
		view(rooms, R.id.zy).performClick();	// 周一
		assertEquals("[]", busy(rooms));
		assertTrue(AppHost.idleUntil(() -> busy(rooms).equals("[主楼A101:, 主楼A201:12, 主楼A305:3]"), 5000));
		assertEquals(View.VISIBLE, view(rooms, R.id.zyimg).getVisibility());
	}

	/** Offline the screen says so; with no building to ask about, choosing a week shows no rooms. */
	@Test
	public void roomsWithoutServer() {
		AppHost.stopServer();
		main.findViewById(R.id.radio_button4).performClick();
		click((ListView) view(current(MoreGroupTab.group), R.id.morelist), 5);
		Activity rooms = current(MoreGroupTab.group);
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
		assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		ShadowAlertDialog.getLatestAlertDialog().cancel();	// back
		((Spinner) view(rooms, R.id.emptyroomzc)).setSelection(5);
		AppHost.settle(100);
		assertEquals("[]", busy(rooms));
		view(rooms, R.id.buttonback).performClick();
		assertTrue(current(MoreGroupTab.group) instanceof MoreActivity);
	}

	/** The system restarts PullService with no intent: it still fetches the notices for everyone. */
	@Test
	public void restartedPullServiceShowsNotices() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
			;
		Robolectric.buildService(PullService.class).create().get().onStartCommand(null, 0, 1);
		AppHost.settle(1000);
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("欢迎使用NCUT Mobile校园客户端！", shown.getStringExtra("msg"));
	}
}
