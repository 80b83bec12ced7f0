/*
 * Signs a user in against the school server, then fills the "course_info" preferences with that
 * user's data before opening MainActivity. The typed credentials are saved, the password is
 * hashed, and a login request goes out through CDNet. Replies come back through getData, which
 * routes them by event ID to handlers. After a valid login with no cached schedule, the handlers
 * run as a chain: each stores its list under a key ending in the user ID, then posts the next
 * request, until the points handler saves the user and moves on. The chained handlers share
 * loginuser, glouble and the progress dialog opened at login.
 */
package com.sylatia.ncutmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNClass;
import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNContactQP;
import com.renberia.app.pdncuteduapp.data.CDNCost;
import com.renberia.app.pdncuteduapp.data.CDNExam;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNPlan;
import com.renberia.app.pdncuteduapp.data.CDNPoint;
import com.renberia.app.pdncuteduapp.data.CDNSubject;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.renberia.app.pdncuteduapp.data.CDPPushDev;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

//再次进入应用时不要登录了
@SuppressLint("ResourceAsColor")
public class LoginActivity extends MyActivity implements CDHttpPost.IHttpPostHandler{
	private static final int SUCCESS = 0;  
    private static final int WRONG = 1;  
    private static final int NETERROR = 2;
    private static final String TAG = "LoginActivity";
    private EditText edtUserName;  
    private EditText edtPwd;
    private CheckBox chek;
    private ImageButton buttonback,buttonmenu;
    private TextView titleview;
    private Button btnConfirm;
    private  ProgressDialog progressBar;
    /**
     * Read by getUniqueID for the device ID it folds into the push token.
     */
    TelephonyManager TelephonyMgr ;
    String m_szAndroidID;
    WifiManager wm;
    /**
     * Term settings loaded from the cached "globaldata" JSON. Its m_JXJB and m_JXND go into most
     * follow-up requests, and when it is null the schedule download at login is skipped.
     */
    CDNGlobalEdu glouble;
   /**
    * Cached course list JSON for the logged-in user. An empty string or "[]" means no schedule is
    * stored yet, which starts the full download chain.
    */
   String courselist="";//课表
	/**
	 * Contact list JSON under "stdmsglist" plus the user ID; On_NET_GROUP_LOAD reloads it so group
	 * contacts can be appended.
	 */
	String stdmsglist="";
	/**
	 * Set from the login reply. Every later handler builds its preference key from m_UserID and
	 * picks student or teacher requests by m_UserType, so it must be non-null before any of them
	 * run.
	 */
	CDNLogin loginuser=null;
	/**
	 * Tab to open in MainActivity after a successful login, taken from the launching intent's
	 * "tabindex" extra (0 when absent).
	 */
	private int tabindex=0;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        // Must come before setContentView further down; Android rejects a window feature requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        mContext=this;
        // Assigned before initdata, because initdata reads "globaldata" from this file.
        preferences=getSharedPreferences("course_info", MODE_PRIVATE);
        initdata();
        TelephonyMgr = (TelephonyManager)this.getSystemService( Context.TELEPHONY_SERVICE );
        // Kept for getUniqueID, which joins it into the device identifier.
        m_szAndroidID= Settings.Secure.getString( this.getContentResolver(), Settings.Secure.ANDROID_ID );
        // Kept for getUniqueID, which reads the Wi-Fi MAC address through it.
        wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        Intent intent=getIntent();   //获得Intent实例
        intent.getStringExtra("msg");
        setContentView(R.layout.login); 
        
