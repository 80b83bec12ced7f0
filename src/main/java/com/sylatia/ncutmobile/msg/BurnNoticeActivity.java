/*
 * Shows the signed-in user's blacklist in a list view, lets the user add an entry by typing an ID,
 * and lets them remove one with a delete button on each row. A JSON copy of the list is kept in
 * shared preferences under a key ending in the user ID. onCreate reads the cached login and list,
 * builds the popup menu and binds the list from that cache. List, add and delete requests go
 * through CDNet.postData with this activity as handler, and getData routes each reply by event ID
 * to a method that updates both the row maps behind the adapter and the cached JSON. The field
 * black is reassigned after every cache write, so later parses read it instead of preferences.
 */
package com.sylatia.ncutmobile.msg;

import android.app.ProgressDialog;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.renberia.app.pdncuteduapp.data.CDNContactQP;
import com.renberia.app.pdncuteduapp.data.CDNGlobalEdu;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNLoginQP;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
import com.renberia.app.pdncuteduapp.data.CDNet;
import com.renberia.app.pdncuteduapp.data.CDNetID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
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

/**
 * Implements CDHttpPost.IHttpPostHandler so that CDNet replies and failures arrive through
 * getData, getNetError and getDataError.
 */
public class BurnNoticeActivity extends MyActivity implements android.view.View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, CDHttpPost.IHttpPostHandler {
	private ListView listView;
	private ImageButton buttonback;
	private ImageButton imgbtn;
	private ImageButton sendmsgbButton;
	private ImageButton selectbtnButton;
	private ImageButton delselectbtnButton;
	private Button addblackButton;
	private EditText msgtext;
	private ImageButton buttonmenu;
	private ImageButton delButton = null;
	private TitlePopup titlePopup;
	private TextView titleview;
	private String stdmsglistString = "";
	ArrayList<CDNContact> lstSchedule;
	private List<CDNMsg> msglist = new ArrayList<CDNMsg>();
	HashMap noreadmsgHashMap = new HashMap();
	// blacklist entries of the current user
	private List<CDNContact> contactlist = new ArrayList<CDNContact>();
	// rows shown in the list view
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Recreated on every bindlistview call, while the add and delete handlers change list in place
	 * and only call notifyDataSetChanged.
	 */
	MyAdapter adapter;
	private ProgressDialog progressBar;
	private CDNGlobalEdu glouble;
	private CDNLogin loginuser;
	String loginuserstr;
	String black;
	/**
	 * Filled in onCreate from the display metrics and read by MyAdapter.getView to size each row
	 * icon.
	 */
	int densityDpi=0;;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with the parent activity as context, because this screen runs inside an
		// activity group whose content the menu handler swaps.
		View view_burn = LayoutInflater.from(getParent()).inflate(
				R.layout.burnnotice, null);
		setContentView(view_burn);

		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		// Must run after preferences is assigned and before loginuser.m_UserID is read below.
		initlogindata();
		loginuserstr = preferences.getString("loginuser", "");
		// not logged in: go to the login screen
		if(loginuserstr == null	|| "".equals(loginuserstr)||"[]".equals(loginuserstr)){
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 1);
			MyIntent.setClass(this, LoginActivity.class);
			startActivity(MyIntent);
			// Returning here skips all view lookups and listener setup, so the screen stays inert
			// behind the login activity.
			return;
		}
		// Both keys end in the user ID, so each user's message list and blacklist are cached
		// separately.
		stdmsglistString = preferences.getString("stdmsglist"
				+ loginuser.m_UserID, "");
		// cached blacklist of the current user
		black = preferences.getString("blacklist"
				+ loginuser.m_UserID, "");
		mContext = this;
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager winMgr = (WindowManager) mContext.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		winMgr.getDefaultDisplay().getMetrics(dm);
		densityDpi=dm.densityDpi;

		listView = (ListView) findViewById(R.id.burnnotice);
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("\u9ed1\u540d\u5355");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button stays on this screen and reloads the blacklist through isnet.
				isnet();
			}
		});
		addblackButton = (Button) findViewById(R.id.burnadd);
		addblackButton.setOnClickListener(this);
		msgtext = (EditText) findViewById(R.id.burncontent);
		msgtext.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// init creates titlePopup, so it has to run before the menu button listener and
				// setItemOnClickListener use it.
				init();
		buttonmenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});

		titlePopup.setItemOnClickListener(new onitemonclick());

		// The first display comes only from the cached JSON in black; no request is sent until
		// isnet runs.
		bindlistview();
	}

	/**
	 * Parses globaldata as one CDNGlobalEdu and loginuser as a list, keeping its first entry. A
	 * null or empty list leaves loginuser unchanged, which is null on the first call.
	 */
	public void initlogindata() {
		String loginString = preferences.getString("loginuser", "");
		String globaldataString = preferences.getString("globaldata", "");
		Gson gsonList = new Gson();
		Type type1 = new TypeToken<CDNGlobalEdu>() {
		}.getType();
		glouble = gsonList.fromJson(globaldataString, type1);

		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(loginString,
				typelogin);
		if (loginlist != null && loginlist.size() > 0) {
			loginuser = loginlist.get(0);
		}
	}

	// reloads the blacklist from the server, or from the cache when offline
	public boolean isnet() {
		ConnectivityManager cManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();
		boolean result = false;
		// Returns true only when a request was posted. That reply arrives later through getData,
		// and the list is rebuilt in On_NET_Black_LIST_STUDENT rather than here.
		if (info != null && info.isAvailable()) {
			result = true;
			progressBar = new ProgressDialog(this.getParent());
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setTitle("\u63d0\u793a");
			progressBar.setMessage("\u6b63\u5728\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u7b49.....");
			progressBar.setIndeterminate(false);
			progressBar.setCancelable(true);
			progressBar.setButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.cancel();
				}
			});
			progressBar.show();
			// Sends the user ID and type from the login record together with m_JXJB and m_JXND
			// from the global data.
			post_NET_BLACKLIST_LIST(loginuser.m_UserID,
					glouble.m_JXJB, glouble.m_JXND, loginuser.m_UserType);
		} else {
			bindlistview();
		}
		return result;
	}

	/**
	 * Copies the arguments into a CDNLoginQP unchanged and posts it with NET_BLACKLIST_LIST; no
	 * local checks are made.
	 */
	public void post_NET_BLACKLIST_LIST(String id, String jb, int nd, int type) {
		CDNLoginQP loginQP = new CDNLoginQP();
		loginQP.m_ID = id;
		loginQP.m_JB = jb;
		loginQP.m_ND = nd;
		loginQP.m_UserType = type;
		CDNet.postData(CDNetID.NET_BLACKLIST_LIST, this, loginQP);
	}

	// fills the list view from the cached blacklist
	private void bindlistview() {
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		// Gson returns null for an empty string, so an empty cache leaves contactlist null and the
		// list empty. Rebuilding list from contactlist keeps row i matched to contact i, which
		// getView depends on.
		contactlist = gsonList.fromJson(black, type);
		list.clear();
		if (contactlist != null) {
			for (int i = 0; i < contactlist.size(); i++) {
				HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
				mpHashMap.put("name", contactlist.get(i).m_Name);
				mpHashMap.put("id", contactlist.get(i).m_ID);
				mpHashMap.put("type", contactlist.get(i).m_Type);
				mpHashMap.put("pid", contactlist.get(i).m_PID);
				list.add(mpHashMap);
			}
		}
		// Only "name" is bound by the adapter; the icon and delete button are set in
		// MyAdapter.getView.
		adapter = new MyAdapter(this, list, R.layout.burnnoticeitem,
				new String[] { "name" }, new int[] { R.id.groupText });
		listView.setAdapter(adapter);
	}

	// popup menu entries
	private void init() {
		// These titles are matched by exact string equality in onitemonclick, so any change here
		// must be made there too.
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "\u6211\u7684\u6d88\u606f",
				R.drawable.button_main_menu_201_w));
		titlePopup.addAction(new ActionItem(this, "\u53d1\u9001\u6d88\u606f",
				R.drawable.button_main_menu_202_w));
		titlePopup.addAction(new ActionItem(this, "\u8054\u7cfb\u4eba",
				R.drawable.button_main_menu_203_w));
		titlePopup.addAction(new ActionItem(this, "\u5206\u7ec4\u7ba1\u7406",
				R.drawable.button_main_menu_204_w));
		titlePopup.addAction(new ActionItem(this, "\u9ed1\u540d\u5355",
				R.drawable.button_main_menu_205_w));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View curRowView = super.getView(position, convertView, parent);
			curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);

			ImageView imageView = (ImageView) curRowView.findViewById(R.id.imageView1);
			
			// Medium density (160 dpi) gets a 40 by 40 pixel icon with a 5 pixel top margin; any
			// other density gets 70 by 70 with no top margin.
			if(densityDpi==DisplayMetrics.DENSITY_MEDIUM){
				RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
						40, 40);
				rLayoutParams.setMargins(20, 5, 0, 0);
				imageView.setLayoutParams(rLayoutParams);
			}else{
				RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
						70, 70);
				rLayoutParams.setMargins(20, 0, 0, 0);
				imageView.setLayoutParams(rLayoutParams);
			}

			// Row position is used as an index into contactlist. Rows past its end get no icon and
			// no delete listener.
			if (position < contactlist.size()) {
				CDNContact ct = contactlist.get(position);
				// icon by contact type
				if (ct.m_Type == 3) {
					imageView
					.setBackgroundResource(R.drawable.image_contact_3);
				} else if (ct.m_Type == 2) {
					imageView
					.setBackgroundResource(R.drawable.image_contact_2);
				} else if (ct.m_Type == 1) {
					imageView
					.setBackgroundResource(R.drawable.image_contact_1);
				} else if (ct.m_Type == 4) {
					imageView
					.setBackgroundResource(R.drawable.image_contact_4);
				}
				// delete button removes the entry from the blacklist
				final CDNContact ct1 = ct;
				delselectbtnButton = (ImageButton) curRowView
						.findViewById(R.id.btndelete);
				OnClickListener onUrlTxtClick = new OnClickListener() {
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.btndelete:
							Gson gson = new Gson();
							Type type2 = new TypeToken<List<CDNLogin>>() {
							}.getType();
							// Re-parses the login JSON saved in onCreate to take the user ID and
							// type for the delete request.
							ArrayList<CDNLogin> loginlist = gson.fromJson(
									loginuserstr, type2);

							CDNContactQP contactQP = new CDNContactQP();
							contactQP.m_ID = ct1.m_ID;
							contactQP.m_Type = ct1.m_Type;
							contactQP.m_UserID = loginlist.get(0).m_UserID;
							contactQP.m_UserType = loginlist.get(0).m_UserType;

							// The row is not removed here; it goes only when the server's reply
							// reaches On_NET_BLACKDel and is matched by ID.
							post_NET_BLACKDel(contactQP);
							break;

						default:
							break;
						}
					}
				};
				delselectbtnButton.setOnClickListener(onUrlTxtClick);
			}
			return curRowView;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.burnadd:
			Gson gson = new Gson();
			Type type = new TypeToken<List<CDNContact>>() {
			}.getType();
			// The text field is sent as the contact ID exactly as typed. The request is posted
			// only if the stored login JSON parses to a non-null list.
			lstSchedule = gson.fromJson(stdmsglistString, type);
			Type type2 = new TypeToken<List<CDNLogin>>() {
			}.getType();
			ArrayList<CDNLogin> loginlist = gson.fromJson(loginuserstr, type2);
			if (loginlist != null) {
				CDNContactQP contact = new CDNContactQP();
				contact.m_ID = msgtext.getText().toString();
				contact.m_UserID = loginlist.get(0).m_UserID;
				contact.m_UserType = loginlist.get(0).m_UserType;
				post_NET_BLACKADD(contact);
			}
			break;

		default:
			break;
		}
	}

	public void post_NET_BLACKADD(CDNContactQP contactQP) {
		CDNet.postData(CDNetID.NET_BLACKLIST_ADD, this, contactQP);
	}

	public void post_NET_BLACKDel(CDNContactQP contactQP) {
		CDNet.postData(CDNetID.NET_BLACKLIST_DELETE, this, contactQP);
	}

	// server responses
	@Override
	public void getData(int eventid, String data) {
		// Reply IDs other than list, add and delete are ignored.
		switch (eventid) {
		case CDNetID.NET_BLACKLIST_LIST:
			On_NET_Black_LIST_STUDENT(data);
			break;
		case CDNetID.NET_BLACKLIST_ADD:
			On_NET_BLACKADD(data);
			break;
		case CDNetID.NET_BLACKLIST_DELETE:
			On_NET_BLACKDel(data);
			break;
		default:
			break;
		}
	}
	// adds the returned contact to the list and the cache
	private void On_NET_BLACKADD(String data) {
		// A contact is added only when the reply parses to a non-null object with a non-empty
		// m_ID.
		CDNContact contact = CDNet.onDataObject(CDNContact.class, data);
		if (contact != null && !"".equals(contact.m_ID)) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<CDNContact>>() {
			}.getType();
			// Re-parsed from black so the appended list matches what is cached, even if
			// contactlist was null after an empty bind.
			contactlist = gson.fromJson(black, type);
			if (contactlist == null) {
				contactlist = new ArrayList<CDNContact>();
			}
			HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
			mpHashMap.put("name", contact.m_Name);
			mpHashMap.put("id", contact.m_ID);
			mpHashMap.put("type", contact.m_Type);
			mpHashMap.put("pid", contact.m_PID);
			// The row map and the contact are appended in the same order so row indices keep
			// matching contactlist positions in getView.
			list.add(mpHashMap);
			contactlist.add(contact);
			String beanListToJson = gson.toJson(contactlist, type);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("blacklist" + loginuser.m_UserID,
					beanListToJson);
			editor.commit();
			black = beanListToJson;
			// Because list is the adapter's own data, a change notification is enough and the
			// adapter is not rebuilt.
			adapter.notifyDataSetChanged();
		}
	}

	// removes the returned contact from the list and the cache
	private void On_NET_BLACKDel(String data) {
		CDNContact contact = CDNet.onDataObject(CDNContact.class, data);
		if (contact == null) {
			return;
		}
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		// IDs are compared without regard to case. Decrementing after a removal rechecks the same
		// index: with ids a, b, B and a reply for b, index 1 is removed, B shifts to 1, and i--
		// then i++ tests it again, so both go.
		for (int i = 0; i < list.size(); i++) {
			if (((String) list.get(i).get("id")).equalsIgnoreCase(contact.m_ID)) {
				list.remove(i--);
			}
		}
		for (int i = 0; i < contactlist.size(); i++) {
			CDNContact contact2 = contactlist.get(i);
			if (contact2.m_ID.equalsIgnoreCase(contact.m_ID)) {
				contactlist.remove(i--);
			}
		}
		// The cache and black are rewritten from the pruned contactlist, so a later rebind will
		// not bring back the removed entry.
		String beanListToJson = gson.toJson(contactlist, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("blacklist" + loginuser.m_UserID,
				beanListToJson);
		editor.commit();
		black = beanListToJson;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void getNetError() {
		// progressBar is only created by isnet, so add or delete failures may find it null or
		// already closed.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void getDataError() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		Toast.makeText(mContext, "\u6570\u636e\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
	}

	public void post_NET_MSG_LOAD() {

	}

	

	private void On_NET_Black_LIST_STUDENT(String data) {
		// Dismisses the dialog that isnet opened before posting this request.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		// The parsed reply replaces the whole cached list instead of merging with it.
		ArrayList<CDNContact> lstSchedule = CDNet.onDataArray(CDNContact.class,
				data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		// cache the blacklist as JSON
		String beanListToJson = gsonList.toJson(lstSchedule, type);

		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("blacklist"
				+ loginuser.m_UserID, beanListToJson);
		editor.commit();
		// Reads back the string just committed, so black equals beanListToJson.
		black = preferences.getString("blacklist"
				+ loginuser.m_UserID, "");

		// Rebuilds rows and adapter from the new cache.
		bindlistview();
	}

	/**
	 * Each menu title is matched to a target activity, which is started in MsgGroupTab.group's
	 * LocalActivityManager with FLAG_ACTIVITY_CLEAR_TOP. The group's content is then set to that
	 * activity's decor view, so it replaces this screen inside the group.
	 */
	class onitemonclick implements TitlePopup.OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position) {
			if ("\u8054\u7cfb\u4eba".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, AddressBookActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("AddressBookActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			} else if ("\u5206\u7ec4\u7ba1\u7406".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, MyGroupActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("MyGroupActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			} else if ("\u53d1\u9001\u6d88\u606f".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, SendMsgActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("SendMsgActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			} else if ("\u9ed1\u540d\u5355".equals(item.mTitle.toString())) {
				// Choosing this screen's own entry restarts it by the same route, which rebuilds
				// the list from the cache.
				Intent intent = new Intent(mContext, BurnNoticeActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("BurnNoticeActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			} else if ("\u6211\u7684\u6d88\u606f".equals(item.mTitle.toString())) {
				Intent intent = new Intent(mContext, ContactListActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("ContactListActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
		}
	}
}
