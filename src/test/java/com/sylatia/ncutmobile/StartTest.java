/*
 * Robolectric tests cover the app's start: Home's date and week line, its grid, device
 * registration with the server, and tab switching. They also check how the week number follows
 * from the saved term. Each test starts the server itself, and the @After method stops it. Two
 * tests stop it at once, so the app sees only the preferences they write or a reply passed in by
 * hand through getData.
 */
package com.sylatia.ncutmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNet;
import com.sylatia.more.NoticeActivity;
import com.sylatia.util.HomeGroupTab;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.NoticeGroupTab;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void stop() {
		AppHost.stopServer();
	}

	/**
	 * This reads the date and week line of the screen Home's tab group shows.
	 */
	private static String dateLine() {
		return ((TextView) HomeGroupTab.group.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.textView1)).getText().toString();
	}

	/** The start: Home with the 9 seeded items, the date and this week of the server's term; the device registered; the tabs. */
	@Test
	public void startShowsHomeAndTabsSwitch() {
		AppHost.startServer();
		MainActivity main = AppHost.launch(null).get();
		String today = new SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date());
		// The line must start with today's date, two spaces, then 第5周, the week the local server's
		// term gives.
		assertTrue(dateLine(), AppHost.idleUntil(() -> dateLine().startsWith(today + "  第5周"), 10000));

		GridView grid = (GridView) HomeGroupTab.group.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.gridview);
		String[] items = { "学校简介", "校园风光", "校历", "通知公告", "学术讲座", "空教室", "我的课表", "考试安排", "成绩查询" };
		// The grid must hold exactly these nine items, in this order, under the "ItemText" key.
		assertEquals(items.length, grid.getAdapter().getCount());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], ((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("ItemText"));
		// The device counts as registered once the server holds its unique ID with an empty user,
		// meaning no one is logged in.
		assertTrue(AppHost.idleUntil(() -> "".equals(AppHost.server.deviceUser(main.getUniqueID())), 5000));

		main.findViewById(R.id.radio_button1).performClick();
		Intent login = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Before login, tabs 1 and 2 open LoginActivity. Default 0 is passed here, so a missing
		// tabindex fails these checks.
		assertEquals(1, login.getIntExtra("tabindex", 0));
		main.findViewById(R.id.radio_button2).performClick();
		assertEquals(2, shadowOf((Activity) main).getNextStartedActivity().getIntExtra("tabindex", 0));

		// Tabs 3, 4 and 0 switch their group's screen directly, without a login screen.
		main.findViewById(R.id.radio_button3).performClick();
		assertTrue(NoticeGroupTab.group.getLocalActivityManager().getCurrentActivity() instanceof NoticeActivity);
		main.findViewById(R.id.radio_button4).performClick();
		assertTrue(MoreGroupTab.group.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);
		main.findViewById(R.id.radio_button0).performClick();
		assertTrue(HomeGroupTab.group.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
	}

	/** Week number = whole weeks since the term's first Monday + its first week; the 7th day starts the next week. */
	@Test
	public void weekNumberCountsWholeWeeksFromTheTermStart() {
		AppHost.startServer();
		AppHost.stopServer();	// no reply for 17: the week comes from the saved term
		// Worked case: 20 days after the start is 20 / 7 = 2 whole weeks, plus first week 3, gives
		// week 5. Day 6 stays in week 1, and day 7 moves to week 2.
		int[][] cases = { { 0, 1, 1 }, { 6, 1, 1 }, { 7, 1, 2 }, { 20, 3, 5 } };	// days since start, first week, week
		for (int[] c : cases) {
			Calendar start = Calendar.getInstance();
			start.add(Calendar.DAY_OF_MONTH, -c[0]);
			start.set(Calendar.HOUR_OF_DAY, 0);
			start.set(Calendar.MINUTE, 0);
			// m_KSRQ is written in seconds since the epoch, the term's start set back c[0] days to
			// the start of that hour zero.
			RuntimeEnvironment.getApplication().getSharedPreferences("course_info", Context.MODE_PRIVATE).edit()
					.putString("globaldata", "{\"m_KSRQ\":" + start.getTimeInMillis() / 1000 + ",\"m_KSZ\":" + c[1]
							+ ",\"m_JSZ\":20,\"m_JXJB\":\"0\",\"m_JXND\":2026}").commit();
			// Each launch reads the term just committed, so every case gets its own start date.
			AppHost.launch(null);
			assertTrue(c[0] + " days: " + dateLine(), dateLine().contains("第" + c[2] + "周"));
		}
	}

	/** A logged-in start whose term reply comes back empty keeps Home open without the term. */
	@Test
	public void loggedInStartWithAnEmptyTermReply() throws Exception {
		AppHost.startServer();
		AppHost.stopServer();	// the term comes only from the reply below
		SharedPreferences p = RuntimeEnvironment.getApplication().getSharedPreferences("course_info", Context.MODE_PRIVATE);
		p.edit().remove("globaldata").putString("loginuser", "[{\"m_UserID\":\"14001\",\"m_UserType\":1,\"m_Name\":\"张三\"}]")
				.commit();
		MainActivity main = AppHost.launch(null).get();
		// The term reply is an empty JSON object. "globaldata" stays absent, and Home still shows
		// the user's name from "loginuser".
		main.getData(17, URLEncoder.encode(CDNet.NCUTEduAppEncoder("{}"), "UTF-8"));
		assertFalse(p.contains("globaldata"));
		assertTrue(AppHost.screenText(HomeGroupTab.group.getLocalActivityManager().getCurrentActivity()).contains("张三"));
	}
}
