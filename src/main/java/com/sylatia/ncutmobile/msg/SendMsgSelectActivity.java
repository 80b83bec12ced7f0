package com.sylatia.ncutmobile.msg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.renberia.app.pdncuteduapp.data.CDNContact;
import com.renberia.app.pdncuteduapp.data.CDNLogin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.ncutmobile.R;
import com.sylatia.util.MsgGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//选择收件人：在通讯录中勾选班级/群组或个人，返回发送消息界面
public class SendMsgSelectActivity extends MyActivity {
	private ExpandableListView listView;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;
	private CDNLogin login;
	ArrayList<CDNContact> selectperson;
	// 通讯录的班级/群组和其成员
	List<CDNContact> groups = new ArrayList<CDNContact>();
	List<List<CDNContact>> childs = new ArrayList<List<CDNContact>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View viewToLoad = LayoutInflater.from(this.getParent()).inflate(
				R.layout.sendmsgselectlist, null);
		setContentView(viewToLoad);
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		selectperson = (ArrayList<CDNContact>) getIntent().getSerializableExtra("selectperson");
		if (selectperson == null)
			selectperson = new ArrayList<CDNContact>();
		Gson gsonList = new Gson();
		Type typelogin = new TypeToken<List<CDNLogin>>() {
		}.getType();
		ArrayList<CDNLogin> loginlist = gsonList.fromJson(preferences.getString("loginuser", ""), typelogin);
		if (loginlist != null && loginlist.size() > 0)
			login = loginlist.get(0);

		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("选择收件人");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		// 返回发送消息界面，带回所选的收件人
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SendMsgActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("selectperson", selectperson);
				Window w = MsgGroupTab.group.getLocalActivityManager()
						.startActivity("SendMsgActivity", intent);
				View view = w.getDecorView();
				MsgGroupTab.group.setContentView(view);
			}
		});

		// 通讯录：没有上级的节点为班级/群组，其余按上级ID归入
		Type type = new TypeToken<List<CDNContact>>() {
		}.getType();
		List<CDNContact> contacts = gsonList.fromJson(preferences.getString("stdmsglist" + login.m_UserID, ""), type);
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		contactTree(contacts, groups, childs, groupData, childData);
		listView = (ExpandableListView) findViewById(R.id.expandList);
		listView.setAdapter(new SimpleExpandableListAdapter(this, groupData, R.layout.sendmsgselectitem,
				new String[] { "name" }, new int[] { R.id.groupText }, childData, R.layout.sendmsgselectchilditem,
				new String[] { "name" }, new int[] { R.id.childText }) {
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
				View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
				bindCheckBox((CheckBox) view.findViewById(R.id.groupCheckBox), groups.get(groupPosition));
				return view;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
					ViewGroup parent) {
				View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
				bindCheckBox((CheckBox) view.findViewById(R.id.childCheckBox),
						childs.get(groupPosition).get(childPosition));
				return view;
			}
		});
	}

	/** 通讯录树：没有上级的节点为班级/群组，其余按上级ID归入；groupData/childData是显示的姓名 */
	static void contactTree(List<CDNContact> contacts, List<CDNContact> groups, List<List<CDNContact>> childs,
			List<Map<String, String>> groupData, List<List<Map<String, String>>> childData) {
		for (int i = 0; contacts != null && i < contacts.size(); i++) {
			if (!"".equals(contacts.get(i).m_PID))
				continue;
			groups.add(contacts.get(i));
			groupData.add(row(contacts.get(i)));
			List<CDNContact> members = new ArrayList<CDNContact>();
			List<Map<String, String>> memberData = new ArrayList<Map<String, String>>();
			for (CDNContact ct : contacts) {
				if (ct.m_PID.equals(contacts.get(i).m_ID)) {
					members.add(ct);
					memberData.add(row(ct));
				}
			}
			childs.add(members);
			childData.add(memberData);
		}
	}

	private static Map<String, String> row(CDNContact ct) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", ct.m_Name);
		return map;
	}

	// 已选的收件人中该联系人的位置（同一人可出现在多个班级/群组中）
	private int indexOf(CDNContact ct) {
		for (int i = 0; i < selectperson.size(); i++) {
			if (selectperson.get(i).m_ID.equals(ct.m_ID) && selectperson.get(i).m_Type == ct.m_Type)
				return i;
		}
		return -1;
	}

	// 勾选框显示当前选择，点击时加入或移出收件人
	private void bindCheckBox(CheckBox checkBox, final CDNContact ct) {
		checkBox.setChecked(indexOf(ct) >= 0);
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = indexOf(ct);
				if (((CheckBox) v).isChecked() && index < 0) {
					selectperson.add(ct);
				} else if (!((CheckBox) v).isChecked() && index >= 0) {
					selectperson.remove(index);
				}
			}
		});
	}
}
