/*
 * Robolectric tests of the My-courses tab against the local server's seeded timetable. Each test
 * logs in from tab 2 through logIn and then works the tab's screens: it picks weeks in spinner1,
 * presses buttons by id, clicks rows or text, and uses the title menu. Every helper reaches the
 * screen through cur(), which first drains the main looper and then takes FirstGroupTab's current
 * activity, so each read sees the effect of earlier clicks. Rows are compared line by line, so one
 * course name never matches a longer one that contains it.
 */
package com.sylatia.ncutmobile.courseinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatia.ncutmobile.MyInfoActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.AppHost;

/** My courses (jobs 3 and 4): today's classes, the timetable, class detail, own classes, the title menu. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
	/** The first class of each weekday (Mon..Sun) of 张三 in an odd week of the seed timetable. */
	static final String[] FIRST = { "高等数学(下)", "数据结构", "程序设计基础", "大学物理", "线性代数", "大学体育(二)", "形势与政策" };

	@Before
	public void setUp() {
		// Each test starts its own server. logInAfterAnOfflineStart stops it before launch and
		// starts it again itself.
		AppHost.startServer();
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	/** Logs in from the My-courses tab, which then shows today's classes. */
	static void logIn(String user) {
		// Every call launches a fresh MainActivity, so tab-2 login always starts from Home.
		assertNotNull(AppHost.login(AppHost.launch(null).get(), R.id.radio_button2, user, "123456"));
	}

	/** The screen shown in the My-courses tab. */
	static Activity cur() {
		// Draining pending main-looper tasks first means the activity returned already reflects
		// clicks and selections made before.
		shadowOf(Looper.getMainLooper()).idle();
		return FirstGroupTab.group.getLocalActivityManager().getCurrentActivity();
	}

	static List<String> lines() {
		// contains on these lines matches whole lines only: "数据结构" does not match "数据结构实验".
		return Arrays.asList(AppHost.screenText(cur()).split("\n"));
	}

	static void click(int id) {
		cur().findViewById(id).performClick();
	}

	static void week(int w) {
		((Spinner) cur().findViewById(R.id.spinner1)).setSelection(w - 1);
	}

	/** Opens the title menu of the current screen and picks an entry. */
	static void menu(String title) {
		click(R.id.buttonmenu);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView l = (ListView) p.getContentView().findViewById(R.id.title_list);
		for (int i = 0; i < l.getCount(); i++)
			if (title.equals(((ActionItem) l.getItemAtPosition(i)).mTitle.toString())) {
				l.performItemClick(null, i, i);
				return;
			}
		// Unlike LoginTest's menu helper, this one stops at the first match and fails when no
		// entry has the title.
		fail("no menu entry " + title);
	}

	/** The rows of a list as a user sees them scrolling through it, each row's texts joined by '|'. */
	static List<String> rows(int list) {
		ListView l = (ListView) cur().findViewById(list);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			// Each row view is built anew from the adapter with no recycled view, so rows off
			// screen are read too. A row with the lines "数据结构" and "科技楼B102" becomes
			// "数据结构|科技楼B102".
			AppHost.collect(l.getAdapter().getView(i, null, l), sb);
			r.add(sb.toString().trim().replace('\n', '|'));
		}
		return r;
	}

	/** The index of the row showing the text as one of its lines, -1 if none. */
	static int indexOf(List<String> rows, String text) {
		for (int i = 0; i < rows.size(); i++)
			if (Arrays.asList(rows.get(i).split("\\|")).contains(text))
				return i;
		return -1;
	}

	/** Clicks the view of the current screen that shows the text. */
	static void clickText(String text) {
		assertTrue(text, clickText(cur().getWindow().getDecorView(), text));
	}

	static boolean clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static void clickRow(String text) {
		ListView l = (ListView) cur().findViewById(R.id.todaylist);
		int i = indexOf(rows(R.id.todaylist), text);
		assertTrue(text, i >= 0);
		// The click is performed with a freshly built view for that row, since the list may hold
		// no child view for it.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
	}

	static List<String> today() {
		return rows(R.id.todaylist);
	}

	@Test
	public void todaysClassesFollowDayAndWeek() {
		logIn("14001");
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Adding 5 mod 7 maps Monday (2) to 0 and
		// Sunday (1) to 6, the order of FIRST.
		int day = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		assertTrue(lines().contains("5周"));
		assertTrue(indexOf(today(), FIRST[day]) >= 0);
		assertTrue(indexOf(today(), "课程设计") >= 0);		// whole-week practice, weeks 4-6
		click(R.id.ze);
		assertTrue(indexOf(today(), "数据结构") >= 0);		// odd weeks
		assertEquals(-1, indexOf(today(), "数据结构实验"));	// even weeks
		// Week 6 is even, so the odd-week class hides and its even-week lab shows.
		week(6);
		assertTrue(lines().contains("6周"));
		assertEquals(-1, indexOf(today(), "数据结构"));
		assertTrue(indexOf(today(), "数据结构实验") >= 0);
		week(7);
		assertEquals(-1, indexOf(today(), "课程设计"));
		click(R.id.zr);
		week(20);											// the term's last week
		assertTrue(lines().contains("20周"));
		assertTrue(indexOf(today(), "形势与政策") >= 0);
		assertTrue(indexOf(today(), "金工实习") >= 0);
	}

	@Test
	public void timetableShowsWeekAllAndPractice() {
		logIn("14001");
		// This button switches the tab to the timetable screen, MyInfoActivity, still on week 5.
		click(R.id.weekbtn);
		assertTrue(cur() instanceof MyInfoActivity);
		List<String> shown = lines();
		assertTrue(shown.contains("5周"));
		assertTrue(shown.contains("数据结构"));
		assertFalse(shown.contains("数据结构实验"));
		assertTrue(shown.contains("课程设计"));
		assertFalse(shown.contains("金工实习"));
		// allbtn lists classes of every week, and sjbtn lists only the practice classes.
		click(R.id.allbtn);
		shown = lines();
		assertTrue(shown.contains("数据结构") && shown.contains("数据结构实验") && shown.contains("金工实习"));
		click(R.id.sjbtn);
		shown = lines();
		assertTrue(shown.contains("课程设计") && shown.contains("金工实习"));
		assertFalse(shown.contains("大学英语"));
		click(R.id.weekbtn);
		week(20);
		shown = lines();
		assertTrue(shown.contains("20周") && shown.contains("形势与政策") && shown.contains("金工实习"));
		assertFalse(shown.contains("大学英语"));
		click(R.id.todaybtn);
		assertTrue(cur() instanceof TodayCourseActivity);
		assertTrue(lines().contains("20周"));
	}

	@Test
	public void practiceClassesShowAgainAfterAWeekWithout() {
		logIn("14001");
		click(R.id.weekbtn);
		week(13);											// no practice class
		assertFalse(lines().contains("课程设计"));
		week(4);
		assertTrue(lines().contains("课程设计"));
	}

	@Test
	public void classOpensItsDetail() {
		logIn("14001");
		click(R.id.ze);
		clickRow("数据结构");
		assertTrue(cur() instanceof CourseDetailActivity);
		List<String> shown = lines();
		// These are the detail lines of one class: name, day and periods, weeks with the odd-week
		// mark, teacher, room, and one further weekday time line.
		assertTrue(shown.containsAll(Arrays.asList("数据结构", "周二 3-4", "周次:1-17(单)周", "赵老师", "科技楼B102",
				"周四 14:00-16:00")));
		assertFalse(shown.contains("删除"));				// a server class can't be deleted
		click(R.id.buttonback);
		assertTrue(cur() instanceof TodayCourseActivity);
		assertTrue(indexOf(today(), "数据结构") >= 0);
		click(R.id.allbtn);
		clickText("大学英语");
		assertTrue(lines().containsAll(Arrays.asList("大学英语", "周一 5-6", "钱老师", "主楼A305")));
		click(R.id.buttonback);
		assertTrue(cur() instanceof MyInfoActivity);
	}

	@Test
	public void refreshShowsTheFetchedClassesAtOnce() {
		logIn("14001");
		refresh("14001");
		assertTrue(indexOf(today(), FIRST[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7]) >= 0);
	}

	@Test
	public void teacherRefreshShowsTheClassesTaught() {
		logIn("t001");
		refresh("t001");
		assertTrue(indexOf(today(), "课程设计") >= 0);
		click(R.id.zs);										// 高等数学(下) for 电气14-1班, 程序设计基础 for 计算机14-1班
		assertTrue(indexOf(today(), "高等数学(下)") >= 0 && indexOf(today(), "程序设计基础") >= 0);
	}

	/** Empties the cached classes, reopens the screen and presses the title bar's refresh. */
	static void refresh(String user) {
		RuntimeEnvironment.getApplication().getSharedPreferences("course_info", Context.MODE_PRIVATE).edit()
				.putString("courseinfo" + user, "[]").commit();
		menu("我的课表");
		assertEquals(0, today().size());
		click(R.id.buttonback);
		assertTrue(AppHost.idleUntil(() -> today().size() > 0, 10000));
	}

	@Test
	public void ownClassIsAddedAndDeleted() {
		logIn("14001");
		menu("新增课表");
		Activity add = cur();
		((EditText) add.findViewById(R.id.skmc)).setText("机器学习");
		((EditText) add.findViewById(R.id.skdd)).setText("科技楼B305");
		((Spinner) add.findViewById(R.id.skz)).setSelection(1);		// 周二
		((Spinner) add.findViewById(R.id.skj)).setSelection(5);		// 11-12节
		((Spinner) add.findViewById(R.id.ksz)).setSelection(4);		// 5周
		((Spinner) add.findViewById(R.id.jsz)).setSelection(7);		// 8周
		((Spinner) add.findViewById(R.id.dsz)).setSelection(1);		// 单周
		click(R.id.addcoursebtn);
		assertTrue(cur() instanceof MyInfoActivity);
		assertTrue(lines().contains("机器学习"));
		click(R.id.todaybtn);
		click(R.id.ze);
		assertTrue(indexOf(today(), "机器学习") >= 0);
		// Weeks 5 to 8, odd only, leaves weeks 5 and 7. Week 6 is even and week 9 is past the end,
		// so both hide the class.
		week(6);
		assertEquals(-1, indexOf(today(), "机器学习"));
		week(9);
		assertEquals(-1, indexOf(today(), "机器学习"));
		week(7);
		clickRow("机器学习");
		assertTrue(lines().containsAll(Arrays.asList("周二 11-12", "周次:5-8(单)周", "科技楼B305")));
		click(R.id.deletecourse);
		// The positive button confirms the deletion; the screen then returns to today's classes
		// without the class.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(cur() instanceof TodayCourseActivity);
		assertEquals(-1, indexOf(today(), "机器学习"));
		assertTrue(indexOf(today(), "数据结构") >= 0);
	}

	@Test
	public void titleMenuReachesEveryEntry() {
		logIn("14001");
		String[] entries = { "我的课表", "新增课表", "选课结果", "成绩查询", "考试安排", "毕业要求", "学分绩点", "缴费查询" };
		Class<?>[] screens = { TodayCourseActivity.class, AddCourseActivity.class, SelectSubjectListActivity.class,
				SubjectScoreActivity.class, ExamActivity.class, SubjectPlanActivity.class, SubjectPointActivity.class,
				SubjectCostActivity.class };
		// entries and screens are parallel arrays: entry i must open screens[i]. 周课表 is not a menu
		// entry, so it is reached through 我的课表 and weekbtn. That gives 4 × 8 = 32 navigations.
		for (String from : new String[] { "我的课表", "周课表", "新增课表", "考试安排" })
			for (int i = 0; i < entries.length; i++) {
				menu("周课表".equals(from) ? "我的课表" : from);
				if ("周课表".equals(from))
					click(R.id.weekbtn);
				menu(entries[i]);
				assertEquals(from + " → " + entries[i], screens[i], cur().getClass());
			}
	}

	/** A new own class that conflicts with several classes of its name replaces each one confirmed and is added once. */
	@Test
	public void ownClassReplacesEachConfirmedClassOfThatName() {
		logIn("14001");
		// Pass 0 adds the class on position-1 weekday, pass 1 adds a practice class from the
		// second week, and pass 2 adds it on position-4 weekday. Each runs to position 15, which
		// by the mapping above is week 16.
		for (int k = 0; k < 3; k++) {						// a class, a practice of other weeks, the class again on Friday
			menu("新增课表");
			((EditText) cur().findViewById(R.id.skmc)).setText("机器学习");
			if (k == 1)
				click(R.id.checkBox1);
			((Spinner) cur().findViewById(R.id.skz)).setSelection(k == 2 ? 4 : 1);
			((Spinner) cur().findViewById(R.id.ksz)).setSelection(k == 1 ? 1 : 0);
			((Spinner) cur().findViewById(R.id.jsz)).setSelection(15);
			click(R.id.addcoursebtn);
		}
		List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
		int n = shown.size();
		// The last two shown dialogs are the conflicts; they are confirmed from the newest back.
		for (int i = n - 1; i >= n - 2; i--)					// both conflicts, the top one first
			((android.app.AlertDialog) shown.get(i)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(R.id.todaybtn);
		click(R.id.ze);
		assertEquals(-1, indexOf(today(), "机器学习"));
		click(R.id.zw);
		// The class must appear in exactly one row here, matched as a whole line.
		assertEquals(1, today().stream().filter(r -> Arrays.asList(r.split("\\|")).contains("机器学习")).count());
	}

	/** Started offline, then logged in: today's classes open without the term, and a refresh fills them in. */
	@Test
	public void logInAfterAnOfflineStart() {
		// With the server down at launch, no term is saved; the server then comes up only for the
		// login.
		AppHost.stopServer();
		com.sylatia.ncutmobile.MainActivity main = AppHost.launch(null).get();
		AppHost.startServer();
		assertNotNull(AppHost.login(main, R.id.radio_button2, "14001", "123456"));
		assertTrue(cur() instanceof TodayCourseActivity);
		refresh("14001");
		// Only after the refresh does the week line show 5周.
		assertTrue(lines().contains("5周"));
	}
}
