/*
 * Shows which rooms of a chosen building are free in each two-period slot for a chosen teaching
 * week and weekday. On creation it reads the login and global term data from the course_info
 * preferences, derives the current teaching week, fills a 31-entry week spinner and requests the
 * building list. The building response fills the second spinner and, when it has an item, triggers
 * a room request. Each room response replaces lstSchedule and is rendered for the remembered
 * weekday, or today on the first response. The weekday buttons only re-render that cached list,
 * while changing either spinner sends a new room request.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNRoom;
import com.renberia.app.pdncuteduapp.data.CDNRoomQP;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.MoreActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.CItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

/**
 * Implements CDHttpPost.IHttpPostHandler so CDNet can return responses and failures through
 * getData, getNetError and getDataError; it also listens for clicks on the seven weekday buttons.
 */
public class EmptyRoomActivity extends MyActivity implements View.OnClickListener, CDHttpPost.IHttpPostHandler {

	private ImageButton buttonback, buttonmenu;
	private TextView titleview;
	private ImageButton imgbtn;
	private TitlePopup titlePopup;
	private Spinner weekSpinner, buildingSpinner;
	private Button mondayButton, tuesdayButton, wednesdayButton,
			thursdayButton, fridayButton, saturdayButton, sundayButton;
	ListView roomListView;
	private String roomlist = "";
	/**
	 * Week choices for weekSpinner: IDs "0" to "30" with labels "1周" to "31周", filled once in
	 * onCreate.
	 */
	private List<CItem> zhoudata = new ArrayList<CItem>();
	/**
	 * Building choices for buildingSpinner, appended from the building response, with the building
	 * code as ID and its name as label; the ID is sent as m_JSFQBM in room requests.
	 */
	private List<CItem> jxldata = new ArrayList<CItem>();
	/**
	 * Created in post_NET_BUILDIng_INFO, which runs at the end of onCreate before any callback can
	 * arrive, so the callbacks that dismiss it find it set.
	 */
	private ProgressDialog progressBar;

	String loginString = "";
	String globaldataString = "";
	/**
	 * Current teaching week from calWeekIndex; selectweek starts equal to it and then follows the
	 * week spinner as position + 1.
	 */
	int weekindex = 0;
	int selectweek = 0;
	/**
	 * Year and level taken from the saved global data and sent unchanged in every room request.
	 */
	int academicYear = 0;
	String jbString = "";
	/**
	 * Selected weekday as "1" (Monday) to "7" (Sunday); empty until the first room list arrives,
	 * when On_NET_ROOM_INFO fills it with today.
	 */
	String selectxq = "";

	private int pixflag = 0;

	/**
	 * Marker images under the weekday buttons, index 0 for Monday through 6 for Sunday, so a
	 * marker index is the day number minus 1.
	 */
	private ImageView[] imglist = new ImageView[7];
	
	/**
	 * Screen density read in onCreate before any spinner adapter is set, so SpinnerAdapter.getView
	 * can choose its text size from it.
	 */
	int densityDpi=0;
	// 空教室列表数据
	ArrayList<CDNRoom> lstSchedule = new ArrayList<CDNRoom>();

