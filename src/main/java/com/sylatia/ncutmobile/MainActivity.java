/*
 * Hosts the app's five-tab bottom navigation and runs a repeating sync with the server. onCreate
 * builds the tab host from radio buttons, seeds a default shortcut menu into the "course_info"
 * preferences, registers a device token and requests global teaching data. Server replies come
 * back through getData, which routes each event id to a handler. The sync handlers store their
 * JSON under keys suffixed with the user ID and post the next request: global data, contact list,
 * group list, message load, message delete, add-user list. The chain then waits ten seconds and
 * restarts through runnable. Login state is read from the "loginuser" preference rather than kept
 * only in memory.
 */
package com.sylatia.ncutmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDHttpPost;
import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNContactAdd;
import com.renberia.app.pdncuteduapp.data.CDNContactQP;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
import com.renberia.app.pdncuteduapp.data.CDNMsgQP;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.renberia.app.pdncuteduapp.data.CDPPushDev;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.util.ActionItem;
import com.sylatia.util.FirstGroupTab;
import com.sylatia.util.HomeGroupTab;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.NoticeGroupTab;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both the tab switch listener and the HTTP reply sink: CDNet.postData is given this,
 * and replies arrive in getData, getNetError or getDataError.
 */
public class MainActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener, CDHttpPost.IHttpPostHandler{
	private RadioGroup mainTab;
	/**
	 * Static so other screens can reach the tab host and radio buttons; On_NET_USERList uses the
	 * tab host's root view to find the unread badge.
	 */
	public static TabHost tabhost;
	public static RadioButton radio1, radio2, radio3,radio4,radio5;
	/**
	 * Tab to open at start, from the "tabindex" intent extra and 0 when absent; it indexes the
	 * five tabs in the order they are added.
	 */
	private int tabindex;
	private Intent iHome, iNews, iInfo, iSearch,iMore;
	private TitlePopup titlePopup;
	protected Context mContext;
	String m_szAndroidID;
	WifiManager wm;
	/**
	 * Taken from the "act" intent extra and set to null when the More tab is picked.
	 */
	String act="";
	
	/**
	 * Raw JSON of the stored contact list, refreshed in On_NET_GROUP_LOAD from "stdmsglist" plus
	 * the user ID.
	 */
	private String stdmsglistString="";
	String stdmsglist="";
	String contact;

	private int requestCode = 0;

	/**
	 * Global teaching data parsed by initdata from the "globaldata" preference. It stays null
	 * until the server reply has been stored, and isnet skips the contact request while it is
	 * null.
	 */
	CDNGlobalEdu glouble;

	private int interval = 50;
	
	/**
	 * Main-thread handler that schedules runnable ten seconds after a sync round ends.
	 */
	Handler handler = new Handler();

	protected SharedPreferences preferences;
	private List<CDNMsg> msglist = new ArrayList<CDNMsg>();
	
	int densityDpi = 0;
	
