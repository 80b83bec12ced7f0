/*
 * Adds a member to an existing group, which is named by the "gname" and "gid" extras of the
 * starting intent. The typed id is looked up in the cached list among entries of type 1 or 2. On a
 * match, that entry is tagged with the group id and posted as NET_GROUP_USER_ADD, and the reply is
 * appended to the cached list. Without a match, a friend request is posted as NET_USERADD_ADD; its
 * reply is saved to the cached friend requests when it carries a non-zero m_ContactAddID, and a
 * confirmation dialog follows. Both paths end by showing MyGroupActivity inside MsgGroupTab.group.
 */
package com.sylatia.ncutmobile.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNContactAdd;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddGroupItemActivity extends MyActivity implements RadioGroup.OnCheckedChangeListener, CDHttpPost.IHttpPostHandler{
	/**
	 * JSON of cached friend requests, read in onCreate from "friendmsg" plus the user id.
	 */
	String friendstr;
	ArrayList<CDNContact> lstSchedule;
	String stdmsglistString;
	String loginuser;
	/**
	 * Group id from the intent extras. It must be numeric text for the friend-request path,
	 * because Integer.valueOf throws NumberFormatException otherwise.
	 */
	String gidString;
	private CDNLogin login;
	private ImageButton buttonback;
	private TextView titleview;
	private TitlePopup titlePopup;
	private ImageButton buttonmenu;
	private TextView name;
	private Button addgroupbtnButton;
	
	@Override public void onCreate(android.os.Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		LayoutInflater factor = LayoutInflater.from(getParent());
		View viewToLoad = factor.inflate(R.layout.addgroupitem, null);
		setContentView(viewToLoad);
		
		mContext=this;
		
		buttonback =(ImageButton) findViewById(R.id.buttonback);
		titleview=(TextView) findViewById(R.id.menutitle);
		
		buttonback.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			     Intent intent = new Intent(mContext,MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			     Window w = MsgGroupTab.group.getLocalActivityManager() 
				 .startActivity("MyGroupActivity", intent);     
		    	 View view = w.getDecorView();   
		    	 MsgGroupTab.group.setContentView(view);
		}
		 });
		
        buttonmenu=(ImageButton) findViewById(R.id.buttonmenu); 
        buttonmenu.setVisibility(View.GONE);
	    // Precondition: the starting intent carries extras, including "gname" and "gid"; getExtras
	    // returns null when there are none.
	    Bundle extras = getIntent().getExtras(); 
		String gnameString =extras.getString("gname");
		gidString=extras.getString("gid");
		titleview.setText(gnameString);
	    preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
	    // Must run before the user-specific keys below are built from login.m_UserID.
	    initlogindata();
	    stdmsglistString=preferences.getString("stdmsglist"+login.m_UserID, "");
		friendstr=preferences.getString("friendmsg"+login.m_UserID, "");
		loginuser=preferences.getString("loginuser", "");
		name =(TextView) findViewById(R.id.itemname);
		name.setImeOptions(EditorInfo.IME_ACTION_DONE); 
		
		addgroupbtnButton=(Button) findViewById(R.id.addgroupitembutton);
		addgroupbtnButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					if(name.getText().toString().equals(""))
					{
						Toast toast = Toast.makeText(mContext, "\u8bf7\u8f93\u5165\u5b66\u53f7\u6216\u5de5\u53f7", 500);
						toast.show();
					}
					else
					{
						// tct is overwritten by each entry the loop visits, and it is only used
						// when a match sets bl to false, at which point it holds the matching
						// entry.
						CDNContact tct=new CDNContact();
						Gson gson = new Gson();
					 	Type type = new TypeToken<List<CDNContact>>(){}.getType();
					 	lstSchedule= gson.fromJson(stdmsglistString, type);
					 	Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType();
					 	ArrayList<CDNLogin> loginlist=gson.fromJson(loginuser, typelogin);
					 	if(loginlist==null)
						{
					 	  final ArrayList<CDNLogin> loginlst=new ArrayList<CDNLogin>();
						}
					 	else
					 	{
					 	  if(loginlist.size()>0)
					 	  {
					 		boolean bl=true;
					 		for(int i=0;i<lstSchedule.size();i++)
					 		{
					 			tct=lstSchedule.get(i);
					 			// A match needs the same m_ID and a type of 1 or 2. For example,
					 			// an entry "2019001" of type 4 does not match, so that id takes
					 			// the friend-request path.
					 			if(tct.m_ID.equals(name.getText().toString()) && (tct.m_Type==1 || tct.m_Type==2))
					 			{
					 				bl=false;
					 				break;
					 			}
					 	    }
					 		if(!bl)
					 	    {

					 		    // Setting m_PID changes only the parsed copy, which then becomes
					 		    // the request body carrying the target group.
					 		    tct.m_PID=gidString;
					 		    post_NET_GROUP_USER_ADD(tct);		
					 	   }
					 		else
					 		{
					 		  CDNLogin cdlogin=loginlist.get(0);
						      CDNContactAdd cadd=new CDNContactAdd();
							  // The sender fields come from the first stored login entry.
							  cadd.m_FromUserID=cdlogin.m_UserID;
							  cadd.m_FromUserType=cdlogin.m_UserType;
							  cadd.m_FromUserName=cdlogin.m_Name;
						      cadd.m_GroupID=Integer.valueOf(gidString);
						      // The typed text is sent unchanged as the target user id.
						      cadd.m_ToUserID=name.getText().toString();
						      post_NET_USERADD_ADD(cadd);
						      
					 		}
					 	  }
					 	}   
								
				  }
		  	}
		});
		
	}
	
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
    	
