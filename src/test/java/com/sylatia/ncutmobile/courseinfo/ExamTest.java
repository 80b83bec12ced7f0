/*
 * Robolectric tests of the exam screen, run against the local test server. Each test starts the
 * server, logs in as 14001 and opens 考试安排, and the server is stopped afterwards. Expected rows and
 * alarm times are built from date(), which counts weeks from the current Monday, so the assertions
 * hold on whatever day the tests run. Reminders are read back from the shadow AlarmManager,
 * keeping only those whose PendingIntent targets alarmreceiver, and alarms() turns them into
 * sorted time strings. touchTimer presses a row's clock button, which sets or cancels that exam's
 * reminder.
 */
package com.sylatia.ncutmobile.courseinfo;

import static com.sylatia.ncutmobile.courseinfo.CoursesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sylatia.ncutmobile.R;
import com.sylatia.util.alarmreceiver;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;

/** Exams (job 5): the exam list, own exams, reminders through AlarmManager and alarmreceiver. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	@Before
	public void openExams() {
		AppHost.startServer();
		CoursesTest.logIn("14001");
		menu("考试安排");
	}

	@After
	public void tearDown() {
		AppHost.stopServer();
	}

	/** The date of day d (Mon = 1) of week w: the term's week 1 starts four weeks before this week's Monday. */
	static LocalDate date(int w, int d) {
		// Example: run on a Wednesday, previousOrSame gives this week's Monday; date(6, 3) adds
		// one week and two days, the Wednesday of next week, and date(5, 1) is this Monday itself.
		return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(w - 5).plusDays(d - 1);
	}

	/** A date as the exam screens show it. */
	static String md(LocalDate day) {
		// March 5 becomes "03月05日", since the pattern pads month and day to two digits.
		return day.format(DateTimeFormatter.ofPattern("MM月dd日"));
	}

	/** The exam reminders AlarmManager holds: alarms for alarmreceiver. */
	static List<ShadowAlarmManager.ScheduledAlarm> reminders() {
		List<ShadowAlarmManager.ScheduledAlarm> r = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		// Other alarms are skipped by comparing the class named in each PendingIntent's saved
		// intent with alarmreceiver.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms())
			if (alarmreceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
				r.add(a);
		return r;
	}

	/** The reminders' times, in order. */
	static List<String> alarms() {
		List<String> r = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm a : reminders())
			r.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.triggerAtTime)));
		// In the yyyy-MM-dd HH:mm form, string order is time order, so lists compare equal
		// whatever order the alarms were registered in.
		Collections.sort(r);
		return r;
	}

	static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void examsShowWeekDayAndTime() {
		List<String> rows = rows(R.id.examlist);
		assertEquals(3, rows.size());
		// Rows are matched with contains, so only the count is checked, not the order the three
		// server exams are listed in.
		assertTrue(rows.contains("线性代数|主楼A201|第6周  星期三|" + md(date(6, 3)) + " 09:00-11:00|提醒"));
		assertTrue(rows.contains("大学物理|主楼A305|第7周  星期五|" + md(date(7, 5)) + " 14:00-15:30|提醒"));
		assertTrue(rows.contains("大学英语|主楼A101|第4周  星期二|" + md(date(4, 2)) + " 10:00-12:00|提醒"));
	}

	@Test
	public void ownExamIsAddedAndDeleted() {
		// A reminder is set first so the final count shows that deleting the own exam left it in
		// place.
		setBeforeStart("线性代数");							// the first reminder: request code 0
		click(R.id.addexam);
		Activity add = cur();
		((EditText) add.findViewById(R.id.addexamkc)).setText("操作系统");
		((EditText) add.findViewById(R.id.addexamksdd)).setText("主楼B101");
		LocalDate day = date(8, 4);
		click(R.id.addexamksrq);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so the LocalDate month is lowered by one.
		dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(R.id.addexamkssj);
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(14, 30);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((Spinner) add.findViewById(R.id.addexamjssj)).setSelection(17);		// 90分钟
		click(R.id.addexambtn);
		assertTrue(cur() instanceof ExamActivity);
		List<String> rows = rows(R.id.examlist);
		// 14:30 plus the chosen 90 minutes ends at 16:00.
		int own = rows.indexOf("操作系统|主楼B101|第8周  星期四|" + md(day) + " 14:30-16:00|提醒");
		assertTrue(rows.toString(), own >= 0);
		row(own).findViewById(R.id.deleteexam).performClick();
		// Deletion goes through a confirmation dialog, and only its positive button removes the
		// exam.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(-1, indexOf(rows(R.id.examlist), "操作系统"));
		assertEquals(3, rows(R.id.examlist).size());
		// Reopening 考试安排 checks that the exam stays gone, not only from the list that was on
		// screen.
		menu("考试安排");
		assertEquals(-1, indexOf(rows(R.id.examlist), "操作系统"));
		assertTrue(indexOf(rows(R.id.examlist), "线性代数") >= 0);
		assertEquals(1, reminders().size());				// deleting an exam without reminder cancels none
	}

	@Test
	public void ownExamNeedsDateAndTime() {
		LocalDate day = date(8, 4);
		click(R.id.addexam);
		((EditText) cur().findViewById(R.id.addexamkc)).setText("操作系统");
		((EditText) cur().findViewById(R.id.addexamksdd)).setText("主楼B101");
		pickDate(day);
		click(R.id.addexambtn);								// no start time
		// Without a start time, the form stays open and shows the toast instead of saving.
		assertTrue(cur() instanceof AddExamActivity);
		assertEquals("请选择考试日期和开始时间", ShadowToast.getTextOfLatestToast());
		pickTime(14, 30);
		click(R.id.addexambtn);
		// No duration was chosen here, so the end time is 16:30, two hours after 14:30.
		assertTrue(rows(R.id.examlist).contains("操作系统|主楼B101|第8周  星期四|" + md(day) + " 14:30-16:30|提醒"));
		click(R.id.addexam);
		((EditText) cur().findViewById(R.id.addexamkc)).setText("编译原理");
		pickTime(9, 0);
		click(R.id.addexambtn);								// no date
		assertTrue(cur() instanceof AddExamActivity);
		// buttonback leaves the form without saving; the count of 4 is the three server exams plus
		// 操作系统.
		click(R.id.buttonback);
		assertEquals(-1, indexOf(rows(R.id.examlist), "编译原理"));
		assertEquals(4, rows(R.id.examlist).size());
	}

	/**
	 * Must be called while the add-exam form is the current screen; it opens the date dialog and
	 * confirms it.
	 */
	static void pickDate(LocalDate day) {
		click(R.id.addexamksrq);
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	static void pickTime(int hour, int minute) {
		click(R.id.addexamkssj);
		TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
		tp.updateTime(hour, minute);
		tp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void reminderWithoutTermDataIsRefused() {
		RuntimeEnvironment.getApplication().getSharedPreferences("course_info", Context.MODE_PRIVATE).edit()
				.putString("globaldata", "").commit();			// the term never reached the app
		menu("考试安排");
		touchTimer("线性代数");
		click(R.id.CheckBox2);
		click(R.id.addalerm);
		// The reminder screen stays open with the toast, and no alarm is registered.
		assertTrue(cur() instanceof AlermActivity);
		assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, reminders().size());
	}

	@Test
	public void reminderSetAgainAfterCancelIsRegistered() {
		setBeforeStart("线性代数");
		touchTimer("线性代数");								// cancels it
		assertEquals(0, reminders().size());
		// Setting again after a cancel must register a new alarm, and the next press must cancel
		// that one, leaving none.
		setBeforeStart("线性代数");
		assertEquals(1, reminders().size());
		touchTimer("线性代数");								// and cancels exactly the new one
		assertEquals(0, reminders().size());
	}

	/** Sets the exam's reminder 开考前 at its default time. */
	static void setBeforeStart(String exam) {
		// On a row without a reminder, the touch opens the reminder screen; CheckBox2 picks 开考前
		// and addalerm saves with the spinners untouched.
		touchTimer(exam);
		click(R.id.CheckBox2);
		click(R.id.addalerm);
	}

	@Test
	public void reminderIsSetFiredAndCancelled() {
		touchTimer("线性代数");
		assertTrue(lines().containsAll(Arrays.asList("课程:线性代数", "周次: 第6周  星期三")));
		// 线性代数 starts at 09:00 on date(6, 3), so 1 hour 30 minutes before gives 07:30 that day.
		click(R.id.CheckBox2);								// before the start: 1 hour 30 minutes
		((Spinner) cur().findViewById(R.id.alermday2)).setSelection(1);
		click(R.id.addalerm);
		assertTrue(cur() instanceof ExamActivity);
		assertEquals(Arrays.asList(date(6, 3) + " 07:30"), alarms());
		touchTimer("大学物理");
		assertTrue(lines().contains("课程:大学物理"));
		// 大学物理 is on date(7, 5); two days before is date(7, 3), at 19:00.
		click(R.id.CheckBox1);								// 2 days before, at 19:00
		((Spinner) cur().findViewById(R.id.alermday)).setSelection(1);
		((Spinner) cur().findViewById(R.id.alermtime)).setSelection(19);
		click(R.id.addalerm);
		assertEquals(Arrays.asList(date(6, 3) + " 07:30", date(7, 3) + " 19:00"), alarms());
		touchTimer("线性代数");								// a second press cancels it
		assertTrue(cur() instanceof ExamActivity);
		assertEquals(Arrays.asList(date(7, 3) + " 19:00"), alarms());

		// After the cancel only the physics reminder is left, so index 0 is it; idling the looper
		// lets alarmreceiver's work run before the started activity is read.
		shadowOf(alarmManager()).fireAlarm(reminders().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Robolectric records started activities without opening them, so the receiver's intent is
		// launched by hand.
		AppHost.launch(shown);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新消息", shadowOf(d).getTitle().toString());
		assertEquals("别忘记考试啦", shadowOf(d).getMessage().toString());
	}

	/** The row of the exam list at that position, as the list shows it. */
	static View row(int i) {
		ListView l = (ListView) cur().findViewById(R.id.examlist);
		// A null convertView makes the adapter build a new row, so its buttons carry the adapter's
		// listeners even for rows not laid out on screen.
		return l.getAdapter().getView(i, null, l);
	}

	/** Touches the clock button of the exam's row. */
	static void touchTimer(String exam) {
		// Only ACTION_DOWN is sent, because the clock button acts on the touch itself.
		row(indexOf(rows(R.id.examlist), exam)).findViewById(R.id.timerbtn)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
}
