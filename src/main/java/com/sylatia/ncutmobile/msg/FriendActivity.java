/*
 * Shows one friend request passed in through the intent and lets the user go back, agree or
 * reject. The colon-separated "key" extra is split into friendmsg, whose fields fill the screen
 * and build the CDNContactAdd sent with CDNet.postData. Server replies arrive through getData,
 * which drops the request from the list cached in shared preferences and then swaps the tab
 * group's content to ContactListActivity. The cached list and login are loaded in onCreate before
 * any handler needs them.
 */
package com.sylatia.ncutmobile.msg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNContactAdd;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FriendActivity extends MyActivity implements CDHttpPost.IHttpPostHandler {
	
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private Button agree;
	private Button reject;
	private TextView titleview;
	/**
	 * Replaced in onCreate by the split message; indices 0 to 9 are read, so the key extra needs
	 * at least ten fields.
	 */
	private String[] friendmsg = new String[9];
	private String uidString ="";
	private ProgressDialog progressBar;
	private CDNLogin login;
	/**
	 * Cached requests for the logged-in user, loaded by initlogindata and rewritten by delmsg.
	 */
	List<CDNContactAdd> contactaddlist = new ArrayList<CDNContactAdd>();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		
		// Must run before any reply handler, since delmsg uses login and contactaddlist set here.
		initlogindata();
		// Inflated with the parent's context because this activity is hosted inside
		// MsgGroupTab.group rather than shown on its own.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.friend, null);
		setContentView(viewToLoad);
	
		Intent intent = this.getIntent();
		// The request record id; every handler passes it to Integer.parseInt, so it must be
		// numeric.
		uidString = intent.getStringExtra("mid");
		String friendname = intent.getStringExtra("name");
		String flagname = intent.getStringExtra("type");
		String msgcontent = intent.getStringExtra("key");
		
		// Limit -1 keeps trailing empty fields, so a message ending in colons still yields its
		// full field count.
		friendmsg = msgcontent.split(":", -1);
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		
		titleview = (TextView)findViewById(R.id.menutitle);
		titleview.setText("好友申请");
		
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);

		agree   = (Button) findViewById(R.id.agree);
		reject  = (Button) findViewById(R.id.rejest);
		
		TextView uid = (TextView) findViewById(R.id.gh);
		
		// Field 6 is matched against the sender id (0) and then the recipient id (3). For
		// "a:7:Li:b:Wang:0:a:x:1:2", field 0 equals field 6, so the screen shows b and Wang and
		// hides both buttons.
		if (friendmsg[0].equals(friendmsg[6])) {
			uid.setText(friendmsg[3]);
			TextView xm = (TextView) findViewById(R.id.xm);
			xm.setText(friendmsg[4]);
			agree.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
		}else if(friendmsg[3].equals(friendmsg[6])){
			uid.setText(friendmsg[0]);
			TextView xm = (TextView) findViewById(R.id.xm);
			xm.setText(friendmsg[2]);
		}
		TextView info = (TextView) findViewById(R.id.info);
		// With the same example, field 5 is "0", so the sender also sees the waiting notice.
		if (friendmsg[0].equals(friendmsg[6]) && "0".equals(friendmsg[5])) {
			info.setText("请等待对方处理");
		}
		
		buttonback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			// Field 5 of "0" just navigates back. Any other value first posts a delete, and
			// navigation waits for On_NET_USERADD_DELETE.
			if ("0".equals(friendmsg[5])) {
				Intent intent1 = new Intent(FriendActivity.this, ContactListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				Window w = MsgGroupTab.group.getLocalActivityManager().startActivity("ContactListActivity",intent1);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
				
			}else {
				CDNContactAdd cadd = new CDNContactAdd();
				cadd.m_ContactAddID = Integer.parseInt(uidString);
				post_NET_USERADD_DELETE(cadd);
				}
			}
		});
		
		// Agree and reject build the same record, differing only in m_AddFlag (1 for agree, 2 for
		// reject). Field 9 is the sender type and field 8 the recipient type.
		agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CDNContactAdd cadd = new CDNContactAdd();
				cadd.m_ContactAddID = Integer.parseInt(uidString);
				cadd.m_ToUserID = friendmsg[3];
				cadd.m_ToUserName = friendmsg[4];
				cadd.m_FromUserID =friendmsg[0];
				cadd.m_FromUserName = friendmsg[2];
				cadd.m_FromUserType = Integer.parseInt(friendmsg[9]);
				cadd.m_ToUserType = Integer.parseInt(friendmsg[8]);
				cadd.m_GroupID = Integer.parseInt(friendmsg[1]);
				cadd.m_AddFlag = 1;
				// The dialog is created before the post so the reply and error handlers can
				// dismiss it.
				progressBar = new ProgressDialog(FriendActivity.this.getParent());
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setTitle("提示");
                progressBar.setMessage("正在缓冲中，请稍等.....");
                progressBar.setIndeterminate(false);
                progressBar.setCancelable(true);
                progressBar.setButton("取消",new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
                progressBar.show();
				post_NET_USERADD_UPDATE(cadd);
			}
		});
		
		reject.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CDNContactAdd cadd = new CDNContactAdd();
				cadd.m_ContactAddID = Integer.parseInt(uidString);
				cadd.m_ToUserID = friendmsg[3];
				cadd.m_ToUserName = friendmsg[4];
				cadd.m_FromUserID =friendmsg[0];
				cadd.m_FromUserName = friendmsg[2];
				cadd.m_FromUserType = Integer.parseInt(friendmsg[9]);
				cadd.m_ToUserType = Integer.parseInt(friendmsg[8]);
				cadd.m_GroupID = Integer.parseInt(friendmsg[1]);
				cadd.m_AddFlag = 2;
				
				progressBar = new ProgressDialog(FriendActivity.this.getParent());
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressBar.setTitle("提示");
                progressBar.setMessage("正在缓冲中，请稍等.....");
                progressBar.setIndeterminate(false);
                progressBar.setCancelable(true);
                progressBar.setButton("取消",new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.cancel();
    				}
    			});
                progressBar.show();
				post_NET_USERADD_UPDATE(cadd);
			}
		});

	}
	
	/**
	 * Takes the first stored login, then reads that user's cached requests under "friendmsg" plus
	 * its m_UserID. An empty or missing login list leaves login unset.
	 */
	public void initlogindata(){
		String loginuser = preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
        Type typelogin = new TypeToken<List<CDNLogin>>() {
        }.getType();
        
        ArrayList<CDNLogin> loginlist2 = null;
        loginlist2 = gsonList.fromJson(loginuser, typelogin);
        if(loginlist2!=null && loginlist2.size()>0){
        	login = loginlist2.get(0);
        }
        Type typeadd = new TypeToken<List<CDNContactAdd>>() {
        }.getType();
        String friendstring = preferences.getString("friendmsg"+login.m_UserID, "");
        // Gson yields null for an empty string, which delmsg checks for before searching.
        this.contactaddlist =  gsonList.fromJson(friendstring, typeadd);
        
	}
	
	/**
	 * Removes at most one entry, the first whose m_ContactAddID equals uid. It then writes the
	 * whole list back under the same key, so the cached list shrinks even when the server reply is
	 * ignored.
	 */
	public void delmsg(String uid){
		
		int index = -1;
		if(this.contactaddlist!=null){
        	for(int i=0; i<this.contactaddlist.size(); i++){
        		CDNContactAdd contactAdd = this.contactaddlist.get(i);
        		if(contactAdd.m_ContactAddID == Integer.parseInt(uid)){
        			index = i;
        			break;
        		}
        	}
        }
		if (index != -1) {
			this.contactaddlist.remove(index);
		}
        Gson gsonList = new Gson();
        Type typeadd = new TypeToken<List<CDNContactAdd>>() {
        }.getType();
        String beanListToJson = gsonList.toJson(this.contactaddlist, typeadd);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("friendmsg"+login.m_UserID, beanListToJson);
        // commit writes synchronously, so the stored list is updated before the next screen loads.
        editor.commit();
	}
	
	public void post_NET_USERADD_UPDATE(CDNContactAdd cadd){
		
		
		CDNet.postData(CDNetID.NET_USERADD_UPDATE, this, cadd);
	}
	
	/**
	 * Dispatches replies by the event id passed to CDNet.postData. Other ids are ignored.
	 */
	@Override
	public void getData(int eventid, String data) {
		switch (eventid) {
		case CDNetID.NET_USERADD_UPDATE:
			this.On_NET_USERADD_UPDATE(data);
			break;
		case CDNetID.NET_USERADD_DELETE:
			this.On_NET_USERADD_DELETE(data);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void getNetError() {
		// The null check covers errors from a delete, whose back-button path never creates a
		// dialog.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "网络连接错误！", 500).show();
		
	}

	@Override
	public void getDataError() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "数据错误！", 500).show();
		
	}
	
	/**
	 * Both current callers of post_NET_USERADD_UPDATE create progressBar first, so it is set when
	 * this reply arrives.
	 */
	private void On_NET_USERADD_UPDATE(String data){
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		// The local entry is removed before navigating, so ContactListActivity no longer finds
		// this request in the cache.
		delmsg(uidString);
		CDNContactAdd add =CDNet.onDataObject(CDNContactAdd.class, data);
		// CLEAR_TOP with the fixed id "ContactListActivity" makes the local activity manager reuse
		// that entry in the group instead of stacking another.
		Intent intent1 = new Intent(FriendActivity.this, ContactListActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window w = MsgGroupTab.group.getLocalActivityManager().startActivity("ContactListActivity",intent1);
		View view = w.getDecorView();
		MsgGroupTab.group.setContentView(view);
		
	}
	
	public void post_NET_USERADD_DELETE(CDNContactAdd cadd){
		
		CDNet.postData(CDNetID.NET_USERADD_DELETE, this, cadd);
	}
	/**
	 * Unlike the update reply, no dialog is dismissed, because the back button shows none before
	 * posting.
	 */
	private void On_NET_USERADD_DELETE(String data){
		delmsg(uidString);
		CDNContactAdd add =CDNet.onDataObject(CDNContactAdd.class, data);
		Intent intent1 = new Intent(FriendActivity.this, ContactListActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Window w = MsgGroupTab.group.getLocalActivityManager().startActivity("ContactListActivity",intent1);
		View view = w.getDecorView();
		MsgGroupTab.group.setContentView(view);
	}
}