        tabindex=intent.getIntExtra("tabindex", 0);
        // With a remembered session this starts MainActivity and calls finish(). finish() does not
        // return early, so onCreate still builds the views below.
        passOrNot();
        // Must follow setContentView so findViewById can find the login layout's views.
        initViews();//初始化对象
        btnConfirm.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                String userName = edtUserName.getText().toString(); 
                String pwd = edtPwd.getText().toString();    
                    // If either field is empty the click does nothing and shows no message.
                    if (userName != null && !"".equals(userName)
                            && pwd != null && !"".equals(pwd)) {
                            // The check box decides whether the password is kept. Checked stores
                            // it under "pwd"; unchecked removes any stored copy. The choice is
                            // saved as "blflag" so initViews can restore the form the same way
                            // next time.
                            boolean blfalg=chek.isChecked();
                            Editor editor = preferences.edit();
                            editor.putString("userName", userName); 
                            if(blfalg)
                            	editor.putString("pwd", pwd); 
                            else
                            	editor.remove("pwd");
                            editor.putBoolean("blflag", blfalg); 
                            // commit() writes synchronously, so the credentials are stored before
                            // the login request goes out.
                            editor.commit();
                            post_NET_LOGIN_CHECK(userName,pwd);
                    }  
            }  
        }); 
    }  
    /**
     * Gson returns null for an empty string. So with no stored "globaldata", glouble stays null
     * and On_NET_LOGIN_CHECK takes its direct-login branch instead of downloading the schedule.
     */
    public void initdata(){
   	 String globaldataString = preferences.getString("globaldata", "");  
        Gson gsonList = new Gson();  
        Type type2 = new TypeToken<CDNGlobalEdu>(){}.getType(); 
        glouble=gsonList.fromJson(globaldataString,type2);
   }
    /**
     * Requests the term settings. On_NET_GLOBAL_EDU stores the reply as "globaldata", which
     * initdata loads on a later start.
     */
    public void post_NET_GLOBAL_EDU(){
   	 CDNet.postData(CDNetID.NET_GLOBAL_EDU, LoginActivity.this,null);//实现接口回调了    
   }
    /**
     * Skips the form only when "needLogin" is false and both a user name and a password are
     * stored. needLogin defaults to true, and only loginSuccess sets it to false. A user who
     * unchecked the box has "pwd" removed at the login click, so that user sees the form again on
     * the next start.
     */
    private void passOrNot(){//记住密码
		preferences=getSharedPreferences("course_info", MODE_PRIVATE); 
		Boolean needLogin = preferences.getBoolean("needLogin", true);
		String userName = preferences.getString("userName", ""); 
		String pwd = preferences.getString("pwd", "");  
		if (!needLogin && !userName.equalsIgnoreCase("")
				&& !pwd.equalsIgnoreCase("")) {//不需要登录，直接跳到主界面
			Intent intent = new Intent(mContext,MainActivity.class);
			mContext.startActivity(intent);
			finish();
		}
	}
    
    private void initViews() {  
        edtUserName = (EditText) findViewById(R.id.uname);  
        edtPwd = (EditText) findViewById(R.id.pwd);
        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.bkid);
        // Touching the background, the login button or the check box moves focus to this layout
        // and hides the keyboard for both text fields.
        rl.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) 
			{
				rl.setFocusable(true);
				rl.setFocusableInTouchMode(true);
				rl.requestFocus();
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtUserName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edtPwd.getWindowToken(), 0);
				// Returning false leaves the touch unconsumed, so the button's click listener and
				// the check box toggle still run after the keyboard is hidden.
				return false;
			}
        	
        });
        btnConfirm = (Button) findViewById(R.id.loginbtn); 
        btnConfirm.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) 
			{
				rl.setFocusable(true);
				rl.setFocusableInTouchMode(true);
				rl.requestFocus();
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtUserName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edtPwd.getWindowToken(), 0);
				return false;
			}
        	
        });
        chek = (CheckBox) findViewById(R.id.groupCheckBox); 
        chek.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) 
			{
				rl.setFocusable(true);
				rl.setFocusableInTouchMode(true);
				rl.requestFocus();
				InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtUserName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(edtPwd.getWindowToken(), 0);
				return false;
			}
        	
        });
        buttonback=(ImageButton) findViewById(R.id.buttonback);
        titleview= (TextView) findViewById(R.id.menutitle);
        titleview.setText("登录");
        buttonmenu=(ImageButton) findViewById(R.id.buttonmenu);
        buttonmenu.setVisibility(View.GONE);
       
        buttonback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Back opens MainActivity on tab 0 without logging in and closes this screen.
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("tabindex", 0);
				mContext.startActivity(intent);
				finish();
			}
		});
        String oldUserName = preferences.getString("userName", "");  
        String oldPWD = preferences.getString("pwd", ""); 
        // blflag defaults to true. On a first run the form therefore shows the stored "pwd", which
        // is still empty; when false, only the user name is restored.
        final boolean bl=preferences.getBoolean("blflag", true); 
        if(bl){
            edtUserName.setText(oldUserName);  
            edtPwd.setText(oldPWD);  		
        	
        }else{
            edtUserName.setText(oldUserName);  
            edtPwd.setText("");  	
        }
    
         
    }  
  
    /**
     * Setting needLogin to false is what lets passOrNot bypass this screen on the next start.
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing MainActivity in the task
     * rather than stacking another copy, and the requested tab index is passed along.
     */
    private void loginSuccess() {  
        //保存用户退出登录的状态  
        SharedPreferences.Editor editor = preferences.edit();  
        editor.putBoolean("needLogin", false);  
        editor.commit();  
    	Intent intent= new Intent(mContext, MainActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtra("tabindex", tabindex); 
		mContext.startActivity(intent);
		finish();

    }
    //按照http返回的数据设置
	@Override
	public void getData(int eventid, String data) {
		// Routes each reply by event ID. The two contact-list IDs share one handler, the two exam
		// IDs share On_NET_EXAM, and IDs not listed are ignored.
		switch(eventid)
		{

			case CDNetID.NET_GROUP_LOAD:
				On_NET_GROUP_LOAD(data);
				break;
			case CDNetID.NET_GLOBAL_EDU:
				On_NET_GLOBAL_EDU(data);
				break;
			case CDNetID.NET_LOGIN_CHECK:
				On_NET_LOGIN_CHECK(data);
				break;
			case CDNetID.NET_CONTACT_LIST_TEACHER:
			case CDNetID.NET_CONTACT_LIST_STUDENT:
				On_NET_CONTENT_LIST(data);
				break;
			case CDNetID.NET_BLACKLIST_LIST:
				On_NET_Black_LIST_STUDENT(data);
				break;
			case CDNetID.NET_PUSH_DEV_TOKEN:
				On_NET_PUSH_DEV_TOKEN(data);
				break;
			case CDNetID.NET_SCHEDULE_STUDENT:
				 On_NET_SCHEDULE_STUDENT( data);
				 break;
			case CDNetID.NET_SCHEDULE_TEACHER:
				 On_NET_SCHEDULE_TEACHER( data);
				 break;
			case CDNetID.NET_SUBJECT_POINT:
				On_NET_SUBJECT_POINT(data);
				break;
			case CDNetID.NET_SUBJECT_PLAN:
				On_NET_SUBJECT_PLAN(data);
				break;
			case CDNetID.NET_SUBJECT_SCORE:
				On_NET_SUBJECT_SCORE( data);
				break;
			case CDNetID.NET_SUBJECT_COST:
				On_NET_SUBJECT_COST( data);
				break;
			case CDNetID.NET_EXAM_STUDENT:
				On_NET_EXAM( data);
				break;
			case CDNetID.NET_EXAM_TEACHER:
				On_NET_EXAM( data);
				break;
			case CDNetID.NET_SUBJECT_SELECT:
				On_NET_SUBJECT_SELECT( data);
				break;
		}
	}
	@Override
	public void getNetError() {
		// progressBar is only created in post_NET_LOGIN_CHECK, so this callback expects a login
		// request to have been made first.
		if(progressBar.isShowing())
		{
			progressBar.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		builder.setTitle("网络错误").setMessage("网络连接失败，请确认网络连接") 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
			}
		})
		.show();
	}
	@Override
	public void getDataError() {
		// Same message and behaviour as getNetError, so a bad reply and a failed connection look
		// alike to the user.
		if(progressBar.isShowing())
		{
			progressBar.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
		builder.setTitle("网络错误").setMessage("网络连接失败，请确认网络连接") 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
			}
		})
		.show();	
	}
	//以下是请求接口
		//登录
		 public void post_NET_LOGIN_CHECK(String username,String pwd){
			 // A new dialog is built for each login attempt and kept in the field. The last
			 // handler in the chain, the direct-login branch or an error callback dismisses it.
			 progressBar= new ProgressDialog(mContext); //环形等待圈的属性设置
			 progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 progressBar.setTitle("提示");
			 progressBar.setMessage("正在缓冲中，请稍等.....");//提示框内容
			 progressBar.setIndeterminate(false);
			 progressBar.setCancelable(true);//是否可以取消提示框
			 progressBar.setButton("取消",new DialogInterface.OnClickListener(){//为progressbar设置按钮及监听

					@Override
					public void onClick(DialogInterface dialog, int i) 
					{
						// Cancel only closes the dialog. The request and any chained requests keep
						// running and can still reach loginSuccess.
						dialog.cancel();
					}
		            
		       });
			 progressBar.show();
			 CDNLogin dLogin=new CDNLogin();//要发送的登录用户自己
			 dLogin.m_LoginID=username;
			 // Only this form is sent: the value CDNet.MD5 returns, upper-cased. The typed text
			 // stays in the field, and in preferences when remembered.
			 dLogin.m_LoginPsw=CDNet.MD5(pwd).toUpperCase();//要求字母必须大写
	    	CDNet.postData(CDNetID.NET_LOGIN_CHECK, LoginActivity.this,dLogin);//实现接口回调了
		 }
		//安卓的web请求是异步进行的
			protected void  On_NET_LOGIN_CHECK(String data)//登录处理
			{
				
				// A login counts as valid when the parsed object is non-null and its m_UserID is
				// neither "0" nor empty.
				loginuser=CDNet.onDataObject(CDNLogin.class, data);
				Gson gsonList = new Gson();  

		   		Editor editor = preferences.edit(); 
			// "".endsWith(x) is true only when x is empty, so this clause rejects an empty ID. For
			// an m_UserID of "1024" it is false and the check passes.
			if(loginuser!=null&&!loginuser.m_UserID.equals("0")&&!"".endsWith(loginuser.m_UserID))
			{
	    			// Registers this device's hashed ID for push messages. The reply goes to the
	    			// empty On_NET_PUSH_DEV_TOKEN and takes no part in the chain.
	    			String deviceid=getUniqueID();
	    			//用户的ID
	    			post_PUSH_DEV_TOKEN(deviceid,loginuser.m_UserID, loginuser.m_UserType);
	    			
	    			// The cached schedule picks the route. With none stored and term settings
	    			// known, the whole download chain starts. Otherwise the user is saved and
	    			// logged in at once with the cached data.
	    			courselist=preferences.getString("courseinfo"+loginuser.m_UserID,"");
	    			// Type 1 takes the student requests and type 2 the teacher ones; other values
	    			// reach neither branch.
	    			if(loginuser.m_UserType==1)//学生
	    			{
	    				if((courselist.equals("")||courselist.equals("[]"))&&glouble!=null)//课表不存在时才刷新课表
					{
						
						post_NET_SCHEDULE_STUDENT(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
					}else
					{
						if(progressBar.isShowing())
			    		{
				    		progressBar.dismiss();
			    		}
		    			// The user is stored as a one-element JSON list under "loginuser", the
		    			// same form On_NET_SUBJECT_POINT writes at the end of the chain.
		    			ArrayList<CDNLogin> loginlistArrayList=new   ArrayList<CDNLogin>();
		    			loginlistArrayList.add(loginuser);
						Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();  
						String  beanListlogin = gsonList.toJson(loginlistArrayList, typelogin);
						editor.putString("loginuser", beanListlogin);
						editor.commit();	
						loginSuccess();
					}	
	    				
	    				
	    			}else if(loginuser.m_UserType==2)
	    			{
	    				if((courselist.equals("")||courselist.equals("[]"))&&glouble!=null)//课表不存在时才刷新课表
					{
						post_NET_SCHEDULE_TEACHER(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
					
					}else
					{
			    			if(progressBar.isShowing())
			    		{
				    		progressBar.dismiss();
			    		}
		    			ArrayList<CDNLogin> loginlistArrayList=new   ArrayList<CDNLogin>();
		    			loginlistArrayList.add(loginuser);
						Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();  
						String  beanListlogin = gsonList.toJson(loginlistArrayList, typelogin);
						editor.putString("loginuser", beanListlogin);
						editor.commit();	
						loginSuccess();
					}	
	    				
	    			}
		 }else//用户ID不存在
		 {
 			// Reached for a null reply or an ID of "0" or empty. The dialog closes and the form
 			// stays up for another try.
 			if(progressBar.isShowing())
    		{
	    		progressBar.dismiss();
    		}
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
	    	builder.setTitle("登录错误").setMessage("用户名或密码错误") 
	    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) 
				{
				}
	    	})
	    	.show();
			}
		}
			/**
			 * Parses the term settings and stores them as JSON under "globaldata". glouble itself
			 * is not updated here, so the new values only take effect when initdata next runs.
			 */
			private void On_NET_GLOBAL_EDU(String data)
			{
				  CDNGlobalEdu lstSchedule = CDNet.onDataObject(CDNGlobalEdu.class, data);
			  		Gson gsonList = new Gson();  
			  		Type type = new TypeToken<CDNGlobalEdu>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("globaldata", beanListToJson);
			  		editor.commit();
			}
		 public void post_NET_SCHEDULE_STUDENT(String id,String jb,int nd){
			    
			    // Schedule queries carry the user ID plus the m_JXJB and m_JXND values passed in
			    // from glouble.
			    CDNLoginQP dloginQP=new CDNLoginQP();
				 dloginQP.m_ID=id;
				 dloginQP.m_JB=jb;
				 dloginQP.m_ND=nd;
		    	CDNet.postData(CDNetID.NET_SCHEDULE_STUDENT, LoginActivity.this,dloginQP);
		    }
		    //这里是在教师页面时,返回教师帐号的课程表信息
		    public void post_NET_SCHEDULE_TEACHER(String id,String jb,int nd){
		    	CDNLoginQP dloginQP=new CDNLoginQP();
				 dloginQP.m_ID=id;
				 dloginQP.m_JB=jb;
				 dloginQP.m_ND=nd;
				    	CDNet.postData(CDNetID.NET_SCHEDULE_TEACHER, LoginActivity.this,dloginQP);
				    }

		    
		    //课表查询(学生)
			protected void On_NET_SCHEDULE_STUDENT( String data) {
				// Merges duplicate schedule rows. Two rows are the same slot when m_KCBM, m_SKDY
				// and m_SKXQ all match. Only the first row of a slot is kept, and it collects the
				// later rows' differing m_JSXM values, joined with "/".
				ArrayList<CDNClass> lstSchedule = CDNet.onDataArray(CDNClass.class, data);
				ArrayList<CDNClass> courses=new ArrayList<CDNClass>();
				Gson gsonList = new Gson();  
		  		Type type = new TypeToken<List<CDNClass>>(){}.getType();
		  		if(lstSchedule!=null&&lstSchedule.size()>0)
		  		{
			  		for (int i = 0; i < lstSchedule.size(); i++) {
						boolean bl=false;
						CDNClass cl1=lstSchedule.get(i);
						for (int j = i+1; j < lstSchedule.size(); j++) {
							 CDNClass cl2=lstSchedule.get(j);
								//如果课程名字，课程号，上课号都相同，只是上课老师的名字不同，则是排课的重复
								if(cl1.m_KCBM.equals(cl2.m_KCBM)
										&&
										 cl1.m_SKDY==cl2.m_SKDY
										&&
										cl1.m_SKXQ==cl2.m_SKXQ)
								{
									// Example: row A with m_JSXM "X" and row B with "Y" share a
									// slot. At i=0, A becomes "X/Y" and is kept; at i=1, B matches
									// A in courses and is dropped, leaving one row. A is changed
									// in place inside lstSchedule.
									if(!cl1.m_JSXM.equals(cl2.m_JSXM))//同一课程上课老师不同
									{
										cl1.m_JSXM=cl1.m_JSXM+"/"+cl2.m_JSXM;
									}
								}
						}
						// Skips cl1 when a row already kept has the same slot, so only the
						// earliest row of each slot reaches courses.
						for (int k = 0; k < courses.size(); k++) {
							 CDNClass cl3=courses.get(k);
								//如果课程名字，课程号，上课号都相同，只是上课老师的名字不同，则是排课的重复//处理重复条目
								if(cl1.m_KCBM.equals(cl3.m_KCBM)
										&&
										 cl1.m_SKDY==cl3.m_SKDY
										&&
										cl1.m_SKXQ==cl3.m_SKXQ)
								{
									bl=true;
								}
						}
					if(!bl)
					{
						courses.add(cl1);
					}
					
					}
		  			
		  		}
		  		// With a null or empty reply, courses stays empty and "[]" is stored.
		  		// On_NET_LOGIN_CHECK treats "[]" as no schedule, so the next login downloads
		  		// again.
		  		String  beanListToJson = gsonList.toJson(courses, type);
		  		Editor editor = preferences.edit(); 
		  		editor.putString("courseinfo"+loginuser.m_UserID, beanListToJson);
				editor.commit();
				 preferences.getString("subjectplan"+loginuser.m_UserID,"");
				 // Next link in the chain: course plans.
				 post_NET_SUBJECT_PLAN(loginuser.m_UserID, glouble.m_JXJB,glouble.m_JXND);
				
			}
		    //课表查询(教师)
			protected void On_NET_SCHEDULE_TEACHER(String data) {
				// Same merge as On_NET_SCHEDULE_STUDENT, written to the same "courseinfo" key, so
				// only the user ID separates student and teacher schedules.
				ArrayList<CDNClass> lstSchedule = CDNet.onDataArray(CDNClass.class, data);
				ArrayList<CDNClass> courses=new ArrayList<CDNClass>();
		  			
		  		if(lstSchedule!=null&&lstSchedule.size()>0)
		  		{
			  		for (int i = 0; i < lstSchedule.size(); i++) {
						boolean bl=false;
						CDNClass cl1=lstSchedule.get(i);
						for (int j = i+1; j < lstSchedule.size(); j++) {
							 CDNClass cl2=lstSchedule.get(j);
								//如果课程名字，课程号，上课号都相同，只是上课老师的名字不同，则是排课的重复
								if(cl1.m_KCBM.equals(cl2.m_KCBM)
										&&
										 cl1.m_SKDY==cl2.m_SKDY
										&&
										cl1.m_SKXQ==cl2.m_SKXQ)
								{
									if(!cl1.m_JSXM.equals(cl2.m_JSXM))//同一课程上课老师不同
									{
										cl1.m_JSXM=cl1.m_JSXM+"/"+cl2.m_JSXM;
									}
								}
						}
						for (int k = 0; k < courses.size(); k++) {
							 CDNClass cl3=courses.get(k);
								//如果课程名字，课程号，上课号都相同，只是上课老师的名字不同，则是排课的重复//处理重复条目
								if(cl1.m_KCBM.equals(cl3.m_KCBM)
										&&
										 cl1.m_SKDY==cl3.m_SKDY
										&&
										cl1.m_SKXQ==cl3.m_SKXQ)
								{
									bl=true;
								}
						}
					if(!bl)
					{
						courses.add(cl1);
					}
					
					}
		  			
		  		}

		  			Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNClass>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(courses, type);
			  		Editor editor = preferences.edit(); 
			
		  		editor.putString("courseinfo"+loginuser.m_UserID, beanListToJson);
				editor.commit();
				 preferences.getString("subjectplan"+loginuser.m_UserID,"");
				 post_NET_SUBJECT_PLAN(loginuser.m_UserID, glouble.m_JXJB,glouble.m_JXND);
				
			}

			//设备绑定推送的用户
			 public void post_PUSH_DEV_TOKEN(String id,String xh,int type){
				    
				    // Binds the hashed device ID to the user. m_DevType is always 2 in this
				    // request.
				    CDPPushDev pushdev=new CDPPushDev();
				    pushdev.m_DevToken=id;
				    pushdev.m_UserID=xh;
				    pushdev.m_UserType=type;
				    pushdev.m_DevType=2;
				    CDNet.postData(CDNetID.NET_PUSH_DEV_TOKEN, LoginActivity.this,pushdev);

			    }
			
			//课程进度
			 public void post_NET_SUBJECT_PLAN(String id,String jb,int nd){
				    
				    // Only m_ID is filled; the jb and nd parameters are accepted but not placed in
				    // the query.
				    CDNLoginQP dloginQP=new CDNLoginQP();
					 dloginQP.m_ID=id;
					 
			    	CDNet.postData(CDNetID.NET_SUBJECT_PLAN, LoginActivity.this,dloginQP);
			    }
			 //成绩查询
			 public void post_NET_SUBJECT_SCORE(String id,String jb,int nd){
				    
				    // As with the plan query, only the user ID is sent.
				    CDNLoginQP dloginQP=new CDNLoginQP();
					 dloginQP.m_ID=id;
			    	CDNet.postData(CDNetID.NET_SUBJECT_SCORE, LoginActivity.this,dloginQP);
			    	//请求消费明细通过上面返回
			    }
			 //消费明细
			 public void post_NET_SUBJECT_COST(String id){
				    
				    // The cost query carries only the user ID.
				    CDNLoginQP dloginQP=new CDNLoginQP();
					 dloginQP.m_ID=id;
			    	CDNet.postData(CDNetID.NET_SUBJECT_COST, LoginActivity.this,dloginQP);
			    }
			 //考试安排（学生）
			 public void post_NET_EXAM_STUDENT(String id,String jb,int nd){
				    
				    CDNLoginQP dloginQP=new CDNLoginQP();
					 dloginQP.m_ID=id;
					 dloginQP.m_JB=jb;
					 dloginQP.m_ND=nd;
			    	CDNet.postData(CDNetID.NET_EXAM_STUDENT, LoginActivity.this,dloginQP);
			    }
			 //考试安排(教师)
			 public void post_NET_EXAM_TEACHER(String id,String jb,int nd){
				    
				    CDNLoginQP dloginQP=new CDNLoginQP();
					 dloginQP.m_ID=id;
					 dloginQP.m_JB=jb;
					 dloginQP.m_ND=nd;
			    	CDNet.postData(CDNetID.NET_EXAM_TEACHER, LoginActivity.this,dloginQP);
			    }
			 //选课查询
			 public void post_NET_SUBJECT_SELECT(String id,String jb,int nd){
				    
				    CDNLoginQP loginQP=new CDNLoginQP();
					 loginQP.m_ID=id;
					 loginQP.m_JB=jb;
					 loginQP.m_ND=nd;
			    	CDNet.postData(CDNetID.NET_SUBJECT_SELECT, LoginActivity.this,loginQP);
			    }
			 public void post_NET_SUBJECT_POINT(String id,String jb,int nd){
				    
				    CDNLoginQP loginQP=new CDNLoginQP();
					 loginQP.m_ID=id;
					 loginQP.m_JB=jb;
					 loginQP.m_ND=nd;
			    	CDNet.postData(CDNetID.NET_SUBJECT_POINT, LoginActivity.this,loginQP);
			    }
			 //内容列表(学生)
			 public void post_NET_CONTENT_LIST_STUDENT(String id,String jb,int nd){
				    
				    CDNLoginQP loginQP=new CDNLoginQP();
					 loginQP.m_ID=id;
					 loginQP.m_JB=jb;
					 loginQP.m_ND=nd;
			    	CDNet.postData(CDNetID.NET_CONTACT_LIST_STUDENT, LoginActivity.this,loginQP);
			    	
			    }
			 
			  public void post_NET_GROUP_LOAD(String id,int usertype,int type){
				    // The type argument becomes m_Type in the query; the chain calls this with 4.
				    CDNContactQP contactQP=new CDNContactQP();
				    contactQP.m_UserID=id;
				    contactQP.m_UserType=usertype;
				    contactQP.m_Type=type;
				    CDNet.postData(CDNetID.NET_GROUP_LOAD, LoginActivity.this,contactQP);
			  }
		    
			    
			 //内容列表(老师)
			 public void post_NET_CONTENT_LIST_TEACHER(String id,String jb,int nd){
				    
				    CDNLoginQP loginQP=new CDNLoginQP();
					 loginQP.m_ID=id;
					 loginQP.m_JB=jb;
					 loginQP.m_ND=nd;
			    	CDNet.postData(CDNetID.NET_CONTACT_LIST_TEACHER, LoginActivity.this,loginQP);
			    }
			 
			 //学生请求那些老师在黑名单中
			 public void post_NET_BLACKLIST_LIST(String id,String jb,int nd,int type){
				    
				    CDNLoginQP loginQP=new CDNLoginQP();
					 loginQP.m_ID=id;
					 loginQP.m_JB=jb;
					 loginQP.m_ND=nd;
					 // Unlike the other CDNLoginQP queries, this one also sends the user type.
					 loginQP.m_UserType=type;
			    	CDNet.postData(CDNetID.NET_BLACKLIST_LIST, LoginActivity.this,loginQP);
			    }
			 
				private void On_NET_SUBJECT_PLAN(String data)//课程进度
				{
					// Stores course plans, then asks for scores. Each chained handler follows this
					// pattern: save its list, then post the next request.
					ArrayList<CDNPlan> lstSchedule = CDNet.onDataArray(CDNPlan.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNPlan>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("subjectplan"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
				  preferences.getString("subjectscore"+loginuser.m_UserID,"");						 		
			  	post_NET_SUBJECT_SCORE(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
			  		
				}
				
				//成绩
				private void On_NET_SUBJECT_SCORE( String data) {
					// Score rows are parsed as CDNExam and stored under "subjectscore"; the cost
					// request follows.
					ArrayList<CDNExam> lstSchedule = CDNet.onDataArray(CDNExam.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNExam>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("subjectscore"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
				  preferences.getString("subjectcost"+loginuser.m_UserID,"");						 		
			  	post_NET_SUBJECT_COST(loginuser.m_UserID);
				}
				//消费明细
				private void On_NET_SUBJECT_COST(String data) {
					ArrayList<CDNCost> lstSchedule = CDNet.onDataArray(CDNCost.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNCost>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("subjectcost"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
				  preferences.getString("examlist"+loginuser.m_UserID,"");						 		
				
			    	// After costs, the user type picks the student or teacher exam request; both
			    	// replies land in On_NET_EXAM.
			    	if(loginuser.m_UserType==1)
			    	{
			    		post_NET_EXAM_STUDENT(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
			    	}else if(loginuser.m_UserType==2)
			    	{
			    		post_NET_EXAM_TEACHER(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
			    	}
				}
				//考试安排
				private void On_NET_EXAM(String data) {
					// Exam lists from either user type share the "examlist" key.
					ArrayList<CDNExam> lstSchedule = CDNet.onDataArray(CDNExam.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNExam>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("examlist"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
				  preferences.getString("subjectselect"+loginuser.m_UserID,"");						 		
				
			  	post_NET_SUBJECT_SELECT(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
				}
				//选课查询
				private void On_NET_SUBJECT_SELECT(String data) {
					
					// Stores selected subjects, then requests the contact list for the user type;
					// both replies go to On_NET_CONTENT_LIST.
					ArrayList<CDNSubject> lstSchedule = CDNet.onDataArray(CDNSubject.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNSubject>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("subjectselect"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
				  stdmsglist=preferences.getString("stdmsglist"+loginuser.m_UserID,"");						 		
				if(loginuser.m_UserType==1)
				{
					post_NET_CONTENT_LIST_STUDENT(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
				}else if(loginuser.m_UserType==2)
				{
					post_NET_CONTENT_LIST_TEACHER(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);

				}
					
				}
				
				//处理内容列表
				private void On_NET_CONTENT_LIST(String data) {
					// Overwrites "stdmsglist" with the fresh contacts before On_NET_GROUP_LOAD
					// appends group entries. Because of this order, group entries from earlier
					// logins do not pile up.
					ArrayList<CDNContact> lstSchedule = CDNet.onDataArray(CDNContact.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNContact>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("stdmsglist"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
			  		post_NET_GROUP_LOAD(loginuser.m_UserID, loginuser.m_UserType,4);	
			  		
				}
				
				
				//处理在黑名单中的老师
				private void On_NET_Black_LIST_STUDENT(String data) {
					// Stores the blacklist under "blacklist", then requests points, the last step
					// of the chain.
					ArrayList<CDNContact> lstSchedule = CDNet.onDataArray(CDNContact.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNContact>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("blacklist"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
			  		preferences.getString("subjectpoint"+loginuser.m_UserID,"");						 		
			  		post_NET_SUBJECT_POINT(loginuser.m_UserID, glouble.m_JXJB, glouble.m_JXND);
			  		
			  		
				}
				
				//处理群聊老师
				@SuppressWarnings("unchecked")
				private void On_NET_GROUP_LOAD(String data) {

					// Appends group contacts to the stored list: with 3 stored contacts and 2 from
					// the server, 5 are saved. If nothing is stored, the server list replaces it.
					// With a null reply neither branch runs and the list as read is written back.
					ArrayList<CDNContact> lstSchedule = CDNet.onDataArray(CDNContact.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNContact>>(){}.getType();
					stdmsglist=preferences.getString("stdmsglist"+loginuser.m_UserID,"");				
					ArrayList<CDNContact> contactlist=gsonList.fromJson(stdmsglist, type);
					if(contactlist!=null&&contactlist.size()>0&&lstSchedule!=null)
					{
						contactlist.addAll(lstSchedule);
					}else if(lstSchedule!=null){
						contactlist=lstSchedule;
					}
			  		String  beanListToJson = gsonList.toJson(contactlist, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("stdmsglist"+loginuser.m_UserID, beanListToJson);
			  		editor.commit();
			  		preferences.getString("blacklist"+loginuser.m_UserID,"");
					 post_NET_BLACKLIST_LIST(loginuser.m_UserID, glouble.m_JXJB,glouble.m_JXND,loginuser.m_UserType);

				}
		  		
				//处理积分
				private void On_NET_SUBJECT_POINT(String data) {
					// Last step of the chain. It closes the dialog, writes the points and the
					// one-element "loginuser" list in a single commit, then leaves through
					// loginSuccess.
					if(progressBar.isShowing())
			    	{
				    	progressBar.dismiss();
			    	}

					ArrayList<CDNPoint> lstSchedule = CDNet.onDataArray(CDNPoint.class, data);
					Gson gsonList = new Gson();  
			  		Type type = new TypeToken<List<CDNPoint>>(){}.getType();  
			  		String  beanListToJson = gsonList.toJson(lstSchedule, type);
			  		Editor editor = preferences.edit(); 
			  		editor.putString("subjectpoint"+loginuser.m_UserID, beanListToJson);
	    			ArrayList<CDNLogin> loginlistArrayList=new   ArrayList<CDNLogin>();
	    			loginlistArrayList.add(loginuser);
					Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();  
					String  beanListlogin = gsonList.toJson(loginlistArrayList, typelogin);
					editor.putString("loginuser", beanListlogin);
					editor.commit();
					loginSuccess();

				}
				
				/**
				 * Builds a 32-character uppercase hex ID from an MD5 of several device identifiers
				 * joined together. The short ID is "35" followed by 13 digits, each the length of
				 * a Build field modulo 10; a 12-character board name, for example, gives the digit
				 * 2.
				 */
				public String getUniqueID()
				{
					
					//设备唯一号：GSM手机的 IMEI 和CDMA手机的 MEID
					String szImei = TelephonyMgr.getDeviceId();

					//由设备信息组成的数字串
					String m_szDevIDShort = "35" + 
					(Build.BOARD.length()%10)+ (Build.BRAND.length()%10) + 
					(Build.CPU_ABI.length()%10) + (Build.DEVICE.length()%10) + 
					(Build.DISPLAY.length()%10) + (Build.HOST.length()%10) + 
					(Build.ID.length()%10) + (Build.MANUFACTURER.length()%10) + 
					(Build.MODEL.length()%10) + (Build.PRODUCT.length()%10) + 
					(Build.TAGS.length()%10) + (Build.TYPE.length()%10) + 
					(Build.USER.length()%10); //13 digits

					BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					// A missing part, such as an absent Bluetooth adapter, joins as the text
					// "null" through string concatenation, so the ID is still built.
					String m_szBTMAC = btAdapter != null ? btAdapter.getAddress() : null;
					String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

					//各标识拼接后取MD5作为设备ID
					String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID+ m_szWLANMAC + m_szBTMAC;
					String m_szUniqueID = new String();
					MessageDigest digest = null;
					try{
						 digest = MessageDigest.getInstance("MD5");
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					}
					digest.update(m_szLongID.getBytes(),0, m_szLongID.length()); 
					byte[] p_md5Data = digest.digest();
					for (int i=0;i<p_md5Data.length;i++) 
					{
						// & 0xFF maps a signed byte into 0..255; byte -5 becomes 251, written
						// "fb".
						int data = p_md5Data[i] & 0xFF;//byte为符号型，需转为无符号数
						// Values up to 0x0F would give only one hex digit, so a leading 0 is added
						// (10 becomes "0a"). The 16 digest bytes therefore always yield 32
						// characters.
						if (data <=0x0F) 
						{
							m_szUniqueID+= "0";
						}
					    m_szUniqueID+= Integer.toHexString(data);
					}

					// Integer.toHexString gives lowercase letters, so the result is upper-cased
					// before it is returned.
					return m_szUniqueID.toUpperCase();
				}
				/**
				 * The push registration reply is ignored.
				 */
				private void On_NET_PUSH_DEV_TOKEN(String data) //推送
				{
				}

}
