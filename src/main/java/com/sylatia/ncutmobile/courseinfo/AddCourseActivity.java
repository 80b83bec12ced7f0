/*
 * Lets a logged-in user add a course to a per-user schedule that is kept as JSON in the
 * "course_info" SharedPreferences. onCreate reads the stored login and sends the user to
 * LoginActivity if there is none. Otherwise it fills the spinners from fixed CItem lists, computes
 * the current teaching week from the stored global data, and wires the add button and the title
 * popup menu. AddCourse merges the form into the stored list in one of three ways: overwrite after
 * confirmation, append a teacher, or add a new entry. It then writes the list back and replaces
 * the FirstGroupTab.group content with MyInfoActivity. Popup items switch the same tab group to
 * other activities.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.MyInfoActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.CItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class AddCourseActivity extends MyActivity {
	/**
	 * The weekday spinner (skz) sets M_SKXQ, the period spinner (skj) sets M_SKDY, the start and
	 * end week spinners (ksz, jsz) set M_KSZ and M_JSZ, and the week-parity spinner (dsz) sets
	 * M_DSZ.
	 */
	private Spinner skz;
	private Spinner skj;
	private Spinner ksz;
	private Spinner jsz;
	private Spinner dsz;

	/**
	 * When checked, the course is saved with period and weekday 0, and matching against stored
	 * courses also compares the start and end weeks.
	 */
	private CheckBox chek;
	private EditText kcmc;
	private EditText skdd;
	private EditText skjs;
	private EditText dysj;
	private EditText dydd;
	private Button btnButton;

	/**
	 * Each CItem pairs an ID string with a label; AddCourse turns the selected item's ID into an
	 * int with Integer.decode, so every ID must be a decimal number. skzcdata backs both week
	 * spinners.
	 */
	private List<CItem> skzlist = new ArrayList<CItem>();
	private List<CItem> skjlist = new ArrayList<CItem>();
	private List<CItem> skzcdata = new ArrayList<CItem>();
	private List<CItem> dszlist = new ArrayList<CItem>();
	private static final String[] skzdata = new String[] { "周一", "周二", "周三",
			"周四", "周五", "周六", "周日" };
	private static final String[] skjdata = new String[] { "1-2节", "3-4节", "5-6节",
			"7-8节", "9-10节", "11-12节" };

	private static final String[] dszdata = new String[] { "全部", "单周", "双周" };

	/**
	 * Raw JSON of the user's stored schedule, read once in onCreate and parsed again on every
	 * AddCourse call; it stays empty when nothing is stored.
	 */
	private String courselist;

	ArrayList<CDNClass> lstSchedule;
	private CDNLogin login;
	private String globaldataString = "";
	/**
	 * Teaching week passed to MyInfoActivity as "weekallindex"; it stays 0 when no global data can
	 * be parsed.
	 */
	private int selectweek = 0;

	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private TitlePopup titlePopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflates through the parent's inflater because this activity runs inside the
		// FirstGroupTab group, which also hosts the screens it navigates to.
		LayoutInflater factory = LayoutInflater.from(getParent());
		View viewToLoad = factory.inflate(R.layout.addcourse, null);
		setContentView(viewToLoad);
		mContext = this;
		skz = (Spinner) findViewById(R.id.skz);
		skj = (Spinner) findViewById(R.id.skj);
		ksz = (Spinner) findViewById(R.id.ksz);
		jsz = (Spinner) findViewById(R.id.jsz);
		dsz = (Spinner) findViewById(R.id.dsz);

		kcmc = (EditText) findViewById(R.id.skmc);
		skdd = (EditText) findViewById(R.id.skdd);
		skjs = (EditText) findViewById(R.id.skjs);

		dysj = (EditText) findViewById(R.id.dysj);
		dydd = (EditText) findViewById(R.id.dydd);

		chek = (CheckBox) findViewById(R.id.checkBox1);

		// Must be set before initlogindata, which reads from preferences.
		preferences = getSharedPreferences("course_info", MODE_PRIVATE);
		initlogindata();
		String loginString = preferences.getString("loginuser", "");

		// An empty value or an empty JSON list means nobody is logged in, and login is then never
		// assigned. The add button and the popup menu are wired only in the else branch, so every
		// later use of login.m_UserID runs with a parsed login.
		if (loginString == null || "".equals(loginString)
				|| "[]".equals(loginString)) {

			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(this, LoginActivity.class);
			startActivity(MyIntent);
		} else {
			// The schedule key is "courseinfo" followed by the user ID; for example, user ID 123
			// uses the key "courseinfo123".
			courselist = preferences.getString("courseinfo"
					+ login.m_UserID, "");
			globaldataString = preferences.getString("globaldata", "");

			btnButton = (Button) findViewById(R.id.addcoursebtn);

			// Weekday IDs run from 1 (Monday) to 7 (Sunday) and become M_SKXQ.
			CItem ct = new CItem("1", "周一");
			skzlist.add(ct);
			CItem ct2 = new CItem("2", "周二");
			skzlist.add(ct2);
			CItem ct3 = new CItem("3", "周三");
			skzlist.add(ct3);
			CItem ct4 = new CItem("4", "周四");
			skzlist.add(ct4);
			CItem ct5 = new CItem("5", "周五");
			skzlist.add(ct5);
			CItem ct6 = new CItem("6", "周六");
			skzlist.add(ct6);
			CItem ct7 = new CItem("7", "周日");
			skzlist.add(ct7);

			// Period-pair IDs run from 1 to 6; for example, "5-6节" has ID 3 and is saved as M_SKDY
			// 3.
			CItem ctdy = new CItem("1", "1-2节");
			skjlist.add(ctdy);
			CItem ctdy2 = new CItem("2", "3-4节");
			skjlist.add(ctdy2);
			CItem ctdy3 = new CItem("3", "5-6节");
			skjlist.add(ctdy3);
			CItem ctdy4 = new CItem("4", "7-8节");
			skjlist.add(ctdy4);
			CItem ctdy5 = new CItem("5", "9-10节");
			skjlist.add(ctdy5);
			CItem ctdy6 = new CItem("6", "11-12节");
			skjlist.add(ctdy6);

			ArrayAdapter<CItem> adapter = new ArrayAdapter<CItem>(getParent(),
					android.R.layout.simple_spinner_item, skzlist);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			skz.setAdapter(adapter);
			skz.setVisibility(View.VISIBLE);

			ArrayAdapter<CItem> skjadapter = new ArrayAdapter<CItem>(
					getParent(), android.R.layout.simple_spinner_item, skjlist);

			skjadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			skj.setAdapter(skjadapter);
			skj.setVisibility(View.VISIBLE);

			// Weeks 1 through 30, where each ID equals the week number. The same list and adapter
			// serve both the start and end week spinners.
			for (int i = 1; i < 31; i++) {
				CItem tctdy = new CItem("" + i, "" + i + "周");
				skzcdata.add(tctdy);
			}

			ArrayAdapter<CItem> kszadapter = new ArrayAdapter<CItem>(
					getParent(), android.R.layout.simple_spinner_item,
					skzcdata);

			kszadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			ksz.setAdapter(kszadapter);
			ksz.setVisibility(View.VISIBLE);

			jsz.setAdapter(kszadapter);
			jsz.setVisibility(View.VISIBLE);

			// Parity IDs are 0 for all weeks, 1 for odd weeks and 2 for even weeks.
			CItem dszitem = new CItem("0", "全部");
			dszlist.add(dszitem);
			CItem dszitem2 = new CItem("1", "单周");
			dszlist.add(dszitem2);
			CItem dszitem3 = new CItem("2", "双周");
			dszlist.add(dszitem3);

			// Runs after globaldataString has been read, since it parses that field.
			calWeekIndex();

			ArrayAdapter<CItem> dszadapter = new ArrayAdapter<CItem>(
					getParent(), android.R.layout.simple_spinner_item, dszlist);

			dszadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dsz.setAdapter(dszadapter);
			dsz.setVisibility(View.VISIBLE);

			btnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AddCourse();

				}
			});

			buttonback = (ImageButton) findViewById(R.id.buttonback);
			titleview = (TextView) findViewById(R.id.menutitle);
			titleview.setText("新增课表");
			buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);

			// init must run before setItemOnClickListener, because init is what creates
			// titlePopup.
			buttonback.setVisibility(View.GONE);
			init();
			buttonmenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titlePopup.show(v);
				}
			});
			titlePopup.setItemOnClickListener(new onitemonclick());
		}

	}

	/**
	 * Parses "loginuser" as a JSON list of CDNLogin and keeps the first entry. An empty string
	 * makes Gson return null, and then login is left unchanged.
	 */
	public void initlogindata() {
		String loginuser = preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist2 = gsonList
				.fromJson(loginuser, typelogin);

		if (loginlist2 != null && loginlist2.size() > 0) {
			login = loginlist2.get(0);
		}
	}

	/**
	 * Sets selectweek to m_KSZ plus the number of whole weeks in Util.getQuot's result for today's
	 * and the start date's yyyy-MM-dd strings. For example, a result of 17 with m_KSZ 1 gives 17 /
	 * 7 + 1 = 3, because integer division truncates.
	 */
	public void calWeekIndex() {
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		CDNGlobalEdu globalEdu = gsonList.fromJson(
				globaldataString, type2);

		if (globalEdu != null) {

			GregorianCalendar gc = new GregorianCalendar();
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
			Date dd = new Date();
			// m_KSRQ holds seconds, so it is multiplied by 1000 to get the milliseconds the
			// calendar expects.
			gc.setTimeInMillis((long) (globalEdu.m_KSRQ * 1000.0));
			long days = Util.getQuot(ft.format(dd), ft.format(gc.getTime()));
			int day = (int) days;
			selectweek = (day / 7) + globalEdu.m_KSZ;
		}

	}

	/**
	 * bl records whether any stored course matched the form. A match is handled inside the loop,
	 * either by a dialog or by an immediate save; only when nothing matched is the new course
	 * appended at the end.
	 */
	private void AddCourse() {
		boolean bl = false;
		final Gson gson = new Gson();
		final Type type = new TypeToken<List<CDNClass>>() {
		}.getType();

		// The schedule is reparsed from courselist on each click. A missing or empty value gives
		// null, which is replaced by an empty list.
		lstSchedule = gson.fromJson(courselist, type);
		if (lstSchedule == null) {
			lstSchedule = new ArrayList<CDNClass>();
		}

		final CDNClass addcourseCdnClass = new CDNClass();
		addcourseCdnClass.setM_KCMC(kcmc.getText().toString());
		if (chek.isChecked()) {
			addcourseCdnClass.setM_SKDY(0);
			addcourseCdnClass.setM_SKXQ(0);

		} else {
			// With the box unchecked, the selected period and weekday IDs are stored, for example
			// "3" for Wednesday.
			addcourseCdnClass.setM_SKDY(Integer.decode(((CItem) skj
					.getSelectedItem()).GetID()));
			addcourseCdnClass.setM_SKXQ(Integer.decode(((CItem) skz
					.getSelectedItem()).GetID()));

		}

		addcourseCdnClass.setM_KSZ(Integer.decode(((CItem) ksz
				.getSelectedItem()).GetID()));

		addcourseCdnClass.setM_JSZ(Integer.decode(((CItem) jsz
				.getSelectedItem()).GetID()));

		addcourseCdnClass.setM_DSZ(Integer.decode(((CItem) dsz
				.getSelectedItem()).GetID()));

		addcourseCdnClass.setM_DSZ(Integer.decode(((CItem) dsz
				.getSelectedItem()).GetID()));
		addcourseCdnClass.setM_JSMC(skdd.getText().toString());
		addcourseCdnClass.setM_JSXM(skjs.getText().toString());

		addcourseCdnClass.setM_DYDD(dydd.getText().toString());
		addcourseCdnClass.setM_DYSJ(dysj.getText().toString());

		// Without the checkbox, any stored course with the same name counts as a conflict, and
		// each such entry opens its own confirmation dialog. With the checkbox, the name and both
		// the start and end weeks must match.
		for (int i = 0; i < lstSchedule.size(); i++) {
			final CDNClass cl = lstSchedule.get(i);
			if (!chek.isChecked()
					&& cl.m_KCMC.equals(kcmc.getText().toString())) {
				bl = true;

				AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
				builder.setMessage("新输入课程与原有课表存在冲突，点击确定将覆盖原有课表");
				builder.setTitle("提示");

				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// On confirmation, the conflicting entry is removed and the new
								// course is added if the list does not already contain it. The
								// whole list is then serialized back under the user's key before
								// navigating.
								lstSchedule.remove(cl);
								if (!lstSchedule.contains(addcourseCdnClass))
									lstSchedule.add(addcourseCdnClass);
								Gson gsonList = new Gson();

								String beanListToJson = gsonList.toJson(
										lstSchedule, type);
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.putString("courseinfo"
										+ login.m_UserID, beanListToJson);
								editor.commit();
								Intent intent = new Intent(
										AddCourseActivity.this,
										MyInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    // These are the same three extras that every successful save
							    // passes to MyInfoActivity.
							    intent.putExtra("weekindex", 10000);
							    intent.putExtra("weekallindex", selectweek);
							    intent.putExtra("kcsort","all");
							    Window w = FirstGroupTab.group
										.getLocalActivityManager().startActivity(
									"MyInfoActivity", intent);
							    View view = w.getDecorView();
							    FirstGroupTab.group.setContentView(view);
							}
						});

				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				// The dialog is asynchronous, so the loop keeps going, and the bl flag stops the
				// new course from being appended below. Nothing is written unless the user
				// confirms.
				builder.create().show();
			} else if (chek.isChecked()
					&& cl.m_KCMC.equals(kcmc.getText().toString())
					&& Integer.decode(((CItem) ksz.getSelectedItem()).GetID())
							.intValue() == cl.m_KSZ
					&& Integer.decode(((CItem) jsz.getSelectedItem()).GetID())
							.intValue() == cl.m_JSZ) {
				// The matching entry is changed in place: "/" and the typed teacher are added to
				// its m_JSXM, so "A" plus "B" becomes "A/B". The new CDNClass is not stored, and
				// each such match saves and navigates again.
				bl = true;

				String m_JSXM = cl.m_JSXM;
				cl.m_JSXM = m_JSXM + "/" + skjs.getText().toString();
				Gson gsonList = new Gson();
				String beanListToJson = gsonList.toJson(lstSchedule, type);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("courseinfo" + login.m_UserID,
						beanListToJson);
				editor.commit();

				Intent intent = new Intent(this, MyInfoActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("weekindex", 10000);
				intent.putExtra("weekallindex", selectweek);
				intent.putExtra("kcsort", "all");
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("MyInfoActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}
		}

		// When no stored course matched, the new course is appended, saved and shown.
		if (!bl) {
			lstSchedule.add(addcourseCdnClass);

			Gson gsonList = new Gson();
			String beanListToJson = gsonList.toJson(lstSchedule, type);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("courseinfo" + login.m_UserID, beanListToJson);
			editor.commit();

			Intent intent = new Intent(this, MyInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("weekindex", 10000);
			intent.putExtra("weekallindex",selectweek );
			intent.putExtra("kcsort","all");
			
			Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("MyInfoActivity", intent);
			View view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Hides the soft keyboard when a touch-down reaches the activity itself and some view
		// currently has focus with a window token.
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * The titles added here are the exact strings onitemonclick compares, so a change to a title
	 * must also be made there.
	 */
	private void init() {

		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "我的课表",
				R.drawable.button_main_menu_301_w));
		titlePopup.addAction(new ActionItem(this, "新增课表",
				R.drawable.button_main_menu_302_w));
		titlePopup.addAction(new ActionItem(this, "选课结果",
				R.drawable.button_main_menu_303_w));
		titlePopup.addAction(new ActionItem(this, "成绩查询",
				R.drawable.button_main_menu_304_w));
		titlePopup.addAction(new ActionItem(this, "考试安排",
				R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求",
				R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点",
				R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询",
				R.drawable.button_main_menu_308_w));
	}

	/**
	 * Picks a target by the popup item's title text. Each branch starts the target inside
	 * FirstGroupTab.group with FLAG_ACTIVITY_CLEAR_TOP and shows the returned window's decor view
	 * as the group's content.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		@Override
		public void onItemClick(ActionItem item, int position) {
			if ("毕业要求".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("成绩查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("缴费查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("新增课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("考试安排".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("空教室查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("EmptyRoomActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("选课结果".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The local activity ID "SelectCourseActivity" is the one used for
				// SelectSubjectListActivity, and it differs from that class name.
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("我的课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("学分绩点".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

		}

	}

}