	/**
	 * Order matters here: calWeekIndex needs globaldataString from preferences, the week spinner
	 * selection needs selectweek from calWeekIndex, and the building request goes last so both
	 * listeners are attached when its response arrives.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The layout is inflated through getParent(), the activity hosting this one; the dialogs
		// and spinner adapters below use the same parent as their context.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.emptyroom, null);

		this.setContentView(viewToLoad);
		preferences = getSharedPreferences("course_info", Activity.MODE_PRIVATE); // 读取指定名称的配置文件

		roomlist = preferences.getString("roomlist", "");

		preferences = getSharedPreferences("course_info", Activity.MODE_PRIVATE); // 读取指定名称的配置文件

		loginString = preferences.getString("loginuser", "");
		globaldataString = preferences.getString("globaldata", "");

		// 计算当前第X周
		calWeekIndex();

        DisplayMetrics  dm = new DisplayMetrics(); 
        
        WindowManager winMgr = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    
        winMgr.getDefaultDisplay().getMetrics(dm);
        
       densityDpi = dm.densityDpi;

		roomListView = (ListView) findViewById(R.id.emptyroomlist); // 获取listview

		// 显示标题名称
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) this.findViewById(R.id.menutitle);
		titleview.setText("空教室");

		// 隐藏右上角的菜单按钮
		 buttonmenu = (ImageButton) this.findViewById(R.id.buttonmenu);
		 buttonmenu.setVisibility(View.GONE);
		
		if (Util.isHighPixels(this) == 1)
			pixflag = 1;
		else
			pixflag = 0;
		
		

		weekSpinner = (Spinner) findViewById(R.id.emptyroomzc);
		buildingSpinner = (Spinner) findViewById(R.id.emptyroomxq);

		// 获取按钮
		mondayButton = (Button) findViewById(R.id.zy);
		mondayButton.setOnClickListener(this);

		tuesdayButton = (Button) findViewById(R.id.ze);
		tuesdayButton.setOnClickListener(this);

		wednesdayButton = (Button) findViewById(R.id.zs);
		wednesdayButton.setOnClickListener(this);

		thursdayButton = (Button) findViewById(R.id.zsi);
		thursdayButton.setOnClickListener(this);

		fridayButton = (Button) findViewById(R.id.zw);
		fridayButton.setOnClickListener(this);

		saturdayButton = (Button) findViewById(R.id.zl);
		saturdayButton.setOnClickListener(this);

		sundayButton = (Button) findViewById(R.id.zr);
		sundayButton.setOnClickListener(this);

		imglist[0] = (ImageView) findViewById(R.id.zyimg);
		imglist[1] = (ImageView) findViewById(R.id.zeimg);
		imglist[2] = (ImageView) findViewById(R.id.zsimg);
		imglist[3] = (ImageView) findViewById(R.id.zsiimg);
		imglist[4] = (ImageView) findViewById(R.id.zwimg);
		imglist[5] = (ImageView) findViewById(R.id.zlimg);
		imglist[6] = (ImageView) findViewById(R.id.zrimg);

		// Builds 31 week entries; for i = 4 the item has ID "4" and label "5周", so spinner
		// position p always means week p + 1.
		for (int i = 0; i < 31; i++) {
			CItem tctdy = new CItem(String.valueOf(i), String.valueOf((i + 1))
					+ "周");
			zhoudata.add(tctdy);
		}

		 SpinnerAdapter kszadapter =new SpinnerAdapter(this.getParent(),android.R.layout.simple_spinner_item,zhoudata);
		
		// 设置下拉列表的风格
		kszadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		weekSpinner.setAdapter(kszadapter);

		// Selects the computed week: selectweek 3 selects position 2 ("3周"); a week of 0 or less
		// falls back to position 0.
		weekSpinner.setSelection(selectweek - 1 >= 0 ? selectweek - 1 : 0, true);
		
		// 添加Spinner事件监听

		weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Positions are zero-based while weeks start at 1.
				selectweek = arg2 + 1;

				// The building list arrives asynchronously, so until the building spinner holds an
				// item there is no building code to send.
				if (buildingSpinner.getSelectedItem() != null)
					post_NET_ROOM_INFO(academicYear, jbString,
							((CItem) buildingSpinner.getSelectedItem()).GetID(),
							selectweek);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		buildingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Uses the week already stored in selectweek, so changing the building keeps the
				// chosen week.
				post_NET_ROOM_INFO(academicYear, jbString,
						((CItem) buildingSpinner.getItemAtPosition(arg2))
								.GetID(), selectweek);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Returns to MoreActivity by starting it in MoreGroupTab.group's local activity manager
		// and making that window's decor view the group's content.
		buttonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MoreActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MoreGroupTab.group.getLocalActivityManager()
						.startActivity("MoreActivity", intent);
				View view = w.getDecorView();
				MoreGroupTab.group.setContentView(view);
			}
		});

		// Sent last so both spinner listeners exist before the response fills the building
		// spinner.
		post_NET_BUILDIng_INFO();
	}

	/**
	 * 计算当前第X周
	 */
	public void calWeekIndex() {

		// If the saved global data parses to null, academicYear, jbString, weekindex and
		// selectweek keep their defaults and the week spinner starts at its first item.
		Gson gsonList = new Gson();
		java.lang.reflect.Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();

		CDNGlobalEdu globalEdu = gsonList.fromJson(globaldataString, type2);
		if (globalEdu != null) {
			academicYear = globalEdu.m_JXND;
			jbString = globalEdu.m_JXJB;

			GregorianCalendar gc = new GregorianCalendar();
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");

			Date dd = new Date();

			// m_KSRQ is multiplied by 1000 before setTimeInMillis, so it holds the term start in
			// seconds.
			gc.setTimeInMillis((long) (globalEdu.m_KSRQ * 1000.0));

			// Both dates are reduced to yyyy-MM-dd strings, dropping the time of day, before
			// Util.getQuot compares them.
			long days = Util
					.getQuot(ft.format(dd), ft.format(gc.getTime()));

			int day = (int) days;

			// Integer division turns the day count into whole weeks added to m_KSZ; for example 17
			// days with m_KSZ 1 gives 17 / 7 + 1 = 3.
			weekindex = day / 7 + globalEdu.m_KSZ;

			selectweek = weekindex;
		}
	}

