/*
 * Lets the user pick an entry to place on the customised home screen. Two JSON lists of maps are
 * kept in the "course_info" preferences: "custom" holds the chosen entries, and "custommenu" holds
 * the entries still available. This screen lists the available entries, each a map with "ItemText"
 * and "ItemImage". A click adds the pick to "custom" or replaces one entry there, removes it from
 * the available list, saves both lists and reopens CustomActivity inside HomeGroupTab.group.
 */
package com.sylatia.ncutmobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sylatia.util.HomeGroupTab;
import com.sylatia.util.MyActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCustomActivity extends MyActivity {
	private ListView listView;
	/**
	 * Raw JSON from preferences, or an empty string when the key is absent.
	 */
	String customString = "";
	String custommenu = "";
	/**
	 * -1 means append the pick; any other value is the position in the chosen list to replace.
	 */
	int index = -1;
	/**
	 * Decoded "custom" list, filled on click.
	 */
	private ArrayList<HashMap<String, String>> lstSchedule = new ArrayList<HashMap<String, String>>();
	/**
	 * Decoded "custommenu" list; it is also the adapter's data, and getView reads it directly.
	 */
	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ImageButton buttonback;
	private ImageButton buttonmenu;
	TextView titleview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addcustom);
		mContext = this;
		preferences = getSharedPreferences("course_info", Context.MODE_PRIVATE);
		customString = preferences.getString("custom", "");
		custommenu = preferences.getString("custommenu", "");
		buttonback = (ImageButton) findViewById(R.id.buttonback);
		buttonback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CustomActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = HomeGroupTab.group.getLocalActivityManager()
						.startActivity("CustomActivity", intent);
				View view = w.getDecorView();
				HomeGroupTab.group.setContentView(view);
			}

		});

		titleview = (TextView) findViewById(R.id.menutitle);
		titleview.setText("定制首页");
		buttonmenu = (ImageButton) findViewById(R.id.buttonmenu);
		buttonmenu.setVisibility(View.GONE);
		// Read before bindlistview so the click handler sees it.
		index = getIntent().getIntExtra("index", -1);
		listView = (ListView) findViewById(R.id.addcustomlistview);
		listView.setVerticalScrollBarEnabled(false);
		bindlistview();

	}

	private void bindlistview() {

		// 反序列化
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps the generic type, so Gson decodes into a list of
		// string maps.
		Type type = new TypeToken<List<HashMap<String, String>>>() {
		}.getType();

		// With no stored menu the list stays empty and no rows are shown.
		if (custommenu != null && !"".equals(custommenu)) {
			list = gson.fromJson(custommenu, type);
		}

		MyAdapter adapter = new MyAdapter(this, list,
				R.layout.addcustomlistviewitem, new String[] { "ItemText" },
				new int[] { R.id.groupText });

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					final View clickedView, final int position, final long id) {
				// 反序列化
				Gson gson = new Gson();
				Type type = new TypeToken<List<HashMap<String, String>>>() {
				}.getType();
				// Decoded from the string read in onCreate, so each click starts from the saved
				// state.
				if (customString != null && !"".equals(customString)) {
					lstSchedule = gson.fromJson(customString, type);
				}

				ListView listView = (ListView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) listView
						.getItemAtPosition(position);

				// Example: index 2, chosen [A,B,C], available [Y,X], click position 1. X replaces
				// C, C is appended to available giving [Y,X,C], then remove(1) leaves [Y,C].
				// Appending at the end keeps position pointing at X.
				if (index == -1) {
					if (lstSchedule != null) {
						lstSchedule.add(map);
					}
				} else {
					list.add(lstSchedule.get(index));
					// Removing then inserting at the same index replaces the entry in place and
					// keeps the other entries' order.
					lstSchedule.remove(index);
					lstSchedule.add(index, map);
				}
				// In add mode nothing is appended to the available list, so it simply shrinks by
				// the picked entry.
				list.remove(position);
				// 序列化
				String beanListToJson = gson.toJson(lstSchedule, type);
				SharedPreferences.Editor editor = preferences.edit();
				// 存入json串
				editor.putString("custom", beanListToJson);
				editor.putString("custommenu", gson.toJson(list, type));
				// commit writes synchronously, so CustomActivity sees both updated lists when it
				// starts next.
				editor.commit();

				Intent intent = new Intent(mContext, CustomActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = HomeGroupTab.group.getLocalActivityManager()
						.startActivity("CustomActivity", intent);
				View view = w.getDecorView();
				HomeGroupTab.group.setContentView(view);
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
			View curRowView = super.getView(position, convertView, parent);

			if (null != curRowView) {
				// Row background drawn at alpha 230 of 255.
				curRowView.getBackground().setAlpha(230);
			}
			ImageView imgeImageView = (ImageView) curRowView
					.findViewById(R.id.imageView1);
			// "ItemImage" holds a drawable resource id as a decimal string, parsed back here for
			// the row's icon.
			imgeImageView.setBackgroundResource(Integer.parseInt(list
					.get(position).get("ItemImage")));
			return curRowView;
		}
	}
}
