/*
 * Shows a signed-in student's course selection results, one row per course with its outcome,
 * inside a tab group that swaps activity content views. On create it parses the cached login and
 * global data JSON from the course_info preferences. Without a stored login it opens the login
 * screen; otherwise it binds the results cached for that user. The back-arrow button calls isnet,
 * which posts a NET_SUBJECT_SELECT request; the reply arrives through the IHttpPostHandler
 * callbacks, is stored back into preferences and rebinds the list. The buttons and the title popup
 * navigate by starting another activity in FirstGroupTab.group and making its decor view the
 * group's content.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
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

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNSubject;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectSubjectListActivity extends MyActivity implements
		View.OnClickListener, CDHttpPost.IHttpPostHandler {

	/**
	 * Deduplicated subjects currently shown. bindlistview appends to it, and the list row at
	 * position n is element n here, which the item click relies on.
	 */
	ArrayList<CDNSubject> lstSchedule = new ArrayList<CDNSubject>();
	private TitlePopup titlePopup;
	private ListView listView;
	private Button selectcoursekbButton;
	private Button selectcourselist;
	private ProgressDialog progressBar;
	private CDNLogin loginuser;
	private CDNGlobalEdu glouble;
	/**
	 * JSON of the cached or freshly fetched result list, read by bindlistview; an empty string
	 * means nothing is cached yet.
	 */
	private String planlist = "";
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private int[] color = { 0x30ff0000, 0x300000ff };
	/**
	 * Raw JSON from preferences; an empty string or "[]" counts as no stored login and sends the
	 * user to the login screen.
	 */
	private String loginString = "";
	private String globaldataString = "";
	private ImageButton imgbtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		preferences = getSharedPreferences("course_info",
				Context.MODE_PRIVATE);
		loginString = preferences.getString("loginuser", "");
		globaldataString = preferences.getString("globaldata", "");

		// Parsing happens before the login check, so loginuser and glouble are set for the rest of
		// onCreate and for isnet.
		initlogindata();
		if (loginString == null || "".equals(loginString)
				|| "[]".equals(loginString)) {
			// In this branch the login screen is opened with tabindex 2, and no layout is ever set
			// for this activity.
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(this,
					com.sylatia.ncutmobile.LoginActivity.class);
			this.startActivity(MyIntent);
		} else {
			// Results are cached per user under subjectselect plus the user ID, so each account
			// keeps its own list.
			planlist = preferences.getString("subjectselect"
					+ loginuser.m_UserID, "");
			setContentView(R.layout.selectcourselist);
			init();
			buttonback = (ImageButton) findViewById(R.id.buttonback);
			titleview = (TextView) findViewById(R.id.menutitle);
			titleview.setText("选课结果");
			buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
			// The back-arrow button reloads the results from the network rather than navigating
			// back.
			buttonback.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isnet();
				}
			});

			buttonmenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					titlePopup.show(v);
				}
			});
			// Menu items are matched by title text in onitemonclick, so the titles added in init
			// must match those strings exactly.
			titlePopup.setItemOnClickListener(new onitemonclick());

			listView = (ListView) findViewById(R.id.subjectplanlist);
			selectcoursekbButton = (Button) findViewById(R.id.selectcoursekb);
			selectcourselist = (Button) findViewById(R.id.todaybtn);
			selectcoursekbButton
					.setBackgroundResource(R.drawable.button_schedule_2);
			selectcourselist.setOnClickListener(this);
			// Binds the cached results straight away, so the list shows without waiting for the
			// network.
			bindlistview("1");
		}
	}

	/**
	 * Fills glouble from the global data JSON and takes the first entry of the login JSON list as
	 * loginuser; loginuser stays null when that list is null or empty.
	 */
	public void initlogindata() {
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		glouble = gsonList.fromJson(globaldataString, type2);
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist2 = gsonList
				.fromJson(loginString, typelogin);
		if (loginlist2 != null && loginlist2.size() > 0) {
			loginuser = loginlist2.get(0);
		}
	}

	/**
	 * Returns false only when no network is available, after a toast. With a network it returns
	 * true even if loginuser or glouble is missing, and in that case no request is sent.
	 */
	public boolean isnet() {
		boolean yesornotnet = true;
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (loginuser == null || glouble == null) {
			} else {
				// The dialog is built on the parent activity, which is the tab group host this
				// activity runs inside.
				progressBar = new ProgressDialog(this.getParent());
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setTitle("提示");
				progressBar.setMessage("正在缓冲中，请稍等.....");
				progressBar.setIndeterminate(false);
				progressBar.setCancelable(true);
				// Cancel only closes the dialog; nothing here stops the request, so a later reply
				// still reaches getData and rebinds the list.
				progressBar.setButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				progressBar.show();
				// Sends loginuser.m_UserID with glouble.m_JXJB and m_JXND; the reply comes back
				// through getData.
				post_NET_SUBJECT_SELECT(loginuser.m_UserID, glouble.m_JXJB,
						glouble.m_JXND);
			}
		} else {
			Toast.makeText(mContext, "网络连接错误！", 500).show();
			yesornotnet = false;
		}
		return yesornotnet;
	}

	@SuppressLint("NewApi")
	private void bindlistview(String zhou) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNSubject>>() {
		}.getType();
		// Parses planlist and merges it into lstSchedule; with an empty planlist, only what is
		// already in lstSchedule is shown.
		if (!"".equals(planlist)) {
			ArrayList<CDNSubject> subjects = gson.fromJson(planlist, type);
			if (subjects != null && subjects.size() > 0) {
				for (int i = 0; i < subjects.size(); i++) {
					boolean isexitsbool = false;
					CDNSubject cl1 = subjects.get(i);
					// Later entries with the same m_KCBM, m_SKDY and m_SKXQ add their m_JSXM to
					// cl1, joined by slashes. Wrapping both sides in slashes makes the check match
					// whole names only. Example: three entries X/1/2 with teachers T1, T2, T1 give
					// the first entry T1/T2, and the third adds nothing because /T1/T2/ contains
					// /T1/.
					for (int ii = i + 1; ii < subjects.size(); ii++) {
						CDNSubject cl2 = subjects.get(ii);
						if (cl1.m_KCBM.equals(cl2.m_KCBM)
								&& cl1.m_SKDY == cl2.m_SKDY
								&& cl1.m_SKXQ == cl2.m_SKXQ) {
							if (("/" + cl1.m_JSXM + "/").contains("/" + cl2.m_JSXM + "/")) {

							} else {
								cl1.m_JSXM = cl1.m_JSXM + "/" + cl2.m_JSXM;

							}
						}
					}
					// A subject is kept only if no entry in lstSchedule has its m_KCBM, so the
					// first occurrence of each course code wins. In the example above, the second
					// entry, already changed to T2/T1, is dropped. Because of this check,
					// lstSchedule must be cleared before new data is bound.
					for (int t = 0; t < lstSchedule.size(); t++) {
						CDNSubject cl3 = lstSchedule.get(t);
						if (cl1.m_KCBM.equals(cl3.m_KCBM)) {
							isexitsbool = true;
						}
					}
					if (!isexitsbool)
						lstSchedule.add(cl1);

				}
			}
		}

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> mptitle = new HashMap<String, Object>();
		mptitle.put("km", "科目");
		mptitle.put("jg", "结果");
		for (int i = 0; i < lstSchedule.size(); i++) {
			HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
			mpHashMap.put("km", lstSchedule.get(i).m_KCMC);
			// An m_ZXBZ of 1 shows as 中签 and any other value as 未中; MyAdapter colors the latter
			// red.
			if (lstSchedule.get(i).m_ZXBZ == 1) {
				mpHashMap.put("jg", "中签");
			} else {
				mpHashMap.put("jg", "未中");
			}
			list.add(mpHashMap);
		}
		MyAdapter adapter = new MyAdapter(this, list,
				R.layout.selectcourselistitem, new String[] { "km", "jg" },
				new int[] { R.id.selctcoursekm, R.id.selectcoursejg });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, and it is a valid index because the rows were built
				// from lstSchedule in the same order.
				CDNSubject class1 = lstSchedule.get(arg2);
				Intent intent = new Intent(
						SelectSubjectListActivity.this,
						SelectCourseDetailActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putSerializable("coursedetail", class1);
				bundle.putString("pclass", "SelectSubjectList");
				intent.putExtras(bundle);
				// Starting the detail activity through the group's LocalActivityManager and
				// showing its decor view as the group's content keeps the new screen inside the
				// tab.
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseDetailActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		});
	}

	/**
	 * Builds the title popup menu. The order of the addAction calls sets item positions, while the
	 * choice itself is decided by title in onitemonclick.
	 */
	private void init() {
		// 实例化标题栏弹窗

		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "我的课表",
				R.drawable.button_main_menu_301_w));
		titlePopup.addAction(new ActionItem(this, "新增课表",
				R.drawable.button_main_menu_302_w));
		titlePopup.addAction(new ActionItem(this, "选课结果",
				R.drawable.button_main_menu_303_w));
		titlePopup.addAction(new ActionItem(this, "成绩查询",
				R.drawable.button_main_menu_304_w));
		titlePopup.addAction(new ActionItem(this, "考试安排", R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求", R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点", R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询", R.drawable.button_main_menu_308_w));
	}

	/**
	 * Only todaybtn is registered with this listener; it switches the tab to SelectCourseActivity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.todaybtn:
			Intent intent = new Intent(this, SelectCourseActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = FirstGroupTab.group.getLocalActivityManager()
					.startActivity("SelectCourseActivity", intent);
			View view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
			break;

		}
	}

	/**
	 * Row adapter that fades each row background to alpha 150 and colors the result text.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View curRowView = super.getView(position, convertView, parent);

			int i = position % color.length;
			curRowView.getBackground().setAlpha(150);
			TextView tv = (TextView) curRowView
					.findViewById(R.id.selectcoursejg);
			// Rows are recycled, so the black branch is needed to reset a view last used for a 未中
			// row.
			if (tv.getText().toString().equals("未中")) {
				tv.setTextColor(Color.RED);
			} else {
				tv.setTextColor(Color.BLACK);
			}
			return curRowView;
		}

	}

	/**
	 * Shows the clicked data string as a toast.
	 */
	class onListviewItemClick implements TableAdapter.OnItemOnClickListener {
		public void onItemClick(String data, String kcinfo) {
			Toast.makeText(SelectSubjectListActivity.this, data, 500).show();
		}
	}

	/**
	 * Dispatches a popup choice by its title text, starting the matching activity inside
	 * FirstGroupTab.group; a title with no matching branch does nothing.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		public void onItemClick(ActionItem item, int position) {
			if ("毕业要求".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SubjectPlanActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("成绩查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SubjectScoreActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("缴费查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SubjectCostActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("新增课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, AddCourseActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("考试安排".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, ExamActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("空教室查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, EmptyRoomActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("EmptyRoomActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("选课结果".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext,
						SelectSubjectListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("我的课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, TodayCourseActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("学分绩点".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SubjectPointActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

		}
	}

	/**
	 * Network failure callback for the posted request: closes the spinner if it is still up and
	 * shows a toast.
	 */
	@Override
	public void getNetError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}

	/**
	 * Callback for a reply that could not be used as data: closes the spinner if it is showing and
	 * reports the error.
	 */
	@Override
	public void getDataError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "数据错误！", 500).show();
	}

	@Override
	public void getData(int eventid, String data) {
		// Only NET_SUBJECT_SELECT replies are handled; any other event ID is ignored.
		switch (eventid) {
		case CDNetID.NET_SUBJECT_SELECT:
			On_NET_SUBJECT_SELECT(data);
			break;
		}

	}

	/**
	 * Packs the arguments into a CDNLoginQP and posts it with this activity as handler, so the
	 * reply reaches getData, getNetError or getDataError.
	 */
	public void post_NET_SUBJECT_SELECT(String id, String jb, int ND) {
		CDNLoginQP loginQP = new CDNLoginQP();
		loginQP.m_ID = id;
		loginQP.m_JB = jb;
		loginQP.m_ND = ND;
		CDNet.postData(CDNetID.NET_SUBJECT_SELECT, this, loginQP);
	}

	/**
	 * Closes the spinner, caches the parsed reply under the per-user key, and shows it.
	 */
	private void On_NET_SUBJECT_SELECT(String data) {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		// This local list shadows the field of the same name; it is parsed from the reply and
		// turned back into JSON for storage.
		ArrayList<CDNSubject> lstSchedule = CDNet.onDataArray(CDNSubject.class,
				data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNSubject>>() {
		}.getType();
		String beanListToJson = gsonList.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subjectselect" + loginuser.m_UserID, beanListToJson);
		// commit writes synchronously, so the stored JSON is in place before the list is rebound.
		editor.commit();
		// show the freshly loaded results instead of the cached ones
		planlist = beanListToJson;
		// Clearing is required because bindlistview appends and skips course codes already
		// present, which would otherwise hide the new results.
		this.lstSchedule.clear();
		bindlistview("1");
	}

}
