/*
 * Manages the user's own groups. Each contact of type 4 is listed as a parent with its type 1 or 2
 * members beneath it, followed by a trailing add-member row. The contact JSON is read once into
 * stdmsglistString, and bindlistview parses it into lstSchedule and fills grouplist and childlist
 * for MyAdapter. Delete buttons only send requests. When the server replies, the handler removes
 * matching entries from lstSchedule, and savelist writes the list back and rebuilds the view, so
 * stored data changes only after a reply. Adding a group, editing a group and adding members open
 * other screens inside MsgGroupTab's activity group.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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

//分组管理
public class MyGroupActivity extends MyActivity implements CDHttpPost.IHttpPostHandler {
	private ExpandableListView listView;
	private Button addgroupButton;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private TitlePopup titlePopup;
	private CDNLogin login;
	/**
	 * The serialized contact list, kept in step with lstSchedule by savelist.
	 */
	String stdmsglistString;
	/**
	 * The parsed contacts. The delete handlers edit this list in place before saving.
	 */
	ArrayList<CDNContact> lstSchedule;
	// 我的分组及其成员
	ArrayList<CDNContact> grouplist = new ArrayList<CDNContact>();
	ArrayList<ArrayList<CDNContact>> childlist = new ArrayList<ArrayList<CDNContact>>();
	MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.mygroup, null);
		setContentView(viewToLoad);
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		// Must run before the next line, which needs login.m_UserID for the preference key.
		initlogindata();
		// Read once here. Later changes reach it only through savelist.
		stdmsglistString = preferences.getString("stdmsglist" + login.m_UserID, "");

		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setVisibility(View.GONE);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("\u5206\u7ec4\u7ba1\u7406");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		titlePopup = ContactListActivity.init(this);
		buttonmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});

		addgroupButton = (Button) findViewById(R.id.addgroup);
		addgroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add-group screen inside MsgGroupTab.group under a fixed activity ID.
				Intent intent = new Intent(mContext, AddGroupActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("AddGroupActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
		});
		listView = (ExpandableListView) findViewById(R.id.mygrouplist);
		bindlistview();
	}

	/**
	 * Takes the first entry of the stored "loginuser" list. An empty value leaves login unchanged.
	 */
	public void initlogindata() {
		String loginuser = preferences.getString("loginuser", "");
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(loginuser, typelogin);
		if (loginlist != null && loginlist.size() > 0) {
			login = loginlist.get(0);
		}
	}

	// 分组（m_Type=4）及其成员（m_PID为分组ID）
	private void bindlistview() {
		// Every type 4 contact becomes a group, even with no members. Members are type 1 or 2
		// contacts whose m_PID equals the group's ID, and m_PKey is not checked here.
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		lstSchedule = gson.fromJson(stdmsglistString, type);
		grouplist.clear();
		childlist.clear();
		if (lstSchedule != null) {
			for (CDNContact ct : lstSchedule) {
				if (ct.m_Type != 4)
					continue;
				ArrayList<CDNContact> children = new ArrayList<CDNContact>();
				for (CDNContact tct : lstSchedule) {
					if ((tct.m_Type == 1 || tct.m_Type == 2) && tct.m_PID.equals(ct.m_ID))
						children.add(tct);
				}
				grouplist.add(ct);
				childlist.add(children);
			}
		}
		// A new adapter is attached after each rebuild.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Serializes lstSchedule into both the field and preferences, then rebinds so the view shows
	 * the edit.
	 */
	private void savelist() {
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		stdmsglistString = gson.toJson(lstSchedule, type);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("stdmsglist" + login.m_UserID, stdmsglistString);
		editor.commit();
		bindlistview();
	}

	/**
	 * Copies the contact's identity and parent fields and adds the logged-in user's ID and type.
	 * The result is the request body for both delete calls.
	 */
	private CDNContactQP contactQP(CDNContact ct) {
		CDNContactQP contactQP = new CDNContactQP();
		contactQP.m_ID = ct.m_ID;
		contactQP.m_Key = ct.m_Key;
		contactQP.m_Name = ct.m_Name;
		contactQP.m_PID = ct.m_PID;
		contactQP.m_PKey = ct.m_PKey;
		contactQP.m_Type = ct.m_Type;
		contactQP.m_UserID = login.m_UserID;
		contactQP.m_UserType = login.m_UserType;
		return contactQP;
	}

	/* delete group */
	public void post_NET_GROUP_DELETE(CDNContactQP data) {
		// The reply comes back in getData under NET_GROUP_DELETE.
		CDNet.postData(CDNetID.NET_GROUP_DELETE, this, data);
	}

	/* delete group item */
	public void post_NET_GROUP_USER_DELETE(CDNContactQP data) {
		// The reply comes back in getData under NET_GROUP_USER_DELETE.
		CDNet.postData(CDNetID.NET_GROUP_USER_DELETE, this, data);
	}

	@Override
	public void getData(int eventid, String data) {
		switch (eventid) {
		case CDNetID.NET_GROUP_DELETE:
			On_NET_GROUP_DELETE(data);
			break;
		case CDNetID.NET_GROUP_USER_DELETE:
			On_NET_GROUP_USER_DELETE(data);
			break;
		}
	}

	// 删除分组及其成员
	private void On_NET_GROUP_DELETE(String data) {
		// The contact parsed from the reply drives the removal. If it is null, nothing is removed
		// or saved.
		CDNContact ct = CDNet.onDataObject(CDNContact.class, data);
		if (ct == null)
			return;
		// Walking backwards keeps the remaining indexes valid while removing. The loop removes the
		// group itself (type 4, same ID) and every type 1 or 2 member whose m_PID points to it.
		// Example: deleting "g1" removes g1 and its members, while the same person under "g2"
		// stays.
		for (int i = lstSchedule.size() - 1; i >= 0; i--) {
			CDNContact tct = lstSchedule.get(i);
			if ((tct.m_Type == 4 && tct.m_ID.equals(ct.m_ID))
					|| ((tct.m_Type == 1 || tct.m_Type == 2) && tct.m_PID.equals(ct.m_ID))) {
				lstSchedule.remove(i);
			}
		}
		savelist();
	}

	// 从分组中删除成员
	private void On_NET_GROUP_USER_DELETE(String data) {
		CDNContact ct = CDNet.onDataObject(CDNContact.class, data);
		if (ct == null)
			return;
		// Only the entry matching both the member's ID and the group's m_PID is removed, so the
		// same person in other groups is kept.
		for (int i = lstSchedule.size() - 1; i >= 0; i--) {
			CDNContact tct = lstSchedule.get(i);
			if ((tct.m_Type == 1 || tct.m_Type == 2) && tct.m_ID.equals(ct.m_ID)
					&& tct.m_PID.equals(ct.m_PID)) {
				lstSchedule.remove(i);
			}
		}
		savelist();
	}

	@Override
	public void getNetError() {
		// Both failure callbacks show the same toast, and the local list is left untouched.
		Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void getDataError() {
		Toast.makeText(mContext, "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff01", Toast.LENGTH_SHORT).show();
	}

	public class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		// 成员之后是“添加成员”一行
		@Override
		public int getChildrenCount(int groupPosition) {
			return childlist.get(groupPosition).size() + 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A position equal to the member count returns null, which getChildView treats as the
			// add-member row. Example: two members give positions 0 and 1 as members and position
			// 2 as the add row.
			return childPosition < childlist.get(groupPosition).size() ? childlist
					.get(groupPosition).get(childPosition) : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.mygroupitem, null);
			// ct is final so both button listeners capture the group for this row.
			final CDNContact ct = grouplist.get(groupPosition);
			((TextView) view.findViewById(R.id.groupText)).setText(ct.m_Name);
			view.findViewById(R.id.updategroupbtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Passes the group's ID and name to the edit screen.
							Intent intent = new Intent(mContext, UpdateGroupActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("mid", ct.m_ID);
							intent.putExtra("gname", ct.m_Name);
							Window w = MsgGroupTab.group.getLocalActivityManager()
									.startActivity("UpdateGroupActivity", intent);
							View view = w.getDecorView();
							MsgGroupTab.group.setContentView(view);
						}
					});
			view.findViewById(R.id.deletgroupbtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This only posts the request. Local removal waits for the server
							// reply.
							post_NET_GROUP_DELETE(contactQP(ct));
						}
					});
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.mygroupchilditem, null);
			// Captured for the add-member row, which needs the group's name and ID.
			final CDNContact group = grouplist.get(groupPosition);
			final CDNContact ct = (CDNContact) getChild(groupPosition, childPosition);
			TextView childText = (TextView) view.findViewById(R.id.childText);
			View deletepersonbtn = view.findViewById(R.id.deletepersonbtn);
			// null marks the trailing add-member row. It shows fixed text, hides the delete
			// button, and a tap anywhere on the row opens AddGroupItemActivity.
			if (ct == null) {
				childText.setText("\u6dfb\u52a0\u6210\u5458");
				deletepersonbtn.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, AddGroupItemActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("gname", group.m_Name);
						intent.putExtra("gid", group.m_ID);
						Window w = MsgGroupTab.group.getLocalActivityManager()
								.startActivity("AddGroupItemActivity", intent);
						View view = w.getDecorView();
						MsgGroupTab.group.setContentView(view);
					}
				});
			} else {
				childText.setText(ct.m_Name);
				deletepersonbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The member's own m_PID names its group, and the reply handler matches on
						// both ID and m_PID.
						post_NET_GROUP_USER_DELETE(contactQP(ct));
					}
				});
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
