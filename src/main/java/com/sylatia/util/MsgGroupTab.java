/*
 * Hosts the messaging tab: a one-shot screen name from the "activename" preference picks which
 * messaging screen to embed on resume, and the key is cleared so later resumes return to
 * ContactListActivity. Each chosen child is started in the group's LocalActivityManager under its
 * class name as id, and its window's decor view replaces the group's content. The static group
 * field is set in onCreate, before onResume uses it.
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

import com.sylatia.ncutmobile.msg.AddressBookActivity;
import com.sylatia.ncutmobile.msg.BurnNoticeActivity;
import com.sylatia.ncutmobile.msg.ContactListActivity;
import com.sylatia.ncutmobile.msg.MyGroupActivity;
import com.sylatia.ncutmobile.msg.SendMsgActivity;

public class MsgGroupTab extends ActivityGroup {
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
		// Hands the back key to the embedded child started by onResume, so the child chooses what
		// back does.
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty default means no screen was requested.
		name = preferences.getString("activename", "");
		if (name != null && !"".equals(name)) {
			// Committing the cleared key before switching ensures the same request is not replayed
			// on the next resume.
			Editor editor = preferences.edit();
			editor.putString("activename", "");
			editor.commit();
			// Four names are matched; any other non-empty name is consumed without changing the
			// screen.
			if ("SendMsgActivity".equals(name)) {
				// CLEAR_TOP makes the manager finish a child already running under this id and
				// start a new one, so each request rebuilds the screen.
				Intent intent = new Intent(this, SendMsgActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"SendMsgActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("AddressBookActivity".equals(name)) {
				Intent intent = new Intent(this, AddressBookActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"AddressBookActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			} else if ("MyGroupActivity".equals(name)) {
				Intent intent = new Intent(this, MyGroupActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"MyGroupActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			}else if ("BurnNoticeActivity".equals(name)) {
				Intent intent = new Intent(this, BurnNoticeActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window w = group.getLocalActivityManager().startActivity(
						"BurnNoticeActivity", intent);
				View view = w.getDecorView();
				group.setContentView(view);
			}
		} else {
			// Reached on first display and after any request has been consumed, since the key is
			// empty again then.
			Intent intent = new Intent(this, ContactListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = group.getLocalActivityManager().startActivity("ContactListActivity", intent);
			View view = w.getDecorView();
			group.setContentView(view);
		}
	}

}
