/*
 * Shows a fixed list of seven campus information entries inside the "more" tab, each entry naming
 * a page. A tap opens that page in MoreDetailActivity, started in MoreGroupTab's embedded activity
 * manager with the entry's html and name as extras. Position 5 instead opens EmptyRoomActivity
 * inside the group, and position 1 launches Gallery3DActivity as a separate activity. MyAdapter
 * adds an icon and a subtitle to each row by position, so its positions must match the order in
 * which bindlistview builds the list.
 */
package com.sylatia.ncutmobile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.sylatia.more.MoreDetailActivity;
import com.sylatia.ncutmobile.courseinfo.EmptyRoomActivity;
import com.sylatia.util.MoreGroupTab;
import com.sylatia.util.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreActivity extends MyActivity {
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		mContext = this;
		act = preferences.getString("act", "");
		View viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.more, null);
		this.setContentView(viewToLoad);
		listView = (ListView) findViewById(R.id.morelist);
		listView.setVerticalScrollBarEnabled(false);
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("更多");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonback.setVisibility(View.GONE);
		buttonmenu.setVisibility(View.GONE);
		// Builds the list and its click handling; it is the final step of setup.
		bindlistview();
	}

	public void text() {
		Intent MyIntent = new Intent(MoreActivity.this.mContext,
				MoreDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		MyIntent.putExtra("html", "note05.aspx");
		// Starts the first entry's page in MoreGroupTab's embedded activity manager, like a tap on
		// row 0 but without a "name" extra.
		Window w = MoreGroupTab.group.getLocalActivityManager().startActivity(
				"MoreDetailActivity", MyIntent);
		View view = w.getDecorView();
		MoreGroupTab.group.setContentView(view);
	}

	private TextView titleview;
	private ImageButton buttonmenu;
	private ImageButton buttonback;

	private void bindlistview() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// The order of these seven entries fixes the positions that the click handler and
		// MyAdapter test.
		for (int i = 0; i < 7; i++) {
			HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
			if (i == 0) {
				mpHashMap.put("name", "学校简介");
				mpHashMap.put("html", "note05.aspx");
			} else if (i == 1) {
				mpHashMap.put("name", "校园风光");
				mpHashMap.put("html", "note06.aspx");
			} else if (i == 2) {
				mpHashMap.put("name", "校历");
				mpHashMap.put("html", "info02.aspx");
			} else if (i == 3) {
				mpHashMap.put("name", "作息时间");
				mpHashMap.put("html", "info03.aspx");
			} else if (i == 4) {
				mpHashMap.put("name", "常用电话");
				mpHashMap.put("html", "info04.aspx");
			} else if (i == 5) {
				// This entry has no page, because its tap opens EmptyRoomActivity instead of a web
				// page.
				mpHashMap.put("name", "空教室");
			} else if (i == 6) {
				mpHashMap.put("name", "意见反馈");
				mpHashMap.put("html", "info07.aspx");
			}
			list.add(mpHashMap);
		}
		MyAdapter adapter = new MyAdapter(this, list, R.layout.moreitem,
				new String[] { "name" },
				new int[] { R.id.groupText });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Every row except 1 and 5 reads its "html" and "name" from the tapped map.
				if(position!=5&&position!=1){
				ListView listView = (ListView) arg0;
				HashMap<String, Object> map = (HashMap<String, Object>) listView
						.getItemAtPosition(position);
				String urlString = (String) map.get("html");
				Intent MyIntent = new Intent(
						MoreActivity.this.mContext, MoreDetailActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				MyIntent.putExtra("html", urlString);
				MyIntent.putExtra("name", (String) map.get("name"));
				// Every page reuses the id "MoreDetailActivity". With FLAG_ACTIVITY_CLEAR_TOP the
				// local activity manager finishes the running one and starts a new one, so the new
				// extras take effect.
				Window w = MoreGroupTab.group
						.getLocalActivityManager().startActivity(
								"MoreDetailActivity", MyIntent);
				View view = w.getDecorView();
				MoreGroupTab.group.setContentView(view);
				}else if(position==5){
					Intent MyIntent = new Intent(MoreActivity.this.mContext,
							EmptyRoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Window w = MoreGroupTab.group.getLocalActivityManager()
							.startActivity("EmptyRoomActivity",
									MyIntent);
					View view = w.getDecorView();
					MoreGroupTab.group.setContentView(view);
				}else if(position==1){
					// This row leaves the tab group and starts a separate activity.
					Intent MyIntent = new Intent(MoreActivity.this.mContext,
							Gallery3DActivity.class);
					startActivity(MyIntent);
				}
			}
		});
	}

	public String act;

	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// The parent class binds "name" into the row. The code below then adds the background,
			// the icon and the subtitle.
			View curRowView = super.getView(position, convertView, parent);
			curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
			ImageView imgeImageView = (ImageView) curRowView.findViewById(R.id.imageView1);
			TextView tx = (TextView) curRowView.findViewById(R.id.textView3);
			// Alpha 150 out of 255 leaves the row background partly transparent.
			curRowView.getBackground().setAlpha(150);
			// Each position from 0 to 6 sets both the icon and the subtitle, so a recycled row
			// never keeps another row's values.
			if (position == 0) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_501);
				tx.setText("北方工业大学概况");
			} else if (position == 1) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_502);
				tx.setText("北方工业大学校园环境");
			} else if (position == 2) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_503);
				tx.setText("学期上课休假安排");
			} else if (position == 3) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_504);
				tx.setText("每天上课作息时间");
			} else if (position == 4) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_505);
				tx.setText("查询学校教学相关部门电话");
			} else if (position == 5) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_506);
				tx.setText("查询学校教室安排");
			} else if (position == 6) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_507);
				tx.setText("欢迎对本系统的各种问题提出宝贵意见");
			}
			return curRowView;
		}
	}
}
