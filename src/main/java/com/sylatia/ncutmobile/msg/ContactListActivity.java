/*
 * Builds the message home list. It shows one row per stored friend request, then one row per
 * conversation drawn from the stored message history, ordered by newest message, and on tap opens
 * a request screen or a chat inside MsgGroupTab's activity group. Rows are HashMaps in the list
 * field with keys id, name, type, key, msg and num, and the same list drives both the adapter and
 * the click handler. bindlistview runs on each resume and re-posts itself every ten seconds until
 * onPause removes the callback. The static init builds the title-bar popup that the other message
 * screens reuse, and onitemonclick routes its items to their screens.
 */
package com.sylatia.ncutmobile.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNContactAdd;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.renberia.app.pdncuteduapp.data.CDNMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.LoginActivity;
import com.sylatia.ncutmobile.NewsActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.ActionItem;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

//我的消息：会话列表（每人一行，班级/群组消息每班/组一行）和好友申请
public class ContactListActivity extends MyActivity {
	private ListView listView;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private TitlePopup titlePopup;
	private CDNLogin login;
	/**
	 * Created on the UI thread, so the periodic reload also runs there.
	 */
	Handler handler = new Handler();
	/**
	 * Row maps shown by the adapter. They are cleared and refilled in place, so the adapter and
	 * the click handler always see the same list.
	 */
	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	// 定期从本地存储重新加载会话
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			bindlistview();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.contactlist, null);
		setContentView(viewToLoad);
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		initlogindata();
		// 未登录时转到登录界面
		if (login == null) {
			// With no login this opens LoginActivity with tabindex 1 and stops setup here.
			// onResume also skips loading while login is null.
			Intent MyIntent = new Intent();
			MyIntent.putExtra("tabindex", 1);
			MyIntent.setClass(this, LoginActivity.class);
			startActivity(MyIntent);
			return;
		}
		listView = (ListView) findViewById(R.id.contactlist);
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setVisibility(View.GONE);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("我的消息");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		titlePopup = init(this);
		buttonmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are read by position from the same list the adapter shows.
				HashMap<String, Object> row = list.get(position);
				// 好友申请打开申请界面，会话打开聊天界面
				Class<?> cls = "0".equals(row.get("type")) ? FriendActivity.class : NewsActivity.class;
				// The target class's simple name is used below as the embedded activity's ID in
				// the tab's activity manager.
				Intent intent = new Intent(mContext, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("mid", (String) row.get("id"));
				intent.putExtra("name", (String) row.get("name"));
				intent.putExtra("type", (String) row.get("type"));
				intent.putExtra("key", (String) row.get("key"));
				Window w = MsgGroupTab.group.getLocalActivityManager().startActivity(cls.getSimpleName(), intent);
				View view1 = w.getDecorView();
				MsgGroupTab.group.setContentView(view1);
			}
		});
	}

	/**
	 * Takes the first entry of the stored "loginuser" list. An empty value leaves login null,
	 * which onCreate checks.
	 */
	public void initlogindata() {
		String loginuser = preferences.getString("loginuser", "");
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = new Gson().fromJson(loginuser, typelogin);
		if (loginlist != null && loginlist.size() > 0)
			login = loginlist.get(0);
	}

	// 按会话汇总消息：最近的会话在前，显示最后一条消息和未读数
	private void bindlistview() {
		// Request rows go in first and conversation rows after them. Both are re-read from
		// preferences keyed by the user's ID.
		Gson gsonList = new Gson();
		list.clear();
		Type typeadd = new TypeToken<List<CDNContactAdd>>() {
		}.getType();
		List<CDNContactAdd> contactaddlist = gsonList.fromJson(
				preferences.getString("friendmsg" + login.m_UserID, ""), typeadd);
		if (contactaddlist != null) {
			for (CDNContactAdd a : contactaddlist) {
				// mine means this user sent the request, so the row names the recipient and shows
				// the request status. Otherwise the row names the sender.
				boolean mine = a.m_FromUserID.equals(login.m_UserID);
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("id", String.valueOf(a.m_ContactAddID));
				row.put("name", mine ? a.m_ToUserName : a.m_FromUserName);
				row.put("type", "0");
				// Packs the request's fields into one colon-separated string in a fixed order:
				// from ID, group ID, from name, to ID, to name, flag, own ID, add time as a long,
				// to type, from type. Whatever reads the "key" extra on the request screen depends
				// on this order.
				row.put("key", a.m_FromUserID + ":" + a.m_GroupID + ":" + a.m_FromUserName + ":" + a.m_ToUserID
						+ ":" + a.m_ToUserName + ":" + a.m_AddFlag + ":" + login.m_UserID + ":" + (long) a.m_AddTime
						+ ":" + a.m_ToUserType + ":" + a.m_FromUserType);
				// Incoming requests read "wants to add you as a friend". For a sent request, flag
				// 1 reads agreed, 2 reads refused, and any other value reads waiting.
				row.put("msg", !mine ? "申请加您为好友" : a.m_AddFlag == 1 ? "对方已同意"
						: a.m_AddFlag == 2 ? "对方已拒绝" : "请等待对方处理");
				// Request rows never show an unread count.
				row.put("num", 0);
				list.add(row);
			}
		}
		Type type = new TypeToken<List<CDNMsg>>() {
		}.getType();
		List<CDNMsg> msglst = gsonList.fromJson(preferences.getString("allmsg" + login.m_UserID, ""), type);
		// LinkedHashMap keeps first-insertion order. Because the loop walks the stored messages
		// from last to first, conversations end up ordered by their newest message.
		Map<String, HashMap<String, Object>> rows = new LinkedHashMap<String, HashMap<String, Object>>();
		// A null history sets i to -1, so the loop body never runs.
		for (int i = msglst == null ? -1 : msglst.size() - 1; i >= 0; i--) {
			CDNMsg ms = msglst.get(i);
			// 班级/群组消息归到班级/群组，个人消息归到对方
			boolean to = ms.m_ToUserType == 3 || ms.m_ToUserType == 4
					|| ms.m_FromUserID.equals(login.m_UserID);
			// to is true for class or group targets and for messages this user sent. In those
			// cases the row is about the recipient, otherwise it is about the sender.
			String id = to ? ms.m_ToUserID : ms.m_FromUserID;
			// Class and group conversations are keyed by target type plus ID, and personal ones by
			// 0 plus the other party's ID, so a group and a person with the same ID stay apart.
			// Example: a message to a type 3 target "12" gets "3:12", and a message from user "12"
			// gets "0:12".
			String conv = (ms.m_ToUserType == 3 || ms.m_ToUserType == 4 ? ms.m_ToUserType : 0) + ":" + id;
			HashMap<String, Object> row = rows.get(conv);
			// The first message seen for a conversation is its newest one, so its content becomes
			// the row's preview.
			if (row == null) {
				row = new HashMap<String, Object>();
				row.put("id", id);
				row.put("name", to ? ms.m_ToUserName : ms.m_FromUserName);
				row.put("type", String.valueOf(to ? ms.m_ToUserType : ms.m_FromUserType));
				row.put("key", ms.m_ToUserKey);
				// Message content is stored Base64-encoded and is decoded here with the platform
				// default charset.
				row.put("msg", new String(Base64.decodeBase64(ms.m_MsgContent.getBytes())));
				row.put("num", 0);
				rows.put(conv, row);
			}
			// 未读：发给我的、来自该对方、尚未阅读
			if (ms.readflag == 0 && ms.m_ToUserID.equals(login.m_UserID) && ms.m_FromUserID.equals(id))
				row.put("num", (Integer) row.get("num") + 1);
		}
		// Conversation rows are appended after the request rows.
		list.addAll(rows.values());
		listView.setAdapter(new MyAdapter(this, list, R.layout.contactlistitem,
				new String[] { "name", "msg", "num" }, new int[] { R.id.groupText, R.id.childText, R.id.notreadnum }));
		// Each bind schedules the next one 10 seconds later, so the reload repeats until onPause
		// removes the pending callback.
		handler.postDelayed(runnable, 10000);
	}

	/** 消息页各界面共用的标题栏弹窗 */
	static TitlePopup init(Context context) {
		// onitemonclick routes by each item's title text, so a title changed here must also be
		// changed there.
		TitlePopup titlePopup = new TitlePopup(context, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(context, "我的消息",
				R.drawable.button_main_menu_201_w));
		titlePopup.addAction(new ActionItem(context, "发送消息",
				R.drawable.button_main_menu_202_w));
		titlePopup.addAction(new ActionItem(context, "联系人",
				R.drawable.button_main_menu_203_w));
		titlePopup.addAction(new ActionItem(context, "分组管理",
				R.drawable.button_main_menu_204_w));
		titlePopup.addAction(new ActionItem(context, "黑名单",
				R.drawable.button_main_menu_205_w));
		titlePopup.setItemOnClickListener(new onitemonclick());
		return titlePopup;
	}

	public class MyAdapter extends SimpleAdapter {
		public MyAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter binds name, msg and num. This override only adds the unread badge
			// visibility and the icon.
			View curRowView = super.getView(position, convertView, parent);
			HashMap<String, Object> row = list.get(position);
			// The badge is visible only when num is above zero.
			curRowView.findViewById(R.id.notreadnum).setVisibility(
					(Integer) row.get("num") > 0 ? View.VISIBLE : View.GONE);
			ImageView imageView = (ImageView) curRowView.findViewById(R.id.imageView1);
			// 根据不同的类型显示不同的图标
			if ("3".equals(row.get("type"))) {
				imageView.setBackgroundResource(R.drawable.image_contact_3);
			} else if ("2".equals(row.get("type"))) {
				imageView.setBackgroundResource(R.drawable.image_contact_2);
			} else if ("4".equals(row.get("type"))) {
				imageView.setBackgroundResource(R.drawable.image_contact_4);
			} else {
				// Any type other than 2, 3 or 4, including request rows of type "0", uses
				// image_contact_1.
				imageView.setBackgroundResource(R.drawable.image_contact_1);
			}
			return curRowView;
		}
	}

	/**
	 * This listener is static, so it reaches screens only through MsgGroupTab.group and not
	 * through an outer instance.
	 */
	static class onitemonclick implements TitlePopup.OnItemOnClickListener {
		@Override
		public void onItemClick(ActionItem item, int position) {
			Class<?> cls = null;
			if ("联系人".equals(item.mTitle.toString())) {
				cls = AddressBookActivity.class;
			} else if ("分组管理".equals(item.mTitle.toString())) {
				cls = MyGroupActivity.class;
			} else if ("发送消息".equals(item.mTitle.toString())) {
				cls = SendMsgActivity.class;
			} else if ("黑名单".equals(item.mTitle.toString())) {
				cls = BurnNoticeActivity.class;
			} else if ("我的消息".equals(item.mTitle.toString())) {
				cls = ContactListActivity.class;
			}
			// Runs the chosen screen inside the tab's activity group, using its simple class name
			// as the activity ID.
			Intent intent = new Intent(MsgGroupTab.group, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = MsgGroupTab.group.getLocalActivityManager().startActivity(cls.getSimpleName(), intent);
			View view = w.getDecorView();
			MsgGroupTab.group.setContentView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped when login is null, which is the state onCreate leaves after redirecting to
		// login.
		if (login != null)
			bindlistview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Removing the pending reload stops the 10-second chain while the screen is hidden.
		handler.removeCallbacks(runnable);
	}
}
