/*
 * Shows one day of a cached timetable for a chosen teaching week, and lets the user change the day
 * or week, refresh from the server or open related screens. onCreate reads saved login and term
 * JSON from the "course_info" preferences, computes the current week and calls bindlistview.
 * bindlistview filters the stored course JSON by day, week range and odd/even week and feeds
 * MyAdapter. Day buttons and the week spinner update the shared selectxq and selectweek fields and
 * rebind. The back button runs isnet; the server reply is merged with locally kept entries, saved
 * and rebound. Other screens replace FirstGroupTab.group's content view.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.MyInfoActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.CItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs as a child of the activity group behind FirstGroupTab.group, so layouts, dialogs and the
 * spinner adapter use getParent() as context, and navigation goes through that group's
 * LocalActivityManager. It is also the handler passed to CDNet.postData, so network results arrive
 * in getData, getNetError and getDataError.
 */
public class TodayCourseActivity extends MyActivity implements  View.OnClickListener,CDHttpPost.IHttpPostHandler {
	
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	//标题控件
	private TextView titleview;
	private Button sundayButton;
	private Button mondayButton;
	private Button tuesdayButton;
	private Button wednesdayButton;
	private Button thursdayButton;
	private Button fridayButton;
	private Button saturdayButton;
	/**
	 * JSON array of CDNClass for the logged-in user, read from key "courseinfo" plus the user ID.
	 * bindlistview parses it afresh on every call, and the network handlers overwrite it after
	 * saving a refresh.
	 */
	private String courselist="";
	/**
	 * CDNGlobalEdu JSON whose m_KSRQ, m_KSZ, m_JSZ, m_JXJB and m_JXND drive the week calculation,
	 * the spinner length and refresh requests; initlogindata, calWeekIndex and bindlistview each
	 * parse it separately.
	 */
	private String globaldataString="";
	private Spinner weekSpinner;
	private ImageButton imgbtn;
	private Button todaybtn;
	private Button weekbtn;
	private Button allbtn;
	private Button sjbtn;
	private ListView listView;//内容表格显示。
	/**
	 * Marker images for the seven day buttons: index 0 is Monday (button zy) through index 6 for
	 * Sunday (button zr). The index equals the day number in selectxq minus one.
	 */
	private ImageView[] dayImages = new ImageView[7];
	/**
	 * Only the length is read: MyAdapter alternates two row backgrounds by position modulo this
	 * length.
	 */
	private int[] colors = new int[] { 0x30FF0000, 0x300000FF };
	/**
	 * Spinner entries; an entry's position plus one is the week number bound when it is selected.
	 */
	private List<CItem> weekItems = new ArrayList<CItem>();
	/**
	 * Week computed from today by calWeekIndex; it stays 0 when no global data is stored.
	 */
	int weekindex=0;
	/**
	 * Currently shown week, 1-based. It starts as weekindex, may be overridden by the "weekindex"
	 * intent extra, and is changed by the spinner.
	 */
	int selectweek=0;
	/**
	 * Selected day as a string "1" to "7", Monday to Sunday, matched against each course's m_SKXQ
	 * and passed to the detail screen as "selectxq".
	 */
	String selectxq="";
	private String loginString;
	/**
	 * First element of the stored login list; stays null when that list is empty.
	 */
	private CDNLogin loginuser;
	/**
	 * Parsed global data. When it is null, isnet sends no request and no numbered week entries are
	 * built for the spinner.
	 */
	private CDNGlobalEdu glouble;
	private TitlePopup titlePopup;
	/**
	 * Created and shown only in isnet; the response callbacks dismiss it, so they rely on isnet
	 * having run first.
	 */
	private ProgressDialog progressBar;
   
	private int pixflag=0;
	int densityDpi=0;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    //获取Context
	    mContext = this;	    
	    // All cached data for this screen lives in this private preferences file: the login list,
	    // the global data and one course list per user.
	    preferences  = getSharedPreferences("course_info",Context.MODE_PRIVATE);   
		loginString= preferences.getString("loginuser","");
		globaldataString = preferences.getString("globaldata","");
		
