/*
 * Robolectric tests of the My courses tab screens for grades, fees, graduation plan, grade points
 * and course-selection results, run against the local test server after a login as 14001. Screens
 * are reached through FirstGroupTab's current activity. menu() picks an entry from the title
 * popup, row() clicks a list row, and back() presses buttonback and checks where it lands; each is
 * followed by AppHost.settle(0). prefs() writes JSON into the course_info preferences under the
 * key plus the student number, seeding what a screen shows before a refresh. rows() and screen()
 * flatten views into '|'-separated text, so each screen is checked with one string assertion.
 */
package com.sylatia.ncutmobile.courseinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatia.ncutmobile.MainActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.HomeGroupTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import host.AppHost;

/** Jobs 6-10: grades, fees, graduation plan, grade points and course-selection results (My courses tab). */
@RunWith(RobolectricTestRunner.class)
public class GradesTest {
	/**
	 * Color.rgb(255, 0, 0) is the same int as Color.RED; both are compared with
	 * getCurrentTextColor().
	 */
	private static final int RED = Color.rgb(255, 0, 0);

	@Before
	public void setUp() {
		AppHost.startServer();
		// The login must return a non-null result, or every test fails here before any screen is
		// touched.
		assertNotNull(AppHost.login(AppHost.launch(null).get(), R.id.radio_button2, "14001", "123456"));
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	@Test
	public void gradesFromHomeGridByTermWithDetailAndBackToSameTermAndPosition() {
		// The home tab is selected first so that HomeGroupTab's grid exists; the grid entry is
		// found by its text, not by a fixed position.
		MainActivity.radio1.setChecked(true);
		GridView grid = (GridView) HomeGroupTab.group.getLocalActivityManager().getCurrentActivity()
				.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++)
			if (grid.getAdapter().getItem(i).toString().contains("成绩查询"))
				grid.performItemClick(null, i, i);
		AppHost.settle(0);
		// Clicking the grid entry switches to tab 2, where the grades screen opens.
		assertEquals(2, MainActivity.tabhost.getCurrentTab());
		assertEquals("成绩查询", text(R.id.menutitle));
		Spinner spinner = (Spinner) cur().findViewById(R.id.nianduspinner);
		assertEquals(3, spinner.getCount());
		assertEquals("全部", spinner.getItemAtPosition(0).toString());
		// With three entries, 全部 plus two terms, the list opens on a single term rather than on
		// 全部.
		assertEquals(1, spinner.getSelectedItemPosition());	// the newest term
		assertEquals("C语言程序设计|68.0|补考|中国近现代史纲要|77.0|大学体育(一)|不通过|", rows(R.id.subjectscorelist));
		// Row 2 is 大学体育(一) with 不通过, drawn in red.
		assertEquals(RED, zpColor(2));

		choose(spinner, 0);
		assertEquals("思想道德修养|82.0|高等数学(上)|88.0|C语言程序设计|54.0|军事理论|通过|C语言程序设计|68.0|补考|"
				+ "中国近现代史纲要|77.0|大学体育(一)|不通过|", rows(R.id.subjectscorelist));
		// Under 全部, row 2 is C语言程序设计 at 54.0 in red, and row 3 is 军事理论 with 通过 in black.
		assertEquals(RED, zpColor(2));
		assertEquals(Color.BLACK, zpColor(3));
		ListView list = list(R.id.subjectscorelist);
		// Row 3 is placed 7 pixels above the list's top edge, so the restore checked at the end
		// must bring back both the row and the offset.
		list.setSelectionFromTop(3, -7);
		AppHost.settle(0);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(list, "mOnScrollListener"))
				.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Row 4 under 全部 is the 68.0 补考 retake of C语言程序设计.
		row(R.id.subjectscorelist, 4);
		assertEquals("成绩信息|钱老师|补考|百分制|0%|0.0|68.0|68.0|3.0|C语言程序设计|", screen());

