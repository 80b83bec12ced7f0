/*
 * Shows the stored contact list as a two-level expandable tree with a name search. Tapping a row's
 * send button opens a chat screen inside MsgGroupTab's activity group. onCreate reads the first
 * stored login and the contact JSON saved under "stdmsglist" plus that user's ID. bindlistview
 * then rebuilds grouplist and childlist, which MyAdapter reads by position. The search button
 * re-runs bindlistview with the typed text, and every parent or child send button goes through
 * sendmsg.
 */
package com.sylatia.ncutmobile.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.NewsActivity;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;
import com.sylatia.util.TitlePopup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//通讯录
public class AddressBookActivity extends MyActivity {
	private ExpandableListView listView;
	private EditText searchEdit;
	private Button btnsearch;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private TitlePopup titlePopup;
	private CDNLogin login;
	String stdmsglistString;
	ArrayList<CDNContact> lstSchedule;
	// 班级、分组及其成员
	ArrayList<CDNContact> grouplist = new ArrayList<CDNContact>();
	ArrayList<ArrayList<CDNContact>> childlist = new ArrayList<ArrayList<CDNContact>>();
	MyAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated with the parent activity as context, because this screen is shown
		// embedded inside that parent.
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.addressbook, null);
		setContentView(viewToLoad);
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		// This must run before the next line, which reads login.m_UserID to build the per-user
		// preference key.
		initlogindata();
		stdmsglistString = preferences.getString("stdmsglist" + login.m_UserID, "");

		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setVisibility(View.GONE);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("\u8054\u7cfb\u4eba");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		// Uses the same title popup as the other message screens, built by
		// ContactListActivity.init.
		titlePopup = ContactListActivity.init(this);
		buttonmenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});

		listView = (ExpandableListView) findViewById(R.id.expandList);
		searchEdit = (EditText) findViewById(R.id.searchEdit);
		btnsearch = (Button) findViewById(R.id.btnsearch);
		btnsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bindlistview(searchEdit.getText().toString());
			}
		});
		bindlistview("");
	}

	/**
	 * Takes the first entry of the JSON login list stored under "loginuser". An empty or missing
	 * value leaves login unchanged.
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

	// 由联系人列表建树：班级、分组为父节点，m_PID/m_PKey指向父节点的为其成员；按姓名搜索
	private void bindlistview(String key) {
		// Re-parses stdmsglistString on every call, so a search always starts from the full saved
		// list and not from the last filtered result.
		Gson gson = new Gson();
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		lstSchedule = gson.fromJson(stdmsglistString, type);
		// Both lists are cleared and refilled together, so index i of grouplist always matches
		// index i of childlist.
		grouplist.clear();
		childlist.clear();
		if (lstSchedule != null) {
			for (CDNContact ct : lstSchedule) {
				// Contacts of type 1 or 2 never become parents. Every other type is tried as a
				// parent.
				if (ct.m_Type == 1 || ct.m_Type == 2)
					continue;
				ArrayList<CDNContact> children = new ArrayList<CDNContact>();
				// Each parent scans every contact for a matching m_PID and m_PKey. An empty key
				// matches any name, because every string contains the empty string.
				for (CDNContact tct : lstSchedule) {
					if (tct.m_PID.equals(ct.m_ID) && tct.m_PKey.equals(ct.m_Key)
							&& tct.m_Name.contains(key))
						children.add(tct);
				}
				// A parent is kept if its own name matches or any child matched. Example: key "Li"
				// with parent "Class A" and children "Li Ming" and "Wang" keeps Class A with only
				// Li Ming. A parent whose name matches but none of its children do is kept with an
				// empty child list.
				if (children.size() > 0 || ct.m_Name.contains(key)) {
					grouplist.add(ct);
					childlist.add(children);
				}
			}
		}
		// A new adapter is attached after each rebuild, so the list view redraws from the refilled
		// lists.
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		// After a search every kept group is expanded so the matches are visible. The unfiltered
		// view stays collapsed.
		if (!"".equals(key)) {
			for (int i = 0; i < grouplist.size(); i++)
				listView.expandGroup(i);
		}
	}

	// 打开与该联系人（或班级、分组）的聊天
	private void sendmsg(CDNContact ct) {
		// Passes the contact's ID, name, type as a string and key. It then runs NewsActivity
		// inside MsgGroupTab.group and swaps that group's content to the new window, so navigation
		// stays within the tab.
		Intent intent = new Intent(mContext, NewsActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mid", ct.m_ID);
		intent.putExtra("name", ct.m_Name);
		intent.putExtra("type", String.valueOf(ct.m_Type));
		intent.putExtra("key", ct.m_Key);
		Window w = MsgGroupTab.group.getLocalActivityManager().startActivity(
				"NewsActivity", intent);
		View view = w.getDecorView();
		MsgGroupTab.group.setContentView(view);
	}

	/**
	 * Types 1 to 4 each get their own icon, and any other type falls back to image_contact_5.
	 */
	private void seticon(View view, int type) {
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		if (type == 3) {
			imageView.setBackgroundResource(R.drawable.image_contact_3);
		} else if (type == 2) {
			imageView.setBackgroundResource(R.drawable.image_contact_2);
		} else if (type == 1) {
			imageView.setBackgroundResource(R.drawable.image_contact_1);
		} else if (type == 4) {
			imageView.setBackgroundResource(R.drawable.image_contact_4);
		} else {
			imageView.setBackgroundResource(R.drawable.image_contact_5);
		}
	}

	/**
	 * Reads grouplist and childlist directly by position, so it depends on the two lists staying
	 * in step.
	 */
	public class MyAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childlist.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childlist.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// IDs are just positions and hasStableIds is false, since rows change with each
			// search.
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
			// convertView is not reused, so every call inflates a new row.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.addressbookitem, null);
			// ct is final so the click listener captures the contact for this row.
			final CDNContact ct = grouplist.get(groupPosition);
			((TextView) view.findViewById(R.id.groupText)).setText(ct.m_Name);
			seticon(view, ct.m_Type);
			view.findViewById(R.id.addressbooksendmsgbtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendmsg(ct);
						}
					});
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.addressbookchilditem, null);
			final CDNContact ct = childlist.get(groupPosition).get(childPosition);
			((TextView) view.findViewById(R.id.childText)).setText(ct.m_Name);
			seticon(view, ct.m_Type);
			view.findViewById(R.id.addressbookchildsendmsgbtn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							sendmsg(ct);
						}
					});
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
