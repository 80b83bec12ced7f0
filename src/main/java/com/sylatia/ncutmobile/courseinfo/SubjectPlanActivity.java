/*
 * Shows a student's graduation credit requirements as a list of course categories and
 * sub-categories, cached per user in shared preferences. On create it parses the stored login and
 * global data JSON. With a logged-in user it binds the cached plan at once; otherwise it opens
 * LoginActivity. Tapping the back-styled button checks connectivity and posts a request, whose
 * reply reaches getData, which caches the new JSON and rebinds the list. Menu items and list rows
 * open other screens inside FirstGroupTab.group's activity manager rather than as separate
 * activities.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNPlan;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *课程信息 
 *毕业要求
 *related files:
 *   subjectplan.xml
 *   subjectplanitem.xml 
 *   SubjectPlanSortDetailActivity
 *   ActionItem
 *   TitlePopup
 *              
 */
public class SubjectPlanActivity extends MyActivity implements View.OnClickListener, CDHttpPost.IHttpPostHandler{

	/**
	 * Popup behind buttonmenu; it is built by init() and must exist before onCreate calls
	 * setItemOnClickListener on it.
	 */
	private TitlePopup titlePopup;
    private ImageButton buttonback;
	private ImageButton buttonmenu;
    private ImageButton imgbtn;
    private ListView listView;
    private TextView titleview;
    private ProgressDialog progressBar;
    /**
     * Rows currently shown; MyAdapter's getView reads this field by position, so it must be the
     * same list given to the adapter, which bindlistview keeps true by replacing both together.
     */
    ArrayList<HashMap<String, Object>> list;
    /**
     * Parsed plan entries; the list starts empty, so with no cached JSON the list view binds with
     * zero rows.
     */
    ArrayList<CDNPlan> lstSchedule = new ArrayList<CDNPlan>();
    
    /**
     * Plan JSON, taken from the cache in onCreate or from a fresh reply in On_NET_SUBJECT_PLAN; an
     * empty string means there is nothing to parse.
     */
    private String planlist = "";
    private int[] color = {0x30FF0000, 0x300000FF};
    
