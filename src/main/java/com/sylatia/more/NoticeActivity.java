/*
 * Shows a fixed list of four notice categories and opens the chosen one in a detail screen inside
 * the same tab. bindlistview builds one map per category holding a display name ("name") and a
 * page name ("html"), and MyAdapter draws each row with an icon and description picked by row
 * position. A click reads the row's map back and starts NoticeDetailActivity through
 * NoticeGroupTab.group's LocalActivityManager, then makes that window's decor view the group's
 * content, so the list is replaced in place.
 */
package com.sylatia.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sylatia.ncutmobile.R;
import com.sylatia.util.MyActivity;
import com.sylatia.util.NoticeGroupTab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeActivity extends MyActivity {

	private ListView listView;
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	private TextView titleview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		// mContext is read later by the click listener as the Intent's context.
		mContext = this;
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("新闻公告");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		// Both header buttons are hidden here; only the detail screen wires up a back button.
		buttonback.setVisibility(View.GONE);
		buttonmenu.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.noticelist);
		listView.setVerticalScrollBarEnabled(false);
		bindlistview();

	}

	private void bindlistview() {

		// 获取数据
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Always builds exactly four entries; their order must match the position branches in
		// MyAdapter.getView, which choose each row's icon and description by the same index 0 to
		// 3.
		for (int i = 0; i < 4; i++) {
			HashMap<String, Object> mpHashMap = new HashMap<String, Object>();
			if (i == 0) {
				mpHashMap.put("name", "通知公告");
				mpHashMap.put("html", "note01.aspx");
			} else if (i == 1) {
				mpHashMap.put("name", "教学要闻");
				mpHashMap.put("html", "note02.aspx");
			} else if (i == 2) {
				mpHashMap.put("name", "学术讲座");
				mpHashMap.put("html", "note03.aspx");
			} else if (i == 3) {
				mpHashMap.put("name", "会议安排");
				mpHashMap.put("html", "note04.aspx");
			}
			list.add(mpHashMap);
		}

		// Only "name" is bound to a view; "html" stays in each map and is read back on click.
		MyAdapter adapter = new MyAdapter(this, list, R.layout.noticeitem,
				new String[] { "name" }, new int[] { R.id.groupText });

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View clickedView,
									final int position, final long id) {

				// getItemAtPosition returns the same HashMap placed in the list, so position 2
				// yields name "学术讲座" and page "note03.aspx".
				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) listView
						.getItemAtPosition(position);
				String str = (String) map.get("html");

				// 跳转
				Intent intent = new Intent(mContext, NoticeDetailActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("html", str);
				intent.putExtra("name", (String) map.get("name"));
				// The returned Window's decor view replaces the group's content, swapping the list
				// for the detail page within the tab.
				Window w = NoticeGroupTab.group.getLocalActivityManager()
						.startActivity("NoticeDetailActivity", intent);
				View view = w.getDecorView();
				NoticeGroupTab.group.setContentView(view);
			}
		});
	}

	public class MyAdapter extends SimpleAdapter {

		public MyAdapter(Context context,
						 List<? extends Map<String, ?>> data, int resource,
						 String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass inflates the row and binds "name"; the row background is then set to
			// a shape drawn at alpha 150 of 255, partly transparent.
			View curRowView = super.getView(position, convertView, parent);
			curRowView.setBackgroundResource(R.drawable.app_list_corner_shape2);
			ImageView imgeImageView = (ImageView) curRowView
					.findViewById(R.id.imageView1);
			TextView tx =(TextView)curRowView.findViewById(R.id.textView3);
			curRowView.getBackground().setAlpha(150);
			// Each of the four positions gets its own icon and fixed description text.
			if (position == 0) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_401);
				tx.setText("教务处发布的重要通知公告");
			} else if (position == 1) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_402);
				tx.setText("与学校相关的新闻事件");
			} else if (position == 2) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_403);
				tx.setText("学校各部门举办的各类讲座报告");
			} else if (position == 3) {
				imgeImageView.setBackgroundResource(R.drawable.button_main_menu_404);
				tx.setText("学校发布的会议安排");
			}
			return curRowView;
		}
	}

}
