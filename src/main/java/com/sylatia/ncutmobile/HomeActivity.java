/*
 * Builds the university home screen, which runs embedded in a parent tab activity and reads and
 * writes the shared "course_info" preferences. onCreate first schedules a repeating PullService
 * alarm that carries a device-derived token. It then builds the title popup, loads the grid
 * entries from the "custom" JSON and shows the date and teaching week taken from "globaldata". A
 * grid tap either writes preference keys and switches a MainActivity tab, or opens LoginActivity
 * when no "loginuser" is stored. The popup items customise the home page, log out by clearing
 * "loginuser", or start a new login.
 */
package com.sylatia.ncutmobile;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.util.ActionItem;
import com.sylatia.util.HomeGroupTab;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;
import com.sylatia.util.Util;

import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends MyActivity {
	TelephonyManager TelephonyMgr;
	private ImageButton imgbtn;
	String m_szAndroidID;
	WifiManager wm;
	private WebView webview = null;
	private MoreGroupTab mgt =new MoreGroupTab();
	String customString="";
	String globaldataString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated through the parent's context because this activity is shown
		// inside a parent activity rather than on its own.
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.home, null);
		this.setContentView(viewToLoad);
		// mContext must be set before startAlarm below, which uses it to reach AlarmManager.
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		m_szAndroidID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		wm = (WifiManager) getSystemService(WIFI_SERVICE);
		// Read before initdata, which parses this JSON into the grid entries.
		customString = preferences.getString("custom", "");
		textView = (TextView) findViewById(R.id.textView1);
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setVisibility(View.GONE);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("北方工业大学");
		imgbtn = (ImageButton) findViewById(R.id.buttonmenu);
		// Runs after TelephonyMgr, m_szAndroidID and wm are set, because the token comes from
		// getUniqueID, which reads all three.
		startAlarm(0, PullService.class);
		// 初始化数据
		init();
		// Must run after titleview is found, since it may replace the title with the user's name,
		// and before the adapter is built, because it replaces the lstImageItem reference that the
		// adapter and click handler use.
		initdata();
		imgbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		// 标题栏弹窗的点击事件
		titlePopup.setItemOnClickListener(new onitemonclick());
		GridView mGridView = (GridView) findViewById(R.id.gridview);
		SimpleAdapter simple = new SimpleAdapter(this, lstImageItem,
				R.layout.gridviewitem, new String[] { "ItemImage", "ItemText" },
				new int[] { R.id.ItemImage, R.id.ItemText });
		mGridView.setAdapter(simple);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor;
				Intent MyIntent;
				HashMap<String, String> mp = lstImageItem.get(position);
				// Entries are dispatched on their "tab" value; an entry with any other value does
				// nothing. The first two tab values pass the entry's "param" and text to the
				// target tab through preferences.
				if ("MoreGroupTab".equals(mp.get("tab"))) {
					editor = preferences.edit();
					editor.putString("html", mp.get("param"));
					editor.putString("itemtext", mp.get("ItemText"));
					editor.commit();
					MainActivity.radio5.setChecked(true);
					MainActivity.tabhost.setCurrentTabByTag("iMore");
				} else if("NoticeGroupTab".equals(mp.get("tab"))){
					editor = preferences.edit();
					editor.putString("html", mp.get("param"));
					editor.putString("itemtext", mp.get("ItemText"));
					editor.commit();
					MainActivity.radio4.setChecked(true);
					MainActivity.tabhost.setCurrentTabByTag("iSearch");
				}else if("FirstGroupTab".equals(mp.get("tab"))){
					String loginString = preferences.getString("loginuser", "");
					// An empty string or "[]" (an empty JSON list) both count as logged out, so
					// the user goes to LoginActivity with tabindex 2 instead of the info tab.
					if (loginString == null || "".equals(loginString)||"[]".equals(loginString)) {
        				MyIntent = new Intent();
        				MyIntent.putExtra("tabindex", 2);
						MyIntent.setClass(HomeActivity.this, LoginActivity.class);
						HomeActivity.this.startActivity(MyIntent);
					} else {
						editor = preferences.edit();
						editor.putString("activename", mp.get("activename"));
						editor.commit();
						MainActivity.radio3.setChecked(true);
						MainActivity.tabhost.setCurrentTabByTag("iInfo");
					}
				}else if("MsgGroupTab".equals(mp.get("tab"))){
					String loginString = preferences.getString("loginuser", "");
					// Same login check as above, but this branch passes tabindex 1 and, once
					// logged in, leads to the news tab.
					if (loginString == null || "".equals(loginString)||"[]".equals(loginString)) {
						MyIntent = new Intent();
        				MyIntent.putExtra("tabindex", 1);
						MyIntent.setClass(HomeActivity.this, LoginActivity.class);
						HomeActivity.this.startActivity(MyIntent);
					} else {
						editor = preferences.edit();
						editor.putString("activename", mp.get("activename"));
						editor.commit();
						MainActivity.radio2.setChecked(true);
						MainActivity.tabhost.setCurrentTabByTag("iNews");
					}
				}
			}
		});
		showDate();
	}
	/** 显示日期与教学周（教学周来自服务器的学期数据） */
	public void showDate() {
		// Re-read on every call, so calling showDate again picks up newer term data.
		globaldataString = preferences.getString("globaldata", "");
		calWeekIndex();
		// Produces "date, week number, weekday". If no term data was parsed, weekindex keeps its
		// previous value, which starts at 0.
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy年MM月dd日");
		Date dt = new Date();
		textView.setText(sdFormat.format(dt) + "  第"+weekindex+"周    "+getWeekDayString());
	}
	int weekindex;
	public void calWeekIndex(){
		Gson gsonList = new Gson();
		Type type2 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		CDNGlobalEdu globalEdu = gsonList.fromJson(
				globaldataString, type2);
		// Gson returns null for an empty string, so with no stored "globaldata" the week number is
		// left unchanged.
		if (globalEdu != null) {
			GregorianCalendar gc = new GregorianCalendar();
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");
			Date dd = new Date();
			// m_KSRQ is treated as seconds since the epoch and scaled to milliseconds.
			gc.setTimeInMillis((long) (globalEdu.m_KSRQ * 1000.0));
			// Both dates are formatted as yyyy-MM-dd, which drops the time of day, before
			// Util.getQuot turns them into a day count.
			long days = Util.getQuot(ft.format(dd), ft.format(gc.getTime()));
			// Whole weeks elapsed are added to the term's starting week: for example, 15 days with
			// m_KSZ = 1 gives 15 / 7 + 1 = 3.
			weekindex = (int)days / 7 + globalEdu.m_KSZ;
		}
	}
	// 定义需要显示的图标，用数组存放
	ArrayList<HashMap<String, String>> lstImageItem = new ArrayList<HashMap<String, String>>();
	private int[] mImages = { R.drawable.course3, R.drawable.interact,
			R.drawable.recommendation, R.drawable.search,
			R.drawable.yellowbook, R.drawable.course3, R.drawable.course3,
			R.drawable.course3, R.drawable.course3 };
	public void initdata() {
		String loginString = preferences.getString("loginuser", "");
		int index= -1;
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		Type type = new TypeToken<List<HashMap<String,String>>>() {
		}.getType();
		if(customString!=null&&!"".equals(customString)){
			lstImageItem = gsonList.fromJson(customString, type);
		}
		if(lstImageItem!=null){
			for (int i = 0; i < lstImageItem.size(); i++) {
				// Only the first entry whose "flag" is "1" is found and removed; any later flagged
				// entries stay in the grid.
				if("1".equals(lstImageItem.get(i).get("flag"))){
					index = i;
					break;
				}
			}
		}
		if(index!=-1){
			lstImageItem.remove(index);
		}
		// "loginuser" holds a JSON list of CDNLogin. When it is empty or absent, Gson yields null
		// and the default title stays.
		ArrayList<CDNLogin> loginlist2 = gsonList.fromJson(
				loginString, typelogin);
		if (loginlist2 != null&&loginlist2.size()>0) {
			CDNLogin loginuser = loginlist2.get(0);
			titleview.setText(loginuser.m_Name);
		}
	}

	public String getWeekDayString() {
		String weekday[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
		// array: Wednesday is 4, which gives index 3, 星期三.
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		String string = weekday[week - 1];

		return string;
	}

	private TextView textView;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TitlePopup titlePopup;
	TextView titleview;

	private void init() {
		// onitemonclick matches these item titles as strings, so a renamed title here must be
		// renamed there as well.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "定制首页",
				R.drawable.button_main_menu_101_w));
		titlePopup.addAction(new ActionItem(this, "登录系统",
				R.drawable.button_main_menu_103_w));
		titlePopup.addAction(new ActionItem(this, "退出登录",
				R.drawable.button_main_menu_104_w));
	}

	public String getUniqueID() {
		// The hash input joins the IMEI, the build-property digits, the Android ID, the Wi-Fi MAC
		// and the Bluetooth MAC. A missing Bluetooth adapter adds the text "null".
		String szImei = TelephonyMgr.getDeviceId();
		// 还有一些其它信息，综合出来一个ID号码
		String m_szDevIDShort = "35"
				+ (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10); // 13 位

		// 需要访问蓝牙
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Each build property adds one digit, the length of that property mod 10.
		String m_szBTMAC = btAdapter != null ? btAdapter.getAddress() : null;

		// 需要访问WIFI
		String m_szWLANMAC = wm.getConnectionInfo().getMacAddress();

		String m_szLongID = szImei + m_szDevIDShort + m_szAndroidID
				+ m_szWLANMAC + m_szBTMAC;

		// compute md5
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The MD5 digest of the joined text becomes the ID, so the same device values always give
		// the same token.
		m.update(m_szLongID.getBytes(), 0, m_szLongID.length());

		// get md5 bytes
		byte p_md5Data[] = m.digest();

		// create a hex string
		String m_szUniqueID = new String();

		for (int i = 0; i < p_md5Data.length; i++) {
			int b = (0xFF & p_md5Data[i]);
			// Bytes up to 0xF are padded with a leading zero so that each byte gives two hex
			// digits; for example 0x0A becomes "0a" and then "0A". The 16 digest bytes give 32
			// characters.
			if (b <= 0xF) {
				m_szUniqueID += "0";
			}
			m_szUniqueID += Integer.toHexString(b); // hex string
		}
		return m_szUniqueID.toUpperCase();
	}

	private int requestCode = 0;
	private int interval = 50;

	public void startAlarm(int delayTime, Class<?> cls) {
		AlarmManager manager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(getParent(), PullService.class);
		intent.putExtra("token", getUniqueID());
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call and
		// replaces its extras, so repeated calls keep one alarm with the latest token.
		PendingIntent pendingIntent = PendingIntent.getService(getParent(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long triggerAtTime = SystemClock.elapsedRealtime();
		// The alarm fires first at once, then every 30 seconds of elapsed time. The
		// ELAPSED_REALTIME type does not wake a sleeping device.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				triggerAtTime, 30 * 1000, pendingIntent);
	}

	class onitemonclick implements TitlePopup.OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position) {
			if ("定制首页".equals(item.mTitle.toString())) {
				Intent MyIntent = new Intent(HomeActivity.this.mContext,
						CustomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// CustomActivity is started in HomeGroupTab's local activity manager, and its
				// window replaces the group's content, so the customise screen appears inside the
				// home tab.
				Window w = HomeGroupTab.group.getLocalActivityManager().startActivity(
	        			"CustomActivity", MyIntent);
				View view = w.getDecorView();
	        	HomeGroupTab.group.setContentView(view);
			} else if ("退出登录".equals(item.mTitle.toString())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						HomeActivity.this.getParent());
				builder.setMessage("用户注销成功");
				builder.setTitle("提示");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing "loginuser" makes the grid's login checks send the user
								// to LoginActivity again, and the title goes back to the default
								// name.
								dialog.dismiss();
								SharedPreferences.Editor editor = preferences.edit();
								// 需要登录
								editor.putString("loginuser", "");
								editor.putBoolean("needLogin", true);
								editor.commit();
								titleview.setText("北方工业大学");
							}
						});
				builder.create().show();
			} else if ("登录系统".equals(item.mTitle.toString())) {
				// "needLogin" is stored before LoginActivity starts, and this activity is then
				// finished.
				SharedPreferences.Editor editor = preferences.edit();
				// 需要登录
				editor.putBoolean("needLogin", true);
				editor.commit();
				Intent MyIntent = new Intent();
				MyIntent.putExtra("tabindex", 0);
				MyIntent.setClass(HomeActivity.this, LoginActivity.class);
				HomeActivity.this.startActivity(MyIntent);
				HomeActivity.this.finish();
			}
		}

	}
}
