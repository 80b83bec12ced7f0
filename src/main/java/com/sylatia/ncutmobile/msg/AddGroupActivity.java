/*
 * Lets the signed-in user create a new message group from a typed name. onCreate reads the cached
 * login and the cached group list from the "course_info" preferences, and sends the user to
 * LoginActivity (tab index 1) when no login is stored. On the add button, a name that matches no
 * cached entry is posted as NET_GROUP_NEW. The reply arrives through getData, is appended to the
 * cached list and saved under "stdmsglist" plus the user id, and then the tab group shows
 * MyGroupActivity. Network and data failures only show a toast.
 */
package com.sylatia.ncutmobile.msg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNContactQP;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity  extends MyActivity implements  RadioGroup.OnCheckedChangeListener, CDHttpPost.IHttpPostHandler{
	/**
	 * Group list parsed from stdmsglistString; it is rebuilt on each click and again when the
	 * reply arrives.
	 */
	ArrayList<CDNContact> lstSchedule;
	String stdmsglistString;
	String loginuser;
	private CDNLogin login;
	private ImageButton buttonback;
	private TextView titleview;
	private TitlePopup titlePopup;
	private ImageButton buttonmenu;
	private TextView name;
	private Button addgroupbtnButton;
	private ImageButton imgbtn;
	
	@Override public void onCreate(android.os.Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		// The layout is inflated with the parent's inflater because this activity runs embedded in
		// MsgGroupTab.group's LocalActivityManager.
		LayoutInflater factor = LayoutInflater.from(getParent());
		View viewToLoad = factor.inflate(R.layout.addgroup, null);
		setContentView(viewToLoad);
		mContext=this;
		
		buttonback =(ImageButton) findViewById(R.id.buttonback);
		titleview=(TextView) findViewById(R.id.menutitle);
		titleview.setText("");
		buttonmenu=(ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		String loginuserstr = preferences.getString("loginuser", "");
		// This must run before the "stdmsglist" key is built on the next lines, because that key
		// uses login.m_UserID.
		initlogindata();
		// A stored login that is missing, empty or the literal "[]" counts as not logged in.
		if (loginuserstr!=null && !"".equals(loginuserstr) && !"[]".equals(loginuserstr))
		{
		  stdmsglistString=preferences.getString("stdmsglist"+login.m_UserID, "");
		  loginuser=preferences.getString("loginuser", "");
		  name =(TextView) findViewById(R.id.groupname);
		  name.setImeOptions(EditorInfo.IME_ACTION_DONE);  
		
		  addgroupbtnButton=(Button) findViewById(R.id.addgroupbtn);
		  addgroupbtnButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(name.getText().toString().equals(""))
				{
					Toast toast = Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u7ec4\u540d\u79f0", 500);
					toast.show();
				}
				else
				{
					Gson gson = new Gson();
					Type type = new TypeToken<List<CDNContact>>(){}.getType();
					// stdmsglistString is read once in onCreate, so the duplicate check uses the
					// list as it was when the screen opened.
					lstSchedule= gson.fromJson(stdmsglistString, type);
					Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();
					ArrayList<CDNLogin> loginlist=gson.fromJson(loginuser, typelogin);
					if(loginlist==null)
					{
						ArrayList<CDNLogin> loginlst=new ArrayList<CDNLogin>();
					}
					else
					{
					  if(loginlist.size()>0)
					  {
					    CDNLogin login=loginlist.get(0);
					    boolean bl=true;
					    // The duplicate test is an exact, case-sensitive match on m_Name, so "Lab"
					    // and "lab" are treated as different groups.
					    for(int i=0;i<lstSchedule.size();i++)
					    {
						CDNContact tct=lstSchedule.get(i);
						if(tct.m_Name.equals(name.getText().toString()))
						{
						  bl=false;
						  break;
						}
					    }
					   if(bl)
					   {
						CDNContactQP contactQP = new CDNContactQP();
					    contactQP.m_UserID=login.m_UserID;
					    contactQP.m_UserType=login.m_UserType;
						contactQP.m_Name=name.getText().toString();
						// The type code 4 is sent with every group-creation request.
						contactQP.m_Type=4;
						post_NET_GROUP_NEW(contactQP);
						}
					   else
					   {
						Toast toast = Toast.makeText(mContext, "\u8be5\u7ec4\u5df2\u5b58\u5728", 500);
			    		toast.show();
					   }
					  }
					}
				}
				
			}
			  
		  });
		
		  buttonback.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
				     // FLAG_ACTIVITY_CLEAR_TOP plus the fixed id "MyGroupActivity" let the local
				     // activity manager reuse that embedded activity, and its decor view then
				     // replaces the tab group's content.
				     Intent intent = new Intent(mContext,MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				     Window w = MsgGroupTab.group.getLocalActivityManager() 
					 .startActivity("MyGroupActivity", intent);     
			    	 View view = w.getDecorView();   
			    	 MsgGroupTab.group.setContentView(view);
			}
		 });
		
	}
		else
		{

		 	Intent MyIntent=new Intent(); 
		 	MyIntent.putExtra("tabindex", 1);
		 	MyIntent.setClass(this, LoginActivity.class); 
		 	startActivity(MyIntent);
		}
	}
	
	/**
	 * Leaves login unchanged, null on a fresh screen, when the stored JSON is empty or an empty
	 * list.
	 */
	public void initlogindata()
	{
		String loginuser=preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
	      Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();
	      ArrayList<CDNLogin> loginlist2=gsonList.fromJson(loginuser, typelogin);
	      if(loginlist2!=null && loginlist2.size()>0)
	      {
		    login=loginlist2.get(0);
	      }
	}

@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
}


/*add group*/

public void post_NET_GROUP_NEW(CDNContactQP data)
{
  // Passing this as the handler routes the result back to getData, getNetError or getDataError.
  CDNet.postData(CDNetID.NET_GROUP_NEW, this, data);
} 

@Override
public void getData(int eventid, String data) {
	// Only NET_GROUP_NEW is handled here; other event ids are ignored.
	switch(eventid)
	{
	case CDNetID.NET_GROUP_NEW:
		  On_NET_GROUP_NEW(data);
		  break;
	}
}

/*
 * 添加组
 */
private void On_NET_GROUP_NEW(String data)
{
  // The server's reply object is appended to a fresh parse of the cached list, and the whole list
  // is written back; commit writes synchronously before navigation.
  CDNContact ct=CDNet.onDataObject(CDNContact.class, data);
  Gson gsonList = new Gson();
  Type type = new TypeToken<List<CDNContact>>(){}.getType();
  lstSchedule=gsonList.fromJson(stdmsglistString, type);
  lstSchedule.add(ct);
  String beanListToJson = gsonList.toJson(lstSchedule,type);
  
  SharedPreferences.Editor editor = preferences.edit();
  editor.putString("stdmsglist"+login.m_UserID, beanListToJson);
  editor.commit();
  Intent intent = new Intent(this, MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
  Window w = MsgGroupTab.group.getLocalActivityManager() 
				 .startActivity("MyGroupActivity", intent);     
  View view = w.getDecorView();  
  MsgGroupTab.group.setContentView(view);   
  
}   

@Override
public void getNetError() {
	 // getNetError and getDataError show the same message.
	 Toast toast = Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", 500);
		toast.show();
}

@Override
public void getDataError() {
    Toast toast = Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", 500);
	toast.show();
}

 

}