	/**
	 * Preferences and loginuserstr are read before the requests are posted because the reply
	 * handlers started here read them.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		View mytab=LayoutInflater.from(this)
				.inflate(R.layout.tabicon, null);
		preferences = getSharedPreferences(
				"course_info", Context.MODE_PRIVATE);
		// Cached login JSON, where "" or "[]" means nobody is logged in; it is refreshed only here
		// and on tab switches.
		loginuserstr=preferences
				.getString("loginuser", "");
		TelephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE); 

		// Android ID, one of the inputs joined in getUniqueID.
		m_szAndroidID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID); 
		// Supplies the WLAN MAC for getUniqueID, so it must be set before the push-token call
		// below.
		wm = (WifiManager)this.getSystemService(Context.WIFI_SERVICE); 
		post_NET_GLOBAL_EDU();
		Intent intent = getIntent();
		tabindex = intent.getIntExtra("tabindex", 0);
		act=intent.getStringExtra("act");
		
		String msg=intent.getStringExtra("msg");
		// Shows a pushed message passed in the "msg" extra; a null or empty extra shows nothing.
		if(msg!=null&&!"".equals(msg)){
			alertDialog(msg);
		}
		
        // Registers this device with its MD5 identifier; this needs TelephonyMgr, m_szAndroidID
        // and wm to be set above.
        post_PUSH_DEV_TOKEN(getUniqueID());
        String custommenu=preferences.getString("custommenu","");
    	// Seeds the default menu only when none is stored or the stored list is an empty JSON
    	// array, so a saved menu survives later launches.
    	if(custommenu.equals("")||custommenu.equals("[]")){
    		initCustomMenu();
    	}
		
		// Must come before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		radio1 = (RadioButton) findViewById(R.id.radio_button0);
		radio2 = (RadioButton) findViewById(R.id.radio_button1);
		radio3 = (RadioButton) findViewById(R.id.radio_button2);
		radio4= (RadioButton) findViewById(R.id.radio_button3);
		radio5= (RadioButton) findViewById(R.id.radio_button4);
		
		mainTab = (RadioGroup) findViewById(R.id.main_tab);
		mainTab.setOnCheckedChangeListener(this);
		tabhost = getTabHost();

		int rd=Util.isHighPixels(this);
		// Where Util.isHighPixels returns 1, each tab icon gets fixed 50 by 50 bounds.
		// setCompoundDrawables draws with the bounds already on the drawable, so setBounds has to
		// come first.
		if(rd==1){
			Drawable drawable1= mContext.getResources().getDrawable( R.drawable.menu_1);  
			drawable1.setBounds(0, 0, 50, 50);  
			radio1.setCompoundDrawables(null, drawable1, null, null);  
			
			Drawable drawable2= mContext.getResources().getDrawable( R.drawable.menu_2);  
			drawable2.setBounds(0, 0, 50, 50);  
			radio2.setCompoundDrawables(null, drawable2, null, null);  
			
			Drawable drawable3= mContext.getResources().getDrawable( R.drawable.menu_3);  
			drawable3.setBounds(0, 0, 50, 50);  
			radio3.setCompoundDrawables(null, drawable3, null, null);  
			
			Drawable drawable4= mContext.getResources().getDrawable( R.drawable.menu_4);  
			drawable4.setBounds(0, 0, 50, 50);  
			radio4.setCompoundDrawables(null, drawable4, null, null);  
			
			Drawable drawable5= mContext.getResources().getDrawable( R.drawable.menu_5);  
			drawable5.setBounds(0, 0, 50, 50);  
			radio5.setCompoundDrawables(null, drawable5, null, null);  
		}
		
		// Home
		iHome = new Intent(this, HomeGroupTab.class);
		// Tabs are added in the order home, messages, info, news, more, so indices 0 to 4 line up
		// with radio_button0 to radio_button4. Reordering these calls changes which tab a given
		// tabindex opens.
		tabhost.addTab(tabhost
				.newTabSpec("iHome")
				.setIndicator(
						getResources()
								.getString(R.string.main_home),
						getResources().getDrawable(R.drawable.chatfrom_bg))
				.setContent(iHome));
		// Message
		iNews = new Intent(this, MsgGroupTab.class);
		// Uses the inflated tabicon view as its indicator instead of a text label and icon.
		tabhost.addTab(tabhost
				.newTabSpec("iNews")
				.setIndicator(mytab)
				.setContent(iNews));
		//My Info						
		iInfo = new Intent(this, FirstGroupTab.class);
		tabhost.addTab(tabhost
				.newTabSpec("iInfo")
				.setIndicator(
						getResources().getString(
								R.string.main_my_info),
						getResources().getDrawable(
								R.drawable.course1))
				.setContent(iInfo));

		// News
		iSearch = new Intent(this, NoticeGroupTab.class);
		tabhost.addTab(tabhost
				.newTabSpec("iSearch")
				.setIndicator(
						getResources().getString(
								R.string.menu_news),
						getResources().getDrawable(
								R.drawable.information1))
				.setContent(iSearch));

		// More
		iMore = new Intent(this, MoreGroupTab.class);
		tabhost.addTab(tabhost
				.newTabSpec("iMore")
				.setIndicator(
						getResources().getString(
								R.string.more),
						getResources().getDrawable(
								R.drawable.yellowbook1))
				.setContent(iMore));

		// Only indices 0, 1 and 2 also check a radio button; with 3 or 4 the tab opens but no
		// button is checked.
		tabhost.setCurrentTab(tabindex);
		if (tabindex == 0) {
			radio1.setChecked(true);
		} else if (tabindex == 1) {
			radio2.setChecked(true);
		} else if (tabindex == 2) {
			radio3.setChecked(true);
		}

		init();

	}
	/** Builds the default menu entries and stores them in the preferences */
	public void initCustomMenu(){
		// Read before building so the second menu is written only when "custom" has never been
		// set.
		String customString = preferences.getString("custom", "");
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> menulist = new ArrayList<HashMap<String, String>>();
		// Builds 15 entries for "custommenu". Each map has ItemText, ItemImage (a drawable
		// resource id as a decimal string), flag "0", tab (the group tab that hosts the screen),
		// activename and param; some entries keep an empty activename.
		for (int i = 0; i < 15; i++) {
			HashMap<String, String> mpHashMap = new HashMap<String, String>();
			if (i == 0) {
				mpHashMap.put("ItemText", "发送消息");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_202));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MsgGroupTab");
				mpHashMap.put("activename", "SendMsgActivity");
				mpHashMap.put("param", "");
			} else if (i == 1) {
				mpHashMap.put("ItemText", "联系人");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_203));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MsgGroupTab");
				mpHashMap.put("activename", "AddressBookActivity");
				mpHashMap.put("param", "");
			} else if (i == 2) {
				mpHashMap.put("ItemText", "意见反馈");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_507));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "MoreDetailActivity");
				mpHashMap.put("param", "info07.aspx");
			} else if (i == 3) {
				mpHashMap.put("ItemText", "我的消息");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_201));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MsgGroupTab");
				mpHashMap.put("activename", "");
				mpHashMap.put("param", "");
			} else if (i == 4) {
				mpHashMap.put("ItemText", "分组管理");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_204));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MsgGroupTab");
				mpHashMap.put("activename", "MyGroupActivity");
				mpHashMap.put("param", "");
			} else if (i == 5) {
				mpHashMap.put("ItemText", "黑名单");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_205));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MsgGroupTab");
				mpHashMap.put("activename", "BurnNoticeActivity");
				mpHashMap.put("param", "");
			} else if (i == 6) {
				mpHashMap.put("ItemText", "新增课表");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_302));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "AddCourseActivity");
				mpHashMap.put("param", "");
			} else if (i == 7) {
				mpHashMap.put("ItemText", "选课结果");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_303));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "SelectSubjectListActivity");
				mpHashMap.put("param", "");
			} else if (i == 8) {
				mpHashMap.put("ItemText", "毕业要求");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_306));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "SubjectPlanActivity");
				mpHashMap.put("param", "");
			} else if (i == 9) {
				mpHashMap.put("ItemText", "学分绩点");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_307));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "SubjectPointActivity");
				mpHashMap.put("param", "");
			} else if (i == 10) {
				mpHashMap.put("ItemText", "缴费查询");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_308));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "SubjectCostActivity");
				mpHashMap.put("param", "");
			} else if (i == 11) {
				mpHashMap.put("ItemText", "教学要闻");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_402));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "NoticeGroupTab");
				mpHashMap.put("activename", "NoticeDetailActivity");
				mpHashMap.put("param", "note02.aspx");
			} else if (i == 12) {
				mpHashMap.put("ItemText", "会议安排");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_404));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "NoticeGroupTab");
				mpHashMap.put("activename", "NoticeDetailActivity");
				mpHashMap.put("param", "note04.aspx");
			} else if (i == 13) {
				mpHashMap.put("ItemText", "作息时间");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_504));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "MoreDetailActivity");
				mpHashMap.put("param", "info03.aspx");
			} else if (i == 14) {
				mpHashMap.put("ItemText", "常用电话");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_505));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "MoreDetailActivity");
				mpHashMap.put("param", "info04.aspx");
			}
			list.add(mpHashMap);
		}

		// Nine more entries with the same keys, stored under "custom".
		for (int i = 0; i < 9; i++) {
			HashMap<String, String> mpHashMap = new HashMap<String, String>();
			if (i == 0) {
				mpHashMap.put("ItemText", "学校简介");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_501));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "MoreDetailActivity");
				mpHashMap.put("param", "note05.aspx");
			} else if (i == 1) {
				mpHashMap.put("ItemText", "校园风光");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_502));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "MoreDetailActivity");
				mpHashMap.put("param", "note06.aspx");
			} else if (i == 2) {
				mpHashMap.put("ItemText", "校历");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_503));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "MoreDetailActivity");
				mpHashMap.put("param", "info02.aspx");
			} else if (i == 3) {
				mpHashMap.put("ItemText", "通知公告");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_401));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "NoticeGroupTab");
				mpHashMap.put("activename", "NoticeDetailActivity");
				mpHashMap.put("param", "note01.aspx");
			} else if (i == 4) {
				mpHashMap.put("ItemText", "学术讲座");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_403));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "NoticeGroupTab");
				mpHashMap.put("activename", "NoticeDetailActivity");
				mpHashMap.put("param", "note03.aspx");
			} else if (i == 5) {
				mpHashMap.put("ItemText", "空教室");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_506));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "MoreGroupTab");
				mpHashMap.put("activename", "EmptyRoomActivity");
				mpHashMap.put("param", "EmptyRoomActivity");
			} else if (i == 6) {
				mpHashMap.put("ItemText", "我的课表");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_301));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "");
				mpHashMap.put("param", "");
			} else if (i == 7) {
				mpHashMap.put("ItemText", "考试安排");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_305));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "ExamActivity");
				mpHashMap.put("param", "");
			} else if (i == 8) {
				mpHashMap.put("ItemText", "成绩查询");
				mpHashMap.put("ItemImage",
						String.valueOf(R.drawable.button_main_menu_304));
				mpHashMap.put("flag", "0");
				mpHashMap.put("tab", "FirstGroupTab");
				mpHashMap.put("activename", "SubjectScoreActivity");
				mpHashMap.put("param", "");
			}
			menulist.add(mpHashMap);
		}
		Gson gsonList = new Gson();
		// The TypeToken keeps the generic list type so Gson writes a JSON array of string maps.
		Type type = new TypeToken<List<HashMap<String, String>>>() {
		}.getType();
		String beanListToJson = gsonList.toJson(list, type);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("custommenu", beanListToJson);
		// Existing "custom" content is left untouched, while "custommenu" is overwritten on every
		// call.
		if (customString == null || "".equals(customString)) {
			String menustr = gsonList.toJson(menulist, type);
			editor.putString("custom", menustr);
		}
		// commit writes synchronously, so the menu is in storage before the layout below is built.
		editor.commit();

	}
	/**
	 * Reloads glouble and loginuser from preferences on each isnet call, so both follow the latest
	 * stored data. Gson gives null for an empty string, which leaves glouble null. loginuser is
	 * set only when the stored list has at least one element; otherwise it keeps its previous
	 * value.
	 */
	public void initdata(){
		String loginString=preferences
				.getString("loginuser", "");
		String globaldataString=preferences
				.getString("globaldata", "");
		
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		glouble=gsonList.fromJson(globaldataString, type2);

		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		List<CDNLogin> loginlist2=gsonList.fromJson(loginString, typelogin);
		if (loginlist2!=null&&loginlist2.size()>0) {
			loginuser=loginlist2.get(0);
		}
	}
	/**
	 * Rereads the login string on every switch, because login happens in LoginActivity and becomes
	 * visible here only through preferences.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		loginuserstr = preferences.getString("loginuser", "");

		// Reapplies the 50 by 50 icon bounds on every switch, as onCreate does.
		int rd=Util.isHighPixels(this);
		if(rd==1){
			Drawable drawable1= mContext.getResources().getDrawable( R.drawable.menu_1);  
			drawable1.setBounds(0, 0, 50, 50);  
			radio1.setCompoundDrawables(null, drawable1, null, null);  
			
			Drawable drawable2= mContext.getResources().getDrawable( R.drawable.menu_2);  
			drawable2.setBounds(0, 0, 50, 50);  
			radio2.setCompoundDrawables(null, drawable2, null, null);  
			
			Drawable drawable3= mContext.getResources().getDrawable( R.drawable.menu_3);  
			drawable3.setBounds(0, 0, 50, 50);  
			radio3.setCompoundDrawables(null, drawable3, null, null);  
			
			Drawable drawable4= mContext.getResources().getDrawable( R.drawable.menu_4);  
			drawable4.setBounds(0, 0, 50, 50);  
			radio4.setCompoundDrawables(null, drawable4, null, null);  
			
			Drawable drawable5= mContext.getResources().getDrawable( R.drawable.menu_5);  
			drawable5.setBounds(0, 0, 50, 50);  
			radio5.setCompoundDrawables(null, drawable5, null, null);  
		}
		switch (checkedId) {
		case R.id.radio_button0:
			tabhost.setCurrentTabByTag("iHome");
			break;
		case R.id.radio_button1:
			// When nobody is logged in, this opens LoginActivity with the tab to return to (here
			// 1) instead of switching, and the tab host stays on its current tab.
			if(loginuserstr==null||"".equals(loginuserstr)||"[]".equals(loginuserstr)){
				Intent MyIntent = new Intent();  
				MyIntent.putExtra("tabindex", 1);
				MyIntent.setClass(this, LoginActivity.class);
				startActivity(MyIntent);
			}else{
				tabhost.setCurrentTabByTag("iNews");
			}
			break;
		case R.id.radio_button2:
			if(loginuserstr==null||"".equals(loginuserstr)||"[]".equals(loginuserstr)){
				Intent MyIntent = new Intent();  
				MyIntent.putExtra("tabindex", 2);
				MyIntent.setClass(this, LoginActivity.class);
				startActivity(MyIntent);
			}else{
				tabhost.setCurrentTabByTag("iInfo");
			}
			break;
		case R.id.radio_button3:
			tabhost.setCurrentTabByTag("iSearch");
			break;
		case R.id.radio_button4:
			// Picking More clears the act value taken from the launch intent.
			act=null;
			tabhost.setCurrentTabByTag("iMore");
			break;
		}
	}
	/**
	 * 提示信息
	 * 
	 * @param msg
	 */
	public void alertDialog(String msg) {
		// Both buttons only dismiss the dialog; which one was pressed is not recorded.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("新消息");
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();

	}

	/**
	 * Set in onCreate; getUniqueID reads the IMEI through it.
	 */
	TelephonyManager TelephonyMgr;  
    private CDNLogin login;
	CDNLogin loginuser;
	String loginuserstr="";
    /** 
     * @return 取得设备ID md5
     */ 
    public String getUniqueID() {
    	
        // 获取IMEI码
        String szImei = TelephonyMgr.getDeviceId();   
        // The expression starts with a String, so each following int is appended as text rather
        // than added. Every Build field adds one digit, its length mod 10, giving 13 digits after
        // "35". Example: a BOARD length of 7 and a BRAND length of 12 append "7" and then "2".
        String m_szDevIDShort = "35" + 
                (Build.BOARD.length() % 10)+ (Build.BRAND.length() % 10) + 

                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + 

                (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + 

                (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + 

                (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + 

                (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + 

                (Build.USER.length() % 10); //13 位 

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no Bluetooth adapter this is null, and string concatenation below turns it into the
        // text "null".
        String m_szBTMAC = btAdapter != null ? btAdapter.getAddress() : null;
        String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        
        // Joins the IMEI, the short build ID, the Android ID, the WLAN MAC and the Bluetooth MAC;
        // any null part becomes "null" in the text.
        String m_szLongID = szImei + m_szDevIDShort + 

                m_szAndroidID+ m_szWLANMAC + m_szBTMAC; 
        // compute md5 
        MessageDigest m=null;   
        try {
			 m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} 
        m.update(m_szLongID.getBytes(),0,m_szLongID.length());   

        // get md5 bytes 
        byte p_md5Data[] = m.digest();   
          
        // create a hex string 
        String m_szUniqueID = new String(); 
        // Turns the 16 MD5 bytes into 32 hex characters. Masking with 0xFF makes a negative byte
        // positive: 0xF3, stored as -13, becomes 243 and prints "f3". Values up to 0xF get a
        // leading zero, so 10 prints "0a" rather than "a".
        for (int i=0;i<p_md5Data.length;i++) {
            int b =  (0xFF & p_md5Data[i]);    
               // if it is a single digit, make sure it have 0 in front (proper padding)   
            if (b <= 0xF) m_szUniqueID+="0";   
            // add number to string   
            m_szUniqueID+=Integer.toHexString(b);   
        }   // hex string to uppercase
        // Uppercases the result, so the examples above become "F3" and "0A".
        m_szUniqueID = m_szUniqueID.toUpperCase();    
        return m_szUniqueID;   
    } 

	/**
	 初始化标题栏弹窗
	 */
	private void init() {

		// Builds the title popup with four actions in a fixed order; no click handler is attached
		// in this method.
		titlePopup = new TitlePopup(this, 
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "更新数据",
				R.drawable.mm_title_btn_receiver_normal));
		titlePopup.addAction(new ActionItem(this, "定制菜单",
				R.drawable.mm_title_btn_set_normal));
		titlePopup.addAction(new ActionItem(this, "系统登录",
				R.drawable.mm_title_btn_share_normal));
		titlePopup.addAction(new ActionItem(this, "系统注销",
				R.drawable.mm_title_btn_speaker_normal));
	}
	/**
	 * Routes each server reply by event id to its handler. Student and teacher contact lists share
	 * one handler, and unknown ids are ignored.
	 */
	@Override
	public void getData(int eventid, String data) {
		switch (eventid) {
		case CDNetID.NET_GLOBAL_EDU:
			On_NET_GLOBAL_EDU(data);
			break;
		case CDNetID.NET_MSG_LOAD:
			On_NET_MSGLoad(data);
			break;
		case CDNetID.NET_MSG_DELETE:
			On_NET_MSGDELETE(data);
			break;
		case CDNetID.NET_USERADD_LIST:
			On_NET_USERList(data);
			break;
		case CDNetID.NET_PUSH_DEV_TOKEN:
			On_NET_PUSH_DEV_TOKEN(data);
			break;
		case CDNetID.NET_GROUP_LOAD:
			On_NET_GROUP_LOAD(data);
			break;	
		case CDNetID.NET_CONTACT_LIST_STUDENT:
			On_NET_CONTENT_LIST(data);
			break;		
		case CDNetID.NET_CONTACT_LIST_TEACHER:
			On_NET_CONTENT_LIST(data);
			break;				
		default:
			break;
		}
	}
	/**
	 * Errors do nothing here; the next sync step is posted only from the success handlers.
	 */
	@Override
	public void getNetError() {

	}
	@Override
	public void getDataError() {

	}
	public void post_NET_GLOBAL_EDU() {
		CDNet.postData(CDNetID.NET_GLOBAL_EDU, this,null);
	}
	/**
	 * Sends device type 2 with the MD5 device id as the token; the reply handler does nothing.
	 */
	public void post_PUSH_DEV_TOKEN(String id) {
		CDPPushDev pushdev =new CDPPushDev();
		pushdev.m_DevToken=id;
		pushdev.m_DevType=2;
		CDNet.postData(CDNetID.NET_PUSH_DEV_TOKEN, this,pushdev);
	}
	/**
	 * Saves the reply only when it parses and m_JXND is non-zero, then asks the hosted
	 * HomeActivity, if one exists, to show the date.
	 */
	private void On_NET_GLOBAL_EDU(String data) {
		CDNGlobalEdu lstSchedule = CDNet.onDataObject(CDNGlobalEdu.class, data);
		if(lstSchedule!=null&&lstSchedule.m_JXND!=0){
			Gson gsonList = new Gson();
			Type type = new TypeToken<CDNGlobalEdu>() {
			}.getType();
			String beanListToJson = gsonList.toJson(lstSchedule, type);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("globaldata", beanListToJson);
			editor.commit();
			// Looks up HomeActivity by id in HomeGroupTab's local activity manager; the result is
			// null when the home tab has not started it.
			Activity home = HomeGroupTab.group.getLocalActivityManager().getActivity("HomeActivity");
			if (home != null)
				((HomeActivity) home).showDate();
		}
		// Runs whether or not the reply was saved; with a logged-in user it starts the contact and
		// message sync through isnet.
		if(loginuserstr!=null&&!"".equals(loginuserstr)&&!"[]".equals(loginuserstr)){
			isnet();
		}
	}
	private void On_NET_PUSH_DEV_TOKEN(String data) {

	}
	/**
	 * Loads the stored message list and friend list for the current user into msglst and
	 * contactaddlist. loginuser must already be set, and empty storage leaves both fields null.
	 */
	public void initmsgdata(){

		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNMsg>>() {
		}.getType();
		String valString=preferences
				.getString("allmsg"+loginuser.m_UserID, "");
		msglst=gsonList.fromJson(valString, type);
		
		Type typeadd = new TypeToken<List<CDNContactAdd>>() {
		}.getType();
		String friendstring=preferences
				.getString("friendmsg"+loginuser.m_UserID, "");
		contactaddlist=gsonList.fromJson(friendstring, typeadd);
	}
	/**
	 * Asks for messages after the m_MsgToID of the last stored message, or from 0 when none are
	 * stored. Example: if the stored messages end with m_MsgToID 57, the request sends m_ToID 57.
	 */
	public void post_NET_MSG_LOAD() {
		Gson gsonList = new Gson();
		Type typect = new TypeToken<List<CDNContact>>() {
		}.getType();
		Type type = new TypeToken<List<CDNMsg>>() {
		}.getType();
		initmsgdata();
		List<CDNContact> list=gsonList.fromJson(contact, typect);
		// This local list shadows the field of the same name; initmsgdata above has already filled
		// the field from the same key.
		List<CDNMsg> msglst=null;
		String valString=preferences
				.getString("allmsg"+loginuser.m_UserID, "");
		msglst=gsonList.fromJson(valString, type);
		CDNMsgQP msgQP=new CDNMsgQP();
		CDNLoginQP loginqp=new CDNLoginQP();
		if(msglst==null||msglst.size()<=0){
			msgQP.m_ToID=0;
		}else{
			msgQP.m_ToID=msglst.get(msglst.size()-1).m_MsgToID;
		}
		msgQP.m_UserID=loginuser.m_UserID;
		msgQP.m_UserType=loginuser.m_UserType;
		//登录
		loginqp.m_ID=loginuser.m_UserID;
		loginqp.m_UserType=loginuser.m_UserType;
		CDNet.postData(CDNetID.NET_MSG_LOAD, this,msgQP);
	}
	/**
	 * Messages for the current user. initmsgdata replaces this list and On_NET_MSGLoad extends it;
	 * On_NET_USERList counts unread items from it.
	 */
	private List<CDNMsg> msglst=new ArrayList<CDNMsg>();
	/**
	 * Scheduled ten seconds after a sync round; restarts the chain through isnet unless the
	 * activity is finishing.
	 */
	private Runnable runnable = new Runnable(){
		 @Override
		 public void run() {
			 if (!isFinishing())
				 isnet();
		 }
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending runnable so no sync starts after the activity is gone.
		handler.removeCallbacks(runnable);
	}
	/**
	 * Reloads the current user's unread map and posts NET_USERADD_LIST, whose reply goes to
	 * On_NET_USERList.
	 */
	private void On_NET_MSGDELETE(String data) {
		CDNMsgQP qp=CDNet.onDataObject(CDNMsgQP.class,
				data);
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		Type typemp = new TypeToken<HashMap<String, Integer>>() {
		}.getType();
		String noreadString = preferences.getString("noread"+loginuser.m_UserID, "");
		noreadmsgHashMap=gsonList.fromJson(noreadString, typemp);
		CDNLoginQP loginqp=new CDNLoginQP();
		//登录
		loginqp.m_ID=loginuser.m_UserID;
		loginqp.m_UserType=loginuser.m_UserType;
		CDNet.postData(CDNetID.NET_USERADD_LIST, this,loginqp);
	}
	List<CDNContactAdd> contactaddlist=new ArrayList<CDNContactAdd>();
	/**
	 * Stores the friend list, updates the unread badge and ends one sync round by scheduling
	 * runnable.
	 */
	private void On_NET_USERList(String data) {
		List<CDNContactAdd> contactadd = CDNet
				.onDataArray(CDNContactAdd.class, data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNContactAdd>>() {
		}.getType();
		String beanListToJson = gsonList.toJson(contactadd, type);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("friendmsg"+loginuser.m_UserID, beanListToJson);
		editor.commit();
		//未读消息的提示数量
		int noreadnum=0;
		// A message counts as unread only when readflag is 0, it is addressed to this user, and it
		// was not sent by this user. Example: with one read message, one sent by the user and one
		// unread message from someone else, the badge shows 1.
		if (msglst!=null) {
			for (CDNMsg ms : msglst) {
				if(ms.readflag==0&&ms.m_ToUserID.equals(loginuser.m_UserID)&&!ms.m_FromUserID.equals(loginuser.m_UserID)){
					noreadnum++;
				}
			}
		}
		if(noreadnum>0){
			// The badge lives in the root view of the static tab host and is hidden when the count
			// is 0.
			View mView= MainActivity.tabhost.getRootView();
			TextView unread = (TextView)mView.findViewById(R.id.main_tab_unread_tv);
			unread.setText(String.valueOf(noreadnum));
			unread.setVisibility(View.VISIBLE);
		}else{
			View mView= MainActivity.tabhost.getRootView();
			TextView unread = (TextView)mView.findViewById(R.id.main_tab_unread_tv);
			unread.setVisibility(View.GONE);
		}
		
		// Ends a round; ten seconds later runnable calls isnet, which starts again from the
		// contact list.
		handler.postDelayed(runnable, 10000);

	}
	/**
	 * Unread map stored under "noread" plus the user ID; the message handlers read it and write it
	 * back.
	 */
	HashMap<String,Integer> noreadmsgHashMap=new HashMap<String, Integer>();
	/**
	 * Merges new messages into msglst, skipping any whose m_MsgID is already present. When the
	 * reply is non-empty it saves the list together with the unread map.
	 */
	private void On_NET_MSGLoad(String data) {
		List<CDNMsg> msgs = CDNet
				.onDataArray(CDNMsg.class, data);
	
		Gson gsonList = new Gson();
		int maxnum=0;
		Type typect = new TypeToken<List<CDNContact>>() {
		}.getType();
		Type type2 = new TypeToken<List<CDNMsg>>() {
		}.getType();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		Type typemp = new TypeToken<HashMap<String, Integer>>() {
		}.getType();
		String noreadString = preferences.getString("noread"+loginuser.m_UserID, "");
		noreadmsgHashMap=gsonList.fromJson(noreadString, typemp);
		if (msgs != null&&msgs.size()>0) {
			for (CDNMsg m : msgs) {
				boolean bl=false;
				// maxnum tracks the highest m_MsgToID in this reply: with 12, 15 and 9 it ends at
				// 15, and an empty reply leaves it at 0.
				if(m.m_MsgToID>maxnum){
					maxnum=m.m_MsgToID;
				}
				// msglst is null when initmsgdata found nothing stored.
				if (msglst==null) {
					msglst = new ArrayList<CDNMsg>();
				}
				// A linear scan for each incoming message, so messages already held are not added
				// twice.
				for (CDNMsg t : msglst) {
					if (m.m_MsgID == t.m_MsgID) {
						bl = true;
						break;
					}
				}
				if (!bl) {
					msglst.add(m);
				}
			}
			String beanListToJson = gsonList.toJson(msglst, type2);
			String noreadtoString=gsonList.toJson(noreadmsgHashMap, typemp);

			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("allmsg"+loginuser.m_UserID, beanListToJson);
			editor.putString("noread"+loginuser.m_UserID, noreadtoString);
			editor.commit();
			
		}
		// Posted even when the reply was empty, in which case m_ToID is 0; its reply continues the
		// chain in On_NET_MSGDELETE.
		CDNMsgQP msgQP=new CDNMsgQP();
		msgQP.m_ToID=maxnum;
		msgQP.m_UserID=loginuser.m_UserID;
		msgQP.m_UserType=loginuser.m_UserType;
		CDNet
		.postData(CDNetID.NET_MSG_DELETE, this,msgQP);

	}
	/**
	 * Both contact list requests send the user id with glouble's m_JXJB and m_JXND; only the event
	 * id differs.
	 */
	public void post_NET_CONTENT_LIST_STUDENT(String id,String jb,int nd) {
		CDNLoginQP loginQP=new CDNLoginQP();
		loginQP.m_ID=id;
		loginQP.m_JB=jb;
		loginQP.m_ND=nd;
		CDNet
				.postData(CDNetID.NET_CONTACT_LIST_STUDENT, this,loginQP);
	}
	/**
	 * On_NET_CONTENT_LIST calls this with type 4.
	 */
	public void post_NET_GROUP_LOAD(String id,int usertype,int type) {
		CDNContactQP contactQP=new CDNContactQP();
		contactQP.m_UserID=id;
		contactQP.m_UserType=usertype;
		contactQP.m_Type=type;
		CDNet
				.postData(CDNetID.NET_GROUP_LOAD, this,contactQP);
	}
	public void post_NET_CONTENT_LIST_TEACHER(String id,String jb,int nd) {
		CDNLoginQP loginQP=new CDNLoginQP();
		loginQP.m_ID=id;
		loginQP.m_JB=jb;
		loginQP.m_ND=nd;
		CDNet
				.postData(CDNetID.NET_CONTACT_LIST_TEACHER, this,loginQP);
	}
	/**
	 * Replaces the user's stored contact list with the reply, then requests groups.
	 * On_NET_GROUP_LOAD appends to what is stored here, so this write must come first.
	 */
	private void On_NET_CONTENT_LIST(String data) {
		// 解析联系人列表
		ArrayList<CDNContact> lstSchedule = CDNet.onDataArray(
				CDNContact.class, data);

		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		ArrayList<CDNContact> contacts = gsonList
		.fromJson(stdmsglistString, type);
		
		String beanListToJson = gsonList.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stdmsglist"+loginuser.m_UserID, beanListToJson);
		editor.commit();
		post_NET_GROUP_LOAD(loginuser.m_UserID, loginuser.m_UserType,4);
	}
	/**
	 * Appends the group reply to the stored contacts. If storage is empty the reply alone is
	 * stored; if the reply is null the stored list is kept.
	 */
	private void On_NET_GROUP_LOAD(String data) {
		ArrayList<CDNContact> lstSchedule = CDNet.onDataArray(
				CDNContact.class, data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		stdmsglistString=preferences.getString("stdmsglist"+loginuser.m_UserID, "");
		ArrayList<CDNContact> contactlist = gsonList
		.fromJson(stdmsglistString, type);
		if (contactlist!=null&&contactlist.size()>0&&lstSchedule!=null) {
			contactlist.addAll(lstSchedule);
		}else if(lstSchedule!=null){
			contactlist=lstSchedule;
		}
		String beanListToJson = gsonList.toJson(contactlist, type);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stdmsglist"+loginuser.m_UserID, beanListToJson);
		editor.commit();
		// In the foreground the chain moves on to messages; in the background it skips them and
		// retries the whole round in ten seconds.
		if(!Util.isBackground(mContext)){
			post_NET_MSG_LOAD();
		}else{
			handler.postDelayed(runnable, 10000);
		}
	}
	/**
	 * Posts the contact request and returns true only when a network is available and glouble has
	 * loaded. User type 1 gets the student list and type 2 the teacher list; any other type gets
	 * no request but still returns true.
	 */
	public boolean isnet(){
		ConnectivityManager cManager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);     
		NetworkInfo info =cManager.getActiveNetworkInfo();
		initdata();
		if(info!=null && info.isAvailable() && glouble!=null){   
			if(loginuser.m_UserType==1){
				post_NET_CONTENT_LIST_STUDENT(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
			}else if(loginuser.m_UserType==2){
				post_NET_CONTENT_LIST_TEACHER(loginuser.m_UserID,glouble.m_JXJB,glouble.m_JXND);
			}
		return true;
		}else{
		   return false;
		}   
		}
}
