/*
 * Shows the logged-in user's credit and grade-point rows, reading cached JSON from the
 * "course_info" preferences and binding it to a list. onCreate parses the stored login and global
 * data. If a user is present, it shows that user's cached rows at once. Otherwise it opens
 * LoginActivity. The back button runs isnet, which shows a progress dialog and posts a request.
 * CDNet answers through getData, and On_NET_SUBJECT_POINT caches the JSON per user and rebinds the
 * list. The title popup and row clicks swap the content of FirstGroupTab.group to other
 * activities.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNPoint;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing CDHttpPost.IHttpPostHandler lets this activity pass itself to CDNet.postData, so
 * replies arrive in getData, getNetError or getDataError.
 */
public class SubjectPointActivity extends MyActivity implements CDHttpPost.IHttpPostHandler {

	/**
	 * Parsed rows. bindlistview replaces this only when subjectpoint is non-empty, so it starts as
	 * an empty list and keeps its last content otherwise.
	 */
	ArrayList<CDNPoint> lstSchedule = new ArrayList<CDNPoint>();

	private ListView listView;

	
	private int[] color = new int[] { 0x30FF0000, 0x300000FF };
	/**
	 * Raw JSON read from preferences in onCreate; an empty string when the key is absent.
	 */
	private String loginString = "";
	private String globaldataString = "";

	private TitlePopup titlePopup;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	/**
	 * Both are filled by initlogindata; loginuser stays null when the stored login list is empty,
	 * which isnet checks before posting.
	 */
	private CDNGlobalEdu glouble;
	private CDNLogin loginuser;
	/**
	 * Created only inside isnet; the three reply callbacks call isShowing on it, so they depend on
	 * isnet having built it first.
	 */
	private ProgressDialog progressBar;
	/**
	 * Cached JSON array of CDNPoint for the current user, or "" when none is stored; replaced with
	 * the fresh JSON after each successful reply.
	 */
	private String subjectpoint;