	/**
	 * 绑定listview的列表数据
	 * 
	 * @param dayIndex
	 *            ，表示第几天（1-7代表周一到周日）
	 */
	public void bindlistview(int dayIndex) {

		// 构造listview的数据集合对象,值为"1"的节次显示标记图片
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> mpHashMap2 = new HashMap<String, Object>();

		mpHashMap2.put("rname", "");
		mpHashMap2.put("co1", "1-2");
		mpHashMap2.put("co2", "3-4");
		mpHashMap2.put("co3", "5-6");
		mpHashMap2.put("co4", "7-8");
		mpHashMap2.put("co5", "9-10");
		mpHashMap2.put("co6", "11-12");

		HashMap<String, Object> mpHashMap = null;

		CDNRoom tempexam;
		String dayStatus = "0000000";

		// Each CDNRoom becomes one row map whose rname holds the room name and whose co keys hold
		// "1" or "".
		for (int i = 0; i < lstSchedule.size(); i++) {

			// m_ZYZT packs seven characters per weekday, Monday first; for dayIndex 3 the
			// substring covers characters 14 to 20, so the string must be at least dayIndex * 7
			// long.
			tempexam = lstSchedule.get(i);

			// 取出当天对应的7位状态
			dayStatus = tempexam.m_ZYZT.substring((dayIndex - 1) * 7,
					dayIndex * 7);

			mpHashMap = new HashMap<String, Object>();

			mpHashMap.put("rname", tempexam.m_JSMC);
			// Character j of the day maps to key co(j+1); with dayStatus "1100000" the keys co1
			// and co2 get "1" and the rest get "".
			for (int j = 0; j < 7; j++) {
				if (dayStatus.substring(j, j + 1).equals("1"))
					mpHashMap.put("co" + (j + 1), "1");
				else
					mpHashMap.put("co" + (j + 1), "");
			}

			list.add(mpHashMap);

		}

		// 新建适配器
		MyListAdapter adapter = new MyListAdapter(this, list);
		// 设置列表的适配器
		roomListView.setAdapter(adapter);
	}

