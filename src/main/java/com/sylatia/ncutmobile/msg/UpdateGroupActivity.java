/*
 * Renames one contact group. The group's id and current name come from the "mid" and "gname"
 * extras. On a button press, the new name is checked against the groups cached under "stdmsglist"
 * plus the user ID, then sent with the login identity as a NET_GROUP_UPDATE request. The reply,
 * delivered through getData, renames the matching cached group, writes the list back and returns
 * to MyGroupActivity, which the back button also opens.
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
import android.widget.EditText;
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
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UpdateGroupActivity  extends MyActivity implements
RadioGroup.OnCheckedChangeListener , CDHttpPost.IHttpPostHandler{
	
	private TextView titleview = null;
	private ImageButton buttonmenu = null;
	private Button addgroupbtnButton = null;
	private ImageButton backButton = null;
	private EditText name;
	String mid;
	private CDNLogin login;
	String stdmsglistString;
	String loginuser;
	private ImageButton buttonback = null;
	ArrayList<CDNContact> lstSchedule;
	private ImageButton imgbtn;
	private TitlePopup titlePopup;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(this.getParent());
		View viewToLoad = inflater.inflate(R.layout.updategroup, null);
		setContentView(viewToLoad);
		mContext = this;
		
		Bundle bdl = this.getIntent().getExtras();
		// mid is the group id sent to the server and matched against the cached groups when the
		// reply arrives.
		mid = bdl.getString("mid");
		String gname = bdl.getString("gname");
		
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		// Must run before the next line, which builds the cache key from login.m_UserID.
		initlogindata();
		// The group list is read once here; the duplicate check and the reply handler both parse
		// this snapshot.
		stdmsglistString =  preferences.getString("stdmsglist"+login.m_UserID, "");
		loginuser =  preferences.getString("loginuser", "");
		
		name = (EditText) findViewById(R.id.groupname);
		TextView oldname = (TextView) findViewById(R.id.oldname);
		oldname.setText(gname);
		name.setImeOptions(EditorInfo.IME_ACTION_DONE);
		addgroupbtnButton = (Button) this.findViewById(R.id.updategroupbtn);
		titleview = (TextView) this.findViewById(R.id.menutitle);
		buttonmenu= (ImageButton) this.findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		addgroupbtnButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only an exactly empty name is rejected; a name of spaces passes.
				if(name.getText().toString().equals("")){
					Toast.makeText(mContext, "请输入群组名称", 500).show();
				}else{
					Gson gson = new Gson();
					Type type = new TypeToken<List<CDNContact>>() {}
					.getType();
					//分组列表
					 lstSchedule = gson
							.fromJson(stdmsglistString, type);
					
					Type type2 = new TypeToken<List<CDNLogin>>() {}
					.getType();
					ArrayList<CDNLogin> loginlist = gson
							.fromJson(loginuser, type2);
					if (loginlist == null) {
						new ArrayList<CDNContact>();
					} else {
						if(loginlist.size()>0){
							
							// bl is cleared on an exact, case-sensitive match with any cached
							// group name, so entering a name already in the cache shows "already
							// exists" and nothing is posted.
							boolean bl = true;
							for (int i = 0; i < lstSchedule.size(); i++) {
								CDNContact tct = lstSchedule.get(i);
								if(tct.m_Name.equals(name.getText().toString())){
									bl = false;
									break;
								}
								
								
							}
							if(bl){
								CDNLogin login = loginlist.get(0);
								CDNContactQP contactQP = new CDNContactQP();
								contactQP.m_UserID = login.m_UserID;
				                contactQP.m_UserType = login.m_UserType;
				                contactQP.m_ID = mid;
				                contactQP.m_Name = name.getText().toString();
				                contactQP.m_Type = 4;
				                post_NET_GROUP_UPDATE(contactQP);
			            }else {
							Toast.makeText(mContext, "该群组已存在", 500).show();
						}
			        }
				}
				}
				
			}
		});
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		
		buttonback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyGroupActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group
				.getLocalActivityManager().startActivity(
						"MyGroupActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
		});
	}
	
	/**
	 * Keeps the first entry of the stored login JSON list in login; login stays null when the list
	 * is absent or empty.
	 */
	public void initlogindata(){
		
		String loginuser =  preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>(){}.getType(); 
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(loginuser, typelogin);
		if(loginlist!=null){
			if(loginlist.size()>0){
				login = loginlist.get(0);
			}
		}
	}
	


	public void post_NET_GROUP_UPDATE(CDNContactQP contactQP){
		CDNet.postData(CDNetID.NET_GROUP_UPDATE,this,contactQP);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}

	/**
	 * Dispatches server replies by event id; any other id is ignored.
	 */
	@Override
	public void getData(int eventid, String data) {
		switch(eventid){
		
		case CDNetID.NET_GROUP_UPDATE:
			On_NET_GROUP_UPDATE(data);
			break;
		}
	}
	
	/**
	 * Reads the updated group from the reply and renames the first cached group with the same
	 * m_ID. The list is saved back even when no id matches.
	 */
	private void On_NET_GROUP_UPDATE(String data){
		CDNContact ct = CDNet.onDataObject(CDNContact.class, data);
		
		
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {}
			.getType();

		lstSchedule = gsonList
				.fromJson(stdmsglistString, type);
		
		for (int i = 0; i < lstSchedule.size(); i++) {
			CDNContact tct = lstSchedule.get(i);
			if(ct.m_ID.equals(tct.m_ID)){
				tct.m_Name =  ct.m_Name;
				break;
			}
		}
		
		
		String beanListToJson = gsonList.toJson(
				lstSchedule, type);
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putString("stdmsglist"+login.m_UserID, beanListToJson);

		// commit saves the cache synchronously before MyGroupActivity is shown.
		editor.commit();

		Intent intent = new Intent(this, MyGroupActivity.class)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = MsgGroupTab.group
		.getLocalActivityManager().startActivity(
				"MyGroupActivity", intent);
		View view = w.getDecorView();
		MsgGroupTab.group.setContentView(view);
	}

	@Override
	public void getNetError() {
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}
	/**
	 * Data errors show the same toast as network errors.
	 */
	@Override
	public void getDataError() {
		//网络连接错误显示消息
		Toast.makeText(mContext, "网络连接错误！", 500).show();
	}
}
