/*
 * Shows the signed-in user's exam schedule inside a tab group, using per-user JSON caches in the
 * "course_info" preferences. onCreate reads the cached login and term data and sends users without
 * a login to LoginActivity. Otherwise it builds the screen and binds the cached exam list. isnet,
 * triggered by the back button, posts a student or teacher request only when that cache is empty,
 * and On_NET_EXAM stores the reply and rebinds. bindlistview turns each CDNExam into a row map,
 * sorts the rows by date and keeps lstSchedule in the same order, because MyAdapter finds exams,
 * alert settings and deletions by row position.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TableAdapter;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.alarmreceiver;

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
 *  考试安排
 */

public class ExamActivity extends MyActivity implements View.OnClickListener,CDHttpPost.IHttpPostHandler { 
	private ImageButton imgbtn;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	/**
	 * Exams in the same order as the rows in list once bindlistview has run; getView, the delete
	 * dialog and the timer button index it by row position, so both lists must always be changed
	 * together.
	 */
	ArrayList<CDNExam> lstSchedule=new ArrayList<CDNExam>();
	private CDNLogin loginuser;
	private CDNGlobalEdu glouble;
	private ListView listView;
	private Button addexamButton;
	private ProgressDialog progressBar;
	private TitlePopup titlePopup;
	private AlarmManager alarmManager;
	/**
	 * Alert settings parsed from the per-user alertlist JSON; each entry is matched to an exam by
	 * its "kcmc" course name and holds flag, alert1, alert2 and the alarm request codes alert1num
	 * and alert2num.
	 */
	ArrayList<HashMap<String, Object>>  alertlistdata =new ArrayList<HashMap<String, Object>>();
	/**
	 * Cached JSON of the exam list and alert list, loaded under keys ending in the user ID; an
	 * empty string or "[]" for examlist is what makes isnet fetch from the server.
	 */
	private String examlist="";
	private String alertlist="";
	private String loginString="";
	private String globaldataString="";
	/**
	 * Indexed by CDNExam.m_XQ - 1, so weekday 1 maps to 星期一 and 7 to 星期日; a value outside 1..7
	 * throws in bindlistview.
	 */
	final String[] dayNames=new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日"};

