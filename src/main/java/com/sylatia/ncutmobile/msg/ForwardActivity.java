/*
 * Shows the stored contact tree so the user can forward a message text, received as the "msg"
 * intent extra, to one contact or to a whole class or group. contactTree receives the parsed
 * contacts and four lists. The adapter draws from groupData and childData, while the row handlers
 * take the contact behind each row from groups and childs. A tap posts a one-message list built by
 * SendMsgActivity.newMsg. When the server replies, On_NET_MSGSEND appends the returned messages to
 * the stored history and switches the tab to the conversation list, the same screen the back
 * button opens.
 */
package com.sylatia.ncutmobile.msg;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleExpandableListAdapter;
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
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


//转发消息：从通讯录中选择联系人，把消息发给他
public class ForwardActivity extends MyActivity implements CDHttpPost.IHttpPostHandler {
	private ExpandableListView listView;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private CDNLogin login;
	private String msg;
	// 通讯录的班级/群组和其成员
	List<CDNContact> groups = new ArrayList<CDNContact>();
	/**
	 * childs.get(i) holds the members of groups.get(i), and the row handlers rely on this pairing.
	 */
	List<List<CDNContact>> childs = new ArrayList<List<CDNContact>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.forward, null);
		setContentView(viewToLoad);
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		// May be null when the starting intent carried no text.
		msg = getIntent().getStringExtra("msg");
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(preferences.getString("loginuser", ""), typelogin);
		// login is read once here and is then used for the contact key, every new message and the
		// history key.
		if (loginlist != null && loginlist.size() > 0)
			login = loginlist.get(0);

		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("转发");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContactList();
			}
		});

		// 通讯录：没有上级的节点为班级/群组，其余按上级ID归入
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		// Contacts are stored per user, keyed like on the other message screens.
		List<CDNContact> contacts = gsonList.fromJson(preferences.getString("stdmsglist" + login.m_UserID, ""), type);
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		// Positions in groupData and childData must match groups and childs, because the views
		// take text from one pair and the contact from the other.
		SendMsgSelectActivity.contactTree(contacts, groups, childs, groupData, childData);
		listView = (ExpandableListView) findViewById(R.id.expandList);
		listView.setAdapter(new SimpleExpandableListAdapter(this, groupData, R.layout.forwarditem,
				new String[] { "name" }, new int[] { R.id.groupText }, childData, R.layout.forwardchilditem,
				new String[] { "name" }, new int[] { R.id.childText }) {
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				// The base adapter may reuse convertView, so the listener is reset on every call
				// to forward to the contact now at that position.
				View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
				forwardOnClick(view.findViewById(R.id.addressbooksendmsgbtn), groups.get(groupPosition));
				return view;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
				forwardOnClick(view.findViewById(R.id.addressbookchildsendmsgbtn),
						childs.get(groupPosition).get(childPosition));
				return view;
			}
		});
	}

	// 点击“转发”把消息发给该联系人（班级/群组则发给全体成员）
	private void forwardOnClick(View button, final CDNContact ct) {
		// Each tap posts a list holding a single message, and the reply arrives in getData under
		// NET_MSG_SEND.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<CDNMsg> msglist = new ArrayList<CDNMsg>();
				msglist.add(SendMsgActivity.newMsg(login, ct, msg));
				CDNet.postData(CDNetID.NET_MSG_SEND, ForwardActivity.this, msglist);
			}
		});
	}

	/**
	 * Returns to the conversation list inside MsgGroupTab.group instead of finishing this
	 * activity.
	 */
	private void showContactList() {
		Intent intent = new Intent(this, ContactListActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window w = MsgGroupTab.group.getLocalActivityManager()
				.startActivity("ContactListActivity", intent);
		View view = w.getDecorView();
		MsgGroupTab.group.setContentView(view);
	}

	@Override
	public void getData(int eventid, String data) {
		// Only the send reply is handled, and other event IDs are ignored.
		switch (eventid) {
		case CDNetID.NET_MSG_SEND:
			On_NET_MSGSEND(data);
			break;
		}
	}

	// 已发送的消息存入本地，显示会话列表
	private void On_NET_MSGSEND(String data) {
		// The parsed reply is null-checked below before it is appended.
		List<CDNMsg> msgs = CDNet.onDataArray(CDNMsg.class, data);
		Gson gsonList = new Gson();
		Type type = new TypeToken<List<CDNMsg>>() {
		}.getType();
		List<CDNMsg> lstSchedule = gsonList.fromJson(preferences.getString("allmsg" + login.m_UserID, ""), type);
		// Gson yields null for an empty stored string, so the history starts empty in that case.
		if (lstSchedule == null)
			lstSchedule = new ArrayList<CDNMsg>();
		if (msgs != null)
			lstSchedule.addAll(msgs);
		SharedPreferences.Editor editor = preferences.edit();
		// The whole history is rewritten. commit writes synchronously, so the list screen opened
		// next reads the new messages.
		editor.putString("allmsg" + login.m_UserID, gsonList.toJson(lstSchedule, type));
		editor.commit();
		showContactList();
	}

	@Override
	public void getNetError() {
		// Both failure callbacks show the same short toast.
		Toast.makeText(mContext, "网络连接错误！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void getDataError() {
		Toast.makeText(mContext, "网络连接错误！", Toast.LENGTH_SHORT).show();
	}
}