		// Must run before the branch below, which reads loginuser to build the course key.
		initlogindata();
		// With no stored login, either empty or an empty JSON array, the login screen is opened
		// with tab index 2 and this activity sets no content view.
		if(loginString==null || "".equals(loginString) || "[]".equals(loginString))
		{
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(this,LoginActivity.class);
			startActivity(MyIntent); 
		}
		else
		{
			// The course cache is per user, so a different account reads a different key.
			courselist = preferences.getString("courseinfo"+loginuser.m_UserID,"");
			 // Inflated with the parent activity's context because this view is shown inside the
			 // host group.
			 View viewToLoad = LayoutInflater.from(this.getParent()).inflate(R.layout.todaycourse,null);
			//设置布局显示
				setContentView(viewToLoad);
				DisplayMetrics dm = new DisplayMetrics();
				WindowManager winMgr=(WindowManager)mContext.getApplicationContext().getSystemService(WINDOW_SERVICE);
				winMgr.getDefaultDisplay().getMetrics(dm);
			 // Stored for SpinnerAdapter, which sizes its label by exact density bucket.
			 densityDpi=dm.densityDpi;
			buttonback=(ImageButton) findViewById(R.id.buttonback);
			titleview=(TextView)findViewById(R.id.menutitle);
			
			titleview.setText("我的课表");
			buttonmenu=(ImageButton)findViewById(R.id.buttonmenu);
			buttonback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The back button triggers a refresh: isnet re-downloads the schedule, and its
					// boolean result is ignored here.
					isnet();
				}
			});
			weekSpinner=(Spinner)findViewById(R.id.spinner1);
			weekbtn =(Button)findViewById(R.id.weekbtn);
			weekbtn.setOnClickListener(this);
			allbtn =(Button)findViewById(R.id.allbtn);
			allbtn.setOnClickListener(this);
			sjbtn =(Button)findViewById(R.id.sjbtn);
			sjbtn.setOnClickListener(this);//实践课程
			
			// init creates titlePopup, so it must run before the popup listener is set further
			// down.
			init();
			// Sets selectweek to the computed current week; the intent extras read next may
			// replace the week and the day.
			calWeekIndex();
			Intent MyIntent = getIntent();
			// -1 means no week was passed, which keeps the computed week.
			int selectweekInt=MyIntent.getIntExtra("weekindex", -1);
			 selectxq=MyIntent.getStringExtra("xq");
			if(selectweekInt!=-1)
			{
				selectweek=selectweekInt;
			}
			buttonmenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					titlePopup.show(v);
				}
			});
			if(Util.isHighPixels(this)==1)
				pixflag=1;
			else
				pixflag=0;
			titlePopup.setItemOnClickListener(new onitemonclick());
			todaybtn=(Button)findViewById(R.id.todaybtn);
			todaybtn.setBackgroundResource(R.drawable.button_schedule_2);
			todaybtn.setOnClickListener(this);
			listView = (ListView) findViewById(R.id.todaylist);
			
			mondayButton=(Button) findViewById(R.id.zy);
			mondayButton.setOnClickListener(this);

			tuesdayButton=(Button) findViewById(R.id.ze);
			tuesdayButton.setOnClickListener(this);

			wednesdayButton=(Button) findViewById(R.id.zs);
			wednesdayButton.setOnClickListener(this);

			thursdayButton=(Button) findViewById(R.id.zsi);
			thursdayButton.setOnClickListener(this);

			fridayButton=(Button) findViewById(R.id.zw);
			fridayButton.setOnClickListener(this);

			saturdayButton=(Button) findViewById(R.id.zl);
			saturdayButton.setOnClickListener(this);

			sundayButton=(Button) findViewById(R.id.zr);
			sundayButton.setOnClickListener(this);

			
			dayImages[0] = (ImageView) findViewById(R.id.zyimg);
			dayImages[1] = (ImageView) findViewById(R.id.zeimg);
			dayImages[2] = (ImageView) findViewById(R.id.zsimg);
			dayImages[3] = (ImageView) findViewById(R.id.zsiimg);
			dayImages[4] = (ImageView) findViewById(R.id.zwimg);
			dayImages[5] = (ImageView) findViewById(R.id.zlimg);
			dayImages[6] = (ImageView) findViewById(R.id.zrimg);

			
			// Calendar.DAY_OF_WEEK counts Sunday as 1 and Saturday as 7, while this screen numbers
			// Monday 1 to Sunday 7, and the branches below convert. Example: Wednesday gives 4, so
			// the day string is "3" and the marker index is 2.
			Calendar c = Calendar.getInstance(); 
			//取得星期几
			int xqa = c.get(Calendar.DAY_OF_WEEK);
			// A day passed in the intent wins over today; it must be "1" to "7" to index
			// dayImages.
			if(selectxq!=null && !"".equals(selectxq) )
			{
				dayImages[Integer.parseInt(selectxq)-1].setVisibility(View.VISIBLE);
				bindlistview(selectweek,selectxq);
			}
			else if(xqa==1){//周日
				dayImages[6].setVisibility(View.VISIBLE);
				selectxq="7";
				bindlistview(selectweek,"7");
	        }
			else{//周一至周六
				String dayString = String.valueOf(xqa-1);
				dayImages[xqa-2].setVisibility(View.VISIBLE);
				selectxq = dayString;
				bindlistview(selectweek,dayString);
			}
			
			// With a week of at least 1, one spinner entry is built per week up to m_JSZ;
			// otherwise a single placeholder labelled week 0 is shown.
			if(selectweek-1>=0){
				weekItems=new ArrayList<CItem>();
				if(glouble!=null)
				{

					for(int i=0; i<glouble.m_JSZ;i++)
					{

						// Entry i has id i and label i+1 followed by 周; for example, i=0 gives
						// "1周".
						CItem tctdy = new CItem((i)+"",(i+1)+"周");
						weekItems.add(tctdy);

					}
				}
			}
			else{
				weekItems=new ArrayList<CItem>();
				CItem tctdy = new CItem("-1","0周");
				weekItems.add(tctdy);
			}
			SpinnerAdapter weekAdapter = new SpinnerAdapter(this.getParent(),android.R.layout.simple_spinner_item, weekItems);  
			//为适配器设置下拉列表下拉时的菜单样式。  
			weekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			//将适配器添加到下拉列表上  
			weekSpinner.setAdapter(weekAdapter);
			// The spinner position is the week minus one, capped at the last entry. Example: week
			// 20 with m_JSZ 18 gives position 19, which is clamped to 17, shown as week 18.
			int startPosition=0;
			if(selectweek-1>=0){
				startPosition=selectweek-1;
			}
			if(glouble!=null && startPosition>=glouble.m_JSZ)
			{
				startPosition=glouble.m_JSZ-1;
			}
			weekSpinner.setSelection(startPosition,true);
			weekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 

					  

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Maps position to week: position 4 selects week 5. The day stays as
						// selectxq.
						selectweek=arg2+1;
						bindlistview(arg2+1,selectxq);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						
					}


				}   );
		}
		
	}
	
	/**
	 * glouble is always overwritten by the parse result, while loginuser is set only when the
	 * login list has at least one element.
	 */
	public void initlogindata()
    {
    	//初始化登录数据
    	Gson gsonList = new Gson();
     	Type type2 = new TypeToken<CDNGlobalEdu>(){}.getType();
    	glouble = gsonList.fromJson(globaldataString,type2);
    	Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();
    	List<CDNLogin> loginlist2 = gsonList.fromJson(loginString, typelogin);
    	if(loginlist2!=null && loginlist2.size()>0)
    	{
    		loginuser=loginlist2.get(0);
    	}
    }
	/**
	 * Returns false only when no network is available, after a toast; otherwise it returns true,
	 * whether or not a request was sent. The reply comes back through getData.
	 */
	public boolean isnet(){
		ConnectivityManager cManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info= cManager.getActiveNetworkInfo();
		if(info!=null && info.isAvailable()){
			// A request goes out only with both loginuser and glouble present.
			if(loginuser!=null && glouble!=null)
			{
				// The dialog is built on the parent activity, like the layout; its cancel button
				// only closes the dialog.
				progressBar = new ProgressDialog(this.getParent());
		        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        progressBar.setTitle("提示");
		        progressBar.setMessage("正在缓冲中，请稍等.....");
		        progressBar.setIndeterminate(false);
		        progressBar.setCancelable(true);
		        progressBar.setButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		        progressBar.show();
				// Only user type 1 (student) and 2 (teacher) send a request; any other type leaves
				// the dialog showing with nothing posted.
				if(loginuser.m_UserType==1)
				{
					post_NET_SCHEDULE_STUDENT(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
				}
				else if(loginuser.m_UserType==2)
				{
					post_NET_SCHEDULE_TEACHER(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
				}
			}
		} else {
			//网络没链接
			     Toast.makeText(mContext, "网络连接错误！", 500) .show();
			return false;
		}		
		return true;
	}
	
	
	
	 
    /**
     * Derives the current teaching week from today and the global data, storing it in both
     * weekindex and selectweek; with no global data both stay unchanged.
     */
    public void calWeekIndex()
    {
    	Gson gsonList = new Gson();
 		Type type2 = new TypeToken<CDNGlobalEdu>(){}.getType();
 		CDNGlobalEdu globalEdu = gsonList.fromJson(globaldataString,type2);
 		if(globalEdu!=null)
 		{
	        GregorianCalendar gc=new GregorianCalendar();
	        SimpleDateFormat   ft   =   new   SimpleDateFormat ("yyyy-MM-dd");
	        Date dd = new Date();
	        // m_KSRQ is seconds since the epoch; multiplying by 1000.0 gives the milliseconds that
	        // setTimeInMillis expects.
	        gc.setTimeInMillis((long)(globalEdu.m_KSRQ*1000.0));
	        // Both dates are reduced to yyyy-MM-dd strings, which drops the time of day, before
	        // Util.getQuot turns them into a day count.
	        long days=Util.getQuot(ft.format(dd), ft.format(gc.getTime()));     	
	    	int day=(int)days;
	    	// Whole weeks elapsed plus the starting week number. Example: if getQuot gives 15 and
	    	// m_KSZ is 1, then 15/7 is 2, so the week is 3. Integer division truncates toward
	    	// zero, so a count of -3 also gives 0 elapsed weeks.
	    	weekindex=day/7+globalEdu.m_KSZ;
	    	selectweek=weekindex;
    	}
    }
	/**
	 * 解析本地课表数据，显示所选周次和星期的课程，整周实践课排在最后
	 */
	ArrayList<CDNClass> lstSchedule;
	/**
	 * Each call re-reads courselist, so after a refresh it shows the new data. Rows with a timed
	 * unit are sorted by m_SKDY. Whole-week entries, where m_SKDY and m_SKXQ are both 0, match
	 * every day and are appended after the timed rows. The method replaces the shared list field
	 * and the ListView adapter.
	 */
	private void bindlistview(int selectwk,String zhou){
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNClass>>(){}.getType();
		// A null parse, meaning nothing is stored, leaves both lists empty, so the view is
		// cleared.
		lstSchedule = gson.fromJson(courselist,type);
		ComparatorList comparatorList=new ComparatorList();
		list = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> sjlist = new ArrayList<HashMap<String, Object>>();
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>(){}.getType();
		CDNGlobalEdu edu = gsonList.fromJson(globaldataString,type2);
		if(lstSchedule!=null)
		{
			for(int i=0;i<lstSchedule.size();i++)
			{
				// An entry is kept when the day matches or the entry is whole-week, and the week
				// lies within m_KSZ to m_JSZ inclusive.
				if((zhou.equals(String.valueOf(lstSchedule.get(i).m_SKXQ)) || (lstSchedule.get(i).m_SKDY==0 && lstSchedule.get(i).m_SKXQ==0)) 
						&& lstSchedule.get(i).m_KSZ<=selectwk && lstSchedule.get(i).m_JSZ>=selectwk )
				{
					// Even weeks keep m_DSZ 0 or 2, and the odd-week branch keeps 0 or 1. Example:
					// week 6 keeps a course with m_DSZ 2 and skips one with m_DSZ 1.
					if(selectwk%2==0)//双周
					{
						if(lstSchedule.get(i).m_DSZ==0 || lstSchedule.get(i).m_DSZ==2)
						{
					HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
					
					// Teaching unit n maps to periods 2n-1 to 2n; for example, unit 3 is "5-6".
					// Any other unit that is not whole-week leaves "skdw" unset, so that column
					// shows blank.
					if(lstSchedule.get(i).m_SKDY==1)
		                {
						mpHashMap.put("skdw" , "1-2");
		                }
					 else if(lstSchedule.get(i).m_SKDY==2)
		                {
		                	
						    mpHashMap.put("skdw" , "3-4");
		                }
					 else if(lstSchedule.get(i).m_SKDY==3)
		                {
						    mpHashMap.put("skdw" , "5-6");
		                }
					 else if(lstSchedule.get(i).m_SKDY==4)
		                {
						    mpHashMap.put("skdw" , "7-8");
		                }
					 else if(lstSchedule.get(i).m_SKDY==5)
		                {
						    mpHashMap.put("skdw" , "9-10");
		                }
					 else if(lstSchedule.get(i).m_SKDY==6)
		                {
							mpHashMap.put("skdw" , "11-12");
		                } 
					 else if(lstSchedule.get(i).m_SKDY==0 && lstSchedule.get(i).m_SKXQ==0)
		                {
							mpHashMap.put("skdw" , "整周");
		                }
					mpHashMap.put("kcmc" , lstSchedule.get(i).m_KCMC);
					mpHashMap.put("jsxm" , "教师:"+lstSchedule.get(i).m_JSXM);
					mpHashMap.put("jsmc" , "地点："+lstSchedule.get(i).m_JSMC);
					// Week span label, tagged "(双)" when m_DSZ is nonzero; in this branch that can
					// only be 2.
					if(lstSchedule.get(i).m_DSZ==0)
					{
					mpHashMap.put("zc" , "周次:"+lstSchedule.get(i).m_KSZ+"-"+lstSchedule.get(i).m_JSZ);
					}
					else
					{
						mpHashMap.put("zc" , "周次:"+lstSchedule.get(i).m_KSZ+"-"+lstSchedule.get(i).m_JSZ+"(双)");
					}
					// Unprefixed copies used by the comparator, by MyAdapter's colouring and by
					// the detail screen bundle.
					mpHashMap.put("skdy" , lstSchedule.get(i).m_SKDY);
					mpHashMap.put("skxq" , lstSchedule.get(i).m_SKXQ);
					mpHashMap.put("dysj" , lstSchedule.get(i).m_DYSJ);
					mpHashMap.put("dydd" , lstSchedule.get(i).m_DYDD);
					mpHashMap.put("skdd" , lstSchedule.get(i).m_JSMC);
					mpHashMap.put("skjs" , lstSchedule.get(i).m_JSXM);
					mpHashMap.put("hbbz" , lstSchedule.get(i).m_HBBZ);
					mpHashMap.put("jsbh" , lstSchedule.get(i).m_JSBH);
					mpHashMap.put("jsbbh" , lstSchedule.get(i).m_JSBBM);
					// Whole-week entries go to sjlist so they land after the sorted timed rows.
					if(lstSchedule.get(i).m_SKDY==0 && lstSchedule.get(i).m_SKXQ==0)
					{
						sjlist.add(mpHashMap);
					}
					else
					{
						list.add(mpHashMap);
					}
						}
				}
				else
					{//单周
						// Odd-week branch, mirroring the one above; here a nonzero m_DSZ can only
						// be 1 and is tagged "(单)".
						if(lstSchedule.get(i).m_DSZ==0 || lstSchedule.get(i).m_DSZ==1)
						{
						HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
						
						if(lstSchedule.get(i).m_SKDY==1)
			                {
							mpHashMap.put("skdw" , "1-2");
			                }
						 else if(lstSchedule.get(i).m_SKDY==2)
			                {
						    mpHashMap.put("skdw" , "3-4");
			                }

						 else if(lstSchedule.get(i).m_SKDY==3)
			                {
							mpHashMap.put("skdw" , "5-6");
			                }
						 else if(lstSchedule.get(i).m_SKDY==4)
			                {
							mpHashMap.put("skdw" , "7-8");
			                }
						 else if(lstSchedule.get(i).m_SKDY==5)
			                {
							mpHashMap.put("skdw" , "9-10");
			                }
						 else if(lstSchedule.get(i).m_SKDY==6)
			                {
							mpHashMap.put("skdw" , "11-12");
			                } 
						 else if(lstSchedule.get(i).m_SKDY==0 && lstSchedule.get(i).m_SKXQ==0)
			                {
							mpHashMap.put("skdw" , "整周");
			                }
						mpHashMap.put("kcmc" , lstSchedule.get(i).m_KCMC);
						mpHashMap.put("jsxm" , "教师:"+lstSchedule.get(i).m_JSXM);
						mpHashMap.put("jsmc" , "地点："+lstSchedule.get(i).m_JSMC);
						if(lstSchedule.get(i).m_DSZ==0)
						{
						mpHashMap.put("zc" , "周次:"+lstSchedule.get(i).m_KSZ+"-"+lstSchedule.get(i).m_JSZ);
						}
						else
						{
							mpHashMap.put("zc" , "周次:"+lstSchedule.get(i).m_KSZ+"-"+lstSchedule.get(i).m_JSZ+"(单)");
						}
						mpHashMap.put("skdy" , lstSchedule.get(i).m_SKDY);
						mpHashMap.put("skxq" , lstSchedule.get(i).m_SKXQ);
						mpHashMap.put("dysj" , lstSchedule.get(i).m_DYSJ);
						mpHashMap.put("dydd" , lstSchedule.get(i).m_DYDD);
						mpHashMap.put("skdd" , lstSchedule.get(i).m_JSMC);
						mpHashMap.put("skjs" , lstSchedule.get(i).m_JSXM);
						mpHashMap.put("hbbz" , lstSchedule.get(i).m_HBBZ);
						mpHashMap.put("jsbh" , lstSchedule.get(i).m_JSBH);
						mpHashMap.put("jsbbh" , lstSchedule.get(i).m_JSBBM);
						if(lstSchedule.get(i).m_SKDY==0 && lstSchedule.get(i).m_SKXQ==0)
						{
							sjlist.add(mpHashMap);
						}
						else
						{
							list.add(mpHashMap);
						}
						}
					}
				}
			}
		}
		// Only the timed rows are sorted, which keeps whole-week entries last even though their
		// unit is 0.
		Collections.sort(list,comparatorList);
		list.addAll(sjlist);
		// The five column keys map in order onto the row's five TextViews.
		MyAdapter adapter = new MyAdapter(this,list,R.layout.todaycourselistitem,new String[] { "skdw","kcmc","jsxm", "jsmc", "zc" }, 
				new int[] {R.id.textView1,R.id.textView2,R.id.textView3,R.id.classroom,R.id.classweek}); 
		
		listView.setAdapter(adapter);
		// Opens CourseDetailActivity inside the host group with the row data plus the current week
		// and day.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> a, View v,int position,long id) {
		    	ListView listView = (ListView)a;
		        HashMap<String, Object> mp = (HashMap<String, Object>) listView.getItemAtPosition(position);
		        int seweek=selectweek;
		        String xq=selectxq;
		        Intent intent = new Intent(TodayCourseActivity.this, CourseDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		      	Bundle bundle=new Bundle();
		      	// skxq was stored as a boxed int, so it is read with an Integer cast and put as an
		      	// int; the other keys are passed as strings.
		      	bundle.putInt("skxq", (Integer) mp.get("skxq"));
		      	bundle.putString("skdw", (String) mp.get("skdw"));
		      	bundle.putString("zc", (String) mp.get("zc"));
		      	bundle.putString("skjs", (String) mp.get("skjs"));
		      	bundle.putString("skdd", (String) mp.get("skdd"));
		      	bundle.putString("dysj", (String) mp.get("dysj"));
		      	bundle.putString("dydd", (String) mp.get("dydd"));
		      	bundle.putString("kcmc", (String) mp.get("kcmc"));
		      	bundle.putString("hbbz", (String) mp.get("hbbz"));
		      	bundle.putString("jsbh", (String) mp.get("jsbh"));
		      	bundle.putString("selectweek", String.valueOf(seweek));
		      	bundle.putString("selectxq", xq);
		      	intent.putExtras(bundle);
		      	// The group's LocalActivityManager starts the activity under this id, and its
		      	// decor view replaces the group's content view, the navigation pattern used
		      	// throughout this class.
		      	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("CourseDetailActivity", intent);
		      	View view = w.getDecorView();
		      	FirstGroupTab.group.setContentView(view);
		      	
		    }
		});
	}

	/**
	 * Rows currently shown. MyAdapter reads this field directly by position, so it must stay the
	 * same list that was handed to the adapter.
	 */
	private ArrayList<HashMap<String, Object>> list=null;
	/**
	 * Popup titles must match the strings compared in onitemonclick, which dispatches by title
	 * rather than by position.
	 */
	private void init() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT);

		titlePopup.addAction(new ActionItem(this, "我的课表", R.drawable.button_main_menu_301_w));
		titlePopup.addAction(new ActionItem(this, "新增课表", R.drawable.button_main_menu_302_w));
		titlePopup.addAction(new ActionItem(this, "选课结果", R.drawable.button_main_menu_303_w));
		titlePopup.addAction(new ActionItem(this, "成绩查询", R.drawable.button_main_menu_304_w));
		titlePopup.addAction(new ActionItem(this, "考试安排", R.drawable.button_main_menu_305_w));
		titlePopup.addAction(new ActionItem(this, "毕业要求", R.drawable.button_main_menu_306_w));
		titlePopup.addAction(new ActionItem(this, "学分绩点", R.drawable.button_main_menu_307_w));
		titlePopup.addAction(new ActionItem(this, "缴费查询", R.drawable.button_main_menu_308_w));

	}
	@Override
	public void onClick(View v) {
		// Only the week, all and practice buttons use this intent.
		Intent intent =new Intent(this, MyInfoActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		switch (v.getId()) {
		// Each day button shows its marker, hides the other six, records the day and rebinds for
		// the current week.
		case R.id.zy:
			dayImages[0].setVisibility(View.VISIBLE);
			setvisib(0);
			selectxq="1";
        	bindlistview(selectweek,"1");
			break;
		case R.id.ze:
			dayImages[1].setVisibility(View.VISIBLE);
			setvisib(1);
			selectxq="2";
        	bindlistview(selectweek,"2");
			break;
		case R.id.zs:
			dayImages[2].setVisibility(View.VISIBLE);
			setvisib(2);
			selectxq="3";
        	bindlistview(selectweek,"3");
			break;
		case R.id.zsi:
			dayImages[3].setVisibility(View.VISIBLE);
			setvisib(3);
			selectxq="4";
        	bindlistview(selectweek,"4");
			break;
		case R.id.zw:
			dayImages[4].setVisibility(View.VISIBLE);
			setvisib(4);
			selectxq="5";
        	bindlistview(selectweek,"5");
			break;
		case R.id.zl:
			dayImages[5].setVisibility(View.VISIBLE);
			setvisib(5);
			selectxq="6";
        	bindlistview(selectweek,"6");
			break;
		case R.id.zr:
			dayImages[6].setVisibility(View.VISIBLE);
			setvisib(6);
			selectxq="7";
        	bindlistview(selectweek,"7");
			break;
		// The week, all and practice buttons open MyInfoActivity with the current week as
		// "weekallindex" and a "kcsort" mode. The week button passes the current week as
		// "weekindex", while the other two pass 10000.
		case R.id.weekbtn:
			intent.putExtra("weekindex", selectweek);
			intent.putExtra("weekallindex", selectweek);
			intent.putExtra("kcsort", "week");
        	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("MyInfoActivity", intent);
			View weekview = w.getDecorView();
			FirstGroupTab.group.setContentView(weekview);
			break;
		case R.id.allbtn:
			intent.putExtra("weekindex", 10000);
			intent.putExtra("weekallindex", selectweek);
			intent.putExtra("kcsort", "all");
        	Window allw = FirstGroupTab.group.getLocalActivityManager().startActivity("MyInfoActivity", intent);
			View allview = allw.getDecorView();
			FirstGroupTab.group.setContentView(allview);
			break;
		case R.id.sjbtn:
			intent.putExtra("weekindex", 10000);
			intent.putExtra("weekallindex", selectweek);
			intent.putExtra("kcsort", "sj");
        	Window sjw = FirstGroupTab.group.getLocalActivityManager().startActivity("MyInfoActivity", intent);
			View sjview = sjw.getDecorView();
			FirstGroupTab.group.setContentView(sjview);
			break;
		}
	}
	
	/**
	 * 设置选中项的显示图标为可见，其它为不可见。
	 * @param index 选中项下标
	 */
	private void setvisib(int index){
		// The caller makes the chosen marker visible itself; this loop only hides the rest.
		for(int i=0;i<7;i++){
			if(i!=index)
			dayImages[i].setVisibility(View.GONE);
		}
	}
	/**
	 * Styles the closed spinner's label by screen density. getDropDownView is not overridden, so
	 * the open list uses the layout set by setDropDownViewResource.
	 */
	private class SpinnerAdapter extends ArrayAdapter<CItem>{
        Context context; 
        List<CItem> items = new ArrayList<CItem>();
        public SpinnerAdapter(final Context context,
                final int textViewResourceId, final List<CItem> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }
       
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //动态绑定spinner控件显示的界面
            if(convertView==null)
            	convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
            LinearLayout.LayoutParams rLayoutParams;
            TextView tv;
            // LayoutParams sizes are raw pixels and setTextSize defaults to sp. Extra-high density
            // gets an 80x27 box with size 12; medium density gets 60x24 with a 40 px right margin
            // and size 15; every other density gets 80x24 with size 15.
            if(densityDpi==DisplayMetrics.DENSITY_XHIGH)
            {
	            rLayoutParams =  new LinearLayout.LayoutParams(80,27);
	         	rLayoutParams.setMargins(0,0,10,0);
	            tv=(TextView) convertView.findViewById(android.R.id.text1);
	            tv.setLayoutParams(rLayoutParams);
            	tv.setText(items.get(position).GetValue());
	        	tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
            	tv.setTextSize(12);
            }
            else if(densityDpi==DisplayMetrics.DENSITY_MEDIUM)
            {
	            rLayoutParams =  new LinearLayout.LayoutParams(60,24);
	         	rLayoutParams.setMargins(0,0,40,0);
	            tv=(TextView) convertView.findViewById(android.R.id.text1);
            	tv.setLayoutParams(rLayoutParams);
            	tv.setText(items.get(position).GetValue());
	        	tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
        		tv.setTextSize(15);
            }
            else
            {
	            rLayoutParams =  new LinearLayout.LayoutParams(80,24);
	         	rLayoutParams.setMargins(0,0,10,0);
	            tv=(TextView) convertView.findViewById(android.R.id.text1);
	            tv.setLayoutParams(rLayoutParams);
            	tv.setText(items.get(position).GetValue());
	        	tv.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
        		tv.setTextSize(15);
            }
           
            return convertView;     
        }
    }
	 /**
	  * Row adapter that alternates backgrounds, colours the course name and forwards taps on the
	  * name to the list.
	  */
	 public class MyAdapter extends SimpleAdapter{

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View curRowView = super.getView(position, convertView, parent);
			// Even positions get app_list_corner_shape2 and odd ones get app_list_corner_shape.
			int colorPos = position % colors.length;
			if(colorPos==0)
			{
				curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
			}
			else
			{
				curRowView.setBackgroundResource(R.drawable.app_list_corner_shape);
			}
			TextView text1=(TextView) curRowView.findViewById(R.id.textView1);
			text1.setTextColor(mContext.getResources().getColor(R.color.fontcolor));
			TextView tv=(TextView) curRowView.findViewById(R.id.textView2);
			// The name is black when either "jsbh" or "hbbz" is non-empty and red otherwise. It
			// reads the outer list field, which holds the same rows as this adapter.
			if((list.get(position).get("jsbh")!=null && !"".equals(list.get(position).get("jsbh")))
				|| (list.get(position).get("hbbz")!=null && !"".equals(list.get(position).get("hbbz"))))
			{
				tv.setTextColor(mContext.getResources().getColor(R.color.black));
			}
			else
			{
				tv.setTextColor(mContext.getResources().getColor(R.color.red));
			}
	        tv.setEllipsize(TextUtils.TruncateAt.END);
	        tv.setSingleLine(true);   
	        tv.setMaxLines(1);   
		    // A click listener makes the name TextView take the tap itself, so the tap is
		    // forwarded as an item click on the row to still open the detail screen.
		    View.OnClickListener onUrlTxtClick = new View.OnClickListener() {
	
		        @Override
		        public void onClick(View v) {
		        	listView.performItemClick(curRowView, position, position);
		        }
		    };
		    tv.setOnClickListener(onUrlTxtClick);
			return curRowView;
		}
	}
	 class onListviewItemClick implements TableAdapter.OnItemOnClickListener{

		@Override
		public void onItemClick(String data,String kcinfo) {
			Toast.makeText(TodayCourseActivity.this, data, 500) .show();	
		}
		
	}
	 /**
	  * Dispatches popup choices by title to other screens, each started in the host group the same
	  * way as the detail screen.
	  */
	 class onitemonclick implements TitlePopup.OnItemOnClickListener{

			@Override
			public void onItemClick(ActionItem item, int position) {
				if("毕业要求".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPlanActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("成绩查询".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectScoreActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);

				}
				else if("缴费查询".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);

				}
				else if("新增课表".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("AddCourseActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("考试安排".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("ExamActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("空教室查询".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("EmptyRoomActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("选课结果".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SelectSubjectListActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("学分绩点".equals(item.mTitle.toString()))
				{
					Intent intent = new Intent(TodayCourseActivity.this, SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPointActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
				else if("我的课表".equals(item.mTitle.toString()))
				{
					// Choosing "我的课表" opens this screen again under its own id in the host group.
					Intent intent = new Intent(TodayCourseActivity.this, TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("TodayCourseActivity", intent);
					View view = w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
			}
		}
		/**
		 * Both error callbacks close the dialog shown by isnet and show a toast; the cached
		 * timetable is left as it was.
		 */
		@Override
		public void getNetError() {
			if(progressBar.isShowing())
			 {
				 progressBar.dismiss();
			 }
			Toast.makeText(mContext, "网络连接错误！", 500) .show();	
		}
		@Override
		public void getDataError() {
			if(progressBar.isShowing())
			 {
				 progressBar.dismiss();
			 }
			Toast.makeText(mContext, "数据错误！", 500) .show();	
		}
		/**
		 * Routes responses by request id; ids other than the two schedule ids are ignored.
		 */
		@Override
		public void getData(int eventid, String data) {
			switch(eventid)
			{
			case CDNetID.NET_SCHEDULE_STUDENT://学生课表
				On_NET_SCHEDULE_STUDENT(data);
				break;
			case CDNetID.NET_SCHEDULE_TEACHER://老师课表
				On_NET_SCHEDULE_TEACHER(data);
				break;
			}
		}
		//请求学生课表
		public void post_NET_SCHEDULE_STUDENT(String id,String jb,int nd)
		{
			// Wraps the user ID and the JXJB and JXND values from isnet into a CDNLoginQP and
			// posts it with this activity as the handler; the teacher variant below differs only
			// in the request id.
			CDNLoginQP dloginQP = new CDNLoginQP();
			dloginQP.m_ID=id;
			dloginQP.m_JB=jb;
			dloginQP.m_ND=nd;
			CDNet.postData(CDNetID.NET_SCHEDULE_STUDENT, this, dloginQP);
		}
		//请求老师课表
		public void post_NET_SCHEDULE_TEACHER(String id,String jb,int nd)
		{
			CDNLoginQP dloginQP = new CDNLoginQP();
			dloginQP.m_ID=id;
			dloginQP.m_JB=jb;
			dloginQP.m_ND=nd;
			CDNet.postData(CDNetID.NET_SCHEDULE_TEACHER, this, dloginQP);
		}
		//01.处理学生课表请求结果
		protected void On_NET_SCHEDULE_STUDENT(String data) {
			// Handles a student reply by merging teachers and dropping duplicate slots, carrying
			// over local-only entries, then saving and rebinding.
			if(progressBar.isShowing())
			 {
				 progressBar.dismiss();
			 }
			ArrayList<CDNClass> lstSchedule = CDNet.onDataArray(CDNClass.class, data);
			ArrayList<CDNClass> courses= new ArrayList<CDNClass>();
			Gson gsonList = new Gson();
			Type type = new TypeToken<List<CDNClass>>(){}.getType();
		     //同名课程合并到一起
			if (null != lstSchedule && lstSchedule.size() > 0) {
				//课程去重,并合并老师
				for(int i=0;i<lstSchedule.size();i++)
				{
					// Rows count as the same slot when m_KCBM, m_SKDY and m_SKXQ all match; week
					// range and m_DSZ are not compared, so such rows collapse into the first one.
					boolean bln=false;
					CDNClass cl1=lstSchedule.get(i);
					for(int j=i+1;j<lstSchedule.size();j++)
					{
						CDNClass cl2=lstSchedule.get(j);
						if(cl1.m_KCBM.equals(cl2.m_KCBM) && cl1.m_SKDY==cl2.m_SKDY && cl1.m_SKXQ==cl2.m_SKXQ )
						{
							// Teacher names of later rows in the same slot are appended to the
							// first row with "/". Example: rows with teachers X then Y leave X/Y
							// on the first row, and the second row is then dropped.
							if(!cl1.m_JSXM.equals(cl2.m_JSXM))
							{
								cl1.m_JSXM=cl1.m_JSXM+"/"+cl2.m_JSXM;
							}
						}
					}
					// A row is kept only if no kept row already has the same slot, so the first
					// occurrence survives.
					for(int k=0;k<courses.size();k++)
					{
						CDNClass cl3=courses.get(k);
						if(cl1.m_KCBM.equals(cl3.m_KCBM) && cl1.m_SKDY==cl3.m_SKDY && cl1.m_SKXQ==cl3.m_SKXQ )
						{
							bln=true;
						}
					}
					if(!bln)
					{
						courses.add(cl1);
					}
				}
			}
			    // From the previous cache, entries with neither m_KCBM nor m_JSBH set are appended
			    // after the server rows. Entries with either field set are dropped, since the
			    // reply replaces them.
			    ArrayList<CDNClass> tlstSchedule = gsonList.fromJson(courselist,type);
			    if(tlstSchedule!=null)
			    {
			    	for(CDNClass cl:tlstSchedule)
			    	{
			    		if((cl.m_KCBM!=null && !"".equals(cl.m_KCBM)) || (cl.m_JSBH!=null && !"".equals(cl.m_JSBH)))
			    		{
			    			
			    		}
			    		else
			    		{
			    			courses.add(cl);
			    		}
			    	}
			    }
			   // Saved under the same per-user key read in onCreate, then mirrored in courselist
			   // so bindlistview sees the new data.
			   String beanListToJson = gsonList.toJson(courses,type);
			   SharedPreferences.Editor editor= preferences.edit();
			   editor.putString("courseinfo"+loginuser.m_UserID,beanListToJson);
			   editor.commit();
			   courselist=beanListToJson;
		       Calendar c = Calendar.getInstance(); 
				//取得星期几
				int xqa = c.get(Calendar.DAY_OF_WEEK);
				// Rebinds the selected day and week, or today when no day is selected, using the
				// same day mapping as onCreate.
				if(selectxq!=null && !"".equals(selectxq) )
				{
					dayImages[Integer.parseInt(selectxq)-1].setVisibility(View.VISIBLE);
					bindlistview(selectweek,selectxq);
				}
				else if(xqa==1){//周日
					dayImages[6].setVisibility(View.VISIBLE);
					selectxq="7";
					bindlistview(selectweek,"7");
		        }
				else{//周一至周六
					String dayString = String.valueOf(xqa-1);
					dayImages[xqa-2].setVisibility(View.VISIBLE);
					selectxq = dayString;
					bindlistview(selectweek,dayString);
				}
		}
		//02.处理老师课表请求结果
		protected void On_NET_SCHEDULE_TEACHER(String data) {
			// A teacher reply follows the same merge, carry-over, save and rebind steps as the
			// student handler.
			if(progressBar.isShowing())
			 {
				 progressBar.dismiss();
			 }
			ArrayList<CDNClass> lstSchedule = CDNet.onDataArray(CDNClass.class, data);
			ArrayList<CDNClass> courses= new ArrayList<CDNClass>();
			//同名课程合并到一起
			if (null != lstSchedule && lstSchedule.size() > 0) {
				//课程去重,并合并老师
				for(int i=0;i<lstSchedule.size();i++)
				{
					boolean bln=false;
					CDNClass cl1=lstSchedule.get(i);
					for(int j=i+1;j<lstSchedule.size();j++)
					{
						CDNClass cl2=lstSchedule.get(j);
						if(cl1.m_KCBM.equals(cl2.m_KCBM) && cl1.m_SKDY==cl2.m_SKDY && cl1.m_SKXQ==cl2.m_SKXQ )
						{
							if(!cl1.m_JSXM.equals(cl2.m_JSXM))
							{
								cl1.m_JSXM=cl1.m_JSXM+"/"+cl2.m_JSXM;
							}
						}
					}
					for(int k=0;k<courses.size();k++)
					{
						CDNClass cl3=courses.get(k);
						if(cl1.m_KCBM.equals(cl3.m_KCBM) && cl1.m_SKDY==cl3.m_SKDY && cl1.m_SKXQ==cl3.m_SKXQ )
						{
							bln=true;
						}
					}
					if(!bln)
					{
						courses.add(cl1);
					}
				}
			}
			Gson gsonList = new Gson();
			Type type = new TypeToken<List<CDNClass>>(){}.getType();
			 ArrayList<CDNClass> tlstSchedule = gsonList.fromJson(courselist,type);
			    if(tlstSchedule!=null)
			    {
			    	for(CDNClass cl:tlstSchedule)
			    	{
			    		if((cl.m_KCBM!=null && !"".equals(cl.m_KCBM)) || (cl.m_JSBH!=null && !"".equals(cl.m_JSBH)))
			    		{
			    			
			    		}
			    		else
			    		{
			    			courses.add(cl);
			    		}
			    	}
			    }
			   String beanListToJson = gsonList.toJson(courses,type);
			   SharedPreferences.Editor editor= preferences.edit();
			   editor.putString("courseinfo"+loginuser.m_UserID,beanListToJson);
			   editor.commit();
			   courselist=beanListToJson;
		       Calendar c = Calendar.getInstance(); 
				//取得星期几
				int xqa = c.get(Calendar.DAY_OF_WEEK);
				if(selectxq!=null && !"".equals(selectxq) )
				{
					dayImages[Integer.parseInt(selectxq)-1].setVisibility(View.VISIBLE);
					bindlistview(selectweek,selectxq);
				}
				else if(xqa==1){//周日
					dayImages[6].setVisibility(View.VISIBLE);
					selectxq="7";
					bindlistview(selectweek,"7");
		        }
				else{//周一至周六
					String dayString = String.valueOf(xqa-1);
					dayImages[xqa-2].setVisibility(View.VISIBLE);
					selectxq = dayString;
					bindlistview(selectweek,dayString);
				}
		}
		/**
		 * Orders row maps ascending by their "skdy" value; every map passed in must carry that key
		 * as an Integer.
		 */
		public  class ComparatorList implements Comparator
		{
			//按上课单元排序：大于等于返回1，小于返回-1
			public int compare(Object arg0,Object arg1)
			{
				HashMap<String, Object> user0=(HashMap<String, Object>)arg0;
				HashMap<String, Object> user1=(HashMap<String, Object>)arg1;
				int skdy1=(Integer) user0.get("skdy");
				int skdy2=(Integer) user1.get("skdy");
				
				return skdy1>=skdy2?1:-1;
			}
		}
}
