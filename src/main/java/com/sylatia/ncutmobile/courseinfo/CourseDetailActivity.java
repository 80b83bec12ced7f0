/*
 * Shows one timetable entry from the launching intent's extras and lets the user delete it from
 * the course list saved as JSON in the "course_info" preferences under a per-user key. onCreate
 * first opens the preferences and loads the logged-in user, because the storage key needs that
 * user's ID. It then fills the labels and wires the back and delete buttons. Both buttons end in
 * ret, which replaces the shared tab group's content with either the day view or the info screen,
 * passing back the week and sort values the caller supplied.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.MyInfoActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailActivity extends MyActivity{
			
	
	private TextView kcmcdetail;
	private TextView coursedetailsj;	//上课时间
	private TextView coursedetailjs;	//教师
	private TextView coursedetaildd;	//地点
	private TextView coursedetailzc;	//周次
	private TextView coursedetaildydd;
	private TextView coursedetaildysj;
	private Button deletebtnButton;     //删除

	private ImageButton buttonback;
	private ImageButton buttonmenu;
	
	
	private TextView titleview;
	/**
	 * Course name, hbbz and jsbh together identify the entry to remove from the stored list; all
	 * three come from the intent.
	 */
	private String kcmc = "";
	private String hbbz = "";
	private String jsbh = "";
	
	/**
	 * JSON array of the user's courses, read once in onCreate; the delete handler parses this copy
	 * rather than reading the preferences again.
	 */
	private String courselist;
	
	/**
	 * Indexed by skxq minus one, so skxq must be 1 to 7; 1 gives "周一".
	 */
	private String[] xq = { "周一", "周二", "周三", "周四","周五", "周六", "周日" };

	private CDNLogin login;
	
	ArrayList<CDNClass> lstSchedule;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.coursedetail);
		
		
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		
		// Must run after preferences is assigned and before the course list is read, because that
		// key appends login.m_UserID.
		initlogindata();
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("课程信息");

		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		
		
		courselist = preferences.getString("courseinfo" + login.m_UserID, "");
		
		kcmcdetail = (TextView) findViewById(R.id.kcmcdetail);
		kcmcdetail.setText(getIntent().getStringExtra("kcmc"));
		kcmc = getIntent().getStringExtra("kcmc");
		
		coursedetailsj = (TextView) findViewById(R.id.coursedetailsj);
		
		
		// For any unit other than "整周" the weekday is prefixed, e.g. skxq 3 and skdw "1-2节" give
		// "周三 1-2节"; a missing skxq defaults to 1, the first label.
		if (!"整周".equals(getIntent().getStringExtra("skdw")))
			coursedetailsj.setText(xq[getIntent().getIntExtra("skxq", 1) - 1] + " " + getIntent().getStringExtra("skdw"));
		else
			coursedetailsj.setText(getIntent().getStringExtra("skdw"));

		
		coursedetailzc = (TextView) findViewById(R.id.coursedetailzc);
		coursedetailzc.setText(getIntent().getStringExtra("zc") + "周");
			
		
		coursedetailjs = (TextView) findViewById(R.id.coursedetailjs);
		coursedetailjs.setText(getIntent().getStringExtra("skjs"));
		
		coursedetaildd = (TextView) findViewById(R.id.coursedetaildd);
		coursedetaildd.setText(getIntent().getStringExtra("skdd"));
		
		coursedetaildydd = (TextView) findViewById(R.id.coursedetaildydd);
		coursedetaildydd.setTextColor(Color.parseColor("#79174A"));
		coursedetaildydd.setText(getIntent().getStringExtra("dydd"));
		
		coursedetaildysj = (TextView) findViewById(R.id.coursedetaildysj);
		coursedetaildysj.setTextColor(Color.parseColor("#79174A"));
		coursedetaildysj.setText(getIntent().getStringExtra("dysj"));
		
		deletebtnButton = (Button) findViewById(R.id.deletecourse);
		hbbz = getIntent().getStringExtra("hbbz");
		jsbh = getIntent().getStringExtra("jsbh");
		// The delete button is hidden when either hbbz or jsbh is non-empty, so only entries with
		// both blank can be deleted from here.
		if (getIntent().getStringExtra("hbbz") != null && 
				!"".equals(getIntent().getStringExtra("hbbz"))
				|| (getIntent().getStringExtra("jsbh") != null && 
				!"".equals(getIntent().getStringExtra("jsbh")))){
			deletebtnButton.setVisibility(View.GONE);
		}
		
		
		// Copied into finals so both click listeners can pass them to ret; missing indices default
		// to -1.
		final int weekindex = getIntent().getIntExtra("weekindex", -1);
		final int weekallindex = getIntent().getIntExtra("weekallindex", -1);
		final String kcsort = getIntent().getStringExtra("kcsort");
		final String week = getIntent().getStringExtra("selectweek");
		final String m_xq = getIntent().getStringExtra("selectxq");
		//返回课表
		buttonback.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View arg0)
			{
				ret(week, weekindex, weekallindex, kcsort, m_xq);
			}
		});
		
		//删除课程
		deletebtnButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// The dialog is built on the parent activity, the one that hosts this screen in
				// the tab group.
				AlertDialog.Builder builder = new AlertDialog.Builder(CourseDetailActivity.this.getParent());
				builder.setMessage("确认要删除课程吗？");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						CDNClass cl;
						int k = -1;
						
						Gson gson = new Gson();  
						Type type = new TypeToken<List<CDNClass>>() {  
						}.getType();
						
						// Gson returns null for an empty string, in which case the search loop is
						// skipped and k stays -1.
						ArrayList<CDNClass> tclasslist = gson.fromJson(courselist, type);  
						if(tclasslist!=null)
						for(int i=0;i<tclasslist.size();i++)
						{
							cl = tclasslist.get(i);
							
							// A match needs name, hbbz and jsbh all equal; k keeps the last
							// matching index, so with matches at 0 and 2 only index 2 is removed.
							if(cl.m_KCMC.equals(kcmc)&&cl.m_HBBZ.equals(hbbz)&&cl.m_JSBH.equals(jsbh))
							{
								k = i;
							}
						}
						
						// 只在找到匹配课程时删除
						if (k >= 0)
							tclasslist.remove(k);
							
							
						// The list, shortened or not, is written back under the same per-user key
						// before navigating away; commit writes synchronously.
						String beanListToJson = gson.toJson(tclasslist, type);  
						
						
						SharedPreferences.Editor editor = 
							preferences.edit();
						editor.putString("courseinfo" + login.m_UserID, beanListToJson);
						editor.commit();
						
						ret(week, weekindex, weekallindex, kcsort, m_xq);
					
					}
				});
				builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});

	}
	
	/**
	 * Parses the "loginuser" preference as a JSON list of logins and keeps the first; login is
	 * left unchanged when the value is absent, empty or an empty array.
	 */
	public void initlogindata() {
		
		 Gson gsonList = new Gson();
		 String loginuser;
		
		
				
		loginuser = preferences.getString("loginuser", "");
	
		
		Type typelogin = new TypeToken<List<CDNLogin>>() {  
		}.getType(); 
		
		ArrayList<CDNLogin> loginlist2 = gsonList.fromJson(loginuser, typelogin); 
		if(loginlist2!=null&&loginlist2.size()>0){
			login = loginlist2.get(0);
		}
		
	}
	
	/**
	 * Picks the return screen. A non-empty week together with a selectedXq other than "" opens the
	 * day view, with week parsed as an int, so it must be numeric, e.g. "5" gives 5. Otherwise the
	 * info screen opens with the original indices and sort key. A null selectedXq still passes the
	 * "" check. In both branches the started activity's decor view becomes the tab group's
	 * content.
	 */
	public void ret(String week, int weekindex, int weekallindex, String kcsort, String selectedXq) {
		if (week != null && !"".equals(week) && !"".equals(selectedXq)) {
			Intent intent = new Intent(CourseDetailActivity.this, TodayCourseActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("weekindex", Integer.parseInt(week));
			intent.putExtra("xq", selectedXq);
			Window w = FirstGroupTab.group.getLocalActivityManager()
				.startActivity("TodayCourseActivity",intent);
			View view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
		} else {
			Intent intent = new Intent(CourseDetailActivity.this, MyInfoActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("weekindex", weekindex);
			intent.putExtra("weekallindex", weekallindex);
			intent.putExtra("xq", selectedXq);
			intent.putExtra("kcsort", kcsort);
			Window w = FirstGroupTab.group.getLocalActivityManager()
				.startActivity("MyInfoActivity",intent);
			View view = w.getDecorView();
			FirstGroupTab.group.setContentView(view);
		}
	}
	
}
