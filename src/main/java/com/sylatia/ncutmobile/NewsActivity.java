/*
 * Shows one chat conversation between the logged-in user and the partner whose ID arrives as the
 * "mid" extra, using messages stored as Gson JSON in SharedPreferences under "allmsg" plus the
 * user ID. onCreate reads the login and the intent extras, loads the stored list into msglst and
 * marks messages from the partner as read. It then calls initView and initData, which turn
 * matching messages into ChatMsgEntity rows and schedule a reload every 20 seconds. Sending
 * Base64-encodes the text and posts it through CDNet; the success callback appends the returned
 * messages to storage and rebuilds the rows with initChangeData. The context menu deletes, copies
 * or forwards rows, always writing the stored list back.
 */
package com.sylatia.ncutmobile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.msg.AddressBookActivity;
import com.sylatia.ncutmobile.msg.BurnNoticeActivity;
import com.sylatia.ncutmobile.msg.ContactListActivity;
import com.sylatia.ncutmobile.msg.ForwardActivity;
import com.sylatia.ncutmobile.msg.MyGroupActivity;
import com.sylatia.ncutmobile.msg.SendMsgActivity;
import com.sylatia.util.ActionItem;
import com.sylatia.util.ChatMsgEntity;
import com.sylatia.util.ChatMsgViewAdapter;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Implements CDHttpPost.IHttpPostHandler, so CDNet reports a send through getData, getNetError or
 * getDataError. Screens are switched by starting activities in MsgGroupTab.group and showing their
 * decor view, not by calling startActivity.
 */
@SuppressLint("NewApi")
@TargetApi(11)
//聊天界面
public class NewsActivity extends MyActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, CDHttpPost.IHttpPostHandler{
	/**
	 * Rows shown by mAdapter, built from msglst; onContextItemSelected indexes this list with the
	 * clicked row position.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ChatMsgViewAdapter mAdapter;
	private Button mBtnSend;
	private Button mBtnBack;
	private ListView mListView;
	private EditText mEditTextContent;
	private TextView titleview;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	/**
	 * First entry of the stored login list, set by initlogindata; it stays null when that JSON is
	 * empty or holds no entries.
	 */
	private CDNLogin login;
	String contact;
	String loginuser;
	/**
	 * Partner ID from the intent; only messages whose from or to ID matches it (ignoring case)
	 * become rows.
	 */
	String mid;
	String name;
	String key;
	/**
	 * Intent type string: "1" and "2" hide sender names, "3" adds key to outgoing messages, and
	 * send parses it as the outgoing m_ToUserType.
	 */
	String type;
	/**
	 * Created along with the activity on the main thread, so the posted runnable runs there and
	 * may touch views.
	 */
	Handler handler=new Handler();
	
	//复制文本到剪贴板
	ClipboardManager clip = null;
	/**
	 * Used below API 11; onCreate sets only one of clip and clipboard, and the copy action picks
	 * the same one by the same SDK test.
	 */
	android.text.ClipboardManager clipboard = null;
	
	//发送信息
	private List<CDNMsg> msglist=new ArrayList<CDNMsg>();
	private TitlePopup titlePopup;
	private TextView titleTextView;
	private ImageButton imgbtn;
	
	/**
	 * Every stored message of the logged-in user, across all conversations; replaced on each
	 * reload, and null when the stored string is empty because Gson returns null for empty input.
	 */
	List<CDNMsg> msglst=new ArrayList<CDNMsg>();
	
	// 定期从本地存储重新加载消息
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String msgString=preferences.getString("allmsg"+login.m_UserID, "");
			Gson gsonList=new Gson();
			Type type=new TypeToken<List<CDNMsg>>(){}.getType();
			// initData only appends rows, so without this clear every reload would add the whole
			// conversation again.
			mDataArrays.clear();
			
			msglst=gsonList.fromJson(msgString, type);
			// Marking runs before the rows are built, so messages from the partner that arrived
			// since the last reload are stored as read while this screen is open.
			updatenoread();
			