/*
 * 添加好友
 */

public void post_NET_USERADD_ADD(CDNContactAdd data)
{
  // The reply comes back through getData with NET_USERADD_ADD.
  CDNet.postData(CDNetID.NET_USERADD_ADD,this, data);	
}

/*add group item*/

public void post_NET_GROUP_USER_ADD(CDNContact data)
{
  // The reply comes back through getData with NET_GROUP_USER_ADD.
  CDNet.postData(CDNetID.NET_GROUP_USER_ADD, this, data);
} 

@Override
public void onCheckedChanged(RadioGroup group, int checkedId) {
}




@Override
public void getData(int eventid, String data) {
	// Each of the two request ids goes to its own reply handler; other ids are ignored.
	switch(eventid)
	{
	case CDNetID.NET_GROUP_USER_ADD:
		  On_NET_GROUP_USER_ADDRE(data);
		  break;
	case CDNetID.NET_USERADD_ADD:
		  On_NET_GROUP_USERADD_ADDRE(data);
		  break;
	}
}


/**
 * Builds the title popup with five action items; the order of addAction calls sets each item's
 * position.
 */
private void init()
{
	titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	titlePopup.addAction(new ActionItem(this, "\u6211\u7684\u6d88\u606f", R.drawable.mm_title_btn_receiver_normal));
	titlePopup.addAction(new ActionItem(this, "\u901a\u8baf\u5f55", R.drawable.mm_title_btn_receiver_normal));
	titlePopup.addAction(new ActionItem(this, "\u6211\u7684\u7fa4\u7ec4", R.drawable.mm_title_btn_set_normal));
	titlePopup.addAction(new ActionItem(this, "\u53d1\u9001\u6d88\u606f", R.drawable.mm_title_btn_share_normal));
	titlePopup.addAction(new ActionItem(this, "\u9ed1\u540d\u5355", R.drawable.mm_title_btn_speaker_normal));
}


/**
 * Compares the clicked item's title with fixed strings. On a match, it starts the matching
 * activity in the tab group with CLEAR_TOP and swaps in its decor view; a title that matches no
 * branch does nothing.
 */
class onitemonclick implements TitlePopup.OnItemOnClickListener
{

