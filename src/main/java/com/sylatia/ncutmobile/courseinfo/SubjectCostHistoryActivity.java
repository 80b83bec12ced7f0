/*
 * Shows the logged-in user's cached fee records, either as payment history ("jfls") or as arrears
 * ("qfjl"), depending on the "panelsort" intent extra. onCreate reads the cached login and that
 * user's cost JSON from shared preferences, builds the title popup menu and the three tab buttons,
 * and then calls bindlistview. bindlistview filters the records by type into rows for the
 * ListView, which MyAdapter draws. Tab buttons, popup items and row clicks all switch screens the
 * same way: they start an activity in FirstGroupTab.group's LocalActivityManager and set its decor
 * view as the group's content.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDNCost;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectCostHistoryActivity extends MyActivity implements View.OnClickListener {

	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private TitlePopup titlePopup;
	private ImageButton imgbtn;
	/**
	 * Comes from the "panelsort" extra. Only "jfls" and "qfjl" select records in bindlistview, so
	 * a missing or other value leaves the list empty.
	 */
	private String panelsort;
	private ListView listView;
	private CDNLogin login;
	/**
	 * Rows given to the adapter. MyAdapter.getView reads this list by position, so it must be the
	 * same list that was passed to the adapter.
	 */
	ArrayList<HashMap<String, Object>> list;
	private TextView hz;

	private double totalFee;
	/**
	 * Replaced by the parsed records when costlist is non-empty. Otherwise it keeps its previous
	 * contents, which start as an empty list.
	 */
	ArrayList<CDNCost> lstSchedule = new ArrayList<CDNCost>();
	/**
	 * JSON array of CDNCost, cached under "subjectcost" plus the user ID.
	 */
	private String costlist = "";
	private String globaldataString = "";

	private int[] color = { 0x30ff0000, 0x300000FF };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.subjectcosthistory);
		mContext = this;
		// Must be assigned before initlogindata, which reads "loginuser" from it.
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		initlogindata();
		// With no cached login, the login screen opens at tab index 2 and the rest of setup is
		// skipped. listView, hz and titlePopup then stay unset.
		if (login == null) {
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(this, LoginActivity.class);
			startActivity(MyIntent);
			return;
		}
		// The key includes the user ID, so each user has a separate cost cache.
		costlist = preferences.getString("subjectcost" + login.m_UserID, "");
		globaldataString = preferences.getString("globaldata", "");
		panelsort = getIntent().getStringExtra("panelsort");
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("缴费查询");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonback.setVisibility(View.GONE);

		// init creates titlePopup, so it has to run before the listeners below are attached to it.
		init();

		buttonmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});

		titlePopup.setItemOnClickListener(new onitemonclick());
		// 获取界面ID
		listView = (ListView) findViewById(R.id.subjectcostlist);
		listView.setVerticalScrollBarEnabled(false);
		Button yjfy = (Button) findViewById(R.id.yjfy);
		Button jfls = (Button) findViewById(R.id.jfls);
		Button qfjl = (Button) findViewById(R.id.qfjl);
		// Highlights the tab matching the current mode. The "yjfy" tab opens a different activity,
		// so it is never highlighted here.
		if ("jfls".equals(panelsort)) {
			jfls.setBackgroundResource(R.drawable.button_schedule_2);
		} else if ("qfjl".equals(panelsort)) {
			qfjl.setBackgroundResource(R.drawable.button_schedule_2);
		}
		yjfy.setOnClickListener(this);
		jfls.setOnClickListener(this);
		qfjl.setOnClickListener(this);
		// hz and listView must be found before bindlistview runs, because it writes to both.
		hz = (TextView) findViewById(R.id.hz);

		// 列表定义
		bindlistview("1");
	}

	/**
	 * Parses "loginuser" as a JSON array of CDNLogin and keeps the first entry. An empty string
	 * makes Gson return null, and an empty array also leaves login unchanged.
	 */
	public void initlogindata() {
		String loginuser = preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(loginuser, typelogin);
		if (loginlist != null && loginlist.size() > 0) {
			login = loginlist.get(0);
		}
	}

	/**
	 * Builds the rows for the current mode. Type 1 records form the payment history. Types 2 and 3
	 * form the arrears view, grouped under two summary rows. Records of any other type are
	 * skipped.
	 */
	@SuppressLint("NewApi")
	private void bindlistview(String zhou) {

		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNCost>>() {
		}.getType();
		// An empty cache skips parsing rather than handing Gson an empty string.
		if (! "".equals(costlist)) {
			lstSchedule = gson.fromJson(costlist, type);
		}

		GregorianCalendar calendar = new GregorianCalendar();		

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		list = new ArrayList<HashMap<String, Object>>();

		double totalOwedFee = 0;
		ArrayList<HashMap<String, Object>> OwedList = new ArrayList<HashMap<String, Object>>();

		double totalAdvFee = 0;
		ArrayList<HashMap<String, Object>> AdvList = new ArrayList<HashMap<String, Object>>();

		// The loop is a single pass, so records keep their stored order within each group.
		for (int i = 0; i < lstSchedule.size(); i++) {
			if (lstSchedule.get(i).m_Type == 1 && "jfls".equals(panelsort)) {
				// *1000用于转换成Java时间戳
				calendar.setTimeInMillis((long) lstSchedule.get(i).m_SJ * 1000);

				// 新建Map
				HashMap<String, Object> mpItem = new HashMap<String, Object>();
				// 加入到列表中
				mpItem.put("mc", lstSchedule.get(i).m_MC);
				mpItem.put("je", lstSchedule.get(i).m_JE);
				mpItem.put("yt", lstSchedule.get(i).m_YT);
				mpItem.put("kc", lstSchedule.get(i).m_KCMC);
				mpItem.put("nd", lstSchedule.get(i).m_ND);
				mpItem.put("jb", lstSchedule.get(i).m_JB);
				// The date is formatted as yyyy-MM-dd in the device's default time zone.
				mpItem.put("sj", dateFormat.format(calendar.getTime()));
				totalFee += lstSchedule.get(i).m_JE;
				list.add(mpItem);
			} else if ((lstSchedule.get(i).m_Type == 2 || lstSchedule.get(i).m_Type == 3) && "qfjl".equals(panelsort)) {
				if (lstSchedule.get(i).m_Type == 2) {
					calendar.setTimeInMillis((long) lstSchedule.get(i).m_SJ * 1000);

					// 新建Map
					HashMap<String, Object> mpItem = new HashMap<String, Object>();
					// 加入到列表中
					mpItem.put("mc", lstSchedule.get(i).m_MC);
					mpItem.put("je", lstSchedule.get(i).m_JE);
					mpItem.put("yt", lstSchedule.get(i).m_YT);
					mpItem.put("kc", lstSchedule.get(i).m_KCMC);
					mpItem.put("nd", lstSchedule.get(i).m_ND);
					mpItem.put("jb", lstSchedule.get(i).m_JB);
					mpItem.put("sj", dateFormat.format(calendar.getTime()));
					totalOwedFee += lstSchedule.get(i).m_JE;
					OwedList.add(mpItem);
				} else if (lstSchedule.get(i).m_Type == 3) {
					calendar.setTimeInMillis((long) lstSchedule.get(i).m_SJ * 1000);

					// 新建Map
					HashMap<String, Object> mpItem = new HashMap<String, Object>();
					// 加入到列表中
					mpItem.put("mc", lstSchedule.get(i).m_MC);
					mpItem.put("je", lstSchedule.get(i).m_JE);
					mpItem.put("yt", lstSchedule.get(i).m_YT);
					mpItem.put("kc", lstSchedule.get(i).m_KCMC);
					mpItem.put("nd", lstSchedule.get(i).m_ND);
					mpItem.put("jb", lstSchedule.get(i).m_JB);
					mpItem.put("sj", dateFormat.format(calendar.getTime()));
					totalAdvFee += lstSchedule.get(i).m_JE;
					AdvList.add(mpItem);
				}
			}

		}
		// The arrears list is ordered as: the owed header carrying the owed total, then the owed
		// rows, then the repaid header carrying the repaid total, then the repaid rows. Header
		// rows have no "sj", "yt" or "kc" entries, so their date cell stays blank.
		if ("qfjl".equals(panelsort)) {
			HashMap<String, Object> mpItemowed = new HashMap<String, Object>();
			mpItemowed.put("mc", "*欠款明细");
			mpItemowed.put("nd", 0);
			mpItemowed.put("jb", "");
			mpItemowed.put("je", totalOwedFee);
			list.add(mpItemowed);
			list.addAll(OwedList);
			HashMap<String, Object> mpItemadv = new HashMap<String, Object>();
			mpItemadv.put("mc", "*还款明细");
			mpItemadv.put("nd", 0);
			mpItemadv.put("jb", "");
			mpItemadv.put("je", totalAdvFee);
			list.add(mpItemadv);
			list.addAll(AdvList);
			// The balance shown is owed minus repaid. For example, 300.0 owed and 120.0 repaid
			// displays "180.0".
			hz.setText("当前欠费总额:" + (totalOwedFee - totalAdvFee));
		}
		// 实例化适配器
		MyAdapter adapter = new MyAdapter(this, //
				list, //
				R.layout.subjectcosthistoryitem, //
				new String[] { "mc", "sj", "je" }, //
				new int[] { R.id.xm, R.id.sj, R.id.je });

		// 把适配器设给ListView对象。
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, // The AdapterView where the click happened.
					View arg1, // The view within the AdapterView that was clicked (this will be a view provided by the adapter)
					int arg2, // The position of the view in the adapter.
					long arg3 // The row id of the item that was clicked.
			) {

				// 打开所选项的明细页面
				String sorts = panelsort;
				ListView lv = (ListView) arg0;
				HashMap<String, Object> mp = (HashMap<String, Object>) lv.getItemAtPosition(arg2);
				// Header rows are matched by their marker text and open nothing, since they lack
				// the keys read below.
				if ("*欠款明细".equals(mp.get("mc")) || "*还款明细".equals(mp.get("mc"))) {
					return;
				}

				Intent intent = new Intent(SubjectCostHistoryActivity.this, SubjectCostDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString("xm", (String) mp.get("mc"));
				bundle.putString("yt", (String) mp.get("yt"));
				// The term label is the year followed by 秋季 when "jb" is "A", and 春季 otherwise.
				// For example, nd 2019 with jb "A" gives "2019秋季".
				bundle.putString("xq", mp.get("nd").toString() + ("A".equals((String) mp.get("jb")) ? "秋季" : "春季"));
				bundle.putString("kc", (String) mp.get("kc"));
				bundle.putString("sj", (String) mp.get("sj"));
				// The cast requires the stored amount to be a Double.
				bundle.putString("je", ((Double) mp.get("je")).toString());
				// Passes the current mode on to the detail screen.
				bundle.putString("sorts", sorts);
				intent.putExtras(bundle);

				// The detail screen is hosted inside the tab group instead of as a separate task.
				Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostDetailActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		});

	}

	/**
	 * Menu items are matched by title in onitemonclick, so their order here only sets how they are
	 * displayed.
	 */
	private void init() {
		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "我的课表", R.drawable.button_main_menu_301_w));
		titlePopup.addAction(new ActionItem(this, "新增课表", R.drawable.button_main_menu_302_w));
		titlePopup.addAction(new ActionItem(this, "选课结果", R.drawable.button_main_menu_303_w));
		titlePopup.addAction(new ActionItem(this, "成绩查询", R.drawable.button_main_menu_304_w));
		titlePopup.addAction(new ActionItem(this, "考试安排", R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求", R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点", R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询", R.drawable.button_main_menu_308_w));

	}

	/**
	 * Adds styling to SimpleAdapter's bound rows, reading the outer class's panelsort and list.
	 */
	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The super call binds mc, sj and je into the row, which may be a recycled view.
			View curRowView = super.getView(position, convertView, parent);
			// In arrears mode, each row has its background set in both branches, so a recycled
			// header view does not carry its header style onto a detail row.
			if ("qfjl".equals(panelsort)) {
				if ("*欠款明细".equals(list.get(position).get("mc")) || "*还款明细".equals(list.get(position).get("mc"))) {
					curRowView.setBackgroundResource(R.drawable.app_list_corner_shape);
				} else {
					curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
				}
			}
			TextView xm = (TextView) curRowView.findViewById(R.id.xm);
			// Long item names are cut to one line ending in an ellipsis.
			xm.setSingleLine(true);
			xm.setEllipsize(TextUtils.TruncateAt.END);
			return curRowView;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		Window w;
		View view;
		// Each tab click replaces the group's content with a new activity.
		switch (v.getId()) {
		case R.id.yjfy:
			intent = new Intent(SubjectCostHistoryActivity.this, SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostActivity", intent);
			view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
			break;
		case R.id.jfls:
			// Reopens this same screen under the id "SubjectCostHistoryActivity", with the
			// clear-top flag and the new panelsort extra.
			intent = new Intent(SubjectCostHistoryActivity.this, SubjectCostHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle = new Bundle();
			bundle.putString("panelsort", "jfls");
			intent.putExtras(bundle);
			// Both history tabs use the same id, so switching between them replaces this screen
			// instead of adding a second one.
			w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostHistoryActivity", intent);
			view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
			break;
		case R.id.qfjl:
			intent = new Intent(SubjectCostHistoryActivity.this, SubjectCostHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			bundle = new Bundle();
			bundle.putString("panelsort", "qfjl");
			intent.putExtras(bundle);
			w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostHistoryActivity", intent);
			view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
			break;
		}
	}
	
	/**
	 * Shows the clicked text as a toast.
	 */
	class onListviewItemClick implements TableAdapter.OnItemOnClickListener {

		@Override
		public void onItemClick(String data,String kcinfo) {			
			Toast.makeText(SubjectCostHistoryActivity.this, data, 500).show();
		}
		
	}

	/**
	 * Handles the title popup menu. It dispatches on the item's title text and ignores position,
	 * and a title with no match does nothing.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		@Override
		public void onItemClick(ActionItem item, int position) {
			Intent intent;
			Window w;
			View view;
			// 此处的ITEM 为列表被点击的子选项，position为位置，由上而下从0开始
			if ("毕业要求".equals(item.mTitle.toString())) {

				// The clear-top flag is set here as it is for every other target in this handler.
				intent = new Intent(mContext, SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPlanActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("成绩查询".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectScoreActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("缴费查询".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("新增课表".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("AddCourseActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("考试安排".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("ExamActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("空教室查询".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("EmptyRoomActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("选课结果".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// SelectSubjectListActivity is started under the id "SelectCourseActivity".
				w = FirstGroupTab.group.getLocalActivityManager().startActivity("SelectCourseActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("我的课表".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("TodayCourseActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("学分绩点".equals(item.mTitle.toString())) {
				intent = new Intent(mContext, SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPointActivity", intent);
				view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		}

	}
}