			initData();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建视图
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.msgmain, null);
		this.setContentView(viewToLoad);
		mContext=this;
		//判断SDK版本，如果SDK版本低于11，则使用android.text.ClipboardManager
		if(Util.getSDKVersionNumber() < 11){
			clipboard=(android.text.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		}else{
			clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		}
		//初始化信息数据
		preferences=getSharedPreferences("course_info", MODE_PRIVATE);
		loginuser=preferences.getString("loginuser", "");
		
		
		// Must run before the next line reads login.m_UserID for the storage key.
		initlogindata();
		Intent intent = getIntent();
		mid = intent.getStringExtra("mid");
		name=intent.getStringExtra("name");
		this.type=intent.getStringExtra("type");
		key=intent.getStringExtra("key");
		
		String msgString=preferences.getString("allmsg"+login.m_UserID, "");
		Gson gsonList=new Gson();
		Type type=new TypeToken<List<CDNMsg>>(){}.getType();
		msglst=gsonList.fromJson(msgString, type);
		updatenoread();
		
		// initView must come first because initData attaches the adapter to mListView.
		initView();
		initData();
	}
	//更新已读状态
	public void updatenoread()
	{
		//更新已读状态为“是”
		Gson gsonList=new Gson();
		// When msglst is null nothing is changed or written.
		Type type=new TypeToken<List<CDNMsg>>(){}.getType();
		if(msglst!=null)
		{
			for (CDNMsg ms : msglst) {
				// Only unread messages sent to the logged-in user by the partner are flipped;
				// these ID checks use equals, which is case-sensitive, while initData matches IDs
				// ignoring case.
				if (ms.readflag == 0 && ms.m_ToUserID.equals(login.m_UserID)
						&& ms.m_FromUserID.equals(mid)) {
					ms.readflag = 1;
				}
			}
		// The whole list, all conversations included, is written back so the read flags survive
		// the next reload.
		String beanListToJson = gsonList.toJson(msglst, type);//把List<CDNMsg>类型对象序列化为一个Gson类型的字符串。
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("allmsg"+login.m_UserID, beanListToJson);
		editor.commit();
		}

	}
	@SuppressLint("ResourceAsColor")
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);

		
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setOnClickListener(this);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText(name);
		
		buttonmenu=(ImageButton) findViewById(R.id.buttonmenu);
		// The title menu button is hidden on this screen.
		buttonmenu.setVisibility(View.GONE);
	}
	/**
	 * The login JSON is a list; only its first entry is used.
	 */
	public void initlogindata()
	{
		Gson gsonList=new Gson();
		Type typelogin=new TypeToken<List<CDNLogin>>(){}.getType();
		ArrayList<CDNLogin> loginlist2=gsonList.fromJson(loginuser, typelogin);
		if(loginlist2!=null&&loginlist2.size()>0)
			login=loginlist2.get(0);
	}
	
	/**
	 * Walks msglst and keeps messages between the logged-in user and mid, marking own messages
	 * with msgType false and received ones with true. It then builds a new adapter, scrolls to the
	 * end and schedules the next reload.
	 */
	public void initData() {
		  
		SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  GregorianCalendar gc=new GregorianCalendar();
		Gson gsonList=new Gson();
		Type type2=new TypeToken<List<CDNLogin>>(){}.getType();
		// Parses the login JSON again instead of using the login field; both use the first entry.
		ArrayList<CDNLogin> loginlist=gsonList.fromJson(loginuser, type2);
		// With no stored messages or no login the row list stays empty, but the adapter is still
		// attached and the reload still scheduled.
		if(msglst!=null&&loginlist!=null&&loginlist.size()>0)
		{
			for (int i = 0; i < msglst.size(); i++) {
				ChatMsgEntity entity = new ChatMsgEntity();
				Date date;
				// Message types other than 3 and 4 are direct chats: a row is either from me to
				// mid or from mid to me.
				if((msglst.get(i).m_ToUserType!=3&&msglst.get(i).m_ToUserType!=4))
				{
					if(msglst.get(i).m_FromUserID.equalsIgnoreCase(loginlist.get(0).m_UserID)&&msglst.get( i).m_ToUserID.equalsIgnoreCase(mid))
					{
						// m_MsgTime is taken as seconds; e.g. 1,000,000 s becomes 1,000,000,000
						// ms, and subtracting 8 × 3,600,000 ms leaves 971,200,000 ms, formatted in
						// the device time zone.
						gc.setTimeInMillis((long)(msglst.get(i).m_MsgTime*1000));
						// java.sql.Date extends java.util.Date, so SimpleDateFormat still prints
						// the hours, minutes and seconds.
						date=new Date(gc.getTime().getTime()-8*3600000);
						entity.setDate(formatter.format(date));// 日期
						if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
						{
							entity.setName("");// 用户名称
							entity.setHeader(false);
						}
						else {
							entity.setName(msglst.get(i).m_FromUserName);// 用户名称
							entity.setHeader(true);
						}
						// false marks a message sent by the logged-in user; the adapter chooses
						// the row layout from this flag.
						entity.setMsgType(false);
						// Stored content is Base64; it is decoded with the platform default
						// charset, matching how send encodes it.
						entity.setText(new String(
								Base64.decodeBase64(msglst.get(i).m_MsgContent
										.getBytes()))); // 内容
						// The message ID is kept on the row so the delete actions can find the
						// stored message.
						entity.setMsgid(msglst.get(i).m_MsgID);
						mDataArrays.add(entity);
					}
					else if(msglst.get(i).m_ToUserID.equalsIgnoreCase(loginlist.get(0).m_UserID)&&msglst.get(i).m_FromUserID.equalsIgnoreCase(mid))
					{
						gc.setTimeInMillis((long)(msglst.get(i).m_MsgTime*1000));
						date=new Date(gc.getTime().getTime()-8*3600000);
						entity.setDate(formatter.format(date));// 日期
						if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
						{
							entity.setName("");// 用户名称
							entity.setHeader(false);
						}
						else {
							entity.setName(msglst.get(i).m_FromUserName);// 用户名称
							entity.setHeader(true);
						}
						entity.setMsgType(true);
						entity.setText(new String(
								Base64.decodeBase64(msglst.get(i).m_MsgContent
										.getBytes()))); // 内容
						entity.setMsgid(msglst.get(i).m_MsgID);
						mDataArrays.add(entity);
					}
				}
				else//只要3或4有一个成立就是true
				{
					// For types 3 and 4 messages are addressed to mid itself, so the sender alone
					// separates own rows from received ones.
					if ((msglst.get(i).m_ToUserType == 3 || msglst.get(i).m_ToUserType == 4)) {

						if (msglst.get(i).m_FromUserID
								.equalsIgnoreCase(loginlist.get(0).m_UserID)
								&& msglst.get(i).m_ToUserID.equalsIgnoreCase(mid)) {
							gc.setTimeInMillis((long) (msglst.get(i).m_MsgTime * 1000));
							date=new Date(gc.getTime().getTime()-8*3600000);
							entity.setDate(formatter.format(date));// 日期
							if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
							{
								entity.setName("");// 用户名称
								entity.setHeader(false);
							}
							else {
								entity.setName(msglst.get(i).m_FromUserName);// 用户名称
								entity.setHeader(true);
							}
							entity.setMsgType(false);
							entity.setText(new String(Base64
									.decodeBase64(msglst.get(i).m_MsgContent
											.getBytes()))); // 内容
							entity.setMsgid(msglst.get(i).m_MsgID);
							mDataArrays.add(entity);
						} else if (!msglst.get(i).m_FromUserID
								.equalsIgnoreCase(loginlist.get(0).m_UserID)
								&& msglst.get(i).m_ToUserID.equalsIgnoreCase(mid)) {//当是群组消息的时候
							gc.setTimeInMillis((long) (msglst.get(i).m_MsgTime * 1000));
							date=new Date(gc.getTime().getTime()-8*3600000);
							entity.setDate(formatter.format(date));// 日期
							if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
							{
								entity.setName("");// 用户名称
								entity.setHeader(false);
							}
							else {
								entity.setName(msglst.get(i).m_FromUserName);// 用户名称
								entity.setHeader(true);
							}
							entity.setMsgType(true);
							entity.setText(new String(Base64
									.decodeBase64(msglst.get(i).m_MsgContent
											.getBytes()))); // 内容
							entity.setMsgid(msglst.get(i).m_MsgID);
							mDataArrays.add(entity);
						}
					}
				}
			}
		}
			// A new adapter is made on every call, including the 20-second reloads, and gets the
			// item click listener that installs the context menu.
			mAdapter = new ChatMsgViewAdapter(this, mDataArrays);
			mAdapter.setItemOnClickListener(new onListviewItemClick());
			mListView.setAdapter(mAdapter);
			// Selecting position getCount() scrolls the list to its last row; the unnumbered line
			// after this schedules the next reload in 20 s (20000 ms).
			mListView.setSelection(mAdapter.getCount());
		// 20秒后重新加载消息
		handler.postDelayed(runnable, 20000);
	}
	/**
	 * Same filtering as initData, but it only appends to mDataArrays: no new adapter, no scroll
	 * and no reload scheduling. The caller must clear mDataArrays first and then notify the
	 * adapter, as On_NET_MSGSEND does.
	 */
	public void initChangeData() {
		  
		SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		  GregorianCalendar gc=new GregorianCalendar();
		Gson gsonList=new Gson();
		Type type2=new TypeToken<List<CDNLogin>>(){}.getType();
		ArrayList<CDNLogin> loginlist=gsonList.fromJson(loginuser, type2);
		if(msglst!=null&&loginlist!=null&&loginlist.size()>0)
		{
			for (int i = 0; i < msglst.size(); i++) {
				ChatMsgEntity entity = new ChatMsgEntity();
				Date date;
				if((msglst.get(i).m_ToUserType!=3&&msglst.get(i).m_ToUserType!=4))
				{
					if(msglst.get(i).m_FromUserID.equalsIgnoreCase(loginlist.get(0).m_UserID)&&msglst.get( i).m_ToUserID.equalsIgnoreCase(mid))
					{
						gc.setTimeInMillis((long)(msglst.get(i).m_MsgTime*1000));
						date=new Date(gc.getTime().getTime()-8*3600000);
						entity.setDate(formatter.format(date));// 日期
						if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
						{
							entity.setName("");// 用户名称
							entity.setHeader(false);
						}
						else {
							entity.setName(msglst.get(i).m_FromUserName);// 用户名称
							entity.setHeader(true);
						}
						entity.setMsgType(false);
						entity.setText(new String(
								Base64.decodeBase64(msglst.get(i).m_MsgContent
										.getBytes()))); // 内容
						entity.setMsgid(msglst.get(i).m_MsgID);
						mDataArrays.add(entity);
					}
					else if(msglst.get(i).m_ToUserID.equalsIgnoreCase(loginlist.get(0).m_UserID)&&msglst.get(i).m_FromUserID.equalsIgnoreCase(mid))
					{
						gc.setTimeInMillis((long)(msglst.get(i).m_MsgTime*1000));
						date=new Date(gc.getTime().getTime()-8*3600000);
						entity.setDate(formatter.format(date));// 日期
						if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
						{
							entity.setName("");// 用户名称
							entity.setHeader(false);
						}
						else {
							entity.setName(msglst.get(i).m_FromUserName);// 用户名称
							entity.setHeader(true);
						}
						entity.setMsgType(true);
						entity.setText(new String(
								Base64.decodeBase64(msglst.get(i).m_MsgContent
										.getBytes()))); // 内容
						entity.setMsgid(msglst.get(i).m_MsgID);
						mDataArrays.add(entity);
					}
				}
				else
				{
					if ((msglst.get(i).m_ToUserType == 3 || msglst.get(i).m_ToUserType == 4)) {

						if (msglst.get(i).m_FromUserID
								.equalsIgnoreCase(loginlist.get(0).m_UserID)
								&& msglst.get(i).m_ToUserID.equalsIgnoreCase(mid)) {
							gc.setTimeInMillis((long) (msglst.get(i).m_MsgTime * 1000));
							date=new Date(gc.getTime().getTime()-8*3600000);
							entity.setDate(formatter.format(date));// 日期
							if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
							{
								entity.setName("");// 用户名称
								entity.setHeader(false);
							}
							else {
								entity.setName(msglst.get(i).m_FromUserName);// 用户名称
								entity.setHeader(true);
							}
							entity.setMsgType(false);
							entity.setText(new String(Base64
									.decodeBase64(msglst.get(i).m_MsgContent
											.getBytes()))); // 内容
							entity.setMsgid(msglst.get(i).m_MsgID);
							mDataArrays.add(entity);
						} else if (!msglst.get(i).m_FromUserID
								.equalsIgnoreCase(loginlist.get(0).m_UserID)
								&& msglst.get(i).m_ToUserID.equalsIgnoreCase(mid)) {
							gc.setTimeInMillis((long) (msglst.get(i).m_MsgTime * 1000));
							date=new Date(gc.getTime().getTime()-8*3600000);
							entity.setDate(formatter.format(date));// 日期
							if("1".equals(type)||"2".equals(type))//类型1或2时不显示发送者
							{
								entity.setName("");// 用户名称
								entity.setHeader(false);
							}
							else {
								entity.setName(msglst.get(i).m_FromUserName);// 用户名称
								entity.setHeader(true);
							}
							entity.setMsgType(true);
							entity.setText(new String(Base64
									.decodeBase64(msglst.get(i).m_MsgContent
											.getBytes()))); // 内容
							entity.setMsgid(msglst.get(i).m_MsgID);
							mDataArrays.add(entity);
						}
					}
				}
			}
		}
	}

	/**
	 * Maps a title popup entry to a screen by its exact title text, the same texts init adds; any
	 * other title does nothing.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener{

		@Override
		public void onItemClick(ActionItem item, int position) {
			if("通讯录".equals(item.mTitle.toString()))
			{
				Intent intent=new Intent(NewsActivity.this.mContext,AddressBookActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
				// The tag names the activity inside the group's LocalActivityManager; its decor
				// view then replaces the group's content.
				Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("AddressBookActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
				
			}
			else if("我的群组".equals(item.mTitle.toString()))
			{
				Intent intent=new Intent(NewsActivity.this.mContext,MyGroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
				Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("MyGroupActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
			else if("发送消息".equals(item.mTitle.toString()))
			{
				Intent intent=new Intent(NewsActivity.this.mContext,SendMsgActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
				Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("SendMsgActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
			else if("黑名单".equals(item.mTitle.toString()))
			{
				Intent intent=new Intent(NewsActivity.this.mContext,BurnNoticeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
				Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("BurnNoticeActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
			else if("我的消息".equals(item.mTitle.toString()))
			{
				Intent intent=new Intent(NewsActivity.this.mContext,ContactListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
				Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("ContactListActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
			
		}
		
	}
	
	/**
	 * A click on a row installs the context menu listener on the whole list; the four item IDs 0
	 * to 3 are the cases handled in onContextItemSelected.
	 */
	class onListviewItemClick implements ChatMsgViewAdapter.OnItemOnClickListener{
		@Override
		public void onItemClick(int position) {
			mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					// 设置菜单的头标题
			        menu.setHeaderTitle(name);
			        // 为菜单添加菜单项
					menu.add(Menu.NONE, 0, Menu.NONE, "删除消息");
					menu.add(Menu.NONE, 1, Menu.NONE, "删除所有消息");
					menu.add(Menu.NONE, 2, Menu.NONE, "复制消息");
					menu.add(Menu.NONE, 3, Menu.NONE, "转发");
				}
			});
		}
		
	}
	
	// 处理上下文菜单项
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // menuInfo.position is used directly as an index into mDataArrays.
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
	    Gson gsonList=new Gson();
		Type type=new TypeToken<List<CDNMsg>>(){}.getType();
	    
	    int index = item.getItemId();
	    switch(index) {
	        case 0: // 删除消息
	        	// Removes only the first stored message whose ID matches the row, then stops.
	        	for(int i = 0; i < msglst.size();i++)
	        	{
		        	if(msglst.get(i).m_MsgID == mDataArrays.get(menuInfo.position).getMsgid())
		        	{
		        		msglst.remove(i);
		        		break;
		        	}
	        	}
	        	
	        	// The row is removed after the stored message, since the loop above reads its ID.
	        	mDataArrays.remove(menuInfo.position);
	        	
	        	// The reduced list is saved right away so the next 20-second reload does not bring
	        	// the message back.
	        	String beanListToJson2=gsonList.toJson(msglst, type);
				SharedPreferences.Editor editor2=preferences.edit();
				editor2.putString("allmsg"+login.m_UserID, beanListToJson2);
				editor2.commit();
				mAdapter.notifyDataSetChanged();
	        break;
	        case 1: // 删除所有消息
	        	// For each shown row, removes the first stored message with the same ID; messages
	        	// of other conversations stay in storage.
	        	for(int j = 0; j < mDataArrays.size(); j++)
	        		for(int i = 0; i < msglst.size();i++)
		        	{
			        	if(msglst.get(i).m_MsgID == mDataArrays.get(j).getMsgid())
			        	{
			        		msglst.remove(i);
			        		break;
			        	}
		        	}
	        	// All rows go at once after the loops, since the loops read IDs from them.
	        	mDataArrays.clear();
	        	
	        	String beanListToJson=gsonList.toJson(msglst, type);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("allmsg"+login.m_UserID, beanListToJson);
				editor.commit();
				mAdapter.notifyDataSetChanged();
	        break;
	        case 2: // 复制消息
				// Uses whichever clipboard onCreate obtained, by the same API-11 test.
				if(Util.getSDKVersionNumber() < 11){
					clipboard.setText(mDataArrays.get(menuInfo.position).getText());
				}else{
					ClipData clipData = ClipData.newPlainText("text", mDataArrays.get(menuInfo.position).getText());
					clip.setPrimaryClip(clipData);
				}
	        	
	        break;
	        case 3://转发消息
	        	Intent intent=new Intent(mContext,ForwardActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
				// Passes the decoded text, not the stored Base64 form, as the "msg" extra.
				intent.putExtra("msg", mDataArrays.get(menuInfo.position).getText());
				Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("ForwardActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			break;
	        default:
	            // Item IDs other than 0 to 3 go to the default handling.
	            return super.onContextItemSelected(item);
	    }
	    
		return true;
	}
	
	/**
	 * Builds the title popup with the five entries whose titles onitemonclick compares against.
	 */
	private void init() {
		titlePopup = new TitlePopup(this,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "我的消息", R.drawable.mm_title_btn_receiver_normal));
		titlePopup.addAction(new ActionItem(this, "通讯录", R.drawable.mm_title_btn_receiver_normal));
		titlePopup.addAction(new ActionItem(this, "我的群组", R.drawable.mm_title_btn_set_normal));
		titlePopup.addAction(new ActionItem(this, "发送消息", R.drawable.mm_title_btn_share_normal));
		titlePopup.addAction(new ActionItem(this, "黑名单", R.drawable.mm_title_btn_speaker_normal));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send();
			break;
		case R.id.buttonback:
			// 接收消息数未读
			int noreadnum = 0;
			if(msglst!=null)
			{
				for (CDNMsg ms : msglst) 
				{
					if (ms.readflag == 0 && ms.m_ToUserID.equals(login.m_UserID)) 
					{
						noreadnum++;
					}
				}
			}
			if (noreadnum > 0) 
			{
				// The badge lives in the root view of MainActivity's static tab host, so it is
				// updated from here before leaving.
				View mView = MainActivity.tabhost.getRootView();
				TextView unread = (TextView)mView.findViewById(R.id.main_tab_unread_tv);
				unread.setText(String.valueOf(noreadnum));
				unread.setVisibility(View.VISIBLE);
			}
			else
			{
				View mView = MainActivity.tabhost.getRootView();
				TextView unread = (TextView)mView.findViewById(R.id.main_tab_unread_tv);
				unread.setVisibility(View.GONE);
			}
			
			// Going back means showing ContactListActivity inside the message tab group.
			Intent intent=new Intent(this,ContactListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除activity栈
			Window w=MsgGroupTab.group.getLocalActivityManager().startActivity("ContactListActivity", intent);
			View view = w.getDecorView();
			MsgGroupTab.group.setContentView(view);
			break;
		default:
			break;
		}
	}


	/**
	 * Sends the typed text as one message. The button stays disabled until On_NET_MSGSEND or an
	 * error callback enables it again, or right away when nothing can be sent.
	 */
	private void send() {
		msglist=new ArrayList<CDNMsg>();
		mBtnSend.setClickable(false);//防止刷次过快
		Gson gsonList=new Gson();
		Type type2=new TypeToken<List<CDNLogin>>(){}.getType();
		ArrayList<CDNLogin> loginlist=gsonList.fromJson(loginuser, type2);
		String contString = mEditTextContent.getText().toString();
		// Empty text or a missing login sends nothing; the field is cleared only once the message
		// is built.
		if (contString.length() > 0&&loginlist!=null&&loginlist.size()>0) 
		{
			mEditTextContent.setText("");
			// This local login, taken from the JSON again, shadows the field of the same name.
			CDNLogin login=loginlist.get(0);
			CDNMsg smsg=new CDNMsg();
			smsg.m_FromUserID=login.m_UserID;
			smsg.m_FromUserName=login.m_Name;
			smsg.m_FromUserType=login.m_UserType;
			// Encoded with the platform default charset; initData and the error callbacks decode
			// it the same way.
			smsg.m_MsgContent= new String(Base64.encodeBase64(contString.getBytes()));
			smsg.m_ToUserID=mid;
			// The key is attached only for type "3".
			if("3".equalsIgnoreCase(type))
			   smsg.m_ToUserKey=key;
			smsg.m_ToUserName=name;
			// type must be a numeric string; null or other text makes Integer.valueOf throw
			// NumberFormatException.
			smsg.m_ToUserType=Integer.valueOf(type);
			msglist.add(smsg);
			post_NET_SEDNMSG(msglist);
			
		}
		else
		{
			mBtnSend.setClickable(true);
		}
	}

	// 发送消息
	public void post_NET_SEDNMSG(List<CDNMsg> msglistparam) {
		// http post 调用
		CDNet.postData(CDNetID.NET_MSG_SEND, NewsActivity.this, msglistparam);
	}

	/**
	 * Builds a "year-month-day hour:min" string from Calendar fields without zero padding. MONTH
	 * counts from 0 and one is added to the day, so month index 2, day 5, 14:07 gives "-2-6 14:7"
	 * after the year.
	 */
	private String getDate() {
		Calendar c = Calendar.getInstance();

		String year = String.valueOf(c.get(Calendar.YEAR));
		String month = String.valueOf(c.get(Calendar.MONTH));
		String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH) + 1);
		String hour = String.valueOf(c.get(Calendar.HOUR_OF_DAY));
		String mins = String.valueOf(c.get(Calendar.MINUTE));

		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(year + "-" + month + "-" + day + " " + hour + ":"
				+ mins);

		return sbBuffer.toString();
	}


	// 获取数据接口实现
	@Override
	public void getData(int eventid, String data) {
		// Only the send reply is handled; other event IDs are ignored.
		switch (eventid) {
		case CDNetID.NET_MSG_SEND:
			On_NET_MSGSEND(data);
			break;
		}

	}

	/**
	 * Parses the server reply, appends the returned messages to the stored list and saves it. It
	 * then reloads msglst, rebuilds the rows with initChangeData and enables the send button
	 * again.
	 */
	private void On_NET_MSGSEND(String data) {
		List<CDNMsg> msgs=CDNet.onDataArray(CDNMsg.class, data);
		Gson gsonList=new Gson();
		Type type=new TypeToken<List<CDNMsg>>(){}.getType();
		String validString = preferences.getString("allmsg"+login.m_UserID, "");
		// An empty stored string means nothing is saved yet, so the else branch starts a new list
		// instead of parsing.
		if(!validString.equals(""))
		{
			List<CDNMsg> lstSchedule = gsonList.fromJson(validString, type);//把Gson字符串转换成List<CDNMsg>类型对象。
			String contentString;
			if(msgs!=null&&msgs.size()>0)
			{
			    // The first returned message's content is copied onto every returned message
			    // before it is stored.
			    contentString=msgs.get(0).m_MsgContent;
			    for (CDNMsg msg : msgs) 
			    {
			    	msg.m_MsgContent = contentString;
			    	lstSchedule.add(msg);
				}
			}
			
			String beanListToJson = gsonList.toJson(lstSchedule, type);//把List<CDNMsg>类型对象序列化为一个Gson类型的字符串。
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("allmsg"+login.m_UserID, beanListToJson);
			editor.commit();
		}
		else
		{
			List<CDNMsg> lstSchedule = new ArrayList<CDNMsg>();
		    String contentString;
		    if(msgs!=null&&msgs.size()>0)
		    {
			   contentString=msgs.get(0).m_MsgContent;
			   for (CDNMsg msg : msgs) 
			   {
				   msg.m_MsgContent=contentString;
				   lstSchedule.add(msg);
			   }
		    }
			
			String beanListToJson = gsonList.toJson(lstSchedule, type);//把List<CDNMsg>类型对象序列化为一个Gson类型的字符串。
			SharedPreferences.Editor editor=preferences.edit();
			editor.putString("allmsg"+login.m_UserID, beanListToJson);
			editor.commit();
		}
		
		// Rereads storage so msglst matches exactly what was just saved.
		String msgString=preferences.getString("allmsg"+login.m_UserID, "");
		// initChangeData only appends, so the old rows are dropped first.
		mDataArrays.clear();
		
		msglst=gsonList.fromJson(msgString, type);
		
		initChangeData();
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mAdapter.getCount());
		mBtnSend.setClickable(true);//激活按钮
	}

	// 网络未连接
	@Override
	public void getNetError() {
		Toast toast = Toast.makeText(mContext, "网络连接错误！",
				500);
		toast.show();
		// send cleared the input field, so the unsent text is decoded from the message kept in
		// msglist and put back.
		mEditTextContent.setText(new String(Base64.decodeBase64(msglist.get(0).m_MsgContent.getBytes())));
		mBtnSend.setClickable(true);
	}

	@Override
	public void getDataError() {
		Toast toast = Toast.makeText(mContext, "网络连接错误！",
				500);
		toast.show();
		// Same recovery as getNetError: restore the unsent text and enable the button again.
		mEditTextContent.setText(new String(Base64.decodeBase64(msglist.get(0).m_MsgContent.getBytes())));
		mBtnSend.setClickable(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
	}


    @Override
    protected void onPause() {
        super.onPause();
        Log.e("stop thread", "pause");
        // Stops the pending 20-second reload; it starts again only when initData next runs.
        handler.removeCallbacks(runnable);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("stop thread", "stop");
        // removeCallbacks does nothing when no reload is pending, so calling it from several
        // lifecycle methods is harmless.
        handler.removeCallbacks(runnable);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	Log.e("stop thread", "destroy");
        // Removes any reload still pending so the runnable cannot run after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
    }
}
