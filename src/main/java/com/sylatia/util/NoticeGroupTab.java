/*
 * Hosts the notice tab. On resume, a pending "html" preference value means a notice was picked, so
 * it is cleared along with its "itemtext" label and NoticeDetailActivity is shown with both as
 * extras; otherwise the NoticeActivity list is shown. Both children share the group's
 * LocalActivityManager, and the static group set in onCreate is used for starting them and for
 * forwarding back presses.
 */
package com.sylatia.util;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sylatia.more.NoticeActivity;
import com.sylatia.more.NoticeDetailActivity;

public class NoticeGroupTab extends ActivityGroup {
	public static ActivityGroup group;
	SharedPreferences preferences;
	String html = "";
	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;
		preferences = getSharedPreferences(AppConfig.PREFERENCESNAME,
				Context.MODE_PRIVATE);
	}

	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		html = preferences.getString("html", "");
		name = preferences.getString("itemtext", "");
		// The label alone never opens the detail; empty html always shows the list.
		if (html != null && !"".equals(html)) {
			Editor editor = preferences.edit();
			editor.putString("html", "");
			editor.putString("itemtext", "");
			editor.commit();
			Intent intent = new Intent(this, NoticeDetailActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Passed as extras because the preference copies were cleared just above.
			intent.putExtra("html", html);
			intent.putExtra("name", name);
			Window w = group.getLocalActivityManager().startActivity("NoticeDetailActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		} else {
			Intent intent = new Intent(this, NoticeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = group.getLocalActivityManager().startActivity("NoticeActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}
	}

}