	/** 实例化标题栏弹窗 */
	private void init() {
		// 实例化

		this.titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Eight entries are added; their titles are the strings onitemonclick compares against.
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
	 * 定义菜单项里面的事件
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		/**
		 * Each branch compares the clicked title with a fixed string and, on a match, starts that
		 * activity in FirstGroupTab.group and shows its decor view as the group's content; a title
		 * matching no branch does nothing.
		 */
		@Override
		public void onItemClick(ActionItem item, int position) {
			if ("毕业要求".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SubjectPlanActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("成绩查询".equals(item.mTitle.toString())) {

				Intent intent = new Intent(mContext, SubjectScoreActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);

			}

			if ("缴费查询".equals(item.mTitle.toString())) {

				Intent intent = new Intent(mContext, SubjectCostActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("新增课表".equals(item.mTitle.toString())) {

				Intent intent = new Intent(mContext, AddCourseActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("考试安排".equals(item.mTitle.toString())) {

				Intent intent = new Intent(mContext, ExamActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);

				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("空教室查询".equals(item.mTitle.toString())) {

				Intent intent = new Intent(mContext, EmptyRoomActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("EmptyRoomActivity", intent);

				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("选课结果".equals(item.mTitle.toString())) {

				Intent intent = new Intent(mContext, SelectCourseActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity", intent);

				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("我的课表".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, TodayCourseActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}

			if ("学分绩点".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SubjectPointActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		} // onItemClick
	}

	/** 重写显示内容 **/
	public class MyListAdapter extends BaseAdapter {

		private Activity context; // 运行上下文

		private List<HashMap<String, Object>> list; // 数据集合

		public MyListAdapter(Activity context,
				List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * Inflates a new emptyroomitem row for each call, then shows the room name and sets the
		 * flag drawable on each of the six period images whose co key is "1".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// 将自定义的layout文件转成View层。
			View itemView = context.getLayoutInflater().inflate(
					R.layout.emptyroomitem, null);

			// 获取该行数据
			HashMap<String, Object> info = list.get(position);

			// 取得控件并赋与数据
			TextView textView = (TextView) itemView.findViewById(R.id.roomname);

			ImageView imageView = (ImageView) itemView.findViewById(R.id.diyjk); // 获取各节次的图片控件

			ImageView dejk = (ImageView) itemView.findViewById(R.id.dejk);
			ImageView dsjk = (ImageView) itemView.findViewById(R.id.dsjk);
			ImageView dsijk = (ImageView) itemView.findViewById(R.id.dsijk);
			ImageView dwjk = (ImageView) itemView.findViewById(R.id.jshijk);
			ImageView sysejk = (ImageView) itemView.findViewById(R.id.sysejk);
			
			
			textView.setText((String) info.get("rname"));// 显示第一列，即教室名

			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);

			// 值为"1"的节次显示标记图片
			if (((String) info.get("co1")).equals("1")) {
				// Image views not set here keep whatever the row layout gives them.
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.image_room_flag));
			}
			if (((String) info.get("co2")).equals("1")) {
				dejk.setImageDrawable(getResources().getDrawable(
						R.drawable.image_room_flag));

			}

			if (((String) info.get("co3")).equals("1")) {
				dsjk.setImageDrawable(getResources().getDrawable(
						R.drawable.image_room_flag));

			}

			if (((String) info.get("co4")).equals("1")) {
				dsijk.setImageDrawable(getResources().getDrawable(
						R.drawable.image_room_flag));

			}

			if (((String) info.get("co5")).equals("1")) {
				dwjk.setImageDrawable(getResources().getDrawable(
						R.drawable.image_room_flag));

			}
			if (((String) info.get("co6")).equals("1")) {
				sysejk.setImageDrawable(getResources().getDrawable(
						R.drawable.image_room_flag));

			}
			
			// 每行背景色统一为白色
			int[] bgColors = new int[] { Color.WHITE, Color.rgb(219, 238, 244) };
			itemView.setBackgroundColor(Color.WHITE);

			return itemView;
		}

		/**
		 * Row count equals the number of rooms passed to bindlistview.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Positions double as IDs since the row maps carry no identifier.
		 */
		public long getItemId(int position) {
			return position;
		}
	}

	
	/**
	 * Packs year, level, building code and week into a CDNRoomQP and posts it; the answer returns
	 * through getData as NET_ROOM_INFO. _in_JSMC receives the building spinner's ID, and this
	 * method shows no progress dialog.
	 */
	public void post_NET_ROOM_INFO(int _in_JXND, String _in_JXJB,
			String _in_JSMC, int _in_ZC) {
		CDNRoomQP loginParam = new CDNRoomQP();
		loginParam.m_JB = _in_JXJB;
		loginParam.m_JSFQBM = _in_JSMC;
		loginParam.m_ND = _in_JXND;
		loginParam.m_ZC = _in_ZC;
		// 529: 空教室信息请求
		CDNet.postData(CDNetID.NET_ROOM_INFO, this, loginParam);
	
	}

	/**
	 * Shows a cancelable spinner dialog, then requests the building list with no parameters; the
	 * dialog stays until On_NET_ROOM_INFO, an error callback or an empty building list dismisses
	 * it.
	 */
	public void post_NET_BUILDIng_INFO() {

		progressBar = new ProgressDialog(this.getParent());
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setTitle("提示");
		progressBar.setMessage("正在缓冲中，请稍等.....");
		progressBar.setIndeterminate(false);
		progressBar.setCancelable(true);

		// The cancel button only closes the dialog; the pending request is not touched here.
		progressBar.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.cancel();
			}
		});

		progressBar.show();

		// 530: 教学楼列表请求
		CDNet.postData(CDNetID.NET_ROOM_BUILDING, this,
				null);

	}

	/**
	 * Routes each response to its handler by event id; any other id is ignored.
	 */
	@Override
	public void getData(int eventid, String data) {

		switch (eventid) {
		case CDNetID.NET_ROOM_INFO:
			On_NET_ROOM_INFO(data);
			break;
		case CDNetID.NET_ROOM_BUILDING:
			On_NET_ROOM_BUILDING(data);
			break;
		default:
			break;
		}

	}

	/**
	 * Closes the progress dialog if still shown, then shows an alert whose OK button returns to
	 * MoreActivity the same way as the back button.
	 */
	@Override
	public void getNetError() {

		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}

		new AlertDialog.Builder(this.getParent()).setTitle("网络错误")
				.setMessage("网络连接失败，请确认网络连接")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(mContext, MoreActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = MoreGroupTab.group.getLocalActivityManager()
								.startActivity("MoreActivity", intent);
						View view = w.getDecorView();
						MoreGroupTab.group.setContentView(view);
					}
				}).show();

	}

	/**
	 * Handled exactly like getNetError.
	 */
	@Override
	public void getDataError() {

		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}

		new AlertDialog.Builder(this.getParent()).setTitle("网络错误")
				.setMessage("网络连接失败，请确认网络连接")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(mContext, MoreActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w = MoreGroupTab.group.getLocalActivityManager()
								.startActivity("MoreActivity", intent);
						View view = w.getDecorView();
						MoreGroupTab.group.setContentView(view);
					}
				}).show();
	}

	/**
	 * Replaces lstSchedule with the parsed rows, then renders either the remembered weekday or, on
	 * the first response, today.
	 */
	private void On_NET_ROOM_INFO(String json) {

		// 加载空教室
		// 数据部分
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}

		lstSchedule = CDNet.<CDNRoom> onDataArray(CDNRoom.class, json);

		final Calendar calendar = Calendar.getInstance();
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, while this screen numbers
		// Monday 1 to Sunday 7.
		int todayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		if (selectxq == null || "".equals(selectxq)) {
			// Sunday maps to day 7 and marker index 6; any other day d maps to d - 1, so Wednesday
			// (4) gives day 3 and marker index 2.
			if (todayOfWeek == 1) {
				imglist[6].setVisibility(View.VISIBLE);
				selectxq = "7";
				bindlistview(7);
			} else {
				Integer zString = todayOfWeek - 1;
				imglist[todayOfWeek - 2].setVisibility(View.VISIBLE);
				selectxq =zString.toString();
				bindlistview(zString);
			}
		} else {
			// Responses after a spinner change keep the weekday the user picked.
			bindlistview(Integer.parseInt(selectxq));
		}

	}

	/**
	 * The local lstSchedule shadows the field, so building rows never replace the room list.
	 */
	private void On_NET_ROOM_BUILDING(String json) {

		ArrayList<CDNRoom> lstSchedule = CDNet.<CDNRoom> onDataArray(CDNRoom.class,
				json);
		if (lstSchedule != null) {
			for (CDNRoom rm : lstSchedule) {

				// Each building contributes its code as ID and its name as label.
				CItem tctdy = new CItem(rm.m_JSFQBM, rm.m_JSFQMC);
				jxldata.add(tctdy);
			}
		}

		SpinnerAdapter kszadapter = new SpinnerAdapter(this
				.getParent(),
				android.R.layout.simple_spinner_item, jxldata);

		// 设置下拉列表的风格
		kszadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中

		buildingSpinner.setAdapter(kszadapter);
		buildingSpinner.setSelection(0, true);

		// With no buildings there is nothing to query, so the progress dialog is closed here
		// instead of in On_NET_ROOM_INFO.
		if (buildingSpinner.getSelectedItem() == null) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
			return;
		}
		// The week ID plus 1 gives the same week number selectweek would hold, e.g. ID "2" gives
		// week 3.
		post_NET_ROOM_INFO(academicYear, jbString,
				((CItem) buildingSpinner.getSelectedItem()).GetID(),
				Integer.parseInt(((CItem) weekSpinner.getSelectedItem())
						.GetID()) + 1);
	}

	/**
	 * Hides every weekday marker except the one at index; the caller makes that one visible.
	 */
	private void setvisib(int index) {

		for (int i = 0; i < 7; i++) {
			if (i != index)
				imglist[i].setVisibility(View.GONE);

		}

	}

	/**
	 * Each weekday button shows its marker, hides the others, stores the day in selectxq for later
	 * responses and re-renders lstSchedule for that day without a new request.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.zy:
			imglist[0].setVisibility(View.VISIBLE);
			setvisib(0);
			selectxq = "1";
			bindlistview(1);
			break;
		case R.id.ze:
			imglist[1].setVisibility(View.VISIBLE);
			setvisib(1);
			selectxq = "2";
			bindlistview(2);
			break;
		case R.id.zs:
			imglist[2].setVisibility(View.VISIBLE);
			setvisib(2);
			selectxq = "3";
			bindlistview(3);
			break;

		case R.id.zsi:
			imglist[3].setVisibility(View.VISIBLE);
			setvisib(3);
			selectxq = "4";
			bindlistview(4);
			break;

		case R.id.zw:
			imglist[4].setVisibility(View.VISIBLE);
			setvisib(4);
			selectxq = "5";
			bindlistview(5);
			break;
		case R.id.zl:
			imglist[5].setVisibility(View.VISIBLE);
			setvisib(5);
			selectxq = "6";
			bindlistview(6);
			break;
		case R.id.zr:
			imglist[6].setVisibility(View.VISIBLE);
			setvisib(6);
			selectxq = "7";
			bindlistview(7);
			break;
		}

	}

	/**
	 * Used by both spinners; getView draws the closed spinner showing the item's value text.
	 */
	private class SpinnerAdapter extends ArrayAdapter<CItem> {
		List<CItem> items = new ArrayList<CItem>();
		Context context;

		public SpinnerAdapter(Context context, int textViewResourceId,
				List<CItem> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled view when one is passed in and inflates simple_spinner_item only
			// when none exists.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(this.context);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_item, parent, false);

			}
			TextView tv = (TextView) convertView
					.findViewById(android.R.id.text1);
			// Extra-high density screens get height 28 and text size 13, all others 26 and 15;
			// width 110 and right margin 5 are the same for both.
			if(densityDpi==DisplayMetrics.DENSITY_XHIGH){
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(110, 28);
				rLayoutParams.setMargins(0, 0, 5, 0);
				tv.setLayoutParams(rLayoutParams);
				tv.setText(this.items.get(position).GetValue());
				tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
				tv.setTextSize(13);
			}else {
				LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(110, 26);
				rLayoutParams.setMargins(0, 0, 5, 0);
				tv.setLayoutParams(rLayoutParams);
				tv.setText(this.items.get(position).GetValue());
				tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
				tv.setTextSize(15);
			}

			return convertView;
		}
	}
}