	@Override
	public void onItemClick(ActionItem item, int position) {
		if("\u8054\u7cfb\u4eba".equals(item.mTitle.toString()))
		{
			Intent intent = new Intent(mContext,AddressBookActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
			Window w = MsgGroupTab.group.getLocalActivityManager() 
			.startActivity("AddressBookActivity", intent);     
			View view = w.getDecorView();   
			MsgGroupTab.group.setContentView(view);
		}
		else if("\u6211\u7684\u7fa4\u7ec4".equals(item.mTitle.toString()))
		{
		    Intent intent = new Intent(mContext,MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		    Window w = MsgGroupTab.group.getLocalActivityManager() 
		    .startActivity("MyGroupActivity", intent);     
		    View view = w.getDecorView();   
		    MsgGroupTab.group.setContentView(view);
		}
		else if("\u53d1\u9001\u6d88\u606f".equals(item.mTitle.toString()))
		{
			Intent intent = new Intent(mContext,SendMsgActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		 	Window w =  MsgGroupTab.group.getLocalActivityManager() 
			.startActivity("SendMsgActivity",intent);
       		View view = w.getDecorView();   
		    MsgGroupTab.group.setContentView(view);
		}
		else if("\u9ed1\u540d\u5355".equals(item.mTitle.toString()))
		{
		     Intent intent = new Intent(mContext,BurnNoticeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		     Window w = MsgGroupTab.group.getLocalActivityManager() 
		     .startActivity("BurnNoticeActivity", intent);     
		     View view = w.getDecorView();   
		     MsgGroupTab.group.setContentView(view);
		}
		else if("\u6211\u7684\u6d88\u606f".equals(item.mTitle.toString()))
		{
		     Intent intent = new Intent(mContext,ContactListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		     Window w = MsgGroupTab.group.getLocalActivityManager() 
		     .startActivity("ContactListActivity", intent);     
		     View view = w.getDecorView();   
		     MsgGroupTab.group.setContentView(view);
		}
	}
	
}

private void On_NET_GROUP_USER_ADDRE(String data)
{
  // The reply contact is appended to a fresh parse of the cached list, and the list is saved back
  // under the user's key.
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

/*
 * 添加好友，需要对方同意返回结果
 */
private void On_NET_GROUP_USERADD_ADDRE(String data){
	// A null reply or an m_ContactAddID of 0 saves nothing, but the dialog below is still shown.
	CDNContactAdd add=CDNet.onDataObject(CDNContactAdd.class, data);
	Gson gsonList = new Gson();
	Type type = new TypeToken<List<CDNContactAdd>>(){}.getType();
	List<CDNContactAdd> friendAdd=gsonList.fromJson(friendstr, type);
	if(add!=null && add.m_ContactAddID!=0)
	{
		// Gson returns null for an empty friendstr, so the list is created on the first saved
		// request.
		if(friendAdd==null)
			friendAdd=new ArrayList<CDNContactAdd>();
	    friendAdd.add(add);
	    SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("friendmsg"+login.m_UserID, gsonList.toJson(friendAdd, type));
	    editor.commit();
	}
	// The parent activity is used as the dialog context because this activity is embedded in the
	// tab group.
	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
	builder.setMessage("\u597d\u53cb\u7533\u8bf7\u6210\u529f\uff0c\u7b49\u5f85\u5bf9\u65b9\u786e\u8ba4");
	builder.setTitle("\u63d0\u793a");
	builder.setPositiveButton("\u786e\u8ba4",
		    	      new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int which) {
		    				dialog.dismiss();
		    				
		    				 // AddGroupItemActivity.this is needed because plain this here is the
		    				 // dialog listener.
		    				 Intent intent = new Intent(AddGroupItemActivity.this,MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		    			     Window w = MsgGroupTab.group.getLocalActivityManager() 
		    				 .startActivity("MyGroupActivity", intent);     
		    		    	 View view = w.getDecorView();   
		    		    	 MsgGroupTab.group.setContentView(view);
		    			     
		    	      }
		    	      });
		    	    builder.create().show();
	  
}

@Override
public void getNetError() {
	 // Both error callbacks show the same toast.
	 Toast toast = Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", 500);
		toast.show();
}

@Override
public void getDataError() {
    Toast toast = Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", 500);
	toast.show();
}
}
