/*
 * Lets the user write one message and send it to a set of chosen recipients, inside the message
 * tab group. onCreate reads the recipients from the "selectperson" extra and lists them, with a
 * delete button on each row. It also wires the add-recipient button, the send button and the
 * title-bar menu. Sending builds one CDNMsg per recipient from the stored login JSON and posts
 * them as a batch. The server reply comes back through getData, which appends the returned
 * messages to the per-user "allmsg" history in preferences and then switches the tab group to
 * ContactListActivity.
 */
package com.sylatia.ncutmobile.msg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class SendMsgActivity  extends MyActivity implements
View.OnClickListener, RadioGroup.OnCheckedChangeListener, CDHttpPost.IHttpPostHandler{
	
	
	MyAdapter adapter;//ListAdapter适配器
	/**
	 * Rebuilt from scratch on every send, so it holds just the batch most recently posted.
	 */
	private List<CDNMsg> msglist=new ArrayList<CDNMsg>();
	
	private ImageButton selectbtnButton = null;
	private ImageButton delselectbtnButton = null;
	private ImageButton sendmsgbButton = null;
	private ImageButton sendButton;
	private ImageButton imgbtn;
	private TextView titleview = null;
	private ImageButton buttonmenu = null;
	private ImageButton buttonback = null;
	private TitlePopup titlePopup;
	
	private CDNLogin login;
	String loginuser;
	private ListView listView;
	private EditText msgtext;
	
	/**
	 * Replaced in onCreate by the intent extra, which is null when no recipients were passed;
	 * bindlistview and the send branch both check for null.
	 */
	ArrayList<CDNContact> selectperson = new ArrayList<CDNContact>();
	
	/**
	 * Row maps built in the same order as selectperson, so position N in this list and in
	 * selectperson is the same recipient.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectperson = (ArrayList<CDNContact>) this.getIntent().getSerializableExtra("selectperson");
		// Inflates with the parent activity's context because this screen runs inside the tab
		// group's local activity manager.
		LayoutInflater inflater = LayoutInflater.from(this.getParent());
		View viewToLoad = inflater.inflate(R.layout.sendmsg, null);
		setContentView(viewToLoad);
		
		// Must be assigned before initlogindata, which reads the "loginuser" entry from these
		// preferences.
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		// The result is ignored here; when offline the call only shows the error dialog.
		isnet();
		initlogindata();
		
		// Raw login JSON, kept so the send handler can parse it again.
		loginuser =  preferences.getString("loginuser", "");
		mContext = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager winMgr = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(dm);
		// Read by MyAdapter.getView to size row icons, so it must be set before bindlistview
		// installs the adapter.
		densityDpi = dm.densityDpi;
		
		selectbtnButton = (ImageButton) this.findViewById(R.id.addpersonbtn);
		
		selectbtnButton.setOnClickListener(this);
		
		listView = (ListView) this.findViewById(R.id.sendmsglist);
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		
		titleview = (TextView) this.findViewById(R.id.menutitle);
		titleview.setText("发送消息");
		buttonmenu= (ImageButton) this.findViewById(R.id.buttonmenu);
		buttonback.setVisibility(View.GONE);
		//实例化标题栏弹窗
		init();
		buttonmenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示窗口
				titlePopup.show(v);
			}
		});
		bindlistview();
		sendmsgbButton = (ImageButton) this.findViewById(R.id.btn_send);
		sendmsgbButton.setOnClickListener(this);
		msgtext = (EditText)findViewById(R.id.et_sendmessage);
		msgtext.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		//设置标题栏弹窗的点击事件
		titlePopup.setItemOnClickListener(new onitemonclick());
	}
	
	
	/**
	 * Returns true when there is an active network that reports itself available. Otherwise it
	 * shows an alert on the parent activity and returns false.
	 */
	public boolean isnet() {
		   boolean netSataus = false;
		   ConnectivityManager cwjManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo info = cwjManager.getActiveNetworkInfo();
		   if (info != null && info.isAvailable()) {
		    netSataus = true;
		   } else {
		   	new AlertDialog.Builder(this.getParent())
			.setTitle("网络错误")
			.setMessage("网络连接失败，请确认网络连接")
			.setPositiveButton(
					"确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
						}
					}).show();
		   }
		   return netSataus;
		}
	/**
	 * Parses the "loginuser" JSON as a list and keeps its first entry in login. When the entry is
	 * absent or the list is empty, login stays null; On_NET_MSGSEND builds its storage key from
	 * it.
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
	private void bindlistview(){
		if(selectperson!= null){
			for(int i=0;i<selectperson.size();i++){
				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				mpHashMap.put("name", selectperson.get(i).m_Name);
				mpHashMap.put("id", selectperson.get(i).m_ID);
				mpHashMap.put("type", selectperson.get(i).m_Type);
				mpHashMap.put("pid", selectperson.get(i).m_PID);
				list.add(mpHashMap);		
			}		
		}

		// Only the "name" key is bound to row text; the icon and delete button are set up in
		// MyAdapter.getView.
		adapter = new MyAdapter(this, list, R.layout.sendmsgitem,
				new String[] { "name" }, new int[] { R.id.groupText });
		listView.setAdapter(adapter);
		
	}
	private void init() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 添加子类
		titlePopup.addAction(new ActionItem(this, "我的消息",
				R.drawable.button_main_menu_201_w));
		titlePopup.addAction(new ActionItem(this, "发送消息",
				R.drawable.button_main_menu_202_w));
		titlePopup.addAction(new ActionItem(this, "联系人",
				R.drawable.button_main_menu_203_w));
		titlePopup.addAction(new ActionItem(this, "分组管理",
				R.drawable.button_main_menu_204_w));
		titlePopup.addAction(new ActionItem(this, "黑名单",
				R.drawable.button_main_menu_205_w));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addpersonbtn:
			// Passes the current selection to the selection screen so it can be extended, then
			// replaces the tab group's content with that screen's window.
			Intent intentgroup = new Intent(this,
					SendMsgSelectActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentgroup.putExtra("selectperson", selectperson);
			Window wgroup = MsgGroupTab.group.getLocalActivityManager()
					.startActivity("SendMsgSelectActivity",
							intentgroup);
			View viewgroup = wgroup.getDecorView();
			MsgGroupTab.group.setContentView(viewgroup);
			break;
		case R.id.btn_send:
			// Sending needs at least one recipient; otherwise a prompt dialog is shown and nothing
			// is posted.
			if(selectperson!=null&&selectperson.size()>0){
				if (isnet()) {
					// The text is not checked, so an empty message is still encoded and sent.
					String msg = msgtext.getText().toString();
					
					Gson gson = new Gson();
					Type type = new TypeToken< List<CDNLogin>>() {}
					.getType();
					ArrayList<CDNLogin> loginlist = gson
							.fromJson(loginuser, type);
					ArrayList<CDNContact> lstSchedule;
					// When the stored login JSON is absent or an empty list, nothing is posted,
					// but the text box is still cleared below.
					if (loginlist == null) {
						lstSchedule = new ArrayList<CDNContact>();
					} else {
						if(loginlist.size()>0){

							CDNLogin login = loginlist.get(0);
							
							if(selectperson!=null){
								msglist=new ArrayList<CDNMsg>();
								for(int i=0;i<selectperson.size();i++){
									// Each recipient gets its own CDNMsg carrying the same encoded
									// text, so three recipients give a batch of three.
									msglist.add(newMsg(login, selectperson.get(i), msg));
								}
								post_NET_SEDNMSG(msglist);
							}
						}
					}
					
					
				
				// Runs whenever the device is online, whether or not a batch was posted.
				msgtext.setText("");
				}

				
			}else{
				new AlertDialog.Builder(this.getParent()).setTitle("提示")
				.setMessage("请选择收件人")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

			break;
		}
	}
	/**
	 * The default 0 matches neither density constant, so until onCreate sets it, rows take the
	 * 70x70, zero-top-margin branch.
	 */
	int densityDpi = 0;
	// ListAdapter类适配器
	public class MyAdapter extends SimpleAdapter {
		// 这个类主要是用来实现item的布局样式
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);

		}
		/**
		 * Lets SimpleAdapter fill the name text, then sets the row background, sizes the icon for
		 * the screen density, picks the icon from the recipient's type and attaches the row's
		 * delete handler.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index = position;
			View curRowView = super.getView(position, convertView, parent);
			curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
			ImageView imageView = (ImageView) curRowView.findViewById(R.id.imageView1);
			//根据分辨率手机大小判断
			if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				//在中低分辨率状态下设置图标大小
				RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(40, 40);
				// At medium density (160 dpi) the icon is 40x40 pixels, with a left margin of 20
				// and a top margin of 5.
				rLayoutParams.setMargins(20, 5, 0, 0);
				imageView.setLayoutParams(rLayoutParams);
			}else if(densityDpi==DisplayMetrics.DENSITY_XHIGH){
				RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(70, 70);
				rLayoutParams.setMargins(20, 5, 0, 0);
				imageView.setLayoutParams(rLayoutParams);
			}else{
				RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(70, 70);
				rLayoutParams.setMargins(20, 0, 0, 0);
				imageView.setLayoutParams(rLayoutParams);
			}
			// Reads selectperson at the row position, which depends on list and selectperson
			// staying index-aligned.
			CDNContact ct = selectperson.get(position);
			//根据不同的用户状态显示不同的图标
			if(ct.m_Type==3){
				// Types 1 to 5 each have their own drawable; no icon is set here for any other
				// type.
				imageView.setBackgroundResource(R.drawable.image_contact_3);
			}else if(ct.m_Type==2){
				imageView.setBackgroundResource(R.drawable.image_contact_2);
			}else if(ct.m_Type==1){
				imageView.setBackgroundResource(R.drawable.image_contact_1);
			}else if(ct.m_Type==4){
				imageView.setBackgroundResource(R.drawable.image_contact_4);
			}else if(ct.m_Type==5){
				imageView.setBackgroundResource(R.drawable.image_contact_5);
			}
			
			delselectbtnButton = (ImageButton) curRowView.findViewById(R.id.addressbooksendmsgbtn);
			// index is a final copy of this row's position, so a tap removes the same position
			// from both lists.
			delselectbtnButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//删除指定行的记录
							list.remove(index);
							selectperson.remove(index);
							// Redraws the rows, so each remaining delete button captures its new
							// position.
							adapter.notifyDataSetChanged();
						}
					});
			return curRowView;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}
	
	/**
	 * Sends the batch under NET_MSG_SEND; the reply returns through getData with the same event
	 * id.
	 */
	public void post_NET_SEDNMSG(List<CDNMsg> msglist){
		CDNet.postData(CDNetID.NET_MSG_SEND,this,msglist);
	}
	/**
	 * Dispatches server replies by event id; any other id is ignored.
	 */
	@Override
	public void getData(int eventid, String data) {
		//获得服务端传回的数据
		switch(eventid){
		
		case CDNetID.NET_MSG_SEND:
			On_NET_MSGSEND(data);
			break;
		}
	}
	/**
	 * Parses the reply as a CDNMsg array and appends it to the stored history for the logged-in
	 * user, then moves to the message list.
	 */
	private void On_NET_MSGSEND(String data){
		List<CDNMsg> msgs = CDNet.onDataArray(CDNMsg.class,
				data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNMsg>>() {
		}.getType();
		// The history key is "allmsg" followed by the user ID, so user ID 42 is stored under
		// "allmsg42".
		String valString = preferences.getString("allmsg" + login.m_UserID, "");
		// Existing history is parsed and extended; otherwise a new list is started. Both branches
		// write back to the same key.
		if (!valString.equals("")) {
			
			List<CDNMsg> lstSchedule = gsonList.fromJson(valString,type);
			if (msgs != null && msgs.size() > 0) {
				// Every returned message gets the first message's content, so in a reply of three
				// messages all three store the first one's text.
				String contentString = msgs.get(0).m_MsgContent;
				for (CDNMsg msg : msgs) {
					msg.m_MsgContent = contentString;
					lstSchedule.add(msg);
				}
			}
			String beanListToJson = gsonList.toJson(lstSchedule, type);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("allmsg" + login.m_UserID, beanListToJson);
			// commit writes synchronously, so the history is saved before the next screen opens.
			editor.commit();
		} else {
			List<CDNMsg> lstSchedule = new ArrayList<CDNMsg>();
			if (msgs != null && msgs.size() > 0) {
				String contentString = msgs.get(0).m_MsgContent;
				for (CDNMsg msg : msgs) {
					msg.m_MsgContent = contentString;
					lstSchedule.add(msg);
				}
			}
			String beanListToJson = gsonList.toJson(lstSchedule, type);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("allmsg" + login.m_UserID, beanListToJson);
			editor.commit();
		}

		Intent intent = new Intent(this, ContactListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = MsgGroupTab.group.getLocalActivityManager()
				.startActivity("ContactListActivity", intent);
		View view = w.getDecorView();
		MsgGroupTab.group.setContentView(view);
	}
	@Override
	public void getNetError() {
		//网络连接错误显示消息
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
	//标题栏弹窗的点击事件
		class onitemonclick implements TitlePopup.OnItemOnClickListener   {
			/**
			 * Matches the tapped item's title against the five titles added in init; the strings
			 * must be identical. Each match starts its activity under a fixed id with CLEAR_TOP
			 * and puts its window into the tab group.
			 */
			@Override
			public void onItemClick(ActionItem item, int position) {
				if("联系人".equals(item.mTitle.toString())){
					Intent intent = new Intent(mContext,
							AddressBookActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MsgGroupTab.group
							.getLocalActivityManager().startActivity(
									"AddressBookActivity", intent);
					View view = w.getDecorView();
					MsgGroupTab.group.setContentView(view);
				}else if("分组管理".equals(item.mTitle.toString())){
					Intent intent = new Intent(mContext,
							MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MsgGroupTab.group
							.getLocalActivityManager().startActivity(
									"MyGroupActivity", intent);
					View view = w.getDecorView();
					MsgGroupTab.group.setContentView(view);
				}else if("发送消息".equals(item.mTitle.toString())){
					// Reopens this screen without a "selectperson" extra, so the recipient list
					// starts empty.
					Intent intent = new Intent(mContext,
							SendMsgActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MsgGroupTab.group
							.getLocalActivityManager().startActivity(
									"SendMsgActivity", intent);
					View view = w.getDecorView();
					MsgGroupTab.group.setContentView(view);
				}else if("黑名单".equals(item.mTitle.toString())){
					Intent intent = new Intent(mContext,
							BurnNoticeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MsgGroupTab.group
							.getLocalActivityManager().startActivity(
									"BurnNoticeActivity", intent);
					View view = w.getDecorView();
					MsgGroupTab.group.setContentView(view);
				}else if("我的消息".equals(item.mTitle.toString())){
					Intent intent = new Intent(mContext,
							ContactListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MsgGroupTab.group
							.getLocalActivityManager().startActivity(
									"ContactListActivity", intent);
					View view = w.getDecorView();
					MsgGroupTab.group.setContentView(view);
				}
			}

		}
	/** 发给联系人（班级则带班级key）的一条消息，内容Base64编码 */
	static CDNMsg newMsg(CDNLogin login, CDNContact ct, String msg) {
		CDNMsg smsg = new CDNMsg();
		smsg.m_FromUserID = login.m_UserID;
		smsg.m_FromUserName = login.m_Name;
		smsg.m_FromUserType = login.m_UserType;
		// The text is turned into bytes with the platform default charset before Base64 encoding;
		// for example, "hi" becomes "aGk=".
		smsg.m_MsgContent = new String(Base64.encodeBase64(msg.getBytes()));
		smsg.m_ToUserID = ct.m_ID;
		if(ct.m_Type==3){
			smsg.m_ToUserKey = ct.m_Key;
		}
		smsg.m_ToUserName = ct.m_Name;
		smsg.m_ToUserType = ct.m_Type;
		return smsg;
	}
}