	int flag=0;
	/**
	 * Only the length, two, is read: getView alternates row backgrounds with position %
	 * color.length.
	 */
	private int[] color = new int[] {0x30FF0000, 0x300000FF};
	MyAdapter adapter=null;
	ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
	
   
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.mContext = this;	
        // preferences is inherited from MyActivity; every cache read or written by this screen
        // lives in this preferences file.
        preferences = getSharedPreferences("course_info", MODE_PRIVATE);
		loginString=preferences.getString("loginuser", "");
		globaldataString=preferences.getString("globaldata", "");
		// Must run before the branch below, because the else branch reads loginuser.m_UserID to
		// build the per-user keys.
		initlogindata();
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		// No cached login: open LoginActivity with tabindex 2 and leave this activity without a
		// content view.
		if(loginString==null||"".equals(loginString)||"[]".equals(loginString))
		{
			Intent MyIntent = new Intent();
        	MyIntent.putExtra("tabindex", 2);
        	MyIntent.setClass(this, LoginActivity.class);
        	startActivity(MyIntent);
		}
		else
		{
			this.setContentView(R.layout.exam);
	// Exam and alert caches are stored per user by appending the user ID to the key, so accounts
	// on one device keep separate lists.
	examlist=preferences.getString("examlist"+loginuser.m_UserID, "");
	alertlist=preferences.getString("alertlist"+loginuser.m_UserID, "");
	buttonback=(ImageButton)this.findViewById(R.id.buttonback);
    titleview=(TextView)this.findViewById(R.id.menutitle);
    titleview.setText("考试安排");
    buttonmenu=(ImageButton)this.findViewById(R.id.buttonmenu);
    buttonback.setOnClickListener(new View.OnClickListener(){
        public void onClick(View v)
        {
        	// The back button does not navigate; it calls isnet, which refreshes the exam list
        	// only when none is cached.
        	isnet();
        }
    }); 
    // init creates titlePopup, so it has to run before setItemOnClickListener below.
    init();
    buttonmenu.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			titlePopup.show(v);
			
		}
	});
    titlePopup.setItemOnClickListener(new onitemonclick());
    addexamButton=(Button)this.findViewById(R.id.addexam);
    addexamButton.setOnClickListener(this);
    listView=(ListView)findViewById(R.id.examlist);
    listView.setVerticalScrollBarEnabled(false);
    // Alert data is parsed before binding because MyAdapter.getView reads alertlistdata for every
    // row.
    initdata();
    bindlistview("1");
		}
   }
	
	
	/**
	 * Parses the cached term data into glouble and takes the first entry of the cached login array
	 * as loginuser; if the array is missing or empty, loginuser keeps its previous value.
	 */
	public void initlogindata()
	{
		Gson gsonList=new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();	
		glouble=gsonList.fromJson(globaldataString, type2);
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();			
		ArrayList<CDNLogin> loginlist2=gsonList.fromJson(loginString, typelogin);
		if(loginlist2!=null&&loginlist2.size()>0)
		{
			loginuser=loginlist2.get(0);
		}
	}
	
	/**
	 * Returns true whenever a network is available, even if no request is sent. A request goes out
	 * only when loginuser and glouble are both set and the exam cache is empty or "[]", and the
	 * user type picks the endpoint: 1 for students, 2 for teachers.
	 */
	public boolean isnet() {
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable())
		{
			 if(loginuser!=null&&glouble!=null)
			 {
				 // The dialog is attached to the parent activity because this screen runs inside
				 // the FirstGroupTab activity group; the network callbacks below dismiss it.
				 progressBar = new ProgressDialog(this.getParent());
				 progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				 progressBar.setTitle("提示");
				 progressBar.setMessage("正在缓冲中，请稍等.....");
				 progressBar.setIndeterminate(false);
				 progressBar.setCancelable(true);
				 progressBar.setButton("取消",new DialogInterface.OnClickListener() {
					 public void onClick(DialogInterface dialog, int i) {
						 dialog.cancel();
						 }
						 });
				 // Shown under the same empty-cache test that guards the requests, so a cached
				 // list shows no spinner.
				 if(examlist.equals("")||examlist.equals("[]"))
				 progressBar.show();

				 if(loginuser.m_UserType==1)
				 {
				 if(examlist.equals("")||examlist.equals("[]"))
				  post_NET_EXAM_STUDENT(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
				 }
				 else if(loginuser.m_UserType==2)
				 {
				 if(examlist.equals("")||examlist.equals("[]"))
				  post_NET_EXAM_TEACHER(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
				 }
			 }
			return true;
		} else {
			Toast.makeText(mContext, "网络连接错误！", 500).show();
		}
		return false;
	}
	
	private void initdata()
	{
		Gson gson=new Gson();
		Type type = new TypeToken<List<HashMap<String, Object>>>() {}.getType();
		// With no stored alerts alertlistdata stays the empty list; otherwise Gson fills it with
		// maps whose numbers come back as Double, which is why getView casts them to Double.
		if(alertlist==null||"".equals(alertlist))
		{
		} 
		else
		{
			alertlistdata=gson.fromJson(alertlist, type);
		}
	}
	
	/**
	 * Turns teaching week zc and weekday xq into a calendar date. m_KSRQ is the term start in
	 * seconds, and the day offset is (zc - m_KSZ) * 7 + xq - 1; with m_KSZ = 1, zc = 3 and xq = 2
	 * the start date moves forward 15 days. Returns an empty string when the term data cannot be
	 * parsed.
	 */
	public String getDate(int zc,int xq)
	{
		Gson gsonList=new Gson();
		String reStr="";
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();		    	
	    SimpleDateFormat formatter   =   new   SimpleDateFormat  ("MM月dd日");
		// The term data is parsed again from globaldataString on each call rather than read from
		// glouble.
		CDNGlobalEdu globalEdu=gsonList.fromJson(globaldataString, type2);
	    if(globalEdu!=null)
	    {
		        GregorianCalendar gc = new GregorianCalendar(); 
		        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
		        Date date=new Date(); 
		        gc.setTimeInMillis(((long)(1000.0*globalEdu.m_KSRQ)));
		        int daynum=(zc-globalEdu.m_KSZ)*7+xq;
		        Calendar   rightNow   =   Calendar.getInstance();
		        rightNow.setTime(gc.getTime());
		        // Calendar.add carries over into the month and year, so dates past a month or year
		        // end come out correctly.
		        rightNow.add(Calendar.DAY_OF_YEAR,daynum-1);
		         Date   dt1=rightNow.getTime();
		         reStr=formatter.format(dt1);
		         Date   dt2=gc.getTime();
		         String  rt1=formatter.format(dt2); 
	    }
             return reStr;
	}
	
	/**
	 * Same week-and-day arithmetic as getDate, but returns the instant in milliseconds as a
	 * Double's string, or "0.0" without term data. It keeps the term start's time of day, so all
	 * exams on one day get the same value; bindlistview stores it as the "drq" sort key.
	 */
	public String getDoubleDate(int zc,int xq)
	{
		Gson gsonList=new Gson();
		Double reStr=0.0;
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();		    	
	    SimpleDateFormat formatter   =   new   SimpleDateFormat  ("MM月dd日");
		CDNGlobalEdu globalEdu=gsonList.fromJson(globaldataString, type2);
	    if(globalEdu!=null)
	    {
		        GregorianCalendar gc = new GregorianCalendar(); 
		        SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
		        Date date=new Date(); 
		        gc.setTimeInMillis(((long)(1000.0*globalEdu.m_KSRQ)));
		        int daynum=(zc-globalEdu.m_KSZ)*7+xq;
		        Calendar   rightNow   =   Calendar.getInstance();
		        rightNow.setTime(gc.getTime());
		        rightNow.add(Calendar.DAY_OF_YEAR,daynum-1);
		         Date   dt1=rightNow.getTime();
		         reStr=(double) rightNow.getTimeInMillis();
		         Date   dt2=gc.getTime();
		         String  rt1=formatter.format(dt2); 
	    }
             return reStr.toString();
	}
	
	/**
	 * Formats a time given in seconds since the epoch as HH:mm in the device's default time zone,
	 * with no offset applied, unlike the times in bindlistview.
	 */
	public String getHoure(double sj)
	{
		GregorianCalendar gc = new GregorianCalendar(); 
        SimpleDateFormat ft = new SimpleDateFormat ("HH:mm");
        Date date=new Date();
        gc.setTimeInMillis(((long)(1000*sj)));
        Date   dt2=gc.getTime();
          String  reStr2=ft.format(dt2); 
        return reStr2;
	}

/**
 * Rebuilds the rows from examlist when it is non-empty, otherwise from the current lstSchedule. It
 * then sorts them and reorders lstSchedule to match before attaching a new MyAdapter.
 */
@SuppressLint("NewApi")
private void bindlistview(String zhou)
{
	Gson gson=new Gson();   
	SimpleDateFormat   formatter   =   new   SimpleDateFormat  ("HH:mm");
	GregorianCalendar gc = new GregorianCalendar(); 
	Type type = new TypeToken<List<CDNExam>>() {
	}.getType();
	if(!"".equals(examlist))
	{  	
		lstSchedule=gson.fromJson(examlist, type);

	}

	list=new  ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> mpHashMap;
	for(int i=0;i<lstSchedule.size();i++)
	{
		mpHashMap=new HashMap<String, Object>();
		// m_KSSJ is in seconds; the cast binds before the multiplication, so the product is
		// computed as a long.
		gc.setTimeInMillis((long)lstSchedule.get(i).m_KSSJ*1000);
		// Both times are shifted back eight hours before formatting; the end time adds the length
		// m_CD in minutes, so m_CD = 120 turns a 09:00 start into the range 09:00-11:00.
		String h=formatter.format(new Date(gc.getTime().getTime()-8*60*60*1000));
		String h2=formatter.format(new Date(gc.getTime().getTime()+lstSchedule.get(i).m_CD*60*1000-8*60*60*1000));
		mpHashMap.put("mc", lstSchedule.get(i).m_KCMC);
		mpHashMap.put("dd", lstSchedule.get(i).m_JSMC);
		mpHashMap.put("zc", "第"+lstSchedule.get(i).m_ZC+"周  "+dayNames[lstSchedule.get(i).m_XQ-1]);
		mpHashMap.put("sc", getDate(lstSchedule.get(i).m_ZC,lstSchedule.get(i).m_XQ)+" "+h+"-"+h2);
		mpHashMap.put("xh", lstSchedule.get(i).m_XH1);
		// drq is the exam's day and dsj its start instant, both milliseconds stored as strings;
		// ComparatorList sorts on them.
		mpHashMap.put("drq", getDoubleDate(lstSchedule.get(i).m_ZC,lstSchedule.get(i).m_XQ));
		mpHashMap.put("dsj", String.valueOf(gc.getTimeInMillis()));
		// The exam object travels with its row so the sorted order can be copied back into
		// lstSchedule.
		mpHashMap.put("exam", lstSchedule.get(i));
		list.add(mpHashMap);

	}
	ComparatorList   comparator = new   ComparatorList();
	Collections.sort(list,  comparator);
	// Rebuilding lstSchedule from the sorted rows keeps index i in both lists pointing at the same
	// exam.
	lstSchedule=new ArrayList<CDNExam>();
	for(HashMap<String, Object> m: list) lstSchedule.add((CDNExam)m.get("exam"));
	adapter=new MyAdapter(this,list,R.layout.examitem,
	new String[] { "mc", "dd", "zc", "sc" },new int[] { R.id.examkcmc, R.id.examdd, R.id.examzc, R.id.examsj });	
	listView.setAdapter(adapter);
}

	private void init()
	{
		// onitemonclick matches the popup items by title, so a title changed here must also be
		// changed there.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
		// Each case starts the target in FirstGroupTab's LocalActivityManager under a fixed id and
		// swaps the group's content to its decor view, keeping navigation inside the tab.
		switch(v.getId())
		{
		case R.id.addexam:
			Intent intent = new Intent(this, AddExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("AddExamActivity", intent);
			View  view=w.getDecorView();
			FirstGroupTab.group.setContentView(view); 
			break;
		case R.id.timerbtn:
			Intent intent2 = new Intent(this, AlermActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w2=FirstGroupTab.group.getLocalActivityManager().startActivity("AlermActivity", intent2);
			View  view2=w2.getDecorView();
			FirstGroupTab.group.setContentView(view2); 
			break;
		}
	}
	
	/**
	 * Shows the data string as a toast and ignores kcinfo.
	 */
	class onListviewItemClick implements TableAdapter.OnItemOnClickListener {
		@Override
		public void onItemClick(String data,String kcinfo) {
			Toast.makeText(ExamActivity.this,data, 500).show();
		}
		
	}
	
	/**
	 * Compares the tapped item's title with each known title and opens the matching screen in the
	 * tab group, as onClick does; a title with no matching branch does nothing.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {

		@Override
		public void onItemClick(ActionItem item,int i)
		{
			if("毕业要求".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext, SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPlanActivity", intent);
				View  view=w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else
				if("成绩查询".equals(item.mTitle.toString())){
				Intent intent = new Intent(mContext, SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectScoreActivity", intent);
				View  view=w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
				else
					if("缴费查询".equals(item.mTitle.toString())){
					Intent intent = new Intent(mContext, SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectCostActivity", intent);
					View  view=w.getDecorView();
					FirstGroupTab.group.setContentView(view);
				}
					else
						if("新增课表".equals(item.mTitle.toString())){
						Intent intent = new Intent(mContext, AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("AddCourseActivity", intent);
						View  view=w.getDecorView();
						FirstGroupTab.group.setContentView(view);
					}
						else
							if("考试安排".equals(item.mTitle.toString())){
							// Choosing 考试安排 starts this screen again through the group, which
							// re-reads the caches.
							Intent intent = new Intent(mContext, ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("ExamActivity", intent);
							View  view=w.getDecorView();
							FirstGroupTab.group.setContentView(view);
						}
							else
								if("空教室查询".equals(item.mTitle.toString())){
								Intent intent = new Intent(mContext, EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("EmptyRoomActivity", intent);
								View  view=w.getDecorView();
								FirstGroupTab.group.setContentView(view);
							}
								else
									if("选课结果".equals(item.mTitle.toString())){
									Intent intent = new Intent(mContext, SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("SelectCourseActivity", intent);
									View  view=w.getDecorView();
									FirstGroupTab.group.setContentView(view);
								}
									else
										if("我的课表".equals(item.mTitle.toString())){
										Intent intent = new Intent(mContext, TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("TodayCourseActivity", intent);
										View  view=w.getDecorView();
										FirstGroupTab.group.setContentView(view);
									}
										else
											if("学分绩点".equals(item.mTitle.toString())){
											Intent intent = new Intent(mContext, SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPointActivity", intent);
											View  view=w.getDecorView();
											FirstGroupTab.group.setContentView(view);
										}
		}

	}
	
	/**
	 * Orders row maps by the numeric "drq" day, ascending, with a missing key counted as 0. Rows
	 * on the same day compare their "dsj" strings in reverse, so a 14:00 exam is listed before a
	 * 09:00 one; equal-length millisecond strings order like the numbers.
	 */
	public class ComparatorList implements Comparator
	{
		@Override
		public int compare(Object arg0, Object arg1)
		{
	        HashMap<String, String> user0 = (HashMap<String, String>)arg0;
	        HashMap<String, String> user1 = (HashMap<String, String>)arg1;
	        String nonum1="0";
	        String nonum2="0";
	        if(user0!=null&&user0.containsKey("drq"))
	        	nonum1 = (String)user0.get("drq");
	        if(user1!=null&&user1.containsKey("drq"))
	        	nonum2 = (String)user1.get("drq");
	       int flag=Double.valueOf(nonum1).compareTo(Double.valueOf(nonum2));
	       if(flag==0)
	       {
	    	   // Unlike drq, dsj is read without a containsKey check; bindlistview sets it on
	    	   // every row.
	    	   flag=user1.get("dsj").compareTo(user0.get("dsj"));
	       }
	       return flag;
	    }
	}
	
	/**
	 * SimpleAdapter fills the four text fields. getView adds, for each row, the alternating
	 * background, the alert icon, the delete button and the timer button handling.
	 */
	public class MyAdapter extends SimpleAdapter {
		 
	    public MyAdapter(Context context, List<? extends Map<String, ?>> data,
	            int resource, String[] from, int[] to) {
	        super(context, data, resource, from, to);
	    }
	 
	    @Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View curRowView = super.getView(position, convertView, parent);
			int colorPos = position % color.length;
			int pos=position;
			int flag=0;
			int alerm1num=-1;
			int alerm2num=-1;
			int alerm1=0;
			int alerm2=0;
			HashMap<String, Object> mpHashMap=new HashMap<String, Object>();
			// Takes the settings from the first alert entry whose kcmc equals this row's course
			// name; with no match, flag stays 0 and both request codes stay -1. Exams sharing a
			// course name share one entry.
			if(alertlistdata!=null&&alertlistdata.size()>0)
			{
				for(HashMap<String, Object> tmp: alertlistdata)
				{
					
					if(tmp!=null&&tmp.containsKey("kcmc"))
					{
						if(lstSchedule.get(position).m_KCMC.equals(tmp.get("kcmc")))
						{
							flag=((Double)tmp.get("flag")).intValue();
							alerm1num=tmp.get("alert1num")==null?-1:((Double)tmp.get("alert1num")).intValue();
							alerm2num=tmp.get("alert2num")==null?-1:((Double)tmp.get("alert2num")).intValue();
							alerm1=((Double)tmp.get("alert1")).intValue();
							alerm2=((Double)tmp.get("alert2")).intValue();
							break;
						}
					}
				}
			}
			// Even positions get app_list_corner_shape2, odd ones app_list_corner_shape.
			if(colorPos==0)
			{
				curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2); 
			}
			else
			{
				curRowView.setBackgroundResource(R.drawable.app_list_corner_shape);  
			}
			
			final ImageButton tv = (ImageButton) curRowView
					.findViewById(R.id.timerbtn);
			
			final ImageButton delbtn = (ImageButton) curRowView
					.findViewById(R.id.deleteexam);
			
			// check_timer_1 marks an active alert and check_timer_2 an inactive one.
			if(flag==1)
			{
				tv.setImageDrawable(getResources().getDrawable(R.drawable.check_timer_1));
			}
			else if(flag==0)
			{
				tv.setImageDrawable(getResources().getDrawable(R.drawable.check_timer_2));
			}
			// Effectively final copies of this row's values, captured by the listeners created
			// below.
			int fl=flag;
			int al1=alerm1num;
			int al2=alerm2num;
			// Only exams with m_FLAG == 1 get a delete button; other rows hide it but keep its
			// space.
			if(lstSchedule!=null&&lstSchedule.size()>position&&lstSchedule.get(position).m_FLAG==1)
			{
				delbtn.setVisibility(View.VISIBLE);
				delbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ExamActivity.this.getParent());
						builder.setMessage("确认要删除考试吗？");
						builder.setTitle("提示");
						builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									// Removes only the first alert entry with this course name,
									// saves the alert list, then cancels the row's two alarms by
									// request code.
									for(int i=0;i<alertlistdata.size();i++)
									{
										HashMap<String, Object> tmp=alertlistdata.get(i);
										if(tmp!=null&&tmp.containsKey("kcmc"))
										{
											if(lstSchedule.get(pos).m_KCMC.equals(tmp.get("kcmc")))
											{
												alertlistdata.remove(i);
												break;
											}
										}
									}
									Gson gson = new Gson();
									Type type = new TypeToken<List<HashMap<String, Integer>>>() {}.getType();
									String beanListToJson = gson.toJson(alertlistdata, type);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putString("alertlist"+loginuser.m_UserID, beanListToJson);
									editor.commit();
									cancelAlert(al1);
									cancelAlert(al2);
									// list and lstSchedule lose the same position so the later
									// rows stay aligned with their exams.
									list.remove(pos);
									lstSchedule.remove(pos);
									Gson gsonList = new Gson();
									Type typeexam = new TypeToken<List<CDNExam>>() {
									}.getType();
									// The shortened exam list is written back under the per-user
									// key before the adapter is refreshed.
									String examlist = gsonList.toJson(lstSchedule, typeexam);
									SharedPreferences.Editor editorexam = preferences.edit();
									editorexam.putString("examlist"+loginuser.m_UserID,examlist);
									editorexam.commit();
									adapter.notifyDataSetChanged();
								}
							});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
						
					}
				});
				
			}
			else
			{
				delbtn.setVisibility(View.INVISIBLE);
			}
			
			// With no active alert (fl == 0), the icon is swapped on press and release, and
			// ACTION_DOWN opens AlermActivity with this exam under "examdata". With an active
			// alert, a touch turns it off instead. Returning false leaves the event unconsumed.
			tv.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(fl==0)
					{
						if(event.getAction() == MotionEvent.ACTION_DOWN) 
						{ 
							// A selected button shows the inactive icon and an unselected one the
							// active icon, on both press and release.
							if(((ImageButton)v).isSelected())
							{
								((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.check_timer_2));
							}
							else
							{
								((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.check_timer_1));
							}
						}
						else if(event.getAction() == MotionEvent.ACTION_UP) 
						{ 
							if(((ImageButton)v).isSelected())
							{
								((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.check_timer_2));
							}
							else
							{
								((ImageButton)v).setImageDrawable(getResources().getDrawable(R.drawable.check_timer_1));
							}
						}
						if(event.getAction() == MotionEvent.ACTION_DOWN)
						{
							CDNExam exam=lstSchedule.get(pos);
							Intent intent = new Intent(ExamActivity.this, AlermActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Bundle bundle = new Bundle();
							bundle.putSerializable("examdata", exam);
							intent.putExtras(bundle);
							Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("AlermActivity", intent);
							View  view=w.getDecorView();
							FirstGroupTab.group.setContentView(view); 
						}
					}
					else
					{
						// Turning an alert off cancels both alarms and zeroes flag, alert1 and
						// alert2 in the matching entry, keeping the request codes; nothing is
						// saved or reloaded when alertlistdata is empty.
						tv.setImageDrawable(getResources().getDrawable(R.drawable.check_timer_2));
						cancelAlert(al1);
						cancelAlert(al2);
						if(alertlistdata!=null&&alertlistdata.size()>0)
						{
							for(HashMap<String, Object> tmp: alertlistdata)
							{
								if(tmp!=null&&tmp.containsKey("kcmc"))
								{
									if(lstSchedule.get(pos).m_KCMC.equals(tmp.get("kcmc")))
									{
										tmp.put("flag", 0);
										tmp.put("alert1", 0);
										tmp.put("alert2", 0);
										break;
									}
								}
							}
							Gson gson = new Gson();
							Type type = new TypeToken<List<HashMap<String, Integer>>>() {}.getType();
							String beanListToJson = gson.toJson(alertlistdata, type);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("alertlist"+loginuser.m_UserID, beanListToJson);
							editor.commit();
							
							// Starting ExamActivity again rebuilds every row from the saved JSON,
							// so the values just put as Integer come back as Double, as getView's
							// casts expect.
							Intent intent = new Intent(mContext, ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							Window w=FirstGroupTab.group.getLocalActivityManager().startActivity("ExamActivity", intent);
							View  view=w.getDecorView();
							FirstGroupTab.group.setContentView(view);
							return false;
						}
					}
					return false;
				}
			});
			return curRowView;
		}
	}
	   //注销之前的提醒
	public void cancelAlert(int i) {
		// Rebuilds a broadcast PendingIntent for alarmreceiver on the parent activity with request
		// code i and cancels it. AlarmManager matches alarms by request code and intent, so i must
		// be the code used when the alarm was set; rows without an alert pass -1.
		int ii=i;
		Intent it = new Intent(this.getParent(), alarmreceiver.class);  
		PendingIntent pit = PendingIntent.getBroadcast(this.getParent(), ii , it, 0);  
		alarmManager.cancel(pit);
		
	}
	@Override
	public void getNetError() {
		// progressBar is created in isnet, which sends the requests whose failures arrive here.
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}
		Toast.makeText(mContext,"网络连接错误！",500).show();
	}
	
	@Override
	public void getDataError() {
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "数据错误！", 500).show();
	}
	
	
	
	@Override
	public void getData(int eventid, String data) {
		// Student and teacher replies go through the same handler.
		switch(eventid){
		// student exam list
		case CDNetID.NET_EXAM_STUDENT:
			On_NET_EXAM(data);
			break;
		// teacher exam list
		case CDNetID.NET_EXAM_TEACHER:
			On_NET_EXAM(data);
			break;
		}
	}
	
	
	/**
	 * Builds the query from the user ID and the term values jb and nd. It posts with this activity
	 * as the handler, so the reply arrives in getData or an error callback.
	 */
	public void post_NET_EXAM_STUDENT(String id,String jb,int nd){
		CDNLoginQP dloginQP = new CDNLoginQP();
		dloginQP.m_ID =  id;
		dloginQP.m_JB =  jb;
		dloginQP.m_ND =  nd;
		CDNet.postData(CDNetID.NET_EXAM_STUDENT, this, dloginQP);
	}
	
	public void post_NET_EXAM_TEACHER(String id,String jb,int nd){
		CDNLoginQP dloginQP = new CDNLoginQP();
		dloginQP.m_ID =  id;
		dloginQP.m_JB =  jb;
		dloginQP.m_ND =  nd;
		CDNet.postData(CDNetID.NET_EXAM_TEACHER, this, dloginQP);
	}
	
	@SuppressWarnings("unchecked")
	private void On_NET_EXAM(String data)
	{
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}
		// The reply is parsed into exams, serialized back to JSON and stored under the user's key.
		ArrayList<CDNExam> lstSchedule =CDNet.onDataArray(CDNExam.class, data);	
		Gson gsonList=new Gson();
		Type type = new TypeToken<List<CDNExam>>() {
		}.getType();
		String beanListToJson = gsonList.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("examlist"+loginuser.m_UserID, beanListToJson);
		editor.commit();
		// Updating the field makes bindlistview use the new list, and unless the reply was empty,
		// later calls to isnet skip the request.
		examlist=beanListToJson;
		bindlistview("1");
	}
}
