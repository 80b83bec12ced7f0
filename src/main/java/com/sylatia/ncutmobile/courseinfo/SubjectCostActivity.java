/*
 * Shows the signed-in student's payable fees, read from a JSON list cached in the "course_info"
 * shared preferences, with a total for the term. onCreate parses the stored login and global data,
 * then binds the list from the cache under "subjectcost" plus the user id. The back-arrow button
 * runs isnet, which shows a spinner and posts a fee request. The reply comes back through getData
 * into On_NET_SUBJECT_COST, which overwrites the cache and rebinds the list. Menu items and the
 * two history buttons switch screens by starting activities inside FirstGroupTab.group and
 * swapping its content view.
 */
package com.sylatia.ncutmobile.courseinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNCost;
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectCostActivity extends MyActivity implements View.OnClickListener, CDHttpPost.IHttpPostHandler{
	
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TitlePopup titlePopup;
	private TextView titleview;
	/**
	 * Created only in isnet and dismissed by the three network callbacks, so those callbacks
	 * assume a request went out through isnet first.
	 */
	private ProgressDialog progressBar;
	private CDNGlobalEdu glouble;
	
	/**
	 * Rows for the list adapter, rebuilt on each bindlistview call; each map carries the keys mc,
	 * je, yt, kc, nd, jb and sj.
	 */
	ArrayList<HashMap<String, Object>> list;
	/**
	 * Fee records from the last non-empty parse of costlist; starts empty so binding with no cache
	 * shows an empty list.
	 */
	ArrayList<CDNCost> lstSchedule = new ArrayList<CDNCost>();

	private ListView listView;
	/**
	 * Cached JSON array of fee records for the current user; an empty string means nothing has
	 * been fetched yet.
	 */
	private String costlist = "";	
	private CDNLogin loginuser;
	private TextView hz;
	private String globaldataString = "";//全局数据
	private int[] color = new int[]{0x30FF0000, 0x300000FF};
	private String loginString = "";
	/**
	 * Sum of m_JE over the rows shown, reset to 0.0 at the start of each bindlistview.
	 */
	private double ze ;
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.subjectcost);
		mContext=this;
		preferences = getSharedPreferences("course_info",
				Context.MODE_PRIVATE);
		loginString = preferences.getString("loginuser", "");
		globaldataString = preferences.getString("globaldata", "");
		// Must run before the check below, since the cache key on the next branch reads
		// loginuser.m_UserID.
		initlogindata();
		// An empty string or "[]" counts as signed out; any other value is taken to hold at least
		// one user.
		if(loginString!=null&&!"".equals(loginString)&&!"[]".equals(loginString))
		{
			costlist = preferences.getString("subjectcost"+loginuser.m_UserID, "");
			buttonback=(ImageButton)findViewById(R.id.buttonback);
			titleview=(TextView)findViewById(R.id.menutitle);
			titleview.setText("缴费查询");
			
			buttonmenu=(ImageButton)findViewById(R.id.buttonmenu);
			
			buttonback.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					isnet();
				}
				});
			
			
			// init must build titlePopup before the menu button listener and
			// setItemOnClickListener use it.
			init();
			buttonmenu.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					titlePopup.show(v);
				}
			});
			titlePopup.setItemOnClickListener(new onitemonclick());				
			listView=(ListView)findViewById(R.id.subjectcostlist);
			listView.setVerticalScrollBarEnabled(false);
			 // yjfy gets a distinct background and no listener, while jfls and qfjl are routed to
			 // onClick below.
			 Button yjfy=(Button)findViewById(R.id.yjfy);
			 Button jfls=(Button)findViewById(R.id.jfls);
			 Button qfjl=(Button)findViewById(R.id.qfjl);
			 jfls.setOnClickListener(this);
			 qfjl.setOnClickListener(this);
			 yjfy.setBackgroundResource(R.drawable.button_schedule_2);
			 
			 hz=(TextView)findViewById(R.id.hz);
			 // Draws from the cached JSON only; fresh data needs isnet to be triggered through the
			 // back button.
			 bindlistview("1");
		}
		else
		{
			// Without a stored login, opens LoginActivity and passes tabindex 2 as an extra.
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 2);
			MyIntent.setClass(this, LoginActivity.class);
			startActivity(MyIntent);
		}
	}
	/**
	 * Matches the tapped item by its title text, so each title here must equal the one given in
	 * init; a title with no match does nothing.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener
	{
		@Override
		public void onItemClick(ActionItem item, int position) 
		{
			if("毕业要求".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, SubjectPlanActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Starts the target inside the group's local activity manager under a fixed id and
				// shows its decor view in place of this screen; the same pattern repeats for every
				// item.
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPlanActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("成绩查询".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, SubjectScoreActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectScoreActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("缴费查询".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, SubjectCostActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("新增课表".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, AddCourseActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("AddCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("考试安排".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, ExamActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("ExamActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("空教室查询".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, EmptyRoomActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("EmptyRoomActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("选课结果".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, SelectSubjectListActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SelectCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("我的课表".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, TodayCourseActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("TodayCourseActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
			else if("学分绩点".equals(item.mTitle.toString()))
			{
				Intent intent = new Intent(mContext, SubjectPointActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectPointActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
			}
		}
	}
	/**
	 * Fills glouble and loginuser from the stored JSON strings; if the login list is null or
	 * empty, loginuser keeps its previous value.
	 */
	public void initlogindata()
	{
		Gson gsonList = new Gson();
    	Type serverNamesType2 = new TypeToken<CDNGlobalEdu>() {
    	}.getType();
    	glouble = gsonList.fromJson(globaldataString, serverNamesType2);
		Type typelogin = new TypeToken<List<CDNLogin>>() {}.getType();
		ArrayList<CDNLogin>loginlist2 = gsonList.fromJson(
				loginString, typelogin);
		if (loginlist2 != null && loginlist2.size() > 0)
		{
			loginuser = loginlist2.get(0);
		}
	}
    /**
     * Displays the tapped item text as a toast; it is not attached to any view in this class.
     */
    class onListviewItemClick implements TableAdapter.OnItemOnClickListener {
		@Override
		public void onItemClick(String item, String jsz) {
			Toast.makeText(SubjectCostActivity.this, item, 500).show();
		}
	}
	/**
	 * Returns false only when no active network is available. With a network but no loginuser or
	 * glouble, it returns true and sends nothing.
	 */
	public boolean isnet()
	{
		ConnectivityManager cManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info=cManager.getActiveNetworkInfo();
		boolean available = true;
		if(info!=null && info.isAvailable()){
			if(loginuser!=null && glouble!=null)
			{
	            // Uses the parent activity as the dialog context, since this screen runs inside
	            // the FirstGroupTab group.
	            progressBar=new ProgressDialog(getParent());
	            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            progressBar.setTitle("提示");
	            progressBar.setMessage("正在缓冲中，请稍等.....");
	            progressBar.setIndeterminate(false);
	            progressBar.setCancelable(true);
	            // The cancel button closes the dialog; this class takes no other step for the
	            // pending request.
	            progressBar.setButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
	            });
	            progressBar.show();
	            post_NET_SUBJECT_COST(loginuser.m_UserID);
			}
			
		}else{
			Toast.makeText(mContext, "网络连接错误！", 500).show();
			available = false;
		}
		return available;
	}
	/**
	 * The zhou argument is not read; the list is always built from costlist and the type filter.
	 */
	@SuppressLint("NewApi")
	private void bindlistview(String zhou)
	{
		Gson gson=new Gson();
        Type serverNamesType = new TypeToken<List<CDNCost>>() {}.getType();
        int tnd = 0;
        String tjb = "";
        ze = 0.0;
         // When costlist is empty, lstSchedule keeps whatever it held before, so an earlier parse
         // stays on screen.
         if(!"".equals(costlist))
         {
        	 lstSchedule = gson.fromJson(costlist, serverNamesType);
         }
         GregorianCalendar gc=new GregorianCalendar();  
         SimpleDateFormat ft = new SimpleDateFormat ("yyyy-MM-dd");
         list = new ArrayList<HashMap<String,Object>>();
         for (int i = 0; i < lstSchedule.size(); i++) {
        	// Only records whose m_Type is 0 are listed and summed; the rest are skipped.
        	if(lstSchedule.get(i).m_Type==0)
        	{
            	// m_SJ is in seconds, so it is scaled to milliseconds; 1500000000 becomes
            	// 1500000000000 before it is formatted as yyyy-MM-dd.
            	gc.setTimeInMillis((long)(lstSchedule.get(i).m_SJ*1000));
            	HashMap<String, Object> mpHashMap = new HashMap<String,Object>();
            	mpHashMap.put("mc",lstSchedule.get(i).m_MC);
            	mpHashMap.put("je",lstSchedule.get(i).m_JE);
            	mpHashMap.put("yt",lstSchedule.get(i).m_YT);
            	mpHashMap.put("kc",lstSchedule.get(i).m_KCMC);
            	mpHashMap.put("nd",lstSchedule.get(i).m_ND);
            	mpHashMap.put("jb",lstSchedule.get(i).m_JB);
            	mpHashMap.put("sj",ft.format(gc.getTime()));
            	// The year and term label come from the last matching record, so the heading
            	// follows the final row in the list.
            	tnd = lstSchedule.get(i).m_ND;
            	tjb = lstSchedule.get(i).m_JB;
            	// Running total: rows of 100.0 and 250.5 give ze = 350.5.
            	ze+= lstSchedule.get(i).m_JE;
            	list.add(mpHashMap);
        	}
        }
    	Gson gsonList = new Gson();
    	Type serverNamesType2 = new TypeToken<CDNGlobalEdu>() {
    	}.getType();
    	CDNGlobalEdu globalEdu = gsonList.fromJson(globaldataString, serverNamesType2);
    	// The heading is only set when global data parses; with no matching rows it shows year 0,
    	// the spring label, and 0.0.
    	if( globalEdu!=null)
    	{
    	 // A term code of "A" gives the autumn label, and any other code gives the spring label.
    	 if("A".equals(tjb))
    			 hz.setText(tnd+"秋季应缴总额:"+ze);
    	 else
    		 hz.setText(tnd+"春季应缴总额:"+ze);
    	}
         // Only the name and amount columns are bound to the row layout; the other keys are kept
         // for the detail screen.
         MyAdapter adapter = new MyAdapter(
        		 this,
                 list,
                 R.layout.subjectcostitem,
                 new String[]{"mc","je"},
                 new int[]{R.id.xm,R.id.je}
                 );
         	listView.setAdapter(adapter);
         	listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
    					long arg3) {
    				ListView lv = (ListView)arg0;
    				// The row map comes straight back from the adapter, so it still holds every
    				// key stored above.
    				HashMap<String, Object> mp = (HashMap<String, Object>) lv.getItemAtPosition(arg2);
    				Intent intent = new Intent(SubjectCostActivity.this, SubjectCostDetailActivity.class).addFlags(
    		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	            Bundle bundle = new Bundle();
    	            bundle.putString("xm", (String)mp.get("mc"));
    	            bundle.putString("yt", (String)mp.get("yt"));
    	            // The term string joins the year with the season label, using the same "A"
    	            // rule as the heading: year 2015 with "A" gives "2015秋季".
    	            bundle.putString("xq", mp.get("nd").toString()+("A".equals((String)mp.get("jb"))?"秋季":"春季"));
    	            bundle.putString("kc", (String)mp.get("kc"));
    	            bundle.putString("sj", (String)mp.get("sj"));
    	            // Relies on je having been stored as a Double from m_JE; a different boxed
    	            // type would fail this cast.
    	            bundle.putString("je", ((Double)mp.get("je")).toString());
    	            // Tags the detail screen with the source list, "yjfy".
    	            bundle.putString("sorts", "yjfy");
    	            intent.putExtras(bundle);
    				Window w = FirstGroupTab.group.getLocalActivityManager()
    						.startActivity("SubjectCostDetailActivity", intent);
    				View view = w.getDecorView();
    				FirstGroupTab.group.setContentView(view);
    			}
    		});
	}

    private void init() 
	{
		// Each title given here must match one of the strings tested in onitemonclick.
		titlePopup = new TitlePopup(this, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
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
		// Both history buttons open the same activity and differ only in the panelsort extra,
		// "jfls" or "qfjl".
		switch(v.getId())
		{
			case R.id.jfls:
			{
				Intent intent = new Intent(this, SubjectCostHistoryActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            Bundle bundle = new Bundle();
	            bundle.putString("panelsort", "jfls");
	            intent.putExtras(bundle);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostHistoryActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
				break;
			}
			case R.id.qfjl:
			{
				Intent intent = new Intent(this, SubjectCostHistoryActivity.class).addFlags(
		                Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            Bundle bundle = new Bundle();
	            bundle.putString("panelsort", "qfjl");
	            intent.putExtras(bundle);
				Window w = FirstGroupTab.group.getLocalActivityManager()
						.startActivity("SubjectCostHistoryActivity", intent);
				View view = w.getDecorView();
				FirstGroupTab.group.setContentView(view);
				break;
			}
			default:
				break;
		}
	}
    @Override
    public void getNetError(){
    	// Dereferences progressBar, so it depends on isnet having created it before the request
    	// was posted.
    	if(progressBar.isShowing())
    	{
    		progressBar.dismiss();
    	}
    	Toast.makeText(mContext, "网络连接错误！", 500).show();
    }
    @Override
    public void getDataError(){
    	if(progressBar.isShowing())
    	{
    		progressBar.dismiss();
    	}
    	Toast.makeText(mContext, "数据错误！", 500).show();
    }
    @Override
	public void getData(int eventid, String data) {
    	switch(eventid){
		case CDNetID.NET_SUBJECT_COST:
				On_NET_SUBJECT_COST(data);
			break;
		}
	}
    /**
     * Wraps the user id in a login request object and posts it under the cost event id; in this
     * class only isnet calls it.
     */
    public void post_NET_SUBJECT_COST(String id)
	{
		CDNLoginQP dloginQP = new CDNLoginQP();
		dloginQP.m_ID = id;
		CDNet.postData(CDNetID.NET_SUBJECT_COST, this, dloginQP);
	}
    private void On_NET_SUBJECT_COST(String data)
    {
    	if(progressBar.isShowing())
    	{
    		progressBar.dismiss();
    	}
    	// This local list hides the field of the same name; the field is refreshed later by
    	// bindlistview parsing the stored JSON.
    	ArrayList<CDNCost> lstSchedule = CDNet.onDataArray(CDNCost.class, data);
    	Gson gsonList = new Gson();
    	Type serverNamesType = new TypeToken<List<CDNCost>>() {}.getType();
		String beanListToJson = gsonList.toJson(lstSchedule, serverNamesType);
		SharedPreferences.Editor editor = preferences.edit();
		// The key includes the user id, so each user has a separate cache that onCreate reads
		// back.
		editor.putString("subjectcost" + loginuser.m_UserID, beanListToJson);
		// commit writes synchronously, so the read on the next line sees the new value.
		editor.commit();
		
		costlist = preferences.getString("subjectcost"+loginuser.m_UserID, "");
		// Rebuilds the rows, total and click handler from the refreshed cache.
		bindlistview("1");
    }
	/**
	 * Keeps SimpleAdapter's binding of the from keys to the to view ids unchanged; getView returns
	 * the row built by the superclass as it is.
	 */
	public class MyAdapter extends SimpleAdapter {
        public MyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View curRowView = super.getView(position, convertView, parent);
            return curRowView;
        }
    }
    
}