    /**
     * Global teaching settings parsed from "globaldata"; isnet needs this non-null before it sends
     * a request.
     */
    private CDNGlobalEdu glouble;
    /**
     * First entry of the stored login list; it stays null when that list is empty or missing.
     */
    private CDNLogin loginuser;
    private String loginString = "";
    private String globaldataString = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.subjectplan);
		 mContext = this;
		 // Both cached JSON strings come from this private "course_info" store; a missing key
		 // gives "".
		 preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		 loginString = preferences.getString("loginuser","");
		 globaldataString = preferences.getString("globaldata", "");
		 
		//未登录的情况
		 initlogindata();
		// "[]" is the JSON of an empty login list and is treated the same as no saved login.
		if(loginString != null && !"".equals(loginString) && !"[]".equals(loginString)){
			 // The cache key carries the user id, so each account keeps its own plan JSON.
			 planlist = preferences.getString("subjectplan"+loginuser.m_UserID, "");
			 
			//返回键
	    	 buttonback = (ImageButton)this.findViewById(R.id.buttonback);
	    	 //标题栏
	    	 titleview = (TextView) findViewById(R.id.menutitle); 
	    	 titleview.setText("毕业要求");
	    	 //菜单图标
	    	 buttonmenu = (ImageButton)this.findViewById(R.id.buttonmenu);
	    	 //菜单栏中的返回键
		     buttonback.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View v){
		    	    // This button does not navigate back: it calls isnet(), which refreshes the
		    	    // plan from the network when a connection is available.
		    	    isnet();
		        }
		     });
	    	 
	    	 //菜单UI
	    	 init();
	    	 
	    	//菜单栏按钮
	   		buttonmenu.setOnClickListener(new View.OnClickListener() {
	   		    @Override
	   		    public void onClick(View v){
	   		    	// Shows the popup anchored to the tapped menu button.
	   		    	titlePopup.show(v);
	   		     }
	   		});
	   		
	       //菜单按钮事件监听
	       titlePopup.setItemOnClickListener(new onitemonclick());
		   listView=(ListView)findViewById(R.id.subjectplanlist);
		   // Binds the cached plan straight away, so the screen has content before any network
		   // refresh.
		   bindlistview("1");
		} else {
			//未登录显示登录窗口
			Intent MyIntent = new Intent();
	        MyIntent.putExtra("tabindex", 2);
	        MyIntent.setClass(this, LoginActivity.class);
	        startActivity(MyIntent);
		}
	}
	
	/**
	 * Parses both preference strings with Gson: the global data as a single CDNGlobalEdu object
	 * and the login data as a list, of which only the first element is kept. An empty string makes
	 * Gson return null, which leaves glouble null and loginuser unset.
	 */
	public void initlogindata(){
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {}.getType();
		glouble = gsonList.fromJson(globaldataString, type2);
		
		Type typelogin = new TypeToken<List<CDNLogin>>() {}.getType();
		
		ArrayList<CDNLogin> loginlist2 = gsonList.fromJson(loginString, typelogin); 
		
		if(loginlist2 != null && loginlist2.size() > 0){
			loginuser = loginlist2.get(0);
		}
	}
	
	 /**
	  * Returns false and shows a toast when there is no active or available network; otherwise it
	  * returns true. It sends a request only when both loginuser and glouble were parsed, so true
	  * does not by itself mean a request went out.
	  */
	 public boolean isnet(){
		 boolean available = true;
		 ConnectivityManager cManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo info = cManager.getActiveNetworkInfo();
		 // getActiveNetworkInfo gives null when no network is active, and that case is handled
		 // like an unavailable network.
		 if (info == null || !info.isAvailable()){
			 Toast.makeText(mContext, "网络连接错误！", 500).show();
			 available = false;
		 }
		 else{
			 if(loginuser != null && glouble != null ){
				 // The dialog is tied to getParent(), the activity that hosts this one's view in
				 // the tab group.
				 progressBar = new ProgressDialog(getParent());
			     progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			        progressBar.setTitle("提示");
			        progressBar.setMessage("正在缓冲中，请稍等.....");
			        progressBar.setIndeterminate(false);
			        progressBar.setCancelable(true);
			        progressBar.setButton("取消", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int which) {
		        			// Cancelling only closes the dialog; the posted request is not aborted
		        			// here.
		        			dialog.cancel();
		        		}
	        	    });
			        progressBar.show(); 
					
					// The dialog is shown before the post, so each reply path (getData,
					// getNetError, getDataError) finds a dialog to dismiss.
					this.post_NET_SUBJECT_PLAN(loginuser.m_UserID, glouble.m_JXJB,
							glouble.m_JXND);
			 }
		 }
		 return available;
	 }
	

	 /**
	  * Rebuilds the list from planlist, parsing it when it is non-empty and otherwise keeping the
	  * previous lstSchedule. Only entries whose m_TAG is "hz" become rows; each row carries the
	  * category and sub-category names and codes plus four credit figures. A credit value of 0 or
	  * below is stored as "", so that cell shows blank: m_ZDLXF of 0 shows nothing, while 12 shows
	  * 12.
	  */
	 @SuppressLint("NewApi")
	private void bindlistview(String zhou) {
		 Gson gson = new Gson();
	     Type type = new TypeToken<List<CDNPlan>>() {}.getType();
	     if (!"".equals(planlist)) {
	    	 lstSchedule = gson.fromJson(planlist, type);
	     }
	     
	     list = new ArrayList<HashMap<String, Object>>();
	     HashMap<String, Object> mptitle = new HashMap<String, Object>();
	     mptitle.put("kcdlmc", "大类");
       	 mptitle.put("kclbmc", "小类");
       	 mptitle.put("needxf", "要求");
       	 mptitle.put("xf", "现有");
        
         for(int i = 0;i < lstSchedule.size();i++){
         	 // The empty if-branch skips every entry whose tag is not "hz"; only "hz" entries
         	 // reach the else branch and become rows.
         	 if(!"hz".equals(lstSchedule.get(i).m_TAG)){}else{
         		 HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
         		 mpHashMap.put("kcdlmc", lstSchedule.get(i).m_KCDLMC);
         		 mpHashMap.put("kcdlbm", lstSchedule.get(i).m_KCDLBM);
         		 mpHashMap.put("kclbmc", lstSchedule.get(i).m_KCLBMC);
           	     mpHashMap.put("kclbbm", lstSchedule.get(i).m_KCLBBM);
         		 mpHashMap.put("zdlxf", lstSchedule.get(i).m_ZDLXF <= 0 ? "":lstSchedule.get(i).m_ZDLXF);
         		 mpHashMap.put("xyxf", lstSchedule.get(i).m_YHDXF <= 0 ? "" : lstSchedule.get(i).m_YHDXF);
         		 mpHashMap.put("qqxf", lstSchedule.get(i).m_QQXF <= 0 ? "" : lstSchedule.get(i).m_QQXF);
           	     mpHashMap.put("xkxf", lstSchedule.get(i).m_YXKXF <= 0 ? "" : lstSchedule.get(i).m_YXKXF);
            	 list.add(mpHashMap);
         	 }
         }
         // Only four keys are bound to views: the category name, zdlxf, xyxf and qqxf. The codes
         // kcdlbm and kclbbm stay in each map for getView and the click handler to read.
         MyAdapter adapter = new MyAdapter(this,list,R.layout.subjectplanitem,new String[]{"kcdlmc","zdlxf","xyxf","qqxf"},new int[]{R.id.lbmc,R.id.zxf,R.id.hdxf,R.id.qqxf});
         listView.setAdapter(adapter);
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         	@Override
              public void onItemClick(AdapterView<?> parent, View view,
                      int position, long id) {
                  ListView lv=(ListView)parent;
                  // The item is the row's HashMap, so the String casts below depend on the plan's
                  // name and code fields holding strings.
                  HashMap<String, Object> mp = (HashMap<String, Object>)lv.getItemAtPosition(position);
                  Intent intent = new Intent(SubjectPlanActivity.this,
                		  SubjectPlanSortDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  Bundle bundle = new Bundle();
                  bundle.putString("kcdlmc",(String)mp.get("kcdlmc")); 
             	  bundle.putString("kcdlbm",(String)mp.get("kcdlbm"));  
             	  bundle.putString("kclbmc",(String)mp.get("kclbmc")); 
             	  bundle.putString("kclbbm",(String)mp.get("kclbbm"));  
                  intent.putExtras(bundle);
                  // The detail screen starts inside FirstGroupTab.group's LocalActivityManager
                  // under the id "ScoreDetailActivity", and its decor view replaces the group's
                  // content.
                  Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
                  "ScoreDetailActivity", intent);
                  View view1 = w.getDecorView();  
                  FirstGroupTab.group.setContentView(view1);
              }
          });
	}

	//初始化 
     private void init() {
    	 // Fills the popup with eight entries. Their titles are the strings onitemonclick compares
    	 // against, so renaming one here needs the same change there.
    	 titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT
	                , ViewGroup.LayoutParams.WRAP_CONTENT);
	 
		 titlePopup.addAction(new ActionItem(this,"我的课表",R.drawable.button_main_menu_301_w));
		 titlePopup.addAction(new ActionItem(this,"新增课表",R.drawable.button_main_menu_302_w));
		 titlePopup.addAction(new ActionItem(this,"选课结果",R.drawable.button_main_menu_303_w));
		 titlePopup.addAction(new ActionItem(this,"成绩查询",R.drawable.button_main_menu_304_w));
		 titlePopup.addAction(new ActionItem(this,"考试安排",R.drawable.button_main_menu_305_w));
		 titlePopup.addAction(new ActionItem(this,"毕业要求",R.drawable.button_main_menu_306_w));
		 titlePopup.addAction(new ActionItem(this,"学分绩点",R.drawable.button_main_menu_307_w));
		 titlePopup.addAction(new ActionItem(this,"缴费查询",R.drawable.button_main_menu_308_w));
	}

	 
	@Override
	public void onClick(View v){
		// Every id falls to the default branch, so clicks routed here do nothing.
		switch (v.getId()) { 
		default: 
		  break; 
		}
	}
	
	/**
	 * Callback from the HTTP layer when the network fails. progressBar is assigned only in isnet,
	 * so this callback relies on a request having been started there.
	 */
	@Override
	public void getNetError(){
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}
	
	/**
	 * Same as getNetError but for a reply that could not be used: it dismisses the dialog and
	 * shows a data-error toast.
	 */
	@Override
	public void getDataError(){
		if(progressBar.isShowing()){
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "数据错误！", 500).show();
	}
	
	@Override
	public void getData(int eventid, String data) {
		// Only NET_SUBJECT_PLAN replies are handled; any other event id is ignored.
		switch (eventid) {
		case CDNetID.NET_SUBJECT_PLAN: {
			this.On_NET_SUBJECT_PLAN(data);
			break;
		}
		default:
		  break;
		}		
	}
	
	//网络请求 毕业要求
  	public void post_NET_SUBJECT_PLAN(String id, String jb, int academicYear) {
  		// The query carries only the user id in m_ID. This activity is passed to CDNet as the
  		// handler that later receives getData or an error callback.
  		CDNLoginQP dloginQP = new CDNLoginQP();
  		dloginQP.m_ID = id;
  		CDNet.postData(CDNetID.NET_SUBJECT_PLAN, this, dloginQP);
  	}
  	
  //开始创建毕业要求UI
  	private void On_NET_SUBJECT_PLAN(String data) {
  		// Dismisses the spinner before the reply is parsed and the list is rebound.
  		if (progressBar.isShowing()) {
  			progressBar.dismiss();
  		}
		//数据初始化  
  		ArrayList<CDNPlan> lstSchedule1 = CDNet.onDataArray(CDNPlan.class, data);
  		Gson gsonList = new Gson();
  		Type type = new TypeToken<List<CDNPlan>>() {
  		}.getType();
		//转换json数据  
  		String beanListToJson = gsonList.toJson(lstSchedule1, type);
		  
  		SharedPreferences.Editor editor = preferences.edit();
  	    editor.putString("subjectplan"+loginuser.m_UserID,beanListToJson);
  	    // commit() writes synchronously, so the cache is stored before the list is rebuilt; the
  	    // next onCreate for this user reads it as planlist.
  	    editor.commit();
  	    // Setting planlist before bindlistview makes the rebind use the new reply instead of the
  	    // old lstSchedule.
  	    planlist = beanListToJson;
  	    bindlistview("1");
  	}
	
  	//自定义数组适配器
  	public class MyAdapter extends SimpleAdapter {

 		/**
 		 * Adapter that restyles each row after SimpleAdapter has filled the bound text fields.
 		 */
 		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
 				int resource, String[] from, int[] to) {
 			super(context, data, resource, from, to);
 		}
 		
         @Override  
         public View getView(int position, View convertView, ViewGroup parent) {  
        	 // super.getView binds the four mapped keys; the code below then overwrites the lbmc
        	 // label's text and layout.
        	 View curRowView = super.getView(position, convertView, parent);  
        	 int i = position%color.length;
        	 TextView la = (TextView)curRowView.findViewById(R.id.lbmc);
             TextView qqxf = (TextView) curRowView.findViewById(R.id.qqxf); 
             // A row with an empty sub-category code is a top-level category and shows the
             // category name on the first background. Any other code, including null, makes it a
             // sub-category row: it shows kclbmc, indented by a 20-pixel left margin, on the
             // second background.
             if("".equals(list.get(position).get("kclbbm"))){
            	 // A width of 0 with weight 2 lets the LinearLayout size this label by weight; the
            	 // height is fixed at 60 pixels.
            	 LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(0,60);
                 layoutParams.weight = 2;
                 curRowView.setBackgroundResource(R.drawable.app_list_corner_shape);
                 la.setText((String) list.get(position).get("kcdlmc"));  
                 la.setLayoutParams(layoutParams);
             } else {
            	 LinearLayout.LayoutParams layoutParams = new  LinearLayout.LayoutParams(0,60);
            	 layoutParams.weight = 2;
                 layoutParams.setMargins(20, 0, 0, 0);
                 curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
                 la.setText((String) list.get(position).get("kclbmc"));
                 la.setLayoutParams(layoutParams);
             }
             // The qqxf column is drawn red on every row.
             qqxf.setTextColor(mContext.getResources().getColor(R.color.red));
             return curRowView;  
          }
      }
  	
	/**
	 * Listener for a TableAdapter item that only shows the data string it receives as a toast.
	 */
	class onListviewItemClick implements TableAdapter.OnItemOnClickListener {
		@Override
		public void onItemClick(String data, String kcinfo) {
			
			Toast.makeText(SubjectPlanActivity.this, data, 500).show();
		}
 	}
  	
 	//菜单按钮点击事件类
 	class onitemonclick implements TitlePopup.OnItemOnClickListener{

 		@Override
 		public void onItemClick(ActionItem item, int position) {
 			  	// Dispatches on the tapped item's title text, so titles must match those added in
 			  	// init(). Each branch starts the target screen in FirstGroupTab.group under a
 			  	// string id and swaps the group's content to that screen's decor view; "毕业要求"
 			  	// restarts this same activity.
 			  	if ("毕业要求".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			SubjectPlanActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"SubjectPlanActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("成绩查询".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			SubjectScoreActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"SubjectScoreActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("缴费查询".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			SubjectCostActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"SubjectCostActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("新增课表".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			AddCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"AddCourseActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("考试安排".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			ExamActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"ExamActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("空教室查询".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"EmptyRoomActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("选课结果".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			SelectSubjectListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	// This id differs from the class name, so this screen is keyed as
 				 	// "SelectCourseActivity" in the group's activity manager.
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"SelectCourseActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("我的课表".equals(item.mTitle.toString())) {
 				 	Intent intent = new Intent(mContext,
 				 			TodayCourseActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
 				 	Window w = FirstGroupTab.group.getLocalActivityManager().startActivity(
 				 			"TodayCourseActivity", intent);
 				 	View view = w.getDecorView();
 				 	FirstGroupTab.group.setContentView(view);
 			  	} else if ("学分绩点".equals(item.mTitle.toString())) {
			 		// Last branch: a title that matches none of the checks does nothing.
			 		Intent intent = new Intent(mContext,SubjectPointActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 		Window w = FirstGroupTab.group.getLocalActivityManager().startActivity("SubjectPointActivity",  intent);
			 		View view = w.getDecorView();  
			 		FirstGroupTab.group.setContentView(view);
 			  	}
 		}
 	}	
}
