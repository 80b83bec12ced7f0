/*
 * Shows a student's course scores from a JSON list of CDNExam records cached in SharedPreferences
 * under "subjectscore" plus the user ID, filtered by a year/term spinner. onCreate decodes the
 * cached global data and login list; with no logged-in user it opens LoginActivity with tabindex 2
 * instead. The back button calls isnet, which shows a progress dialog and posts a score request;
 * the reply comes back through the IHttpPostHandler callbacks, is cached again, and rebuilds the
 * spinner and the list. Tapping a row opens ScoreDetailActivity inside FirstGroupTab.group and
 * passes the spinner index and scroll offsets along, and this screen reads them back from its
 * intent. scorelist, ndzlist, list, ps, mFirstItem and mFirstItemTop are the state shared between
 * these steps.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNExam;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.CItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 成绩查询
 *
 */
public class SubjectScoreActivity extends MyActivity implements
		View.OnClickListener, CDHttpPost.IHttpPostHandler {

	/**
	 * Last decoded score records; bindlistview replaces them only when scorelist is non-empty,
	 * otherwise the earlier contents (initially empty) are listed.
	 */
	ArrayList<CDNExam> lstSchedule = new ArrayList<CDNExam>();
	/**
	 * Cached JSON array of CDNExam for the current user; "" means nothing cached, so the spinner
	 * holds only 全部 and the list stays empty.
	 */
	private String scorelist = "";
	private String courselist = "";
	private String loginString;
	private String globaldataString = "";
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private TitlePopup titlePopup;
	private CDNLogin loginuser;
	private CDNGlobalEdu glouble;
	private ListView listView;
	private Spinner spinner;
	private ArrayAdapter<CItem> adapter;
	private ArrayList<CItem> ndzlist = new ArrayList<CItem>();
	private int[] color = new int[] { R.color.white, R.color.gray };
	/**
	 * Scroll position captured when the list stops scrolling; it is sent to the detail screen and
	 * read back from the intent on each spinner selection.
	 */
	int mFirstItem = 0;
	int mFirstItemTop = 0;
	/**
	 * Selected spinner index; -1 when the intent carries no "ps" extra.
	 */
	int ps = -1;
	private ProgressDialog progressBar;

	/**
	 * Rows currently bound to the list view; MyAdapter reads it by position, so it must be the
	 * same list handed to that adapter.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with the parent activity as context, as are the spinner adapter and progress
		// dialog, since this activity runs inside a tab group.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.subjectscore, null);
		this.setContentView(viewToLoad);
		mContext = this;
		preferences = getSharedPreferences("course_info", MODE_PRIVATE);
		globaldataString = preferences.getString("globaldata", "");
		loginString = preferences.getString("loginuser", "");
		initlogindata();
		// An empty string or an empty JSON array both mean no stored login.
		if (loginString != null && !"".equals(loginString)
				&& !"[]".equals(loginString)) {
			scorelist = preferences
					.getString("subjectscore" + loginuser.m_UserID, "");
			buttonback = (ImageButton) findViewById(R.id.buttonback);
			titleview = (TextView) findViewById(R.id.menutitle);
			titleview.setText("成绩查询");
			buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
			// The back button refreshes the scores from the network rather than leaving the
			// screen.
			buttonback.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					isnet();
				}
			});
			// init creates titlePopup, so it has to come before the listener is attached to it
			// below.
			init();
			buttonmenu.setOnClickListener(popSettingOnClick);
			titlePopup.setItemOnClickListener(new onitemonclick());
			listView = (ListView) findViewById(R.id.subjectscorelist);
			listView.setVerticalScrollBarEnabled(false);
			// 初始化年度学期
			initNd();
			spinner = (Spinner) this.findViewById(R.id.nianduspinner);
			adapter = new ArrayAdapter<CItem>(getParent(),
					android.R.layout.simple_spinner_item, ndzlist);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
			spinner.setVisibility(View.VISIBLE);
			// ps is -1 on a first open; after returning from the detail screen it carries the
			// earlier spinner index.
			ps = getIntent().getIntExtra("ps", -1);
			spinner.setSelection(ps, true);
			// More than one entry means at least one real term besides 全部; by default index 1 is
			// chosen, the newest term, because initNd sorts years in descending order.
			if (ndzlist.size() > 1) {
				if (ps != -1) {
					spinner.setSelection(ps, true);
					CItem tCItem = ndzlist.get(ps);
					// An ID such as "2023:A" splits into ["2023", "A"], giving nd 2023 and jb "A".
					String[] dt = tCItem.GetID().split(":", -1);
					bindlistview(Integer.parseInt(dt[0]), dt[1]);
				} else {
					spinner.setSelection(1, true);
					CItem tCItem = ndzlist.get(1);
					String[] dt = tCItem.GetID().split(":", -1);
					bindlistview(Integer.parseInt(dt[0]), dt[1]);

				}
			} else {
				// Only 全部 exists, so nd 0 lists every cached record.
				bindlistview(0, "");
			}

		} else {
			// No login stored: send the user to the login screen, tagged with tab index 2.
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(SubjectScoreActivity.this, LoginActivity.class);
			startActivity(MyIntent);
		}
	}

	/**
	 * Gson returns null for an empty string, so with nothing stored glouble stays null and
	 * loginuser stays unset; only the first user of the login list is used.
	 */
	public void initlogindata() {
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		glouble = gsonList.fromJson(globaldataString, type2);

		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist2 = gsonList.fromJson(loginString,
				typelogin);
		if (loginlist2 != null && loginlist2.size() > 0) {
			loginuser = loginlist2.get(0);
		}
	}

	/**
	 * Returns false only when there is no active network; it also returns true when loginuser or
	 * glouble is null, in which case no dialog is shown and no request is sent.
	 */
	public boolean isnet() {

		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			if (loginuser != null && glouble != null) {
				// The dialog is dismissed by whichever callback arrives first: getData,
				// getNetError or getDataError.
				progressBar = new ProgressDialog(this.getParent());
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setTitle("提示");
				progressBar.setMessage("正在缓冲中，请稍等.....");
				progressBar.setIndeterminate(false);
				progressBar.setCancelable(true);
				progressBar.setButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int i) {
								dialog.cancel();
							}
						});
				progressBar.show();
				// The reply is handled asynchronously in getData under the NET_SUBJECT_SCORE event
				// id.
				post_NET_SUBJECT_SCORE(loginuser.m_UserID, glouble.m_JXJB,
						glouble.m_JXND);
			}
		} else {
			Toast.makeText(mContext, "网络连接错误！", 500).show();
			return false;
		}
		return true;
	}

	/**
	 * 初始化学年下拉列表框
	 */
	private void initNd() {
		Gson gson = new Gson();
		ArrayList<CItem> tndzlist = new ArrayList<CItem>();
		Type type = new TypeToken<List<CDNExam>>() {
		}.getType();
		// Records with m_ND 0 or a term code other than A or S add no entry; a record with m_ND
		// 2023 and m_JB "A" becomes ID "2023:A" labelled 2023秋季.
		if (!"".equals(scorelist)) {
			ArrayList<CDNExam> lstSchedule = gson.fromJson(scorelist, type);
			for (CDNExam ex : lstSchedule) {
				if (ex.m_ND != 0) {
					if ("A".equals(ex.m_JB)) {
						CItem ctdy = new CItem(ex.m_ND + ":" + ex.m_JB, ex.m_ND
								+ "秋季");
						tndzlist.add(ctdy);
					} else if ("S".equals(ex.m_JB)) {
						CItem ctdy = new CItem(ex.m_ND + ":" + ex.m_JB, ex.m_ND
								+ "春季");
						tndzlist.add(ctdy);
					}
				}
			}
		}
		// Many courses share a term, so duplicates by ID are dropped to leave one entry per term.
		tndzlist = RemoveSame(tndzlist);

		ComparatorList comparator = new ComparatorList();
		Collections.sort(tndzlist, comparator);

		
		// 全部 stays first, outside the sort; its ID "0:0" parses to nd 0, which bindlistview treats
		// as no filter.
		CItem dszitem = new CItem("0:0", "全部");
		// Appends to ndzlist, so a caller rebuilding it must clear it first, as
		// On_NET_SUBJECT_SCORE does.
		ndzlist.add(dszitem);
		ndzlist.addAll(tndzlist);
	}

	/**
	 * 集合去除相同元素
	 * */
	private ArrayList<CItem> RemoveSame(ArrayList<CItem> list) {
		for (int i = 0; i < list.size() - 1; i++) {
			for (int j = i + 1; j < list.size(); j++) {
				if (list.get(i).GetID().equals(list.get(j).GetID())) {
					list.remove(j);
					j--;
				}
			}
		}
		return list;
	}

	/**
	 * 自定义Adapter
	 * 
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curRowView = super.getView(position, convertView, parent); // 获取当前行View
			int i = position % color.length;
			// The row layout must define a background, since it is dereferenced here; 230 of 255
			// leaves it slightly translucent.
			curRowView.getBackground().setAlpha(230);

			TextView tv = (TextView) curRowView.findViewById(R.id.km);
			TextView zp = (TextView) curRowView.findViewById(R.id.zp);
			TextView view = (TextView) curRowView.findViewById(R.id.xz);
			if (list != null && list.size() > 0) {
				HashMap<String, Object> tmp = list.get(position);
				// Rows carrying the 总评 or 科目 captions are left as bound; data rows hold a Double
				// under "zp" and an Integer under "jfz", and the casts below depend on that.
				if ("总评".equals(tmp.get("zp"))
						|| "科目".equals(tmp.get("km"))) {

				} else {
					double zpp = (Double)tmp.get("zp");
					// Below 60 the score is red, except when jfz is 0: a zp of 0 then reads 不通过 in
					// red and a zp of 1 reads 通过 in black; for example zp 45 with jfz 100 stays
					// red, and every branch sets a color so recycled rows never keep an old one.
					if (zpp< 60) {
						if((Integer)tmp.get("jfz")==0 && zpp == 0d){
							zp.setTextColor(Color.rgb(255, 0, 0));
							zp.setText("不通过");
						}else if((Integer)tmp.get("jfz")==0 && zpp == 1d){
							zp.setTextColor(Color.rgb(0, 0, 0));
							zp.setText("通过");
						}else{
						zp.setTextColor(Color.rgb(255, 0, 0));
						}
					} else {
						zp.setTextColor(Color.rgb(0, 0, 0));
					}
				}

			}
			// Long course names are cut to one line ending in an ellipsis.
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setSingleLine(true);
			tv.setMaxLines(1);
			return curRowView;
		}
	}

	/**
	 * 绑定listview数据源
	 * 
	 */
	@SuppressLint("NewApi")
	private void bindlistview(int nd, String jb) {
		// A new list is built each time; nd 0 keeps every record, otherwise a record must match
		// both m_ND and m_JB, e.g. nd 2023 with jb "A".
		list = new ArrayList<HashMap<String, Object>>();
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNExam>>() {
		}.getType();
		if (!"".equals(scorelist)) {
			lstSchedule = gson.fromJson(scorelist, type);
		}
		HashMap<String, Object> mptitle = new HashMap<String, Object>();
		mptitle.put("km", "科目");
		mptitle.put("zp", "总评");
		mptitle.put("xz", "性质");
		for (int i = 0; i < lstSchedule.size(); i++) {
			if (nd != 0) {
				if (lstSchedule.get(i).m_ND == nd
						&& jb.equals(lstSchedule.get(i).m_JB)) {
					HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
					mpHashMap.put("km", lstSchedule.get(i).m_KCMC);
					mpHashMap.put("zp", lstSchedule.get(i).m_ZP);
					// Exam-type codes 1 to 4 map to labels; any other code gives an empty label.
					if (lstSchedule.get(i).m_KSXZ == 1) {
						mpHashMap.put("xz", "免修");
					} else if (lstSchedule.get(i).m_KSXZ == 2) {
						mpHashMap.put("xz", "循环");
					} else if (lstSchedule.get(i).m_KSXZ == 3) {
						mpHashMap.put("xz", "缓考");
					} else if (lstSchedule.get(i).m_KSXZ == 4) {
						mpHashMap.put("xz", "补考");
					} else {
						mpHashMap.put("xz", "");
					}
					mpHashMap.put("js", lstSchedule.get(i).m_JSXM);
					mpHashMap.put("jfz", lstSchedule.get(i).m_JFZ);
					mpHashMap.put("psbfb", lstSchedule.get(i).m_PSBFB);
					mpHashMap.put("ps", lstSchedule.get(i).m_PSCJ);
					mpHashMap.put("qm", lstSchedule.get(i).m_QMCJ);
					mpHashMap.put("zp", lstSchedule.get(i).m_ZP);
					mpHashMap.put("xf", lstSchedule.get(i).m_XF);
					list.add(mpHashMap);
				}

			} else {
				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				mpHashMap.put("km", lstSchedule.get(i).m_KCMC);
				mpHashMap.put("zp", lstSchedule.get(i).m_ZP);
				if (lstSchedule.get(i).m_KSXZ == 1) {
					mpHashMap.put("xz", "免修");
				} else if (lstSchedule.get(i).m_KSXZ == 2) {
					mpHashMap.put("xz", "循环");
				} else if (lstSchedule.get(i).m_KSXZ == 3) {
					mpHashMap.put("xz", "缓考");
				} else if (lstSchedule.get(i).m_KSXZ == 4) {
					mpHashMap.put("xz", "补考");
				} else {
					mpHashMap.put("xz", "");
				}
				mpHashMap.put("js", lstSchedule.get(i).m_JSXM);
				mpHashMap.put("jfz", lstSchedule.get(i).m_JFZ);
				mpHashMap.put("psbfb", lstSchedule.get(i).m_PSBFB);
				mpHashMap.put("ps", lstSchedule.get(i).m_PSCJ);
				mpHashMap.put("qm", lstSchedule.get(i).m_QMCJ);
				mpHashMap.put("zp", lstSchedule.get(i).m_ZP);
				mpHashMap.put("xf", lstSchedule.get(i).m_XF);
				list.add(mpHashMap);
			}

		}

		// A fresh adapter and fresh listeners are installed on every call, so the list always
		// reflects the current filter.
		MyAdapter adapter = new MyAdapter(this, list,
				R.layout.subjectscoreitem, new String[] { "km", "zp", "xz" },
				new int[] { R.id.km, R.id.zp, R.id.xz });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				ListView lv = (ListView) arg0; // AdapterView子类一般需要强制转换
				HashMap<String, Object> mp = (HashMap<String, Object>) lv
						.getItemAtPosition(arg2); // 用位置获取ListView绑定的数据
				Intent intent = new Intent(SubjectScoreActivity.this,
						ScoreDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				// Every numeric field is passed as a string; the casts require js, xz and km as
				// String, jfz and psbfb as Integer, and ps, qm, zp and xf as Double.
				bundle.putString("js", (String) mp.get("js"));
				bundle.putString("jfz", ((Integer) mp.get("jfz")).toString());
				bundle.putString("psbfb", ((Integer) mp.get("psbfb"))
						.toString());
				bundle.putString("pscj", ((Double) mp.get("ps")).toString());
				bundle.putString("qm", ((Double) mp.get("qm")).toString());
				bundle.putString("zp", ((Double) mp.get("zp")).toString());
				bundle.putString("xf", ((Double) mp.get("xf")).toString());
				bundle.putString("xz", (String) mp.get("xz"));
				bundle.putString("mc", (String) mp.get("km"));
				// The spinner index and scroll offsets travel with the detail intent; onCreate
				// reads ps and the spinner listener reads the offsets from this activity's intent.
				bundle.putInt("ps", ps);
				bundle.putInt("mFirstItem", mFirstItem);
				bundle.putInt("mFirstItemTop", mFirstItemTop);
				intent.putExtras(bundle);
				// The detail activity is started in the tab group's LocalActivityManager and its
				// decor view replaces the group's content, so it stays inside the tab.
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ScoreDetailActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saved only when scrolling stops; getTop of the first child is the first visible
				// row's offset, negative when that row is partly scrolled off.
				if (scrollState == SCROLL_STATE_IDLE) {
					mFirstItem = view.getFirstVisiblePosition();
					mFirstItemTop = view.getChildAt(0).getTop();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Restores the saved position only when both values are non-zero, e.g. item 5 at offset
		// -20.
		if (mFirstItem != 0 && mFirstItemTop != 0) {
			onBack();
		}
	}

	/**
	 * 设置第一行显示。
	 */
	void onBack() {
		listView.setSelectionFromTop(mFirstItem, mFirstItemTop);
	}

	/*
	 * 初始化标题弹出菜单
	 */

	private void init() {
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
		titlePopup.addAction(new ActionItem(this, "考试安排",
				R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求",
				R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点",
				R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询",
				R.drawable.button_main_menu_308_w));
	}

	private View.OnClickListener popSettingOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			titlePopup.show(arg0);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void getNetError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}

	@Override
	public void getDataError() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "数据错误！", 500).show();

	}

	@Override
	public void getData(int eventid, String data) {
		switch (eventid) {
		case CDNetID.NET_SUBJECT_SCORE:
			On_NET_SUBJECT_SCORE(data);
			break;
		default:
			break;
		}
	}

	class onListviewItemClick implements TableAdapter.OnItemOnClickListener {

		@Override
		public void onItemClick(String data, String kcinfo) {
			Toast.makeText(SubjectScoreActivity.this, data, 500).show();
		}

	}

	/**
	 * Each menu title opens its activity inside FirstGroupTab.group under a string id with
	 * FLAG_ACTIVITY_CLEAR_TOP, then swaps that activity's decor view in as the group's content.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		@Override
		public void onItemClick(ActionItem item, int position) {
			if ("毕业要求".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("成绩查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("缴费查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("新增课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("考试安排".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("空教室查询".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("EmptyRoomActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("选课结果".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			} else if ("我的课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			} else if ("学分绩点".equals(item.mTitle.toString())) {
				Intent intent = new Intent(SubjectScoreActivity.this.mContext,
						SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		}

	}

	/**
	 * Only the user ID is placed in the CDNLoginQP sent with the request.
	 */
	public void post_NET_SUBJECT_SCORE(String id, String jb, int nd) {
		CDNLoginQP dloginQP = new CDNLoginQP();
		dloginQP.m_ID = id;
		CDNet.postData(CDNetID.NET_SUBJECT_SCORE, this, dloginQP);

	}

	/**
	 * Re-serializes the decoded reply and caches it under the per-user key, so later opens work
	 * offline from the same JSON.
	 */
	private void On_NET_SUBJECT_SCORE(String data) {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		ArrayList<CDNExam> lstSchedule = CDNet.onDataArray(CDNExam.class, data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNExam>>() {
		}.getType();
		String beanListToJson = gsonList.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subjectscore" + loginuser.m_UserID, beanListToJson);
		editor.commit();
		scorelist = beanListToJson;
		// ndzlist is rebuilt in place because the spinner adapter holds this list; clearing first
		// is needed since initNd appends, and notifyDataSetChanged then redraws the spinner.
		ndzlist.clear();
		initNd();
		adapter.notifyDataSetChanged();
		// After a refresh the screen resets to 全部 and lists every record.
		spinner.setSelection(0);
		bindlistview(0, "");
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Each selection re-reads the scroll offsets from the intent, so an offset restored
			// from the detail screen is applied again by bindlistview.
			ps = position;
			mFirstItemTop = getIntent().getIntExtra("mFirstItemTop", 0);
			mFirstItem = getIntent().getIntExtra("mFirstItem", 0);
			CItem tCItem = (CItem) arg0.getItemAtPosition(position);
			// Same "nd:jb" split as in onCreate; 全部 gives nd 0 and jb "0".
			String[] dt = tCItem.GetID().split(":", -1);
			bindlistview(Integer.parseInt(dt[0]), dt[1]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/*
	 * 对学期集合进行排序
	 */
	@SuppressWarnings("rawtypes")
	public class ComparatorList implements Comparator {

		@SuppressWarnings("unused")
		@Override
		public int compare(Object arg0, Object arg1) {
			CItem user0 = (CItem) arg0;
			CItem user1 = (CItem) arg1;
			String index0 = user0.GetID();
			String index1 = user1.GetID();
			int flag = 0;
			String[] val0 = index0.split(":");
			String[] val1 = index1.split(":");
			if (Integer.parseInt(val0[0]) > Integer.parseInt(val1[0])) {
				flag = -1;
			} else if (Integer.parseInt(val0[0]) < Integer.parseInt(val1[0])) {
				flag = 1;
			} else {
				if (val0[1].equals("S")) {
					flag = 1;
				} else {
					flag = -1;
				}
			}
			return flag;
		}
	}
}