		cur().findViewById(R.id.buttonback).performClick();
		AppHost.settle(0);
		spinner = (Spinner) cur().findViewById(R.id.nianduspinner);
		// Coming back keeps 全部 rather than the newest term, and keeps the list at row 3 with
		// offset -7.
		assertEquals(0, spinner.getSelectedItemPosition());
		assertEquals(3, list(R.id.subjectscorelist).getFirstVisiblePosition());
		assertEquals(-7, list(R.id.subjectscorelist).getChildAt(0).getTop());
	}

	/** Terms come from the grades: once each, newest first (autumn after spring of a year), 全部 on top. */
	@Test
	public void gradeTermsAreDistinctNewestFirstAndFilterTheRows() {
		prefs("subjectscore", "[{m_ND:2013,m_JB:'A',m_KCMC:'高数',m_ZP:45,m_JFZ:1,m_KSXZ:1},"
				+ "{m_ND:2014,m_JB:'S',m_KCMC:'体育',m_ZP:1,m_JFZ:0},{m_ND:2014,m_JB:'A',m_KCMC:'英语',m_JFZ:0},"
				+ "{m_ND:2013,m_JB:'A',m_KCMC:'线代',m_ZP:90,m_JFZ:1,m_KSXZ:3},{m_KCMC:'无学期',m_ZP:70,m_JFZ:1}]");
		menu("成绩查询");
		Spinner spinner = (Spinner) cur().findViewById(R.id.nianduspinner);
		// The seed holds 2014 twice and 2013 twice, and each term is listed once; A shows as 秋季
		// and S as 春季, and the grade without m_ND adds no term.
		assertEquals("全部,2014秋季,2014春季,2013秋季", items(spinner));
		// The newest term, 2014秋季, is selected first; 英语 has m_JFZ 0 and no m_ZP, and shows 不通过 in
		// red.
		assertEquals("英语|不通过|", rows(R.id.subjectscorelist));
		assertEquals(RED, zpColor(0));
		row(R.id.subjectscorelist, 0);
		assertEquals("两分制", text(R.id.scorejfz));
		assertEquals("不通过", text(R.id.scorezp));

		cur().findViewById(R.id.buttonback).performClick();
		AppHost.settle(0);
		choose((Spinner) cur().findViewById(R.id.nianduspinner), 2);
		// 2014春季 holds only 体育, with m_ZP 1 and m_JFZ 0, shown as 通过 in black.
		assertEquals("体育|通过|", rows(R.id.subjectscorelist));
		assertEquals(Color.BLACK, zpColor(0));
		choose((Spinner) cur().findViewById(R.id.nianduspinner), 3);
		// In 2013秋季, m_KSXZ 1 shows 免修 and 3 shows 缓考; 高数 at 45 is red.
		assertEquals("高数|45.0|免修|线代|90.0|缓考|", rows(R.id.subjectscorelist));
		assertEquals(RED, zpColor(0));
		choose((Spinner) cur().findViewById(R.id.nianduspinner), 0);
		// 全部 holds all five grades, including the one with no term.
		assertEquals(5, list(R.id.subjectscorelist).getCount());
	}

	/** Due fees and their total; paid history; debts and repayments, each with its sum, and the balance. */
	@Test
	public void feesDueHistoryAndArrearsWithSumsAndDetail() {
		menu("缴费查询");
		// The due total is 5000 + 1200 + 150 = 6350.
		assertEquals("学费|5000.0|住宿费|1200.0|重修费|150.0|", rows(R.id.subjectcostlist));
		assertTrue(text(R.id.hz).endsWith("季应缴总额:6350.0"));
		row(R.id.subjectcostlist, 2);
		assertEquals("重修费|大学体育(一)|150.0", text(R.id.xm) + "|" + text(R.id.kc) + "|" + text(R.id.je));
		back(SubjectCostActivity.class);

		cur().findViewById(R.id.jfls).performClick();
		// Paid dates are matched as ten characters of digits and dashes, so the test pins no
		// particular date.
		assertTrue(rows(R.id.subjectcostlist).matches("学费\\|[-0-9]{10}\\|5000.0\\|住宿费\\|[-0-9]{10}\\|1200.0\\|学费\\|[-0-9]{10}\\|5000.0\\|"));
		cur().findViewById(R.id.qfjl).performClick();
		// Debts and repayments each start with a starred heading row that carries their sum.
		assertTrue(rows(R.id.subjectcostlist).matches("\\*欠款明细\\|260.0\\|教材费\\|[-0-9]{10}\\|260.0\\|"
				+ "\\*还款明细\\|600.0\\|补缴住宿费\\|[-0-9]{10}\\|600.0\\|"));
		// The balance is debts minus repayments: 260 - 600 = -340.
		assertEquals("当前欠费总额:-340.0", text(R.id.hz));
		// Row 0 is the debt heading, so row 1 is the 教材费 debt.
		row(R.id.subjectcostlist, 1);
		assertEquals("教材", text(R.id.yt));
		back(SubjectCostHistoryActivity.class);
		// Back from the detail, the arrears view keeps its balance rather than the due total.
		assertEquals("当前欠费总额:-340.0", text(R.id.hz));
		cur().findViewById(R.id.yjfy).performClick();
		assertEquals(SubjectCostActivity.class, cur().getClass());
	}

	/** A category row lists the courses of all its sub-categories, a sub-category row only its own. */
	@Test
	public void planCategoriesListTheirCoursesAndACourseOpensItsDetail() {
		menu("毕业要求");
		assertEquals("公共基础课|28.0|12.0|16.0|思想政治|6.0|7.0|数学与自然科学|14.0|5.0|9.0|外语与体育|8.0|8.0|"
				+ "专业课|20.0|3.0|17.0|专业基础|12.0|3.0|9.0|专业核心|8.0|8.0|实践环节|6.0|6.0|实习实训|6.0|6.0|"
				+ "选修课|4.0|4.0|公共选修|4.0|4.0|", rows(R.id.subjectplanlist));
		row(R.id.subjectplanlist, 0);
		assertEquals("公共基础课", text(R.id.kcdl));
		// Category row 0 lists the courses of all its sub-categories, 11 in total.
		assertEquals(11, list(R.id.sortdetaillist).getCount());
		back(SubjectPlanActivity.class);
		row(R.id.subjectplanlist, 1);
		// Row 1, the sub-category 思想政治, lists only its own four courses.
		assertEquals("*思想道德修养|3.0|3.0|3.0|*形势与政策|1.0|1.0|1.0|*军事理论|2.0|2.0|2.0|*中国近现代史纲要|2.0|2.0|2.0|",
				rows(R.id.sortdetaillist));
		row(R.id.sortdetaillist, 0);
		assertEquals("思想道德修养|公共基础课|思想政治|3.0|82|3.0|3.0|3.0|已通过|详细信息|", screen());
		back(SubjectPlanSortDetailActivity.class);
		// The sort detail screen is titled with the sub-category it was opened for.
		assertEquals("思想政治", text(R.id.menutitle));
	}

	@Test
	public void pointsListCreditsGradesAndTheTotalRow() {
		menu("学分绩点");
		ListView list = list(R.id.subjectpoint);
		String rows = rows(R.id.subjectpoint);
		// Scored rows show the grade twice, while pass/fail rows such as 军事理论 with 通过 show it
		// once.
		assertTrue(rows, rows.startsWith("思想道德修养|3.0|82|82|高等数学(上)|5.0|88|88|C语言程序设计|3.0|68|68|军事理论|2.0|通过|"
				+ "中国近现代史纲要|2.0|77|77|大学体育(一)|1.0|不通过|高等数学(下)|5.0|"));
		assertTrue(rows, rows.endsWith("绩点分总计|13.0|80.31|"));
		// Row 5 is 大学体育(一) with 不通过, red in the cj column.
		assertEquals(RED, color(list, 5, R.id.cj));
		int last = list.getCount() - 1;
		assertEquals(Color.BLACK, color(list, last, R.id.jd));
		row(R.id.subjectpoint, 2);
		assertEquals("C语言程序设计|3.0|专业课|68|68|补考|绩点信息|", screen());
		back(SubjectPointActivity.class);
	}

	@Test
	public void selectionResultsAsListAndGridWithPracticeAndDetails() {
		menu("选课结果");
		ListView list = list(R.id.subjectplanlist);
		assertEquals(13, list.getCount());		// 程序设计基础 (two teachers) once
		assertEquals("音乐鉴赏|未中|", texts(rowView(list, 12)));
		// Row 12, 音乐鉴赏 with 未中, is red, and row 11 is black.
		assertEquals(Color.RED, color(list, 12, R.id.selectcoursejg));
		assertEquals(Color.BLACK, color(list, 11, R.id.selectcoursejg));
		row(R.id.subjectplanlist, 4);
		// Row 4's detail joins the two teachers of 程序设计基础 with '/'.
		assertEquals("程序设计基础|计算机14-1班|赵老师/钱老师|科技楼B102|3.0|专业课|专业基础|必修|课程信息|", screen());
		back(SelectSubjectListActivity.class);

		cur().findViewById(R.id.todaybtn).performClick();
		AppHost.settle(0);
		assertEquals(SelectCourseActivity.class, cur().getClass());
		String grid = rows(R.id.ListView01);
		// The grid's first row is the weekday header from 一 to 日, followed by the course cells.
		assertTrue(grid, grid.startsWith("一|二|三|四|五|六|日|高等数学（下）|程序设计基础|大学体育（二）|"));
		// ListView03 lists the practice courses, with their periods in full-width digits.
		assertEquals("４－６|课程设计|赵老师|１９－２０|金工实习|钱老师|", rows(R.id.ListView03));
		click(R.id.ListView01, "程序设计基础");
		assertEquals("赵老师/钱老师", text(R.id.detailjs));
		back(SelectCourseActivity.class);
		click(R.id.ListView03, "金工实习");
		assertEquals("工程训练中心", text(R.id.coursedetaildd));
		back(SelectCourseActivity.class);
		cur().findViewById(R.id.listbtn).performClick();
		assertEquals(SelectSubjectListActivity.class, cur().getClass());
	}

	/** The list keeps one row per course; the grid one cell per course, day and period; teachers joined. */
	@Test
	public void selectionMergesTeachersOfOneSlotAndKeepsOtherSlotsOnTheGrid() {
		// Two K1 rows share day 3, period 1 with different teachers; one K1 row sits on day 5,
		// period 2; and K2 has m_ZXBZ 0.
		String rows = "[{m_KCBM:'K1',m_KCMC:'程序设计',m_SKXQ:3,m_SKDY:1,m_JSXM:'赵老师',m_ZXBZ:1},"
				+ "{m_KCBM:'K1',m_KCMC:'程序设计',m_SKXQ:3,m_SKDY:1,m_JSXM:'钱老师',m_ZXBZ:1},"
				+ "{m_KCBM:'K1',m_KCMC:'程序设计',m_SKXQ:5,m_SKDY:2,m_JSXM:'赵老师',m_ZXBZ:1},"
				+ "{m_KCBM:'K2',m_KCMC:'音乐',m_SKXQ:2,m_SKDY:5,m_JSXM:'赵老师',m_ZXBZ:0}]";
		prefs("subjectselect", rows);
		menu("选课结果");
		// The list keeps one row per course: 程序设计 with m_ZXBZ 1 shows 中签, and 音乐 with 0 shows 未中.
		assertEquals("程序设计|中签|音乐|未中|", rows(R.id.subjectplanlist));
		row(R.id.subjectplanlist, 0);
		assertEquals("赵老师/钱老师", text(R.id.detailjs));
		back(SelectSubjectListActivity.class);
		// The seed is written again before the grid opens, so the grid starts from the same data
		// the list did.
		prefs("subjectselect", rows);
		cur().findViewById(R.id.todaybtn).performClick();
		AppHost.settle(0);
		// Splitting on 程序设计 and subtracting one counts its cells: two, the merged day 3 slot and
		// the day 5 slot.
		assertEquals(2, rows(R.id.ListView01).split("程序设计").length - 1);
		// The seed holds no practice courses, so their list is hidden.
		assertEquals(View.GONE, cur().findViewById(R.id.ListView03).getVisibility());
	}

	/** 刷新 (buttonback) on each list screen fetches again and shows the server's data at once. */
	@Test
	public void refreshOnEveryListScreenShowsTheNewData() {
		for (String key : new String[] { "subjectscore", "subjectcost", "subjectplan", "subjectpoint", "subjectselect" })
			prefs(key, "[{m_KCBM:'X9',m_KCMC:'旧课程',m_MC:'旧费用',m_TAG:'hz',m_KCDLMC:'旧类',m_SKXQ:1,m_SKDY:6,m_ZXBZ:1}]");
		String[][] screens = { { "成绩查询", "C语言程序设计" }, { "缴费查询", "住宿费" }, { "毕业要求", "公共基础课" },
				{ "学分绩点", "绩点分总计" }, { "选课结果", "程序设计基础" } };
		int[] lists = { R.id.subjectscorelist, R.id.subjectcostlist, R.id.subjectplanlist, R.id.subjectpoint,
				R.id.subjectplanlist };
		for (int i = 0; i < screens.length; i++) {
			menu(screens[i][0]);
			// Before the refresh, each screen shows the seeded row, which begins with one of the
			// three old names.
			assertTrue(screens[i][0], rows(lists[i]).matches("(旧课程|旧费用|旧类).*"));
			refresh();
			String now = rows(lists[i]);
			// After the refresh, the screen holds the server row named for it and nothing old.
			assertTrue(now, now.contains(screens[i][1]) && !now.contains("旧"));
		}
		// The grid is seeded on its own after the loop, with only the fields it reads, and checked
		// the same way.
		prefs("subjectselect", "[{m_KCBM:'X9',m_KCMC:'旧课程',m_SKXQ:1,m_SKDY:6,m_ZXBZ:1}]");
		cur().findViewById(R.id.todaybtn).performClick();
		AppHost.settle(0);
		assertTrue(rows(R.id.ListView01).contains("旧课程"));
		refresh();
		String grid = rows(R.id.ListView01);
		assertTrue(grid, grid.contains("程序设计基础") && !grid.contains("旧课程"));
	}

	@Test
	public void refreshWithoutServerKeepsTheListAndSaysDataError() {
		menu("学分绩点");
		String before = rows(R.id.subjectpoint);
		// With the server stopped, the refresh fails; the toast appears and the rows stay as they
		// were.
		AppHost.stopServer();
		refresh();
		assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(before, rows(R.id.subjectpoint));
	}

	/** A refresh of the selection grid brings the practice courses the server now has. */
	@Test
	public void selectionGridRefreshShowsNewPracticeCourses() {
		prefs("subjectselect", "[{m_KCBM:'K1',m_KCMC:'程序设计',m_SKXQ:3,m_SKDY:1,m_JSXM:'赵老师',m_ZXBZ:1}]");
		menu("选课结果");
		cur().findViewById(R.id.todaybtn).performClick();
		AppHost.settle(0);
		// The seed has no practice courses, so the practice list starts hidden and appears only
		// after the refresh.
		assertEquals(View.GONE, cur().findViewById(R.id.ListView03).getVisibility());
		refresh();
		assertEquals(View.VISIBLE, cur().findViewById(R.id.ListView03).getVisibility());
		assertEquals("４－６|课程设计|赵老师|１９－２０|金工实习|钱老师|", rows(R.id.ListView03));
	}

	/** A word grade other than pass/fail shows as it is, in black, and opens its detail. */
	@Test
	public void pointsShowAWordGrade() {
		// The total row shows m_CJJD exactly as given, 90.00.
		prefs("subjectpoint", "[{m_KCMC:'数据库',m_XF:3,m_CJ:'优秀'},{m_KCMC:'绩点分总计',m_XF:3,m_CJJD:'90.00'}]");
		menu("学分绩点");
		assertEquals("数据库|3.0|优秀|绩点分总计|3.0|90.00|", rows(R.id.subjectpoint));
		// 优秀 is neither pass nor fail, so it stays black.
		assertEquals(Color.BLACK, color(list(R.id.subjectpoint), 0, R.id.cj));
		row(R.id.subjectpoint, 0);
		assertEquals("优秀", text(R.id.cj));
	}

	// ---- helpers

	private static Activity cur() {
		// My courses screens live in FirstGroupTab's activity group, so this is the screen on top
		// there.
		return FirstGroupTab.group.getLocalActivityManager().getCurrentActivity();
	}

	private static void prefs(String key, String json) {
		// The key gets 14001 appended; mode 0 is Context.MODE_PRIVATE, and commit writes
		// synchronously, so the next screen opened sees the value.
		RuntimeEnvironment.getApplication().getSharedPreferences("course_info", 0).edit()
				.putString(key + "14001", json).commit();
	}

	/** Opens the title menu of the current My-courses screen and picks the entry. */
	private static void menu(String entry) {
		cur().findViewById(R.id.buttonmenu).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.title_list);
		// Every entry whose ActionItem title equals the text is clicked; when none matches,
		// nothing is clicked and the screen stays.
		for (int i = 0; i < list.getCount(); i++)
			if (entry.equals(((ActionItem) list.getItemAtPosition(i)).mTitle.toString()))
				list.performItemClick(null, i, i);
		AppHost.settle(0);
	}

	private static void refresh() {
		// On list screens, buttonback refreshes and shows a progress dialog; the helper waits with
		// a limit of 5000 for it to close and fails the test if it stays open.
		cur().findViewById(R.id.buttonback).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(AppHost.idleUntil(() -> !progress.isShowing(), 5000));
		AppHost.settle(0);
	}

	private static void back(Class<?> to) {
		cur().findViewById(R.id.buttonback).performClick();
		AppHost.settle(0);
		// Fails unless the screen reached is exactly that class.
		assertEquals(to, cur().getClass());
	}

	private static void choose(Spinner spinner, int position) {
		spinner.setSelection(position);
		AppHost.settle(0);
	}

	private static ListView list(int id) {
		return (ListView) cur().findViewById(id);
	}

	private static void row(int listId, int position) {
		// performItemClick with a null view runs the list's item listener for that position
		// without any row view.
		list(listId).performItemClick(null, position, position);
		AppHost.settle(0);
	}

	private static View rowView(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts of every row the list's adapter makes (not only the rows on screen), '|' after each. */
	private static String rows(int listId) {
		ListView list = list(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			sb.append(texts(rowView(list, i)));
		return sb.toString();
	}

	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		AppHost.collect(v, sb);
		// Newlines in the collected text become '|', giving strings such as 英语|不通过| for one row.
		return sb.toString().replace('\n', '|');
	}

	private static String screen() {
		return AppHost.screenText(cur()).replace('\n', '|');
	}

	private static String text(int id) {
		return ((TextView) cur().findViewById(id)).getText().toString();
	}

	private static String items(Spinner spinner) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++)
			sb.append(i == 0 ? "" : ",").append(spinner.getItemAtPosition(i));
		return sb.toString();
	}

	private static int color(ListView list, int position, int textId) {
		// The color is read from a freshly built row, so it shows what the adapter sets for that
		// position.
		return ((TextView) rowView(list, position).findViewById(textId)).getCurrentTextColor();
	}

	private static int zpColor(int position) {
		return color(list(R.id.subjectscorelist), position, R.id.zp);
	}

	/** Clicks the cell showing the text in a timetable list (TableAdapter rows). */
	private static void click(int listId, String text) {
		ListView list = list(listId);
		for (int i = 0; i < list.getCount(); i++) {
			View found = find(rowView(list, i), text);
			if (found != null) {
				found.performClick();
				AppHost.settle(0);
				return;
			}
		}
		// Fails with the text as the message when no row holds a matching cell.
		assertFalse(text, true);
	}

	private static View find(View v, String text) {
		// The whole text must match; the search is depth-first, so the first match in child order
		// is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}
}