	/**
	 * Row maps shared by the adapter and MyAdapter.getView, which reads them by position, so both
	 * must see the same list; rebuilt on every bind.
	 */
	ArrayList<HashMap<String, Object>> list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectpoint);
		mContext = this;
		// mContext and preferences are not declared here, so they are inherited fields; they must
		// be set before anything below uses them.
		preferences = getSharedPreferences("course_info", MODE_PRIVATE);
		loginString = preferences.getString("loginuser", "");
		globaldataString = preferences.getString("globaldata", "");
		// Must run before the check below, because the branch reads loginuser.m_UserID to build
		// the per-user cache key.
		initlogindata();
		// "[]" is how an empty serialized login list looks, and it is treated the same as no
		// login.
		if (loginString != null && !"".equals(loginString)
				&& !"[]".equals(loginString)) {
			// The key is per user, e.g. user id "A123" reads "subjectpointA123", so each account
			// keeps its own cached rows.
			subjectpoint = preferences.getString(
					"subjectpoint" + loginuser.m_UserID, "");
			buttonback = (ImageButton) findViewById(R.id.buttonback);
			titleview = (TextView) findViewById(R.id.menutitle);
			
			titleview.setText("学分绩点");
			buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
			buttonback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Checks connectivity and, if possible, starts the asynchronous request; the
					// list changes only later, in On_NET_SUBJECT_POINT.
					isnet();

				}
			});
			// Creates titlePopup; it has to run before setItemOnClickListener below, or that call
			// would hit a null field.
			init();
			
			buttonmenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					titlePopup.show(v);
				}
			});

			// 注册菜单点击回调函数
			titlePopup.setItemOnClickListener(new onitemonclick());
			listView = (ListView) findViewById(R.id.subjectpoint); // 列表控件
			// Shows cached rows straight away, or an empty list when nothing is cached yet.
			bindlistview();
		} else {
			Intent MyIntent = new Intent();
			// tabindex 2 is passed to LoginActivity as an extra; this activity itself is left
			// without list or menu set up.
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(this, LoginActivity.class);
			startActivity(MyIntent);
		}
	}

	/**
	 * loginString holds a JSON array of CDNLogin and only the first entry is used;
	 * globaldataString holds a single CDNGlobalEdu object.
	 */
	public void initlogindata() {
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		glouble = gsonList.fromJson(globaldataString, type2);
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(loginString, typelogin);
		if (loginlist != null && loginlist.size() > 0){
			loginuser = loginlist.get(0);}
	}

	/**
	 * Returns false with a toast when no network is active, and true otherwise, including when the
	 * request is skipped because loginuser or glouble is null.
	 */
	public boolean isnet() {
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = cManager.getActiveNetworkInfo();
	    if (info != null && info.isAvailable()) {
	    	if (loginuser != null && glouble != null) {
				// The dialog uses getParent() as its context because this activity runs embedded
				// inside the group host.
				progressBar = new ProgressDialog(this.getParent());
				progressBar
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setTitle("提示");
				progressBar.setMessage("正在缓冲中，请稍等.....");
				progressBar.setIndeterminate(false);
				progressBar.setCancelable(true);
				progressBar.setButton(
						"取消", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				progressBar.show();
					// The user id plus the global m_JXJB and m_JXND values become the id, jb and
					// nd fields of the request.
					post_NET_SUBJECT_POINT(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
				}
	    } else {
	    	Toast.makeText(mContext,"网络连接错误！", 500).show();
	    	return false;
	    }
		return true;
	}

	/**
	 * 列表显示
	 */
	private void bindlistview() {
		// Fills list with six keys per row: four are displayed, while kcdl and bz are kept only to
		// pass on to the detail screen.
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNPoint>>() {
		}.getType();
		if (!"".equals(subjectpoint)) {
			lstSchedule = gson.fromJson(subjectpoint, type);
		}
		list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < lstSchedule.size(); i++) {
			HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
			mpHashMap.put("kcmc", lstSchedule.get(i).m_KCMC);
			mpHashMap.put("xf", lstSchedule.get(i).m_XF);
			mpHashMap.put("cj", lstSchedule.get(i).m_CJ);
			mpHashMap.put("jd", lstSchedule.get(i).m_CJJD);
			mpHashMap.put("kcdl", lstSchedule.get(i).m_KCDLMC);
			mpHashMap.put("bz", lstSchedule.get(i).m_BZ);
			list.add(mpHashMap);
		}

		// adapter
		MyAdapter adapter = new MyAdapter(this, list, R.layout.subjectpointitem,
				new String[] { "kcmc", "xf", "cj", "jd" }, new int[] {
						R.id.kcmc, R.id.xf, R.id.cj, R.id.jd });
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@SuppressWarnings("unchecked")
					public void onItemClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						// Copies the clicked row's fields into a Bundle, starts the detail
						// activity inside FirstGroupTab.group and swaps in its decor view.
						ListView lv = (ListView) parent;
						HashMap<String, Object> mp = (HashMap<String, Object>) lv
								.getItemAtPosition(position);
						Intent intent = new Intent(SubjectPointActivity.this,
								SubjectPointDetailActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Bundle bundle = new Bundle();
						bundle.putString("kcmc", (String) mp.get("kcmc"));
						bundle.putString("cj", (String) mp.get("cj"));
						bundle.putString("jd", (String) mp.get("jd"));
						bundle.putString("kcdl", (String) mp.get("kcdl"));
						bundle.putString("bz", (String) mp.get("bz"));
						// Unlike the others, the credit value is cast to Double, so m_XF must hold
						// a Double; e.g. 3.0 is sent as "3.0".
						bundle.putString("xf", ((Double)mp.get("xf")).toString());
						intent.putExtras(bundle);
						Window w = FirstGroupTab.group
								.getLocalActivityManager().startActivity(
										"SubjectPointDetailActivity", intent);
						View view = w.getDecorView();
						FirstGroupTab.group.setContentView(view);

					}

				});
	}

	
	/**
	 * 初始化菜单
	 */
	private void init() {

		// Builds an eight-entry menu. onitemonclick matches entries by title, not position, so
		// reordering them here changes no behaviour.
		titlePopup = new TitlePopup(this,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT );

		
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
	 * 请求学分绩点数据
	 */
	public void post_NET_SUBJECT_POINT(String id, String jb, int nd) {
		// Wraps the three arguments in a CDNLoginQP. Posting with NET_SUBJECT_POINT and this
		// handler makes the reply come back to getData under the same id.
		CDNLoginQP loginQP = new CDNLoginQP();
		loginQP.m_ID = id;
		loginQP.m_JB = jb;
		loginQP.m_ND = nd;
		CDNet.postData(CDNetID.NET_SUBJECT_POINT, this, loginQP);
	}

	@Override
	public void getData(int pEventId, String pData) {
		// Only NET_SUBJECT_POINT is handled; any other event id is ignored.
		switch (pEventId) {
		case CDNetID.NET_SUBJECT_POINT:
			On_NET_SUBJECT_POINT(pData);
			break;
		}
	}

	@Override
	public void getNetError() {
		if (progressBar.isShowing())
			progressBar.dismiss();
		Toast.makeText(mContext,"网络连接错误！", 500).show();
	}

	@Override
	public void getDataError() {
		if (progressBar.isShowing())
			progressBar.dismiss();
		Toast.makeText(mContext,"数据错误！", 500).show();
	}

	/**
	 * 缓存学分绩点数据并刷新列表
	 */
	private void On_NET_SUBJECT_POINT(String pData) {
		// Reached only after isnet, so progressBar already exists here.
		if (progressBar.isShowing())
			progressBar.dismiss();
		// This local shadows the field; the field is refreshed afterwards when bindlistview
		// re-parses the JSON stored below.
		ArrayList<CDNPoint> lstSchedule = CDNet.onDataArray(CDNPoint.class,
				pData);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNPoint>>() {
		}.getType();
		String beanListToJson = gsonList.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("subjectpoint" + loginuser.m_UserID,
				beanListToJson);
		// commit writes synchronously, so the cache is saved before the list is rebuilt.
		editor.commit();
		subjectpoint = beanListToJson;
		bindlistview();
	}

	/**
	 * Extends SimpleAdapter only to style each row after the normal binding.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curRowView = super.getView(position, convertView, parent);
			TextView kcmc = (TextView) curRowView.findViewById(R.id.kcmc);
			TextView cj = (TextView) curRowView.findViewById(R.id.cj);
			TextView jd = (TextView) curRowView.findViewById(R.id.jd);
			kcmc.setSingleLine(true);
			kcmc.setEllipsize(TextUtils.TruncateAt.END);
			// The summary row gets its own background, and its grade point is parsed as a number:
			// "65.5" turns red and "70" stays black; a non-numeric value makes parseDouble throw.
			if ("绩点分总计".equals(list.get(position).get("kcmc"))) {
				curRowView.setBackgroundResource(R.drawable.app_list_corner_shape);
				if(Double.parseDouble((String)list.get(position).get("jd"))<70){
					jd.setTextColor(mContext.getResources().getColor(R.color.red));
				}
				else{
					jd.setTextColor(mContext.getResources().getColor(R.color.black));
				}
				
			} else {
				curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
				// Colours are reset on every row because convertView may be recycled; without
				// this, a recycled summary row would keep its red grade point.
				jd.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			// Sets background opacity to 150 out of 255, making rows semi-transparent.
			curRowView.getBackground().setAlpha(150);
			// A score is red when it is "不通过" or is numeric below 60, e.g. "59.5" is red but "60",
			// "通过", "" and other text stay black; the regex accepts only unsigned digits with an
			// optional fraction.
			if (!"".equals(list.get(position).get("cj"))
					&& ("不通过".equals(list.get(position).get("cj")) || (!"通过"
							.equals(list.get(position).get("cj")) && String.valueOf(
							list.get(position).get("cj")).matches("\\d+(\\.\\d+)?") && Double
							.parseDouble((String) list.get(position).get("cj")) < 60)))
				cj.setTextColor(mContext.getResources().getColor(
						R.color.red));
			else
				cj.setTextColor(mContext.getResources().getColor(
						R.color.black));
			
			return curRowView;
		}
	}
	/**
	 * Dispatches on the item title. Each branch starts its target with FLAG_ACTIVITY_CLEAR_TOP in
	 * FirstGroupTab.group's local activity manager and shows the target's decor view as the
	 * group's content.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener{
		@Override
		public void onItemClick(ActionItem item, int position) {
			if("毕业要求".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			} 
			else if("成绩查询".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}
			else if("缴费查询".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}
			else if("新增课表".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}else if("考试安排".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}else if("空教室查询".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"EmptyRoomActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}else if("选课结果".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"SelectCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}
			else if("我的课表".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext,
						TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}
			else if("学分绩点".equals(item.mTitle.toString())){
				// Picking this screen's own title starts it again under the same id, which reloads
				// it from preferences.
				Intent intent = new Intent(mContext,
						SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				Window w = FirstGroupTab.group
						.getLocalActivityManager().startActivity(
								"SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}
		}
	
	}
}
