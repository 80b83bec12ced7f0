/*
 * Collects one exam's course name, location, date, start time and a duration chosen from a
 * spinner, and appends it as a CDNExam to a per-user JSON list kept in the "course_info"
 * SharedPreferences. onCreate wires the views and loads the login user, the stored exam list and
 * the term data. onClick opens date and time dialogs built in onCreateDialog, whose listeners
 * write their text back into the two TextViews. On save, AddExam derives a week index
 * (calWeekIndex) and a weekday (getDay) from that text, then the screen is replaced by
 * ExamActivity inside FirstGroupTab.group.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class AddExamActivity extends MyActivity implements Button.OnClickListener  {
	//添加考试页面
	//类成员定义
	private  EditText kcmcEditText;//课程名称
	private  TextView  ksrqDatePicker;//开始日期
	private TextView kssjPicker;//开始时间
	private Spinner jssj;//结束时间
	private EditText ksdd;//考试地点
	
	private Button addexambtnButton;//添加考试按钮
	private ImageButton buttonback;
	private TextView titleview;
	private ImageButton buttonmenu;
	private CDNLogin login;//登录用户信息
	private final int TIME_DIALOG = 2;
	/**
	 * Replaced in AddExam by the list parsed from examlist plus the new entry.
	 */
	ArrayList<CDNExam> lstSchedule=new ArrayList<CDNExam>();
	private List<CItem> sclist=new ArrayList<CItem>();
	
	/**
	 * Read once in onCreate, and each AddExam call parses this same snapshot.
	 */
	String examlist="";//考试列表
	String globaldataString="";//学期数据

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates through the parent activity because this screen runs inside a group activity,
		// and dialogs use getParent() for the same reason.
		View viewToLoad =  LayoutInflater.from(this.getParent()).inflate(R.layout.addexam ,null);
		this.setContentView(viewToLoad);
		mContext=this;
		kcmcEditText=(EditText) this.findViewById(R.id.addexamkc);
		kcmcEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		ksrqDatePicker=(TextView) this.findViewById(R.id.addexamksrq);
		kssjPicker=(TextView) this.findViewById(R.id.addexamkssj);
		jssj=(Spinner)this.findViewById(R.id.addexamjssj);
		// Builds 48 items from 5 to 240 minutes in steps of 5, each with the minute count as its
		// ID string.
		for(int i=5;i<=240;i=i+5){
			CItem tctdy=new CItem(String.valueOf(i),String.valueOf(i)+"分钟");
			sclist.add(tctdy);
		}
		ArrayAdapter<CItem> kszadapter = new ArrayAdapter<CItem>(this.getParent(),android.R.layout.simple_spinner_item, sclist);
		kszadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jssj.setAdapter(kszadapter);
		// Index 23 holds (23+1)*5 = 120, so the default duration is 120 minutes.
		jssj.setSelection(23,true);
		jssj.setVisibility(View.VISIBLE);
		ksdd=(EditText)this.findViewById(R.id.addexamksdd);
		ksdd.setImeOptions(EditorInfo.IME_ACTION_DONE);
		preferences=getSharedPreferences("course_info", MODE_PRIVATE);
		// Must run before the next line, because the list key is "examlist" plus login.m_UserID.
		initlogindata();
		examlist=preferences.getString("examlist"+login.m_UserID, "");
		globaldataString=preferences.getString("globaldata", "");
		 addexambtnButton=(Button)this.findViewById(R.id.addexambtn);
		
		 
		 ksrqDatePicker.setOnClickListener(this);
		 kssjPicker.setOnClickListener(this);
		 addexambtnButton.setOnClickListener(this);
		 
		 buttonback = (ImageButton) this.findViewById(R.id.buttonback);
		 titleview=(TextView) this.findViewById(R.id.menutitle);
		 
		 titleview.setText("添加考试");
		 buttonmenu=(ImageButton) this.findViewById(R.id.buttonmenu);
		 buttonmenu.setVisibility(View.GONE);//不显示按钮

		 buttonback.setOnClickListener(this);
	}
	
	/**
	 * Parses the "loginuser" JSON array and keeps its first entry; a missing or empty string makes
	 * Gson return null, so login keeps its previous value.
	 */
	public void initlogindata(){
		 String loginuser = preferences.getString("loginuser", "");
			 Gson gsonList = new Gson();  
			    Type typelogin = new TypeToken<List<CDNLogin>>() {  
			    }.getType();  
			   ArrayList<CDNLogin> loginlist=gsonList.fromJson(loginuser, typelogin);
			   if(loginlist!=null&&loginlist.size()>0)
				   login=loginlist.get(0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addexamksrq:
			showDialog(R.id.addexamksrq);
			break;
		case R.id.addexamkssj:
			showDialog(R.id.addexamkssj);
			break;
		case R.id.addexamjssj:
			showDialog(R.id.addexamjssj);
			break;
		case R.id.addexambtn:
			// Only the date and start time are required; the course name and location may be saved
			// empty.
			if ("".equals(ksrqDatePicker.getText().toString()) || "".equals(kssjPicker.getText().toString())) {
				Toast.makeText(mContext, "请选择考试日期和开始时间", Toast.LENGTH_SHORT).show();
				break;
			}
			this.AddExam();
			// CLEAR_TOP with the group's LocalActivityManager reuses the "ExamActivity" entry, and
			// setting its decor view as the group content swaps the visible screen.
			Intent  intent  =  new  Intent(AddExamActivity. this ,ExamActivity. class ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("ExamActivity" ,intent);
			View view2 = w.getDecorView();
//    				刷新当前activity的方法
			FirstGroupTab.group.setContentView(view2);
			break;
		case R.id.buttonback:
			Intent  intent2  =  new  Intent(AddExamActivity. this ,ExamActivity. class ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w2 = FirstGroupTab.group.getLocalActivityManager().startActivity("ExamActivity" ,intent2);
			View view3 = w2.getDecorView();
//    				刷新当前activity的方法
			FirstGroupTab.group.setContentView(view3);
			break;
		default:
			break;
		}

	}
	/*计算课程所属周数*/
	public int calWeekIndex(String dt){
		 Gson gsonList = new Gson();  
		 int weekindex=0;
		 Type type2= new TypeToken<CDNGlobalEdu>() {  
		    }.getType();  
		   CDNGlobalEdu globalEdu=gsonList.fromJson(globaldataString, type2);
		   if(globalEdu!=null){
			   GregorianCalendar gc=new GregorianCalendar();
			   SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");  
			   Date date=new Date();
			   // m_KSRQ is in seconds and is scaled by 1000 to the milliseconds the calendar
			   // expects.
			   gc.setTimeInMillis((long)(globalEdu.m_KSRQ*1000));
			   long days=Util.getQuot(dt, ft.format(gc.getTime()));
			   int day=(int)days;
			   weekindex=(day/7)+globalEdu.m_KSZ;
		   }
		   return weekindex;
	}
	
	/**
	 * Remaps Calendar's numbering (Sunday = 1) to Monday = 1 through Sunday = 7. If parsing fails,
	 * cal keeps the current time, so today's weekday is returned.
	 */
	public static int getDay(String date)
    {
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");  
        Calendar cal  =  Calendar.getInstance();  
        try {
			cal.setTime(ft.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
        int xq=1;
        switch(cal.get(Calendar.DAY_OF_WEEK)){
    	case Calendar.SUNDAY:xq=7;break;
    	case Calendar.MONDAY:xq=1;break;
    	case Calendar.TUESDAY:xq=2;break;
    	case Calendar.WEDNESDAY:xq=3;break;
    	case Calendar.THURSDAY:xq=4;break;
    	case Calendar.FRIDAY:xq=5;break;
    	case Calendar.SATURDAY:xq=6;break;
        }
       return xq;
    }
	
	/*添加考试*/
	private void AddExam(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		   GregorianCalendar gc=new GregorianCalendar();
		   CDNExam ex=new CDNExam();
		   ex.setM_KCMC(kcmcEditText.getText().toString());
		   ex.setM_JSMC(ksdd.getText().toString());
		   ex.setM_ZC(calWeekIndex(ksrqDatePicker.getText().toString()));
		   // The selected item's ID is the minute count, e.g. "120" decodes to 120.
		   ex.setM_CD(Integer.decode(((CItem) jssj.getSelectedItem()).GetID()) );
		   try {
			// Prefixes the "H:m" text with a fixed date so only the time of day matters, converts
			// milliseconds to seconds and adds 8*60*60 = 28800 seconds. On a parse failure the
			// start time is left unset.
			ex.setM_KSSJ(sdf.parse("1900-01-01 "+kssjPicker.getText().toString()).getTime()/1000+8*60*60);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		   // Both derived fields come from the same date text, which only the date dialog writes.
		   ex.setM_XQ(getDay(ksrqDatePicker.getText().toString()));
		   ex.m_FLAG=1;
		   

	    Gson gson = new Gson();
        Type type = new TypeToken<List<CDNExam>>() {  
        }.getType();
        // An empty examlist makes Gson return null, which the next check turns into a new list.
        lstSchedule=gson.fromJson(examlist, type);
        if(lstSchedule==null)
        	lstSchedule=new ArrayList<CDNExam>();
        lstSchedule.add(ex);

		   Gson gsonList = new Gson();  
		    Type tyExam = new TypeToken<List<CDNExam>>() {  
		    }.getType();  
		    String beanListToJson =gsonList.toJson(lstSchedule, tyExam);
		    SharedPreferences.Editor editor = preferences.edit(); 
			// Writes under the same per-user key that onCreate reads, and commit() saves before
			// the caller switches screens.
			editor.putString("examlist"+login.m_UserID, beanListToJson);
			editor.commit();
	}
	

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, hence +1. The text is unpadded, e.g. 2024-3-5, and the
			// yyyy-MM-dd parsers in calWeekIndex and getDay still read it.
			ksrqDatePicker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

		}
	};
	

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar;

		switch (id) {

		case R.id.addexamksrq:
			calendar = Calendar.getInstance(Locale.CHINA);
			Date myDate = new Date();
			calendar.setTime(myDate);
			int year1 = calendar.get(Calendar.YEAR); 
			int month1 = calendar.get(Calendar.MONTH);
			int day1 = calendar.get(Calendar.DAY_OF_MONTH);
			dialog = new DatePickerDialog(this.getParent(), onDateSetListener, year1, month1, day1);
			break;
		case R.id.addexamkssj:
			TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
				public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
					// The minute is unpadded, e.g. 9:5, which the HH:mm parse in AddExam still
					// reads.
					kssjPicker.setText(hourOfDay + ":" + minute);
				}
			};
			calendar = Calendar.getInstance(Locale.CHINA);
			 // 获取当前的小时数
			 int startHour = calendar.get(Calendar.HOUR_OF_DAY);
			 // 获取当前的分钟数
			 int startMinute = calendar.get(Calendar.MINUTE);
			 TimePickerDialog timePickerDialog = new TimePickerDialog(
			 this.getParent(), // 上下文环境
			 timeListener,
			 startHour, startMinute, // 初始小时数和初始分钟数
			 true // 是否使用24小时制显示
			 );
			 dialog=timePickerDialog;

			break;

		}

		// Ids without a case here return null, so no dialog is shown.
		return dialog;
	}
}
