/*
 * Lists the courses of one course group or category from a study plan cached as JSON in shared
 * preferences. onCreate reads the filter codes from the intent and the cached login, then
 * bindlistview parses the plan into lstSchedule and builds the row maps in list. MyAdapter reads
 * that same list to style each row. A row tap or the back button does not start a new window: it
 * swaps the content of FirstGroupTab.group for another activity's view through its
 * LocalActivityManager.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNPlan;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectPlanSortDetailActivity extends MyActivity {

	/**
	 * Created in the constructor, so bindlistview's loop runs over an empty list when no plan is
	 * cached.
	 */
	ArrayList<CDNPlan> lstSchedule;
	private ListView listView;
	private CDNLogin login;
	/**
	 * Holds the cached plan JSON. It stays "" when nothing is stored under the user's key, and
	 * then no parsing happens.
	 */
	private String planlist = "";
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	/**
	 * Category code from the intent. Only the exact value "" switches the screen to filtering and
	 * titling by the group code kcdlbm.
	 */
	String kclbbm;
	String kcdlbm;
	String kcdlmc;
	String kclbmc;
	/**
	 * Row data for the adapter. MyAdapter.getView indexes it by position, so it must be the same
	 * list that was passed to the adapter.
	 */
	ArrayList<HashMap<String, Object>> list;

	public SubjectPlanSortDetailActivity() {
		lstSchedule = new ArrayList<CDNPlan>();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subjectplansortdetail);
		// mContext and preferences are fields inherited from MyActivity, and both must be set
		// before initlogindata reads preferences.
		mContext = this;
		preferences = this.getSharedPreferences(
				"course_info", MODE_PRIVATE);

		// Must run before planlist is read, because the plan's preference key is "subjectplan"
		// followed by login.m_UserID.
		initlogindata();
		kcdlbm = this.getIntent().getStringExtra("kcdlbm");
		kcdlmc = this.getIntent().getStringExtra("kcdlmc");
		kclbmc = this.getIntent().getStringExtra("kclbmc");
		kclbbm = this.getIntent().getStringExtra("kclbbm");
		planlist = preferences.getString("subjectplan" + login.m_UserID, "");
		buttonback = (ImageButton) this.findViewById(R.id.buttonback);
		titleview = (TextView) this.findViewById(R.id.menutitle);
		TextView tv=(TextView) findViewById(R.id.kcdl);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		// With no category code, the title and header show the group name; otherwise they show the
		// category name.
		if("".equals(kclbbm))
		{
			titleview.setText(kcdlmc);
			tv.setText(kcdlmc);
		}
		else
		{
			titleview.setText(kclbmc);
			tv.setText(kclbmc);
		}
		buttonmenu = (ImageButton) this.findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		listView = (ListView) this.findViewById(R.id.sortdetaillist);
		this.bindlistview();
		// Back reloads SubjectPlanActivity under the id "SubjectPlanActivity" and puts its decor
		// view into the tab group.
		buttonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(SubjectPlanSortDetailActivity.this,
						SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group
						.getLocalActivityManager()
						.startActivity(
								"SubjectPlanActivity", // Activity的ID，我的理解是没一个窗口都是以一个Activity作为界面的类型是Activity，既然如此应该就要有id去让程序区别
								intent);
				View view = w.getDecorView(); // 因为Android是以View为单位显示到屏幕上的所以要取出Activity的View

				FirstGroupTab.group.setContentView(view);

			}

		});
	}

	/**
	 * The "loginuser" preference holds a JSON array of CDNLogin, and only its first element is
	 * kept. If the parse yields null or an empty list, login keeps its previous value.
	 */
	public void initlogindata() {
		String loginuser = preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
		java.lang.reflect.Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList
				.fromJson(loginuser, typelogin);
		if (loginlist != null && loginlist.size() > 0) {
			login = loginlist.get(0);
		}
	}

	private void bindlistview() {

		Gson gson = new Gson();
		java.lang.reflect.Type type = new TypeToken<List<CDNPlan>>() {
		}.getType();
		// An empty planlist is not handed to Gson, so lstSchedule keeps its current contents.
		if (!"".equals(planlist)) {
			lstSchedule = gson
					.fromJson(planlist, type);

		}
		// Rebuilt on every call, so rows never pile up across calls.
		list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < lstSchedule.size(); i++) {

			// Only entries tagged "kc" are kept, and which code they must match depends on kclbbm.
			// With kclbbm "" and kcdlbm "A", an entry with m_KCDLBM "A" is kept. With kclbbm "B",
			// only entries whose m_KCLBBM is "B" are kept, whatever their group.
			if ("".equals(kclbbm)
					&& kcdlbm.equals(lstSchedule.get(i).m_KCDLBM)&&"kc".equals(lstSchedule.get(i).m_TAG)) {

				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				mpHashMap.put("kcmc", lstSchedule.get(i).m_KCMC);
				mpHashMap.put("kcbm", lstSchedule.get(i).m_KCBM);
				mpHashMap.put("kcdlmc", lstSchedule.get(i).m_KCDLMC);
				mpHashMap.put("kcdlbm", lstSchedule.get(i).m_KCDLBM);
				mpHashMap.put("kclbmc", lstSchedule.get(i).m_KCLBMC);
				mpHashMap.put("kclbbm", lstSchedule.get(i).m_KCLBBM);
				// A credit of zero or below is stored as "" so its cell shows blank. For example,
				// 0 becomes "" and 3 stays the number 3.
				mpHashMap.put("zdlxf", lstSchedule.get(i).m_ZDLXF <= 0 ? ""
						: lstSchedule.get(i).m_ZDLXF);
				mpHashMap.put("xyxf", lstSchedule.get(i).m_YHDXF <= 0 ? ""
						: lstSchedule.get(i).m_YHDXF);
				mpHashMap.put("qqxf", lstSchedule.get(i).m_QQXF <= 0 ? ""
						: lstSchedule.get(i).m_QQXF);
				mpHashMap.put("xkxf", lstSchedule.get(i).m_YXKXF <= 0 ? ""
						: lstSchedule.get(i).m_YXKXF);
				mpHashMap.put("bz", lstSchedule.get(i).m_BZ);
				mpHashMap.put("xf", lstSchedule.get(i).m_XF);
				mpHashMap.put("bfcj", lstSchedule.get(i).m_BFZCJ);
				mpHashMap.put("lfcj", lstSchedule.get(i).m_LFZCJ);
				list.add(mpHashMap);
			} else if (!"".equals(kclbbm)
					&& kclbbm
							.equals(lstSchedule
									.get(i).m_KCLBBM)&&"kc".equals(lstSchedule.get(i).m_TAG)) {
				// Builds the same row map as the group branch; only the selection test differs.
				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				mpHashMap.put("kcmc", lstSchedule.get(i).m_KCMC);
				mpHashMap.put("kcbm", lstSchedule.get(i).m_KCBM);
				mpHashMap.put("kcdlmc", lstSchedule.get(i).m_KCDLMC);
				mpHashMap.put("kcdlbm", lstSchedule.get(i).m_KCDLBM);
				mpHashMap.put("kclbmc", lstSchedule.get(i).m_KCLBMC);
				mpHashMap.put("kclbbm", lstSchedule.get(i).m_KCLBBM);
				mpHashMap.put("zdlxf", lstSchedule.get(i).m_ZDLXF <= 0 ? ""
						: lstSchedule.get(i).m_ZDLXF);
				mpHashMap.put("xyxf", lstSchedule.get(i).m_YHDXF <= 0 ? ""
						: lstSchedule.get(i).m_YHDXF);
				mpHashMap.put("qqxf", lstSchedule.get(i).m_QQXF <= 0 ? ""
						: lstSchedule.get(i).m_QQXF);
				mpHashMap.put("xkxf", lstSchedule.get(i).m_YXKXF <= 0 ? ""
						: lstSchedule.get(i).m_YXKXF);
				mpHashMap.put("bz", lstSchedule.get(i).m_BZ);
				mpHashMap.put("xf", lstSchedule.get(i).m_XF);
				mpHashMap.put("bfcj", lstSchedule.get(i).m_BFZCJ);
				mpHashMap.put("lfcj", lstSchedule.get(i).m_LFZCJ);

				list.add(mpHashMap);
			}

		}

		// Binds five keys in order to the five TextView ids, so "xyxf" fills R.id.hdxf and "xkxf"
		// fills R.id.xyxf.
		MyAdapter adapter = new MyAdapter(this, list,
				// 数据源
				R.layout.subjectplansortdetailitem, // ListItem的XML实现
				// 动态数组与subjectplansortdetailitem对应的子项
				new String[] { "kcmc", "zdlxf", "xyxf","qqxf","xkxf" },
				// subjectplansortdetailitem的XML文件里面的TextView ID
				new int[] { R.id.lbmc, R.id.zxf,
						R.id.hdxf,R.id.qqxf,R.id.xyxf });
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The item at the tapped position is the HashMap that bindlistview added to list.
				ListView lv = (ListView) arg0;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> mp = (HashMap<String, Object>) lv
						.getItemAtPosition(arg2);

				Intent intent = new Intent(SubjectPlanSortDetailActivity.this,
						PlanDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Bundle bundle = new Bundle();
				bundle.putString("kcdlmc", (String) mp.get("kcdlmc"));
				bundle.putString("kcdlbm", (String) mp.get("kcdlbm"));
				bundle.putString("kclbmc", (String) mp.get("kclbmc"));
				bundle.putString("kclbbm", (String) mp.get("kclbbm"));
				// Each credit value is either "" or a number, so it is turned into a String here.
				// qqxf and xkxf test for "" first, which gives the same result.
				bundle.putString("zdlxf", mp.get("zdlxf").toString());
				bundle.putString("xyxf", mp.get("xyxf").toString());
				bundle.putString("qqxf",  "".equals(mp.get("qqxf"))?"":mp.get("qqxf").toString());
				bundle.putString("xkxf",  "".equals(mp.get("xkxf"))?"":mp.get("xkxf").toString());
				
				bundle.putString("xf", mp.get("xf").toString());
				bundle.putString("kcmc", (String) mp.get("kcmc"));
				bundle.putString("bz", (String) mp.get("bz"));
				bundle.putString("bfcj", (String) mp.get("bfcj"));
				bundle.putString("lfcj", (String) mp.get("lfcj"));
				bundle.putString("dlbm", kcdlbm);
				bundle.putString("dlmc", kcdlmc);
				bundle.putString("lbbm", kclbbm);
				bundle.putString("lbmc", kclbmc);

				intent.putExtras(bundle);

				Window w = FirstGroupTab.group
						.getLocalActivityManager()
						.startActivity(
								"PlanDetailActivity", // Activity的ID，我的理解是没一个窗口都是以一个Activity作为界面的类型是Activity，既然如此应该就要有id去让程序区别
								intent);
				View view = w.getDecorView(); // 因为Android是以View为单位显示到屏幕上的所以要取出Activity的View

				FirstGroupTab.group.setContentView(view);

			}
		});

	}

	/**
	 * Inner SimpleAdapter that restyles each row after the normal binding, reading the outer list
	 * for the remark and course name.
	 */
	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {

			super(context, data, resource, from, to);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curRowView = null;
			curRowView = super.getView(position, convertView, parent);
			TextView kcmc = (TextView) curRowView.findViewById(R.id.lbmc);
			TextView qqxf = (TextView) curRowView.findViewById(R.id.qqxf);
			kcmc.setSingleLine(true);
			curRowView.getBackground().setAlpha(230);
			kcmc.setEllipsize(TextUtils.TruncateAt.END);
			// A non-empty remark overwrites the bound name with a leading "*" and turns it red.
			// For example, bz "x" with kcmc "Math" shows "*Math" in red; otherwise the name stays
			// black.
			if (!"".equals(list.get(position).get("bz"))) {
				kcmc.setText("*" + list.get(position).get("kcmc"));
				kcmc.setTextColor(mContext.getResources().getColor(R.color.red));
			} else {
				kcmc.setTextColor(mContext.getResources()
						.getColor(R.color.black));
			}
			// Rows with an empty course name get a different rounded background from rows that
			// have a name.
			if ("".equals(list.get(position).get("kcmc"))) {
				curRowView
						.setBackgroundResource(R.drawable.app_list_corner_shape);
			} else {
				curRowView
						.setBackgroundResource(R.drawable.app_list_corner_shape2);

			}
			// The qqxf cell is set to red on every row.
			qqxf.setTextColor(mContext.getResources().getColor(R.color.red));

			return curRowView;
		}
	}

}
