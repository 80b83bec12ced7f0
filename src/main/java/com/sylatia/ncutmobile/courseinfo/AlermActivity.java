/*
 * Lets the user set exam reminders for one exam and saves those choices per user. onCreate reads
 * the logged-in user, that user's saved reminder list and the term data from the "course_info"
 * preferences, takes the exam from the intent, shows its course, week, weekday and time, and fills
 * four spinners. Pressing the add button builds a record keyed by course name, schedules up to two
 * alarms through setAlerm, writes the list back as JSON, and returns to ExamActivity inside
 * FirstGroupTab.group. Both calDate and getDate compute dates from the stored term data, and gc
 * carries the exam start time from onCreate into onClick.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDNExam;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.CItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.alarmreceiver;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class AlermActivity extends MyActivity implements OnClickListener {
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	// spinner 对象
	private Spinner daySpinner;
	private Spinner timesSpinner;
	private Spinner houSpinner;
	private Spinner minSpinner;
	private TextView textView1, textView2, textView3;
	/**
	 * Each item's id is the number that onClick decodes with Integer.decode, and its text is the
	 * spinner label.
	 */
	private List<CItem> daylist = new ArrayList<CItem>();
	private List<CItem> timelist = new ArrayList<CItem>();
	private List<CItem> minutelist = new ArrayList<CItem>();
	private List<CItem> hourlist = new ArrayList<CItem>();
	/**
	 * Indexed by m_XQ - 1, so weekday 1 shows Monday and only values 1 to 7 are valid.
	 */
	final String[] dayNames = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六", "星期日" };
	private CheckBox chk1, chk2;
	private CDNLogin login;
	private CDNExam clCdnExam;
	private AlarmManager alarmManager;
	/**
	 * JSON array of reminder records for the current user, read under "alertlist" plus the user
	 * id; an empty string means none are saved yet.
	 */
	private String alertlist;
	private Button btn;
	/**
	 * Last value read from the per-user counter, used as the alarm request code.
	 */
	private int alermint = 0;
    private String globaldataString="";
	/**
	 * Holds the exam start time set in onCreate, and the second reminder reads its hour and minute
	 * from it.
	 */
	GregorianCalendar gc = new GregorianCalendar();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with the parent's context because the screen runs as a child of the tab group
		// activity.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.alerm, null);
		this.setContentView(viewToLoad);
		mContext = this;
		preferences = this.getSharedPreferences("course_info", MODE_PRIVATE);
		// Must run after preferences is set and before the next line, which reads login.m_UserID
		// to build the per-user key.
		initlogindata();
		alertlist = preferences.getString("alertlist" + login.m_UserID, "");
		globaldataString=preferences.getString("globaldata", "");
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Intent intent = getIntent();
		clCdnExam = (CDNExam) intent.getSerializableExtra("examdata");
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		daySpinner = (Spinner) findViewById(R.id.alermday);
		timesSpinner = (Spinner) findViewById(R.id.alermtime);
		houSpinner = (Spinner) findViewById(R.id.alermday2);
		minSpinner = (Spinner) findViewById(R.id.alermtime2);
		chk1 = (CheckBox) findViewById(R.id.CheckBox1);
		chk2 = (CheckBox) findViewById(R.id.CheckBox2);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		btn = (Button) findViewById(R.id.addalerm);
		btn.setOnClickListener(this);
		textView1.setText("课程:" + clCdnExam.m_KCMC);
		textView2.setText("周次: 第" + clCdnExam.m_ZC + "周  "
				+ dayNames[clCdnExam.m_XQ - 1]);
		// Seconds become milliseconds, then eight hours are subtracted before formatting; for
		// example, on a UTC+8 device m_KSSJ = 32400 gives 32,400,000 - 28,800,000 = 3,600,000 ms,
		// shown as 09:00.
		gc.setTimeInMillis((long) (clCdnExam.m_KSSJ * 1000) - 8 * 60 * 60 * 1000);
		// The date prefix comes from getDate and is empty when no term data is stored; the end
		// time adds m_CD minutes to the start.
		textView3.setText("时间:" + getDate(clCdnExam.m_ZC,clCdnExam.m_XQ)
				+ formatter.format(gc.getTime()) + "-"
				+ formatter.format(new Date(gc.getTimeInMillis() + clCdnExam.m_CD * 60 * 1000)));
		// The lists must be filled before initSpinn wraps them in adapters.
		initdata();
		initSpinn();
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("考试提醒");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		// 给buttonback添加点击响应事件
		buttonback.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 跳转Activity
				Intent intent = new Intent(AlermActivity.this,
						ExamActivity.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		});
	}

	/**
	 * Takes the first user from the JSON list under "loginuser"; when the list is missing or
	 * empty, login stays null.
	 */
	public void initlogindata() {
		List<CDNLogin> loginlist;
		String jsonString = preferences.getString("loginuser", "");
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNLogin>>() {
		}.getType();
		loginlist = gson.fromJson(jsonString, type); // 此处类型是List<bean>，与上面一致即可

		if (loginlist != null&&loginlist.size()>0)
			login = loginlist.get(0);
	}
	
	/**
	 * Returns the exam day as "MM月dd日", counted from the term start date m_KSRQ (seconds) and the
	 * term's first week number m_KSZ, or "" when the stored term JSON parses to null.
	 */
	public String getDate(int zc,int xq) {
		CDNGlobalEdu globalEdu;
		Gson gson = new Gson();
		String reStr="";
		Type type = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		globalEdu = gson.fromJson(globaldataString, type);
        if (globalEdu != null)
        {
        	GregorianCalendar gc=new GregorianCalendar();
    		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
    		Date curDate = new Date();
    		gc.setTimeInMillis((long)(globalEdu.m_KSRQ*1000));
    		// Day offset within the term, 1 meaning the start day; with m_KSZ = 1, week 3 and
    		// weekday 2 give 14 + 2 = 16, so 15 days are added.
    		int daynum=(zc-globalEdu.m_KSZ)*7+xq;

    		Calendar rightNow = Calendar.getInstance();
    		rightNow.setTime(gc.getTime());
    		rightNow.add(Calendar.DAY_OF_YEAR, daynum-1);
    		Date dt1 = rightNow.getTime();
    		reStr = formatter.format(dt1);
    		Date dt=gc.getTime();
    		String st=formatter.format(dt);
        }
        return reStr;
	}
	
	/**
	 * Works like getDate but moves back beforeday days and returns "yyyy-MM-dd", the form onClick
	 * splits on "-"; it returns "" when the term data parses to null.
	 */
	public String  calDate(int zc,int xq,int beforeday)
	{
		CDNGlobalEdu globalEdu;
		Gson gson = new Gson();
		String reStr="";
		Type type = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		globalEdu = gson.fromJson(globaldataString, type);
        if (globalEdu != null)
        {
        	GregorianCalendar gc=new GregorianCalendar();
    		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
    		Date curDate = new Date();
    		gc.setTimeInMillis((long)(globalEdu.m_KSRQ*1000));
    		int daynum=(zc-globalEdu.m_KSZ)*7+xq;
    		// With week 3, weekday 2, m_KSZ = 1 and beforeday = 2, daynum falls from 16 to 14, so
    		// 13 days are added to the start date.
    		daynum+=-beforeday;
    		Calendar rightNow = Calendar.getInstance();
    		rightNow.setTime(gc.getTime());
    		rightNow.add(Calendar.DAY_OF_YEAR, daynum-1);
    		Date dt1 = rightNow.getTime();
    		reStr = formatter.format(dt1);
    		Date dt=gc.getTime();
    		String st=formatter.format(dt);
        }
        return reStr;
	}
	/**
	 * Day offsets run from 1 to 7, hours of day and hour offsets from 0 to 23, and minute offsets
	 * from 0 to 59.
	 */
	public void initdata() {
		for (int i = 1; i < 8; i++) {
			CItem tItem = new CItem(String.valueOf(i),
					String.valueOf(i) + "天之前");
			daylist.add(tItem);
		}
		for (int i = 0; i < 24; i++) {
			CItem tItem = new CItem(String.valueOf(i), String.valueOf(i) + ":00");
			timelist.add(tItem);
		}
		for (int i = 0; i < 24; i++) {
			CItem tItem = new CItem(String.valueOf(i), String.valueOf(i) + "小时");
			hourlist.add(tItem);
		}
		for (int i = 0; i < 60; i++) {
			CItem tItem = new CItem(String.valueOf(i), String.valueOf(i) + "分钟");
			minutelist.add(tItem);
		}
	}

	/**
	 * Adapters use the parent context, matching how the view was inflated.
	 */
	public void initSpinn() {
		ArrayAdapter<CItem> adapter = new ArrayAdapter<CItem>(
				this.getParent(), android.R.layout.simple_spinner_item, daylist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(adapter);
		daySpinner.setVisibility(View.VISIBLE);

		adapter = new ArrayAdapter<CItem>(this.getParent(),
				android.R.layout.simple_spinner_item, timelist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timesSpinner.setAdapter(adapter);
		// Index 20 is the 20:00 item, because the list starts at 0.
		timesSpinner.setSelection(20, true);
		timesSpinner.setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<CItem>(this.getParent(),
				android.R.layout.simple_spinner_item, hourlist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		houSpinner.setAdapter(adapter);
		houSpinner.setVisibility(View.VISIBLE);
		adapter = new ArrayAdapter<CItem>(this.getParent(),
				android.R.layout.simple_spinner_item, minutelist);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		minSpinner.setAdapter(adapter);
		// Index 30 preselects a 30-minute offset.
		minSpinner.setSelection(30, true);
		minSpinner.setVisibility(View.VISIBLE);
	}

	public String calculateDate(Date str, int days, int hour, int minit) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(str);
		if (days != 0)
			rightNow.add(Calendar.DAY_OF_MONTH,
					rightNow.get(Calendar.DAY_OF_MONTH) - days);
		if (hour != 0) {
			rightNow.add(Calendar.HOUR,
					rightNow.get(Calendar.HOUR) - hour);
			rightNow.add(Calendar.MINUTE,
					rightNow.get(Calendar.MINUTE) - minit);

		}
		Date dt1 = rightNow.getTime();
		String reStr = sdf.format(dt1);
		return reStr;
	}

	/**
	 * Schedules a wake-up broadcast to alarmreceiver at dt, using i as the request code, then
	 * stores i + 1 as the user's next id.
	 */
	public void setAlerm(int i, Date dt) {
		int ii = i;
		Calendar setCal = Calendar.getInstance();
		Intent it = new Intent(this.getParent(), alarmreceiver.class);
		it.putExtra("msg", "别忘记考试啦");
		PendingIntent pit;
		// A different request code gives a separate PendingIntent, so each reminder gets its own
		// alarm.
		pit = PendingIntent.getBroadcast(this.getParent(), ii, it, 0);
		setCal.setTime(dt);
		alarmManager.set(AlarmManager.RTC_WAKEUP, setCal.getTimeInMillis(), pit);
		SharedPreferences.Editor editor = preferences.edit();
		// The counter is committed right away because the second reminder in the same click reads
		// it again; a counter of 5 gives ids 5 and 6 and leaves 7.
		editor.putInt("alermint" + login.m_UserID, i + 1);
		editor.commit();
	}

	@SuppressWarnings("unchecked")
	public void onClick(View view) {
		ArrayList<HashMap<String, Object>> lstSchedule;

		Gson gson = new Gson();
		Type type = new TypeToken<List<HashMap<String, Object>>>() {
		}.getType();
		switch (view.getId()) {
		case R.id.addalerm:
			// This check only applies when a reminder is requested; with both boxes clear, the
			// record is saved without needing a date.
			if ((chk1.isChecked() || chk2.isChecked()) && "".equals(calDate(clCdnExam.m_ZC, clCdnExam.m_XQ, 0))) {
				Toast.makeText(mContext, "数据错误！", Toast.LENGTH_SHORT).show();// 没有学期数据，算不出考试日期
				break;
			}
			String beanListToJson;
			// A saved list is merged with this exam's record; otherwise a new one-record list is
			// started.
			if (alertlist != null && !"".equals(alertlist)) {
				lstSchedule = gson.fromJson(alertlist, type);
				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				// With no box checked, an existing record for this course only gets flag 0, and a
				// new record is added only when none has this course name.
				if (!chk1.isChecked() && !chk2.isChecked()) {
					boolean containflag = false;
					for (HashMap<String, Object> tmp : lstSchedule) {
						if (tmp.containsKey("kcmc")) {
							 if (clCdnExam.m_KCMC.equals(tmp.get("kcmc"))) {
								tmp.put("flag", 0);
								containflag = true;
								break;
							}
						}
					}
					if (!containflag) {
						mpHashMap.put("flag", 0);
						mpHashMap.put("alert1", 0);
						mpHashMap.put("alert2", 0);
						mpHashMap.put("kcmc", clCdnExam.m_KCMC);
						lstSchedule.add(mpHashMap);
					}
				} else {
					// Only the first record with this course name is removed, and the loop stops
					// at once after removing so the iterator is not used again.
					for (HashMap<String, Object> tmp : lstSchedule) {
						if (tmp.containsKey("kcmc")) {
							 if (clCdnExam.m_KCMC.equals(tmp.get("kcmc"))) {
								lstSchedule.remove(tmp);
								break;
							}
						}
					}
					// A checked box always makes a fresh record with flag 1, and each alert key is
					// set to 1 or 0 below.
					mpHashMap.put("flag", 1);
					mpHashMap.put("kcmc", clCdnExam.m_KCMC);
					if (chk1.isChecked()) {

						// Read again from preferences so that ids committed by earlier setAlerm
						// calls are not reused.
						alermint = preferences.getInt("alermint"
								+ login.m_UserID, 0);// 考试提醒id号
						int dayString = Integer.decode(((CItem) daySpinner
								.getSelectedItem()).GetID());
						int timerString = Integer
								.decode(((CItem) timesSpinner
										.getSelectedItem()).GetID());

						// First reminder: the chosen number of days before the exam date, at the
						// chosen hour and minute 0; for example, 1 and 20 give 20:00 on the day
						// before.
						String dt = calDate(clCdnExam.m_ZC,clCdnExam.m_XQ,dayString);
						String[] dtstr = dt.split("-", -1);
						GregorianCalendar gcc = new GregorianCalendar();
						// The month is reduced by one because Calendar months start at 0.
						gcc.set(Integer.parseInt(dtstr[0]),
								(Integer.parseInt(dtstr[1]) - 1),
								Integer.parseInt(dtstr[2]), timerString, 0);

						mpHashMap.put("alert1", 1);
						mpHashMap.put("alert1num", alermint);
						this.setAlerm(alermint, gcc.getTime());
					} else {
						mpHashMap.put("alert1", 0);
					}
					if (chk2.isChecked()) {
						alermint = preferences.getInt("alermint"
								+ login.m_UserID, 0);// 考试提醒id号
						int hour = Integer.decode(((CItem) houSpinner
								.getSelectedItem()).GetID());
						int mini = Integer.decode(((CItem) minSpinner
								.getSelectedItem()).GetID());

						// Second reminder: the exam date from calDate joined with the start hour
						// and minute held in gc, moved back by the chosen offset.
						String dt = calDate(clCdnExam.m_ZC,clCdnExam.m_XQ,0);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm");
						SimpleDateFormat ft = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String minarray = formatter.format(gc.getTime());
						String[] dtstr = dt.split("-", -1);
						String[] minstr = minarray.split(":", -1);
						GregorianCalendar gcc = new GregorianCalendar();
						gcc.set(Integer.parseInt(dtstr[0]),
								(Integer.parseInt(dtstr[1]) - 1),
								Integer.parseInt(dtstr[2]),
								Integer.parseInt(minstr[0]),
								Integer.parseInt(minstr[1]));
						// The offset is applied as minutes; with a 09:00 start, 1 hour and 30
						// minutes gives mini = 90, MINUTE is set to -90, and the lenient calendar
						// rolls this to 07:30.
						mini += hour * 60;
						gcc.set(GregorianCalendar.MINUTE,
								gcc.get(GregorianCalendar.MINUTE) - mini);
						String s1 = ft.format(gcc.getTime());
						mpHashMap.put("alert2", 1);
						mpHashMap.put("alert2num", alermint);
						this.setAlerm(alermint, gcc.getTime());
					} else {
						mpHashMap.put("alert2", 0);
					}
					lstSchedule.add(mpHashMap);
				}
				// The whole list is written back under the per-user key, replacing what was
				// stored.
				beanListToJson = gson.toJson(lstSchedule, type);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("alertlist" + login.m_UserID, beanListToJson);
				editor.commit();
			} else {
				// The first record for this user; the steps match the merge branch but start from
				// an empty list.
				lstSchedule = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				if (!chk1.isChecked() && !chk2.isChecked()) {
					mpHashMap.put("flag", 0);
					mpHashMap.put("alert1", 0);
					mpHashMap.put("alert2", 0);
					mpHashMap.put("kcmc", clCdnExam.m_KCMC);

				} else {
					mpHashMap.put("flag", 1);
					mpHashMap.put("kcmc", clCdnExam.m_KCMC);
					if (chk1.isChecked()) {
						alermint = preferences.getInt("alermint"
								+ login.m_UserID, 0);// 考试提醒id号
						int dayString = Integer.decode(((CItem) daySpinner
								.getSelectedItem()).GetID());
						int timerString = Integer.decode(((CItem) timesSpinner
								.getSelectedItem()).GetID());
						String dt = calDate(clCdnExam.m_ZC,clCdnExam.m_XQ,dayString);
						String[] dtstr = dt.split("-", -1);
						GregorianCalendar gcc = new GregorianCalendar();
						gcc.set(Integer.parseInt(dtstr[0]),
								(Integer.parseInt(dtstr[1]) - 1),
								Integer.parseInt(dtstr[2]), timerString, 0);

						mpHashMap.put("alert1", 1);
						mpHashMap.put("alert1num", alermint);
						this.setAlerm(alermint, gcc.getTime());
					} else {
						mpHashMap.put("alert1", 0);
					}
					if (chk2.isChecked()) {
						alermint = preferences.getInt("alermint"
								+ login.m_UserID, 0);// 考试提醒id号
						int hour = Integer.decode(((CItem) houSpinner
								.getSelectedItem()).GetID());
						int mini = Integer.decode(((CItem) minSpinner
								.getSelectedItem()).GetID());
						String dt = calDate(clCdnExam.m_ZC,clCdnExam.m_XQ,0);
						SimpleDateFormat formatter = new SimpleDateFormat(
								"HH:mm");
						SimpleDateFormat ft = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String minarray = formatter.format(gc.getTime());
						String[] dtstr = dt.split("-", -1);
						String[] minstr = minarray.split(":", -1);
						GregorianCalendar gcc = new GregorianCalendar();
						gcc.set(Integer.parseInt(dtstr[0]),
								(Integer.parseInt(dtstr[1]) - 1),
								Integer.parseInt(dtstr[2]),
								Integer.parseInt(minstr[0]),
								Integer.parseInt(minstr[1]));
						mini += hour * 60;
						gcc.set(GregorianCalendar.MINUTE,
								gcc.get(GregorianCalendar.MINUTE) - mini);
						String s1 = ft.format(gcc.getTime());
						mpHashMap.put("alert2", 1);
						mpHashMap.put("alert2num", alermint);
						this.setAlerm(alermint, gcc.getTime());
					} else {
						mpHashMap.put("alert2", 0);
					}

				}
				lstSchedule.add(mpHashMap);
				beanListToJson = gson.toJson(lstSchedule, type);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("alertlist" + login.m_UserID, beanListToJson);
				editor.commit();

			}
			// The group's content is replaced with ExamActivity, started under the id
			// "AlermActivity".
			Intent intent = new Intent(AlermActivity.this, ExamActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("AlermActivity", intent);
			View view1 = w.getDecorView();
			FirstGroupTab.group.setContentView(view1);
			break;
		}

	}
}
